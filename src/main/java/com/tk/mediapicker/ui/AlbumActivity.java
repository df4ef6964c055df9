/*
 * Loads every image and video row from the media store on a pool thread, groups them into an
 * all-media folder plus one folder per parent directory, and hands them to the folder list and the
 * photo grid on the UI thread. The grid's adapter holds the chosen items; taps toggle them there,
 * and onChoose refreshes the Done button and the select-all label from that list. The folder list
 * opens over the grid with a mask behind it, and a tap on the mask, the folder name or back closes
 * it. Done returns the chosen paths; back with no folder list open cancels.
 */
package com.tk.mediapicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.util.ThreadPoolUtil;
import com.tk.mediapicker.MediaPicker;
import com.tk.mediapicker.R;
import com.tk.mediapicker.bean.FolderBean;
import com.tk.mediapicker.bean.MediaBean;
import com.tk.mediapicker.ui.adapter.AlbumFolderAdapter;
import com.tk.mediapicker.ui.adapter.AlbumPhotosAdapter;
import com.tk.mediapicker.utils.FolderUtils;
import com.tk.mediapicker.utils.MediaUtils;
import com.tk.mediapicker.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker screen: the device's photos and videos from the media store in a grid, newest first,
 * by folder; several can be chosen and their paths are returned under MediaPicker.EXTRA_RESULT.
 */
public class AlbumActivity extends AppCompatActivity implements View.OnClickListener, AlbumPhotosAdapter.OnPhotoChooselistener {
    /**
     * Passed both to the adapter and to the grid's span count, so the two stay one value.
     */
    private static final int COLUMNS = 4;
    /**
     * Row count handed to FolderUtils.setFolderHeight each time the folder list opens.
     */
    private static final int FOLDER_ROWS = 5;

    private AlbumPhotosAdapter mPhotosAdapter;
    private AlbumFolderAdapter mFolderAdapter;
    private RecyclerView mFolderList;
    private View mFolderMask;
    private TextView mTitle, mDone, mFolderName, mSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // colors[0] tints the title bar and colors[1] the bottom bar; the base colour is whatever
        // MediaPicker.setThemeColor stored last.
        int[] colors = ThemeUtils.initNewColor(ThemeUtils.themeColor);
        findViewById(R.id.album_title_bar).setBackgroundColor(colors[0]);
        findViewById(R.id.album_bottom_bar).setBackgroundColor(colors[1]);
        mTitle = findViewById(R.id.album_title);
        mDone = findViewById(R.id.album_done);
        mFolderName = findViewById(R.id.album_folder_name);
        mSelectAll = findViewById(R.id.album_select_all);
        mFolderMask = findViewById(R.id.album_folder_mask);
        mFolderList = findViewById(R.id.album_folders);
        findViewById(R.id.album_back).setOnClickListener(this);
        mDone.setOnClickListener(this);
        mFolderName.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mFolderMask.setOnClickListener(this);

        mPhotosAdapter = new AlbumPhotosAdapter(this, COLUMNS);
        mPhotosAdapter.setOnPhotoChooselistener(this);
        mPhotosAdapter.setCallback(new BaseListAdapter.OnClickItem<MediaBean>() {
            @Override
            public void onClickItem(int position, MediaBean item, View v) {
                List<MediaBean> chosen = mPhotosAdapter.getmChoosePhotos();
                // This toggles the choice: remove succeeds only if the item was already chosen.
                // MediaBean compares by path, so the same file reached through another folder
                // counts as the same choice.
                if (!chosen.remove(item)) {
                    chosen.add(item);
                }
                mPhotosAdapter.notifyDataSetChanged();
                onChoose(chosen.size());
            }
        });
        RecyclerView photos = findViewById(R.id.album_photos);
        photos.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        photos.setAdapter(mPhotosAdapter);

        mFolderAdapter = new AlbumFolderAdapter();
        mFolderAdapter.setCallback(new BaseListAdapter.OnClickItem<FolderBean>() {
            @Override
            public void onClickItem(int position, FolderBean item, View v) {
                showFolder(item);
                showFolders(false);
            }
        });
        mFolderList.setLayoutManager(new LinearLayoutManager(this));
        mFolderList.setAdapter(mFolderAdapter);

