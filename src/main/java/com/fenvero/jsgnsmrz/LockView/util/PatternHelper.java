/*
 * Keeps state for each instance across drawings. tmpPwd holds the first drawing while a pattern is
 * being set, times counts failed checks, and each validate call refreshes message, isOk and
 * isFinish for the caller to read right after it. Drawings are compared as their hit indexes
 * joined by commas, so the order of the points matters.
 */
package com.fenvero.jsgnsmrz.LockView.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Checks drawn gesture patterns. Setting takes two equal drawings and saves the pattern in
 * preferences; checking compares with the saved one, with a limited number of tries.
 */
public class PatternHelper {
    /**
     * The fewest points a drawing must connect.
     */
    public static final int MAX_SIZE = 4;
    /**
     * The number of failed checks allowed before the lock gives up.
     */
    public static final int MAX_TIMES = 5;
    private static final String GESTURE_PWD_KEY = "gesture_pwd_key";

    private String message;
    private String tmpPwd;
    private int times;
    private boolean isFinish;
    private boolean isOk;

    public void validateForSetting(List<Integer> hitIndexList) {
        // Both flags are reset on every call so an earlier result cannot carry over to this
        // drawing.
        isFinish = false;
        isOk = false;
        if (hitIndexList == null || hitIndexList.size() < MAX_SIZE) {
            message = "至少连接" + MAX_SIZE + "个点，请重新绘制";
            return;
        }
        // An empty tmpPwd means this is the first drawing. isOk is true so the drawing shows as
        // accepted.
        if (TextUtils.isEmpty(tmpPwd)) {
            tmpPwd = convert(hitIndexList);
            message = "请再次绘制解锁图案";
            isOk = true;
        } else if (tmpPwd.equals(convert(hitIndexList))) {
            SharedPreferencesUtil.getInstance().saveString(GESTURE_PWD_KEY, tmpPwd);
            message = "手势密码设置成功";
            isOk = true;
            isFinish = true;
        } else {
            // A mismatch clears tmpPwd, so the next drawing starts over as a first drawing.
            tmpPwd = null;
            message = "与第一次绘制不一致，请重新设置";
        }
    }

    public void validateForChecking(List<Integer> hitIndexList) {
        isOk = false;
        String saved = SharedPreferencesUtil.getInstance().getString(GESTURE_PWD_KEY);
        // A short drawing, or no saved pattern, fails just like a wrong one and uses up a try.
        if (hitIndexList != null && hitIndexList.size() >= MAX_SIZE
                && !TextUtils.isEmpty(saved) && saved.equals(convert(hitIndexList))) {
            message = "手势密码正确";
            isOk = true;
            isFinish = true;
            return;
        }
        times++;
        // Example: with MAX_TIMES 5, the fourth wrong drawing reports 1 try left, and the fifth
        // sets times to 5 and finishes.
        isFinish = times >= MAX_TIMES;
        if (isFinish) {
            // 错误次数用完：退出登录，需用其它方式重新登录
            SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
            SharedPreferencesUtil.getInstance().saveString("tk", "");
            SharedPreferencesUtil.getInstance().saveBoolean("lock_enable", false);
            message = "错误次数过多，请重新登录";
        } else {
            message = "手势密码错误，还可以再试" + (MAX_TIMES - times) + "次";
        }
    }

    private String convert(List<Integer> hitIndexList) {
        // Example: [0, 1, 2, 5] becomes "0,1,2,5".
        return TextUtils.join(",", hitIndexList);
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        return isOk;
    }

    public boolean isFinish() {
        return isFinish;
    }
}
