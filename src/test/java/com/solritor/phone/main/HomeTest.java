/*
 * Drives the signed-in main screen under Robolectric against a local backend that is started once
 * for the class and stopped after it, with App.closeAll run after every test. Helpers read the
 * contacts carousel and the photo grid through their BaseListAdapter, and use Wait.until to poll
 * for work that finishes asynchronously. Intents the screen starts are taken from the shadow's
 * queue, skipping permission requests. Tests that change the shared backend (devices, photos) put
 * the data back in a finally block, so later tests see the seeded accounts. missCall and post talk
 * to the backend over plain HTTP, acting as a second client.
 */
package com.solritor.phone.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.infra.SharedPreManager;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.iot.Notice;
import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.module.Record;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.custom.view.BorderCircleImageView;
import com.solritor.phone.facetime.CallActivity;
import com.solritor.phone.facetime.CallRecordsActivity;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.photo.CloudActivity;
import com.solritor.phone.photo.RotateEvent;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.settings.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen signed in against the backend stand-in: anna has two H7101 frames, ben none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Static because the backend serves every test of the class; stopBackend undoes it once all
     * tests have run.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    /**
     * Runs after each test, so screens opened by one test are closed before the next test signs in
     * again.
     */
    @After
    public void close() {
        App.closeAll();
    }

    /**
     * Signs in with the account that owns the two frames and returns its main screen.
     */
    static MainActivity anna() throws Exception {
        return App.signIn("anna@example.com", "anna1234");
    }

    /** The next screen the app starts (not started), leaving out the system's permission question. */
    static Intent started(MainActivity main) {
        // A one-slot array lets the lambda hand its result out, since a lambda can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            // getNextStartedActivity removes the intent it returns, so a skipped permission
            // request is consumed and two calls to started return two successive screens.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) found[0] = next;
            // Stops polling at the first intent that is not a permission request; later intents
            // stay queued.
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A contact counts as selected when its cell draws a stroke; a position that is not laid out
     * gives null and counts as unselected. The cast relies on each carousel item view being a
     * BorderCircleImageView.
     */
    static boolean stroke(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        return item != null && ((BorderCircleImageView) item).getStroke();
    }

    @SuppressWarnings("unchecked")
    static List<Contactor> contacts(MainActivity main) {
        // Returns the adapter's own item list, so it reflects reloads without being read again.
        RecyclerView list = main.findViewById(R.id.main_contacts);
        return ((BaseListAdapter<Contactor>) list.getAdapter()).getItems();
    }

    static List<String> names(List<Contactor> items) {
        List<String> names = new ArrayList<>();
        for (Contactor c : items) names.add(c.name);
        return names;
    }

    /**
     * cells is the whole expected count, including placeholders and the cloud tile. Both the
     * adapter count and the laid-out child count must match before
     * findViewHolderForAdapterPosition can return a holder for every cell.
     */
    static RecyclerView photos(MainActivity main, int cells) {
        RecyclerView grid = main.findViewById(R.id.main_photos);
        // placeholder cells show before the photos arrive: wait for the photos themselves too
        Wait.until(() -> grid.getAdapter().getItemCount() == cells && grid.getChildCount() == cells
                && !((BaseListAdapter<?>) grid.getAdapter()).getItems().isEmpty());
        return grid;
    }

    static Drawable tile(RecyclerView grid, int position) {
        // Returns whatever the cell shows now, which may still be a placeholder rather than a
        // loaded photo.
        return ((ImageView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_photo)).getDrawable();
    }

    static boolean portrait(Drawable d) {
        // Only a BitmapDrawable qualifies, so placeholders and GIFs are neither portrait nor
        // landscape; a square bitmap is neither as well.
        return d instanceof BitmapDrawable && d.getIntrinsicHeight() > d.getIntrinsicWidth();
    }

    static boolean landscape(Drawable d) {
        return d instanceof BitmapDrawable && d.getIntrinsicHeight() < d.getIntrinsicWidth();
    }

    static void resume(MainActivity main) {
        // Pausing and then resuming reruns the screen's onResume work, which the badge,
        // deferred-notice and network-banner tests depend on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    @Test
    public void toolbarShowsTitleAndAvatarAndOpensSettings() throws Exception {
        MainActivity main = anna();
        // The storage permission is the first thing requested once the screen opens.
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(main.getString(R.string.home_label), ((TextView) main.findViewById(R.id.bar_title)).getText().toString());
        ImageView avatar = main.findViewById(R.id.user_picture);
        // the stand-in serves anna's avatar as a #E57373 square
        Wait.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(2, 2) == Color.parseColor("#E57373"));
        avatar.performClick();
        assertEquals(SettingsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void contactsCarouselSelectsAndCalls() throws Exception {
        MainActivity main = anna();
        RecyclerView list = main.findViewById(R.id.main_contacts);
        TextView name = main.findViewById(R.id.contact_name);
        // Waits for at least two contacts and for the stroke to sit on the contact whose name the
        // header shows, so the header and the selection agree before anything is clicked.
        Wait.until(() -> contacts(main).size() >= 2 && stroke(list, names(contacts(main)).indexOf(name.getText().toString())));
        List<Contactor> items = contacts(main);
        // anna's frames first (her other phones may follow), ben the friend left out
        assertEquals("[Living room, Kitchen]", names(items).subList(0, 2).toString());
        assertFalse(names(items).contains("Ben"));
        // Picks the other of the first two contacts: with the selection at index 1, from = 1 and
        // to = 0; with it at 0, to = 1.
        int from = names(items).indexOf(name.getText().toString()), to = from == 0 ? 1 : 0;
        list.getLayoutManager().findViewByPosition(to).performClick();
        // One click must move both the header name and the stroke to the clicked contact.
        Wait.until(() -> items.get(to).name.equals(name.getText().toString()) && stroke(list, to));
        assertFalse(stroke(list, from));

        main.findViewById(R.id.contact_videocall).performClick();
        Intent call = started(main);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call intent carries the chosen contact as JSON under the Contactor class name;
        // comparing uuids checks it is the clicked one.
        assertEquals(items.get(to).uuid, JsonUtil.fromJson(call.getStringExtra(Contactor.class.getName()), Contactor.class).uuid);
        // call_type holds a Record.CallType ordinal; the -1 default makes a missing extra fail the
        // assertion.
        assertEquals(Record.CallType.video.ordinal(), call.getIntExtra("call_type", -1));
        main.findViewById(R.id.contact_voicecall).performClick();
        assertEquals(Record.CallType.voice.ordinal(), started(main).getIntExtra("call_type", -1));
    }

    @Test
    public void pullingDownReloadsContactsAndShowsEmptyViewWithoutDevice() throws Exception {
        MainActivity main = anna();
        Wait.until(() -> contacts(main).size() >= 2);
        // Changes the shared backend directly: with the devices removed, the next reload returns
        // none. They are copied first and added back in finally.
        Backend.Account anna = App.backend.account("anna@example.com");
        List<Backend.Device> devices = new ArrayList<>(anna.devices);
        anna.devices.clear();
        try {
            View refresh = main.findViewById(R.id.refresh_layout);
            // Builds a pull-down gesture by hand: a down near the top, moves in 40 px steps from y
            // = 40 to y = 640, then an up at 700 ms. Each event time grows with y, so the refresh
            // layout sees a steady drag.
            float x = refresh.getWidth() / 2f;
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int y = 40; y <= 640; y += 40) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
            View empty = main.findViewById(R.id.contact_empty_view);
            // After the reload with no devices, the empty view replaces the contact list.
            Wait.until(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(R.id.contact_list_view).getVisibility());
        } finally {
            anna.devices.addAll(devices);
        }
    }

    @Test
    public void recentPhotosFillGridAndLastTileOpensCloud() throws Exception {
        MainActivity main = anna();
        // two newest photos (the second seeded with angle 90) and the tile to the cloud
        RecyclerView grid = photos(main, 3);
        // The first photo's source is landscape; the second is turned 90 degrees and so shows as
        // portrait.
        Wait.until(() -> landscape(tile(grid, 0)) && portrait(tile(grid, 1)));
        // Position 2 is the last cell, the tile that leads to the cloud.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(CloudActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void rotateEventTurnsTheMatchingTile() throws Exception {
        MainActivity main = anna();
        RecyclerView grid = photos(main, 3);
        Wait.until(() -> landscape(tile(grid, 0)));
        @SuppressWarnings("unchecked")
        CloudPhoto first = ((BaseListAdapter<CloudPhoto>) grid.getAdapter()).getItem(0);
        // The event names the first photo by URL with a 90 degree angle; the matching tile reloads
        // turned, so the landscape still becomes portrait.
        EventBus.getDefault().post(new RotateEvent(first.getUrl(), 90));
        Wait.until(() -> portrait(tile(grid, 0)));
    }

    @Test
    public void withoutH7101NoContactsNoRecordsAndPlaceholders() throws Exception {
        // This account owns no frames, so the whole contacts section is GONE.
        MainActivity main = App.signIn("ben@example.com", "ben12345");
        assertEquals(View.GONE, main.findViewById(R.id.layout_top_contacts).getVisibility());
        // ben's two photos, three placeholders and the tile to the cloud
        RecyclerView grid = photos(main, 6);
        Wait.until(() -> tile(grid, 1) instanceof BitmapDrawable);
        // The record badge is never inflated for this account, so the lookup gives null rather
        // than a hidden view.
        assertNull(main.findViewById(R.id.record_tag_icon));
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(CloudActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void pushTokenIsSentOnce() throws Exception {
        // The token is saved before sign-in so the screen finds it at start and sends it to the
        // backend.
        SharedPreManager.getInstance().saveString("message_token", "token-anna-1");
        MainActivity main = anna();
        // The backend's record of this client, keyed by the device uuid it read at sign-in.
        Backend.Client client = App.backend.clients.get(Device.read().uuid);
        Wait.until(() -> "token-anna-1".equals(Device.read().gcmToken));
        assertEquals("token-anna-1", client.token);
        // the same token is not sent again on the next start
        client.token = null;
        App.open(MainActivity.class, new Intent());
        // The no-op waits around a 300 ms sleep give any resend time to reach the backend before
        // the assertion checks that none arrived.
        Wait.until(() -> true);
        Thread.sleep(300);
        Wait.until(() -> true);
        assertNull(client.token);
    }

    @Test
    public void missedCallShowsBadgeAndRecordsOpen() throws Exception {
        MainActivity main = anna();
        // The badge view exists only once the records section is laid out, and it starts
        // INVISIBLE.
        Wait.until(() -> main.findViewById(R.id.record_tag_icon) != null);
        View badge = main.findViewById(R.id.record_tag_icon);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The missed call is placed from another client; only the following resume makes the
        // screen read the records again.
        missCall(Device.read().uuid);
        resume(main);
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        ((View) badge.getParent()).performClick();
        assertEquals(CallRecordsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void noticeShowsNowInFrontAndOpensCloud() throws Exception {
        MainActivity main = anna();
        // With the main screen in front, the posted notice opens its AlertDialog right away.
        EventBus.getDefault().post(notice("Ben uploaded 1 new photo"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CloudActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void noticeWaitsForTheNextResume() throws Exception {
        MainActivity main = anna();
        main.findViewById(R.id.user_picture).performClick();
        // Another screen is now in front, so the notice must not open a dialog yet.
        App.next(main); // settings is in front
        EventBus.getDefault().post(notice("Ben shared 2 photos"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // On the next resume the deferred dialog shows, with the notice title as its message.
        resume(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ben shared 2 photos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void networkBannerFollowsTheNetworkAndOpensWirelessSettings() throws Exception {
        MainActivity main = anna();
        View banner = main.findViewById(R.id.network_error_tips);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) App.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored later in the test.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The banner reacts to the connectivity broadcast, not only to the shadow's changed state.
        App.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started(main).getAction());
        shadowOf(cm).setActiveNetworkInfo(network);
        App.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> banner.getVisibility() == View.GONE);
        // gone while away: the banner shows when the screen comes back
        shadowOf(cm).setActiveNetworkInfo(null);
        resume(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * The type comes from the title: "Ben shared 2 photos" contains "shared" and becomes
     * NEW_SHARE; any other title becomes NEW_UPLOAD. data is left empty.
     */
    static Notice notice(String title) {
        Notice notice = new Notice();
        notice.type = title.contains("shared") ? Notice.NEW_SHARE : Notice.NEW_UPLOAD;
        notice.title = title;
        notice.data = "";
        return notice;
    }

    /** Another phone of anna's rings this one and hangs up before it is answered. */
    static void missCall(String phone) throws Exception {
        // Signs in as a second client of the same account. The call order matters: login yields
        // the cookie, ices yields the call sequence, and the hangup signal needs both.
        JsonObject login = new JsonObject();
        login.addProperty("email", "anna@example.com");
        login.addProperty("password", "anna1234");
        login.addProperty("uuid", "anna-tablet");
        // Element 0 of post's result is the session cookie.
        String cookie = post("user/rest/account/login", null, login)[0];
        JsonObject ices = new JsonObject();
        ices.addProperty("client", phone);
        // Element 1 is the reply body; the sequence field names the call for the hangup signal.
        String sequence = new JsonParser().parse(post("call/rest/session/call/ices", cookie, ices)[1])
                .getAsJsonObject().get("sequence").getAsString();
        JsonObject hangup = new JsonObject();
        hangup.addProperty("sequence", sequence);
        hangup.addProperty("client", phone);
        hangup.addProperty("type", "ClientAction");
        hangup.addProperty("action", "hangup");
        post("call/rest/session/call/signal", cookie, hangup);
    }

    /** The session cookie and the body of the reply. */
    static String[] post(String path, String cookie, JsonObject body) throws Exception {
        // Returns {cookie, body}. getHeaderField makes the request happen; HttpURLConnection
        // throws from getInputStream on an error status.
        HttpURLConnection http = (HttpURLConnection) new URL(Backend.BASE + "/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) http.setRequestProperty("Cookie", cookie);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String set = http.getHeaderField("Set-Cookie");
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // Keeps the passed cookie when no Set-Cookie comes back. split(";")[0] keeps only the
            // name=value pair, so "SID=x; Path=/" becomes "SID=x". The \A delimiter makes the
            // whole body one token, and next() throws on an empty body.
            return new String[]{set == null ? cookie : set.split(";")[0], in.next()};
        }
    }

    /** A still loaded as the photo grids load theirs, turned by angle; the array holds it once ready. */
    public static Drawable[] still(Context context, String url, int angle) {
        // Filled asynchronously by Glide's target; callers poll got[0]. dontAnimate hands over the
        // plain drawable, and skipMemoryCache keeps a bitmap held in memory from being handed back
        // in place of a fresh load.
        Drawable[] got = new Drawable[1];
        Glide.with(context).load(new GlideUrl(url)).apply(new RequestOptions().dontAnimate()
                .transform(new RotateTransformation(angle)).skipMemoryCache(true)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                got[0] = resource;
            }
        });
        return got;
    }

    @Test
    public void oneUrlLoadedAtTwoAnglesAtOnceIsTurnedByEach() throws Exception {
        MainActivity main = anna();
        @SuppressWarnings("unchecked")
        CloudPhoto first = ((BaseListAdapter<CloudPhoto>) photos(main, 3).getAdapter()).getItem(0);
        // Both loads of one thumbnail run at the same time, at 0 and 90 degrees, and each must
        // come back turned by its own angle.
        Drawable[] upright = still(main, first.getThumbnail(), 0), turned = still(main, first.getThumbnail(), 90);
        Wait.until(() -> upright[0] != null && turned[0] != null);
        assertTrue(landscape(upright[0]));
        assertTrue(portrait(turned[0]));
    }

    public static byte[] gif() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // A blank 40x30 GIF, wider than tall.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
        return gif.toByteArray();
    }

    @Test
    public void aTileReboundToAGifDropsTheStillItWasLoading() throws Exception {
        Backend.Account anna = App.backend.account("anna@example.com");
        // The extra GIF photo is added to the shared account and removed in finally, so other
        // tests still see two photos.
        Backend.Photo gif = App.backend.newPhoto(anna, gif(), "gif");
        try {
            RecyclerView grid = photos(anna(), 3);
            @SuppressWarnings("unchecked")
            BaseListAdapter<CloudPhoto> tiles = (BaseListAdapter<CloudPhoto>) grid.getAdapter();
            // A spare holder is bound first to the still at position 1 and then straight away to
            // position 0, before the still's load can finish.
            RecyclerView.ViewHolder tile = tiles.onCreateViewHolder(grid, 1);
            tiles.onBindViewHolder(tile, 1);
            tiles.onBindViewHolder(tile, 0);
            ImageView view = tile.itemView.findViewById(R.id.item_photo);
            // Loading the same still at the same angle waits out the earlier load; the tile must
            // still show the GIF and hold no photo_flag tag from the still it dropped.
            Drawable[] still = still(grid.getContext(), tiles.getItem(1).getThumbnail(), tiles.getItem(1).angle);
            Wait.until(() -> still[0] != null && view.getDrawable() instanceof GifDrawable);
            assertNull(view.getTag(R.string.photo_flag));
        } finally {
            anna.photos.remove(gif);
        }
    }
}
