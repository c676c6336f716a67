/*
 * Stand-in for RxTool (com.vondear.rxtool, not served by any registry): FLAG_FULLSCREEN.
 */
package com.vondear.rxtool;

import android.app.Activity;
import android.view.WindowManager;

public class RxBarTool {
    /** Hides the status bar of the activity's window. */
    public static void FLAG_FULLSCREEN(Activity activity) {
        RxTool.track(activity);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
