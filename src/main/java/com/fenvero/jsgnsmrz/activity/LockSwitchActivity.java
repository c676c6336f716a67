/*
 * Switches the gesture lock on and off and persists the choice as the "lock_enable" preference.
 * Turning the switch on opens the pattern-setting screen, and turning it off opens the
 * pattern-checking screen in close mode. Both are started for a result, and onActivityResult then
 * sets the saved flag, the switch and the visibility of the modify row. When the switch has to be
 * reset in code, the listener is detached first so that setChecked does not launch another screen.
 */
package com.fenvero.jsgnsmrz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternSettingActivity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;

public class LockSwitchActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private RelativeLayout mRlModify;
    private Switch mSwitch;
    private boolean lockEnable;
    /**
     * Holds the activity so the anonymous click listener can build intents; inside that listener,
     * this refers to the listener.
     */
    private Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_switch);

        instance = this;

        // Falls back to false when the preference has never been saved, so the lock starts out
        // off.
        lockEnable = SharedPreferencesUtil.getInstance().getBoolean("lock_enable", false);

        mTitleName.setText("手势解锁");

        mSwitch = findViewById(R.id.switch_lock);
        mRlModify = findViewById(R.id.rl_lock_modify);

        mSwitch.setChecked(lockEnable);
        // The modify row only makes sense while a lock exists, so it follows the saved flag.
        if (lockEnable) {
            mRlModify.setVisibility(View.VISIBLE);
        } else {
            mRlModify.setVisibility(View.GONE);
        }

        mSwitch.setOnCheckedChangeListener(this);

        mRlModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so its outcome never reaches onActivityResult
                // and the switch and flag stay as they are.
                startActivity(new Intent(instance, SimplePatternCheckingActivity.class)
                .putExtra("isModify", true));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Entity.Simple_Pattern_Checking_Activity) {  //检测手势密码是否关闭
            // A passed check in close mode confirms the switch-off. The switch is already
            // unchecked by the user, so only the row and the flag change.
            if (resultCode == Entity.Checking_Complete) {
                mRlModify.setVisibility(View.GONE);
                SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", false);
            } else if (resultCode == Entity.Checking_Cancel) {  //检测手势密码是否一致
                mRlModify.setVisibility(View.VISIBLE);
                // Without detaching, setChecked(true) would call onCheckedChanged and launch the
                // setting screen again.
                mSwitch.setOnCheckedChangeListener(null);
                mSwitch.setChecked(true);
                SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", true);
                mSwitch.setOnCheckedChangeListener(this);
            }
        } else if (requestCode == Entity.Simple_Pattern_Setting_Activity) {  //检测手势密码是否建立成功
            // Only a cancel is handled here. Any other result leaves the switch on and the row
            // visible, and this class writes no true value for that case.
            if (resultCode == Entity.Setting_Cancel) {
                mRlModify.setVisibility(View.GONE);
                mSwitch.setOnCheckedChangeListener(null);
                mSwitch.setChecked(false);
                SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", false);
                mSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // The row is shown before the outcome is known. A cancelled setting hides it again in
            // onActivityResult.
            mRlModify.setVisibility(View.VISIBLE);
            startActivityForResult(new Intent(instance, SimplePatternSettingActivity.class)
            .putExtra("isSet", true), Entity.Simple_Pattern_Setting_Activity);
        } else {
            // Turning the lock off needs the current pattern to be verified first. Cancelling that
            // check turns the switch back on.
            startActivityForResult(new Intent(instance, SimplePatternCheckingActivity.class)
                    .putExtra("isModify", true)
                    .putExtra("isClose", true), Entity.Simple_Pattern_Checking_Activity);
        }
    }
}
