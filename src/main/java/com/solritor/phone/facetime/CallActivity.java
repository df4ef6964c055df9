/*
 * Runs the screen for one audio or video call, outgoing or incoming. onCreate treats the call as
 * outgoing when a contact JSON extra is present and as incoming otherwise, picks the starting
 * MODE, draws the ringing screen and asks for camera and microphone permission. Once permission is
 * granted, an outgoing call is started through ClientsManager and a one-second timer begins.
 * Button clicks and FaceTimeEvent bus events move mode from the four ringing modes to
 * VIDEO_CALLING or AUDIO_CALLING and redraw through setMode, which reads the shared flags
 * localCamera, remoteCamera, localMic, remoteMic and isConnected. Ending paths converge on reset,
 * which onDestroy also calls, so the renderers, timer, sounds and the manager's client are
 * released only once.
 */
package com.solritor.phone.facetime;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.JsonUtil;
import com.solritor.base.util.RunUtil;
import com.solritor.base.util.StrUtil;
import com.solritor.facetime.CallSound;
import com.solritor.facetime.event.FaceTimeEvent;
import com.solritor.facetime.render.HomentStreamRender;
import com.solritor.facetime.render.RenderHelper;
import com.solritor.facetime.ui.RippleView;
import com.solritor.facetime.webrtc.ClientsManager;
import com.solritor.facetime.webrtc.WebRtcClient;
import com.solritor.module.Contactor;
import com.solritor.module.Device;
import com.solritor.module.Record;
import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity;
import com.solritor.phone.util.ResUtil;
import com.solritor.phone.util.StatusBarUtil;
import com.solritor.phone.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates CallActivityPermissionsDispatcher from this annotation and the
 * four permission-annotated methods below; onCreate and onRequestPermissionsResult call into that
 * generated class.
 */
@RuntimePermissions
public class CallActivity extends PhoneBaseActivity {

    /**
     * Once the call is answered, reset runs if the connected event has not arrived by the time
     * ticks reaches this value. acceptCall zeroes ticks, so the limit counts from the moment of
     * answering.
     */
    private static final long CONNECTE_TIMEOUT_SECS = 60;
    private static final long REMOTE_ONLINE_CHECK_SECS = 60;
    /**
     * Compared with ticks by equality while mode is one of the four ringing modes, so the timeout
     * branch runs exactly once.
     */
    private static final long CALLING_TIMEOUT_SECS = 60;//呼叫超时,单位秒
    /**
     * Duration in milliseconds of the control bar slide animations in hideCtrArea and showCtrArea.
     */
    private static final long DURATION_NORMAL = 400;
    /**
     * Number of idle timer seconds in a video call after which the bottom control bar slides away;
     * compared with noOperationTicks.
     */
    private static final long NO_OPERATION_TIME = 5;
    @BindView(R.id.remote_gl_view)
    HomentStreamRender remote_gl_view;
    @BindView(R.id.self_gl_view)
    HomentStreamRender self_gl_view;
    @BindView(R.id.contactor_top_name)
    TextView contactor_top_name;
    @BindView(R.id.contactor_top_avatar)
    CircleImageView contactor_top_avatar;
    @BindView(R.id.contactor_center_name)
    TextView contactor_center_name;
    @BindView(R.id.contactor_center_avatar)
    CircleImageView contactor_center_avatar;
    @BindView(R.id.button_accept)
    ImageView button_accept;
    @BindView(R.id.text_timing)
    TextView text_timing;
    @BindView(R.id.button_camera)
    ImageView button_camera;
    @BindView(R.id.button_hangup)
    ImageView button_hangup;
    @BindView(R.id.button_mic)
    ImageView button_mic;
    @BindView(R.id.contactor_center_wait)
    TextView contactor_center_wait;
    @BindView(R.id.icon_remote_mic_off)
    ImageView icon_remote_mic_off;
    @BindView(R.id.contactor_top_wait)
    TextView contactor_top_wait;
    @BindView(R.id.button_switch_camera)
    ImageView button_switch_camera;
    @BindView(R.id.button_switch_speaker)
    ImageView button_switch_speaker;
    @BindView(R.id.view_bottom_area)
    View view_bottom_area;
    @BindView(R.id.view_local_video_area)
    View view_local_video_area;
    @BindView(R.id.view_remote_video_area)
    View view_remote_video_area;
    @BindView(R.id.view_contactor_top)
    View view_contactor_top;
    @BindView(R.id.view_contactor_center)
    View view_contactor_center;
    @BindView(R.id.view_switch_to_audio)
    View view_switch_to_audio;
    @BindView(R.id.view_window)
    View view_window;
    @BindView(R.id.view_ripple)
    RippleView view_ripple;
    private Contactor contactor;
    /**
     * The declaration order is load-bearing: the four ringing modes come first, caller before
     * callee, then the two answered modes. Checks such as ordinal() < VIDEO_CALLING, <=
     * CALLEE_AUDIO_CALL and < CALLEE_VIDEO_CALL depend on it, so reordering constants changes
     * timeouts, hang-up status and layout.
     */
    private enum MODE {CALLER_VIDEO_CALL, CALLER_AUDIO_CALL, CALLEE_VIDEO_CALL, CALLEE_AUDIO_CALL, VIDEO_CALLING, AUDIO_CALLING}
    private boolean is_caller;
    /**
     * Starts from call_type and is then overwritten by setAudioMode, setVideoMode and acceptCall.
     * It decides which avatar and name views contactor() fills and whether the control bar
     * auto-hides.
     */
    private boolean is_video_mode;
    private MODE mode;
    private boolean isAnswered = false;
    private Timer timer;
    /**
     * Seconds counted by the timer thread under a lock on the activity. It is zeroed on answer and
     * again on connect, so it measures ringing time, then connecting time, then call duration.
     */
    private int ticks;
    private boolean localMic = false;
    private boolean remoteMic = false;
    private boolean localCamera = false;
    private boolean remoteCamera = false;
    /**
     * Guard so that self_gl_view_init applies the mirror and overlay settings only on its first
     * call.
     */
    private boolean self_view_inited;

