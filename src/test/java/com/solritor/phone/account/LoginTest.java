/*
 * Signs the app in through LoginActivity against the backend that App starts for the class, then
 * checks what a sign-in leaves behind: the stored account, session cookie and device, and the
 * backend's record of this phone. Each test fills the screen through the login and submit helpers
 * and answers the phone-state request with App.answerPermissions. Dialogs and toasts are then
 * awaited with Wait.until, because replies come from network threads. App.closeAll runs after each
 * test.
 */
package com.solritor.phone.account;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solritor.base.cookie.Cookie;
import com.solritor.base.infra.StorageInfra;
import com.solritor.base.util.DeviceUtil;
import com.solritor.module.Account;
import com.solritor.module.Device;
import com.solritor.module.Session;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.main.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The backend is started once before any test of the class and stopped after the last.
     */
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

    /**
     * Opens a new LoginActivity and submits once; later tries in the same test call submit on the
     * returned screen, so that one activity is reused.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = App.open(LoginActivity.class, new Intent());
        submit(login, email, password);
        return login;
    }

    /**
     * Both fields are set before the click, so the button handler reads the values just set. An
     * empty string is passed as it is, which is how the second test checks that nothing is sent.
     */
    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.account_email)).setText(email);
        ((EditText) login.findViewById(R.id.account_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInAsksForThePhoneStoresTheReplyAndAsksAboutNotifications() throws Exception {
        // Notifications are switched off so that the app asks about them after sign-in; the second
        // test leaves them on and goes straight home.
        shadowOf(App.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        LoginActivity login = login("anna@example.com", "anna1234");
        // The permission is asked for before any request goes out, so no dialog exists until it is
        // answered.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // Granting starts the request, which shows a progress dialog; the wait ends when an
        // AlertDialog becomes the latest dialog, by which time the progress dialog is gone.
        App.answerPermissions(login, true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(progress.isShowing());
        // the backend knows this phone by the details the app sent
        Device device = Device.read();
        // The backend's client is looked up by the uuid the app stored, then matched against
        // DeviceUtil's token, the platform model name and the account id.
        Backend.Client phone = App.backend.clients.get(device.uuid);
        assertEquals(DeviceUtil.getDeviceToken(App.app()), phone.uuid);
        assertEquals(Build.MODEL, phone.name);
        assertEquals(App.backend.account("anna@example.com").id, phone.account);
        assertEquals("H7101", device.models.get(0).model);
        assertEquals("anna1234", StorageInfra.get(Account.class).password);
        // The cookie's session value must begin with the token of the stored session.
        assertTrue(Cookie.read().getValueByKey("session").startsWith("session=" + StorageInfra.get(Session.class).token));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.permission_notice),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // Declining the notice still ends on MainActivity.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.await(login, MainActivity.class);
    }

    @Test
    public void deniedPermissionEmptyFieldAndWrongPasswordDoNotSignIn() throws Exception {
        LoginActivity login = login("anna@example.com", "anna1234");
        // Denying shows a toast and sends nothing, so there is still no dialog.
        App.answerPermissions(login, false);
        assertEquals(login.getString(R.string.permission_phone), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Granting through the shadow means later submits go out without asking again.
        shadowOf(App.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Either field left empty is refused before any request.
        submit(login, "anna@example.com", "");
        submit(login, "", "anna1234");
        // nothing sent: the progress dialog goes with every request
        assertNull(ShadowDialog.getLatestDialog());
        submit(login, "anna@example.com", "anna9999");
        Wait.until(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two toasts: the permission toast and the wrong-password one; the empty submits showed
        // none.
        assertEquals(2, ShadowToast.shownToastCount());
        // A refused password stores no session.
        assertNull(StorageInfra.get(Session.class));
        // with notifications on, the right password leads straight home
        submit(login, "anna@example.com", "anna1234");
        App.await(login, MainActivity.class);
        // With no notice to show, the latest dialog is still the closed progress dialog and not an
        // AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        LoginActivity login = App.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_terms_service).performClick();
        // The link's intent is read back from the shadow without being run.
        Intent viewer = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://www.vendor.example/support/padprivacy/", viewer.getDataString());
    }
}
