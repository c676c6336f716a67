/*
 * Robolectric tests that drive the settings screens end to end against the BackendServer that
 * AppTest holds: setting, changing and switching off the gesture lock, unlocking and the
 * forgot-pattern paths, the authorisation switch, password and phone reset, unregistering, and
 * granting a login to another app. Patterns are entered through draw, which synthesises one touch
 * stroke on the 3x3 lock view, while lockOn stores a pattern directly through PatternHelper and
 * turns on the lock_enable pref. Account, login and face-check helpers come statically from
 * AccountJobsTest. Screen results are never delivered on their own, so each for-result screen is
 * opened with open and its result is handed back by hand through receiveResult.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternSettingActivity;
import com.fenvero.jsgnsmrz.LockView.util.PatternHelper;
import com.fenvero.jsgnsmrz.activity.AuthorizeActivity;
import com.fenvero.jsgnsmrz.activity.GrantLoginActivity;
import com.fenvero.jsgnsmrz.activity.LockSwitchActivity;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.ResetPasswordActivity;
import com.fenvero.jsgnsmrz.activity.ResetPhoneActivity;
import com.fenvero.jsgnsmrz.activity.SuggestionActivity;
import com.fenvero.jsgnsmrz.activity.UnregisterActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.fenvero.jsgnsmrz.AccountJobsTest.account;
import static com.fenvero.jsgnsmrz.AccountJobsTest.face;
import static com.fenvero.jsgnsmrz.AccountJobsTest.grant;
import static com.fenvero.jsgnsmrz.AccountJobsTest.loggedIn;
import static com.fenvero.jsgnsmrz.AccountJobsTest.login;
import static com.fenvero.jsgnsmrz.AccountJobsTest.phone;
import static com.fenvero.jsgnsmrz.AccountJobsTest.started;
import static com.fenvero.jsgnsmrz.AccountJobsTest.untilDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: J11-J15, J17 and the gesture rules. */
public class SettingsJobsTest extends AppTest {
    /**
     * Cells are numbered row by row from 0 to 8 on the 3x3 grid, so this runs top-left, centre,
     * bottom-right, then middle-right: four cells, which the tests expect to be accepted.
     */
    private static final int[] PATTERN = {0, 4, 8, 5};

    /** draws the cells on the PatternLockerView, then lets it clear itself (1 s) */
    private static String draw(Activity a, int... cells) {
        // The view must already be laid out by setup(); with a zero width every touch would land
        // on the same corner, and the assert stops the test at that point.
        View v = a.findViewById(R.id.pattern_lock_view);
        assertTrue(v.getWidth() > 0);
        // Every event shares one timestamp as both down time and event time, so the stroke carries
        // no timing of its own.
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Targets the centre of a cell: the column is cell % 3, the row is cell / 3, and each
            // gets half a cell added. For example, cell 5 on a 300x300 view has column 2 and row
            // 1, giving x = 2.5*300/3 = 250 and y = 1.5*300/3 = 150.
            x = (cells[i] % 3 + 0.5f) * v.getWidth() / 3;
            y = (cells[i] / 3 + 0.5f) * v.getHeight() / 3;
            // The first cell is a DOWN and each later cell a MOVE, so the view receives one
            // continuous stroke through the cells in the given order.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP reuses the last cell's coordinates and ends the stroke, at which point the
        // activity judges the pattern and writes text_msg.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The message is read before the looper is advanced, so it is the reply to this stroke and
        // not whatever the delayed clearing leaves behind.
        String msg = ((TextView) a.findViewById(R.id.text_msg)).getText().toString();
        // 1100 ms runs past the view's 1 s self-clear, so the next draw starts on an empty grid.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        return msg;
    }

    /**
     * Two identical validateForSetting calls act as draw-then-confirm, which patternHelperRules
     * shows is what sets a pattern. Later checks against PATTERN rely on the helper keeping that
     * result.
     */
    private static void lockOn() {
        PatternHelper h = new PatternHelper();
        h.validateForSetting(Arrays.asList(0, 4, 8, 5));
        h.validateForSetting(Arrays.asList(0, 4, 8, 5));
        prefs().saveBoolean("lock_enable", true);
    }

