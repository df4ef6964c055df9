/*
 * Tests of starting the app against the backend App runs for the class: the splash timing and
 * where it leads, the headers of the login request, the device models stored at start, what an
 * expired session does, and the home screen's network tip. Most tests sign in with App.signIn and
 * then reopen or drive screens from that state. close() destroys the screens after each test. The
 * test that stops the backend starts it again in finally, so later tests and the class teardown
 * find one running.
 */
package com.solritor.phone;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solritor.base.cookie.Cookie;
import com.solritor.base.infra.StorageInfra;
import com.solritor.module.Account;
import com.solritor.module.Device;
import com.solritor.module.Session;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.main.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void up() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void down() {
        App.stopBackend();
    }

    @After
    public void close() {
        App.closeAll();
    }

    private static Intent launcher() {
        // Resolves the launcher activity of the app's own package, the way a phone starts it.
        return App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
    }

    /**
     * Fills both fields only; each caller clicks the login button itself.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.account_email)).setText(email);
        ((EditText) login.findViewById(R.id.account_password)).setText(password);
    }

    @Test
    public void launcherShowsSplashThenLoginWhoseRequestCarriesTheDeviceLocale() throws Exception {
        assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
        // Locale and time zone are saved here and restored in finally, so the tests after this one
        // keep the JVM's defaults.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            SplashActivity splash = App.open(SplashActivity.class, launcher());
            // After 900 ms of main-looper time the splash has started nothing, and after 200 ms
            // more, 1100 ms in all, it is finishing, so its delay falls between those two times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(splash.isFinishing());
            LoginActivity login = App.next(splash);
            type(login, "anna@example.com", "anna1234");
            // READ_PHONE_STATE is granted before the click, as in signIn, so the login screen does
            // not stop to ask for it.
            shadowOf(App.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            login.findViewById(R.id.btn_login).performClick();
            // the reply is kept in the storage the application set up
            Wait.until(() -> App.app().getSharedPreferences("com.solritor.share.phone", 0)
                    .contains("solritor.account/" + Session.class.getName()));
            // The backend records the headers of each request under its path, and this test reads
            // those of the login request.
            com.sun.net.httpserver.Headers headers = App.backend.headers.get("user/rest/account/login");
            // Locale.CANADA_FRENCH gives country "CA" and language "fr"; the language header is
            // named "launguage".
            assertEquals("CA", headers.getFirst("country"));
            assertEquals("fr", headers.getFirst("launguage"));
            assertEquals("Asia/Tokyo", headers.getFirst("timezone"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void splashWithSessionStoresTheDeviceModelsAndOpensHome() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        Device device = Device.read();
        // The models are cleared and written back, so only the splash's device check can store
        // them again.
        device.models = null;
        device.write();
        SplashActivity splash = App.open(SplashActivity.class, launcher());
        App.await(splash, MainActivity.class);
        // The backend returns two models, and the second of them is "H7101".
        assertEquals(2, Device.read().models.size());
        assertEquals("H7101", Device.read().models.get(1).model);
    }

    @Test
    public void splashOpensHomeAtOnceWhenTheDeviceCheckFails() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        // With the backend down the device check fails; it is started again in finally, so the
        // class teardown still has a backend to stop.
        App.stopBackend();
        try {
            long start = SystemClock.uptimeMillis();
            SplashActivity splash = App.open(SplashActivity.class, launcher());
            App.await(splash, MainActivity.class);
            // not the two-second fallback: the failure itself opened it, the cached models kept
            assertTrue(SystemClock.uptimeMillis() - start < 2000);
            // The two models stored during sign-in are still there after the failed check.
            assertEquals(2, Device.read().models.size());
        } finally {
            App.startBackend();
        }
    }

    @Test
    public void expiredSessionSignsOutAndSigningInAgainGoesStraightHome() throws Exception {
        MainActivity main = App.signIn("anna@example.com", "anna1234");
        App.backend.expireSessions("anna@example.com");
        // the user pulls the contacts down: a session call the backend refuses
        View refresh = main.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A pull-down gesture: press at y=10, seven moves from y=50 to y=650 in steps of 100, then
        // release at y=650 700 ms later, which is far enough to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 50; y <= 650; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 650, 0));
        LoginActivity login = App.await(main, LoginActivity.class);
        // The login screen is opened with the login-again extra set to true.
        assertTrue(login.getIntent().getBooleanExtra(LoginActivity.INTENT_EXTRA_LOGINAGAIN, false));
        // Signing out clears the account, the session and the stored cookies.
        Wait.until(() -> StorageInfra.get(Account.class) == null);
        assertNull(StorageInfra.get(Session.class));
        assertTrue(Cookie.read().cookies.isEmpty());
        // no notification question this time, even with notifications off
        shadowOf(App.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        type(login, "anna@example.com", "anna1234");
        login.findViewById(R.id.btn_login).performClick();
        App.await(login, MainActivity.class);
        // The latest dialog is not an AlertDialog, so no question was shown before home opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("anna@example.com", StorageInfra.get(Account.class).email);
    }

    @Test
    public void homeShowsTheNetworkTipWhileTheNetworkIsGone() throws Exception {
        MainActivity main = App.signIn("anna@example.com", "anna1234");
        View tips = main.findViewById(R.id.network_error_tips);
        assertEquals(View.GONE, tips.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, tips.getVisibility());
        network(true);
        assertEquals(View.GONE, tips.getVisibility());
    }

    /** The system changes the active network and broadcasts it. */
    private static void network(boolean up) {
        // A null active network means no network at all; Wi-Fi connected stands for the network
        // being back.
        shadowOf(App.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!up ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is sent and the main looper idled, so the home screen's receiver has
        // updated the tip before the visibility is checked.
        App.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
