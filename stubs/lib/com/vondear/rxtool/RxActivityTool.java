/*
 * Stand-in for RxTool (com.vondear.rxtool, not served by any registry): opens a screen and finishes
 * every other open activity (the list RxTool keeps).
 */
package com.vondear.rxtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class RxActivityTool {
    public static void skipActivityAndFinishAll(Context context, Class<?> goal) {
        RxTool.track(context);
        Intent intent = new Intent(context, goal);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        List<Activity> open;
        synchronized (RxTool.class) {
            open = new ArrayList<>(RxTool.activities);
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) activity.finish();
        }
    }
}