    /**
     * Builds the activity named in a recorded startActivityForResult intent and passes it that
     * same intent, so its extras arrive. setup() runs it through create, start and resume. The
     * cast is unchecked, so a T that does not match the started class fails at the caller's
     * assignment.
     */
    private static <T extends Activity> T open(ShadowActivity.IntentForResult r) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    @Test
    public void j11SetModifyAndSwitchOff() throws Exception {
        LockSwitchActivity sw = start(LockSwitchActivity.class, null);
        Switch s = sw.findViewById(R.id.switch_lock);
        View modify = sw.findViewById(R.id.rl_lock_modify);
        // Turning the switch on asks for a new pattern with request code 10003; turning it off
        // later uses 10002.
        s.performClick();
        ShadowActivity.IntentForResult r = shadowOf(sw).getNextStartedActivityForResult();
        assertEquals(10003, r.requestCode);
        SimplePatternSettingActivity set = open(r);
        // Three cells get the too-short reply, and the next draw still counts as the first one.
        assertEquals("至少连接4个点，请重新绘制", draw(set, 0, 4, 8));
        assertEquals("请再次绘制解锁图案", draw(set, PATTERN));
        // A second draw that differs is rejected and setting starts over, so the next line is a
        // fresh first draw and the line after it is the confirming one.
        assertEquals("与第一次绘制不一致，请重新设置", draw(set, 0, 4, 8, 7));
        draw(set, PATTERN);
        assertEquals("手势密码设置成功", draw(set, PATTERN));
        assertTrue(set.isFinishing());
        assertTrue(prefs().getBoolean("lock_enable"));
        // Hands the setting screen's result code back to the switch screen, which then shows the
        // switch as on and the modify row as visible.
        shadowOf(sw).receiveResult(r.intent, shadowOf(set).getResultCode(), null);
        assertTrue(s.isChecked() && modify.getVisibility() == View.VISIBLE);
        // modify: the old pattern first, then a new one is set
        modify.performClick();
        // Modify starts the checking screen with a plain startActivity, so follow is used instead
        // of open.
        SimplePatternCheckingActivity check = (SimplePatternCheckingActivity) follow(sw);
        // One wrong draw leaves four tries, going by the reply text.
        assertEquals("手势密码错误，还可以再试4次", draw(check, 0, 1, 2, 5));
        assertEquals("手势密码正确", draw(check, PATTERN));
        // After the old pattern is confirmed, the checking screen passes on to the setting screen
        // and finishes.
        assertEquals(SimplePatternSettingActivity.class.getName(), started(check));
        assertTrue(check.isFinishing());
        // switching off asks for the pattern: back keeps the lock, the right pattern ends it
        s.performClick();
        r = shadowOf(sw).getNextStartedActivityForResult();
        assertEquals(10002, r.requestCode);
        check = open(r);
        // Backing out without drawing yields a result that leaves both the switch and the
        // lock_enable pref on.
        check.onBackPressed();
        shadowOf(sw).receiveResult(r.intent, shadowOf(check).getResultCode(), null);
        assertTrue(s.isChecked() && prefs().getBoolean("lock_enable"));
        s.performClick();
        r = shadowOf(sw).getNextStartedActivityForResult();
        check = open(r);
        // The correct pattern's result turns the switch and the pref off and hides the modify row.
        draw(check, PATTERN);
        shadowOf(sw).receiveResult(r.intent, shadowOf(check).getResultCode(), null);
        assertFalse(s.isChecked() || prefs().getBoolean("lock_enable"));
        assertEquals(View.GONE, modify.getVisibility());
    }

