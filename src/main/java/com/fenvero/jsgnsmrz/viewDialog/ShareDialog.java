/*
 * Share sheet built on dialog_share; each tap dismisses it first. The two WeChat entries build a
 * ShareUtils webpage share of ServiceUrl.share_app_url with the share_title and share_content
 * strings and no image. The two QQ entries and cancel only dismiss. setOnClickListener can replace
 * the handler used by all five buttons.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.utils.ShareUtils;

public class ShareDialog extends AlertDialog {
    /**
     * Default handler for all five buttons. dismiss runs before the switch, so the dialog closes
     * whichever branch follows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {

                case R.id.txt_weixin:
                    // The chat entry passes share type 1; the friend-circle entry below differs
                    // only by passing 0.
                    ShareUtils.init(context).regToWx().setTitle(context.getString(R.string.share_title))
                            .setDesc(context.getString(R.string.share_content))
                            .setUrl(ServiceUrl.share_app_url).setImageUrl(null)
                            .setWX_share_Type(1)
                            .WX_webpage();
                    break;
                case R.id.txt_weixin_friend_circle:
                    ShareUtils.init(context).regToWx().setTitle(context.getString(R.string.share_title))
                            .setDesc(context.getString(R.string.share_content))
                            .setUrl(ServiceUrl.share_app_url).setImageUrl(null)
                            .setWX_share_Type(0)
                            .WX_webpage();
                    break;

            }
        }
    };

    /**
     * Passed to ShareUtils.init and used for the string lookups in the share branches.
     */
    Activity context;

    public ShareDialog(@NonNull Activity context, int themeResId) {

        super(context, themeResId);

        this.context = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.txt_share_qq).setOnClickListener(onClickListener);
        findViewById(R.id.txt_share_qq_zone).setOnClickListener(onClickListener);
        findViewById(R.id.txt_weixin).setOnClickListener(onClickListener);
        findViewById(R.id.txt_weixin_friend_circle).setOnClickListener(onClickListener);
        findViewById(R.id.btn_cannel).setOnClickListener(onClickListener);
    }

    /**
     * Takes effect only if called before the first show, because onCreate registers the field's
     * value at that moment.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
