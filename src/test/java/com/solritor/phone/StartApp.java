package com.solritor.phone;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the backend stand-in, then the launcher, as a phone would. Reports each screen
 * it reaches and saves its screenshot; with -Demail and -Dpassword it signs in.
 * Run: mvn test -Dtest=StartApp [-Demail=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int count;

    private void report(Activity screen) throws Exception {
        Wait.until(() -> true);
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + " -> "
                + App.screenshot(screen, (++count) + "-" + screen.getClass().getSimpleName()));
    }

    @Test
    public void start() throws Exception {
        App.startBackend();
        try {
            Intent launch = App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            report(splash);
            LoginActivity login = App.await(splash, LoginActivity.class);
            report(login);
            String email = System.getProperty("email");
            String password = System.getProperty("password");
            if (email == null || password == null) {
                return;
            }
            ((EditText) login.findViewById(R.id.account_email)).setText(email);
            ((EditText) login.findViewById(R.id.account_password)).setText(password);
            login.findViewById(R.id.btn_login).performClick();
            App.answerPermissions(login, true);
            Wait.until(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowToast.getLatestToast() != null
                    || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            android.app.Dialog question = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (question instanceof android.support.v7.app.AlertDialog && question.isShowing()) {
                report(login);
                ((android.support.v7.app.AlertDialog) question).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            if (shadowOf(login).peekNextStartedActivity() == null) {
                report(login);
                System.out.println("SIGN-IN FAILED: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            MainActivity main = App.await(login, MainActivity.class);
            Wait.until(() -> true);
            Thread.sleep(1500);
            report(main);
        } finally {
            App.stopBackend();
        }
    }
}
