/*
 * Tests uploads from the main screen's camera and gallery buttons, and the bottom sheet that lists
 * queued uploads, against a local backend started once per class. Each test instance registers on
 * EventBus and collects the sequence of each EndUploadResponse into ended, which tests poll to
 * learn that a batch finished. Files are written to storage, made into UploadTasks by
 * UploadManager and queued on IUploadTaskManager. The backend is then searched for a photo whose
 * uuid is the MD5 of the bytes. Teardown unregisters the instance, closes screens and signs the
 * queue out, so no task carries over to the next test.
 */
package com.solritor.phone.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solritor.base.Cache;
import com.solritor.base.network.BaseRequest;
import com.solritor.fileupload.IUploadNet;
import com.solritor.fileupload.db.DBManager;
import com.solritor.fileupload.db.UploadTaskDao;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.fileupload.net.EndUploadRequest;
import com.solritor.fileupload.net.EndUploadResponse;
import com.solritor.phone.App;
import com.solritor.phone.IHApplication;
import com.solritor.phone.MediaProvider;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.manager.UploadManager;
import com.solritor.phone.photo.net.IPhotoNet;
import com.solritor.phone.photo.net.PhotoRequest;
import com.solritor.phone.videorecorder.VideoRecorderActivity;
import com.tk.mediapicker.MediaPicker;
import com.tk.mediapicker.ui.AlbumActivity;
import com.tk.mediapicker.ui.adapter.AlbumPhotosAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads from the home screen's camera and gallery buttons to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Concurrent, because upload responses can be posted from worker threads. JUnit makes a new
     * instance per test, so each test starts with an empty set.
     */
    private final Set<String> ended = ConcurrentHashMap.newKeySet();

    @BeforeClass
    public static void startBackend() throws Exception {
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    @Before
    public void listen() {
        // Registered before the test body runs, so no end event is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        App.closeAll();
        // signing out stops the queue and empties its store
        Cache.get(IUploadTaskManager.class).setLogin(false);
    }

    @Subscribe
    public void onEnd(EndUploadResponse response) {
        // The cast relies on the response's request being the EndUploadRequest that closed the
        // sequence.
        ended.add(((EndUploadRequest) response.request).sequence);
    }

    public static byte[] jpeg(int rgb) throws Exception {
        // A 64x48 image in one RGB colour; different colours give different bytes and so different
        // MD5s, which keeps each test's photos apart in the backend.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = image.createGraphics();
        paint.setColor(new Color(rgb));
        paint.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            // Signum 1 reads the digest as unsigned, and %032x pads with leading zeros, so a
            // digest starting with a zero byte still gives 32 hex digits. The checked algorithm
            // exception is rethrown unchecked.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static UploadTaskDao store() {
        // The DAO of persisted upload tasks; count() shows whether the queue's store is empty.
        return DBManager.getInstance().getSession().getUploadTaskDao();
    }

    /**
     * A new sequence from upload/start.
     */
    public static String sequence() throws Exception {
        // A synchronous call, so the returned sequence can be shared by tasks before any of them
        // is queued.
        return Cache.get(IUploadNet.class).startUpload(new BaseRequest(null)).execute().body().sequence;
    }

    public static String uploadUrl() {
        return ((IHApplication) App.app()).getConfig().photoupload_api();
    }

    /**
     * The photo of anna's the stand-in stored with these bytes, or null.
     */
    public static Backend.Photo photo(byte[] data) {
        String md5 = md5(data);
        // Locks the backend object while reading the account's photo list, where the stored
        // photo's uuid is matched against the MD5 of the bytes.
        synchronized (App.backend) {
            return App.backend.accounts.get("anna@example.com").photos.stream().filter(p -> p.uuid.equals(md5)).findFirst().orElse(null);
        }
    }

    /**
     * The photo the stand-in stored with these bytes, once it has it.
     */
    public static Backend.Photo stored(byte[] data) {
        // Polls until the upload lands, then looks it up once more to return it.
        Wait.until(() -> photo(data) != null);
        return photo(data);
    }

    /**
     * The home screen signed in as anna, its question for storage at start declined.
     */
    static MainActivity home() throws Exception {
        MainActivity main = App.signIn("anna@example.com", "anna1234");
        // Waits for the camera button to exist, then declines the storage question so it cannot
        // hold up later permission answers.
        Wait.until(() -> main.findViewById(R.id.update_camera) != null);
        App.answerPermissionScreen(main, false);
        return main;
    }

    @Test
    public void captureUploads() throws Exception {
        MainActivity main = home();
        // Location is granted and a GPS fix simulated first, so the upload query carries longitude
        // 13.5 and latitude 52.25.
        shadowOf(App.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(13.5);
        here.setLatitude(52.25);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        main.findViewById(R.id.update_camera).performClick();
        // Clicking the camera button asks for the camera permission before the recorder starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        App.answerPermissionScreen(main, true);
        VideoRecorderActivity recorder = App.await(main, VideoRecorderActivity.class);
        // the camera app answers its capture intent: the photo goes where EXTRA_OUTPUT says
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] photo = jpeg(0xff0000);
        // Plays the camera app: the JPEG bytes go to the content URI named by EXTRA_OUTPUT.
        try (OutputStream out = App.app().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // The recorder gets the camera result and sets its own; that result is then handed back to
        // the main screen as if the recorder had finished.
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(main).receiveResult(recorder.getIntent(), Activity.RESULT_OK, result);

        Backend.Photo stored = stored(photo);
        // The uploaded name is the file name from the recorder's source_path extra.
        assertEquals(new File(result.getStringExtra("source_path")).getName(), stored.query.get("name"));
        assertEquals("photo", stored.query.get("kind"));
        assertEquals("android", stored.query.get("source"));
        assertEquals("13.5", stored.query.get("longitude"));
        assertEquals("52.25", stored.query.get("latitude"));
        // take_time has a four-digit year and colon-separated fields, a space, then hh:mm:ss.
        assertTrue(stored.query.get("take_time").matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The batch must end before the photo list is queried.
        Wait.until(() -> ended.contains(stored.query.get("sequence")));
        // photo/load lists it first
        PhotoRequest load = new PhotoRequest(null, "all", 0, 0, 1, true);
        assertEquals(stored.id, Cache.get(IPhotoNet.class).loadPhoto(load).execute().body().photos.get(0).id);
    }

    public static File file(File dir, String name, byte[] data) throws Exception {
        // Files.write overwrites any earlier file with this name.
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void pickUploads() throws Exception {
        // Installs the media provider, so scanned files reach the picker's queries.
        MediaProvider.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        byte[] one = jpeg(0x00ff00), two = jpeg(0x0000ff);
        File a = file(dir, "a.jpg", one), b = file(dir, "b.jpg", two);
        MediaProvider.scan(a, "image/jpeg");
        MediaProvider.scan(b, "image/jpeg");
        // A GIF and an MP4 sit beside the two JPEGs; the picker lists the video but leaves out the
        // GIF.
        MediaProvider.scan(file(dir, "c.gif", "GIF89a".getBytes()), "image/gif");
        MediaProvider.scan(file(dir, "d.mp4", new byte[64]), "video/mp4");
        MainActivity main = home();
        // an earlier upload of a failed and waits in the queue
        UploadTask earlier = Cache.get(UploadManager.class).getTask(a, "http://127.0.0.1:9/", "earlier");
        earlier.state = UploadTask.State.Failure.value;
        Cache.get(IUploadTaskManager.class).addTask(earlier);

        main.findViewById(R.id.update_gallery).performClick();
        App.answerPermissionScreen(main, true);
        AlbumActivity picker = App.await(main, AlbumActivity.class);
        RecyclerView grid = picker.findViewById(R.id.album_photos);
        // photos and videos, the GIF left out
        Wait.until(() -> grid.getAdapter().getItemCount() == 3);
        // Only the two JPEG rows are chosen; row scrolls each into view before its choose button
        // is clicked.
        for (int i = 0; i < 3; i++) {
            if (((AlbumPhotosAdapter) grid.getAdapter()).getItem(i).getPath().endsWith(".jpg")) {
                row(grid, i).findViewById(R.id.item_choose).performClick();
            }
        }
        // The done button shows the count of chosen files, 2.
        assertEquals(picker.getString(R.string.picker_done_count, 2), ((TextView) picker.findViewById(R.id.album_done)).getText().toString());
        picker.findViewById(R.id.album_done).performClick();
        // The picker's result is passed back to the main screen, as the system would pass it.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Backend.Photo stored = stored(two);
        assertEquals("b.jpg", stored.query.get("name"));
        Wait.until(() -> ended.contains(stored.query.get("sequence")));
        // a was skipped as already queued
        assertEquals(main.getString(R.string.upload_task_repeat, "1"), ShadowToast.getTextOfLatestToast());
        assertNull(photo(one));
    }

    /**
     * The view of a list's row, scrolled to and laid out.
     */
    static View row(RecyclerView rows, int position) {
        // A RecyclerView only builds holders for laid-out rows, so the row is scrolled to and then
        // polled for.
        rows.scrollToPosition(position);
        Wait.until(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sheetShowsProgressToComplete() throws Exception {
        MainActivity main = home();
        TextView label = main.findViewById(R.id.bottom_uplading_label);
        TextView progress = main.findViewById(R.id.bottom_uploading_progress);
        RecyclerView rows = main.findViewById(R.id.rev_task);
        // Both tasks share one sequence; the second file is deleted after its task is made, so
        // only one of the two can be sent.
        String sequence = sequence();
        byte[] data = jpeg(0xffff00);
        File dir = App.app().getExternalFilesDir(null);
        UploadManager tasks = Cache.get(UploadManager.class);
        UploadTask gone = tasks.getTask(file(dir, "gone.jpg", jpeg(0x00ffff)), uploadUrl(), sequence);
        new File(gone.filePath).delete();
        IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
        manager.addTasks(Arrays.asList(tasks.getTask(file(dir, "sheet.jpg", data), uploadUrl(), sequence), gone));
        // Starts the queue working on the new tasks.
        manager.check(false);

        stored(data);
        // one of two done, the other's file is gone
        Wait.until(() -> "1/2".equals(progress.getText().toString()) && rows.getAdapter().getItemCount() == 1);
        assertEquals(main.getString(R.string.home_uplading_label), label.getText().toString());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet));
        View bar = main.findViewById(R.id.bottom_uploading);
        bar.performClick();
        Wait.until(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // A row whose file is missing shows file_not_exist and offers no retry.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.file_not_exist).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.iv_retry).getVisibility());
        bar.performClick();
        // A second click on the bar collapses the sheet again.
        Wait.until(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        // deleting it leaves only complete ones: the sequence ends, the store is cleared
        row(rows, 0).findViewById(R.id.iv_delete).performClick();
        Wait.until(() -> main.getString(R.string.home_uplading_complete).equals(label.getText().toString()));
        assertEquals("", progress.getText().toString());
        // With no incomplete task left, the sequence's end event arrives and the store holds no
        // tasks.
        Wait.until(() -> ended.contains(sequence) && store().count() == 0);
    }

    @Test
    public void uploadOnAnExpiredSessionFailsAndIsSentAgainAfterSigningInAgain() throws Exception {
        MainActivity main = home();
        String sequence = sequence();
        byte[] data = jpeg(0x804000);
        UploadTask task = Cache.get(UploadManager.class).getTask(file(App.app().getExternalFilesDir(null), "late.jpg", data), uploadUrl(), sequence);
        // Sessions expire before the task is queued, so the upload is rejected and the row shows
        // as failed with a retry button.
        App.backend.expireSessions("anna@example.com");
        IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
        manager.addTask(task);
        manager.check(false);
        RecyclerView rows = main.findViewById(R.id.rev_task);
        Wait.until(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.upload_failed) != null);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_retry).getVisibility());
        assertNull(photo(data));
        // the home screen of the next sign-in sends what failed
        MainActivity again = App.signIn("anna@example.com", "anna1234");
        stored(data);
        TextView label = again.findViewById(R.id.bottom_uplading_label);
        Wait.until(() -> again.getString(R.string.home_uplading_complete).equals(label.getText().toString()));
    }

    @Test
    public void sheetRowsAndButtons() throws Exception {
        MainActivity main = home();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }

            @Override
            public MockResponse peek() {
                // reads what is sent slowly
                return new MockResponse().throttleBody(64 * 1024, 50, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        try {
            File dir = App.app().getExternalFilesDir(null);
            List<UploadTask> tasks = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                File file = file(dir, "row" + i + ".jpg", new byte[100]);
                if (i < 2) {
                    // larger than what the sockets hold, so still on its way while looked at
                    try (RandomAccessFile large = new RandomAccessFile(file, "rw")) {
                        // 64 << 20 is 67,108,864 bytes; rows 0 and 1 get this size, the other
                        // three keep 100 zero bytes.
                        large.setLength(64 << 20);
                    }
                }
                // All five tasks go to the mock server under the sequence "rows".
                tasks.add(Cache.get(UploadManager.class).getTask(file, server.url("/upload").toString(), "rows"));
            }
            // two sent before and failed
            tasks.get(3).state = tasks.get(4).state = UploadTask.State.Failure.value;
            IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
            manager.addTasks(tasks);
            manager.check(false);
            RecyclerView rows = main.findViewById(R.id.rev_task);
            Wait.until(() -> rows.getAdapter().getItemCount() == 5);
            main.findViewById(R.id.bottom_uploading).performClick();
            // two sending with their percent, one waiting, two failed
            Wait.until(() -> {
                RecyclerView.ViewHolder sending = rows.findViewHolderForAdapterPosition(0);
                TextView percent = sending == null ? null : sending.itemView.findViewById(R.id.tv_progress);
                // The regex allows 1% to 99%, so the first row must be partway through its upload.
                return percent != null && percent.getText().toString().matches("[1-9][0-9]?%");
            });
            // A waiting row has no progress text.
            assertNull(row(rows, 2).findViewById(R.id.tv_progress));
            assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.upload_failed).getVisibility());
            assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.iv_retry).getVisibility());

            ConnectivityManager network = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = network.getActiveNetworkInfo();
            // With no network, retry-all only shows the open-network toast; the network is then
            // restored.
            shadowOf(network).setActiveNetworkInfo(null);
            main.findViewById(R.id.btn_upload_all).performClick();
            assertEquals(main.getString(R.string.uplading_open_net), ShadowToast.getTextOfLatestToast());
            shadowOf(network).setActiveNetworkInfo(mobile);
            // a failed row's retry queues it again, retry-all the other
            row(rows, 3).findViewById(R.id.iv_retry).performClick();
            Wait.until(() -> tasks.get(3).state == UploadTask.State.Default.value);
            assertEquals(UploadTask.State.Failure.value, (int) tasks.get(4).state);
            main.findViewById(R.id.btn_upload_all).performClick();
            Wait.until(() -> tasks.get(4).state == UploadTask.State.Default.value);
            // a row's delete cancels its task, delete-all the rest
            row(rows, 2).findViewById(R.id.iv_delete).performClick();
            // Deleting row 2 removes its task from both the store and the list.
            Wait.until(() -> store().count() == 4 && rows.getAdapter().getItemCount() == 4);
            main.findViewById(R.id.btn_delete_all).performClick();
            Wait.until(() -> store().count() == 0 && rows.getAdapter().getItemCount() == 0);
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void aSecondPickBeforeTheFirstReplyUploadsEachPickOnce() throws Exception {
        MainActivity main = home();
        File dir = App.app().getExternalFilesDir(null);
        byte[] one = jpeg(0x203040), two = jpeg(0x402030);
        // The fragment in center_content takes the picker's result directly; both picks use the
        // same request code.
        Fragment photos = main.getSupportFragmentManager().findFragmentById(R.id.center_content);
        for (File picked : new File[]{file(dir, "first.jpg", one), file(dir, "second.jpg", two)}) {
            // what the picker hands back for one chosen file
            photos.onActivityResult(200, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra(MediaPicker.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picked.getPath()))));
        }
        assertEquals("first.jpg", stored(one).query.get("name"));
        assertEquals("second.jpg", stored(two).query.get("name"));
    }
}
