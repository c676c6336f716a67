/*
 * Robolectric tests drive paper-free registration with a Bluetooth network-ID reader, faked
 * through Robolectric's Bluetooth shadows: a card reaches the app as Base64 JSON fed into the
 * reader socket's input in pieces. The helpers share state through ReadCardScanActivity's static
 * mBtAdapter and socket fields, so bondReader must run before a scan, and readCard drains what the
 * app wrote earlier before it checks the new request. answerOnce replaces the registration socket
 * with a one-shot loopback listener by setting a system property, and the password test restores
 * that property in finally. The main test follows one registration from the hall page through
 * card, face, SMS, password and helper phone to a login with the new account.
 */
package com.fenvero.jsgnsmrz;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.register_wzj.ReadCardInfoShowActivity;
import com.fenvero.jsgnsmrz.register_wzj.ReadCardScanActivity;
import com.fenvero.jsgnsmrz.register_wzj.RegisterSuccessActivity;
import com.fenvero.jsgnsmrz.register_wzj.SetWZPwdActivity;
import com.fenvero.jsgnsmrz.webview.Jsh5;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;
import com.fenvero.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 paper-free registration with the network-ID reader (issue 7). */
public class PaperFreeRegistrationTest extends AppTest {
    /**
     * Used both as the bonded device's address and inside the scanned QR JSON, so the app is asked
     * to connect to the device that is bonded.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";

    /**
     * Builds the reader's card JSON in insertion order; Status "0" is a good read, and for other
     * statuses the app shows the Message field as the error.
     */
    private static String card(String status, String name, String id) {
        return new JSONObject(true).fluentPut("Status", status).fluentPut("Message", "读卡失败").fluentPut("XINGMING", name)
                .fluentPut("IDCode", id).fluentPut("Xingbienm", "男").fluentPut("NationName", "汉").fluentPut("birthday", "1992年03月15日")
                .fluentPut("address", "南京市玄武区中山路1号").fluentPut("BirthdayYYYMMMDD", "19920315").toJSONString();
    }

