/*
 * Shows one cloud photo or video full screen, using the static fields photo and thumbnail, which
 * must be set before the activity starts. Still images and GIFs load through Glide from the
 * photo's source URL. A video is first downloaded to a temp file on a pool thread and renamed when
 * complete, then a MediaPlayer plays it on a loop in the SurfaceView once the surface exists.
 * Favorite, delete, move and rotate send requests through Network.IHCallBack, and their results
 * arrive in baseResponse or in EventBus subscribers. Changes are reported back through
 * setResult(RESULT_OK), fields changed on the shared photo object, and ReSetEvent posts.
 */
package com.solritor.phone.photo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.AppUtil;
import com.solritor.base.util.ThreadPoolUtil;
import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity;
import com.solritor.phone.custom.AddNewAlbumAlertDialog;
import com.solritor.phone.custom.GroupBottomSheetDialog;
import com.solritor.phone.custom.view.ProgressView;
import com.solritor.phone.glide.RotateTransformation;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.photo.model.ReSetEvent;
import com.solritor.phone.photo.net.FavoriteRequest;
import com.solritor.phone.photo.net.ILoadNet;
import com.solritor.phone.photo.net.IPhotoNet;
import com.solritor.phone.photo.net.NewGroupRequest;
import com.solritor.phone.photo.net.NewGroupResponse;
import com.solritor.phone.photo.net.PhotoIndexItemRequest;
import com.solritor.phone.photo.net.PhotoIndexItemResponse;
import com.solritor.phone.photo.net.PicDeleteRequest;
import com.solritor.phone.photo.net.PicGroupRequest;
import com.solritor.phone.photo.net.PicGroupResponse;
import com.solritor.phone.photo.net.PicRotatRequest;
import com.solritor.phone.util.AlertDialogUtil;
import com.solritor.phone.util.FileUtil;
import com.solritor.phone.util.ProgressDialogUtil;
import com.solritor.phone.util.ResUtil;
import com.solritor.phone.util.StatusBarUtil;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick(View) toggles the toolbar and bottom sheet, and onClick(DialogInterface, int) handles
 * confirmation of the add-album dialog, which receives this activity as its listener.
 */
public class PhotoPreViewActivity extends PhoneBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, DialogInterface.OnClickListener, MediaPlayer.OnVideoSizeChangedListener {
    @BindView(R.id.toolbar)
    View toolbar;
    @BindView(R.id.progress_view)
    ProgressView progress_view;
    @BindView(R.id.photo_view)
    ImageView photo_view;
    @BindView(R.id.iv_favorite)
    ImageView iv_favorite;
    @BindView(R.id.iv_rotate)
    ImageView iv_rotate;
    @BindView(R.id.surface_view)
    SurfaceView surface_view;
    @BindView(R.id.bottom_sheet)
    View bottom_sheet;
    /**
     * Created lazily by startPlay, and released and set to null in surfaceDestroyed, so a
     * recreated surface always gets a fresh player.
     */
    private MediaPlayer mediaPlayer;

    public static final String INTENT_EXTRA_GROUP_ID = "group_id";
    public static final String INTENT_EXTRA_LOAD_BY = "load_by";
    /**
     * Holds a drawable shown at once as a placeholder. It is cleared in onDestroy so the static
     * field does not keep it after the activity is gone.
     */
    @SuppressLint("StaticFieldLeak")
    public static Drawable thumbnail;
    /**
     * Shared mutable state: favorite, angle and isDelete are changed in place on this object. It
     * is not cleared here.
     */
    public static CloudPhoto photo;
    private AddNewAlbumAlertDialog mAddNewAlbumAlertDialog;
    private GroupBottomSheetDialog mGroupBottomSheetDialog;
    /**
     * groupId (default -1) and loadBy decide remove_from when moving: groupId if loadBy is
     * "group", otherwise 0.
     */
    private int groupId;
    private String loadBy;

    @Override
    protected int getLayout() {
        return R.layout.activity_photo_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra(INTENT_EXTRA_GROUP_ID, -1);
        loadBy = getIntent().getStringExtra(INTENT_EXTRA_LOAD_BY);
        LogInfra.Log.d(TAG, "photo = " + photo);
        // Nothing can be shown without a photo, so the activity finishes before setData reads any
        // photo field.
        if (photo == null) {
            finish();
            return;
        }
        setData();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // requestWindowFeature must run before super.setContentView installs content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From API 21 content is laid out under a transparent status bar. On API 19 and 20 only
        // the translucent status flag is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }
        StatusBarUtil.StatusBarLightMode(this);

        super.setContentView(layoutResID);
    }

