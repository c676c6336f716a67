/*
 * Shows one non-cancelable progress dialog for a request and dismisses it afterwards; show and
 * hide share the dialog field.
 */
package com.fenvero.gnsmrzsdk.net.callback;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求进行时显示的进度框。
 */
public class DefaultProgressHandler {
    private ProgressDialog dialog;

    public void show(Activity activity, String message) {
        // A finishing activity gets no dialog. hide() still works afterwards because it checks for
        // null.
        if (activity.isFinishing()) return;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
