/*
 * Tests where the splash screen leads and how the privacy-terms dialog on the login screen
 * behaves, starting from the prefs and server that AppTest provides. splash() runs SplashActivity
 * past its delay and returns the intent it started. The prefs first_run, lock_enable and tk choose
 * among login, the pattern check and the home screen.
 */
package com.fenvero.jsgnsmrz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.activity.MainActivity;
import com.fenvero.jsgnsmrz.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 privacy terms. */
public class StartTest extends AppTest {

    /**
     * Expects the splash to have finished itself after 2.5 s, then returns its next started
     * intent, which is null if it started none.
     */
    private Intent splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensLogin() {
        // With no prefs set, the splash leads to login.
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void lockEnabledOpensPatternCheck() {
        // With first_run cleared and the lock on, the check comes first.
        prefs().saveBoolean("first_run", false);
        prefs().saveBoolean("lock_enable", true);
        Intent next = splash();
        assertEquals(SimplePatternCheckingActivity.class.getName(), next.getComponent().getClassName());
        // is_login tells the checking screen to continue into the app after a correct pattern.
        assertTrue(next.getBooleanExtra("is_login", false));
    }

    @Test
    public void loggedInUserReachesHome() {
        prefs().saveBoolean("first_run", false);
        // Stores a token that the server really issued for a fresh account, so the splash goes to
        // the home screen.
        prefs().saveString("tk", server.issueToken(server.addAccount("320102199001011234", "张三", "13900000001", "abc123", null).identity));
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void agreeingToTermsIsRemembered() {
        LoginActivity login = start(LoginActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_ok).performClick();
        assertTrue(prefs().getBoolean("AgreeToThePrivacyPolicy"));
        assertFalse(login.isFinishing());
        // Clears the recorded dialogs, so the null check below covers only the second start.
        ShadowDialog.reset();
        start(LoginActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTermsClosesLogin() {
        Activity login = start(LoginActivity.class, null);
        // Cancelling the terms closes login and does not store agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_cancel).performClick();
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("AgreeToThePrivacyPolicy"));
    }
}
