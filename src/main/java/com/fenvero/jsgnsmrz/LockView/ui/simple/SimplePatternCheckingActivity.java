/*
 * Gesture-pattern check screen that runs in one of two modes chosen by intent extras: unlocking
 * the app, or confirming the current pattern before it is changed or turned off. Each completed
 * drawing is passed to a PatternHelper, and the helper's resulting state drives the error display,
 * the message text and, once the drawing is cleared, whether and where the screen goes next. The
 * forget link either opens a code dialog or wipes the stored login and lock flags and returns to
 * LoginActivity.
 */
package com.fenvero.jsgnsmrz.LockView.ui.simple;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.PatternHelper;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.viewDialog.CheckCodeDialog;
import com.vondear.rxtool.RxActivityTool;

import java.util.List;

public class SimplePatternCheckingActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used as the Context for dialogs and intents created inside anonymous
     * listeners.
     */
    public static SimplePatternCheckingActivity instance = null;
    private TextView forget;
    /**
     * True means the screen confirms the pattern before a change; false means it unlocks the app.
     * It also decides what the forget link and the back key do.
     */
    private boolean isModify;
    /**
     * Only matters in modify mode: it is passed to CheckCodeDialog and makes a successful check
     * return a result instead of opening the setting screen.
     */
    private boolean isClose;

    /**
     * Sends no extras, so isModify, isClose and "is_login" all read false: unlock mode that closes
     * without opening MainActivity.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, SimplePatternCheckingActivity.class);
        context.startActivity(intent);
    }

    private PatternIndicatorView patternIndicatorView;
    private PatternLockerView patternLockerView;
    private TextView textMsg;
    private ImageView imageLogo;

    private PatternHelper patternHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_pattern_checking);
        instance = this;

        isModify = this.getIntent().getBooleanExtra("isModify", false);
        isClose = this.getIntent().getBooleanExtra("isClose", false);

        patternIndicatorView = (PatternIndicatorView) findViewById(R.id.pattern_indicator_view);
        patternLockerView = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        textMsg = (TextView) findViewById(R.id.text_msg);
        imageLogo = (ImageView) findViewById(R.id.image_logo);
        forget = (TextView) findViewById(R.id.forget);


        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView patternLockerView) {

            }

            @Override
            public void onChange(PatternLockerView patternLockerView, List<Integer> hitIndexList) {

            }

            @Override
            public void onComplete(PatternLockerView patternLockerView, List<Integer> hitIndexList) {

                // validateForChecking updates the helper, so it must run before updateMsg and
                // before finishIfNeeded read that state.
                final boolean isOk = isPatternOk(hitIndexList);
                // The argument is an error flag, so a wrong pattern is drawn in the error state on
                // both the locker and the indicator.
                patternLockerView.updateStatus(!isOk);
                patternIndicatorView.updateState(hitIndexList, !isOk);
                updateMsg();

            }

            @Override
            public void onClear(PatternLockerView patternLockerView) {

                // Finishing waits until the drawing is cleared, so the result shown in onComplete
                // stays visible until then.
                finishIfNeeded();
            }
        });
        // Modify mode shows the message line and hides the logo; unlock mode does the reverse.
        textMsg.setVisibility(isModify ? View.VISIBLE : View.GONE);
        imageLogo.setVisibility(isModify ? View.GONE : View.VISIBLE);
        forget.setText(isModify ? "忘记手势密码" : "忘记手势?");

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isModify) {
                    // The code-check dialog gets isClose so it can follow the same close or change
                    // path.
                    CheckCodeDialog checkCodeDialog = new CheckCodeDialog(instance, isClose);
                    checkCodeDialog.setCancelable(true);
                    checkCodeDialog.show();
                } else {
                    // Unlock mode asks for confirmation in a dialog that cannot be dismissed by
                    // tapping outside; the negative button only closes it.
                    new AlertDialog.Builder(instance).setMessage("忘记手势，可以使用其它登录方式，登录后需重新绘制手势图案").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();

                        }
                    }).setPositiveButton("其它方式登录", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // 恢复tk
                            SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
                            // Each save commits synchronously, so first_run, the emptied "tk" and
                            // the disabled lock are stored before every activity is finished and
                            // LoginActivity opens.
                            SharedPreferencesUtil.getInstance().saveString("tk", "");
                            SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", false);
                            RxActivityTool.skipActivityAndFinishAll(instance, LoginActivity.class);

                            dialogInterface.dismiss();

                        }
                    }).show();
                }
            }
        });
        // Created last in onCreate; the listener only calls it after the user draws, by which
        // point it exists.
        patternHelper = new PatternHelper();
    }

    private boolean isPatternOk(List<Integer> hitIndexList) {
        patternHelper.validateForChecking(hitIndexList);
        return patternHelper.isOk();
    }


    /**
     * Shows the helper's message from the latest validation, black when the pattern matched and
     * red otherwise.
     */
    private void updateMsg() {
        textMsg.setText(patternHelper.getMessage());
        textMsg.setTextColor(patternHelper.isOk() ? getResources().getColor(R.color.color_black) : getResources().getColor(R.color.color_red));
    }


    /**
     * Acts only once the helper reports finished; out of tries leads to the login screen. Modify with isClose returns result 10002, modify
     * without it goes on to set a new pattern, and unlock opens MainActivity only when "is_login"
     * is true. This screen always closes.
     */
    private void finishIfNeeded() {
        if (patternHelper.isFinish()) {
            if (!patternHelper.isOk()) { RxActivityTool.skipActivityAndFinishAll(this, LoginActivity.class); return; }
            if (isModify) {
                if (isClose) {
                    setResult(Entity.Checking_Complete);
                } else {
                    startActivity(new Intent(this, SimplePatternSettingActivity.class));
                }
            } else {
                boolean isLogin = getIntent().getBooleanExtra("is_login", false);
                if (isLogin) {
                    startActivity(new Intent(instance, MainActivity.class));
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In unlock mode the back key does nothing, so the lock cannot be skipped. In modify mode
        // the caller gets Checking_Cancel.
        if (!isModify) return;
        setResult(Entity.Checking_Cancel);
        finish();
    }
}
