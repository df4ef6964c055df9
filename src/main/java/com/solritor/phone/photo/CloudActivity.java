/*
 * Shows the cloud photo home as a two-column grid of category entries under full-width section
 * headers, built from the index reply. A second grid, the albums, takes its place when the group
 * entry is tapped. Other categories, and albums outside edit mode, open PhotosActivity. The menu
 * toggles edit mode: leaving it through Done sends the renamed albums. A delete goes through a
 * confirm dialog and a remove request, and a successful removal drops the row and reloads the
 * index. Replies come in through the event bus and are used only for transactions this screen
 * created. A ReSetEvent from another screen reloads the index, and also the albums when they are
 * shown and not being edited.
 */
package com.solritor.phone.photo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solritor.base.Cache;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JsonUtil;
import com.solritor.phone.AppConstants;
import com.solritor.phone.R;
import com.solritor.phone.custom.SpaceItemDecoration;
import com.solritor.phone.custom.view.ActionBarActivity;
import com.solritor.phone.photo.model.LoadByModel;
import com.solritor.phone.photo.model.ReSetEvent;
import com.solritor.phone.photo.net.IPhotoNet;
import com.solritor.phone.photo.net.PhotoIndexItemRequest;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;
import com.solritor.phone.photo.net.PhotoIndexResponse;
import com.solritor.phone.photo.net.RemoveGroupRequest;
import com.solritor.phone.photo.net.RenameGroupResponse;
import com.solritor.phone.util.AlertDialogUtil;
import com.solritor.phone.util.InputUtil;
import com.solritor.phone.util.ResUtil;
import com.solritor.phone.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cloud home: the categories of photo/index_app in sections; a category opens its photos, and
 * "Albums" turns the screen into the album grid (edit mode renames and deletes).
 */
public class CloudActivity extends ActionBarActivity {

    /**
     * The last index_app reply; the photo screens read its "all" entry for the move sheet.
     */
    public static PhotoIndexResponse mPhotoIndexResponse;

    /**
     * Id of the Edit/Done menu item, which is added only while the albums are shown.
     */
    private static final int MENU_EDIT = 1;
    /**
     * load_by for the video category.
     */
    private static final String LOAD_BY_VIDEO = "video";

    private RecyclerView cloud_list;
    private RecyclerView album_list;
    private CloudAdapter mCloudAdapter;
    private CloudAlbumAdapter mAlbumAdapter;
    /**
     * The load_by of each category entry shown.
     */
    private final Map<PhotoIndexResponse.Index, String> loadBys = new HashMap<>();

    @Override
    protected int getContent() {
        return R.layout.activity_cloud;
    }

