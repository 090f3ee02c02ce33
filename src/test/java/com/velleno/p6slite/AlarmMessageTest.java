package com.velleno.p6slite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.velleno.p6slite.activity.LoginActivity;
import com.velleno.p6slite.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Job 65: a motion alarm pushed for a device through FCM reaches the app's declared messaging service, which
 * posts a notification naming the event and the device; tapping it opens the app at the splash screen, which hands
 * that device on to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageTest {
    private static final String DID = "ABCDEF-000003-KLMNO";

    @Test
    public void motionAlarmPushPostsNotificationThatOpensTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        String raw = "ET=100#CH=0#TM=20240501-120000#DID=" + DID + "#";
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:1")
                .putExtra("did", DID)
                .putExtra("title", "Alarm")
                .putExtra("body", "[A][Porch][Motion]")
                .putExtra("payload", Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        // what the FCM broadcast receiver does with a high-priority data message: queue it and start the
        // messaging service the manifest declares
        new FcmBroadcastProcessor(app).process(push);
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 5000);
        assertNotNull("no messaging service started", started[0]);
        assertEquals(MyFirebaseMessagingService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildService(MyFirebaseMessagingService.class, started[0]).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification posted", Wait.until(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 10000));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.dev_alarm_move), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("000003"));
        assertTrue(text, text.contains("2024-05-01 12:00:00"));

        // tapping it opens the app's splash screen for that device and channel
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(DID, tap.getStringExtra("noti_did"));
        assertEquals("0", tap.getStringExtra("noti_channel"));

        // the splash screen (first start: the user consents) hands the device on to the login screen
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Wait.idleFor(Duration.ofSeconds(25));
        Intent next = Wait.nextActivity(app, 5000);
        assertNotNull("splash went nowhere", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DID, next.getStringExtra("notiDid"));
        assertEquals("0", next.getStringExtra("noti_channel"));
    }
}
