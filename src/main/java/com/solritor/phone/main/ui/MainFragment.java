/*
 * Main screen fragment that shows a contact carousel, a grid of recent cloud photos, call buttons
 * and upload buttons. The carousel and pull-to-refresh are set up only when H7101Util.exist7101()
 * is true. Each network call is tagged with a new transaction from transactions, and its EventBus
 * response is handled only if transactions.isMyTransaction accepts it. Uploads run in order:
 * onActivityResult fills mSourceList, StartUpload stores a copy under its transaction, and onVo
 * later removes that copy on a background thread to build UploadTasks. EventBus registration is
 * made in init and released in onDestroy.
 */
package com.solritor.phone.main.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.solritor.base.Cache;
import com.solritor.base.adapter.BaseListAdapter;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JsonUtil;
import com.solritor.facetime.signal.ContactorResponse;
import com.solritor.facetime.signal.ISignalNet;
import com.solritor.fileupload.IUploadNet;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.manager.UploadTaskEvent;
import com.solritor.fileupload.model.UploadTask;
import com.solritor.fileupload.net.StartUploadResponse;
import com.solritor.module.Contactor;
import com.solritor.module.Record;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseFragment;
import com.solritor.phone.custom.SpaceItemDecoration;
import com.solritor.phone.custom.view.BorderCircleImageView;
import com.solritor.phone.custom.view.GalleryLayoutManager;
import com.solritor.phone.custom.view.OnRefreshListener;
import com.solritor.phone.custom.view.PullToRefreshLayout;
import com.solritor.phone.custom.view.ScaleTransformer;
import com.solritor.phone.facetime.CallActivity;
import com.solritor.phone.main.LocationInfo;
import com.solritor.phone.manager.UploadManager;
import com.solritor.phone.photo.RotateEvent;
import com.solritor.phone.photo.model.CloudPhoto;
import com.solritor.phone.photo.net.IPhotoNet;
import com.solritor.phone.photo.net.PhotoRequest;
import com.solritor.phone.photo.net.PhotoResponse;
import com.solritor.phone.util.H7101Util;
import com.solritor.phone.util.ResUtil;
import com.solritor.phone.util.TimeUtil;
import com.solritor.phone.videorecorder.VideoRecorderActivity;
import com.tk.mediapicker.MediaPicker;
import com.tk.mediapicker.request.AlbumRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates MainFragmentPermissionsDispatcher from these annotations, so the
 * click handlers and onRequestPermissionsResult call into that generated class instead of checking
 * permissions here.
 */
@RuntimePermissions
public class MainFragment extends PhoneBaseFragment implements GalleryLayoutManager.OnItemSelectedListener, BaseListAdapter.OnClickItem<Contactor> {

    @BindView(R.id.main_contacts) RecyclerView main_contacts;
    @BindView(R.id.main_photos) RecyclerView main_photos;
    @BindView(R.id.contact_list_view) View contact_list_view;
    @BindView(R.id.contact_empty_view) View contact_empty_view;
    @BindView(R.id.refresh_layout) PullToRefreshLayout refresh_layout;
    @BindView(R.id.contact_name) TextView contact_name;
    @BindView(R.id.layout_centre_upload) View layout_centre_upload;
    @BindView(R.id.layout_top_contacts) View layout_top_contacts;

