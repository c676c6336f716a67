/*
 * Startup screen that fades its root layout in and then routes to the next screen. If no screen
 * size is stored yet, it saves the display's pixel width and height in SharedPreferencesUtil.
 * After the 2-second fade it opens LoginActivity while "first_run" is true, otherwise the pattern
 * lock check when "lock_enable" is true, otherwise MainActivity. It then finishes itself so Back
 * does not return here.
 */
package com.fenvero.jsgnsmrz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.vondear.rxtool.RxBarTool;

public class SplashActivity extends Activity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RxBarTool.FLAG_FULLSCREEN(SplashActivity.this);
        this.context = this;

        // If either stored size reads 0, both are rewritten, so a half-saved pair gets repaired.
        // Once both are nonzero this block is skipped.
        if (SharedPreferencesUtil.getInstance().getInt("screen_width") == 0 ||
                SharedPreferencesUtil.getInstance().getInt("screen_height") == 0) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            SharedPreferencesUtil.getInstance().saveInt("screen_width", metrics.widthPixels);
            SharedPreferencesUtil.getInstance().saveInt("screen_height", metrics.heightPixels);
        }


        // Alpha rises from 0.3 to 0.9 over 2000 ms. Routing waits for onAnimationEnd, so the
        // splash stays visible for that whole time.
        AlphaAnimation anim = new AlphaAnimation(0.3f, 0.9f);
        anim.setDuration(2000);
        findViewById(R.id.ll_spl).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // first_run defaults to true, so a device with nothing stored always goes to
                // login. lock_enable defaults to false, so the lock screen appears only after it
                // has been explicitly enabled.
                if (SharedPreferencesUtil.getInstance().getBoolean("first_run", true)) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else if (SharedPreferencesUtil.getInstance().getBoolean("lock_enable", false)) {
                    startActivity(new Intent(context, SimplePatternCheckingActivity.class)
                            .putExtra("is_login", true));
                } else {
                    startActivity(new Intent(context, MainActivity.class));
                }
                finish();
                // Called right after finish so the switch uses the platform fade-in and fade-out
                // animations.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
