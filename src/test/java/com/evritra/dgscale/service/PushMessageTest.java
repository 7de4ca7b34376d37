/*
 * The Firebase service is created by Robolectric and is given messages directly through
 * onMessageReceived. The shadow NotificationManager shows what it posted: nothing for a message
 * without data, and for a data message a notification titled by "event" and worded by "message" on
 * an existing channel that opens the firmware screen.
 */
package com.evritra.dgscale.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.firmware.Activity_Firmware;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessageTest extends AppTestBase {
    @Test
    public void dataMessagePostsANotificationThatOpensTheFirmwareScreen() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage.Builder("x").build());
        // A message with no data entries posts nothing.
        assertEquals(0, shadowOf(notifications).size());

        service.onMessageReceived(new RemoteMessage.Builder("x").addData("event", "New firmware")
                .addData("message", "Version 2.5.1 is ready").build());
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("New firmware", shadowOf(notification).getContentTitle());
        assertEquals("Version 2.5.1 is ready", shadowOf(notification).getContentText());
        // The notification's channel has been created with the notification manager.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // Only the last of the pending intent's saved intents is checked, and it targets
        // Activity_Firmware.
        assertEquals(Activity_Firmware.class.getName(), intents[intents.length - 1].getComponent().getClassName());
    }
}
