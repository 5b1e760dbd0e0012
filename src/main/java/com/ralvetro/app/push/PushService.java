/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved to the private "push"
 * preferences under "fcm_token". An incoming message with a body becomes a tappable notification
 * that opens MainActivity, with fields merged from the notification and data payloads. On Android
 * 13 and later, nothing is posted without the notification permission.
 */
package com.ralvetro.app.push;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class PushService extends FirebaseMessagingService {

    /**
     * The token fetch at application start writes the same key. Both use apply, so whichever write
     * lands last wins.
     */
    @Override
    public final void onNewToken(String token) {
        getSharedPreferences("push", MODE_PRIVATE).edit()
                .putString("fcm_token", token).apply();
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Title and body come from the notification payload first, then from the data payload;
        // the link comes from the data payload first, then from the notification payload.
        String title = null, body = null, url = null;

        RemoteMessage.Notification n = message.getNotification();
        if (n != null) {
            title = n.getTitle();
            body  = n.getBody();
        }
        if (title == null) title = message.getData().get("title");
        if (body == null) body = message.getData().get("body");
        if (url == null) url = message.getData().get("url");
        if (url == null && n != null) {
            Uri link = n.getLink();
            if (link != null) url = link.toString();
        }

        // A missing title falls back to the app name, but a message without a body is dropped
        // silently.
        if (title == null) title = getString(R.string.app_name);
        if (body == null) return;

        // Android 13+ needs the notification permission; without it nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one.
        Intent intent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (url != null) intent.putExtra("url", url);

        // The time modulo Integer.MAX_VALUE fits in an int. It serves as both the notification id
        // and the PendingIntent request code, so each message gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT does not overwrite an earlier one's url extra.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PendingIntent pi = PendingIntent.getActivity(
                this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.push_channel_id));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(getColor(R.color.brand_500));
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        // On Android 8 and later, the channel importance set at start-up governs instead.
        builder.setPriority(1); // high priority
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);
        Notification notif = builder.build();

        // NotificationManagerCompat queues side-channel notifications itself instead of posting them.
        NotificationManagerCompat.from(this).notify(id, notif);
    }
}
