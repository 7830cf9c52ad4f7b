/*
 * Handles Firebase Cloud Messaging events. A new token is sent to the server through
 * PushTokenRequest, and each data message with a non-empty map becomes a notification.
 * showNotification reads the title, message, type, action, extra and notification keys, picks the
 * Intent to open on tap from the action, and applies the sound and vibration mode saved in shared
 * preferences. createNotification supplies the builder, on Android O and later through one channel
 * per mode whose settings come from hasSound and hasVibration. Every notification uses one fixed
 * ID, so a new one replaces the last.
 */
package com.veltetor.parent.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bradazo.parent.R;
import com.veltetor.parent.activity.MainActivity;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.network.PushTokenRequest;
import com.veltetor.parent.network.RequestListener;
import com.loopj.android.http.RequestParams;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    private static final int FCM_NOTIFICATION_ID = 1;

    /**
     * The server keeps this device's token to send it pushes.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // The listener only logs failures; success, progress and warnings are ignored, and a token
        // that fails to reach the server is not retried here.
        PushTokenRequest request = new PushTokenRequest(this, new RequestListener() {
            @Override
            public void onFailure(Throwable throwable, String responseString, String path, RequestParams params) {
                Log.w("FCM", "token not sent: " + responseString, throwable);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onSuccess(JSONObject response, String path, RequestParams params) {
            }

            @Override
            public void onWarning(String message) {
            }
        }, false);
        request.setToken(token);
        request.send();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // A message with only a notification part and an empty data map produces nothing here.
        Map<String, String> data = message.getData();

        if(!data.isEmpty()) {
            showNotification(data);
        }
    }

    private void showNotification(Map<String, String> data) {
        String title;
        String notify;
        String extra;
        String link = "";

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clearing the previous notification before posting under the same ID keeps at most one of
        // these notifications visible.
        manager.cancel(FCM_NOTIFICATION_ID);

        SharedPreferences preferences = getSharedPreferences(AppConstants.PREF_NAME, MODE_PRIVATE);
        // With no saved mode the default "SILENCE" is used, which adds neither vibration nor sound
        // below and makes a channel with both off.
        String mode = preferences.getString(AppConstants.PREF_NOTIFY_MODE, "SILENCE");

        String action = data.get("action");

        extra = data.get("extra");
        if(extra == null) {
            extra = "";
        }

        // extra is a JSON string; a missing or empty extra, or one without a "link" key, makes the
        // constructor or getString throw, leaving link as "".
        try {
            JSONObject localExtra = new JSONObject(extra);
            link = localExtra.getString("link");
        } catch (JSONException ignored) {

        }

        title = data.get("title");
        // A missing or empty title falls back to the app name string.
        if(title == null || title.isEmpty()) {
            title = this.getString(R.string.APP_NAME);
        }



        PendingIntent intent;
        Intent mainIntent = null;

        // Each of the three view actions opens the app's launch Intent with a boolean extra named
        // after the action plus the link; SINGLE_TOP lets an activity already on top receive the
        // Intent instead of starting another copy.
        if("view".equals(action)) {
            // 메시지 리스트
            mainIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            mainIntent.putExtra("view", true);
            mainIntent.putExtra("link", link);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if("view_message_menu".equals(action)) {
            // 하단메뉴 - 메시지
            mainIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            mainIntent.putExtra("view_message_menu", true);
            mainIntent.putExtra("link", link);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if("view_thanks_page".equals(action)) {
            // 감사 페이지
            mainIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            mainIntent.putExtra("view_thanks_page", true);
            mainIntent.putExtra("link", link);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if ("open_link".equals(action)) {
            // 링크 연결
            mainIntent = new Intent(Intent.ACTION_VIEW);
            // open_link reads "url" from extra rather than "link"; if parsing fails, url stays ""
            // and the view Intent gets an empty Uri.
            String url = "";
            try {
                JSONObject localExtra = new JSONObject(extra);
                url = localExtra.getString("url");
            } catch (JSONException ignored) {
            }

            mainIntent.setData(Uri.parse(url));
        } else if("launch_app".equals(action)) {
            // launch_app and any unknown or missing action open the plain launch Intent without
            // extras.
            mainIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        } else {
            mainIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        }



        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the newest ones; FLAG_IMMUTABLE stops other apps from filling in the Intent.
        intent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notify = "";

        String type = data.get("type");
        // The type is trimmed before use, so "  news " becomes the prefix "[news] ", while a blank
        // type leaves notify empty.
        if(type != null && !(type = type.trim()).isEmpty()) {
            notify = "[" + type + "] ";
        }


        // The mode is read before this call because on Android O and later it chooses the channel.
        NotificationCompat.Builder builder = createNotification(manager, mode);

        // FCM Icon
        builder.setSmallIcon(R.drawable.apppush_parent);


        builder.setContentTitle(title);
        // ticker is the flyover text - screen reader
        builder.setTicker(data.get("message"));
        // 잠금 화면 위해 데이터 메시지
        builder.setContentText(notify + data.get("message"));



        // Notification Message가 있는 경우 Big View Type으로 설정
        String notification = data.get("notification");
        // The notification value is a JSON string that, when it holds an image URL, turns the
        // notification into an expanded picture view.
        if(notification != null && !notification.isEmpty()) {
            String bigTitle = "";
            String content = "";
            String imageUrl = "";
            // Each key is read in its own try because getString throws on a missing key, so a
            // missing "title" does not stop "content" or "image" from being read.
            try {
                JSONObject jsonObject = new JSONObject(notification);
                bigTitle = jsonObject.getString("title");
            } catch(JSONException ignored) {
            }

            try {
                JSONObject jsonObject = new JSONObject(notification);
                content = jsonObject.getString("content");
            } catch(JSONException ignored) {
            }
            try {
                JSONObject jsonObject = new JSONObject(notification);
                imageUrl = jsonObject.getString("image");
            } catch(JSONException ignored) {
            }

            if(bigTitle.isEmpty()) {
                bigTitle = this.getString(R.string.APP_NAME);
            }

            if(content.isEmpty()) {
                content = notify + data.get("message");
            }

            // Only a non-empty image URL switches to BigPictureStyle; the image is downloaded here
            // before posting, and if that throws IOException the plain style and default priority
            // stay.
            if(!imageUrl.isEmpty()) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(bigTitle);
                bigPictureStyle.setSummaryText(content);

                try {
                    Bitmap bitmap;
                    try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    bigPictureStyle.bigPicture(bitmap);
                    // Maximum priority is set only together with the picture style.
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setStyle(bigPictureStyle);
                } catch(IOException ignored) {}
            }
        }
        // pending intent for touch notification
        builder.setContentIntent(intent);
        // very. important. do not remove.
        builder.setAutoCancel(true);
        // The light is on for 3000 ms and off for 3000 ms. On Android O and later the channel's
        // settings decide sound and vibration, so the builder calls below matter only on older
        // versions.
        builder.setLights(Color.BLUE, 3000, 3000);
        // Modes are matched exactly: "SOUND+VIBRATION" sets both, and an unrecognized mode adds
        // neither.
        if(!"SILENCE".equals(mode)) {
            if("VIBRATION".equals(mode)) {
                long[] vibrations = {800, 800}; // off, on
                builder.setVibrate(vibrations);
            } else if("SOUND".equals(mode)) {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            } else if("SOUND+VIBRATION".equals(mode)) {
                long[] vibrations = {800, 800}; // off, on
                builder.setVibrate(vibrations);
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        }

        manager.notify(FCM_NOTIFICATION_ID, builder.build());
    }

    private NotificationCompat.Builder createNotification(NotificationManager manager, String mode) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each mode gets its own channel because a channel's sound and vibration cannot be
            // changed by the app once created; for "VIBRATION" the ID is "NOTIFY_CHANNEL_ID
            // VIBRATION".
            String channelId = "NOTIFY_CHANNEL_ID " + mode; /* Channel ID */
            String channelName = this.getString(R.string.NOTIFY) + " " + mode; /* Channel Name */

            NotificationChannel notifyChannel = manager.getNotificationChannel(channelId);
            // The channel is made only on first use; later calls reuse the existing one as it is.
            if (notifyChannel == null) {
                notifyChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                if(hasVibration(mode)) {
                    notifyChannel.enableVibration(true);
                } else {
                    notifyChannel.enableVibration(false);
                }

                // Setting a null sound removes the channel's default sound, so modes without
                // "SOUND" stay quiet.
                if(!hasSound(mode)) {
                    notifyChannel.setSound(null, null);
                }

                manager.createNotificationChannel(notifyChannel);
            }

            builder = new NotificationCompat.Builder(this, notifyChannel.getId());
        } else {
            // Before Android O there are no channels, so the mode takes effect only through the
            // builder calls in showNotification.
            builder = new NotificationCompat.Builder(this);
        }

        return builder;
    }

    /**
     * Compares the class name of the top activity in the first running task with MainActivity's
     * name.
     */
    private boolean isMainActivityOnTop() {
        ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        return MainActivity.class.getName().equals(componentInfo.getClassName());
    }

    /**
     * These are substring checks, unlike the exact matches in showNotification, so
     * "SOUND+VIBRATION" counts for both hasSound and hasVibration.
     */
    private boolean hasSound(String mode) {
        return mode != null && mode.contains("SOUND");
    }
    private boolean hasVibration(String mode) {
        return mode != null && mode.contains("VIBRATION");
    }
}
