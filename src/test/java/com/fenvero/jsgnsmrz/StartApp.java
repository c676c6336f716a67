/*
 * Runnable check that starts SplashActivity under Robolectric with the AppTest server and socket,
 * waits out the splash, and follows it to the next screen. It then prints every text on that
 * screen and on any dialog that is showing. Nothing is asserted; the output is meant to be read.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.fenvero.jsgnsmrz.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: SplashActivity under Robolectric against the stand-ins; prints the screen reached. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("stand-ins: " + server.base() + " " + server.sdkBase() + " socket " + socket.port());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2500 ms runs past the splash delay, so the screen it started can be followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity reached = follow(splash);
        // A further second lets the reached screen finish its own posted work before its texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder out = new StringBuilder();
        texts(reached.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println("Reached " + reached.getClass().getName() + "\n" + out);
    }
}
