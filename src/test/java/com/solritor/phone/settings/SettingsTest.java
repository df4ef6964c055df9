/*
 * Tests the settings screen reached from the home screen's avatar: account details, a new avatar
 * from the camera or the gallery through a crop step, renaming this device, the about screen and
 * sign-out. The test plays the camera and crop apps itself. It reads the Intent each was started
 * with, writes a picture at the URI given there and feeds the result back with receiveResult, so
 * the activity carries on as after a real return. Avatars are checked by their centre pixel within
 * a tolerance, since JPEG and scaling shift colours slightly. The backend runs once for the class,
 * screens close after each test, and each test signs in anew.
 */
package com.solritor.phone.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritor.base.RUNMODE;
import com.solritor.base.cookie.Cookie;
import com.solritor.base.infra.StorageInfra;
import com.solritor.module.Account;
import com.solritor.module.Session;
import com.solritor.phone.App;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.main.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * SEEDED is the colour the backend's first avatar is expected to show and NEW the one the
     * camera step paints; both are compared only through near.
     */
    private static final int SEEDED = 0xFFE57373, NEW = 0xFF2040C0;
    /**
     * Set by settings() for the tests that also check the home header.
     */
    private MainActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    @After
    public void closeScreens() {
        App.closeAll();
    }

    private SettingsActivity settings() throws Exception {
        // Every test signs in again, as closeScreens shuts all screens after the previous test.
        home = App.signIn("anna@example.com", "anna1234");
        home.findViewById(R.id.user_picture).performClick();
        return App.await(home, SettingsActivity.class);
    }

    /**
     * The centre colour the image view shows (0 while it shows no loaded picture).
     */
    private static int shown(ImageView view) {
        // Anything but a BitmapDrawable, or no drawable at all, reads 0, so a wait keeps going
        // while a placeholder shows.
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Halving the bitmap's own width and height picks its centre at any size, for example
        // (320, 240) for 640 by 480.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean near(int a, int b) {
        // Each of red, green and blue must be within 11 of the other, and alpha is ignored; a
        // channel off by 5 after JPEG passes, one off by 12 fails.
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static void chooseAvatarSource(SettingsActivity settings, int which) {
        // The account row opens a list dialog; in the tests below item 0 leads to the camera and
        // item 1 to the gallery pick.
        settings.findViewById(R.id.settings_account).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both position and id are which; the view argument is null.
        choose.getListView().performItemClick(null, which, which);
    }

    /**
     * The next screen the activity started for a result, past plain starts and permission questions.
     */
    private static Intent nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            // Each call removes an entry from Robolectric's queue, so skipped entries are gone for
            // later calls too; null comes back once the queue is empty.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0 || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())));
        return next == null ? null : next.intent;
    }

    private static Intent startedForResult(Activity activity, String action) {
        Intent intent = nextForResult(activity);
        // Checking the action makes a wrong next screen fail here rather than further on.
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void homeAvatarOpensSettingsWithTheAccount() throws Exception {
        SettingsActivity settings = settings();
        assertEquals("Anna", ((TextView) settings.findViewById(R.id.settings_name)).getText().toString());
        ImageView avatar = (ImageView) settings.findViewById(R.id.settings_avatar);
        // The avatar loads asynchronously, so the wait ends once its centre is near the seeded
        // colour.
        Wait.until(() -> near(shown(avatar), SEEDED));
    }

    @Test
    public void newAvatarFromTheCameraShowsOnHome() throws Exception {
        SettingsActivity settings = settings();
        ImageView header = (ImageView) home.findViewById(R.id.user_picture);
        // The home header must show the old avatar first, so the later switch to the new colour
        // proves a change.
        Wait.until(() -> near(shown(header), SEEDED));
        chooseAvatarSource(settings, 0);
        // Granting the request lets the camera start.
        App.answerPermissions(settings, true);
        // The camera app writes its picture where it was asked to.
        Intent camera = startedForResult(settings, MediaStore.ACTION_IMAGE_CAPTURE);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(NEW);
        // The picture goes out as JPEG at quality 95 to the EXTRA_OUTPUT URI in the camera intent,
        // where a camera app would save it.
        try (OutputStream out = settings.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No data intent is passed, since the picture is already at the output URI.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop screen reads that picture and writes the square it was asked for.
        Intent crop = startedForResult(settings, "com.android.camera.action.CROP");
        // The crop is asked for a 250 by 250 square; a missing outputX falls back to 0, which the
        // assert catches.
        int size = crop.getIntExtra("outputX", 0);
        assertEquals(250, size);
        assertEquals(size, crop.getIntExtra("outputY", 0));
        Bitmap taken;
        // The crop's input is its data URI, which must lead to the camera picture just written.
        try (InputStream in = settings.getContentResolver().openInputStream(crop.getData())) {
            taken = BitmapFactory.decodeStream(in);
        }
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output URI is a file path, so the picture, scaled to the requested square, is
        // written straight to that file.
        try (OutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createScaledBitmap(taken, size, size, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // An empty but non-null data intent marks the crop as done.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The toast marks the end of the upload; the home header then switches to the new colour.
        Wait.until(() -> settings.getString(R.string.settings_avatar_done).equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(() -> near(shown(header), NEW));
        // and the next home screen too, past the picture cached under the old address
        ImageView next = (ImageView) App.open(MainActivity.class, new Intent()).findViewById(R.id.user_picture);
        Wait.until(() -> near(shown(next), NEW));
    }

    /**
     * The avatar picture the backend serves for anna.
     */
    private static byte[] avatar() throws Exception {
        String url = Backend.BASE + "/files/avatar/a" + App.backend.account("anna@example.com").id + ".png";
        // OkHttp fetches the picture synchronously, without the session cookie, and returns its
        // bytes.
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void avatarOnAnExpiredSessionShowsTheRefusal() throws Exception {
        SettingsActivity settings = settings();
        // The served avatar is read before the attempt so the end can show it unchanged.
        byte[] before = avatar();
        // From here the backend refuses the current session.
        App.backend.expireSessions("anna@example.com");
        chooseAvatarSource(settings, 1);
        Intent pick = startedForResult(settings, Intent.ACTION_PICK);
        // The gallery answers with a content URI for the picked image.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = startedForResult(settings, "com.android.camera.action.CROP");
        // A blank 250 by 250 picture is enough as crop output, since the upload is refused anyway.
        try (OutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The refusal text shows as a toast, the progress dialog closes, and the backend still
        // serves the old bytes.
        Wait.until(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(before, avatar());
    }

    @Test
    public void avatarChangeStopsWithoutCameraOrCrop() throws Exception {
        SettingsActivity settings = settings();
        chooseAvatarSource(settings, 0);
        // Denying the permission stops the camera path: a toast asks for it and no camera screen
        // starts.
        App.answerPermissions(settings, false);
        assertEquals(settings.getString(R.string.settings_permission_camera), ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(settings));

        chooseAvatarSource(settings, 1);
        Intent pick = startedForResult(settings, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = startedForResult(settings, "com.android.camera.action.CROP");
        // The picked URI goes straight to the crop as its input.
        assertEquals(picked, crop.getData());
        // Cancelling the crop ends the change before any upload starts.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // no upload starts (it would show its progress dialog)
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void deviceNameIsSentAndTheAnswerShows() throws Exception {
        SettingsActivity settings = settings();
        ((EditText) settings.findViewById(R.id.settings_device_name)).setText(" Anna's tablet ");
        // The name set above is padded with spaces; the toast and the backend both show it
        // trimmed.
        settings.findViewById(R.id.settings_rename).performClick();
        Wait.until(() -> "device name set to Anna's tablet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.backend.clients.values().stream().anyMatch(c -> "Anna's tablet".equals(c.name)));
    }

    @Test
    public void deviceNameNeedsANameAndShowsTheServersError() throws Exception {
        SettingsActivity settings = settings();
        // With the field empty only the hint appears, as a toast.
        settings.findViewById(R.id.settings_rename).performClick();
        assertEquals(settings.getString(R.string.settings_device_name_hint), ShadowToast.getTextOfLatestToast());
        // With the session expired, the server's own error text shows and the name is not stored.
        App.backend.expireSessions("anna@example.com");
        ((EditText) settings.findViewById(R.id.settings_device_name)).setText("Hall");
        settings.findViewById(R.id.settings_rename).performClick();
        Wait.until(() -> "session invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.backend.clients.values().stream().anyMatch(c -> "Hall".equals(c.name)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_about).performClick();
        AboutActivity about = App.await(settings, AboutActivity.class);
        // The version comes from the package manager, so the expected text follows whatever the
        // build declares; it must not be empty.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        // In qa mode the text is "v", the version, and the run mode in full-width parentheses.
        assertEquals("v" + version + "（qa）", ((TextView) about.findViewById(R.id.version_code)).getText().toString());
        // The terms link is found by its visible text; clicking it starts a view intent for the
        // terms page.
        TextView terms = findText(about, about.getString(R.string.about_terms_service));
        terms.performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.vendor.example/support/padprivacy/", page.getDataString());
    }

    @Test
    public void aboutInProductionShowsOnlyTheVersion() throws Exception {
        ((IHApplication) App.app()).getConfig().run_mode = "pr";
        // The run mode is switched to production before the screen opens, so the screen is built
        // in that mode.
        try {
            AboutActivity about = App.open(AboutActivity.class, new Intent());
            String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
            assertEquals("v" + version, ((TextView) about.findViewById(R.id.version_code)).getText().toString());
        } finally {
            ((IHApplication) App.app()).getConfig().run_mode = "qa";
            // RUNMODE.current is put back to qa along with the config string, so later tests do
            // not run in production mode.
            RUNMODE.current = RUNMODE.qa;
        }
    }

    private static TextView findText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches every view whose text contains the string, ignoring case;
        // the first match is taken, and no match makes get(0) throw.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void signOutEndsTheSessionAndOpensLoginWithNothingStored() throws Exception {
        SettingsActivity settings = settings();
        // The client count is taken before sign-out so its drop by one shows that this device's
        // client was removed.
        int clients = App.backend.clients.size();
        settings.findViewById(R.id.settings_sign_out).performClick();
        LoginActivity login = App.await(settings, LoginActivity.class);
        assertEquals(clients - 1, App.backend.clients.size());
        // The stored account clears asynchronously. After that the session and cookie are gone
        // from storage too, and the login form opens with an empty email.
        Wait.until(() -> Account.read() == null);
        assertNull(StorageInfra.get(Session.class));
        assertNull(StorageInfra.get(Cookie.class));
        assertEquals("", ((EditText) login.findViewById(R.id.account_email)).getText().toString());
    }
}
