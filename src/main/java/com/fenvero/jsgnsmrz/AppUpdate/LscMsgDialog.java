/*
 * Builds an update prompt from a layout. It fills in the description and hides the cancel button
 * when cancelling is not allowed.
 */
package com.fenvero.jsgnsmrz.AppUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;

/**
 * 版本更新提示框：显示更新说明，"立即更新"(button_ok) 与 "以后再说"(button_cancel)；
 * canCancel 为 false（强制升级）时不显示取消按钮。
 */
public class LscMsgDialog extends Dialog {

    public LscMsgDialog(Activity context, int theme, String description, boolean canCancel) {
        super(context, theme);
        setContentView(R.layout.dialog_lsc_msg);
        ((TextView) findViewById(R.id.tv_lsc_msg_description)).setText(description);
        findViewById(R.id.button_cancel).setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener serves both buttons, so it must tell them apart by view id. It works only after
     * the constructor has set the content view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.button_ok).setOnClickListener(listener);
        findViewById(R.id.button_cancel).setOnClickListener(listener);
    }
}
