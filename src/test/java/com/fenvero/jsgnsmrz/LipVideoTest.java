/*
 * Robolectric tests drive the lip-video check from the hall page's JavaScript bridge through
 * InfoActivity, MediaActivity and the SDK's web pages, and check what the stub server receives and
 * which screen opens or closes next. goCy keeps the X5 page and its WebView in fields and reuses
 * them, so calls within one test share one hall page. record stands in for the camera: it writes a
 * file of a chosen size where the video is expected, then advances the main looper so the upload
 * path runs. The verify-code test sets the server's answer per case and resets it to 0 in finally.
 */
package com.fenvero.jsgnsmrz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.gnsmrzsdk.act.InfoActivity;
import com.fenvero.gnsmrzsdk.camerasurfaceview.StoragePaths;
import com.fenvero.gnsmrzsdk.hybrid.v2.MediaActivity;
import com.fenvero.gnsmrzsdk.net.ApiUrls;
import com.fenvero.gnsmrzsdk.webview.JsBridge;
import com.fenvero.jsgnsmrz.webview.Jsh5;
import com.fenvero.jsgnsmrz.webview.X5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 lip-video check through the SDK (issue 8). */
public class LipVideoTest extends AppTest {
    /**
     * The hall page, started on the first goCy of a test instance and reused by later calls in the
     * same test.
     */
    private X5Activity page;
    /**
     * The plain WebView behind the X5 view; its shadow gives the "itcast" interface and the last
     * loaded URL, which is where the cyReturn callback shows up.
     */
    private WebView pageView;

