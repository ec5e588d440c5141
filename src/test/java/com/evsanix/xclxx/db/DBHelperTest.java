/*
 * Checks the DBHelper key-value config store: an absent key reads as an empty string, a second add
 * under the same key replaces the first value, and delete makes the key read as empty again.
 */
package com.evsanix.xclxx.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void addReplacesAndDeleteEmpties() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", db.getConfig("k"));
        db.add("k", "1");
        db.add("k", "2");
        assertEquals("2", db.getConfig("k"));
        db.delete("k");
        assertEquals("", db.getConfig("k"));
    }
}