    @Override
    protected String getAcivityTitle() {
        return getString(R.string.cloud_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloud_list = findViewById(R.id.cloud_list);
        album_list = findViewById(R.id.album_list);
        int space = ResUtil.getDimensionPixelSize(R.dimen.space_7_5dp);
        // Three gaps (left, middle and right) are taken from the screen width and the rest is
        // split over two columns: at 1080px wide with a 20px space, each cell is (1080 - 60) / 2 =
        // 510px high.
        int itemHeight = (ResUtil.getWidthPixels() - space * 3) / 2;

        mCloudAdapter = new CloudAdapter();
        mCloudAdapter.setItemHeight(itemHeight);
        mCloudAdapter.setCallback(new BaseListAdapter.OnClickItem<PhotoIndexResponse.Index>() {
            @Override
            public void onClickItem(int position, PhotoIndexResponse.Index item, View v) {
                openCategory(item);
            }
        });
        // Two columns; the lookup below widens headers to both.
        GridLayoutManager cloudLayout = new GridLayoutManager(this, 2);
        cloudLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers take the whole row.
                return mCloudAdapter.getItem(position).id == PhotoIndexResponse.Index.TYPE ? 2 : 1;
            }
        });
        cloud_list.setLayoutManager(cloudLayout);
        cloud_list.addItemDecoration(new SpaceItemDecoration(2, space, space, true, true));
        cloud_list.setAdapter(mCloudAdapter);

        mAlbumAdapter = new CloudAlbumAdapter();
        mAlbumAdapter.setItemHeight(itemHeight);
        mAlbumAdapter.setBgRes(R.mipmap.cloud_photos_defualt_albums);
        mAlbumAdapter.setCallback(new BaseListAdapter.OnClickItem<PhotoIndexItemResponse.Item>() {
            @Override
            public void onClickItem(int position, PhotoIndexItemResponse.Item item, View v) {
                // In edit mode a tap edits the name instead.
                if (!mAlbumAdapter.isEdite()) {
                    // Opens the album's photos by its group id, titled with its name.
                    PhotosActivity.start(CloudActivity.this, new LoadByModel(AppConstants.LOAD_BY_GROUP, item.id, 0,
                            AppConstants.LODD_PIC_LIMIT, true, true, false), item.name);
                }
            }
        });
        mAlbumAdapter.setDeleteGroupListener(new CloudAlbumAdapter.DeleteGroupListener() {
            @Override
            public void delete(final PhotoIndexItemResponse.Item item) {
                AlertDialogUtil.showAlertDialog(CloudActivity.this, getString(R.string.album_delete),
                        getString(R.string.cloud_album_delete_hint), getString(R.string.negative_hint),
                        getString(R.string.delete_hint), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The album rides in the request, so baseResponse can find its row
                                // once the removal succeeds.
                                RemoveGroupRequest request = new RemoveGroupRequest(transactions.createTransaction(), item);
                                Cache.get(IPhotoNet.class).removeGroup(request).enqueue(new Network.IHCallBack<BaseResponse>(request));
                            }
                        });
            }
        });
        // The album grid has no span lookup, so every cell takes one column.
        album_list.setLayoutManager(new GridLayoutManager(this, 2));
        album_list.addItemDecoration(new SpaceItemDecoration(2, space, space, false, true));
        album_list.setAdapter(mAlbumAdapter);

        // Only the index is fetched at start; albums wait until the group entry is opened.
        loadIndex();
    }

    private void loadIndex() {
        showLoading();
        BaseRequest request = new BaseRequest(transactions.createTransaction());
        Cache.get(IPhotoNet.class).loadIndex(request).enqueue(new Network.IHCallBack<PhotoIndexResponse>(request));
    }

    private void loadAlbums() {
        showLoading();
        PhotoIndexItemRequest request = new PhotoIndexItemRequest(transactions.createTransaction(), AppConstants.LOAD_BY_GROUP);
        Cache.get(IPhotoNet.class).indexItem(request).enqueue(new Network.IHCallBack<PhotoIndexItemResponse>(request));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(PhotoIndexResponse response) {
        // Replies to transactions this screen did not create are ignored.
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        hideLoading();
        hideError();
        mPhotoIndexResponse = response;
        // Each reply rebuilds the list from new entries, so the load_by entries of the last reply
        // go with their rows.
        loadBys.clear();
        List<PhotoIndexResponse.Index> list = new ArrayList<>();
        // Headers get no load_by, so openCategory ignores taps on them.
        add(list, header(R.string.cloud_section_mine), null);
        add(list, response.all, AppConstants.LOAD_BY_ALL);
        add(list, response.favorite, AppConstants.LOAD_BY_FAVORITE);
        add(list, response.group, AppConstants.LOAD_BY_GROUP);
        add(list, header(R.string.cloud_section_types), null);
        // The index names this category "video", and photo/load takes the same name.
        add(list, response.video, LOAD_BY_VIDEO);
        add(list, response.time, AppConstants.LOAD_BY_TIME);
        add(list, response.location, AppConstants.LOAD_BY_LOCATION);
        add(list, response.tag, AppConstants.LOAD_BY_TAG);
        add(list, response.emotion, AppConstants.LOAD_BY_EMOTION);
        add(list, header(R.string.cloud_section_people), null);
        add(list, response.friend, AppConstants.LOAD_BY_FRIEND);
        add(list, response.face, AppConstants.LOAD_BY_FACE);
        mCloudAdapter.setItems(list);
    }

    /**
     * Its id is set to TYPE, which the span lookup reads to give the header a whole row.
     */
    private PhotoIndexResponse.Index header(int name) {
        PhotoIndexResponse.Index index = new PhotoIndexResponse.Index();
        index.id = PhotoIndexResponse.Index.TYPE;
        index.name = getString(name);
        return index;
    }

    /**
     * A category missing from the reply is skipped, so it leaves no cell. A null photos list is
     * replaced by an empty one before the entry is shown.
     */
    private void add(List<PhotoIndexResponse.Index> list, PhotoIndexResponse.Index index, String loadBy) {
        if (index == null) {
            return;
        }
        if (index.photos == null) {
            index.photos = new ArrayList<>();
        }
        list.add(index);
        if (loadBy != null) {
            loadBys.put(index, loadBy);
        }
    }

    private void openCategory(PhotoIndexResponse.Index index) {
        // Headers and entries without a load_by do nothing when tapped.
        String loadBy = loadBys.get(index);
        if (loadBy == null) {
            return;
        }
        if (AppConstants.LOAD_BY_GROUP.equals(loadBy)) {
            // Shown now, not on the reply: a reload's late reply must not bring the albums back.
            showAlbums(true);
            loadAlbums();
            return;
        }
        // Any other category opens its photos by its load_by and the entry's id, titled with the
        // entry's name.
        PhotosActivity.start(this, new LoadByModel(loadBy, index.id, 0, AppConstants.LODD_PIC_LIMIT, true, true, false), index.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(PhotoIndexItemResponse response) {
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        hideLoading();
        // A new album list replaces the rows, so renames pending against the old ones are dropped.
        mAlbumAdapter.getModifyItems().clear();
        mAlbumAdapter.setItems(response.items);
    }

    private boolean isAlbumsShown() {
        // Which grid is visible is the screen's mode; the menu, back and ReSetEvent all read it.
        return album_list.getVisibility() == View.VISIBLE;
    }

    private void showAlbums(boolean show) {
        album_list.setVisibility(show ? View.VISIBLE : View.GONE);
        cloud_list.setVisibility(show ? View.GONE : View.VISIBLE);
        setTitle(show ? getString(R.string.cloud_albums_title) : getAcivityTitle());
        // Edit mode is ended here without sending names; only the Done item calls saveNames.
        if (!show && mAlbumAdapter.isEdite()) {
            mAlbumAdapter.setEdite(false);
        }
        // Rebuilds the menu so the Edit item shows only over the album grid.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isAlbumsShown()) {
            // Labelled Done while editing and Edit otherwise.
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, mAlbumAdapter.isEdite() ? R.string.cloud_album_done : R.string.cloud_album_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            if (mAlbumAdapter.isEdite()) {
                // The keyboard is closed before the changed names are read and edit mode ends.
                InputUtil.hideKeyboard(album_list);
                saveNames();
                mAlbumAdapter.setEdite(false);
            } else {
                mAlbumAdapter.setEdite(true);
            }
            // Rebuilds the menu so the label follows the new mode.
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the renamed albums to group/renames as a JSON list of albums (id and new name).
     */
    private void saveNames() {
        List<PhotoIndexItemResponse.Item> changed = mAlbumAdapter.getModifyItems();
        // With nothing renamed, no request is sent and no spinner is shown.
        if (changed.isEmpty()) {
            return;
        }
        showLoading();
        BaseRequest request = new BaseRequest(transactions.createTransaction());
        // The changed albums go as one JSON list; the callback is given request, whose transaction
        // the reply is checked against.
        Cache.get(IPhotoNet.class).renameGroup(JsonUtil.toJson(changed)).enqueue(new Network.IHCallBack<RenameGroupResponse>(request));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(RenameGroupResponse response) {
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        hideLoading();
        // The names just saved are no longer pending.
        mAlbumAdapter.getModifyItems().clear();
        ToastUtil.show(getString(R.string.cloud_album_renamed));
    }

    @Override
    protected void baseResponse(BaseResponse response) {
        // Plain BaseResponse replies come here; only album removals are handled.
        if (response.request instanceof RemoveGroupRequest) {
            PhotoIndexItemResponse.Item item = ((RemoveGroupRequest) response.request).item;
            // The position is read before the removal, because notifyItemRemoved needs it.
            int pos = mAlbumAdapter.getItems().indexOf(item);
            mAlbumAdapter.getItems().remove(item);
            mAlbumAdapter.getModifyItems().remove(item);
            // Only the row goes: rebinding the others would reset their rename baselines and drop
            // names typed but not yet saved.
            mAlbumAdapter.notifyItemRemoved(pos);
            // Reloads the index so the category counts and covers no longer include the deleted
            // album.
            loadIndex();
        }
    }

    @Override
    protected void baseError(ErrorResponse errorResponse) {
        hideLoading();
        super.baseError(errorResponse);
        // Without an index there is nothing to show: offer a retry.
        if (mCloudAdapter.getItemCount() == 0) {
            // A lost connection shows the generic network text; any other failure shows the
            // server's message.
            showError(0, errorResponse.isNetworkBroken() ? getString(R.string.network_error) : errorResponse.message,
                    getString(R.string.cloud_retry));
        }
    }

    @Override
    protected void onClickRetry() {
        // The retry clears the error view and fetches the index again.
        hideError();
        loadIndex();
    }

    /**
     * Another screen changed photos or albums: counts and covers are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReSetEvent(ReSetEvent event) {
        loadIndex();
        // Albums are refetched only while shown and not being edited, so an edit in progress keeps
        // its rows and the names typed into them.
        if (isAlbumsShown() && !mAlbumAdapter.isEdite()) {
            loadAlbums();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the albums to the categories, and only then leaves the screen.
        if (isAlbumsShown()) {
            showAlbums(false);
            return;
        }
        super.onBackPressed();
    }
}
