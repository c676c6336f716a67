/*
 * Requests the storage, camera and audio runtime permissions and reports success through a
 * callback. The activity and the callback live in static fields, so every instance shares them and
 * the last registration wins. On API 23 and above requestPermissions asks only for the permissions
 * not yet held, using request code 0, and calls onGranted at once if none are missing; on older
 * versions it calls onGranted directly. The activity must forward its onRequestPermissionsResult
 * to onPermissionResult, which calls onGranted only when all requested permissions were granted
 * and otherwise shows a toast. A callback must be set through getInstanceWithCallback before any
 * grant is reported.
 */
package com.fenvero.gnsmrzsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class SessionGuard {
    private static SessionGuard instance; private int lastRequestCode = -1; private static Activity activity; private static PermissionCallback callback;
    private SessionGuard(Activity WorkActivity) { activity = WorkActivity; }
    /**
     * A new instance is built only when there is none yet or the activity differs, and the
     * constructor overwrites the static activity.
     */
    public static SessionGuard getInstance(Activity WorkActivity) { if (null == instance || WorkActivity != activity) { instance = new SessionGuard(WorkActivity); } return instance; }
    /**
     * The callback is replaced on every call, even when the existing instance is reused.
     */
    public static SessionGuard getInstanceWithCallback(Activity WorkActivity, PermissionCallback callbackInput) { callback = callbackInput; if (null == instance || WorkActivity != activity) { instance = new SessionGuard(WorkActivity); } return instance; }
    public interface PermissionCallback {
        void onGranted(); }
    public static void requestPermissions() { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { List permissionList = null; if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { permissionList = new ArrayList(); permissionList.
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (null == permissionList) permissionList = new ArrayList(); permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (null == permissionList) permissionList = new ArrayList(); permissionList.add(Manifest.permission.CAMERA);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (null == permissionList) permissionList = new ArrayList(); permissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            // Request code 0 must match the only code onPermissionResult accepts.
            if (null != permissionList) { String[] permissionArray = new String[permissionList.size()]; permissionList.toArray(permissionArray); ActivityCompat.requestPermissions(activity, permissionArray, 0); }
            else { notifyGranted(); } } else { notifyGranted(); } }
    private static void notifyGranted() { callback.onGranted();  }
    public static void onPermissionResult(int requestCode, int[] grantResults) {
        // Other request codes are ignored. Every entry of grantResults must be granted; a denied
        // one, or an empty array as from a cancelled request, shows the toast.
        if (requestCode == 0) { boolean granted = grantResults.length > 0; for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            if (granted) { notifyGranted(); } else { Toast.makeText(activity, "权限检测失败，将影响后续使用，请检查应用权限设置", Toast.LENGTH_SHORT).show(); } } }
}
