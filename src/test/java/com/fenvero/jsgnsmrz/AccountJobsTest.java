/*
 * Robolectric tests that drive the password, SMS and face login screens, registration, feedback
 * and logout through the web bridge against the BackendServer that AppTest starts. They also
 * exercise MyStringCallback, YlCallback and an SM2 request by hand. Helpers build accounts whose
 * identity number and phone are unique per small integer, and seed preferences for a signed-in
 * state. Every network answer is awaited by polling the main looper through until. untilDialog
 * both checks and closes the error dialog, so a later wait cannot match a dialog that is already
 * gone. Face steps need grant() to run first.
 */
package com.fenvero.jsgnsmrz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.RegisterActivity;
import com.fenvero.jsgnsmrz.activity.SuggestionActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.webview.Jsh5;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;
import com.fenvero.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: J3-J6, J16, logout through the web bridge, and the rules they rest on. */
public class AccountJobsTest extends AppTest {
    /**
     * Password given to every account made by account(n); j3 and the SM2 round trip use it again
     * to log in.
     */
    static final String PWD = "abc123";

    /** a new account on the stand-in; n makes its ID number and phone unique */
    static BackendServer.Account account(int n) {
        // Example: account(301) gets identity 11010519880000301X and phone 17700000301; the last
        // argument is passed as null.
        return server.addAccount(id(n), "测试" + n, phone(n), PWD, null);
    }

    static String id(int n) {
        // Ten fixed digits, n zero-padded to seven digits and a trailing X give 18 characters for
        // any n below ten million; a larger n makes the string longer.
        return String.format("1101051988%07dX", n);
    }

    static String phone(int n) {
        // Four fixed digits plus n padded to seven digits give an 11-digit phone; for example,
        // phone(402) is 17700000402.
        return String.format("1770%07d", n);
    }

    static String loggedIn(BackendServer.Account a) {
        // Clearing first_run and saving a server-issued token makes the next screen start as that
        // user; the stored token is read back and returned.
        prefs().saveBoolean("first_run", false);
        prefs().saveString("tk", server.issueToken(a.identity));
        return prefs().getString("tk");
    }

    static LoginActivity loginScreen() {
        // Stored before the activity is built, so LoginActivity sees the flag during setup.
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        return start(LoginActivity.class, null);
    }

    static void login(Activity login, String user, String pwd) {
        type(login, R.id.et_login_act_username, user);
        type(login, R.id.et_login_act_pwd, pwd);
        click(login, R.id.btn_login_act_login);
    }

    static String started(Activity from) {
        // Class name of the next started activity; untilStarted has already skipped
        // permission-request intents.
        return untilStarted(from).getComponent().getClassName();
    }

    /** waits for MyStringCallback's error dialog with this message and closes it */
    static void untilDialog(final String msg) {
        until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && msg.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // The positive button dismisses the dialog, and the isShowing check above then keeps a
        // later untilDialog from matching it again.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button's handler posted.
        shadowOf(getMainLooper()).idle();
    }

