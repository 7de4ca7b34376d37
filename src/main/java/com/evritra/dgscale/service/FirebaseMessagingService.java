/*
 * Turns incoming Firebase Cloud Messaging data payloads into a high-priority system notification
 * that opens the firmware screen. onMessageReceived reads the "event" and "message" entries of the
 * data map and passes them to sendNotification as the title and text. sendNotification builds a
 * PendingIntent with a back stack, registers the notification channel on Android O and later, and
 * posts the notification. A message with an empty data map only produces a log line.
 */
package com.evritra.dgscale.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.RemoteMessage;
import com.evritra.dgscale.R;
import com.evritra.dgscale.firmware.Activity_Firmware;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    /**
     * The channel created on Android O and later and the builder both use this id, and they must
     * match for the notification to appear on those versions.
     */
    String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Remote Form", remoteMessage.getFrom());
        // Only the data map is read; if "event" or "message" is missing, null is passed as the
        // title or text.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Message Data", "Message Data---" + remoteMessage.getData());
            sendNotification(remoteMessage.getData().get("event"), remoteMessage.getData().get("message"));
        }

    }



    private void sendNotification(String title, String message) {

        Intent intent = new Intent(this, Activity_Firmware.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);



        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // instead of creating a new one per message.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from API 26, and creating a channel again with the same id on each
        // message does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Evritra", importance);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
