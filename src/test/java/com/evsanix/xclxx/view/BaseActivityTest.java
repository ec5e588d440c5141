/*
 * Exercises helpers called on a TipsDialog that open builds with HTML title and message extras.
 * The tests cover HTML rendering in its text views, the lenient parseint, tostring and strempty
 * conversions, CustomApplication.isLastActivity, and the callback order of showTipsDialog.
 */
package com.evsanix.xclxx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.DialogCall;
import com.evsanix.xclxx.view.dialog.TipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private TipsDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipsDialog.class)
                .putExtra("title", "<b>Title</b>").putExtra("message", "one<br/>two");
        return Robolectric.buildActivity(TipsDialog.class, intent).setup().get();
    }

    @Test
    public void setTextRendersHtml() {
        TipsDialog dialog = open();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("one\ntwo", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void parseintAndTostringOnOddInput() {
        TipsDialog dialog = open();
        // parseint reads "5.0" as 5, trims spaces around " 12 ", takes an Integer as it is, and
        // returns 0 for non-numeric text or null.
        assertEquals(5, dialog.parseint("5.0"));
        assertEquals(12, dialog.parseint(" 12 "));
        assertEquals(7, dialog.parseint(7));
        assertEquals(0, dialog.parseint("abc"));
        assertEquals(0, dialog.parseint(null));
        // tostring maps null to an empty string; strempty is true for an empty string but false
        // for the number 0.
        assertEquals("", dialog.tostring(null));
        assertTrue(dialog.strempty(""));
        assertFalse(dialog.strempty(0));
    }

    @Test
    public void isLastActivityLooksJustBelowTheTop() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        open();
        // With TipsDialog on top the answer is false. After one more activity it is true, and
        // after a second it is false again, so only the entry directly below the top counts.
        assertFalse(app.isLastActivity(TipsDialog.class));
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.isLastActivity(TipsDialog.class));
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(app.isLastActivity(TipsDialog.class));
    }

    @Test
    public void tipsDialogCallsBack() {
        TipsDialog activity = open();
        List<String> calls = new ArrayList<>();
        DialogCall call = new DialogCall() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onConfirm(AlertDialog dialog) {
                calls.add("confirm dialog");
            }

            @Override
            public void onCancel(AlertDialog dialog) {
                calls.add("cancel dialog");
                dialog.dismiss();
            }
        };
        // With true, ok closes the dialog and both onConfirm overloads run, the no-argument one
        // first.
        activity.showTipsDialog("t", "m", "ok", true, call);
        AlertDialog single = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        single.getWindow().findViewById(R.id.ok).performClick();
        assertFalse(single.isShowing());
        assertEquals("[confirm, confirm dialog]", calls.toString());

        calls.clear();
        // With false, ok runs the same two callbacks but leaves the dialog showing. Only the
        // channel button closes it here, through onCancel, which dismisses it.
        activity.showTipsDialog("t", "m", "ok", false, call);
        AlertDialog two = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        two.getWindow().findViewById(R.id.ok).performClick();
        assertTrue(two.isShowing());
        two.getWindow().findViewById(R.id.channel).performClick();
        assertFalse(two.isShowing());
        assertEquals("[confirm, confirm dialog, cancel dialog]", calls.toString());
    }
}
