/*
 * Maps liveness SDK result codes to message string resources. Licence and timeout failures get
 * their own texts, and every other code falls back to the general failure text. A null code throws
 * NullPointerException from the switch.
 */
package com.fenvero.jsgnsmrz.ht;

import com.fenvero.jsgnsmrz.R;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

public class ActivityUtils {
    /**
     * 活体检测结果码对应的提示文字资源 id
     */
    public static int convertResultCode(ResultCode code) {
        switch (code) {
            case STID_E_LICENSE_INVALID:
                return R.string.liveness_error_license;
            case STID_E_TIMEOUT:
                return R.string.liveness_error_timeout;
            default:
                return R.string.liveness_error_fail;
        }
    }
}
