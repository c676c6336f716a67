/*
 * Stand-in for RxTool (com.vondear.rxtool, not served by any registry): isConnected.
 */
package com.vondear.rxtool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RxNetTool {
    public static boolean isConnected(Context context) {
        // Extra to RxTool: starts the activity list that RxActivityTool finishes.
        RxTool.track(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