    private void setData() {
        iv_favorite.setImageResource(photo.favorite ? R.mipmap.cloud_bar_btn_collection : R.mipmap.cloud_bar_btn_favorite);
        // For a video this placeholder stays visible until onPrepared hides photo_view.
        if (thumbnail != null) {
            photo_view.setImageDrawable(thumbnail);
        }
        if (photo.isVideo()) {
            iv_rotate.setVisibility(View.GONE);
            SurfaceHolder surfaceHolder = surface_view.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            // surfaceCreated starts playback at once if the file is already on disk. Otherwise the
            // download path calls startPlay when it finishes.
            surfaceHolder.addCallback(this);
            // A download happens only when the final file is missing.
            if (!photo.getFile().exists()) {
                showProgress();
                ILoadNet loadNet = Cache.get(ILoadNet.class);
                Call<ResponseBody> call = loadNet.downloadFile(photo.getSourceUrl(this));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // An error status has no body to write.
                        if (!response.isSuccessful()) {
                            // Passing null call and throwable is enough, because onFailure only
                            // hides the indicators.
                            onFailure(call, null);
                            return;
                        }
                        // Writing the body to disk is moved off the thread that delivered the
                        // response.
                        ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (photo == null) {
                                    return;
                                }
                                // The data is written under the temp name in the video directory,
                                // not under the final file name.
                                FileUtil.writeResponseBodyToDisk(response.body(), CloudPhoto.getVedioDirectoryPath(), photo.getFileTempName(), new FileUtil.WriteResponseBodyToDiskProgressListener() {
                                    @Override
                                    public void onProgress(int bytesWritten, int progress) {
                                        // The rename happens only at 100, so
                                        // photo.getFile().exists() is true only for a complete
                                        // download. A partial file keeps the temp name and is
                                        // fetched again next time.
                                        if (progress == 100) {
                                            com.solritor.base.util.FileUtil.renameFile(CloudPhoto.getVedioDirectoryPath() + "/" + photo.getFileTempName(), photo.getFile().getPath());
                                        }
                                        onLoading(bytesWritten, progress);
                                    }

                                    @Override
                                    public void onError() {
                                        onFailure(null, null);
                                    }
                                });
                            }
                        });
                    }

                    // Called from the pool thread, so the UI work is posted to handler. At 100 the
                    // progress view is hidden and playback starts; below 100 the percentage is
                    // shown.
                    public void onLoading(final int bytesWritten, final int progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null progress_view means the bindings are already gone, so
                                    // nothing is touched.
                                    if (progress_view != null) {
                                        if (progress == 100) {
                                            hideProgress();
                                            startPlay();
                                        } else {
                                            progress_view.setProgressAndText(progress);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // This can also be reached from the writer's onError on the pool thread,
                        // hence the post.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (progress_view != null) {
                                    hideProgress();
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // The loading indicator is hidden on both success and failure in both image branches
            // below.
            showLoading();
            if (photo.isGif()) {
                // GIFs go straight into the ImageView so Glide can animate them.
                Glide.with(this).load(new GlideUrl(photo.getSourceUrl(this))).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hideLoading();
                        // Returning false lets Glide go on with its normal handling, so the
                        // drawable still reaches photo_view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideLoading();
                        return false;
                    }
                }).into(photo_view);
            } else {
                LogInfra.Log.e(TAG, "photo.angle = " + photo.angle);
                // Skipping the memory cache and caching only the source data on disk means the
                // rotation is applied again from the raw image on every load. A changed angle
                // therefore shows correctly.
                Glide.with(this).load(new GlideUrl(photo.getSourceUrl(this))).apply(new RequestOptions().dontAnimate().transform(new RotateTransformation(photo.angle)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        hideLoading();
                        photo_view.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * reset returns a reused player to the idle state, where setDataSource is allowed.
     * prepareAsync returns at once and onPrepared starts playback. Any exception is printed and
     * swallowed, which leaves the thumbnail on screen.
     */
    private void startPlay() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(photo.getFile().getPath());
            mediaPlayer.setDisplay(surface_view.getHolder()); //设置显示视频显示在SurfaceView上
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The placeholder image is hidden so it no longer covers the surface.
        photo_view.setVisibility(View.GONE);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        AppUtil.init(this);
        // The screen size and the video's reported size are passed in. wh[0] and wh[1] become the
        // surface's width and height.
        int[] wh = ResUtil.calculateWH(AppUtil.getScreenWidth(this), AppUtil.getScreenHeight(this), width, height);
        Log.i(TAG, "updateSurfaceWH() --> w = " + wh[0] + " ; h = " + wh[1]);
        ViewGroup.LayoutParams surfaceViewLayoutParams = surface_view.getLayoutParams();
        surfaceViewLayoutParams.width = wh[0];
        surfaceViewLayoutParams.height = wh[1];
        surface_view.setLayoutParams(surfaceViewLayoutParams);
    }

    @OnClick(R.id.iv_back)
    public void onClickBack(View view) {
        finish();
    }

    @OnClick(R.id.iv_favorite)
    public void onClickFavorite(View view) {
        // The request asks for the opposite of the current state. photo.favorite and the icon
        // change only when baseResponse sees a response tagged R.id.iv_favorite.
        FavoriteRequest request = new FavoriteRequest(transactions.createTransaction(), R.id.iv_favorite, String.valueOf(photo.id), !photo.favorite);
        Call<BaseResponse> call = Cache.get(IPhotoNet.class).favorite(request);
        call.enqueue(new Network.IHCallBack<BaseResponse>(request));
    }


    @OnClick(R.id.iv_delete)
    public void onClickDelete(View view) {
        AlertDialogUtil.showAlertDialog(this, getString(R.string.delete_photo_title), getString(R.string.delete_photo_hint), getString(R.string.negative_hint), getString(R.string.delete_hint), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tagging with R.id.iv_delete is how baseResponse recognises this response and
                // closes the screen.
                PicDeleteRequest request = new PicDeleteRequest(transactions.createTransaction(), R.id.iv_delete, String.valueOf(photo.id), false);
                Call<BaseResponse> call = Cache.get(IPhotoNet.class).picDelete(request);
                call.enqueue(new Network.IHCallBack<BaseResponse>(request));
            }
        });
    }

    @OnClick(R.id.iv_move)
    public void onClickMove(View view) {
        ProgressDialogUtil.showProgressDialog(this);
        // The group list comes back in onResponse(PhotoIndexItemResponse), which dismisses this
        // progress dialog.
        PhotoIndexItemRequest request = new PhotoIndexItemRequest(transactions.createTransaction(), "group");
        Call<PhotoIndexItemResponse> call = Cache.get(IPhotoNet.class).indexItem(request);
        call.enqueue(new Network.IHCallBack<PhotoIndexItemResponse>(request));
    }

    @OnClick(R.id.iv_rotate)
    public void onClickRotate(View view) {
        // Only static images rotate. Video and GIF taps are ignored.
        if (photo.isGif() || photo.isVideo()) {
            return;
        }
        try {
            // The shown bitmap is rotated 90 degrees locally for immediate feedback. If the
            // drawable is not a BitmapDrawable the view stays as it is, but the angle still
            // advances and is sent.
            Drawable d = photo_view.getDrawable();

            Bitmap b = null;
            if (d instanceof BitmapDrawable) {
                b = ((BitmapDrawable) d).getBitmap();
            }
            if (b != null) {
                Matrix m = new Matrix();
                m.postRotate(90);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
                        true);
                photo_view.setImageBitmap(b);
            }
            // The angle cycles through 0, 90, 180, 270: for example 270 + 90 = 360 wraps to 0. It
            // stays in that range only if it starts as a multiple of 90.
            photo.angle += 90;
            if (photo.angle == 360) {
                photo.angle = 0;
            }
            PicRotatRequest request = new PicRotatRequest(transactions.createTransaction(), photo.id, photo.angle);
            Cache.get(IPhotoNet.class).rotating(request).enqueue(new Network.IHCallBack<BaseResponse>(request));
            EventBus.getDefault().post(new RotateEvent(photo.getUrl(), photo.angle));
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(PhotoIndexItemResponse response) {
        // EventBus delivers each response to every subscriber of its type, so responses not
        // matched by transactions.isMyTransaction are skipped.
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        ProgressDialogUtil.dismissProgressDialog();
        // The "all" entry is copied from CloudActivity.mPhotoIndexResponse, which must already be
        // loaded.
        PhotoIndexItemResponse.Item allItem = new PhotoIndexItemResponse.Item();
        allItem.id = CloudActivity.mPhotoIndexResponse.all.id;
        allItem.name = CloudActivity.mPhotoIndexResponse.all.name;
        mGroupBottomSheetDialog = new GroupBottomSheetDialog(this, loadBy, allItem, response.items, new GroupBottomSheetDialog.OnClickListener() {
            @Override
            public void onClickMove(String selectedIds) {
                if (!TextUtils.isEmpty(selectedIds)) {
                    ProgressDialogUtil.showProgressDialog(PhotoPreViewActivity.this);
                    // Example: viewing by group with groupId 7 gives remove_from 7. Any other
                    // loadBy sends 0.
                    int remove_from = 0;
                    if (loadBy.equals("group")) {
                        remove_from = groupId;
                    }
                    PicGroupRequest request = new PicGroupRequest(transactions.createTransaction(),
                            String.valueOf(photo.id), selectedIds, remove_from);
                    Cache.get(IPhotoNet.class).picGroup(request).enqueue(new Network.IHCallBack<BaseResponse>(request));
                }
            }

            @Override
            public void onClickAdd() {
                // The sheet is hidden, not dismissed, so onResponse(NewGroupResponse) can add the
                // new album and show it again.
                mGroupBottomSheetDialog.hide();
                mAddNewAlbumAlertDialog = new AddNewAlbumAlertDialog(PhotoPreViewActivity.this, PhotoPreViewActivity.this);
                mAddNewAlbumAlertDialog.show();
            }
        });
        mGroupBottomSheetDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is read before the dialog is cancelled.
        final String albumName = mAddNewAlbumAlertDialog.getAlbumName();
        mAddNewAlbumAlertDialog.cancel();
        ProgressDialogUtil.showProgressDialog(this);
        NewGroupRequest request = new NewGroupRequest(transactions.createTransaction(), albumName);
        IPhotoNet net = Cache.get(IPhotoNet.class);
        Call<NewGroupResponse> call = net.addNewGroup(albumName);
        call.enqueue(new Network.IHCallBack<NewGroupResponse>(request));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(NewGroupResponse response) {
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        ProgressDialogUtil.dismissProgressDialog();
        // This depends on mGroupBottomSheetDialog created earlier in
        // onResponse(PhotoIndexItemResponse).
        mGroupBottomSheetDialog.addNewGroup(response.group);
        mGroupBottomSheetDialog.show();
        EventBus.getDefault().post(new ReSetEvent());
    }

    @Override
    public void onClick(View view) {
        // The toolbar's visibility decides the state, and the bottom sheet always follows it.
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            bottom_sheet.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            bottom_sheet.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        progress_view.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress_view.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the file is not there yet, the download's completion calls startPlay instead.
        if (photo.getFile().exists()) {
            hideLoading();
            startPlay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is released when the surface goes away. A new surface leads to surfaceCreated
        // and a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            LogInfra.Log.d(TAG, "surfaceDestroyed");
        }
    }

    @Override
    protected void baseResponse(BaseResponse response) {
        LogInfra.Log.d(TAG, "onBaseResponse");
        if (response.request.view == R.id.iv_delete) {
            photo.isDelete = true;
            setResult(RESULT_OK);
            EventBus.getDefault().post(new ReSetEvent());
            finish();
        } else if (response.request.view == R.id.iv_favorite) {
            photo.favorite = !photo.favorite;
            setResult(RESULT_OK);
            iv_favorite.setImageResource(photo.favorite ? R.mipmap.cloud_bar_btn_collection : R.mipmap.cloud_bar_btn_favorite);
            EventBus.getDefault().post(new ReSetEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicGroupResponse(PicGroupResponse response) {
        if (!transactions.isMyTransaction(response)) {
            return;
        }
        ProgressDialogUtil.dismissProgressDialog();
        // The cast holds because a PicGroupResponse answers the PicGroupRequest sent in
        // onClickMove.
        PicGroupRequest request = (PicGroupRequest) response.request;
        // Moving only hides the photo from the current view if it was taken out of the group being
        // viewed; if the chosen albums still include it, the activity stays open.
        if (request.movesOutOf(loadBy, groupId)) {
            photo.isDelete = true;
            setResult(RESULT_OK);
            EventBus.getDefault().post(new ReSetEvent());
            finish();
        }
    }

    @Override
    protected void baseError(ErrorResponse response) {
        // Move and new-album requests show a progress dialog, so it is dismissed on any error
        // before the base handling runs.
        ProgressDialogUtil.dismissProgressDialog();
        super.baseError(response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        thumbnail = null;
    }
}
