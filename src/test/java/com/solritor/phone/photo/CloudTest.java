/*
 * Robolectric tests open the cloud home from the last photo tile of a signed-in account's main
 * screen and check its category rows, a category's photo list, album editing and how one adapter
 * rebinds collage rows. Each test runs against a backend started before it and stopped after it.
 * The static helpers, which other tests in this package reuse, find lists in an activity or
 * dialog, scroll rows into view, tap toolbar entries, answer dialogs, and read what a photo list
 * shows or what the server returns. openCloud stores the signed-in main screen in the shared field
 * main before the category list is waited for.
 */
package com.solritor.phone.photo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solritor.base.Cache;
import com.solritor.module.Photo;
import com.solritor.phone.App;
import com.solritor.phone.R;
import com.solritor.phone.Wait;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.photo.model.LinePhoto;
import com.solritor.phone.photo.net.IPhotoNet;
import com.solritor.phone.photo.net.PhotoIndexResponse;
import com.solritor.phone.photo.net.PhotoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The cloud home (issue 6, job 1) and its albums (job 4), from the home screen of a signed-in
 * account. The static helpers drive the photo screens for the other photo tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTest {
    @Before
    public void startBackend() throws Exception {
        // Each test starts its own backend, so changes a test makes to accounts, such as renamed
        // or deleted albums, are checked against that run's data.
        App.startBackend();
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    static Backend.Account anna() {
        // Returns the backend's own account object; tests read it to see server-side effects and
        // write it, as with a cleared album name, before opening screens.
        return App.backend.accounts.get("anna@example.com");
    }

    /**
     * Static and set by each openCloud call; PhotoViewerTest reads it to inspect the home tiles
     * behind the viewer.
     */
    static MainActivity main;

    /** Signs in as anna and taps the last tile of the home screen's photos. */
    static CloudActivity openCloud() throws Exception {
        main = App.signIn("anna@example.com", "anna1234");
        // With n tiles the cloud tile is at position n - 1, the last one.
        row(list(main, R.id.main_photos), list(main, R.id.main_photos).getAdapter().getItemCount() - 1).performClick();
        CloudActivity cloud = App.await(main, CloudActivity.class);
        // Waiting for rows means the category index has arrived, so names() and
        // CloudActivity.mPhotoIndexResponse can be read right after.
        Wait.until(() -> list(cloud, R.id.cloud_list).getAdapter().getItemCount() > 0);
        return cloud;
    }

    static RecyclerView list(Object screen, int id) {
        // Dialog and Activity share no findViewById supertype, hence the branch; any screen that
        // is not a Dialog is cast to Activity.
        return (RecyclerView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id));
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int pos) {
        // RecyclerView only creates holders for rows in view, so the list is scrolled first and
        // findViewHolderForAdapterPosition is polled until it stops returning null.
        list.scrollToPosition(pos);
        Wait.until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        // Looked up again after the wait because the lambda can only report a boolean.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static List<String> names(CloudActivity cloud) {
        List<String> names = new ArrayList<>();
        // Section header rows are items too, so each name's index here is its adapter position,
        // which openPhotos passes to row().
        for (PhotoIndexResponse.Index index : ((CloudAdapter) list(cloud, R.id.cloud_list).getAdapter()).getItems()) {
            names.add(index.name);
        }
        return names;
    }

    /** Taps a category of the cloud home and waits for its first page. */
    static PhotosActivity openPhotos(CloudActivity cloud, String name) {
        // The name must be present, as indexOf gives -1 otherwise.
        row(list(cloud, R.id.cloud_list), names(cloud).indexOf(name)).performClick();
        return loaded(App.await(cloud, PhotosActivity.class));
    }

    static PhotosActivity loaded(PhotosActivity photos) {
        // At least one item must arrive; the no-more row counts as one.
        Wait.until(() -> !adapter(photos).getItems().isEmpty());
        return photos;
    }

    static PhotosAdapter adapter(PhotosActivity photos) {
        return (PhotosAdapter) list(photos, R.id.container).getAdapter();
    }

    /** The ids of the photos a list shows; -1 stands for the no-more row. */
    static List<Integer> shown(PhotosActivity photos) {
        List<Integer> ids = new ArrayList<>();
        for (Photo p : adapter(photos).getItems()) {
            // Favourites, for example, map to [6, 3, -1]: two photos and the closing no-more row.
            ids.add(p instanceof LinePhoto && ((LinePhoto) p).isNoMore ? -1 : p.id);
        }
        return ids;
    }

    /** What the stand-in holds for a list, asked through the app's own service. */
    static List<Integer> held(String loadBy, int id) {
        List<Integer> ids = new ArrayList<>();
        try {
            // Calls the app's network interface synchronously with execute(); the IOException
            // becomes an AssertionError so callers, Wait lambdas included, need not declare it.
            for (CloudPhoto p : Cache.get(IPhotoNet.class).loadPhoto(new PhotoRequest("t", loadBy, id, 0, 100, false)).execute().body().photos) {
                ids.add(p.id);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /** Taps the toolbar's menu entry with this title. */
    static void tapMenu(Activity screen, int title) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // A one-element array, because the lambda cannot assign a local variable.
        MenuItem[] found = new MenuItem[1];
        Wait.until(() -> {
            for (int i = 0; i < menu.size(); i++) {
                // Every item is compared with the resource string; a later match overwrites an
                // earlier one, and a miss keeps what was found.
                found[0] = screen.getString(title).equals(String.valueOf(menu.getItem(i).getTitle())) ? menu.getItem(i) : found[0];
            }
            return found[0] != null;
        });
        // Dispatches the item as if the user had selected it.
        menu.performIdentifierAction(found[0].getItemId(), 0);
    }

    /** The dialog in front once it shows (the progress dialog of a request in flight aside). */
    static Dialog dialog() {
        // The latest dialog must be showing and must not be a ProgressDialog, so a request's
        // spinner is never returned in place of the sheet or alert behind it.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * button is a Dialog constant such as BUTTON_POSITIVE; the dialog in front must be a support
     * AlertDialog.
     */
    static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
    }

    /** Taps the add row of the move sheet in front and names the new album. */
    static void newAlbum(String name) {
        row(list(dialog(), R.id.group_view), 0).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_new_album_edit)).setText(name);
        // By now the name prompt is the latest dialog, so this confirms the new album's name.
        answer(Dialog.BUTTON_POSITIVE);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTileOpensTheCategoriesAndACategoryItsPhotos() throws Exception {
        CloudActivity cloud = openCloud();
        assertEquals("All Photos", CloudActivity.mPhotoIndexResponse.all.name);
        // Section headers sit at positions 0, 4 and 6, which puts "All Photos" at 1 and "Friends"
        // at 7.
        assertEquals(Arrays.asList(cloud.getString(R.string.cloud_section_mine), "All Photos", "My Favorite", "Albums",
                cloud.getString(R.string.cloud_section_types), "Videos", cloud.getString(R.string.cloud_section_people), "Friends"), names(cloud));
        // "All Photos" is a picture row without an icon, "Friends" the collage of faces.
        View all = row(list(cloud, R.id.cloud_list), 1);
        assertEquals(View.GONE, all.findViewById(R.id.item_icon).getVisibility());
        // item_num holds the category's photo count as text.
        assertEquals("5", text(all, R.id.item_num));
        // Only the collage layout holds a fourth picture view, so its presence proves the row
        // type.
        assertNotNull(row(list(cloud, R.id.cloud_list), 7).findViewById(R.id.item_pic_4));

        PhotosActivity favourites = openPhotos(cloud, "My Favorite");
        assertEquals("My Favorite", favourites.getTitle().toString());
        assertEquals(Arrays.asList(6, 3, -1), shown(favourites));
    }

    @Test
    public void albumsAreRenamedDeletedAndOpened() throws Exception {
        CloudActivity cloud = openCloud();
        row(list(cloud, R.id.cloud_list), names(cloud).indexOf("Albums")).performClick();
        RecyclerView albums = list(cloud, R.id.album_list);
        Wait.until(() -> albums.getVisibility() == View.VISIBLE && albums.getAdapter().getItemCount() == 2);
        // An album's name appears as the hint of its EditText, not as its text.
        assertEquals("Holidays", ((EditText) row(albums, 0).findViewById(R.id.item_name)).getHint().toString());
        assertEquals("2", text(row(albums, 0), R.id.item_num));

        tapMenu(cloud, R.string.cloud_album_edit);
        // Edit mode enables the name fields; rows are tapped only after that.
        Wait.until(() -> row(albums, 0).findViewById(R.id.item_name).isEnabled());
        row(albums, 0).performClick();
        ((EditText) row(albums, 0).findViewById(R.id.item_name)).setText("Summer");
        row(albums, 1).findViewById(R.id.item_delete).performClick();
        answer(Dialog.BUTTON_POSITIVE);
        // Both the server's album count and the adapter must drop to one, so the deletion is
        // checked on both sides.
        Wait.until(() -> anna().albums.size() == 1 && albums.getAdapter().getItemCount() == 1);
        tapMenu(cloud, R.string.cloud_album_done);
        // Waited for after tapping done, where the typed name reaches the server.
        Wait.until(() -> "Summer".equals(anna().albums.get(0).name));

        row(albums, 0).performClick();
        PhotosActivity album = loaded(App.await(cloud, PhotosActivity.class));
        assertEquals("Summer", album.getTitle().toString());
        assertEquals(Arrays.asList(4, 1, -1), shown(album));
        // The server's copy of the renamed album holds the same photos the list shows.
        assertEquals(Arrays.asList(4, 1), held("group", anna().albums.get(0).id));
    }

    /**
     * Builds an index entry whose picture list repeats one avatar URL pictures times.
     */
    static PhotoIndexResponse.Index collage(String name, int pictures) {
        PhotoIndexResponse.Index index = new PhotoIndexResponse.Index();
        index.name = name;
        index.photos = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            index.photos.add(Backend.BASE + "/files/avatar/a1002.png?kind=avatar");
        }
        return index;
    }

    @Test
    public void aCollageRowReusedForFewerPicturesHidesTheRest() throws Exception {
        CloudAdapter rows = new CloudAdapter();
        rows.setItems(Arrays.asList(collage("Friends", 4), collage("Face", 2)));
        // The holder is created with row 0's view type, the four-picture collage, and then reused
        // for row 1.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(new FrameLayout(App.app()), rows.getItemViewType(0));
        rows.onBindViewHolder(holder, 0);
        // Binding a two-picture row into a holder that showed four must hide pictures 3 and 4;
        // INVISIBLE keeps their space in the layout.
        rows.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_pic_2).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.item_pic_3).getVisibility());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.item_pic_4).getVisibility());
    }

    @Test
    public void anAlbumWithoutANameIsNamedInEditMode() throws Exception {
        // Clearing the name before the index loads makes the list fall back to the "Unnamed" hint.
        anna().albums.get(0).name = null;
        CloudActivity cloud = openCloud();
        row(list(cloud, R.id.cloud_list), names(cloud).indexOf("Albums")).performClick();
        RecyclerView albums = list(cloud, R.id.album_list);
        Wait.until(() -> albums.getVisibility() == View.VISIBLE && albums.getAdapter().getItemCount() == 2);
        assertEquals("Unnamed", ((EditText) row(albums, 0).findViewById(R.id.item_name)).getHint().toString());
        tapMenu(cloud, R.string.cloud_album_edit);
        Wait.until(() -> row(albums, 0).findViewById(R.id.item_name).isEnabled());
        row(albums, 0).performClick();
        ((EditText) row(albums, 0).findViewById(R.id.item_name)).setText("Summer");
        tapMenu(cloud, R.string.cloud_album_done);
        Wait.until(() -> "Summer".equals(anna().albums.get(0).name));
    }
}
