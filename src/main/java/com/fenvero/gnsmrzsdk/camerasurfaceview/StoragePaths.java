/*
 * Holds the external storage root path, read once when the class loads.
 */
package com.fenvero.gnsmrzsdk.camerasurfaceview;

import android.os.Environment;

public final class StoragePaths {
    /** 外部存储根目录 */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
}
