/*
 * Shows a toast: the type "ERROR" gives a long one, and any other type gives a short one.
 */
package com.fenvero.gnsmrzsdk.util;

import android.content.Context;
import android.widget.Toast;

public final class DialogHelper {
    public static void showToast(Context ctx, String msg, String type) {
        Toast mToast; switch (type) {
            case "ERROR": mToast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                break; default: mToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
                break;
        } mToast.show(); }}