        // Sets the empty-state labels, with Done disabled, before the media arrive asynchronously.
        onChoose(0);
        load(getIntent().getBooleanExtra(MediaPicker.EXTRA_SHOW_GIF, true));
    }

    private void load(final boolean showGif) {
        ThreadPoolUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<MediaBean> all = new ArrayList<>();
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, showGif, all);
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, showGif, all);
                // Each query is ordered only within its own table, so the merged list is sorted
                // again by date added, newest first.
                Collections.sort(all, new Comparator<MediaBean>() {
                    @Override
                    public int compare(MediaBean a, MediaBean b) {
                        return Long.compare(b.date, a.date);
                    }
                });
                final List<FolderBean> folders = new ArrayList<>();
                // The all-media folder always comes first, even when nothing was found, which lets
                // the UI step open folders.get(0).
                FolderBean allFolder = new FolderBean(getString(R.string.picker_all_media));
                allFolder.medias = all;
                folders.add(allFolder);
                // LinkedHashMap keeps folders in the order of their newest item, and adding in
                // sorted order keeps each folder newest first. Example: a.jpg in /DCIM/Camera
                // (newest), b.mp4 in /Movies and c.jpg in /DCIM/Camera give All [a, b, c], Camera
                // [a, c] and Movies [b].
                Map<String, FolderBean> byDir = new LinkedHashMap<>();
                for (MediaBean media : all) {
                    File dir = new File(media.getPath()).getParentFile();
                    // Keyed by the full parent path, so two directories with the same name stay
                    // separate folders though they show the same name; a path without a parent
                    // goes under "/".
                    String key = dir == null ? "" : dir.getPath();
                    FolderBean folder = byDir.get(key);
                    if (folder == null) {
                        folder = new FolderBean(dir == null ? "/" : dir.getName());
                        byDir.put(key, folder);
                        folders.add(folder);
                    }
                    folder.medias.add(media);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the query ran; its views are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        mFolderAdapter.setItems(folders);
                        showFolder(folders.get(0));
                    }
                });
            }
        });
    }

    /**
     * Reads one media store table through its content provider; GIFs are skipped unless showGif.
     */
    private void query(Uri uri, boolean video, boolean showGif, List<MediaBean> out) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
            // column; the finally block still closes the cursor.
            int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int mime = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
            int date = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                // Rows without a file path are skipped, and GIFs are recognised by MIME type, not
                // by extension.
                if (path == null || (!showGif && "image/gif".equals(cursor.getString(mime)))) {
                    continue;
                }
                // The video flag comes from which table was queried, not from the row.
                out.add(new MediaBean(path, video, cursor.getLong(date)));
            }
        } finally {
            cursor.close();
        }
    }

    private void showFolder(FolderBean folder) {
        mTitle.setText(folder.name);
        mFolderName.setText(folder.name);
        mPhotosAdapter.setItems(folder.medias);
        // Recomputes the labels for the new folder's items, since allChosen depends on what the
        // grid now shows.
        onChoose(mPhotosAdapter.getmChoosePhotos().size());
    }

    private void showFolders(boolean show) {
        if (show) {
            // The height is set only when opening; closing just hides the list.
            FolderUtils.setFolderHeight(mFolderList, FOLDER_ROWS);
        }
        mFolderList.setVisibility(show ? View.VISIBLE : View.GONE);
        mFolderMask.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean allChosen() {
        // An empty folder counts as not all chosen, so the label offers select-all; containsAll
        // matches by path through MediaBean.equals.
        return !mPhotosAdapter.getItems().isEmpty() && mPhotosAdapter.getmChoosePhotos().containsAll(mPhotosAdapter.getItems());
    }

    @Override
    public void onChoose(int chooseCount) {
        mDone.setEnabled(chooseCount > 0);
        // For example, three chosen items give the counted Done text with 3 filled in, while zero
        // gives the plain text and a disabled button.
        mDone.setText(chooseCount > 0 ? getString(R.string.picker_done_count, chooseCount) : getString(R.string.picker_done));
        mSelectAll.setText(allChosen() ? R.string.picker_unselect_all : R.string.picker_select_all);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.album_done) {
            Intent data = new Intent();
            data.putStringArrayListExtra(MediaPicker.EXTRA_RESULT, MediaUtils.beanToPathList(mPhotosAdapter.getmChoosePhotos()));
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.album_select_all) {
            // Passes whether everything shown is already chosen, so the same button works both
            // ways, matching the label onChoose set.
            mPhotosAdapter.selectAll(allChosen());
        } else {
            // The remaining clicks are the folder name and the mask, and each toggles the folder
            // list, so a tap on the mask closes it.
            showFolders(mFolderList.getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder list before it can leave the screen.
        if (mFolderList.getVisibility() == View.VISIBLE) {
            showFolders(false);
        } else {
            super.onBackPressed();
        }
    }
}
