/*
 * Tests for the upload queue, run against the backend that App starts once per class and, where
 * requests must be held open, a MockWebServer. Each test signs in first. It then builds UploadTask
 * objects with task(), which writes a real file into the app's external files directory, and
 * either inserts them straight into the greenDAO store or hands them to the cached
 * IUploadTaskManager followed by check(false). The holding() server blocks every request on a
 * CountDownLatch, so a test can count how many uploads are in flight at once before releasing
 * them. close() runs after every test and turns the manager's login off, so a queue from one test
 * does not keep running into the next.
 */
package com.solritor.fileupload;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solritor.base.Cache;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.phone.App;
import com.solritor.phone.Wait;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.manager.UploadManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.solritor.phone.main.UploadTest.file;
import static com.solritor.phone.main.UploadTest.jpeg;
import static com.solritor.phone.main.UploadTest.photo;
import static com.solritor.phone.main.UploadTest.sequence;
import static com.solritor.phone.main.UploadTest.store;
import static com.solritor.phone.main.UploadTest.stored;
import static com.solritor.phone.main.UploadTest.uploadUrl;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upload queue: its greenDAO store, two uploads at a time, resuming at the home screen's
 * start and the periodic retry on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class: every test in it uploads to the same backend, and
        // stopBackend ends it after the last one.
        App.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        App.stopBackend();
    }

    @After
    public void close() {
        // Destroys the screens this test opened before the login flag is cleared, so no home
        // screen is left to drive the queue.
        App.closeAll();
        Cache.get(IUploadTaskManager.class).setLogin(false);
    }

    /**
     * The task of a new photo file with these bytes.
     */
    static UploadTask task(String name, byte[] data, String url, String sequence) throws Exception {
        // The file is written under getExternalFilesDir(null), so a test can delete it afterwards
        // to make the task's filePath point at nothing.
        return Cache.get(UploadManager.class).getTask(file(App.app().getExternalFilesDir(null), name, data), url, sequence);
    }

    @Test
    public void startResumesLeftTasks() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        // the app stopped with three photos queued, one of them on its way
        String sequence = sequence();
        // Three different images, so each upload can be matched to its photo by its bytes when the
        // backend is checked.
        byte[][] photos = {jpeg(0x102030), jpeg(0x405060), jpeg(0x708090)};
        for (int i = 0; i < photos.length; i++) {
            UploadTask task = task("left" + i + ".jpg", photos[i], uploadUrl(), sequence);
            // Only the first task is left in the Run state and the rest in Default, so resuming
            // must cover a task caught mid-upload as well as ones never started.
            task.state = i == 0 ? UploadTask.State.Run.value : UploadTask.State.Default.value;
            store().insert(task);
        }
        // Closing the screens from signIn makes the open below a fresh start of the home screen
        // rather than a second copy.
        App.closeAll();

        // App.open clears Cache.caches first, so the upload manager is rebuilt and can only learn
        // of the three tasks from the store.
        App.open(MainActivity.class, new Intent());
        for (byte[] photo : photos) {
            assertEquals(sequence, stored(photo).query.get("sequence"));
        }
        // every task complete: the store is cleared
        Wait.until(() -> store().count() == 0);
    }

    @Test
    public void twoAtOnce409DoneMissingFileMarked() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        // A count of one means a single countDown releases every request waiting in dispatch and
        // lets any later request through at once.
        CountDownLatch answer = new CountDownLatch(1);
        MockWebServer server = holding(answer, 409);
        try {
            List<UploadTask> tasks = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                // jpeg(0) to jpeg(3) give four distinct files, all under the same sequence "s".
                tasks.add(task("q" + i + ".jpg", jpeg(i), server.url("/upload").toString(), "s"));
            }
            UploadTask missing = tasks.get(3);
            // The fourth file is removed before the manager ever sees the task, so that task has
            // to end in NoFile instead of being uploaded.
            new File(missing.filePath).delete();
            IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
            manager.addTasks(tasks);
            manager.check(false);

            // Both slots are taken while the server holds the answers; after 300 ms there must
            // still be exactly two requests, so a third task did not start alongside them.
            Wait.until(() -> server.getRequestCount() == 2);
            Thread.sleep(300);
            assertEquals(2, server.getRequestCount());
            // Releasing the latch answers the two held uploads with 409, and the third task takes
            // a freed slot.
            answer.countDown();
            Wait.until(() -> tasks.get(0).state == UploadTask.State.Complete.value
                    && tasks.get(1).state == UploadTask.State.Complete.value
                    && tasks.get(2).state == UploadTask.State.Complete.value
                    && missing.state == UploadTask.State.NoFile.value);
            // Three requests in all: the task whose file is missing never reached the server.
            assertEquals(3, server.getRequestCount());
            // the missing one is not complete, so the store keeps all four
            assertEquals(4, store().count());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void failedTaskRetriedOnWifi() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        ConnectivityManager network = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, because the periodic retry only restarts tasks
        // on Wi-Fi.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        byte[] photo = jpeg(0xabcdef);
        UploadTask failed = task("failed.jpg", photo, uploadUrl(), sequence());
        // The task is set to Failure before it is added, so the only way it can be uploaded is
        // through the retry.
        failed.state = UploadTask.State.Failure.value;
        Cache.get(IUploadTaskManager.class).addTask(failed);
        // nothing else restarts a failed task: the timer's first run, 10 s after the start, does
        Wait.until(() -> photo(photo) != null, 30);
        // The retried upload must keep the sequence the task was created with.
        assertEquals(failed.sequence, photo(photo).query.get("sequence"));
    }

    @Test
    public void tasksStoredBeforeTheListLoadsStillUpload() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        // The screens are destroyed but the sign-in stays, so the task inserted next exists only
        // in the store.
        App.closeAll();
        String sequence = sequence();
        byte[] left = jpeg(0x123456), added = jpeg(0x654321);
        store().insert(task("stored.jpg", left, uploadUrl(), sequence));
        // the app starts again: a new queue, and a photo is added before its list is read
        Cache.remove(IUploadTaskManager.class);
        IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
        // No home screen is opened here, so the new manager is marked as logged in by hand.
        manager.setLogin(true);
        manager.addTask(task("added.jpg", added, uploadUrl(), sequence));
        manager.check(false);
        // Both photos must reach the backend: the one added to the new queue in memory and the one
        // that was only in the store.
        stored(added);
        stored(left);
    }

    @Test
    public void stopStartsNoQueuedTaskAndCheckResumes() throws Exception {
        App.signIn("anna@example.com", "anna1234");
        CountDownLatch answer = new CountDownLatch(1);
        MockWebServer server = holding(answer, 200);
        try {
            List<UploadTask> tasks = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // 0x111111 times 1, 2 and 3 gives three different images: 0x111111, 0x222222 and
                // 0x333333.
                tasks.add(task("stop" + i + ".jpg", jpeg(0x111111 * (i + 1)), server.url("/upload").toString(), "s"));
            }
            IUploadTaskManager manager = Cache.get(IUploadTaskManager.class);
            manager.addTasks(tasks);
            manager.check(false);
            // Two uploads are held open by the server and the third waits for a slot.
            Wait.until(() -> server.getRequestCount() == 2);
            manager.stopUpload();
            long end = System.currentTimeMillis() + 1000;
            // A full second of wall-clock time passes before the count is checked, so a third
            // request would have had time to appear after stopUpload.
            Wait.until(() -> System.currentTimeMillis() > end);
            assertEquals(2, server.getRequestCount());
            // the stopped ones wait, and go out again at the next check
            manager.check(false);
            // Two more requests go out after the second check, bringing the count to four, while
            // the first two are still held by the latch.
            Wait.until(() -> server.getRequestCount() == 4);
        } finally {
            // Counting down in finally releases any dispatch thread still waiting, so shutdown
            // does not wait on held requests even when an assertion failed.
            answer.countDown();
            server.shutdown();
        }
    }

    /** A server that holds each upload until answer counts down, then answers with code. */
    private static MockWebServer holding(CountDownLatch answer, int code) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // dispatch runs for each request, and getRequestCount already counts a request
                // while its answer is held here.
                answer.await();
                return new MockResponse().setResponseCode(code);
            }
        });
        server.start();
        return server;
    }
}
