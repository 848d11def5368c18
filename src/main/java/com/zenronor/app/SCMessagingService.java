/*
 * Receives Firebase Cloud Messaging callbacks, records each new push token in private preferences
 * and turns each incoming message into a tap-to-open notification. Title and body come from the
 * notification payload, and any data-payload values override them. The notification posts on a
 * high-importance channel that is created if missing. Tapping it opens MainActivity, carrying an
 * optional deep link.
 */
package com.zenronor.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SCMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        SharedPreferences sp = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each new token is saved with the sent flag reset to false, marking it as not yet
        // delivered; apply() writes asynchronously.
        sp.edit().putString(KEY_TOKEN, token).putBoolean(KEY_TOKEN_SENT, false).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        String title = null, body = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }
        // Data keys win over notification fields, so a message carrying both shows the data
        // values.
        if (message.getData().containsKey("title")) title = message.getData().get("title");
        if (message.getData().containsKey("body"))  body = message.getData().get("body");
        // A message with neither title nor body produces no notification.
        if (title == null && body == null) return;
        // If no title, use app name as fallback
        if (title == null) title = getString(R.string.app_name);
        String deepUrl = message.getData().get("url");
        showNotification(title, body, deepUrl);
    }

    private void showNotification(@NonNull String title, String body, @Nullable String deepUrl) {
        String channel = getString(R.string.default_notification_channel_id);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; once created, later calls find the channel and skip
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && nm.getNotificationChannel(channel) == null) {
            nm.createNotificationChannel(
                new NotificationChannel(
                    channel, getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH
                )
            );
        }
        Intent launch = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top instead of stacking
        // a new one.
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (deepUrl != null && !deepUrl.isEmpty()) launch.putExtra("open_url", deepUrl);
        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's open_url.
        PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi);
        if (body != null) {
            b.setContentText(body);
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        // A time-based id posts each message separately instead of replacing the previous one.
        if (nm != null) nm.notify((int) System.currentTimeMillis(), b.build());
    }

    /**
     * Public so other code can read the same preferences file and keys.
     */
    public static final String PREFS = "sc_push";
    public static final String KEY_TOKEN = "fcm_token";
    public static final String KEY_TOKEN_SENT = "fcm_token_sent";
}
