/*
 * Stand-in for the SenseTime silent liveness SDK (com.sensetime.senseid, not served by any
 * registry): how an init or a detection ended.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    STID_E_LICENSE_INVALID,
    STID_E_TIMEOUT
}
