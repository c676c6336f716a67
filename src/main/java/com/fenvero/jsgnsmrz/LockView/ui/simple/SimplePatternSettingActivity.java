/*
 * Connects a pattern locker view to a PatternHelper to set a gesture. Each completed drawing is
 * validated; then the locker and the small indicator show an error or a normal state, and a
 * message appears in black or red. The activity finishes only when the drawing is cleared and the
 * helper reports it is done.
 */
package com.fenvero.jsgnsmrz.LockView.ui.simple;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternIndicatorView;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.PatternHelper;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;

import java.util.List;

/**
 * Sets the gesture pattern: drawn twice, the same both times. Success turns lock_enable on and
 * answers RESULT_OK; back answers Entity.Setting_Cancel.
 */
public class SimplePatternSettingActivity extends AppCompatActivity {

    private PatternIndicatorView patternIndicatorView;
    private PatternLockerView patternLockerView;
    private TextView textMsg;

    private PatternHelper patternHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_pattern_setting);

        patternIndicatorView = (PatternIndicatorView) findViewById(R.id.pattern_indicator_view);
        patternLockerView = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        textMsg = (TextView) findViewById(R.id.text_msg);

        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView patternLockerView) {

            }

            @Override
            public void onChange(PatternLockerView patternLockerView, List<Integer> hitIndexList) {

            }

            @Override
            public void onComplete(PatternLockerView patternLockerView, List<Integer> hitIndexList) {
                // patternHelper is assigned after the listener is registered, but before any touch
                // can reach onComplete.
                patternHelper.validateForSetting(hitIndexList);
                boolean isOk = patternHelper.isOk();
                // updateStatus and updateState take an error flag, so isOk is negated for them.
                patternLockerView.updateStatus(!isOk);
                patternIndicatorView.updateState(hitIndexList, !isOk);
                textMsg.setText(patternHelper.getMessage());
                // Black marks a first drawing that was accepted or a pattern saved; red marks a
                // short or mismatched drawing.
                textMsg.setTextColor(isOk ? Color.BLACK : Color.RED);
            }

            @Override
            public void onClear(PatternLockerView patternLockerView) {
                // Finishing happens on clear, not in onComplete, so the success state has already
                // been drawn.
                finishIfNeeded();
            }
        });
        patternHelper = new PatternHelper();
    }

    private void finishIfNeeded() {
        if (patternHelper.isFinish()) {
            // The pattern itself was already saved by PatternHelper. This flag only turns the lock
            // on.
            SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", true);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing is stored for a half-done setting, because PatternHelper saves only after the
        // second drawing matches.
        setResult(Entity.Setting_Cancel);
        finish();
    }
}