    @Test
    public void j11AskedOnReturnFromBackgroundOnly() {
        // In the first round home is stopped while the other screen is still started, and that
        // screen is then ended before home returns; no check is expected. In the second round home
        // is stopped with nothing else alive, and coming back is expected to open the pattern
        // check.
        lockOn();
        ActivityController<LockSwitchActivity> home = Robolectric.buildActivity(LockSwitchActivity.class).setup();
        ActivityController<SuggestionActivity> other = Robolectric.buildActivity(SuggestionActivity.class).setup();
        home.pause().stop();
        other.pause().stop().destroy();
        home.restart().start().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop();
        home.restart().start().resume();
        Intent check = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SimplePatternCheckingActivity.class.getName(), check.getComponent().getClassName());
    }

    @Test
    public void j11UnlockTriesAndForgot() throws Exception {
        BackendServer.Account a = account(1101);
        lockOn();
        loggedIn(a);
        // is_login marks the check as the gate at launch, so a correct pattern leads on to
        // MainActivity.
        Intent unlock = new Intent().putExtra("is_login", true);
        SimplePatternCheckingActivity check = start(SimplePatternCheckingActivity.class, unlock);
        // 2, 4, 6, 8 is the four-cell anti-diagonal: long enough, but not the stored pattern.
        assertEquals("手势密码错误，还可以再试4次", draw(check, 2, 4, 6, 8));
        assertFalse(check.isFinishing());
        draw(check, PATTERN);
        assertEquals(MainActivity.class.getName(), started(check));
        // out of tries: the login screen, logged out, lock off
        check = start(SimplePatternCheckingActivity.class, unlock);
        for (int i = 0; i < 5; i++) draw(check, 2, 4, 6, 8);
        assertEquals(LoginActivity.class.getName(), started(check));
        assertTrue(check.isFinishing());
        assertFalse(prefs().getBoolean("lock_enable"));
        // Running out of tries is expected to clear the token to an empty string as well as turn
        // the lock off.
        assertEquals("", prefs().getString("tk"));
        // forgot: log in another way
        lockOn();
        loggedIn(a);
        check = start(SimplePatternCheckingActivity.class, unlock);
        click(check, R.id.forget);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post work, so the main looper is drained before
        // reading the started intent.
        shadowOf(getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(check));
        assertFalse(prefs().getBoolean("lock_enable"));
        assertEquals("", prefs().getString("tk"));
    }

    @Test
    public void j11ForgotChecksSmsCode() throws Exception {
        BackendServer.Account a = account(1102);
        lockOn();
        loggedIn(a);
        // Here the check is reached through switch-off, where forget opens a dialog that asks for
        // an SMS code instead of the plain alert.
        LockSwitchActivity sw = start(LockSwitchActivity.class, null);
        ((Switch) sw.findViewById(R.id.switch_lock)).performClick();
        ShadowActivity.IntentForResult r = shadowOf(sw).getNextStartedActivityForResult();
        SimplePatternCheckingActivity check = open(r);
        click(check, R.id.forget);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_check_code_dialog_get).performClick();
        // The code request runs off the main thread, so the test polls until the server has
        // recorded an SMS for the phone.
        until(() -> server.sms(a.phone) != null);
        ((TextView) d.findViewById(R.id.et_check_code_dialog)).setText("000000".equals(server.sms(a.phone)) ? "111111" : "000000");
        d.findViewById(R.id.btn_check_code_dialog_confirm).performClick();
        untilDialog("短信验证码错误或已失效");
        ((TextView) d.findViewById(R.id.et_check_code_dialog)).setText(server.sms(a.phone));
        d.findViewById(R.id.btn_check_code_dialog_confirm).performClick();
        // Verifying the code is asynchronous; once it passes, the check screen finishes, and its
        // result code then turns the lock off on the switch screen.
        until(check::isFinishing);
        shadowOf(sw).receiveResult(r.intent, shadowOf(check).getResultCode(), null);
        assertFalse(prefs().getBoolean("lock_enable"));
    }

    @Test
    public void patternHelperRules() {
        PatternHelper h = new PatternHelper();
        // Null input leaves isOk false.
        h.validateForSetting(null);
        assertFalse(h.isOk());
        // the order counts, and a mismatch starts over: the pattern is the one drawn twice in a row
        for (int[] p : new int[][]{{0, 4, 8, 5}, {5, 8, 4, 0}, {5, 8, 4, 0}}) {
            assertFalse(h.isFinish());
            h.validateForSetting(Arrays.asList(p[0], p[1], p[2], p[3]));
        }
        h.validateForSetting(Arrays.asList(5, 8, 4, 0));
        assertTrue(h.isFinish());
        PatternHelper c = new PatternHelper();
        // Checking reads the pattern that h just stored, 5,8,4,0. The three-cell draw and 0,4,8,5
        // each cost one try, leaving three, and the matching draw then ends with isOk.
        c.validateForChecking(Arrays.asList(5, 8, 4));  // too short counts as a try
        c.validateForChecking(Arrays.asList(0, 4, 8, 5));
        assertEquals("手势密码错误，还可以再试3次", c.getMessage());
        c.validateForChecking(Arrays.asList(5, 8, 4, 0));
        assertTrue(c.isOk() && c.isFinish());
    }

    @Test
    public void j12AuthorisationSwitch() throws Exception {
        BackendServer.Account a = account(1201);
        // The flag lives on the server account, and the switch is expected to mirror it once
        // loaded.
        a.authorised = true;
        loggedIn(a);
        start(MainActivity.class, null);
        // MainActivity fetches the user info asynchronously and stores it under Entity.info, and
        // the authorise screen is opened only after that.
        until(() -> !prefs().getString(Entity.info).isEmpty());
        AuthorizeActivity au = start(AuthorizeActivity.class, null);
        Switch s = au.findViewById(R.id.switch_authorize);
        // The switch state arrives from the server after start, so the test waits for it.
        until(s::isChecked);
        s.performClick();
        untilToast("修改授权成功！");
        assertFalse(a.authorised || s.isChecked());
        // the account is gone on the server: the set fails and the switch goes back
        Field f = BackendServer.class.getDeclaredField("accounts");
        f.setAccessible(true);
        synchronized (server) {
            ((Map<?, ?>) f.get(server)).remove(a.identity);
        }
        // The click flips the switch on; the failed call is expected to flip it back.
        s.performClick();
        untilToast("修改授权失败：用户不存在");
        assertFalse(s.isChecked());
    }

    @Test
    public void j13ResetPassword() throws Exception {
        BackendServer.Account a = account(1301);
        loggedIn(a);
        grant();
        // With the terms already agreed, the login screens open without the privacy dialog (see
        // StartTest).
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        ResetPasswordActivity r = start(ResetPasswordActivity.class, null);
        String rule = "密码须为6-18位数字加字母组合";
        // Each row holds a password, its confirmation and the expected toast: digits only and a
        // five-character mix break the rule, and two different values get the mismatch reply.
        String[][] bad = {{"123456", "123456", rule}, {"abc12", "abc12", rule}, {"new456x", "new456y", "两次密码不一致，请重新确认"}};
        for (String[] p : bad) {
            type(r, R.id.password, p[0]);
            type(r, R.id.password2, p[1]);
            click(r, R.id.submit);
            assertEquals(p[2], ShadowToast.getTextOfLatestToast());
        }
        type(r, R.id.password, "new456x");
        type(r, R.id.password2, "new456x");
        click(r, R.id.submit);
        // Submitting leads to a face check of the reset-password type, which face completes; after
        // it the app goes to login with the token cleared.
        HtActivity ht = face(r, Entity.HtType_reset_pwd);
        Activity login = follow(ht);
        assertEquals("", prefs().getString("tk"));
        login(login, a.identity, AccountJobsTest.PWD);
        // The old password is expected to fail once the reset has gone through.
        untilDialog("证件号或密码错误");
        login(login, a.identity, "new456x");
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void j14ResetPhone() throws Exception {
        BackendServer.Account a = account(1401);
        String newPhone = phone(1402);
        loggedIn(a);
        grant();
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        ResetPhoneActivity r = start(ResetPhoneActivity.class, null);
        type(r, R.id.et_reset_phone_activity_phone, newPhone);
        click(r, R.id.btn_reset_phone_activity_get_yzm);
        // Polls until the server holds a code for the new number, because sending it is
        // asynchronous.
        until(() -> server.sms(newPhone) != null);
        type(r, R.id.et_reset_phone_activity_yzm, server.sms(newPhone));
        click(r, R.id.submit);
        HtActivity ht = face(r, Entity.HtType_reset_phone);
        Activity login = follow(ht);
        assertTrue(r.isFinishing());
        // The server account now carries the new phone.
        assertEquals(newPhone, a.phone);
        click(login, R.id.tv_login_act_yzm_mode);
        type(login, R.id.et_login_act_username, newPhone);
        click(login, R.id.tv_login_act_get_yzm);
        // server.sms(newPhone) already holds the code from the reset, so waiting on it would pass
        // at once; the disabled button shows instead that the new request went out.
        until(() -> !login.findViewById(R.id.tv_login_act_get_yzm).isEnabled());
        login(login, newPhone, server.sms(newPhone));
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void j15Unregister() throws Exception {
        BackendServer.Account a = account(1501);
        loggedIn(a);
        grant();
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        UnregisterActivity u = start(UnregisterActivity.class, null);
        type(u, R.id.et_unregister_activity_phone, a.phone);
        click(u, R.id.btn_unregister_activity_get_yzm);
        until(() -> server.sms(a.phone) != null);
        type(u, R.id.et_unregister_activity_yzm, server.sms(a.phone));
        click(u, R.id.submit);
        // Submitting shows a confirm dialog, and its OK view must be pressed before the face check
        // starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_ok).performClick();
        HtActivity ht = face(u, Entity.HtType_unregister);
        Activity login = follow(ht);
        assertTrue(u.isFinishing());
        // After the face check the server no longer has the account, so the old credentials are
        // refused below.
        assertNull(server.account(a.identity));
        login(login, a.identity, AccountJobsTest.PWD);
        untilDialog("证件号或密码错误");
    }

    @Test
    public void j17GrantLogin() throws Exception {
        BackendServer.Account a = account(1701);
        // loggedIn returns the token it stored, which the grant result must carry back.
        String tk = loggedIn(a);
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        ActivityController<GrantLoginActivity> c = Robolectric.buildActivity(GrantLoginActivity.class).setup();
        GrantLoginActivity g = c.get();
        TextView name = g.findViewById(R.id.tv_grant_login_name);
        // The name is filled in once the account info loads asynchronously.
        until(() -> "测试1701".equals(name.getText().toString()));
        click(g, R.id.btn_grant_login_authorize);
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // Authorising finishes with RESULT_OK and the current token under loginInfo.
        assertEquals(tk, shadowOf(g).getResultIntent().getStringExtra("loginInfo"));
        assertTrue(g.isFinishing());
        c.pause().stop().destroy();
        // After destroy, no receiver for the grant-login action is left registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction(Entity.Receiver_Action_Grant_login)));
        // an expired token: log in again, then back to the partner's screen
        server.expire(tk);
        GrantLoginActivity g2 = start(GrantLoginActivity.class, null);
        Activity login = follow(g2);
        assertTrue(login.getIntent().getBooleanExtra("isGrantLogin", false));
        assertEquals("登录已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertFalse(g2.findViewById(R.id.btn_grant_login_authorize).isEnabled());
        login(login, a.identity, AccountJobsTest.PWD);
        Activity main = follow(login);
        // After login, MainActivity is started and finishes at once, which returns the user to the
        // waiting grant screen.
        assertTrue(main instanceof MainActivity && main.isFinishing());
        // Draining the looper runs the pending work that re-enables the authorise button.
        shadowOf(getMainLooper()).idle();
        assertTrue(g2.findViewById(R.id.btn_grant_login_authorize).isEnabled());
        click(g2, R.id.btn_grant_login_authorize);
        String fresh = shadowOf(g2).getResultIntent().getStringExtra("loginInfo");
        // The result now carries the new login's token, which differs from the expired one and
        // matches the stored pref.
        assertFalse(fresh.isEmpty() || fresh.equals(tk));
        assertEquals(fresh, prefs().getString("tk"));
    }
}
