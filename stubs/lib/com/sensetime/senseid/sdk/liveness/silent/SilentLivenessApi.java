/*
 * Stand-in for the SenseTime silent liveness SDK (com.sensetime.senseid, not served by any
 * registry). The vendor's SDK runs only with its licence file; none ships with this project and
 * none is made, so init always reports STID_E_LICENSE_INVALID through the listener's onError (on
 * the main thread) and no detector ever starts: frames given to inputData are not looked at.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class SilentLivenessApi {
    private static OnLivenessListener listener;
    private static long detectTimeoutMs;
    private static float minFaceRate, maxFaceRate;

    public static void init(Context context, String licensePath, String modelPath, final OnLivenessListener l) {
        listener = l;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // a cancel() or a newer init in the meantime drops this answer
                if (listener == l) {
                    listener = null;
                    l.onError(ResultCode.STID_E_LICENSE_INVALID);
                }
            }
        });
    }

    public static void setDetectTimeout(long timeoutMs) {
        detectTimeoutMs = timeoutMs;
    }

    public static void setFaceDistanceRate(float min, float max) {
        minFaceRate = min;
        maxFaceRate = max;
    }

    /** No detector runs without a valid licence, so no frame is ever examined. */
    public static void inputData(byte[] data, PixelFormat format, Size previewSize, Rect region,
                                 boolean frontCamera, int rotationDegrees) {
    }

    public static void cancel() {
        listener = null;
    }
}
