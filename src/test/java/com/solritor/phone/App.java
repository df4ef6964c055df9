package com.solritor.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.solritor.base.Cache;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.main.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a phone and its user would: starts the screens the app asks for, answers
 * permission questions, and takes screenshots.
 */
public final class App {
    /**
     * Static so tests can read what the backend recorded, such as request headers.
     */
    public static Backend backend;

    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    public static void stopBackend() {
        backend.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every controller started is kept so closeAll can take its screen down.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        started.add(controller);
        // setup() runs the screen through create, start and resume, as the system would on opening
        // it.
        return controller.setup().get();
    }

    /**
     * Destroys the screens started so far (newest first), so that they leave the event bus.
     */
    public static void closeAll() {
        // Newest first, so a screen goes down before the one beneath it.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already finished or destroyed by the app
            }
        }
        // Cleared so the same controllers are never destroyed twice.
        started.clear();
        // the application leaves too: Robolectric makes one per test and never ends it
        org.greenrobot.eventbus.EventBus.getDefault().unregister(app());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Cache is emptied, so the screen opened here builds every cached object anew, as after a
        // process start.
        Cache.caches.clear();
        return start(screen, intent);
    }

    /**
     * The screen the app started last (from an activity or the application), started as the
     * system would; null when it started none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Starts from the activity are looked at first, then those made through the application.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : null;
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        // An intent without a component names no class here, so nothing is started.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Waits until the app starts a screen of the given class and starts it.
     */
    public static <T extends Activity> T await(Activity from, Class<T> screen) {
        // A one-slot array, as the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            // getNextStartedActivity takes the intent off the list, so intents for other classes
            // are dropped while waiting.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app()).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() != null
                    && screen.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return start(screen, found[0]);
    }

    /**
     * The user allows (or denies) what the screen asked for last.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // Granted before the result is delivered, so a later permission check matches the
            // answer.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Like answerPermissions, but the answer comes back as the system's permission screen gives
     * it (its activity result), so the screen may ask again afterwards.
     */
    public static void answerPermissionScreen(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result arrives through onActivityResult for the system's permission-request intent,
        // not through onRequestPermissionsResult.
        shadowOf(activity).receiveResult(app().getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Signs in through the login screen and returns the home screen it opens.
     */
    public static MainActivity signIn(String email, String password) throws Exception {
        // open clears Cache, so signing in starts from fresh cached objects.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("loginagain", true));
        ((EditText) login.findViewById(R.id.account_email)).setText(email);
        ((EditText) login.findViewById(R.id.account_password)).setText(password);
        // Granted before the click, as signIn answers no permission question.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        login.findViewById(R.id.btn_login).performClick();
        return await(login, MainActivity.class);
    }

    /**
     * Draws the screen into target/screens/NAME.png.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screen never laid out has zero size; 1080 by 1920 is drawn instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // Measured and laid out at exactly that size before drawing, or the views would draw at
        // their old size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
