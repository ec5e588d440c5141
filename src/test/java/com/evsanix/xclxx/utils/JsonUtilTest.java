/*
 * Pins how JsonUtil.strJson2Map converts a JSON object. Scalars inside objects come back as
 * strings (5 becomes "5", true becomes "true", null becomes "null"), nested objects become
 * ArrayMaps and arrays become Lists. Scalars inside arrays keep their parsed type, so list element
 * 1 stays an Integer. Text whose top level is not an object, including empty text, must throw.
 */
package com.evsanix.xclxx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.ArrayMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void convertsNestedValuesWithTheirRules() throws Exception {
        ArrayMap<String, Object> map = JsonUtil.strJson2Map(
                "{\"code\":5,\"ok\":true,\"none\":null,\"user\":{\"point\":12},"
                        + "\"list\":[1,\"a\",{\"id\":7},[2]]}");
        assertEquals("5", map.get("code"));
        assertEquals("true", map.get("ok"));
        assertEquals("null", map.get("none"));
        assertEquals("12", ((ArrayMap) map.get("user")).get("point"));
        List list = (List) map.get("list");
        assertEquals(1, list.get(0));
        assertEquals("a", list.get(1));
        assertEquals("7", ((ArrayMap) list.get(2)).get("id"));
        assertEquals(2, ((List) list.get(3)).get(0));
    }

    @Test
    public void throwsOnTextThatIsNotAnObject() {
        // An array, non-JSON text and empty text must each throw; any exception type passes.
        for (String text : new String[]{"[1,2]", "not json", ""}) {
            try {
                JsonUtil.strJson2Map(text);
                fail("no throw for " + text);
            } catch (Exception expected) {
            }
        }
    }
}