    /**
     * Set by the first connected event and never cleared. It gates the connect timeout, the
     * control bar hiding, the keep-screen-on choice in audio mode and the speaker choice when a
     * headset is unplugged.
     */
    private boolean isConnected = false;
    /**
     * Makes reset run once and turns later acceptCall calls into no-ops.
     */
    private boolean isReset = false;

    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Set by onResume and not cleared by onPause; only decides whether a remote hang-up shows a
     * toast.
     */
    private boolean resume = false;
    private Record.CallType call_type;
    /**
     * Set when the caller's video preview is attached, so mode_stream does not attach the local
     * renderer again after answering.
     */
    private boolean self_view_rendered;

    /**
     * Whether the bottom control bar is on screen; changed at the start of each slide animation,
     * not at its end.
     */
    private boolean isCtrAreaShow = true;
    /**
     * True while a slide animation runs, so a second animation is not started over it.
     */
    private boolean isAnimPlaying = false;
    /**
     * Seconds without user input during an answered call; each button handler sets it back to 0.
     */
    private int noOperationTicks;

    /**
     * The user's speaker choice, flipped by switch_speaker and defaulted by acceptCall (on for
     * video, off for voice).
     */
    private boolean isSpeakerphoneOn = false;
    /**
     * Assumes the call starts on the front camera; each switch flips it and the self view mirror
     * follows it.
     */
    private boolean isFrontCamera = true;
    private AudioManager audioManager;
    /**
     * Last value passed to setSpeakerphoneOn. The headset receiver reads it to decide whether to
     * restore the speaker after an unplug.
     */
    boolean speakerphoneOn;

    private WebRtcClient mWebRtcClientNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogInfra.Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // call_type is taken as an ordinal into Record.CallType; if the "call_type" key is absent,
        // getInt returns 0 and the first constant is used.
        Bundle extras = getIntent().getExtras();
        CallSound.initInstance(this);
        String contactor_json = "";
        if (extras != null) {
            //接收
            contactor_json = extras.getString(Contactor.class.getName());
            call_type = Record.CallType.values()[extras.getInt("call_type")];
        }
        // For an incoming call this is the client that is ringing. For an outgoing call any client
        // found here belongs to an earlier call and is ended below.
        mWebRtcClientNew = ClientsManager.getInstance().getCurrentClient();

        // No contact JSON means this is an incoming call, so the call type and the contact come
        // from the existing client. Without a client there is nothing to show, so the activity
        // finishes before any views are changed.
        if (TextUtils.isEmpty(contactor_json)) {
            is_caller = false;
            if (mWebRtcClientNew == null) {
                finish();
                return;
            }
            call_type = mWebRtcClientNew.getCallType();
            is_video_mode = (call_type == Record.CallType.video);
            contactor = mWebRtcClientNew.getContactor();
            if (is_video_mode) {
                mode = MODE.CALLEE_VIDEO_CALL;
            } else {
                mode = MODE.CALLEE_AUDIO_CALL;
            }
            // Starts the incoming ringtone at once, before permission is granted.
            mode_sound();
        } else {
            //发出
            contactor = JsonUtil.fromJson(contactor_json, Contactor.class);
            if (contactor == null) {
                finish();
                return;
            }
            //如果已经有了通话，结束之前的通话
            if (mWebRtcClientNew != null) {
                mWebRtcClientNew.hangup(Record.RecordStatus.hangup);
                ClientsManager.getInstance().reset(mWebRtcClientNew.getSequence());
            }
            is_caller = true;
            // For an outgoing call the type comes from the intent extra read above.
            is_video_mode = (call_type == Record.CallType.video);
            if (is_video_mode) {
                mode = MODE.CALLER_VIDEO_CALL;
            } else {
                mode = MODE.CALLER_AUDIO_CALL;
            }
        }

