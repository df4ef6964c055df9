/*
 * Robolectric tests open the photo viewer from lists of the cloud home, through the CloudTest and
 * PhotosTest helpers. They check rotating, favouriting, confirmed deleting, moving between albums,
 * GIF display, and video download and playback. Assertions compare what the screens show with the
 * backend account's data, read either directly or through the app's network service. Helpers here
 * wait for the viewer's loading indicator to hide, judge orientation from the shown drawable, and
 * pick albums on the move sheet.
 */
package com.solritor.phone.photo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.Backend;

import static com.solritor.phone.photo.CloudTest.anna;
import static com.solritor.phone.photo.CloudTest.answer;
import static com.solritor.phone.photo.CloudTest.dialog;
import static com.solritor.phone.photo.CloudTest.held;
import static com.solritor.phone.photo.CloudTest.list;
import static com.solritor.phone.photo.CloudTest.names;
import static com.solritor.phone.photo.CloudTest.newAlbum;
import static com.solritor.phone.photo.CloudTest.loaded;
import static com.solritor.phone.photo.CloudTest.openCloud;
import static com.solritor.phone.photo.CloudTest.openPhotos;
import static com.solritor.phone.photo.CloudTest.row;
import static com.solritor.phone.photo.CloudTest.shown;
import static com.solritor.phone.photo.PhotosTest.back;
import static com.solritor.phone.photo.PhotosTest.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The photo viewer (issue 6, job 3), opened from a list of the cloud home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    @Before
    public void startBackend() throws Exception {
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    static void loadedIn(Activity viewer) {
        // The base loading view turns GONE once the photo has been loaded.
        Wait.until(() -> viewer.findViewById(R.id.activity_base_loading).getVisibility() == View.GONE);
    }

    static boolean upright(Activity viewer) {
        Drawable d = ((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable();
        // Portrait means narrower than tall; a square picture counts as not upright.
        return d.getIntrinsicWidth() < d.getIntrinsicHeight();
    }

    /** Moves the viewer's photo to the albums of these names through the move sheet. */
    static void move(PhotoPreViewActivity viewer, String... names) {
        viewer.findViewById(R.id.iv_move).performClick();
        Dialog sheet = dialog();
        // Items are read once, so each index i matches the adapter position passed to row().
        List<PhotoIndexItemResponse.Item> items = ((CloudAlbumListAdapter) list(sheet, R.id.group_view).getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (Arrays.asList(names).contains(items.get(i).name)) {
                // Only rows whose names are listed are tapped; the others stay as the sheet opened
                // them.
                row(list(sheet, R.id.group_view), i).performClick();
            }
        }
        // Confirms the selection and sends the move.
        sheet.findViewById(R.id.move_group).performClick();
    }

    @Test
    public void turnsRotatesFavoursAndDeletesAfterTheConfirm() throws Exception {
        PhotosActivity all = openPhotos(openCloud(), "All Photos");
        PhotoPreViewActivity viewer = view(all, 1);
        loadedIn(viewer);
        // Photo 5 is a landscape picture stored turned by 90 degrees.
        Backend.Photo five = anna().photos.get(3);
        // Shown upright although stored turned, so the viewer applies the stored angle before
        // display.
        assertTrue(upright(viewer));
        viewer.findViewById(R.id.iv_rotate).performClick();
        assertFalse(upright(viewer));
        // One tap adds 90 degrees on the server, taking the stored 90 to 180.
        Wait.until(() -> five.angle == 180);
        // The home screen behind follows the RotateEvent.
        for (CloudPhoto tile : ((BaseListAdapter<CloudPhoto>) list(CloudTest.main, R.id.main_photos).getAdapter()).getItems()) {
            // Only tile 5 takes the new angle; every other tile must stay at 0.
            assertEquals(tile.id == 5 ? 180 : 0, tile.angle);
        }

        viewer.findViewById(R.id.iv_favorite).performClick();
        // Both the server record and the viewer's static photo must flip, and they must flip back
        // on the second tap.
        Wait.until(() -> five.favorite && PhotoPreViewActivity.photo.favorite);
        viewer.findViewById(R.id.iv_favorite).performClick();
        Wait.until(() -> !five.favorite && !PhotoPreViewActivity.photo.favorite);

        viewer.findViewById(R.id.iv_delete).performClick();
        answer(Dialog.BUTTON_NEGATIVE);
        viewer.findViewById(R.id.iv_delete).performClick();
        // Checked while the second confirm is still open: the cancelled first delete left photo 5
        // on the server.
        assertEquals(Arrays.asList(6, 5, 4, 3, 1), held("all", 0));
        answer(Dialog.BUTTON_POSITIVE);
        back(viewer, all);
        // After the confirmed delete the list drops photo 5 and keeps the no-more row.
        assertEquals(Arrays.asList(6, 4, 3, 1, -1), shown(all));
        assertEquals(Arrays.asList(6, 4, 3, 1), held("all", 0));
    }

    @Test
    public void aVideoIsDownloadedThenPlayedAndAGifShown() throws Exception {
        byte[] clip = new byte[50000];
        // A fixed seed makes the clip's 50000 bytes the same on every run, so the downloaded file
        // can be compared byte for byte.
        new Random(6).nextBytes(clip);
        Backend.Photo video = App.backend.newPhoto(anna(), clip, "mp4");
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", gif);
        App.backend.newPhoto(anna(), gif.toByteArray(), "gif");
        PhotosActivity all = openPhotos(openCloud(), "All Photos");

        // The GIF was added last and shows first at position 0; the video sits at position 1.
        PhotoPreViewActivity viewer = view(all, 0);
        loadedIn(viewer);
        assertTrue(((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable() instanceof GifDrawable);
        viewer.findViewById(R.id.iv_back).performClick();
        back(viewer, all);

        File file = new File(CloudPhoto.getVedioDirectoryPath(), video.uuid + ".mp4");
        assertTrue(file.getPath().endsWith("Movies/Catch/" + file.getName()));
        // Robolectric's ShadowMediaPlayer is told that the file's path is a 1000 ms clip with no
        // preparation delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PhotoPreViewActivity player = view(all, 1);
        // Videos hide the rotate button.
        assertEquals(View.GONE, player.findViewById(R.id.iv_rotate).getVisibility());
        // Played once prepared: the still picture gives way to the video.
        Wait.until(() -> player.findViewById(R.id.photo_view).getVisibility() == View.GONE);
        // The downloaded file must equal the clip sent to the backend.
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, player.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aMovedPhotoLeavesOnlyTheAlbumItWasTakenOutOf() throws Exception {
        // Two more photos, so that the album made below is album 12.
        App.backend.newPhoto(anna(), Backend.png("#000000", 4, 4), "png");
        App.backend.newPhoto(anna(), Backend.png("#FFFFFF", 4, 4), "png");
        CloudActivity cloud = openCloud();
        row(list(cloud, R.id.cloud_list), names(cloud).indexOf("Albums")).performClick();
        Wait.until(() -> list(cloud, R.id.album_list).getAdapter().getItemCount() == 2);
        row(list(cloud, R.id.album_list), 0).performClick();
        PhotosActivity holidays = loaded(App.await(cloud, PhotosActivity.class));
        // The first album holds photos 4 and 1.
        assertEquals(Arrays.asList(4, 1, -1), shown(holidays));

        // Position 1 is photo 1.
        PhotoPreViewActivity viewer = view(holidays, 1);
        viewer.findViewById(R.id.iv_move).performClick();
        newAlbum("Twelve");
        Wait.until(() -> anna().albums.size() == 3);
        // The third album gets id 12.
        assertEquals(12, anna().albums.get(2).id);
        // Closes the move sheet still showing after the album was made.
        dialog().cancel();
        // Into 12 and still in 2: the photo stays shown.
        move(viewer, "Twelve", "Holidays");
        // The server's album 12 now holds photo 1; staying in album 2 keeps the viewer open.
        Wait.until(() -> held("group", 12).contains(1));
        assertFalse(viewer.isFinishing());
        // Out of 2 into 12 only: it leaves the album, though "12" holds a "2".
        move(viewer, "Twelve");
        back(viewer, holidays);
        // Photo 1 has left the album's list.
        assertEquals(Arrays.asList(4, -1), shown(holidays));
        // Into "All Photos" only: out of the album, into none.
        viewer = view(holidays, 0);
        move(viewer, "All Photos");
        back(viewer, holidays);
        assertEquals(Collections.singletonList(-1), shown(holidays));
        // Album 2 is empty on the server as well.
        assertEquals(Collections.emptyList(), held("group", 2));

        // Moving from another list never hides the photo.
        cloud.onBackPressed();
        viewer = view(openPhotos(cloud, "My Favorite"), 0);
        move(viewer, "Twelve");
        Wait.until(() -> held("group", 12).contains(6));
        // Photo 6 is moved from favourites, and the viewer stays open.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aVideoTheServerNoLongerHasEndsItsProgress() throws Exception {
        Backend.Photo video = App.backend.newPhoto(anna(), new byte[5000], "mp4");
        // Pointing the URL at a file the server lacks makes the download fail.
        video.url = video.url.replace(video.id + ".mp4", "gone.mp4");
        PhotoPreViewActivity player = view(openPhotos(openCloud(), "All Photos"), 0);
        // The progress view still hides after the failed download.
        Wait.until(() -> player.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        // No partial file is left at the video's path.
        assertFalse(PhotoPreViewActivity.photo.getFile().exists());
    }
}
