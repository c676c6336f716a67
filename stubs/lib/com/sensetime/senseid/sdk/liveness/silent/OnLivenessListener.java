/*
 * Stand-in for the SenseTime silent liveness SDK (com.sensetime.senseid, not served by any
 * registry): what a detection reports, on the main thread.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public interface OnLivenessListener {
    void onInitialized();

    void onStatusUpdate(int code, FaceOcclusion faceOcclusion, int distance);

    void onError(ResultCode code);

    void onDetectOver(ResultCode code, byte[] logBytes, List<byte[]> images, Rect faceRect);
}