        // Device contacts get a fixed-height remote video area; any other contact type fills the
        // parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_remote_video_area.getLayoutParams();
        if (contactor.type == Contactor.ContactorType.Device) {
            layoutParams.height = ResUtil.getDimensionPixelSize(R.dimen.facetime_remote_video_area_height);
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // Both cameras are assumed on for a video call and off for a voice call, and both
        // microphones are assumed on; setMode builds the first screen from these flags.
        if (call_type == Record.CallType.video) {
            localCamera = true;
            remoteCamera = true;
        } else {
            localCamera = false;
            remoteCamera = false;
        }
        localMic = true;
        remoteMic = true;

        // Draws the ringing or outgoing screen before permission is resolved, so the user sees the
        // call even while the permission dialog is up.
        setMode();

        registerHeadsetPlugReceiver();
        //权限处理
        CallActivityPermissionsDispatcher.onGrantedPermissionWithPermissionCheck(this);

    }

    @SuppressLint("InlinedApi")
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // requestFeature must run before any content is added to the window, which is why these
        // flags are set here, before super.setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later, the layout extends under a transparent status bar and behind the
        // navigation bar. On KitKat, only the translucent status flag is set on the window
        // attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        StatusBarUtil.StatusBarLightMode(this);
        // Allows the call screen to show over the lock screen and to turn the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.setContentView(layoutResID);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void onGrantedPermission() {
        // An outgoing call is only placed once both permissions are granted, and the client
        // returned by the manager replaces the field.
        if (is_caller) {
            mWebRtcClientNew = ClientsManager.getInstance().call(contactor, call_type);
        }
        // Auto-answer applies only to incoming calls, never to friends. When it applies, the call
        // is accepted immediately instead of ringing.
        boolean auto_answer = !is_caller && Device.read().auto_answer() && contactor.type != Contactor.ContactorType.Friend;
        // The timer starts before any auto-answer, so ring and connect timeouts are counted from
        // here.
        initTimer();
        if (auto_answer) {
            // Auto-answer tells the client to accept with the current call type, then switches the
            // screen to the answered state exactly as the accept button does.
            mWebRtcClientNew.acceptCall(call_type);
            acceptCall();
        } else {
            // Without auto-answer, the outgoing tone or the incoming ringtone for the current mode
            // is played.
            mode_sound();
        }

        initRipple();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initRipple() {
        // Builds three wave lines for the ringing animation. The first and third share a colour
        // and a height of 0.8, and the middle one is full height. Their horizontal offsets step by
        // 0.3 (0, 0.3, 0.6), so the waves are out of phase.
        List<RippleView.RippleLine> rippleList = new ArrayList<>();

        RippleView.RippleLine line1 = new RippleView.RippleLine();
        line1.waveAmount = 2;
        line1.waveHeight = 0.8F;
        line1.waveWidth = 1F;
        line1.waveColor = getResources().getColor(R.color.ffc7deff);
        line1.waveOffsetX = 0F;
        rippleList.add(line1);

        RippleView.RippleLine line2 = new RippleView.RippleLine();
        line2.waveAmount = 2;
        line2.waveHeight = 1F;
        line2.waveWidth = 1F;
        line2.waveColor = getResources().getColor(R.color.ff6e9aff);
        line2.waveOffsetX = 0.3F;
        rippleList.add(line2);

        RippleView.RippleLine line3 = new RippleView.RippleLine();
        line3.waveAmount = 2;
        line3.waveHeight = 0.8F;
        line3.waveWidth = 1F;
        line3.waveColor = getResources().getColor(R.color.ffc7deff);
        line3.waveOffsetX = 0.6F;
        rippleList.add(line3);
        view_ripple.setRippleList(rippleList);
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private void toggle_view(View[] views, boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }

    /**
     * 通话对象信息
     */
    protected void contactor() {
        // The avatar is loaded only when one is set. The URL is built for the top avatar's pixel
        // size, a half-size thumbnail is shown first, and the default image covers both loading
        // and errors. The video layout uses the top views and the audio layout uses the center
        // ones; the name is set even without an avatar.
        if (contactor.avatar != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.videocall_pics_avatar_defualt)
                    .placeholder(R.mipmap.videocall_pics_avatar_defualt)
                    .dontAnimate();
            Glide.with(this).load(StrUtil.generateUrl(contactor.avatar, getResources().getDimensionPixelSize(R.dimen.facetime_contactor_top_avatar_width), getResources().getDimensionPixelSize(R.dimen.facetime_contactor_top_avatar_height))).thumbnail(0.5f).apply(options).into(is_video_mode ? contactor_top_avatar : contactor_center_avatar);
        }
        ((is_video_mode ? contactor_top_name : contactor_center_name)).setText(contactor.name);
    }

