/*
 * Tests WebViewActivity's JavaScript bridge by calling Jsh5's methods directly, as a page would,
 * and checking the intents, dialogs, toasts and server records that follow. The bridge is the
 * object registered on the WebView under the name itcast, which bridge() fetches from the shadow.
 * Scan results go through HomeJobsTest.scan, and update and share dialogs are read through
 * ShadowDialog. Calls into the server that run asynchronously are awaited with until or
 * untilToast.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.ResetPasswordActivity;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.webview.Jsh5;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;
import com.fenvero.jsgnsmrz.webview.X5Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenvero.jsgnsmrz.HomeJobsTest.scan;
import static com.fenvero.jsgnsmrz.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the web pages' bridge (J18), the update check (J19) and sharing (J20). The test plays the page's calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebJobsTest extends AppTest {

    /**
     * Calls AccountJobsTest.grant before opening the page, then passes the URL as the url extra.
     */
    private WebViewActivity page(String url) {
        AccountJobsTest.grant();
        return start(WebViewActivity.class, new Intent().putExtra("url", url));
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.web_base);
    }

    private static Jsh5 bridge(Activity a) {
        // A ClassCastException or a later NullPointerException here means no Jsh5 was registered
        // under itcast.
        return (Jsh5) shadowOf(web(a)).getJavascriptInterface("itcast");
    }

    @Test
    public void pageScansThroughTheApp() throws Exception {
        server.addAccount("320102199001018001", "郑三", "13900008001", "abc123", null);
        LoginActivity login = AccountJobsTest.loginScreen();
        AccountJobsTest.login(login, "320102199001018001", "abc123");
        MainActivity home = (MainActivity) follow(login);
        RecyclerView modules = home.findViewById(R.id.rv_main_module);
        // The home screen is used only once it shows its three modules and the user info has been
        // stored.
        until(() -> modules.getAdapter().getItemCount() == 3 && !prefs().getString(Entity.info).isEmpty());
        AccountJobsTest.grant();
        HomeJobsTest.tap(modules, 0); // 服务大厅
        WebViewActivity a = (WebViewActivity) follow(home);
        // The page's WebView must refuse file-URL access to other files and to other origins.
        assertFalse(web(a).getSettings().getAllowFileAccessFromFileURLs() || web(a).getSettings().getAllowUniversalAccessFromFileURLs());
        // Clears earlier toasts so the count of zero below covers only the login scan.
        ShadowToast.reset();
        bridge(a).goAppScan("loginScan");
        scan(a, "{\"type\":\"login\",\"sid\":\"s-81\"}");
        String js = shadowOf(web(a)).getLastLoadedUrl();
        // The app answers the page by loading a javascript: URL that calls CallWebLogin with one
        // quoted argument.
        assertTrue(js, js.startsWith("javascript:CallWebLogin('"));
        // "javascript:CallWebLogin('" is 25 characters and the tail "')" is two, so the substring
        // is the quoted payload, which is SM2-decrypted and parsed as JSON.
        JSONObject back = JSON.parseObject(SM2Utils.decrypt(js.substring(25, js.length() - 2)));
        assertEquals("320102199001018001", back.getString("identity"));
        assertEquals("s-81", back.getString("sid"));
        assertEquals(0, ShadowToast.shownToastCount());

        bridge(a).goAppScan2();
        scan(a, "{\"nj_police_channel\":\"c81\",\"nj_police_name\":\"南京公安\",\"nj_police_sceneId\":\"s81\",\"nj_police_data\":\"d81\"}");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确认要使用:南京公安", ((TextView) ask.findViewById(R.id.tv_rx_dialog_content)).getText().toString());
        // Notes the record count first, so get(before) below is the post that this confirmation
        // makes.
        int before = server.scans().size();
        ask.findViewById(R.id.tv_rx_dialog_cancel).performClick(); // labelled 是
        untilToast("认证成功");
        JSONObject posted = server.scans().get(before);
        // The scanned code's channel, sceneId and data fields are expected to be posted unchanged,
        // together with the stored user info as param.
        assertEquals("c81/s81/d81", posted.getString("codeChannel") + "/" + posted.getString("sceneId") + "/" + posted.getString("data"));
        assertEquals(prefs().getString(Entity.info), posted.getString("param"));

        bridge(a).goAppScan2();
        // Text that is not JSON and a null result both end in the parse-failure toast.
        scan(a, "just some text");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge(a).goAppScan2();
        scan(a, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeOpensAppScreens() throws Exception {
        WebViewActivity a = page(server.base() + "/page/hall");
        Jsh5 js = bridge(a);
        js.goAppHt("{\"szt\":\"1\",\"sid\":\"s-82\"}");
        Intent ht = shadowOf(a).getNextStartedActivity();
        assertEquals(HtActivity.class.getName(), ht.getComponent().getClassName());
        // Checks the type extra and the raw JSON content in one string comparison.
        assertEquals(Entity.HtType_scan_szt + "{\"szt\":\"1\",\"sid\":\"s-82\"}", ht.getStringExtra("type") + ht.getStringExtra("content"));
        // With "0" the reset-password screen opens as forgetpwd; with "1" an alert shows the given
        // message instead.
        js.goAppResetPwd("0", "");
        Intent reset = shadowOf(a).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName() + "forgetpwd", reset.getComponent().getClassName() + reset.getStringExtra("type"));
        js.goAppResetPwd("1", "请使用网证密码");
        assertEquals("请使用网证密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        js.jumpUserCenter();
        // Each jump opens X5Activity with a URL ending in its own path; x5Url consumes the intent
        // it reads.
        assertTrue(x5Url(a).endsWith("zwinfs/index"));
        js.jumpJSWZ();
        assertTrue(x5Url(a).endsWith("heand/index"));
        js.jumpRZNL();
        assertTrue(x5Url(a).endsWith("scuess?code=0"));
        js.jumpRZCJ();
        Activity local = follow(a);
        com.tencent.smtt.sdk.WebView x5 = local.findViewById(R.id.web_x5);
        // Under Robolectric the X5 view wraps a platform WebView, which holds the loaded URL and
        // the registered bridge.
        WebView inner = (WebView) x5.getView();
        assertEquals("file:///android_asset/home_new/rzcj.html", shadowOf(inner).getLastLoadedUrl());
        // Reads the whole asset, since the \A delimiter makes next() return the entire stream, and
        // checks that the page's own back control calls itcast.back().
        assertTrue(new java.util.Scanner(local.getAssets().open("home_new/rzcj.html"), "UTF-8").useDelimiter("\\A").next().contains("itcast.back()"));
        ((Jsh5) shadowOf(inner).getJavascriptInterface("itcast")).back(); // the page's 返回 button
        assertTrue(local.isFinishing());
    }

    /**
     * Takes the next started intent, asserts that it targets X5Activity and returns its url extra.
     */
    private static String x5Url(Activity a) {
        Intent x5 = shadowOf(a).getNextStartedActivity();
        assertEquals(X5Activity.class.getName(), x5.getComponent().getClassName());
        return x5.getStringExtra("url");
    }

    @Test
    public void bridgeClosesPages() {
        prefs().saveString("tk", "t-83");
        WebViewActivity a = page(server.base() + "/page/hall");
        // Fires the title callback by hand; the activity copies the page title into titleName.
        shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), "服务大厅");
        assertEquals("服务大厅", text(a, R.id.titleName));
        // While the WebView can go back, back pages through its history; otherwise the activity
        // finishes.
        shadowOf(web(a)).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        WebViewActivity qr = page(server.base() + "/qr/index");
        // On the qr page the first back press only shows a toast, and a second press is needed to
        // leave.
        qr.onBackPressed();
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isFinishing());
        qr.onBackPressed();
        assertTrue(qr.isFinishing());

        WebViewActivity b = page(server.base() + "/page/hall");
        // back and gobackActivity each finish the activity.
        bridge(b).back();
        assertTrue(b.isFinishing());
        WebViewActivity c = page(server.base() + "/page/hall");
        bridge(c).gobackActivity();
        assertTrue(c.isFinishing());

    }

    @Test
    public void updateCheck() {
        WebViewActivity a = page(server.base() + "/page/hall");
        try {
            // Version 9 with the second flag false shows a dialog that can be dismissed, with the
            // cancel button visible.
            server.setUpdate(9, false);
            bridge(a).checkUpVersion();
            // The update check is asynchronous, so the test polls until a dialog with an OK button
            // exists.
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("版本9：修复已知问题，提升稳定性", ((TextView) d.findViewById(R.id.tv_lsc_msg_description)).getText().toString());
            assertEquals(View.VISIBLE, d.findViewById(R.id.button_cancel).getVisibility());
            d.findViewById(R.id.button_ok).performClick();
            assertFalse(d.isShowing());
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            // Without the store app installed, OK opens the download page in a browser via
            // ACTION_VIEW.
            assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.fenvero.jsgnsmrz", web.getDataString());

            // Version 10 with the flag true hides cancel; with the store package installed, OK
            // sends a market intent to that package.
            server.setUpdate(10, true);
            PackageInfo store = new PackageInfo();
            store.packageName = "com.tencent.android.qqdownloader";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
            // Clears the first dialog so the wait below can only succeed on the new one.
            ShadowDialog.reset();
            bridge(a).checkUpVersion();
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
            Dialog must = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, must.findViewById(R.id.button_cancel).getVisibility());
            must.findViewById(R.id.button_ok).performClick();
            Intent market = shadowOf(a).getNextStartedActivity();
            assertEquals("market://details?id=com.fenvero.jsgnsmrz", market.getDataString());
            assertEquals("com.tencent.android.qqdownloader", market.getComponent().getPackageName());
        } finally {
            // Puts the server's update setting back to 8 even if an assertion fails; the check
            // that follows expects the already-latest toast.
            server.setUpdate(8, false);
        }
        bridge(a).checkUpVersion();
        untilToast("已经是最新版本了");
    }

    @Test
    public void shareWithoutWeChatInstalled() {
        WebViewActivity a = page(server.base() + "/page/hall");
        // Both share buttons are tried on a fresh share dialog; with the share app absent, each
        // closes the dialog and shows the failure toast.
        for (int button : new int[]{R.id.txt_weixin, R.id.txt_weixin_friend_circle}) {
            ShadowToast.reset();
            bridge(a).shareToApp();
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(button).performClick();
            assertFalse(share.isShowing());
            assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        }
    }
}
