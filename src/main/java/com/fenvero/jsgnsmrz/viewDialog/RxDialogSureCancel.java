/*
 * Builds a title-less dialog from the apputils_dialog_sure_cancel layout and keeps its four text
 * views, so callers can change the texts and the two button handlers after construction. Both
 * buttons start out only dismissing the dialog. A listener set through setSureListener or
 * setCancelListener replaces that default, so it must call dismiss itself if the dialog should
 * close.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;

/**
 * 提示对话框：标题、内容，"确定"与"取消"两个按钮（文字和点击事件可设置）
 */
public class RxDialogSureCancel extends Dialog {
    private TextView mTvTitle, mTvContent, mTvSure, mTvCancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apputils_dialog_sure_cancel);
        mTvTitle = findViewById(R.id.tv_rx_dialog_title);
        mTvContent = findViewById(R.id.tv_rx_dialog_content);
        mTvSure = findViewById(R.id.tv_rx_dialog_sure);
        mTvCancel = findViewById(R.id.tv_rx_dialog_cancel);
        // One shared listener serves as the default for both buttons until a caller replaces it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mTvSure.setOnClickListener(dismiss);
        mTvCancel.setOnClickListener(dismiss);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setSure(String sure) {
        mTvSure.setText(sure);
    }

    public void setCancel(String cancel) {
        mTvCancel.setText(cancel);
    }

    /**
     * Replaces the dismiss-only default instead of adding to it.
     */
    public void setSureListener(View.OnClickListener listener) {
        mTvSure.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        mTvCancel.setOnClickListener(listener);
    }
}