    /**
     * 提示音
     */
    private void mode_sound() {
        // Caller modes play the outgoing video or audio tone. All other modes get an incoming
        // tone, which differs for friends and non-friends. These calls pass true, while the accept
        // and decline tones pass false.
        if (mode == MODE.CALLER_VIDEO_CALL) {
            CallSound.getInstance().play(CallSound.OUTGOING_VIDEO, true);
        } else if (mode == MODE.CALLER_AUDIO_CALL) {
            CallSound.getInstance().play(CallSound.OUTGOING_AUDIO, true);
        } else {
            if (contactor.type == Contactor.ContactorType.Friend) {
                CallSound.getInstance().play(CallSound.INCOMING_EXTERNAL, true);//传入好友
            } else {
                CallSound.getInstance().play(CallSound.INCOMING_INTERNAL, true);//传入非好友
            }
        }
    }

    /**
     * 视频流处理
     */
    private void mode_stream() {
        // A caller in a video call attaches the local preview as soon as the call is requested.
        // Once answered (either calling mode, by ordinal), the local renderer is attached unless
        // that earlier preview already did it.
        if (mode == MODE.CALLER_VIDEO_CALL) {//主叫预览视频
            mWebRtcClientNew.setLocalRenderer(self_gl_view);
            self_view_rendered = true;
        } else if (mode.ordinal() >= MODE.VIDEO_CALLING.ordinal() && !self_view_rendered) {
            mWebRtcClientNew.setLocalRenderer(self_gl_view);
        }
    }

    private void self_gl_view_init() {
        if (self_view_inited) {
            return;
        }
        // The self view starts mirrored, to match the front camera assumed by isFrontCamera.
        self_gl_view.setMirror(true);
        self_view_inited = true;
        // setZOrderMediaOverlay puts the self view's surface in the media overlay layer, so it can
        // draw above the remote view.
        self_gl_view.setZOrderMediaOverlay(true);
    }

    private void setMode() {
        // The "press" icons mark the off state: a disabled camera or muted microphone shows the
        // pressed image.
        button_camera.setImageResource(localCamera?R.mipmap.videocall_btn_camera:R.mipmap.videocall_btn_camera_press);
        button_mic.setImageResource(localMic?R.mipmap.videocall_btn_mute:R.mipmap.videocall_btn_mute_press);
        //双方摄像头都关闭
        if (!localCamera && !remoteCamera) {
            onClickViewWindow(null);
            setAudioMode();
        } else if (mode.ordinal() == MODE.CALLEE_AUDIO_CALL.ordinal() || mode.ordinal() == MODE.CALLEE_VIDEO_CALL.ordinal()) {
            //被叫视频转音频
            onClickViewWindow(null);
            setAudioMode();
        } else {
            setVideoMode();
        }
    }

    private void setAudioMode() {
        // The screen is kept on while ringing or connecting; once connected, an audio call lets
        // the display sleep.
        if (isConnected) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //背景页白色
        view_window.setBackgroundColor(getResources().getColor(R.color.white));
        is_video_mode = false;
        //画面transfer和背景隐藏
        toggle_view(new View[]{view_remote_video_area, view_local_video_area, view_contactor_top, view_switch_to_audio, button_switch_camera, button_switch_speaker}, false);
        //联系人和操作栏显示
        toggle_view(new View[]{view_contactor_center, view_bottom_area}, true);
        //联系人信息
        contactor();
        //设置倒计时颜色
        text_timing.setTextColor(getResources().getColor(R.color.ff979797));

        // Outgoing voice call: only the ripple animation, the hang-up button and the waiting text
        // are shown.
        if (mode == MODE.CALLER_AUDIO_CALL) {
            contactor_center_wait.setText(R.string.facetime_caller_audio_call);
            //倒计时、麦克风和已连接文字状态隐藏，接听与切换视频隐藏
            toggle_view(new View[]{button_camera, button_mic, text_timing, icon_remote_mic_off, button_accept,view_switch_to_audio}, false);
            //呼叫中移动状态显示，振铃动画和挂断显示
            toggle_view(new View[]{view_ripple, button_hangup, contactor_center_wait, view_ripple}, true);
        } else if (mode == MODE.CALLEE_VIDEO_CALL) {
            // Incoming video call while ringing: the accept button and the switch-to-audio option
            // are shown, without the ripple.
            contactor_center_wait.setText(R.string.facetime_callee_video_call);
            toggle_view(new View[]{view_ripple, button_camera, button_mic, text_timing, icon_remote_mic_off, view_ripple}, false);
            toggle_view(new View[]{button_hangup, contactor_center_wait, button_accept,view_switch_to_audio}, true);
        } else if (mode == MODE.CALLEE_AUDIO_CALL) {
            // Incoming voice call while ringing: ripple, hang-up, accept and waiting text are
            // shown.
            contactor_center_wait.setText(R.string.facetime_callee_audio_call);
            // 倒计时、麦克风和已连接文字状态隐藏
            toggle_view(new View[]{button_camera, button_mic, text_timing, icon_remote_mic_off,view_switch_to_audio, view_ripple}, false);
            //振铃动画、挂断和接听显示
            toggle_view(new View[]{view_ripple, button_hangup, contactor_center_wait, button_accept, view_ripple}, true);
        } else if (mode == MODE.VIDEO_CALLING || mode == MODE.AUDIO_CALLING) {
            //如果关闭麦克风
            if (!remoteMic) {
                contactor_center_wait.setText(R.string.remote_mic_close_text);
                //麦克风关闭状态显示
                toggle_view(new View[]{contactor_center_wait}, true);
            } else {
                //麦克风关闭状态隐藏
                //恢复正常隐藏
                toggle_view(new View[]{contactor_center_wait}, false);
            }
            toggle_view(new View[]{view_switch_to_audio,button_accept}, false);
            toggle_view(new View[]{view_ripple, button_hangup, text_timing, button_camera, button_mic, view_ripple, button_switch_speaker}, true);
            toggle_view(new View[]{icon_remote_mic_off}, !remoteMic);
            this.setSpeakerphoneOn(isSpeakerphoneOn);
        }
    }

