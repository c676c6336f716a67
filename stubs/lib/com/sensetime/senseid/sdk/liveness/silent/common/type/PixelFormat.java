/*
 * Stand-in for the SenseTime silent liveness SDK (com.sensetime.senseid, not served by any
 * registry): the layout of a camera frame given to inputData.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum PixelFormat {
    NV21
}
