/*
 * Holds one static result callback and opens the user-info screen. toUserInfo stores the callback
 * before it starts InfoActivity, so code in this package can later fetch it through getCb.
 */
package com.fenvero.gnsmrzsdk.hybrid.v2;

import android.app.Activity;
import android.content.Intent;

import com.fenvero.gnsmrzsdk.act.InfoActivity;

public class JLWZ {

    private static CallBack cb;

    /**
     * 跳到用户信息页面
     */
    public static void toUserInfo(Activity context,String info,CallBack callback) {
        JLWZ.cb = callback;
        context.startActivity(new Intent(context, InfoActivity.class)
                .putExtra("info",info));
    }

    protected static CallBack getCb() {
        return cb;
    }

    public interface CallBack {
        void onResult(String result);
    }
}