    private void setVideoMode() {
        // Video always keeps the screen on, whether or not the call is connected.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //背景页黑色
        view_window.setBackgroundColor(getResources().getColor(R.color.black));
        //视频
        is_video_mode = true;
        self_gl_view_init();
        //联系人隐藏
        toggle_view(new View[]{view_contactor_center, view_switch_to_audio, view_ripple, button_switch_speaker}, false);
        //画面transfer和背景显示
        toggle_view(new View[]{view_remote_video_area, view_local_video_area, view_bottom_area}, true);
        //设置倒计时颜色
        text_timing.setTextColor(getResources().getColor(R.color.white));
        //联系人信息显示
        contactor();
        //连接前
        if (mode.ordinal() < MODE.CALLEE_AUDIO_CALL.ordinal()) {
            toggle_view(new View[]{button_camera, button_mic, text_timing, button_switch_camera}, false);
            if (mode == MODE.CALLER_AUDIO_CALL || mode == MODE.CALLER_VIDEO_CALL) {
                toggle_view(new View[]{button_accept,view_switch_to_audio}, false);
            } else {
                toggle_view(new View[]{button_accept}, true);
            }
            toggle_view(new View[]{view_contactor_top}, true);
        } else {
            //连接后
            setSpeakerphoneOn(true);
            toggle_view(new View[]{button_camera, button_mic, text_timing,button_switch_camera}, true);
            toggle_view(new View[]{button_accept, view_switch_to_audio,view_contactor_top}, false);
        }
        // Each video surface is shown only while that side's camera flag is on.
        toggle_view(new View[]{self_gl_view}, this.localCamera);
        toggle_view(new View[]{remote_gl_view}, this.remoteCamera);
    }

