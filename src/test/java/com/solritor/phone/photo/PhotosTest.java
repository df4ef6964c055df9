/*
 * Drives the photo list screen under Robolectric, against a backend started before each test and
 * stopped after it. Most steps go through CloudTest's static helpers, which open the cloud home,
 * open a named list, read the ids the list shows, tap menu items and answer dialogs. Robolectric
 * does not pause or resume activities on its own when one starts another, so view and back do that
 * part. The list is paused as the viewer opens. On back it receives the viewer's result code and
 * is then resumed, in that order, so its return handling runs as on a device.
 */
package com.solritor.phone.photo;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.custom.PlayGroupAlertDialog;
import com.solritor.phone.main.HomeTest;
import com.solritor.phone.photo.model.CloudPhoto;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;

import static com.solritor.phone.photo.CloudTest.adapter;
import static com.solritor.phone.photo.CloudTest.anna;
import static com.solritor.phone.photo.CloudTest.answer;
import static com.solritor.phone.photo.CloudTest.dialog;
import static com.solritor.phone.photo.CloudTest.held;
import static com.solritor.phone.photo.CloudTest.list;
import static com.solritor.phone.photo.CloudTest.newAlbum;
import static com.solritor.phone.photo.CloudTest.openCloud;
import static com.solritor.phone.photo.CloudTest.openPhotos;
import static com.solritor.phone.photo.CloudTest.row;
import static com.solritor.phone.photo.CloudTest.shown;
import static com.solritor.phone.photo.CloudTest.tapMenu;
import static com.solritor.phone.photo.CloudTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list of photos (issue 6, job 2): pages, reload, select mode, delete, move, play, and what the
 * viewer changed. The static helpers open and close the viewer the way the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
    /**
     * Runs before every test rather than once per class, so data a test adds, such as the sixty
     * photos below, lives inside its own start and stop pair.
     */
    @Before
    public void startBackend() throws Exception {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    /** Taps a photo; the list goes behind the viewer. */
    static PhotoPreViewActivity view(PhotosActivity photos, int pos) {
        row(list(photos, R.id.container), pos).performClick();
        // The click only requests the viewer, so the list is paused here, before the wait, and is
        // already behind when the viewer is returned.
        new Instrumentation().callActivityOnPause(photos);
        return App.await(photos, PhotoPreViewActivity.class);
    }

    /** The viewer has closed: its result goes to the list, which comes back to the front. */
    static void back(PhotoPreViewActivity viewer, PhotosActivity photos) {
        // The result code is read only once the viewer is finishing, after its back tap has set
        // it.
        Wait.until(viewer::isFinishing);
        // The request intent names the viewer class so Robolectric can match it to the list's
        // pending request; only the result code is passed, with no data intent.
        shadowOf(photos).receiveResult(new Intent(photos, PhotoPreViewActivity.class), shadowOf(viewer).getResultCode(), null);
        // Resume comes after the result, the order in which the system calls onActivityResult and
        // onResume.
        new Instrumentation().callActivityOnResume(photos);
    }

    static void touch(View view, int action, float y) {
        // Down and event time are 0, x is fixed at 100 and meta state is 0, so only the action and
        // y vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void pagesToTheNoMoreRowAndReloadsOnPull() throws Exception {
        // The sixty new photos sort before the seeded ones: the first page holds 60 rows, newest
        // first, so its top id is 69.
        for (int i = 0; i < 60; i++) {
            App.backend.newPhoto(anna(), Backend.png("#90A4AE", 8, 8), "png");
        }
        PhotosActivity photos = openPhotos(openCloud(), "All Photos");
        RecyclerView grid = list(photos, R.id.container);
        assertEquals(60, shown(photos).size());
        // The cast unboxes the Integer so assertEquals(long, long) is chosen; without it the call
        // is ambiguous with assertEquals(Object, Object).
        assertEquals(69, (int) shown(photos).get(0));
        // The next page arrives asynchronously, so the scroll repeats inside the wait. Worked: 60
        // rows plus the seeded 6, 5, 4, 3, 1 and the closing -1 make 66.
        Wait.until(() -> {
            grid.scrollBy(0, 3000);
            return shown(photos).size() == 66;
        });
        assertEquals(Arrays.asList(6, 5, 4, 3, 1, -1), shown(photos).subList(60, 66));

        // Added after the list loaded, this photo (id 70) can only show after a reload.
        App.backend.newPhoto(anna(), Backend.png("#90A4AE", 9, 9), "png");
        grid.scrollToPosition(0);
        // A pull only starts when the list cannot scroll further up, so the top must be reached
        // first.
        Wait.until(() -> !grid.canScrollVertically(-1));
        View pull = photos.findViewById(R.id.refresh_layout);
        // The short move from 10 to 60 starts the drag, the move to 900 pulls far enough to
        // refresh, and the up releases it.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 60);
        touch(pull, MotionEvent.ACTION_MOVE, 900);
        touch(pull, MotionEvent.ACTION_UP, 900);
        // The reload replaces both pages: 60 rows again, now topped by 70.
        Wait.until(() -> shown(photos).size() == 60 && shown(photos).get(0) == 70);
    }

    @Test
    public void chosenPhotosAreDeletedAndMovedToANewAlbum() throws Exception {
        PhotosActivity photos = openPhotos(openCloud(), "All Photos");
        RecyclerView grid = list(photos, R.id.container);
        // In select mode a tap chooses a row instead of opening the viewer; here the two newest
        // rows are chosen.
        tapMenu(photos, R.string.photos_select);
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        assertEquals(photos.getString(R.string.photos_chosen, 2), photos.getTitle().toString());
        photos.findViewById(R.id.iv_delete).performClick();
        answer(Dialog.BUTTON_POSITIVE);
        Wait.until(() -> shown(photos).equals(Arrays.asList(4, 3, 1, -1)));
        // The backend's own list for "all" agrees with the screen after the two deletions.
        assertEquals(Arrays.asList(4, 3, 1), held("all", 0));
        assertEquals(View.GONE, photos.findViewById(R.id.bottom_sheet).getVisibility());

        tapMenu(photos, R.string.photos_select);
        // Select all, then a tap on row 0 unchooses id 4, leaving 3 and 1 chosen.
        tapMenu(photos, R.string.photos_select_all);
        row(grid, 0).performClick();
        photos.findViewById(R.id.iv_move).performClick();
        // The move sheet is held before newAlbum runs, so the checks below look at this sheet
        // whatever dialog is latest afterwards.
        Dialog sheet = dialog();
        newAlbum("Trip");
        // Once the new album exists the sheet lists four rows, with the new album at row 1.
        Wait.until(() -> sheet.isShowing() && list(sheet, R.id.group_view).getAdapter().getItemCount() == 4);
        assertEquals("Trip", text(row(list(sheet, R.id.group_view), 1), R.id.item_name));
        row(list(sheet, R.id.group_view), 1).performClick();
        sheet.findViewById(R.id.move_group).performClick();
        // The move is done when select mode ends, seen as the adapter reporting itself not
        // enabled.
        Wait.until(() -> !adapter(photos).isEnable());
        // Only 3 and 1 went to the new album, the third of anna()'s albums; moving leaves them in
        // the all-photos list.
        assertEquals(Arrays.asList(3, 1), held("group", anna().albums.get(2).id));
        assertEquals(Arrays.asList(4, 3, 1, -1), shown(photos));
    }

    @Test
    public void playsTheListOnTheChosenDevice() throws Exception {
        openPhotos(openCloud(), "My Favorite").findViewById(R.id.iv_paly).performClick();
        RecyclerView devices = list(dialog(), R.id.device_list);
        Wait.until(() -> devices.getAdapter().getItemCount() == 2);
        assertEquals("Kitchen", text(row(devices, 1), R.id.item_name));
        // Only the chosen device (0002) gets the list to play; the other stays idle, and the toast
        // counts one device.
        row(devices, 1).performClick();
        answer(Dialog.BUTTON_POSITIVE);
        Wait.until(() -> "favorite:0".equals(App.backend.devices.get("H7101-0002").playing));
        assertNull(App.backend.devices.get("H7101-0001").playing);
        Wait.until(() -> "playing on 1 device(s)".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followsWhatTheViewerChanged() throws Exception {
        CloudActivity cloud = openCloud();
        PhotosActivity favourites = openPhotos(cloud, "My Favorite");
        // The first favourite opens in the viewer; its favourite button clears the flag on the
        // viewer's static photo once the change lands.
        PhotoPreViewActivity viewer = view(favourites, 0);
        viewer.findViewById(R.id.iv_favorite).performClick();
        Wait.until(() -> !PhotoPreViewActivity.photo.favorite);
        viewer.findViewById(R.id.iv_back).performClick();
        // After back the list has dropped that photo, and the account's record agrees.
        back(viewer, favourites);
        assertEquals(Arrays.asList(3, -1), shown(favourites));
        assertFalse(anna().photos.get(4).favorite);
        // The cloud home behind follows the ReSetEvent.
        Wait.until(() -> CloudActivity.mPhotoIndexResponse.favorite.num == 1);

        // A new album made in the viewer changes no photo of the list, which reloads when back.
        anna().photos.get(3).favorite = true;
        // The favourite set just above goes straight into the backend data with no event, so the
        // list can only show it through the reload on return, seen as the extra id 5.
        viewer = view(favourites, 0);
        viewer.findViewById(R.id.iv_move).performClick();
        newAlbum("Later");
        // The album count reaches three once the new album is saved; the move sheet is then
        // cancelled without moving anything.
        Wait.until(() -> anna().albums.size() == 3);
        dialog().cancel();
        viewer.findViewById(R.id.iv_back).performClick();
        back(viewer, favourites);
        Wait.until(() -> shown(favourites).equals(Arrays.asList(5, 3, -1)));
    }

    @Test
    public void aTileReboundToAGifDropsTheStillItWasLoading() throws Exception {
        // The gif is the newest photo, so it sits at position 0 with a still at position 1.
        App.backend.newPhoto(anna(), HomeTest.gif(), "gif");
        PhotosActivity photos = openPhotos(openCloud(), "All Photos");
        PhotosAdapter tiles = adapter(photos);
        // A tile of view type 2 is bound to the still and then rebound to the gif before the
        // still's load can finish.
        RecyclerView.ViewHolder tile = tiles.onCreateViewHolder(list(photos, R.id.container), 2);
        tiles.onBindViewHolder(tile, 1);
        tiles.onBindViewHolder(tile, 0);
        ImageView view = tile.itemView.findViewById(R.id.item_photo);
        CloudPhoto still = (CloudPhoto) tiles.getItem(1);
        // Loading the same still thumbnail at its angle, and waiting for it, gives the tile's
        // earlier load time to complete; the tile must still carry no photo_flag tag.
        Drawable[] loaded = HomeTest.still(photos, still.getThumbnail(), still.angle);
        Wait.until(() -> loaded[0] != null);
        assertNull(view.getTag(R.string.photo_flag));
    }

    /** The play dialog closed with back before its list came leaves the event bus, and shows again. */
    @Test
    public void playDialogClosedEarlyShowsAgain() throws Exception {
        PlayGroupAlertDialog play = new PlayGroupAlertDialog(openPhotos(openCloud(), "My Favorite"), null);
        play.show();
        // Back closes the dialog before its device list has come; idling the main looper runs the
        // dismiss work.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Once closed it is off the event bus, and a second show still fills the device list with
        // both entries.
        assertFalse(EventBus.getDefault().isRegistered(play));
        play.show();
        Wait.until(() -> list(dialog(), R.id.device_list).getAdapter().getItemCount() == 2);
    }
}
