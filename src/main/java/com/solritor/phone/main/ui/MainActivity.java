/*
 * Hosts the home screen. onCreate starts a child process, installs the toolbar and MainFragment,
 * and builds a bottom sheet listing upload tasks. It then resumes pending uploads on a pool
 * thread, re-registers the message token when it has changed, and finally checks the storage-read
 * permission. Later changes arrive as @Subscribe events on the main thread (upload progress, task
 * add/delete/update, missed calls, token confirmation, notices, network state), and each one
 * updates views or the upload adapter. All clicks go through onClick, which branches on the view
 * id.
 */
package com.solritor.phone.main.ui;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.Cache;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.infra.SharedPreManager;
import com.solritor.base.infra.StorageInfra;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.process.ProcessManager;
import com.solritor.base.util.StrUtil;
import com.solritor.base.util.ThreadPoolUtil;
import com.solritor.base.util.WiFiUtil;
import com.solritor.facetime.iot.Notice;
import com.solritor.facetime.signal.CheckMissCallResponse;
import com.solritor.facetime.signal.ISignalNet;
import com.solritor.fileupload.UploadTaskWorkingVo;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.fileupload.manager.UploadTaskEvent;
import com.solritor.module.Account;
import com.solritor.module.Device;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.account.ILoginNet;
import com.solritor.phone.account.SetClientTokenRequest;
import com.solritor.phone.account.SetClientTokenResponse;
import com.solritor.phone.base.PhoneBaseActivity;
import com.solritor.phone.custom.VerticalItemdecoration;
import com.solritor.phone.facetime.CallRecordsActivity;
import com.solritor.phone.receiver.NetworkStateChangeEvent;
import com.solritor.phone.settings.NewHeaderEvent;
import com.solritor.phone.settings.SettingsActivity;
import com.solritor.phone.util.H7101Util;
import com.solritor.phone.util.NoticeUtil;
import com.solritor.phone.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission flow runs through MainActivityPermissionsDispatcher, which calls onGranted and
 * requestPermission here and is fed onRequestPermissionsResult.
 */
@RuntimePermissions
public class MainActivity extends PhoneBaseActivity implements View.OnClickListener {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottomSheet;
    /**
     * Created from bottomSheet in onCreate; it is null before that, and every later sheet state
     * change goes through it.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    @BindView(R.id.bottom_back)
    View bottomBack;
    @BindView(R.id.bottom_uploading_progress)
    TextView uploadingProgress;
    @BindView(R.id.bottom_uplading_label)
    TextView upladingLabel;
    @BindView(R.id.btn_delete_all)
    TextView btn_delete_all;
    @BindView(R.id.btn_upload_all)
    TextView btn_upload_all;
    @BindView(R.id.bottom_uploading)
    LinearLayout bottomUploading;
    @BindView(R.id.rev_task)
    RecyclerView rev_task;

    @BindView(R.id.network_error_tips)
    View network_error_tips;

    /**
     * Found by hand in setSupportActionBar rather than bound. onClick reads its id before checking
     * any other view, so it must be set before the first click.
     */
    CircleImageView userHeader;

    private UploadAdapter mAdapter;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, and it is only set when exist7101 is
     * true; checkMissCall does nothing while it is null.
     */
    private View mRecordTagIcon;

    /**
     * A notice that arrived while another activity was in front; onResume shows it and clears it.
     */
    public Notice notice;