    /**
     * Registered at the end of onCreate, after the early finish paths, so headsetPlugReceiver
     * stays null when onCreate returns early. ACTION_HEADSET_PLUG is a sticky broadcast, so the
     * receiver also gets the current plug state as soon as it is registered.
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);//设置广播action
        registerReceiver(headsetPlugReceiver, filter);//注册广播
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A "state" extra of 0 means a wired headset was unplugged, and 1 means one was
            // plugged in.
            if (intent.hasExtra("state")) {
                if (null == CallActivity.this.audioManager){
                    CallActivity.this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                }
                if (intent.getIntExtra("state", 0) == 0) {
                    // After an unplug, the speaker is turned back on if it was last requested on,
                    // or if the call is not yet connected, so ringing stays audible.
                    if (CallActivity.this.speakerphoneOn || !CallActivity.this.isConnected){
                        audioManager.setSpeakerphoneOn(true);
                    }
                    button_switch_speaker.setEnabled(true);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // With a headset plugged in, audio goes to the headset: the speaker is forced
                    // off, the icon shows the off image and the toggle is disabled.
                    audioManager.setSpeakerphoneOn(false);
                    button_switch_speaker.setImageResource(R.mipmap.videocall_btn_handfree);
                    button_switch_speaker.setEnabled(false);
                }
            }
        }
    }

    //---------------------------按钮点击事件 START-----------------------------------------------------------------------------

    private void setSpeakerphoneOn(boolean on){
        // Records the request for the headset receiver. With a wired headset on, a request for the
        // speaker still leaves it off. The voice-call volume is read before the switch and written
        // back afterwards. The icon shows the requested state, not the actual route.
        speakerphoneOn = on;
        if (null == audioManager){
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (on){
            boolean isHeadsetPlugged=audioManager.isWiredHeadsetOn();
            audioManager.setSpeakerphoneOn(!isHeadsetPlugged);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,volume,0);
        }else{
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,volume,0);
        }
        button_switch_speaker.setImageResource(on?R.mipmap.videocall_btn_handfree_press:R.mipmap.videocall_btn_handfree);
    }
    /**
     * 视频通话切换为语音通话
     */
    @OnClick(R.id.view_switch_to_audio)
    public void button_switch_to_audio(View v){

        // Only acts while an incoming video call is ringing: the call type is downgraded to voice
        // before answering, so both the client and acceptCall take the voice path.
        if (mode == MODE.CALLEE_VIDEO_CALL){
            call_type = Record.CallType.voice;
            is_video_mode = false;
            button_accept(v);
        }
        noOperationTicks = 0;
    }
    @OnClick(R.id.button_switch_camera)
    public void switch_camera(View v){
        mWebRtcClientNew.switchLocalCamera();
        noOperationTicks = 0;
        // The mirror is only right if the call really started on the front camera, because this
        // flag is toggled blindly on each switch.
        isFrontCamera = !isFrontCamera;
        self_gl_view.setMirror(isFrontCamera);
    }
    /**
     * 切换听筒
     */
    @OnClick(R.id.button_switch_speaker)
    public void switch_speaker(View v){
        // The choice is stored so that acceptCall and later audio redraws apply it again.
        isSpeakerphoneOn =!isSpeakerphoneOn;
        setSpeakerphoneOn(isSpeakerphoneOn);
        noOperationTicks = 0;
    }
    /**
     * 打开或关闭摄像头
     */
    @OnClick(R.id.button_camera)
    public void button_camera(View v) {
        // Tells the client the new camera state, then redraws. Turning the last active camera off
        // moves the screen to the audio layout.
        localCamera = !localCamera;
        mWebRtcClientNew.setCamera(localCamera);
        setMode();
        noOperationTicks = 0;
    }

    @OnClick(R.id.button_mic)
    public void button_mic(View v) {
        // Redrawing updates the microphone icon between its mute and normal images.
        localMic = !localMic;
        mWebRtcClientNew.setMic(localMic);
        setMode();
        noOperationTicks =0;
    }

    @OnClick(R.id.button_hangup)
    public void button_hangup(View v) {
        isAnswered = true;
        /*
          1.主叫取消 2.主叫挂断 3.被叫取消 4.被叫挂断
        */
        mWebRtcClientNew.hangup(!is_caller && mode.ordinal() <= MODE.CALLEE_AUDIO_CALL.ordinal() ? Record.RecordStatus.rejected : Record.RecordStatus.hangup);
        CallSound.getInstance().play(CallSound.DECLINE, false);
        reset();
    }