    static void grant() {
        // Granted on the application shadow, so the face and registration screens find both
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the HtActivity the app started; after the licence is refused, plays the SDK past a valid licence. */
    static HtActivity face(Activity from, String type) throws Exception {
        // follow builds the HtActivity from the intent the caller started, so the type extra can
        // be checked before anything else happens.
        HtActivity ht = (HtActivity) follow(from);
        assertEquals(type, ht.getIntent().getStringExtra("type"));
        // Lets the licence check report its failure, which the note view shows as 检测错误.
        shadowOf(getMainLooper()).idle();
        assertEquals("检测错误", ((TextView) ht.findViewById(R.id.tv_liveness_note)).getText().toString());
        // playFace then hands the listener a detected face, so the flow continues as though
        // detection succeeded.
        playFace(ht);
        return ht;
    }

    @Test
    public void j3PasswordLogin() {
        BackendServer.Account a = account(301);
        LoginActivity login = loginScreen();
        // With both fields empty, the identity check fires first; with only the password empty,
        // the password check fires.
        click(login, R.id.btn_login_act_login);
        assertEquals("请输入身份证号！", ShadowToast.getTextOfLatestToast());
        login(login, a.identity, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        login(login, a.identity, "wrong123");
        // A wrong password brings a server dialog and leaves no token saved.
        untilDialog("证件号或密码错误");
        assertEquals("", prefs().getString("tk"));
        login(login, a.identity, PWD);
        assertEquals(MainActivity.class.getName(), started(login));
        // On success the login screen finishes and stores both the identity and a non-empty token.
        assertTrue(login.isFinishing());
        assertEquals(a.identity, prefs().getString("login_idnum"));
        assertFalse(prefs().getString("tk").isEmpty());
    }

    @Test
    public void j4SmsLogin() {
        BackendServer.Account a = account(401);
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_act_yzm_mode);
        TextView get = login.findViewById(R.id.tv_login_act_get_yzm);
        // A seven-digit number and one containing letters both fail the phone format check; the
        // toast is reset each time, so a toast from the previous round cannot satisfy the assert.
        for (String bad : new String[]{"1770000", "1770000abcd"}) {
            ShadowToast.reset();
            type(login, R.id.et_login_act_username, bad);
            click(login, R.id.tv_login_act_get_yzm);
            assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        }
        type(login, R.id.et_login_act_username, phone(402));
        click(login, R.id.tv_login_act_get_yzm);
        // Phone 402 is well formed, but no account has it, so the server refuses it.
        untilDialog("该手机号未注册");
        type(login, R.id.et_login_act_username, a.phone);
        click(login, R.id.tv_login_act_get_yzm);
        // Waits for the server to accept the number, after which the button is disabled and shows
        // the 60-second countdown.
        until(() -> !get.isEnabled());
        assertEquals("60秒", get.getText().toString());
        // 61 seconds of looper time covers the whole countdown, after which the button is enabled
        // again with its text restored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());
        // server.sms returns the code the server sent to that phone.
        login(login, a.phone, server.sms(a.phone));
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(a.phone, prefs().getString("login_phone"));
        assertFalse(prefs().getString("tk").isEmpty());
    }

    @Test
    public void j5FaceLogin() throws Exception {
        BackendServer.Account a = account(501);
        grant();
        LoginActivity login = loginScreen();
        // A ten-character identity fails the 18-digit check before any face screen opens.
        type(login, R.id.et_login_act_username, "1101051988");
        click(login, R.id.tv_login_act_more);
        assertEquals("请输入18位身份证号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_act_username, a.identity);
        click(login, R.id.tv_login_act_more);
        // The face screen receives the login type and the typed identity as extras. After
        // detection it, not the login screen, starts MainActivity.
        HtActivity ht = face(login, Entity.HtType_login);
        assertEquals(a.identity, ht.getIntent().getStringExtra("id_num"));
        assertEquals(MainActivity.class.getName(), started(ht));
        assertFalse(prefs().getString("tk").isEmpty());
    }

    private static String uuid(RegisterActivity reg) throws Exception {
        // Reads RegisterActivity's private uuid field, which is filled when a captcha is fetched.
        // The test uses it to tell when a new captcha has loaded and to ask the server for that
        // captcha's answer.
        Field f = RegisterActivity.class.getDeclaredField("uuid");
        f.setAccessible(true);
        return (String) f.get(reg);
    }

    @Test
    public void j6RegisterThenLogin() throws Exception {
        grant();
        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_act_register);
        RegisterActivity reg = (RegisterActivity) follow(login);
        // The first captcha loads on start, and tapping the image must replace its uuid.
        until(() -> uuid(reg) != null);
        String first = uuid(reg);
        click(reg, R.id.iv_register_captcha);
        until(() -> !first.equals(uuid(reg)));
        assertTrue(((ImageView) reg.findViewById(R.id.iv_register_captcha)).getDrawable() != null);
        type(reg, R.id.et_register_name, "注册人");
        type(reg, R.id.et_register_idnum, id(601));
        type(reg, R.id.et_register_phone, phone(601));
        type(reg, R.id.et_register_pwd, "reg2024");
        type(reg, R.id.et_register_pwd2, "reg2024");
        click(reg, R.id.btn_register_get_yzm);
        // Waits until the server has recorded an SMS code for the new phone.
        until(() -> server.sms(phone(601)) != null);
        type(reg, R.id.et_register_yzm, server.sms(phone(601)));
        // a wrong captcha is answered, and a new one is loaded
        String used = uuid(reg);
        // A captcha answer of question marks is refused with a dialog; a changed uuid afterwards
        // shows that a new captcha was fetched.
        type(reg, R.id.et_register_captcha, "????");
        click(reg, R.id.btn_register_submit);
        untilDialog("图形验证码错误，请重新输入");
        until(() -> !used.equals(uuid(reg)));
        // server.captcha returns the correct text for the current uuid.
        type(reg, R.id.et_register_captcha, server.captcha(uuid(reg)));
        click(reg, R.id.btn_register_submit);
        HtActivity ht = face(reg, Entity.HtType_register);
        // Registration passes a non-empty key extra to the face screen. After detection the face
        // screen opens LoginActivity, and the server holds the new account under the typed name.
        assertFalse(ht.getIntent().getStringExtra("key").isEmpty());
        Activity again = follow(ht);
        assertTrue(again instanceof LoginActivity);
        assertEquals("注册人", server.account(id(601)).name);
        // The new password then logs in like that of any other account.
        login(again, id(601), "reg2024");
        assertEquals(MainActivity.class.getName(), started(again));
    }

    @Test
    public void j16Feedback() {
        BackendServer.Account a = account(1601);
        loggedIn(a);
        SuggestionActivity s = start(SuggestionActivity.class, null);
        // Spaces alone count as empty input.
        type(s, R.id.et_suggestion, "   ");
        click(s, R.id.btn_suggestion_submit);
        assertEquals("请输入您的问题和建议！", ShadowToast.getTextOfLatestToast());
        type(s, R.id.et_suggestion, " 希望增加夜间模式 ");
        click(s, R.id.btn_suggestion_submit);
        // The screen finishes after a successful submit.
        until(s::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject last = server.feedback().get(server.feedback().size() - 1);
        assertEquals(a.identity, last.getString("identity"));
        // The text reaches the server with its leading and trailing spaces removed.
        assertEquals("希望增加夜间模式", last.getString("des"));
    }

    @Test
    public void logoutFromWebBridge() {
        BackendServer.Account a = account(1801);
        // Each pass logs in again and opens fresh main and web screens, then ends the session one
        // way. The first pass calls logout at once. The second calls quitAppNow, whose message
        // appears as a toast. The third calls quitApp, whose confirmation is first declined and
        // then accepted.
        for (int i = 0; i < 3; i++) {
            loggedIn(a);
            Activity main = start(MainActivity.class, null);
            WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("url", "about:blank"));
            Jsh5 bridge = new Jsh5(web);
            if (i == 0) {
                bridge.logout();
            } else if (i == 1) {
                bridge.quitAppNow("登录已过期");
                shadowOf(getMainLooper()).idle();
                assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
            } else {
                bridge.quitApp();
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("您确定要退出登录吗?", shadowOf(d).getTitle().toString());
                // Declining keeps both the token and the web screen.
                answer(DialogInterface.BUTTON_NEGATIVE);
                assertFalse(prefs().getString("tk").isEmpty());
                assertFalse(web.isFinishing());
                bridge.quitApp();
                answer(DialogInterface.BUTTON_POSITIVE);
            }
            // Every path clears the token, sets first_run back to true, starts LoginActivity from
            // the web screen and finishes both open screens.
            assertEquals("", prefs().getString("tk"));
            assertTrue(prefs().getBoolean("first_run"));
            assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing() && web.isFinishing());
        }
    }