    /**
     * Error responses are ignored on this screen.
     */
    @Override
    protected void baseError(ErrorResponse errorResponse) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system rebuilt the activity after reclaiming it; this is
        // only logged.
        if (null != savedInstanceState) {
            LogInfra.Log.e(TAG, "MainActivity 被系统回收，重新创建");
        }
        ProcessManager.getInstance().startChildProcess();
        setSupportActionBar();
        setFragment();
        // BottomSheetBehavior.from throws unless bottomSheet's layout params carry a
        // BottomSheetBehavior.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                LogInfra.Log.d(TAG, "onStateChanged newState = " + newState);
                // Collapsed or hidden hides the backdrop, and expanded or settling shows it;
                // dragging leaves it as it is. Settling also happens on the way down, so during a
                // collapse the backdrop shows briefly until STATE_COLLAPSED arrives.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                        newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomBack.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_SETTLING) {
                    bottomBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // The click targets are bottomUploading, the two buttons, the backdrop and the network
        // tip; with userHeader they make up every view onClick can receive.
        bottomUploading.setOnClickListener(this);
        btn_delete_all.setOnClickListener(this);
        btn_upload_all.setOnClickListener(this);
        bottomBack.setOnClickListener(this);
        network_error_tips.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rev_task.setLayoutManager(linearLayoutManager);
        rev_task.addItemDecoration(new VerticalItemdecoration(1, ContextCompat.getColor(this, R.color.ff979797)));
        mAdapter = new UploadAdapter();
        rev_task.setAdapter(mAdapter);
        // With no item animator, rebinding rows on each progress update redraws them in place
        // without change animations.
        rev_task.setItemAnimator(null);
        initUpload();
        setToken();
        // The order is upload resume, then token, then permission. The permission check calls
        // onGranted at once if READ_EXTERNAL_STORAGE is already held; otherwise it shows the
        // rationale path or asks the system.
        MainActivityPermissionsDispatcher.onGrantedWithPermissionCheck(this);
    }

    /**
     * Private no-argument overload. It installs the toolbar through the inherited one-argument
     * method, hides the default title in favour of bar_title, and loads the avatar.
     */
    private void setSupportActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView title = findViewById(R.id.bar_title);
        title.setText(getString(R.string.home_label));
        userHeader = findViewById(R.id.user_picture);
        userHeader.setOnClickListener(this);
        freshHeader();
    }

    /**
     * Without a stored Account nothing is loaded and the view keeps its current drawable.
     * Otherwise the memory cache is bypassed and only source data is cached on disk, with
     * home_btn_banner_account as the fallback image.
     */
    private void freshHeader() {
        Account account = StorageInfra.get(Account.class);
        if (null != account) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .error(R.mipmap.home_btn_banner_account)
                    .placeholder(R.mipmap.home_btn_banner_account);
            Glide.with(this)
                    .load(StrUtil.generateUrl(account.avatar, userHeader.getHeight(), userHeader.getWidth()))
                    .apply(options)
                    .into(userHeader);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //取消所有通知
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification this app posted is cleared each time the screen comes to the front.
        manager.cancelAll();
        checkMissCall();
        // Delivers a notice stored by onNoticeEvent while another activity was showing, then
        // clears it so it is shown once.
        if (null != notice) {
            NoticeUtil.showNotice(this, notice);
            notice = null;
        }
        //网络异常
        if (!WiFiUtil.isNetworkAvailable(this)) {
            network_error_tips.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewHeaderEvent(NewHeaderEvent event) {
        Account account = StorageInfra.get(Account.class);
        if (null != account) {
            String url = StrUtil.generateUrl(account.avatar, userHeader.getHeight(), userHeader.getWidth());
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .error(R.mipmap.drawer_pics_avatar)
                    .placeholder(R.mipmap.drawer_pics_avatar);
            Glide.with(this)
                    .load(url)
                    .apply(options)
                    .into(userHeader);
        }
    }


    /**
     * setLogin(true) runs on the main thread before the pool thread calls check(true), so the
     * manager is marked logged in before it re-examines earlier tasks.
     */
    private void initUpload() {
        //告知上传类现在已经登录
        Cache.get(IUploadTaskManager.class).setLogin(true);
        //检查之前的任务
        ThreadPoolUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Cache.get(IUploadTaskManager.class).check(true);
            }
        });
    }

    private void setToken() {
        Device device = Device.read();
        String token = SharedPreManager.getInstance().getString("message_token", null);
        // Skips when no token is stored or the device already recorded the same one. For example,
        // stored "B" against a recorded "A" sends a request, while "A" against "A" returns here.
        // onResponse then records the sent token, so later launches skip.
        if (TextUtils.isEmpty(token) || token.equals(device.gcmToken)) {
            return;
        }
        SetClientTokenRequest request = new SetClientTokenRequest(transactions.createTransaction(), token);
        Cache.get(ILoginNet.class).setClientToken(request).enqueue(new Network.IHCallBack<>(request));
    }


    /**
     * replace drops whatever fragment sits in center_content, so a rebuilt activity ends up with a
     * fresh MainFragment.
     */
    private void setFragment() {
        MainFragment frag = new MainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.center_content, frag).commit();
    }

    private void checkMissCall() {
        LogInfra.Log.i(TAG, "loadContacter");
        // Without the record icon there is nothing to mark, so no missed-call query is sent; this
        // is always the case when exist7101 is false.
        if (mRecordTagIcon == null) {
            return;
        }
        // The BaseRequest is given only to the callback; checkMissCall itself takes no arguments.
        BaseRequest request = new BaseRequest(transactions.createTransaction());
        Cache.get(ISignalNet.class).checkMissCall().enqueue(new Network.IHCallBack<>(request));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCheckMissCall(CheckMissCallResponse response) {
        // INVISIBLE keeps the icon's space in the layout, so the menu item does not shift when the
        // mark appears or disappears.
        mRecordTagIcon.setVisibility(response.missed ? View.VISIBLE : View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(SetClientTokenResponse response) {
        Device device = Device.read();
        // The cast requires the response to carry the SetClientTokenRequest that setToken sent;
        // the token stored is the one sent, not one read back.
        device.gcmToken = ((SetClientTokenRequest) response.request).token;
        device.write();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so mRecordTagIcon stays null and missed-call checks never
        // run.
        if (!H7101Util.exist7101()) {
            return false;
        }
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_record);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CallRecordsActivity.class));
            }
        });
        mRecordTagIcon = item.getActionView().findViewById(R.id.record_tag_icon);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Nothing runs on grant; the annotation only drives the permission request.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onGranted() {
    }

    @Override
    public void onClick(View v) {
        // Compared first for any click, so userHeader must already be set.
        if (v.getId() == userHeader.getId()) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == btn_delete_all.getId()) {
            // Stopping and deleting uploads runs on a pool thread; the resulting list changes
            // reach the UI through onUploadEvent.
            ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Cache.get(IUploadTaskManager.class).stopAndDeleteUpload();
                }
            });
        } else if (v.getId() == network_error_tips.getId()) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else if (v.getId() == btn_upload_all.getId()) {
            // When offline a toast is shown and the button stays enabled.
            if (!WiFiUtil.isNetworkAvailable(this)) {
                ToastUtil.show(getString(R.string.uplading_open_net));
                return;
            }
            // The button stays disabled until the updateAll event posted below reaches
            // onUploadEvent, which enables it again.
            btn_upload_all.setEnabled(false);
            ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    mAdapter.reTryAll();
                    EventBus.getDefault().post(new UploadTaskEvent(null, UploadTaskEvent.EventType.updateAll));
                }
            });
        } else if (v.getId() == bottomBack.getId()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Only bottomUploading reaches this branch. With no tasks the sheet is collapsed and
            // hidden; otherwise it toggles: collapsed becomes expanded, and any other state
            // becomes collapsed.
            if (mAdapter.getItems().isEmpty()) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheet.setVisibility(View.GONE);
                return;
            }
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(final UploadTaskWorkingVo vo) {
        // Any progress report makes the sheet visible again, even after an empty list hid it.
        if ((bottomSheet.getVisibility() != View.VISIBLE)) {
            bottomSheet.setVisibility(View.VISIBLE);
        }
        //保持上传进度状态的更新
        if (vo.complete) {
            upladingLabel.setText(getString(R.string.home_uplading_complete));
            uploadingProgress.setText("");
            if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED
                    && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_SETTLING) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            upladingLabel.setText(getString(R.string.home_uplading_label));
            // Shown as progress over total, for example 3 of 10 tasks gives "3/10".
            uploadingProgress.setText(vo.progressNum + "/" + vo.totalNum);
        }
        // An empty adapter means no task list is loaded yet. The list is read on a pool thread and
        // applied on the UI thread, where the null checks cover views that unbind has cleared
        // meanwhile. If the list is already loaded, only the buttons are refreshed: delete-all is
        // shown, and upload-all only when hasFailure is true.
        if (mAdapter.getItemCount() == 0) {
            ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final List listTask = Cache.get(IUploadTaskManager.class).getNeedUploadTasks(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mAdapter) {
                                mAdapter.setItemsIgnoreDataSource(listTask);
                            }
                            if (null != btn_delete_all) {
                                btn_delete_all.setVisibility(mAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
                            }
                            if (null != btn_upload_all) {
                                btn_upload_all.setVisibility(!mAdapter.hasFailure() ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                }
            });

            LogInfra.Log.d(TAG, "receiveMessage totalNum = " + vo.totalNum + ", progressNum = " + vo.progressNum);
        } else {
            if (null != btn_delete_all) {
                btn_delete_all.setVisibility(View.VISIBLE);
            }
            if (null != btn_upload_all) {
                btn_upload_all.setVisibility(!mAdapter.hasFailure() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadTaskEvent event) {
        // add and delete change the list and redraw it fully, while update refreshes just the
        // task's row. stopAll empties the list, updateAll re-enables the retry button, and
        // repeatFile only reports the repeat count. Any other type is ignored.
        switch (event.type) {
            case add:
                mAdapter.getItems().add(event.task);
                mAdapter.notifyDataSetChanged();
                break;
            case delete:
                ToastUtil.show(getString(R.string.upload_delete_success));
                mAdapter.getItems().remove(event.task);
                mAdapter.notifyDataSetChanged();
                break;
            case update:
                mAdapter.onItemChanged(event.task);
                break;
            case stopAll:
                mAdapter.getItems().clear();
                mAdapter.notifyDataSetChanged();
                break;
            case updateAll:
                btn_upload_all.setEnabled(true);
                mAdapter.notifyDataSetChanged();
                break;
            case repeatFile:
                ToastUtil.show(getString(R.string.upload_task_repeat, event.repeatNum + ""));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(Notice notice) {
        // Compares class names to tell whether this screen is in front. If it is, the notice shows
        // now; if not, it waits for onResume, and only the latest waiting notice is kept.
        Activity activity = ((IHApplication) getApplication()).getCurrentActivity();
        if (null != activity && (activity.getClass().getName().equals(getClass().getName()))) {
            NoticeUtil.showNotice(this, notice);
            this.notice = null;
        } else {
            this.notice = notice;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChangeEvent(NetworkStateChangeEvent event) {
        // Follows each network change both ways, unlike onResume, which can only show the tip.
        this.network_error_tips.setVisibility(event.available ? View.GONE : View.VISIBLE);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE})
    void requestPermission(PermissionRequest request) {
        // Proceeds at once without showing any rationale, so the system dialog appears directly.
        request.proceed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which calls onGranted only for its own request code.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen for good hides any shown notice and stops uploads.
        NoticeUtil.hideNotice();
        Cache.get(IUploadTaskManager.class).stopUpload();
    }
}
