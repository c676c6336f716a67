/*
 * Requests groups of runtime permissions and runs a callback once all are granted. check calls
 * Success at once when nothing is missing. Otherwise it stores the callback in a static slot and
 * asks the system; the activity's result handler then takes that slot through any instance, clears
 * it, and calls Success only if every permission was granted. A denial shows a toast and drops the
 * callback.
 */
package com.fenvero.jsgnsmrz.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查：全部已授予时立即回调 Success；否则申请权限，由页面的 onRequestPermissionsResult 调用
 * setContext(activity).onRequestPermissionsResult(...) 完成回调。
 */
public class PermissionUtils {
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1001;
    // 等待授权结果的回调（第二次 setContext(activity) 创建的是新实例，因此静态保存）
    private static InterfPermission pending;

    private Activity activity;
    private InterfPermission callback;

    public interface InterfPermission {
        void Success();
    }

    private PermissionUtils(Activity activity, InterfPermission callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static PermissionUtils setContext(Activity activity, InterfPermission callback) {
        return new PermissionUtils(activity, callback);
    }

    public static PermissionUtils setContext(Activity activity) {
        return new PermissionUtils(activity, null);
    }

    /** 相机、麦克风、存储 */
    public void CheckPer() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.CAMERA);
        list.add(Manifest.permission.RECORD_AUDIO);
        addStorage(list);
        check(list);
    }

    /** 存储、电话、定位 */
    public void CheckPer2() {
        List<String> list = new ArrayList<>();
        addStorage(list);
        list.add(Manifest.permission.READ_PHONE_STATE);
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        check(list);
    }

    private static void addStorage(List<String> list) {
        // Android 13 起存储权限不再授予应用，申请只会被拒绝
        if (Build.VERSION.SDK_INT < 33) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void check(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet granted are requested, so the dialog shows just those.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.Success();
            return;
        }
        // A null callback here also clears an earlier pending one, so the later result is ignored.
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the request was cancelled; pending is kept, so the same
        // callback can still run on a later result.
        if (requestCode != REQUEST_CODE || pending == null || grantResults.length == 0) return;
        InterfPermission cb = pending;
        // Cleared before checking, so a callback runs at most once even if a duplicate result
        // arrives.
        pending = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One denial fails the whole request, and the callback is discarded.
                ToastUtils.Toast(activity, "权限被拒绝，无法使用该功能");
                return;
            }
        }
        cb.Success();
    }
}