    @Test
    public void myStringCallbackCodes() {
        loggedIn(account(1901));
        SuggestionActivity act = start(SuggestionActivity.class, null);
        final List<String> seen = new ArrayList<>();
        // Each override records which branch MyStringCallback chose for a response.
        MyStringCallback cb = new MyStringCallback(act, false) {
            @Override protected void onSuccess(String r) { seen.add(r); }
            @Override protected void needFace() { seen.add("face"); }
            @Override protected void dealWithError() { seen.add("error"); }
        };
        String ok = "{\"code\":\"0\",\"msg\":\"成功\"}";
        // Code 0 reaches onSuccess whether the body is plain or SM2-encrypted, and the plain JSON
        // arrives both times.
        cb.onResponse(ok, 0);
        cb.onResponse(SM2Utils.encrypt(ok), 0);
        // Code 301 calls needFace; code 500 calls dealWithError and also shows its msg in a
        // dialog.
        cb.onResponse("{\"code\":\"301\",\"msg\":\"需要人脸\"}", 0);
        cb.onResponse("{\"code\":\"500\",\"msg\":\"服务异常\"}", 0);
        untilDialog("服务异常");
        // An empty body shows its own dialog and also counts as an error.
        cb.onResponse("", 0);
        untilDialog("没有加载到数据");
        // A refused connection shows a network dialog but adds no entry, so the list holds ok
        // twice, then face, then error twice.
        cb.onError(null, null, new ConnectException("refused"), 0);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("网络异常，请检查您的网络"));
        assertEquals(Arrays.asList(ok, ok, "face", "error", "error"), seen);
        // Code 401 ends the session the same way the web logout does: toast, cleared token,
        // first_run reset, LoginActivity started and the screen finished.
        cb.onResponse("{\"code\":\"401\",\"msg\":\"登录已失效\"}", 0);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("tk"));
        assertTrue(prefs().getBoolean("first_run"));
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void ylCallbackErrorPaths() {
        SuggestionActivity act = start(SuggestionActivity.class, null);
        final List<String> seen = new ArrayList<>();
        // Built with a default BBean, for which code 0 counts as success; the label 核验 prefixes
        // every toast.
        YlCallback cb = new YlCallback(act, new BBean(), "核验", false) {
            @Override protected void onSuccess(String r) { seen.add(r); }
        };
        cb.onResponse("{\"code\":\"0\"}", 0);
        // A non-success code shows the server msg as a toast in the [label]:msg form, not as a
        // dialog.
        cb.onResponse("{\"code\":\"500\",\"msg\":\"该身份证号未注册\"}", 0);
        assertEquals("[核验]:该身份证号未注册", ShadowToast.getTextOfLatestToast());
        // A body that isn't JSON gives a parse-failure toast instead.
        cb.onResponse("<html>", 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[核验-数据解析失败]:"));
        cb.onResponse("", 0);
        assertEquals("[核验]:没有加载到数据", ShadowToast.getTextOfLatestToast());
        // A timeout gives a network toast and no onSuccess call.
        cb.onError(null, null, new SocketTimeoutException("timeout"), 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络链接超时"));
        // a bean with another success code
        new YlCallback(act, new BBean("1"), "核验", false) {
            @Override protected void onSuccess(String r) { seen.add(r); }
        }.onResponse("{\"code\":\"1\"}", 0);
        // Only the two success bodies reached onSuccess.
        assertEquals(Arrays.asList("{\"code\":\"0\"}", "{\"code\":\"1\"}"), seen);
    }

    @Test
    public void sm2RoundTripWithServer() throws Exception {
        BackendServer.Account a = account(2001);
        OkHttpClient http = new OkHttpClient();
        // The login JSON is SM2-encrypted and sent as the para field; the answer carries the token
        // as plain JSON.
        String para = SM2Utils.encrypt("{\"loginType\":\"0\",\"cardIdentity\":\"" + a.identity + "\",\"password\":\"" + PWD + "\"}");
        String answer = http.newCall(new Request.Builder().url(server.base() + "/api/login")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"para\":\"" + para + "\"}")).build()).execute().body().string();
        String token = JSONObject.parseObject(answer).getString("token");
        // The info call sends the token in a header with an empty body, and its answer comes back
        // encrypted.
        String info = http.newCall(new Request.Builder().url(server.base() + "/api/user/info").header("token", token)
                .post(RequestBody.create(null, new byte[0])).build()).execute().body().string();
        JSONObject user = JSONObject.parseObject(SM2Utils.decrypt(info));
        assertEquals(a.identity, user.getString("identity"));
        assertEquals("测试2001", user.getJSONObject("user").getString("nickName"));
        // Decrypting text that was never encrypted must throw a RuntimeException carrying the SM2
        // failure message.
        try {
            SM2Utils.decrypt("{\"code\":\"0\"}");
            throw new AssertionError("plain text decrypted");
        } catch (RuntimeException e) {
            assertEquals("SM2解密失败", e.getMessage());
        }
    }
}
