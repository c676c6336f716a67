/*
 * Two-button privacy-policy dialog that reports the choice through OnClickedListener. The short
 * constructor keeps the layout's own texts. With the long one, a non-empty ok switches in the
 * caller's labels, title and body resource, and the scroll view sizes to its content. Either
 * button dismisses the dialog before calling the listener.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener{
    private Activity mContext;
    private TextView mBtnOk;
    private TextView mBtnCancel;
    private OnClickedListener listener;
    private TextView mTvTitle;
    private TextView mTvContent;
    private ScrollView scrollView;
    private String ok;
    private String cancel;
    private String title;
    /**
     * A string resource id passed to setText(int), not literal text.
     */
    private int content;

    public PrivacyPolicyDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public PrivacyPolicyDialog(@NonNull Activity context, int themeResId, String ok, String cancel, String title, int content) {
        super(context, themeResId);
        this.mContext = context;
        this.ok = ok;
        this.cancel=cancel;
        this.title=title;
        this.content=content;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        mBtnCancel = this.findViewById(R.id.tv_dialog_pravicy_policy_cancel);
        mBtnOk = this.findViewById(R.id.tv_dialog_pravicy_policy_ok);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mTvTitle = this.findViewById(R.id.tv_title);
        mTvContent = this.findViewById(R.id.tv_content);
        scrollView = this.findViewById(R.id.sv_content);

        // Only ok decides this branch. Once it is set, cancel and title are applied even if null,
        // and content must name an existing string resource.
        if(!TextUtils.isEmpty(ok)) {
            mBtnOk.setText(ok);
            mBtnCancel.setText(cancel);
            mTvTitle.setText(title);
            mTvContent.setText(content);

            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            // WRAP_CONTENT replaces the layout's height, so a short body does not leave empty
            // space.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(layoutParams);
        }


    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so setOnClickedListener must be called
        // before either button can be tapped.
        switch (v.getId()) {
            case R.id.tv_dialog_pravicy_policy_cancel:
                dismiss();
                listener.onCancel();
                break;
            case R.id.tv_dialog_pravicy_policy_ok:
                dismiss();
                listener.onOk();
                break;
            default:
                break;
        }
    }

    public void setOnClickedListener(OnClickedListener listener) {
        this.listener = listener;
    }

    public interface OnClickedListener {
        void onOk();
        void onCancel();
    }



}