    /**
     * Base64 of the UTF-8 bytes: the form in which both the reader and the registration socket
     * answer.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The permissions granted, Bluetooth on and the reader bonded. */
    private static BluetoothDevice bondReader() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // mBtAdapter is static on ReadCardScanActivity; Bluetooth must be on here, and
        // aReaderThatCannotBeConnectedIsToldOf turns it off after bonding to make a connection
        // fail.
        shadowOf(ReadCardScanActivity.mBtAdapter).setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance(MAC);
        // The bonded set holds this one reader only.
        shadowOf(ReadCardScanActivity.mBtAdapter).setBondedDevices(Collections.singleton(reader));
        return reader;
    }

    /** Scans the reader's QR on the reader screen and confirms the card is on the reader. */
    private static void askReader(Activity scanScreen) throws Exception {
        // After the scan button, the QR carries the reader's MAC and serial number; the latest
        // alert's positive button confirms the card is on the reader.
        click(scanScreen, R.id.Btn_scan);
        HomeJobsTest.scan(scanScreen, "{\"mac\":\"" + MAC + "\",\"serialno\":\"WZJ-0001\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What the reader has received so far. */
    private static String received(InputStream sink) throws Exception {
        // Reads only what is available now, so it returns an empty string without blocking when
        // nothing was written.
        byte[] b = new byte[sink.available()];
        sink.read(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Scans the reader's QR on the reader screen; the reader, asked for the card, answers its JSON in Base64, in pieces, then "0b0d" (merged: with the last piece). */
    private static Activity readCard(Activity scanScreen, String cardJson, boolean merged) throws Exception {
        // Draining the previous request means the wait below and the cmd check see only the new
        // one.
        if (ReadCardScanActivity.socket != null) received(shadowOf(ReadCardScanActivity.socket).getOutputStreamSink()); // what it was told before
        askReader(scanScreen);
        // Waits for both a socket and a written request; that request's JSON must have cmd
        // "readidcardinfo".
        until(() -> ReadCardScanActivity.socket != null && shadowOf(ReadCardScanActivity.socket).getOutputStreamSink().available() > 0);
        BluetoothSocket socket = ReadCardScanActivity.socket;
        assertEquals("readidcardinfo", new org.json.JSONObject(received(shadowOf(socket).getOutputStreamSink())).getString("cmd"));
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // With merged false the marker goes as a fourth piece by itself, so the app has to join
        // data across reads until the marker arrives.
        String data = b64(cardJson) + (merged ? "0b0d" : "");
        // Splits at 40 and 100, so the payload must be over 100 characters; for example 300
        // characters go as 40, 60 and 200, then the marker or an empty piece that writes nothing.
        for (String piece : new String[]{data.substring(0, 40), data.substring(40, 100), data.substring(100), merged ? "" : "0b0d"}) {
            feeder.write(piece.getBytes(StandardCharsets.UTF_8));
            feeder.flush();
            // Waits until the app has read everything fed so far, then pauses 50 ms so each piece
            // arrives in its own read.
            until(() -> socket.getInputStream().available() == 0);
            Thread.sleep(50);
        }
        return follow(scanScreen);
    }

    @Test
    public void readerCardFaceCodeAndPasswordRegisterAnAccountThatLogsIn() throws Exception {
        final String id = "32010219920315001X", name = "王网证", phone = "13915030001", helper = "13915030002", pwd = "20240615";
        bondReader();

        WebViewActivity web = start(WebViewActivity.class, new Intent().putExtra("url", server.base() + "/page/hall"));
        ((Jsh5) shadowOf((WebView) web.findViewById(R.id.web_base)).getJavascriptInterface("itcast")).go_wz_register();
        Activity scanScreen = follow(web);
        // A good card with the marker on the last piece.
        Activity show = readCard(scanScreen, card("0", name, id), true);
        // Fetched after the read, so later received calls see the app's replies: responseok after
        // a good card and CloseComm at the end.
        InputStream sink = shadowOf(ReadCardScanActivity.socket).getOutputStreamSink();
        assertTrue(show instanceof ReadCardInfoShowActivity);
        StringBuilder shown = new StringBuilder();
        texts(show.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(name) && shown.toString().contains(id));
        assertTrue(received(sink).contains("responseok"));

        click(show, R.id.Btn_ok);
        // The face step runs in HtActivity with the registration type, and that screen finishes
        // once the next screen is open.
        HtActivity ht = (HtActivity) follow(show);
        assertEquals("HtType_wz_register", ht.getIntent().getStringExtra("type"));
        playFace(ht);
        Activity code = follow(ht);
        assertTrue(ht.isFinishing());
        click(code, R.id.Btn_next);

        Activity sms = follow(code);
        type(sms, R.id.etPhone, phone);
        click(sms, R.id.BtnSMS);
        // server.sms gives the code sent to that phone; it is null until the send request arrives.
        until(() -> server.sms(phone) != null);
        type(sms, R.id.SMScode, server.sms(phone));
        click(sms, R.id.submit);
        Activity pwdScreen = follow(sms);
        type(pwdScreen, R.id.password, pwd);
        type(pwdScreen, R.id.password2, pwd);
        click(pwdScreen, R.id.Btn_next);

        Activity success = follow(pwdScreen);
        assertTrue(success instanceof RegisterSuccessActivity);
        // On success the card info, password and face kept in preferences are each cleared to an
        // empty string.
        for (String k : new String[]{Entity.wzj_cardInfo, Entity.wzj_password, Entity.face}) assertEquals(k, "", prefs().getString(k));
        BackendServer.Account a = server.account(id);
        assertEquals(name, a.name);
        assertEquals(phone, a.phone);
        assertFalse(a.photo.isEmpty());
        assertTrue(received(sink).contains("CloseComm"));

        type(success, R.id.phone, helper);
        click(success, R.id.submit);
        Activity login = follow(success);
        assertTrue(login instanceof LoginActivity);
        // The invitation pairs the new account's ID number with the helper's phone, compared as
        // ordered JSON.
        assertTrue(server.invitations().contains(new JSONObject(true).fluentPut("identity", id).fluentPut("phone", helper)));
        type(login, R.id.et_login_act_username, id);
        type(login, R.id.et_login_act_pwd, pwd);
        click(login, R.id.btn_login_act_login);
        // Logging in with the ID number and the 8-digit password opens MainActivity and stores a
        // non-empty token under "tk".
        assertEquals(MainActivity.class.getName(), untilStarted(login).getComponent().getClassName());
        assertFalse(prefs().getString("tk").isEmpty());
    }

    /** A card the reader can't read, then a good card on the same reader screen: the second read holds the good card alone. */
    @Test
    public void aGoodCardAfterABadOneOnTheSameReaderScreen() throws Exception {
        bondReader();
        Activity scanScreen = start(ReadCardScanActivity.class, null);
        // Status "1" with merged false: the failed read shows the error dialog on the info screen.
        Activity bad = readCard(scanScreen, card("1", "李四", "320102199001010011"), false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("身份证读取错误,请重新扫码", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(bad::isFinishing);
        shadowOf(ReadCardScanActivity.mBtAdapter).setEnabled(true); // 确定 turned Bluetooth off; the user turns it on again
        // A second read on the same reader screen must show only the good card's name and number.
        Activity good = readCard(scanScreen, card("0", "钱五", "320102199205160035"), false);
        StringBuilder shown = new StringBuilder();
        texts(good.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("钱五") && shown.toString().contains("320102199205160035"));
    }

    /** Both connection attempts failing (the reader's socket closed, then Bluetooth off for createRfcommSocket): the user is told. */
    @Test
    public void aReaderThatCannotBeConnectedIsToldOf() throws Exception {
        // Closing a socket made from the bonded device makes the first attempt fail; Bluetooth off
        // below makes the second fail.
        bondReader().createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        Activity scanScreen = start(ReadCardScanActivity.class, null);
        shadowOf(ReadCardScanActivity.mBtAdapter).setEnabled(false);
        askReader(scanScreen);
        // Waits until the progress dialog's message becomes the connection-failure text.
        until(() -> "连接网证机异常！断开连接重新试一试。".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    /** Jsonutils: only Status "0" with a name and an ID number is a card; each bad card is answered and not kept. */
    @Test
    public void badCardsAreAnsweredAndNotKept() {
        start(ReadCardScanActivity.class, null);
        // A non-zero Status shows the prefix with the card's Message; JSON without Status shows
        // the prefix alone; non-JSON shows the parse prefix with the JSONException text.
        String[][] cases = {
                {b64(card("1", "李四", "320102199001010011")), "[身份证读卡-错误信息]：读卡失败"},
                {b64("{\"XINGMING\":\"李四\",\"IDCode\":\"320102199001010011\"}"), "[身份证读卡-错误信息]："},
                {b64("读卡器乱码"), "[身份证信息-解析异常]：org.json.JSONException: Value 读卡器乱码 of type java.lang.String cannot be converted to JSONObject"},
        };
        for (String[] c : cases) {
            // Reset per case so showedToast checks only this card's toast.
            ShadowToast.reset();
            Activity show = start(ReadCardInfoShowActivity.class, new Intent().putExtra("type", c[0]));
            assertTrue(c[1], ShadowToast.showedToast(c[1]));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("身份证读取错误,请重新扫码", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            // The error dialog can't be cancelled; only its positive button closes it, after which
            // the screen finishes.
            assertFalse(shadowOf(d).isCancelable());
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(show::isFinishing);
        }
        ShadowToast.reset();
        // Status "0" with an empty name gives a different toast, finishes the screen at once and
        // stores nothing under wzj_cardInfo.
        Activity show = start(ReadCardInfoShowActivity.class, new Intent().putExtra("type", b64(card("0", "", "320102199001010011"))));
        assertTrue(ShadowToast.showedToast("身份证读取错误,请重新读"));
        assertTrue(show.isFinishing());
        assertTrue(prefs().getString(Entity.wzj_cardInfo).isEmpty());
    }

    /** A registration socket on 127.0.0.1 for the next message: it reads it, answers the pieces 200 ms apart and closes. */
    private static void answerOnce(String... pieces) throws Exception {
        // Port 0 picks a free port, with a backlog of 1 on loopback; the app finds it through the
        // system property.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("jsgnsmrz.socket.port", String.valueOf(listener.getLocalPort()));
        new Thread(() -> {
            try (ServerSocket l = listener; Socket s = l.accept()) {
                // Reads until end of stream, so the reply starts only after the app has finished
                // sending and shut its output.
                while (s.getInputStream().read() != -1) { }
                // With no pieces the listener closes without answering, which the app reports as
                // no response.
                for (String p : pieces) {
                    s.getOutputStream().write(p.getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                    // 200 ms between pieces makes each piece arrive separately.
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** SetWZPwdActivity's 8 digits twice, the socket refusing an ID number that already has an account, answering nothing,
     *  in two pieces or no JSON, the helper's phone. */
    @Test
    public void passwordRulesSecondRegistrationAndHelperPhone() throws Exception {
        String id = "320102199204160027", phone = "13916040001";
        // An account already exists for this ID number, with password abc123.
        server.addAccount(id, "赵已注", phone, "abc123", null);
        // Preferences are filled as the earlier steps would leave them: card, phone and face.
        prefs().saveString(Entity.wzj_cardInfo, card("0", "赵已注", id));
        prefs().saveString("phone", "13916040002");
        prefs().saveString(Entity.face, b64("face"));
        Activity pwdScreen = start(SetWZPwdActivity.class, null);
        // Seven digits break the length rule; eight digits that differ break the match rule; each
        // shows a toast.
        String[][] cases = {{"1234567", "1234567", "密码不足8位，请输入8位数字密码！"}, {"12345678", "12345679", "两次密码不一致，请重新确认"}};
        for (String[] c : cases) {
            type(pwdScreen, R.id.password, c[0]);
            type(pwdScreen, R.id.password2, c[1]);
            click(pwdScreen, R.id.Btn_next);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The first field still holds 12345678 from the second case, so both now match.
        type(pwdScreen, R.id.password2, "12345678");
        click(pwdScreen, R.id.Btn_next);
        // Waits until the latest alert is no longer the progress dialog.
        until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("该身份证号已注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(pwdScreen).getNextStartedActivity());
        // The refused registration leaves the existing account's password as it was.
        assertEquals("abc123", server.account(id).password);

        String reply = b64("{\"status\":\"1\",\"msg\":\"该网证机未登记，请到窗口办理\"}");
        // Each row gives the expected message, then the pieces to answer: no pieces gives a toast,
        // a status "1" reply in two pieces gives an alert with its msg, and Base64 of non-JSON
        // gives an alert with the parse-failure text.
        String[][] faults = {{"服务器无响应，请重试"}, {"该网证机未登记，请到窗口办理", reply.substring(0, 20), reply.substring(20)}, {"返回数据解析失败", b64("服务器维护中")}};
        try {
            for (String[] f : faults) {
                answerOnce(Arrays.copyOfRange(f, 1, f.length));
                click(pwdScreen, R.id.Btn_next);
                until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
                assertEquals(f[0], f.length == 1 ? ShadowToast.getTextOfLatestToast() : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        } finally {
            // Restores the property to socket.port(), so later tests use that port again and not
            // the closed one-shot listener.
            System.setProperty("jsgnsmrz.socket.port", String.valueOf(socket.port()));
        }

        int invitations = server.invitations().size();
        Activity success = start(RegisterSuccessActivity.class, null);
        // A seven-digit helper phone is refused with a toast.
        type(success, R.id.phone, "1391604");
        click(success, R.id.submit);
        assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
        // An empty helper phone goes straight to login and sends no invitation, so the count is
        // unchanged.
        type(success, R.id.phone, "");
        click(success, R.id.submit);
        assertEquals(LoginActivity.class.getName(), untilStarted(success).getComponent().getClassName());
        assertEquals(invitations, server.invitations().size());
    }
}
