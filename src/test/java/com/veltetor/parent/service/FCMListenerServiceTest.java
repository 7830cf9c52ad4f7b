/*
 * Feeds data messages to FCMListenerService and checks the notification it posts, read through the
 * shadow notification manager. The checks cover title, ticker and text, the tap intent saved in
 * its PendingIntent, a big-picture style when an image is given, and the channel chosen from the
 * stored notify mode. receive creates a fresh service for each message and reads notification id
 * 1, so each message replaces the last. Tap intents that open MainActivity are then started, to
 * see which URL its web view loads.
 */
package com.veltetor.parent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradazo.parent.R;
import com.google.firebase.messaging.RemoteMessage;
import com.veltetor.parent.activity.MainActivity;
import com.veltetor.parent.common.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FCMListenerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** Delivers a data message (key, value, ...) to a service the system created. */
    private Notification receive(String... keyValues) {
        Bundle bundle = new Bundle();
        // Arguments come in key-value pairs; an odd count runs past the array's end. A null value
        // is stored as null.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FCMListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        // Only id 1 is read; it is null when nothing was posted.
        return notifications.getNotification(1);
    }

    private Intent tapIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void viewActionsOpenMainActivityOnTheLink() {
        String[] actions = {"view", "view_message_menu", "view_thanks_page"};
        // A null or empty title falls back to APP_NAME, and only "Hello" is used as given.
        String[] titles = {null, "", "Hello"};
        for (int i = 0; i < actions.length; i++) {
            // The type " notice " is trimmed into a "[notice] " prefix on the text, while the
            // ticker holds the message alone.
            Notification n = receive("action", actions[i], "title", titles[i], "type", " notice ",
                    "message", "msg " + i, "extra", "{\"link\":\"http://localhost/m" + i + "\"}");
            // Every message reuses id 1, so exactly one notification stays posted.
            assertEquals(1, notifications.getAllNotifications().size());
            assertEquals(R.drawable.apppush_parent, n.getSmallIcon().getResId());
            assertEquals(i == 2 ? "Hello" : app.getString(R.string.APP_NAME),
                    n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("msg " + i, n.tickerText.toString());
            assertEquals("[notice] msg " + i, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            Intent tap = tapIntent(n);
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            // The tap intent carries a true boolean extra named after the action.
            assertTrue(tap.getBooleanExtra(actions[i], false));
            // Each start as on a fresh install: the rating prompt stands and no version check runs.
            app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().clear().commit();
            // MainActivity started on the tap intent loads the extra's link into the web view that
            // is content's first child.
            Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            ViewGroup content = main.findViewById(android.R.id.content);
            assertEquals("http://localhost/m" + i,
                    shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }

    @Test
    public void openLinkViewsTheUrl() {
        Intent tap = tapIntent(receive("action", "open_link", "message", "m",
                "extra", "{\"url\":\"http://example.com/x\"}"));
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://example.com/x"), tap.getData());
    }

    @Test
    public void notificationImageGivesBigPicture() throws Exception {
        File png = File.createTempFile("push", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 4×4 PNG behind a file URI, so the service has an image it can decode.
        String image = "\"image\":\"" + png.toURI() + "\"";
        Notification n = receive("type", "event", "message", "m", "notification", "{" + image + "}");
        // Without a title or content in the notification JSON, the big title is APP_NAME and the
        // summary is "[type] message". The second message shows that "title" and "content" replace
        // them.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(app.getString(R.string.APP_NAME), n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("[event] m", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertTrue(n.extras.getParcelable(Notification.EXTRA_PICTURE) instanceof Bitmap);

        n = receive("message", "m", "notification", "{\"title\":\"Big\",\"content\":\"More\"," + image + "}");
        assertEquals("Big", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("More", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void notifyModePicksTheChannel() {
        // The channel id is "NOTIFY_CHANNEL_ID " plus the stored mode, and SILENCE is used when no
        // mode is stored.
        assertEquals("NOTIFY_CHANNEL_ID SILENCE", receive("message", "m").getChannelId());

        app.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.PREF_NOTIFY_MODE, "VIBRATION").commit();
        assertEquals("NOTIFY_CHANNEL_ID VIBRATION", receive("message", "m").getChannelId());
        // The vibration channel vibrates without sound, while the silence channel does not
        // vibrate.
        NotificationChannel channel = manager.getNotificationChannel("NOTIFY_CHANNEL_ID VIBRATION");
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
        assertFalse(manager.getNotificationChannel("NOTIFY_CHANNEL_ID SILENCE").shouldVibrate());
    }

    @Test
    public void noDataPostsNothing() {
        // A message with no data posts nothing at all.
        receive();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