    /**
     * Stays null when exist7101 is false, which is why onResume checks it before use.
     */
    private ContactsAdapter mContactsAdapter;
    private PhotosAdapter mPhotosAdapter;
    /**
     * The carousel item currently drawn with a stroke, so the stroke can be turned off when
     * another item is selected.
     */
    private BorderCircleImageView borderCircleImageView;
    /**
     * Null until the first onItemSelected; both call buttons do nothing while it is null.
     */
    private Contactor currentContactor;
    /**
     * Request code for the recorder activity; StartUpload also stores it in the request so onVo
     * can tell camera uploads (request.view == OPEN_CAMERA) from picker uploads.
     */
    private int OPEN_CAMERA = 100;
    /**
     * Request code for the album picker; any request code other than OPEN_CAMERA takes the
     * duplicate-checking branch in onVo.
     */
    private int MEDIA_PICKER = 200;
    /**
     * Files from the last camera or picker result. It is cleared and refilled before each
     * StartUpload, which keeps a copy of it under its transaction for onVo to read later on a
     * background thread.
     */
    private List<File> mSourceList = new ArrayList<>();
    /**
     * Maps a request transaction to the files it uploads; a concurrent map because StartUpload
     * writes on the main thread while onVo removes entries on a background thread.
     */
    private Map<String, List<File>> mSourceLists = new ConcurrentHashMap<>();
    @BindView(R.id.contact_videocall) ImageView contact_videocall;
    @BindView(R.id.contact_voicecall) ImageView contact_voicecall;


    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    /**
     * The guard avoids a second register call, which EventBus rejects with an exception when init
     * runs again for the same instance.
     */
    @Override
    protected void init() {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Without the device the contact header is hidden and refresh disabled; the photo grid
        // then shows 6 default slots and loads 5 photos, otherwise 3 slots and 2 photos.
        boolean exist7101 = H7101Util.exist7101();
        if (!exist7101) {
            layout_top_contacts.setVisibility(View.GONE);
            refresh_layout.setPullRefreshEnabled(false);
        } else {
            mContactsAdapter = new ContactsAdapter();
            mContactsAdapter.setCallback(this);
            main_contacts.setAdapter(mContactsAdapter);
            GalleryLayoutManager mLayoutManager = new GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL);
            mLayoutManager.attach(main_contacts);
            mLayoutManager.setItemTransformer(new ScaleTransformer());
            mLayoutManager.setOnItemSelectedListener(this);
            // Loads once at start; later reloads come only from pull-down refresh.
            loadContacter();

            refresh_layout.setPullRefreshEnabled(true);
            refresh_layout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onPullDownToRefresh(PullToRefreshLayout refreshView) {
                    loadContacter();
                }
            });
        }
        mPhotosAdapter = new PhotosAdapter(3);
        mPhotosAdapter.setDefaultItemCount(exist7101 ? 3 : 6);
        main_photos.setAdapter(mPhotosAdapter);
        GridLayoutManager mPhotosLayoutManager = new GridLayoutManager(getContext(), 3);
        int space_7 = ResUtil.getDimensionPixelSize(R.dimen.space_7_5dp);
        // The first argument matches the grid's span count of 3, with the same 7.5dp spacing used
        // for both gaps.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(3, space_7, space_7, false, false);
        main_photos.addItemDecoration(spaceItemDecoration);
        main_photos.setLayoutManager(mPhotosLayoutManager);
        main_photos.setAdapter(mPhotosAdapter);

        // Always requests one fewer photo than the default item count set above (2 for 3, 5 for
        // 6).
        loadPhoto(exist7101 ? 2 : 5);
    }

    /**
     * Redraws the carousel on return so item views reflect current data; skipped when there is no
     * adapter or no contact yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mContactsAdapter != null && !mContactsAdapter.getItems().isEmpty()){
            main_contacts.invalidate();
            mContactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call creates a fresh transaction, so a response to an older refresh is still accepted
     * as this fragment's; errors reach baseError, which ends the refresh indicator.
     */
    private void loadContacter(){
        BaseRequest baseRequest = new BaseRequest(transactions.createTransaction());
        Cache.get(ISignalNet.class).contactors().enqueue(new Network.IHCallBack<ContactorResponse>(baseRequest));
    }

    /**
     * The count argument limits how many photos come back in photoResponse.
     */
    private void loadPhoto(int number){
        PhotoRequest photoRequest = new PhotoRequest(transactions.createTransaction(),"all",0,0,number,true);
        Cache.get(IPhotoNet.class).loadPhoto(photoRequest).enqueue(new Network.IHCallBack<>(photoRequest));
    }

    /**
     * Runs on the main thread because it touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void contactorResponse(ContactorResponse event){
        if (!transactions.isMyTransaction(event)) {
            return;
        }

        // Completes the refresh before the empty check, so the spinner stops even when the server
        // returns no contacts; in that case the views and adapter keep their previous state.
        refresh_layout.setPullDownRefreshComplete(PullToRefreshLayout.RESULT_SUCCESS);

        if(event.items == null || event.items.isEmpty()){
            return;
        }

        LogInfra.Log.i(TAG,"contactorResponse() items:"+event.items.size());
        List<Contactor> contactors = new ArrayList<>();
        boolean hasDevice = false;
        for(Contactor contactor : event.items){
            // Friends are never shown in the carousel; only non-friend types are kept.
            if(contactor.type == Contactor.ContactorType.Friend){
                continue;
            }
            if(contactor.type == Contactor.ContactorType.Device){
                hasDevice = true;
            }

            // Appends the current time so each load produces a different avatar URL for the same
            // contact.
            contactor.avatar = contactor.avatar + "&timeKey=" + System.currentTimeMillis();

            contactors.add(contactor);
        }

        // A list without any Device entry shows the empty view and leaves the adapter's old items
        // untouched.
        if(!hasDevice){
            contact_empty_view.setVisibility(View.VISIBLE);
            contact_list_view.setVisibility(View.GONE);
            return;
        }

        if(contactors.size()>0){
            contact_empty_view.setVisibility(View.GONE);
            contact_list_view.setVisibility(View.VISIBLE);
        }else{
            contact_empty_view.setVisibility(View.VISIBLE);
            contact_list_view.setVisibility(View.GONE);
        }

        mContactsAdapter.setItems(contactors);
        mContactsAdapter.notifyDataSetChanged();
        // Scrolls toward the middle of the list: 5 or more contacts go to index 2, 3 or 4 go to
        // index 1; with 1 or 2 no scroll happens, so the first contact's name is set directly.
        if(contactors.size() > 4){
            main_contacts.smoothScrollToPosition(2);
        }else if(contactors.size() > 2){
            main_contacts.smoothScrollToPosition(1);
        }else{
            if(contactors.size()>0){
                contact_name.setText(contactors.get(0).name);
            }
        }
        main_contacts.invalidate();
    }

    /**
     * An empty photo list leaves the adapter's current items in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void photoResponse(PhotoResponse event){
        if (!transactions.isMyTransaction(event)) {
            return;
        }
        if(!event.photos.isEmpty()){
            mPhotosAdapter.setItems(event.photos);
        }
    }

    /**
     * Photo request failures are ignored here; any other failure ends the pull-to-refresh.
     */
    @Override
    protected void baseError(ErrorResponse errorResponse) {
        if(!(errorResponse.request instanceof PhotoRequest)){
            try {
                // Chooses the no-network result when the host MainActivity's network_error_tips
                // view is visible; if the host cast or that lookup throws, the catch falls back to
                // a plain failure result.
                refresh_layout.setPullDownRefreshComplete(((MainActivity)getActivity()).network_error_tips.getVisibility()==View.VISIBLE ? PullToRefreshLayout.RESULT_NO_NETWORK : PullToRefreshLayout.RESULT_FAILURE);
            } catch (Exception e) {
                e.printStackTrace();
                refresh_layout.setPullDownRefreshComplete(PullToRefreshLayout.RESULT_FAILURE);
            }
        }
    }

    /**
     * Called by GalleryLayoutManager when a carousel item becomes selected; this is the only place
     * currentContactor is set.
     */
    @Override
    public void onItemSelected(RecyclerView recyclerView, View item, int position) {
        // Any exception, such as an item view that is not a BorderCircleImageView, is logged and
        // leaves currentContactor unchanged.
        try {
            if(borderCircleImageView!=null){
                borderCircleImageView.setStroke(false);
            }
            borderCircleImageView = (BorderCircleImageView) item;
            borderCircleImageView.setStroke(true);
            currentContactor = mContactsAdapter.getItem(position);
            contact_name.setText(currentContactor.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the contact as JSON keyed by the Contactor class name plus the call type ordinal;
     * CallActivity must read the same keys.
     */
    @OnClick(R.id.contact_voicecall)
    public void voicecall(View view){
        if(currentContactor == null){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Contactor.class.getName(), JsonUtil.toJson(currentContactor));
        bundle.putInt("call_type", Record.CallType.voice.ordinal());
        Intent intent = new Intent(getActivity(), CallActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Same extras as voicecall, differing only in the video call type.
     */
    @OnClick(R.id.contact_videocall)
    public void videocall(View view){
        if(currentContactor == null){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Contactor.class.getName(), JsonUtil.toJson(currentContactor));
        bundle.putInt("call_type", Record.CallType.video.ordinal());
        Intent intent = new Intent(getActivity(), CallActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Runs onCamera only after CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are granted.
     */
    @OnClick(R.id.camera_update)
    public void cameraUpdate(View view){
        MainFragmentPermissionsDispatcher.onCameraWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCamera(){
        //通过startActivityForResult方式启动Camera
        startActivityForResult(new Intent(getActivity(), VideoRecorderActivity.class), OPEN_CAMERA);
    }

    /**
     * Runs onGallery only after READ_EXTERNAL_STORAGE is granted.
     */
    @OnClick(R.id.gallery_update)
    public void galleryUpdate(View view){
        MainFragmentPermissionsDispatcher.onGalleryWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onGallery(){
        // The theme color is set before the request is built so the picker uses the app's primary
        // color.
        MediaPicker.setThemeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // GIFs are excluded; the result returns through onActivityResult with MEDIA_PICKER.
        AlbumRequest request = new AlbumRequest.Builder(this,MEDIA_PICKER)
                .showGifContent(false)
                .build();
        MediaPicker.startRequest(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so mSourceList keeps its previous content.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == OPEN_CAMERA){
                mSourceList.clear();
                // StartUpload still runs when no source_path comes back; the list is then empty
                // and onVo builds no tasks from it.
                if(data != null && data.hasExtra("source_path")) {
                    File file = new File(data.getStringExtra("source_path"));
                    mSourceList.add(file);
                }
                StartUpload(requestCode);
            }else if (requestCode == MEDIA_PICKER){
                // The picker reports either one file or a list; both paths replace mSourceList
                // before starting the upload.
                MediaPicker.onMediaResult(resultCode, data, new MediaPicker.Callback() {
                    @Override
                    public void onComplete(File path) {
                        LogInfra.Log.i(TAG,"onActivityResult data = " + path);
                        mSourceList.clear();
                        mSourceList.add(path);
                        StartUpload(requestCode);
                    }

                    @Override
                    public void onComplete(List<File> paths) {
                        LogInfra.Log.i(TAG,"onActivityResult data = " + paths);
                        mSourceList.clear();
                        mSourceList.addAll(paths);
                        StartUpload(requestCode);
                    }
                });
            }
        }
    }

    /**
     * The index is the request code, stored in the request and read back in onVo as request.view.
     */
    private void StartUpload(int index){
        BaseRequest baseRequest = new BaseRequest(transactions.createTransaction(), index);
        // Stores a copy, not mSourceList itself, so a later pick that clears mSourceList cannot
        // change files waiting for this upload's response.
        mSourceLists.put(baseRequest.transaction, new ArrayList<>(mSourceList));
        Cache.get(IUploadNet.class).startUpload(baseRequest).enqueue(new Network.IHCallBack<>(baseRequest));
    }

    /**
     * Runs on an EventBus background thread, so it does no view work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVo(StartUploadResponse sUploadResponse) {
        if (!transactions.isMyTransaction(sUploadResponse)) {
            return;
        }
        String sequence = sUploadResponse.sequence;
        LogInfra.Log.d(TAG, "Start Upload success；sequence = " +sequence);
        // Removed before the sequence check, so an entry is dropped even when the server returns
        // no sequence.
        List<File> sourceList = mSourceLists.remove(sUploadResponse.request.transaction);
        if (TextUtils.isEmpty(sequence)){
            return;
        }

        List<UploadTask> list = new ArrayList<>();
        String photoUploadApi = ((IHApplication) getActivity().getApplication()).getConfig().photoupload_api();
        if (sUploadResponse.request.view == OPEN_CAMERA){
            // Camera uploads carry a capture timestamp and the cached location taken at upload
            // time.
            String time = TimeUtil.formatTime(System.currentTimeMillis(),"yyyy:MM:dd HH:mm:ss");
            String longitude = Cache.get(LocationInfo.class).getLongitude();
            String latitude = Cache.get(LocationInfo.class).getLatitude();
            //清除当前定位信息
            Cache.remove(LocationInfo.class);
            for (int i = 0; i < sourceList.size(); i++) {
                File file = sourceList.get(i);
                // Files for which getTask returns null are skipped.
                UploadTask task = Cache.get(UploadManager.class).getTask(file,photoUploadApi,sequence,time,longitude,latitude);
                if (task != null){
                    list.add(task);
                }
            }
        }else {
            // Picker files whose absolute path equals the filePath of an existing upload task are
            // skipped and counted; picking 3 files where 1 is already queued gives 2 new tasks and
            // a repeat count of 1.
            List<UploadTask> uploadList = Cache.get(IUploadTaskManager.class).getUploadList();
            int repeatCount = 0;
            for (int i = 0; i < sourceList.size(); i++) {
                File file = sourceList.get(i);
                boolean repeat = false;
                for (UploadTask uploadTask : uploadList) {
                    // A task whose path check throws is logged and treated as not matching.
                    try {
                        String filePath = uploadTask.filePath;
                        if (filePath.equals(file.getAbsolutePath())){
                            repeatCount++;
                            repeat = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!repeat){
                    UploadTask task = Cache.get(UploadManager.class).getTask(file,photoUploadApi,sequence);
                    if (task != null){
                        list.add(task);
                    }
                }
            }
            // One event reports how many picked files were already queued.
            if (repeatCount > 0){
                EventBus.getDefault().post(new UploadTaskEvent(repeatCount, UploadTaskEvent.EventType.repeatFile));
            }
        }
        // check(false) is called only when addTasks returns true.
        if(Cache.get(IUploadTaskManager.class).addTasks(list)){
            Cache.get(IUploadTaskManager.class).check(false);
        }
    }

    /**
     * Rationale callbacks continue the request at once without showing any explanation.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestUseCameraPermission(PermissionRequest request){
        request.proceed();
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE})
    void requestUseGalleryPermission(PermissionRequest request){
        request.proceed();
    }

    /**
     * Denial and never-ask-again show the same toast for each permission group.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onDeniedForUseCamera(){
        Toast.makeText(getContext(), getString(R.string.permission_camera), Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onDeniedForUseGallery(){
        Toast.makeText(getContext(), getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskForUseCamera(){
        Toast.makeText(getContext(), getString(R.string.permission_camera), Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onNeverAskForUseGallery(){
        Toast.makeText(getContext(), getString(R.string.permission_gallery), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        MainFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onDoubleClickItem(int position, Contactor item, View v) {

    }

    /**
     * A tap only scrolls the carousel to the contact; currentContactor changes only through
     * onItemSelected.
     */
    @Override
    public void onClickItem(int position, Contactor item, View v) {
        main_contacts.smoothScrollToPosition(position);
    }


    @Override
    public void onLongClickItem(int position, Contactor item, View v) {

    }

    /**
     * Only the first photo with a matching URL gets the new angle before the adapter is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRotateEvent(RotateEvent event){
        for (CloudPhoto cloudPhoto : mPhotosAdapter.getItems()) {
            if (cloudPhoto.getUrl().equals(event.url)){
                cloudPhoto.angle = event.angle;
                mPhotosAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Pairs with the registration in init, so no events reach this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
