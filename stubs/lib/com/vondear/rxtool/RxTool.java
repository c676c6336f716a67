/*
 * Stand-in for RxTool (com.vondear.rxtool, not served by any registry): init and the countdown on
 * a button. It also keeps the list of live activities that RxActivityTool finishes: the list starts
 * on the first call of any RxTool member that is given a Context (init, RxNetTool.isConnected,
 * or the launcher's RxBarTool.FLAG_FULLSCREEN), through the Application's activity lifecycle callbacks.
 */
package com.vondear.rxtool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RxTool {
    static final List<Activity> activities = new ArrayList<>();
    private static Application tracked;
    private static final Map<TextView, CountDownTimer> timers = new WeakHashMap<>();

    public static void init(Context context) {
        track(context);
    }

    static synchronized void track(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != tracked) {
            // a new Application (a new process) starts a new list
            tracked = app;
            activities.clear();
            register(app);
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && !activities.contains(context)) {
            activities.add((Activity) context);
        }
    }

    private static void register(Application app) {
        app.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle state) {
                        synchronized (RxTool.class) {
                            if (!activities.contains(activity)) activities.add(activity);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        synchronized (RxTool.class) {
                            activities.remove(activity);
                        }
                    }

                    @Override public void onActivityStarted(Activity activity) { }
                    @Override public void onActivityResumed(Activity activity) { }
                    @Override public void onActivityPaused(Activity activity) { }
                    @Override public void onActivityStopped(Activity activity) { }
                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                });
    }

    /**
     * Disables the view and shows the seconds left every tick; at the end shows endText and enables
     * it again. A new countdown on the same view replaces the running one.
     */
    public static void countDown(final TextView textView, long waitTime, long interval, final String endText) {
        CountDownTimer old = timers.remove(textView);
        if (old != null) old.cancel();
        textView.setEnabled(false);
        textView.setText((waitTime + 999) / 1000 + "秒");
        CountDownTimer timer = new CountDownTimer(waitTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                timers.remove(textView);
                textView.setText(endText);
                textView.setEnabled(true);
            }
        };
        timers.put(textView, timer);
        timer.start();
    }
}
