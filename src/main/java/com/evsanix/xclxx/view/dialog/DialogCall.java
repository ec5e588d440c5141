/*
 * Callback base with empty default methods; callers override only the confirm, cancel or onRect
 * events they need.
 */
package com.evsanix.xclxx.view.dialog;

import android.app.AlertDialog;

public class DialogCall {
    public void onConfirm() {

    }

    public void onRect() {

    }

    public void onConfirm(AlertDialog dialog) {

    }

    public void onCancel() {

    }

    public void onCancel(AlertDialog dialog) {

    }

}
