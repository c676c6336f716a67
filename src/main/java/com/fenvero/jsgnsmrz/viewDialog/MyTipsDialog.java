/*
 * Dialog that shows a plain title and an HTML-formatted body in dialog_tips, with a close icon
 * that dismisses it. The title, body and optional colours are held in fields and applied in
 * onCreate, so the colour setters must be called before the dialog is first shown.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.utils.AlignTextView;

public class MyTipsDialog extends Dialog {


    /**
     * Parsed with Html.fromHtml, so markup such as <b> renders as styling, not as text.
     */
    private String content;
    private String title;
    private Activity context;
    /**
     * titleColor and contentColor, when set (non-zero), replace the layout's text colours in onCreate.
     */
    private int titleColor;
    private int contentColor;

    public MyTipsDialog(@NonNull Activity context, int themeResId, String title, String content) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        TextView tvTitle = findViewById(R.id.tv_tips_dialog_title);
        AlignTextView tvContent = findViewById(R.id.tv_tips_dialog_content);
        ImageView ivClose = findViewById(R.id.btn_tips_dialog_close);


        tvTitle.setText(title);
        if (titleColor != 0) tvTitle.setTextColor(titleColor);
        if (contentColor != 0) tvContent.setTextColor(contentColor);
        tvContent.setText(Html.fromHtml(content));
        ivClose.setOnClickListener(view->{
            dismiss();
        });

    }

    /**
     * A call after the first show changes only the field; the built view keeps its colour.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * As with the title, this must be called before the first show to take effect.
     */
    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }
}
