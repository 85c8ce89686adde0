/*
 * Shows push messages as system notifications that open the splash screen when tapped. On Android
 * O and later the constructor creates the notification channel, which notifications posted under
 * its id rely on. showNotification acts only on messages whose data has type "1" and a non-empty
 * msg, and token changes are ignored.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.push.PushMessage;

import java.util.Map;

/**
 * An implementation of the {@link PushManager.PushListener} interface which shows the received push message as a notification.
 */
public class NotificationPushListener implements PushManager.PushListener {

    /**
     * Channel id used both for the channel created in the constructor and for every notification
     * built in showNotification.
     */
    private static final String CHANNEL_ID_PUSH = "CHANNEL_ID_PUSH";
    private final Application application;

    public NotificationPushListener(Application application) {
        this.application = application;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel pushChannel =
                new NotificationChannel(CHANNEL_ID_PUSH, application.getString(AppResources.string.notification_channels_push_android), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(pushChannel);
        }
    }

    @Override
    public void onTokenChanged(String token) {
        //do nothing
    }

    @Override
    public void showNotification(PushMessage message) {
        Map<String, String> messageData = message.getData();
        // Messages missing either key are dropped silently, as are messages with any other type
        // value or an empty text below.
        if (!messageData.containsKey("type") || !messageData.containsKey("msg")) {
            return;
        }
        String type = messageData.get("type");
        String msg = messageData.get("msg");
        if ("1".equals(type) && !TextUtils.isEmpty(msg)) {
            Resources resources = application.getResources();
            ApplicationInfo applicationInfo = application.getApplicationInfo();

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(application, CHANNEL_ID_PUSH);
            builder.setContentTitle(application.getString(AppResources.string.app_name));
            builder.setContentText(msg);
            builder.setSmallIcon(AppResources.drawable.ic_stat_push_notification);
            // The large icon is decoded from the app's launcher icon resource.
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, applicationInfo.icon));
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(application, AppResources.color.app_push_notification_accent_color_android));
            builder.setColorized(true);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

            Intent startActivityIntent = SplashActivity.createIntent(application);
            // Tapping starts the splash activity in a fresh task, clearing any existing one.
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The text's hash serves as both the PendingIntent request code and the notification
            // id, so an identical text replaces the earlier notification and refreshes its intent
            // through FLAG_UPDATE_CURRENT, while different texts usually stack separately.
            int requestCode = msg.hashCode();
            PendingIntent pendingStartActivityIntent = PendingIntent.getActivity(application, requestCode, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingStartActivityIntent);

            NotificationManagerCompat.from(application).notify(requestCode, builder.build());
        }
    }
}
