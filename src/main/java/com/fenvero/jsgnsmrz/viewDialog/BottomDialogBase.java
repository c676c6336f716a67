/*
 * Configures a dialog that slides in at the bottom of the screen at full width. The constructor
 * removes the title, lets the subclass build content through onCreate, then sets padding, size,
 * gravity, animation and a transparent background.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenvero.jsgnsmrz.R;

/**
 * 从底部弹出的对话框（BottomInAndOutStyle 动画，宽度铺满）；子类在 onCreate(Context) 中构建内容，
 * 该方法在构造函数中（子类构造函数体执行之前）被调用。
 */
public abstract class BottomDialogBase extends Dialog {

    public BottomDialogBase(@NonNull Context context) {
        super(context);
        Window win = getWindow();
        // requestFeature must run before any content is set, so it comes before onCreate.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        onCreate(context);
        // Zero decor padding lets the content reach the screen edges at MATCH_PARENT width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BottomInAndOutStyle;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        // A transparent window background means only the subclass layout's own background shows.
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    protected abstract void onCreate(Context context);
}
