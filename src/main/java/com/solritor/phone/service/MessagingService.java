/*
 * Receives Firebase Cloud Messaging callbacks: it keeps the latest registration token in shared
 * preferences and routes each data message by the type field of the JSON held under the data key
 * "default". NewCall and call messages go to PushManager. Share and upload messages become an
 * EventBus Notice in the foreground, or a system notification in the background. Any other type
 * hands its data field to PushManager.
 */
package com.solritor.phone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.infra.SharedPreManager;
import com.solritor.base.util.SystemUtil;
import com.solritor.facetime.iot.Notice;
import com.solritor.facetime.iot.PushManager;
import com.solritor.phone.R;
import com.solritor.phone.common.SpConstants;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.photo.CloudActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {
    private final String TAG = "MessagingService";


    /**
     * Stores the new FCM token locally when it differs from the saved one.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogInfra.Log.d(TAG, "Refreshed token: " + token);

        // An empty token is ignored, so the saved token stays in place.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String old_token = SharedPreManager.getInstance().getString(SpConstants.MESSAGE_TOKEN, null);
        // A missing saved token counts as a change, so the first token is always written; an
        // identical token causes no write.
        if (TextUtils.isEmpty(old_token) || !old_token.equals(token)) {
            SharedPreManager.getInstance().saveString(SpConstants.MESSAGE_TOKEN, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogInfra.Log.d(TAG, "From: " + remoteMessage.getFrom());
        LogInfra.Log.d(TAG, "Notification: " + remoteMessage.getNotification());
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }
        String dataStr = data.get("default");

        String type;
        String id;
        String body;
        String title;

        try {
            JSONObject jsonObject = new JSONObject(dataStr);

            type = jsonObject.getString("type");
            LogInfra.Log.i(TAG,"type = " + type);
            // NewCall is checked before id, data and title are read, so such a message needs only
            // a type field, and PushManager gets the raw JSON string.
            if (type.equals("NewCall")) {
                PushManager.getInstance().handleMsg(dataStr);
                return;
            }

            // getString throws when a key is absent, so a message missing id, data or title is
            // dropped by the catch below.
            id = jsonObject.getString("id");
            body = jsonObject.getString("data");
            title = jsonObject.getString("title");

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        /**
         * call 类型且没有 data 时通过 id 处理
         *
         * 收到 new_share, new_upload 的时候先判断 APP 的状态:
         * 前台直接通知 APP 进行处理, 后台就使用系统通知进行处理对应的内容
         */
        if ("call".equals(type)) {
            // A call message with an empty data field is resolved by its id; one with data falls
            // through to the final handleMsg(body).
            if (TextUtils.isEmpty(body)) {
                PushManager.getInstance().handleId(id);
                return;
            }
        } else if ("new_share".equals(type) || "new_upload".equals(type)) {

            // The background case shows a system notification with the title as its text. The
            // foreground case hands title, type and data to EventBus subscribers and shows no
            // system notification.
            if (SystemUtil.isBackground(MessagingService.this)) {
                sendNotification(title, type);
            } else {
                Notice notice = new Notice();
                notice.title = title;
                notice.type = type;
                notice.data = body;
                EventBus.getDefault().post(notice);
            }
            return;
        }
        // Reached for call messages with data and for every type other than NewCall, call,
        // new_share and new_upload.
        PushManager.getInstance().handleMsg(body);
    }

    private void sendNotification(String messageBody, String type) {

        Intent intent = new Intent();

        switch (type) {
            case "new_share":
            case "new_upload":
                intent.setClass(this, CloudActivity.class);
                break;
            default:
                intent.setClass(this, MainActivity.class);
                break;
        }

        // If the target activity is already in the task, CLEAR_TOP closes the activities above it,
        // so a tap lands on that screen with nothing on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets this PendingIntent fire only once; IMMUTABLE stops its intent from being
        // changed by whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Before Android O there are no channels, so sound, lights, vibration and colour are set
        // on each notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getString(R.string.notice_title))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(bitmap)
                            .setColor(ContextCompat.getColor(this, R.color.FF8A0F))
                            .setLights(ContextCompat.getColor(this, R.color.FF8A0F), 1000, 300)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setSmallIcon(R.mipmap.ic_message);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is the time in whole seconds, so two messages in the same second share an id
            // and the later replaces the earlier. For example, 5,000 ms and 5,900 ms both give id
            // 5.
            notificationManager.notify((int) (System.currentTimeMillis() / 1000), notificationBuilder.build());
        } else {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (null == nm) {
                // Without a NotificationManager the message is dropped with no notification.
                return;
            }

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "photo_notification";
            String channelName = "notification";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            // Creating a channel whose id already exists makes no duplicate, so this can run on
            // every message; the light, vibration and badge settings belong to the channel.
            nm.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.notice_title));
            bigTextStyle.bigText(messageBody);

            builder.setStyle(bigTextStyle);
            builder.setSmallIcon(R.mipmap.ic_message);
            builder.setShowWhen(true);
            builder.setAutoCancel(true);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            nm.notify((int) (System.currentTimeMillis() / 1000), notification);
        }
    }
}
