/*
 * Walks the real app from its launch intent. Each screen is reached with App.await on the previous
 * one and passed to report(), which prints the screen's class and saves a numbered screenshot. The
 * run stops at the login screen when either system property is missing, and after sign-in when
 * login starts no screen. Otherwise it goes on to home, the cloud home, a category's photos and
 * settings. The backend is stopped in finally, however the walk ends.
 */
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
    /**
     * Numbers the screenshots in the order the screens are reached; each run starts from zero, so
     * the first file is 1-<class name>.png.
     */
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
            // The launch intent names the launcher activity, and its class is loaded by name, so
            // whatever the manifest declares is the screen that starts.
            Intent launch = App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
            // Built straight through Robolectric rather than App.open, so Cache.caches is left as
            // it is and the screen is not added to App's started list.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            report(splash);
            LoginActivity login = App.await(splash, LoginActivity.class);
            report(login);
            String email = System.getProperty("email");
            String password = System.getProperty("password");
            // Without both -Demail and -Dpassword, the run ends after the login screenshot.
            if (email == null || password == null) {
                return;
            }
            ((EditText) login.findViewById(R.id.account_email)).setText(email);
            ((EditText) login.findViewById(R.id.account_password)).setText(password);
            login.findViewById(R.id.btn_login).performClick();
            // The permission the login screen asked for on the click is granted, as a user would
            // grant it.
            App.answerPermissions(login, true);
            // the system's permission question, answered: not the next screen
            while (shadowOf(login).peekNextStartedActivity() != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS
                    .equals(shadowOf(login).peekNextStartedActivity().getAction())) {
                shadowOf(login).getNextStartedActivity();
            }
            // no progress dialog: the login screen sent nothing (an empty field)
            Wait.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowToast.getLatestToast() != null
                    || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            // When a question dialog is showing, it is captured and then dismissed with its
            // negative button before the next screen is looked for.
            android.app.Dialog question = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (question instanceof android.support.v7.app.AlertDialog && question.isShowing()) {
                report(login);
                ((android.support.v7.app.AlertDialog) question).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // Nothing queued to start means the sign-in went no further; the latest toast, if any,
            // is printed as the reason.
            if (shadowOf(login).peekNextStartedActivity() == null) {
                report(login);
                String refusal = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                System.out.println("SIGN-IN FAILED" + (refusal == null ? "" : ": " + refusal));
                return;
            }
            MainActivity main = App.await(login, MainActivity.class);
            android.support.v7.widget.RecyclerView grid = main.findViewById(R.id.main_photos);
            // The grid must have items and its first tile must be bound before the screenshot, or
            // the image would show an empty list.
            Wait.until(() -> grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null);
            report(main);
            // the last photo tile opens the cloud home, and a category there its photos
            grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
            Activity cloud = App.await(main, com.solritor.phone.photo.CloudActivity.class);
            android.support.v7.widget.RecyclerView categories = cloud.findViewById(R.id.cloud_list);
            // At least two categories are needed because the one at position 1, the second in the
            // list, is opened.
            Wait.until(() -> categories.getAdapter().getItemCount() > 1 && categories.findViewHolderForAdapterPosition(1) != null);
            report(cloud);
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            report(App.await(cloud, com.solritor.phone.photo.PhotosActivity.class));
            // the avatar opens the settings
            main.findViewById(R.id.user_picture).performClick();
            report(App.await(main, com.solritor.phone.settings.SettingsActivity.class));
        } finally {
            App.stopBackend();
        }
    }
}
