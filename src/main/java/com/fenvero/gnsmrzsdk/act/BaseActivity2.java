/*
 * Wraps each screen in a shared base layout with a title bar, a white status bar with dark icons
 * and a portrait lock, and closes the screen when a kill-all broadcast arrives. onCreate inflates
 * the base layout, looks up the title-bar views and registers the receiver. A subclass then calls
 * setContentLayout, which inserts its own layout into the root container and binds the title-bar
 * click listeners, so it must run after onCreate has set those views. onDestroy unregisters the
 * receiver and releases the status-bar helper.
 */
package com.fenvero.gnsmrzsdk.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.fenvero.gnsmrzsdk.R;
import com.fenvero.gnsmrzsdk.util.Logger;

public class BaseActivity2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * The view fields are null until onCreate looks them up in the base layout; killAllReceiver is
     * nulled after unregistering so onDestroy unregisters it only once.
     */
    private KillAllReceiver killAllReceiver; private View  baseView; protected RelativeLayout titleBar;
    protected ImageButton backButton; public TextView titleName; protected TextView rightText; protected ImageButton rightImageButton;
    protected ImmersionBar immersionBar; private LinearLayout rootLayout; public Activity activity ;

    /**
     * Any broadcast with action "com.fenvero.gnsmrzsdk.killAll" finishes every live instance of this
     * class and its subclasses.
     */
    final class KillAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { finish(); }
    }

    /**
     * Called from setContentLayout once the views exist; the back button finishes the activity, so
     * subclasses overriding this lose that unless they call super.
     */
    protected void bindClickListeners() { backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { finish(); } });
        rightText.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

        }
        });
    }

    public final void setContentLayout(final int resLayout) {
        // Passing the base layout itself does nothing: no content is added and no listeners are
        // bound.
        if (R.layout.activity_base!=resLayout) {
            final View contentView = this.getLayoutInflater().inflate(resLayout, null);
            // -1 is MATCH_PARENT for both sides; the width is then replaced by the screen width in
            // pixels.
            LinearLayout.LayoutParams layoutParamsAlwaysScreen = new LinearLayout.LayoutParams(-1, -1); int width;
            // Index 1 places the content after the root container's first child.
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE); final DisplayMetrics outMetrics = new DisplayMetrics(); wm.getDefaultDisplay().getMetrics(outMetrics); width = outMetrics.widthPixels; layoutParamsAlwaysScreen.width = width; contentView.setLayoutParams(layoutParamsAlwaysScreen); rootLayout.addView(contentView, 1);

            bindClickListeners(); super.setContentView(rootLayout);
        }
    }

    /**
     * Only a view with the Back id is handled; any other id is ignored.
     */
    @Override public void onClick(View view) { int id = view.getId(); if (id == R.id.Back) { finish(); } }

    /**
     * The requested resid is ignored, so every caller gets JLWZAppTheme.
     */
    @Override
    public void setTheme(int resid) {
        //此处动态替换主题
        super.setTheme(R.style.JLWZAppTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        Logger.logDebug("BaseActivity-this", getClass().getName()+":"+this.toString());
        this.baseView = getLayoutInflater().inflate(R.layout.activity_base, null); setContentView(baseView); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); rootLayout=(LinearLayout) baseView
                .findViewById(R.id.ll_activity_base); titleBar = (RelativeLayout) this.baseView
                .findViewById(R.id.rl_public_title); backButton= (ImageButton) this.baseView .findViewById(R.id.Back); titleName = (TextView) this.baseView .findViewById(R.id.titleName); rightText =(TextView) this.baseView .findViewById(R.id.textRight); rightImageButton =(ImageButton) this.baseView .findViewById
                (R.id.Title_ImageButton_Right);
        immersionBar = ImmersionBar.with(this);
        // The receiver is registered last, after the status bar is set up, and onDestroy undoes
        // both.
        immersionBar.fitsSystemWindows(true) //解决状态栏和布局重叠问题
                .statusBarDarkFont(true,0.2f) //修改状态栏字体颜色，true为暗色。
                .statusBarColor(R.color.white) //修改状态栏底色为白色
                .init(); this.activity = this; killAllReceiver = new KillAllReceiver(); IntentFilter intentFilter = new IntentFilter("com.fenvero.gnsmrzsdk.killAll");  registerReceiver(killAllReceiver, intentFilter); }

    @Override
    protected void onDestroy() { super.onDestroy(); if (killAllReceiver != null) { unregisterReceiver(killAllReceiver); killAllReceiver = null; } if (immersionBar != null) immersionBar.destroy();
    }
}