    @OnClick(R.id.button_accept)
    public void button_accept(View v) {
        LogInfra.Log.i(TAG, "SPDTAG CalleeAcceptedEvent:button_accept");
        // The client is told about acceptance first, with call_type possibly already downgraded to
        // voice by button_switch_to_audio.
        mWebRtcClientNew.acceptCall(call_type);
        noOperationTicks = 0;
        acceptCall();
    }
    @OnClick(R.id.view_window)
    public void onClickViewWindow(View view){
        noOperationTicks = 0;
        if (!isCtrAreaShow){
            showCtrArea(DURATION_NORMAL);
            return;
        }
    }
    private void acceptCall() {
        // Skipped after reset, so an accept arriving after teardown cannot touch released views or
        // the client.
        if (isReset){
            return;
        }
        isAnswered = true;
        CallSound.getInstance().play(CallSound.ACCEPT, false);

        // Voice forces both camera flags off and defaults to the earpiece; video defaults to the
        // speaker.
        if (call_type == Record.CallType.voice){
            remoteCamera = false;
            localCamera = false;
            is_video_mode = false;
            isSpeakerphoneOn = false;
        }else{
            is_video_mode = true;
            isSpeakerphoneOn = true;
        }
        // Pushes the local camera and microphone state to the client as the call is answered.
        mWebRtcClientNew.setCamera(localCamera);
        mWebRtcClientNew.setMic(localMic);

        mode = is_video_mode?MODE.VIDEO_CALLING:MODE.AUDIO_CALLING;
        mode_stream();
        // Zeroing ticks restarts the count so CONNECTE_TIMEOUT_SECS is measured from the answer.
        synchronized (this) { ticks = 0; }
        self_gl_view_init();

        setSpeakerphoneOn(isSpeakerphoneOn);
        toggle_view(new View[]{ button_accept,view_switch_to_audio}, false);
        // The layout is not redrawn here; the "connecting" text stays until the connected event
        // calls setMode.
        contactor_center_wait.setText(R.string.call_connecting);
        contactor_top_wait.setText(R.string.call_connecting);
    }
    //---------------------------按钮点击事件 END-----------------------------------------------------------------------------
    //---------------------------推送状态 START-----------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceTimeEvent faceTimeEvent) {
        // Handled on the main thread. applyCallSuccess only matters for a caller's video preview.
        switch (faceTimeEvent.eventType) {
            case applyCallSuccess:
                mode_stream();
                break;
            case applyCallFail:
                ToastUtil.show(faceTimeEvent.msg);
                this.reset();
                break;
            case accepted:
                CallSound.getInstance().play(CallSound.ACCEPT, false);
                // The call type is reread from the client, because the callee may have accepted a
                // video call as voice.
                call_type = mWebRtcClientNew.getCallType();
                acceptCall();
                break;
            case connected:
                // Duplicate connected events are ignored. Off states are pushed again, ticks
                // restarts so the clock shows time since connection, the local view shrinks to the
                // small preview size, and setMode switches to the answered layout.
                if (this.isConnected) {
                    break;
                }
                if (!localCamera) {
                    mWebRtcClientNew.setCamera(this.localCamera);
                }
                if (!localMic){
                    mWebRtcClientNew.setMic(this.localMic);
                }
                isConnected = true;
                synchronized (this) { ticks = 0; }
                RenderHelper.transfer(view_local_video_area, getResources().getDimensionPixelSize(R.dimen.facetime_local_video_small_width), getResources().getDimensionPixelSize(R.dimen.facetime_local_video_small_height), 0, 0, -1, -1);
                this.setMode();
                break;
            case receiveStream:
                // The remote renderer is attached only once the remote stream is reported.
                mWebRtcClientNew.setRemoteRenderer(this.remote_gl_view);
                break;
            case disconnect:
                ToastUtil.show(getString(R.string.remote_disconnect));
                this.reset();
                break;
            case reject:
                reset();
                ToastUtil.show(getResources().getString(R.string.facetime_toast_end_rejected));
                break;
            case busy:
                ToastUtil.show(getResources().getString(R.string.facetime_toast_end_busy));
                reset();
                break;
            case silent:
                ToastUtil.show(getResources().getString(R.string.facetime_toast_end_silent));
                reset();
                break;
            case missed:
                ToastUtil.show(getResources().getString(R.string.facetime_toast_end_missed));
                reset();
                break;
            case hangup:
                // The hang-up toast is shown only if the activity has been resumed at least once.
                if (resume){
                    ToastUtil.show(getResources().getString(R.string.facetime_toast_end_hangup));
                }
                reset();
                break;
            case remoteCloseMic:
                // Remote mic and camera events only update the flags and redraw; a remote camera
                // change can switch between the audio and video layouts.
                this.remoteMic = false;
                this.setMode();
                ToastUtil.show(getString(R.string.remote_mic_close_text));
                break;
            case remoteOpenMic:
                this.remoteMic = true;
                this.setMode();
                break;
            case remoteCloseCamera:
                this.remoteCamera = false;
                this.setMode();
                break;
            case remoteOpenCamera:
                this.remoteCamera = true;
                this.setMode();
                break;

        }
    }

    private void reset(){
        LogInfra.Log.i(TAG,"reset");
        // Runs once. finish is requested before anything is released; onDestroy calls this again,
        // which only returns here. Both renderers are released, the timer is cancelled, sounds
        // stop and the manager resets this client by its sequence.
        if (isReset){
            return;
        }
        isReset = true;
        if(!isFinishing()){
            finish();
        }
        if (remote_gl_view!=null){
            remote_gl_view.release();
        }
        if (self_gl_view!=null){
            self_gl_view.release();
        }
        if (timer !=null){
            timer.cancel();
            timer = null;
        }
        CallSound.getInstance().stop();
        if (this.mWebRtcClientNew != null){
            ClientsManager.getInstance().reset(this.mWebRtcClientNew.getSequence());
        }
    }
    //---------------------------推送状态 END-----------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // reset comes first, so a finish that bypassed it, such as a permission denial, still
        // releases the call.
        this.reset();
        view_ripple.stop();
        //onCreate 提前结束时接收器未注册
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        super.onDestroy();
    }

    private void initTimer(){
        // A daemon Timer runs this task on a background thread one second after scheduling and
        // every second after that. All view changes are posted to the UI thread through RunUtil.
        timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isFinishing()){
                    return;
                }
                synchronized (CallActivity.this) { CallActivity.this.ticks ++; }
                // Ringing phase (any of the four ringing modes). When ticks reaches
                // CALLING_TIMEOUT_SECS, a caller (ordinal below CALLEE_VIDEO_CALL) reports the
                // call as missed to the client; a callee only tears down locally. Both show the
                // missed toast.
                if (CallActivity.this.mode.ordinal()<MODE.VIDEO_CALLING.ordinal()){
                    if (CallActivity.this.ticks == CALLING_TIMEOUT_SECS){
                        if (CallActivity.this.mode.ordinal() < MODE.CALLEE_VIDEO_CALL.ordinal()) {
                            CallActivity.this.mWebRtcClientNew.hangup(Record.RecordStatus.missed);
                        }
                        RunUtil.runOnUiThread(CallActivity.this.getApplicationContext(), new Runnable() {
                            @Override
                            public void run() {
                                LogInfra.Log.i(TAG, "呼叫超时");
                                CallActivity.this.reset();
                                ToastUtil.show(getResources().getString(R.string.facetime_toast_end_missed));
                            }
                        });
                    }
                }else{
                    // Answered but not connected after CONNECTE_TIMEOUT_SECS: the call ends with
                    // the disconnect toast, and the clock is not updated on that tick.
                    if (!CallActivity.this.isConnected && CONNECTE_TIMEOUT_SECS == CallActivity.this.ticks){
                        RunUtil.runOnUiThread(CallActivity.this.getApplicationContext(), new Runnable() {
                            @Override
                            public void run() {
                                LogInfra.Log.i(TAG, "连接超时");
                                ToastUtil.show(getString(R.string.remote_disconnect));
                                CallActivity.this.reset();
                            }
                        });
                        return;
                    }
                    CallActivity.this.noOperationTicks ++;
                    RunUtil.runOnUiThread(CallActivity.this.getApplicationContext(), new Runnable() {
                        @Override
                        public void run() {
                            // Formats ticks as HH:MM:SS, for example 3725 gives hr 1, min (3725 -
                            // 3600) / 60 = 2 and sec 5, shown as "01:02:05".
                            int hr = ticks / 3600;
                            int min = (ticks - hr * 3600) / 60;
                            int sec = ticks % 60;
                            if (text_timing != null) {
                                text_timing.setText(new StringBuilder().append(hr < 10 ? "0" : "").append(hr).append(":").append(min < 10 ? "0" : "").append(min).append(":").append(sec < 10 ? "0" : "").append(sec).toString());
                            }
                            // Equality means the bar hides once, at the fifth idle second in
                            // video, until a tap or button resets the count.
                            if (noOperationTicks == NO_OPERATION_TIME && is_video_mode){
                                hideCtrArea(DURATION_NORMAL);
                            }
                        }
                    });
                }

            }


        };
        timer.schedule(timerTask,1000,1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the call screen can only be left through hang-up or a call
        // end.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideCtrArea(long duration){
        // Hides only after connection, when the bar is shown and no other animation is running.
        // isCtrAreaShow turns false at the start, and isAnimPlaying clears at the end.
        if (!isConnected || isAnimPlaying || !isCtrAreaShow){
            return;
        }
        isAnimPlaying = true;
        isCtrAreaShow = false;
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_bottom_area.getLayoutParams();
        // Slides the bar down by animating bottomMargin from 0 to minus its own height; updates
        // stop once the activity is finishing.
        ValueAnimator animator = ValueAnimator.ofInt(0, -view_bottom_area.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isFinishing()){
                    return;
                }
                lp.bottomMargin = (Integer) animation.getAnimatedValue();
                view_bottom_area.setLayoutParams(lp);
            }
        });
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void showCtrArea(long duration){
        // Does not check isCtrAreaShow itself; onClickViewWindow only calls it while the bar is
        // hidden.
        if (isAnimPlaying){
            return;
        }
        isAnimPlaying = true;
        isCtrAreaShow = true;
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_bottom_area.getLayoutParams();
        // Reverses the hide animation, from minus the bar height back to 0.
        ValueAnimator animator = ValueAnimator.ofInt(-view_bottom_area.getHeight(), 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.bottomMargin = (Integer) animation.getAnimatedValue();
                view_bottom_area.setLayoutParams(lp);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void requestPermission(PermissionRequest request) {
        // The system permission request goes ahead at once, without an explanation screen.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void onDeniedPermission() {
        // The call cannot go on without both permissions; finishing leads to onDestroy, which runs
        // reset.
        ToastUtil.show(getString(R.string.permission_camera_audio));
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    void onNeverAskForPermission() {
        ToastUtil.show(getString(R.string.permission_camera_audio));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher, which calls onGrantedPermission or one
        // of the denial handlers.
        CallActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_call;
    }
}