    /** The page of X5Activity and its bridge: the page asks for the check of this member. */
    private Activity goCy(String id, String phone) throws Exception {
        // All four permissions are granted first, so the check does not stop at the permission
        // request that noDetailsOrADeniedCameraStopTheCheck exercises.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting the page only once keeps pageView on the same WebView whose last URL the tests
        // read after the check.
        if (page == null) {
            page = start(X5Activity.class, new Intent().putExtra("url", server.base() + "/page/hall"));
            pageView = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.web_x5)).getView();
        }
        ((Jsh5) shadowOf(pageView).getJavascriptInterface("itcast")).goCy("孙唇语", id, phone);
        Activity info = follow(page);
        // Every entry into the check must first open the member-details screen.
        assertTrue(info instanceof InfoActivity);
        return info;
    }

    /** Records through the screen; the camera leaves `bytes` bytes where it records; returns the button. */
    private static Button record(Activity media, int bytes) throws Exception {
        TextView labels = media.findViewById(com.fenvero.gnsmrzsdk.R.id.labels);
        // The record button is tapped only after the labels view shows exactly four characters.
        until(() -> labels.getText().length() == 4);
        click(media, com.fenvero.gnsmrzsdk.R.id.btn_submit);
        // The file is written after the tap and before the clock advances, so the upload finds
        // exactly `bytes` bytes; 0 bytes makes the upload fail, which
        // failedUploadLetsTheUserRecordAgain relies on.
        File video = new File(StoragePaths.ROOT + "/金陵网证/media/face.mp4");
        // Creates the directory chain under StoragePaths.ROOT when it is absent.
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[bytes]);
        }
        // Five seconds of main-looper time let the recording's timed steps and the upload
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Looked up after idling, so callers read the button's current state, such as its retry
        // label.
        return media.findViewById(com.fenvero.gnsmrzsdk.R.id.btn_submit);
    }

    private static JsBridge bridge(Activity sdkPage) {
        // The SDK's WebView registers its bridge under the name "JsBridge"; the cast fails if
        // another object is registered there.
        return (JsBridge) shadowOf((WebView) sdkPage.findViewById(com.fenvero.gnsmrzsdk.R.id.sdk_webview)).getJavascriptInterface("JsBridge");
    }

    @Test
    public void recordedVideoPassesAndTheIdNumberGoesBackToThePage() throws Exception {
        String id = "320102199305060011";
        // Counting videos first keeps the assertions independent of uploads made earlier on the
        // same server.
        int before = server.videos().size();
        Activity info = goCy(id, "13905060001");
        Activity media = follow(info);
        // The details screen finishes once it has started the recording screen.
        assertTrue(info.isFinishing());
        assertTrue(media instanceof MediaActivity);
        record(media, 4096);
        until(media::isFinishing);
        assertEquals(before + 1, server.videos().size());
        // The server keeps each upload's size; 4096 is the byte count that record wrote.
        assertEquals(4096, (int) server.videos().get(before));
        // After a successful upload the app calls back into the hall page with the same id that
        // goCy sent.
        assertEquals("javascript:cyReturn('" + id + "')", shadowOf(pageView).getLastLoadedUrl());
    }

    /** The verify answer: 0 and 1 record, 98 opens the SDK's page with the token, 2 and others show the message and close. */
    @Test
    public void verifyAnswersChooseTheNextStep() throws Exception {
        try {
            // 1 is, like the default 0, a code that leads to recording.
            server.setSdkVerifyCode(1);
            Activity info = goCy("320102199305060022", "13905060002");
            Intent media = untilStarted(info);
            assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
            // MediaActivity receives its parameters as a JSON string in the "type" extra; the test
            // checks the type, the channel field and a non-empty token.
            JSONObject params = JSONObject.parseObject(media.getStringExtra("type"));
            assertEquals("5", params.getString("type"));
            assertEquals("101", params.getString("channelRgisterID"));
            assertFalse(params.getString("token").isEmpty());
            assertTrue(info.isFinishing());

            // 98 opens the SDK's web page instead, and the details screen stays open, unlike with
            // 1.
            server.setSdkVerifyCode(98);
            info = goCy("320102199305060033", "13905060003");
            Intent web = untilStarted(info);
            assertEquals(com.fenvero.gnsmrzsdk.webview.WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The URL must carry a token of word characters and type=ht; passing the URL as the
            // message shows it on a mismatch.
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").matches(server.sdkBase() + "/page/\\?token=\\w+&type=ht"));
            assertFalse(info.isFinishing());

            // 2 shows its own message; 7 shows a different one, and both close the screen.
            for (int code : new int[]{2, 7}) {
                server.setSdkVerifyCode(code);
                Activity closed = goCy("320102199305060044", "13905060004");
                until(closed::isFinishing);
                assertEquals(code == 2 ? "身份信息核验未通过" : "核验完成", ShadowToast.getTextOfLatestToast());
                // Nothing was started, so neither code leads to recording.
                assertNull(shadowOf(closed).getNextStartedActivity());
            }
        } finally {
            // Reset even when an assertion fails, so later tests do not get 98 or 7 from the
            // server.
            server.setSdkVerifyCode(0);
        }
    }

    @Test
    public void failedUploadLetsTheUserRecordAgain() throws Exception {
        int before = server.videos().size();
        Activity media = follow(goCy("320102199305060055", "13905060005"));
        // With a zero-byte video the upload fails: the button must offer a retry, no video is
        // counted, the screen stays open and the hall page keeps its own URL, so no cyReturn was
        // loaded.
        final Button button = record(media, 0);
        until(() -> "重新录制".equals(button.getText().toString()));
        assertEquals(before, server.videos().size());
        assertFalse(media.isFinishing());
        assertEquals(server.base() + "/page/hall", shadowOf(pageView).getLastLoadedUrl());
    }

    /** No member details, or details that aren't JSON, close the screen; a camera denied beside a granted permission stops the check. */
    @Test
    public void noDetailsOrADeniedCameraStopTheCheck() throws Exception {
        // A missing intent and a malformed "info" extra each make the details screen finish at
        // once.
        assertTrue(start(InfoActivity.class, null).isFinishing());
        assertTrue(start(InfoActivity.class, new Intent().putExtra("info", "{不是JSON")).isFinishing());
        // Two permissions granted and two denied, so only the denied pair is requested, in the
        // order the assertion lists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // JSONObject(true) keeps insertion order in the details JSON.
        Activity info = start(InfoActivity.class, new Intent().putExtra("info", new JSONObject(true).fluentPut("phone", "13905060006")
                .fluentPut("identity", "320102199305060066").fluentPut("name", "孙唇语").fluentPut("type", "5").toJSONString()));
        until(() -> shadowOf(info).peekNextStartedActivity() != null);
        // Robolectric records a permission request as a started activity whose extra holds the
        // requested names.
        String[] asked = shadowOf(info).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(asked));
        // Answering with the camera denied shows the failure toast, starts nothing and leaves the
        // screen open.
        info.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限检测失败，将影响后续使用，请检查应用权限设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());
    }

    /** Leaving the screen while it records ends the recording with the screen. */
    @Test
    public void leavingWhileRecordingClosesTheScreen() throws Exception {
        // A controller-built MediaActivity on the intent that the details screen started lets the
        // test pause, stop and destroy it by hand.
        ActivityController<MediaActivity> screen = Robolectric.buildActivity(MediaActivity.class, untilStarted(goCy("320102199305060077", "13905060007"))).setup();
        TextView labels = screen.get().findViewById(com.fenvero.gnsmrzsdk.R.id.labels);
        until(() -> labels.getText().length() == 4);
        click(screen.get(), com.fenvero.gnsmrzsdk.R.id.btn_submit);
        // Pausing during a recording finishes the screen at once.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        // Six seconds let the recording's delayed work run after the screen has finished; the test
        // passes if nothing throws before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.stop().destroy();
    }

    /** The SDK page's bridge: a code page records and shows the result page; appfinish, gobackActivity and quitAppNow close. */
    @Test
    public void sdkPageBridgeRecordsOnCodePagesAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class<com.fenvero.gnsmrzsdk.webview.WebViewActivity> sdkPage = com.fenvero.gnsmrzsdk.webview.WebViewActivity.class;
        // With type=ht, goAppHt starts nothing.
        Activity other = start(sdkPage, new Intent().putExtra("url", server.sdkBase() + "/page/?token=t0&type=ht"));
        bridge(other).goAppHt("t0");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(other).getNextStartedActivity());

        int before = server.videos().size();
        // With the CYType_home_ewm type, goAppHt opens the recording screen.
        Activity ewm = start(sdkPage, new Intent().putExtra("url", server.sdkBase() + "/page/?token=t1&type=CYType_home_ewm"));
        bridge(ewm).goAppHt("t1");
        Activity media = follow(ewm);
        record(media, 2048);
        Activity result = follow(media);
        assertEquals(before + 1, server.videos().size());
        // A successful upload opens a page on ApiUrls.RESULT_URL and shows a success toast.
        assertEquals(ApiUrls.RESULT_URL, shadowOf((WebView) result.findViewById(com.fenvero.gnsmrzsdk.R.id.sdk_webview)).getLastLoadedUrl());
        assertTrue(ShadowToast.showedToast("验证通过！"));

        // appfinish closes all four SDK screens opened above, not only the one it is called on.
        bridge(result).appfinish("认证完成");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing() && media.isFinishing() && ewm.isFinishing() && other.isFinishing());

        Activity first = start(sdkPage, new Intent().putExtra("url", server.sdkBase() + "/page/result"));
        Activity second = start(sdkPage, new Intent().putExtra("url", server.sdkBase() + "/page/result"));
        // gobackActivity closes only its own page; quitAppNow then shows its text as a toast and
        // closes the other.
        bridge(second).gobackActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        bridge(first).quitAppNow("登录已失效");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
    }
}
