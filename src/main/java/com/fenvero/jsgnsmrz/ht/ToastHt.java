/*
 * Shows a liveness error as a short toast by resolving the string resource and passing it to
 * ToastUtils, which works from any thread.
 */
package com.fenvero.jsgnsmrz.ht;

import android.content.Context;

import com.fenvero.jsgnsmrz.utils.ToastUtils;

public class ToastHt {
    /**
     * 显示活体检测错误提示，resId 为 ActivityUtils.convertResultCode 给出的文字
     */
    public static void showErrorMessage(Context context, int resId) {
        ToastUtils.Toast(context, context.getString(resId));
    }
}
