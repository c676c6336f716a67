/*
 * Base for full-screen dialogs that slide in from the left. init removes the title bar, lets the
 * subclass build its content in onCreate, then stretches the window to MATCH_PARENT with no decor
 * padding, the LeftInAndOutStyle animation, bottom gravity and a transparent background.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenvero.jsgnsmrz.R;

public abstract class LeftDialogBase extends Dialog {
    private Context context;
    public LeftDialogBase(@NonNull Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        Window win = this.getWindow();
        // requestFeature must come before onCreate adds any content, or the window throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        // This runs from the constructor, so subclass field initializers and constructor bodies
        // have not run yet when onCreate is called.
        onCreate(context);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.LeftInAndOutStyle;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        win.setBackgroundDrawableResource(android.R.color.transparent);

    }

    protected abstract void onCreate(Context context);
}
