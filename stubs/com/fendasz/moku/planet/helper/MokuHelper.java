// Stand-in for the task-wall (screenshot task) SDK: opens a plain page under the given title that
// lists no tasks.
package com.fendasz.moku.planet.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendasz.moku.planet.entity.MokuOptions;

public class MokuHelper {
    public static void startSdk(Activity activity, MokuOptions options) {
        new AlertDialog.Builder(activity)
                .setTitle(options.getString("titleText"))
                .setMessage("No tasks")
                .setPositiveButton("Close", null)
                .show();
    }
}
