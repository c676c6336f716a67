/*
 * Shared base for the test classes here. A static block starts BackendServer and
 * RegistrationSocketServer once per JVM and publishes their addresses as system properties. A
 * @Before hook drops the cached SharedPreferencesUtil, so each test gets a new instance. Static
 * helpers start activities, follow the intents they launch, type, click and wait. Every wait polls
 * the main looper and has a hard 15-second limit.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.fenvero.stubs.BackendServer;
import com.fenvero.stubs.RegistrationSocketServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in servers on 127.0.0.1, the settings pointing at them, and looper helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final BackendServer server;
    public static final RegistrationSocketServer socket;

    static {
        try {
            // The servers are started with 0, and every address used later is read back from them
            // rather than assumed.
            server = new BackendServer().start(0);
            socket = new RegistrationSocketServer(server).start(0);
        } catch (Exception e) {
            // If either server fails to start, class initialisation fails, and no test in the run
            // can proceed.
            throw new IllegalStateException(e);
        }
        // Set only after both servers are up and before any test method runs.
        System.setProperty("jsgnsmrz.host", server.base());
        System.setProperty("gnsmrzsdk.host", server.sdkBase());
        System.setProperty("jsgnsmrz.socket.host", "127.0.0.1");
        System.setProperty("jsgnsmrz.socket.port", String.valueOf(socket.port()));
    }

    @Before
    public void freshPreferences() throws Exception {
        // Clearing the private static instance field means the next getInstance call does not
        // return the object an earlier test cached.
        Field f = SharedPreferencesUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /** Runs the main looper until the condition holds, waiting for answers of the servers. */
    protected static void until(Callable<Boolean> condition) {
        // Example: a condition that first holds on its third check returns after two 20 ms sleeps;
        // one that never holds fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling before each check runs anything posted to the main looper since the last
                // check, such as callbacks handed back from network calls.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition ends the wait at once as an assertion failure.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    protected static void untilToast(final String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and returns that intent; the system's permission requests are passed over. */
    protected static Intent untilStarted(final Activity from) {
        until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // The next intent is only peeked. A permission request is taken off the queue and the
            // wait continues; any other intent ends the wait and stays queued for the getNext call
            // below.
            if (next == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) return next != null;
            shadowOf(from).getNextStartedActivity();
            return false;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        // Fixing the package makes the intent name the app's own component.
        intent.setClassName("com.fenvero.jsgnsmrz", cls.getName());
        // setup() runs create, start and resume, so the screen is live when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen an activity started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent next = untilStarted(from);
        assertNotNull(next.getComponent());
        // The target class is loaded from the component name, so only explicit intents can be
        // followed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The liveness SDK after a valid licence: a detected face on the HtActivity. */
    protected static void playFace(HtActivity ht) {
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Passes an OK result, an empty byte array, one grey 240x320 JPEG and a face rectangle
        // lying inside that image.
        ht.mLivenessListener.onDetectOver(ResultCode.OK, new byte[0], Collections.singletonList(jpeg.toByteArray()), new Rect(60, 80, 180, 240));
    }

    /** Every text shown in a view tree. */
    public static void texts(View v, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
