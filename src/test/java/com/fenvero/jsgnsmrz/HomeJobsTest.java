/*
 * Robolectric tests, with native graphics so bitmaps and QR images are really drawn. They cover
 * the home screen, scanning from home, the identity code screen, the licence list and detail, and
 * the help and terms dialogs. home() seeds an account and a token before MainActivity starts.
 * scan() writes a camera image and plays the CaptureActivity round trip. face() plays the liveness
 * step on any HtActivity intent. Each test then follows the intents the app starts and checks
 * screens, toasts and what BackendServer recorded.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.AuthorizeActivity;
import com.fenvero.jsgnsmrz.activity.BarcodeActivity;
import com.fenvero.jsgnsmrz.activity.LockSwitchActivity;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.ResetPhoneActivity;
import com.fenvero.jsgnsmrz.activity.SuggestionActivity;
import com.fenvero.jsgnsmrz.activity.UnregisterActivity;
import com.fenvero.jsgnsmrz.adapter.CredentialsRvAdapter;
import com.fenvero.jsgnsmrz.adapter.HomeModuleAdapter;
import com.fenvero.jsgnsmrz.bean.HomeModuleBean;
import com.fenvero.jsgnsmrz.bean.License;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: home (J7), home scan (J8), identity code (J9), licences (J10), the two dialogs (J23). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends AppTest {

    /** A logged-in account on the home screen, with the camera and microphone granted. */
    static MainActivity home(String id, String name, String phone) {
        // The account is added before a token is issued for its identity. first_run is then
        // cleared and permissions granted, and MainActivity starts last so it sees all of this.
        server.addAccount(id, name, phone, "abc123", null);
        prefs().saveBoolean("first_run", false);
        prefs().saveString("tk", server.issueToken(id));
        AccountJobsTest.grant();
        return start(MainActivity.class, null);
    }

    static void tap(RecyclerView rv, int position) {
        // A row exists only after the list has laid it out, so the tap waits for its view holder.
        until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's view for the CaptureActivity stand-in: a QR code of text, or a blank image when text is null. */
    static void cameraSees(String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (text != null) {
            // The hint encodes the text as UTF-8, and each set module is painted black on the
            // white 300x300 bitmap.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) if (m.get(x, y)) b.setPixel(x, y, Color.BLACK);
        }
        File f = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's path goes into the capture.image property, through which the image reaches the
        // scan screen.
        System.setProperty("capture.image", f.getPath());
    }

    /** Runs the scan screen the caller started for a result and hands that result back. */
    static void scan(Activity caller, String text) throws Exception {
        cameraSees(text);
        until(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(com.uuzuche.lib_zxing.activity.CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
        shadowOf(caller).getNextStartedActivity(); // the same start, taken so that follow() sees only later ones
        Activity capture = Robolectric.buildActivity(com.uuzuche.lib_zxing.activity.CaptureActivity.class, req.intent).setup().get();
        // The capture screen's result code and intent, read straight after setup, are delivered
        // back to the caller as an activity result.
        shadowOf(caller).receiveResult(req.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The liveness SDK after a valid licence: a detected face on the HtActivity the app opened. */
    static HtActivity face(Intent started) {
        assertEquals(HtActivity.class.getName(), started.getComponent().getClassName());
        HtActivity ht = Robolectric.buildActivity(HtActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the stand-in refuses its licence
        playFace(ht);
        // Idling lets the face screen act on the detection result.
        shadowOf(Looper.getMainLooper()).idle();
        return ht;
    }

    private static Bitmap qr(Activity code) {
        // Returns the Bitmap object itself, so callers can spot a newly drawn code by comparing
        // references.
        return ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_wzm_act_qrcode)).getDrawable()).getBitmap();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreen() throws Exception {
        MainActivity home = home("320102199001017001", "周七", "13900007001");
        // The user info is stored encrypted under Entity.info, and decrypting it yields the
        // logged-in identity.
        until(() -> !prefs().getString(Entity.info).isEmpty());
        assertEquals("320102199001017001", JSON.parseObject(SM2Utils.decrypt(prefs().getString(Entity.info))).getString("identity"));
        RecyclerView header = home.findViewById(R.id.rv_main_header), modules = home.findViewById(R.id.rv_main_module);
        // The header has four entries from the start; the module list reaches three only after the
        // server answers.
        assertEquals(4, header.getAdapter().getItemCount());
        until(() -> modules.getAdapter().getItemCount() == 3);
        tap(modules, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The first module opens WebViewActivity at the server's hall page.
        assertEquals(server.base() + "/page/hall", web.getStringExtra("url"));
        ((HomeModuleAdapter) modules.getAdapter()).setContentList(JSON.parseObject(
                "{data:[{title:'原生',imgurl:'" + server.base() + "/img/n.png',openType:'2'}]}", HomeModuleBean.class).getData());
        // After a single module with openType 2 is swapped in, tapping it shows a toast instead of
        // opening a page.
        tap(modules, 0);
        assertEquals("打开原生页面", ShadowToast.getTextOfLatestToast());

        click(home, R.id.tv_main_city);
        Dialog cities = ShadowDialog.getLatestDialog();
        RecyclerView cityList = cities.findViewById(R.id.rv_select_city);
        until(() -> cityList.findViewHolderForAdapterPosition(2) != null);
        // The click goes to the inner text view of the third city row, which sets the city on home
        // and closes the dialog.
        cityList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item_order_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("苏州市", text(home, R.id.tv_main_city));
        assertFalse(cities.isShowing());

        int[] rows = {R.id.tv_main_authorize, R.id.tv_main_lock, R.id.tv_main_reset_phone, R.id.tv_main_unregister, R.id.tv_main_suggestion};
        Class<?>[] screens = {AuthorizeActivity.class, LockSwitchActivity.class, ResetPhoneActivity.class, UnregisterActivity.class, SuggestionActivity.class};
        // The five rows start their screens in the order listed above.
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // With isGrantLogin set, the screen finishes itself and sends the grant-login broadcast.
        MainActivity grant = start(MainActivity.class, new Intent().putExtra("isGrantLogin", true));
        assertTrue(grant.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Entity.Receiver_Action_Grant_login.equals(i.getAction())));
    }

    @Test
    public void scanFromHome() throws Exception {
        MainActivity home = home("320102199001017002", "吴八", "13900007002");
        RecyclerView header = home.findViewById(R.id.rv_main_header);
        // newPcQr returns a JSON payload whose sid names a PC session on the server.
        String pc = server.newPcQr();
        tap(header, 0);
        scan(home, pc);
        // A PC login code leads through face detection. The HtActivity receives the payload as
        // content, and the server then ties the session to this identity.
        HtActivity ht = face(untilStarted(home));
        assertEquals(pc, ht.getIntent().getStringExtra("content"));
        String sid = JSON.parseObject(pc).getString("sid");
        until(() -> "320102199001017002".equals(server.pcSession(sid)));
        untilToast("PC登录成功");

        // another account's identity code, as its own sfm/erwm call answers it
        server.addAccount("32010219900101700X", "郑九", "13900007003", "abc123", null);
        String other = server.issueToken("32010219900101700X");
        // The code is fetched as the other account would fetch it, with that account's token and
        // an encrypted body. The value field of the plain JSON answer is the identity code.
        Request erwm = new Request.Builder().url(ServiceUrl.qrcode_id_card_url).header("token", other)
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"para\":\"" + SM2Utils.encrypt("{\"imageData\":\"AAAA\"}") + "\"}")).build();
        String code = JSON.parseObject(new OkHttpClient().newCall(erwm).execute().body().string()).getString("value");
        tap(header, 0);
        scan(home, code);
        // Scanning that code opens an info screen with the other account's name, identity and
        // phone.
        Activity info = follow(home);
        assertEquals("郑九", text(info, R.id.tv_identity_info_activity_name));
        assertEquals("32010219900101700X", text(info, R.id.tv_identity_info_activity_idnum));
        assertEquals("13900007003", text(info, R.id.tv_identity_info_activity_phone));

        tap(header, 0);
        // A blank image holds no code, so the app reports that it could not parse one.
        scan(home, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void identityCodeRefreshesFourTimesThenStops() throws Exception {
        MainActivity home = home("320102199001017004", "王十", "13900007004");
        // The second header entry asks for face detection of the qrcode_id_card type before the
        // code screen opens.
        tap((RecyclerView) home.findViewById(R.id.rv_main_header), 1);
        Intent started = untilStarted(home);
        assertEquals(Entity.HtType_qrcode_id_card, started.getStringExtra("type"));
        HtActivity ht = face(started);
        Activity code = follow(ht);
        // Waits until a masked number is shown.
        until(() -> text(code, R.id.tv_wzm_act_barcode).endsWith("******查看数字"));
        // Half a second after loading, the countdown reads 59 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("59秒后失效", text(code, R.id.tv_wzm_act_time));
        assertTrue(((ImageView) code.findViewById(R.id.iv_wzm_act_barcode)).getDrawable() instanceof BitmapDrawable);
        String last = text(code, R.id.tv_wzm_act_barcode);
        // Four times over, 61 seconds pass and a new QR bitmap and countdown must appear.
        for (int i = 0; i < 4; i++) {
            Bitmap qr = qr(code);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            until(() -> qr(code) != qr && text(code, R.id.tv_wzm_act_time).endsWith("秒后失效"));
        }
        String shown = text(code, R.id.tv_wzm_act_barcode);
        click(code, R.id.ll_wzm_act_barcode);
        Activity barcode = follow(code);
        assertEquals(BarcodeActivity.class, barcode.getClass());
        // The full 18-digit number begins with the same four characters the masked text showed.
        assertTrue(text(barcode, R.id.tv_barcode_act).matches("\\d{18}"));
        assertTrue(text(barcode, R.id.tv_barcode_act).startsWith(shown.substring(0, 4)));

        // The fifth expiry hits the refresh limit: a dialog and a status text appear, and
        // confirming the dialog closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("身份码刷新次数已达上限，请重新认证！", shadowOf(limit).getMessage().toString());
        assertEquals("身份码刷新次数已达上限", text(code, R.id.tv_wzm_act_time));
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code.isFinishing());
    }

    @Test
    public void licencesListDetailAndErrorReport() throws Exception {
        MainActivity home = home("320102199001017005", "冯一", "13900007005");
        RecyclerView header = home.findViewById(R.id.rv_main_header);
        // The fourth header entry only shows a toast.
        tap(header, 3);
        assertEquals("功能开发中！", ShadowToast.getTextOfLatestToast());

        String listUrl = ServiceUrl.license_list_url;
        ServiceUrl.license_list_url = "http://127.0.0.1:1/down"; // the network is down
        tap(header, 2);
        Activity licences;
        try {
            licences = follow(home);
            // Waits past the progress dialog for the error dialog. The finally block restores the
            // real URL even if the wait fails, so later steps and tests reach the server.
            until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            ServiceUrl.license_list_url = listUrl;
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = licences.findViewById(R.id.rv_licenses_activity);
        until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // With the network down, the list shows a single row holding the error text.
        assertEquals("网络异常，下拉刷新重试", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        ((SwipeRefreshLayout.OnRefreshListener) licences).onRefresh(); // pulled down
        // Refreshing with the URL restored loads two licences and stops the spinner.
        until(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(((SwipeRefreshLayout) licences.findViewById(R.id.refresh_licenses_activity)).isRefreshing());

        tap(list, 0);
        Activity detail = follow(licences);
        assertEquals("居民身份证", text(detail, R.id.tv_license_detail_activity_name));
        until(() -> shadowOf(detail).peekNextStartedActivityForResult() != null); // license/pdf2 answered 301
        ShadowActivity.IntentForResult faceReq = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Entity.HtType_credential_detail, faceReq.intent.getStringExtra("type"));
        HtActivity ht = face(faceReq.intent);
        // The face screen finishes itself after detection, and its result is handed back to the
        // detail screen by hand.
        assertTrue(ht.isFinishing());
        shadowOf(detail).receiveResult(faceReq.intent, shadowOf(ht).getResultCode(), shadowOf(ht).getResultIntent());
        WebView web = detail.findViewById(R.id.wv);
        String pdf = Entity.path + "temp.pdf";
        // The PDF is saved under Entity.path as temp.pdf and shown through the asset viewer, with
        // its path as the query.
        until(() -> ("file:///android_asset/index.html?" + pdf).equals(shadowOf(web).getLastLoadedUrl()));
        // ISO-8859-1 maps each byte to one char, so the %PDF header can be checked as a string.
        assertTrue(new String(Files.readAllBytes(new File(pdf).toPath()), "ISO-8859-1").startsWith("%PDF"));

        click(detail, R.id.tv_license_detail_activity_correct);
        Activity report = follow(detail);
        click(report, R.id.submit);
        // Submitting without choosing a report type is refused.
        assertEquals("请选择报错类型！", ShadowToast.getTextOfLatestToast());
        click(report, R.id.tv_correct_license_activity_type_photo);
        type(report, R.id.et_correct_license_activity_remark, "照片不清晰");
        click(report, R.id.submit);
        untilToast("提交成功！");
        assertTrue(report.isFinishing());
        // Choosing the photo type sends type 2, together with the remark and the identity.
        assertEquals("{\"identity\":\"320102199001017005\",\"type\":\"2\",\"des\":\"照片不清晰\"}",
                server.feedback().get(server.feedback().size() - 1).toJSONString());
    }

    @Test
    public void credentialsEmptyRowOnlyWithoutLicences() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CredentialsRvAdapter adapter = new CredentialsRvAdapter(a);
        // With no licences and no empty view the adapter has no rows. An empty view adds one row
        // of type 1, and setting content replaces it with licence rows of type 0.
        assertEquals(0, adapter.getItemCount());
        adapter.setEmptyView(new TextView(a));
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        java.util.ArrayList<License> two = new java.util.ArrayList<>();
        two.add(new License("1", "居民身份证", "/license/img/1.png"));
        two.add(new License("3", "机动车驾驶证", "/license/img/3.png"));
        adapter.setContentList(two);
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
    }

    @Test
    public void helpAndTermsDialogs() throws Exception {
        prefs().saveBoolean("AgreeToThePrivacyPolicy", true);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_login_act_username, "320102199001017006");
        click(login, R.id.tv_login_act_help);
        // The help dialog's face-login button opens the register page URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_faceLogin).performClick();
        assertEquals(ServiceUrl.wzj_register_url, shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        click(login, R.id.tv_login_act_help);
        Dialog help = ShadowDialog.getLatestDialog();
        // The help button closes the dialog and opens a page that loads the login help URL.
        help.findViewById(R.id.btn_help).performClick();
        assertFalse(help.isShowing());
        Activity page = follow(login);
        assertEquals(ServiceUrl.login_help, shadowOf((WebView) page.findViewById(R.id.web_base)).getLastLoadedUrl());

        MainActivity home = home("320102199001017006", "陈二", "13900007006");
        click(home, R.id.tv_main_terms);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog shows its title and a long content text, and its close button dismisses
        // it.
        assertEquals("软件服务及隐私条款", ((TextView) terms.findViewById(R.id.tv_tips_dialog_title)).getText().toString());
        assertTrue(((TextView) terms.findViewById(R.id.tv_tips_dialog_content)).getText().length() > 100);
        terms.findViewById(R.id.btn_tips_dialog_close).performClick();
        assertFalse(terms.isShowing());
    }
}
