/*
 * Collects small device and UI helpers and a foreground tracker. The tracker registers lifecycle
 * callbacks on the Application the first time log or isBackground runs, then keeps the set of
 * started activities; isBackground is true when that set is empty. The other helpers are
 * independent static calls on a given context or activity.
 */
package com.fenvero.jsgnsmrz.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenvero.jsgnsmrz.MyApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class myUtils {
    private static final String TAG = "jsgnsmrz";

    // 已启动（onStart 之后、onStop 之前）的本应用页面，用于判断应用是否处于后台
    private static final Set<Activity> startedActivities = new HashSet<>();
    /**
     * The Application that already holds the callbacks. It is compared by identity, so
     * registration happens once per Application.
     */
    private static Application watchedApp;

    public static void log(String tag, String msg) {
        // 每个 BaseActivity 在 onCreate 开头都会先调用 log，此时注册页面生命周期监听，可赶在 onStart 之前
        watch(MyApplication.getContext());
        // All messages share one logcat tag, and the tag argument becomes a prefix of the message
        // text.
        Log.i(TAG, tag + " " + msg);
    }

    /**
     * 应用是否在后台：没有任何本应用页面处于已启动（可见）状态时为 true。
     * 在 onStop 中调用时，当前页面已被移出。
     */
    public static boolean isBackground(Context context) {
        watch(context);
        // An empty set before any activity has started is also reported as background.
        return startedActivities.isEmpty();
    }

    private static synchronized void watch(Context context) {
        // A null context, or one whose application context is not an Application, is ignored and
        // nothing is tracked.
        if (context == null || !(context.getApplicationContext() instanceof Application)) return;
        Application app = (Application) context.getApplicationContext();
        if (app == watchedApp) return;
        watchedApp = app;
        // Entries from an earlier Application are dropped before tracking the new one.
        startedActivities.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            // A set keeps each activity only once, even across repeated starts.
            @Override public void onActivityStarted(Activity activity) { startedActivities.add(activity); }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { startedActivities.remove(activity); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            // Removal is repeated on destroy, so a destroyed activity never stays in the set.
            @Override public void onActivityDestroyed(Activity activity) { startedActivities.remove(activity); }
        });
    }

    public static String getBrandAndModel(Context context) {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置当前窗口亮度，brightness 取 0~255
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0..255 to 0..1; for example, 128 gives about 0.502. Values outside that range are
        // not clamped.
        lp.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    public static String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A name-based (MD5, version 3) UUID of the Android ID plus brand and model, so the same
        // inputs always give the same value; getBytes uses the default charset.
        return UUID.nameUUIDFromBytes((androidId + Build.BRAND + Build.MODEL).getBytes()).toString();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 is 27.5 and becomes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is on; a missing LocationManager counts
        // as off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
