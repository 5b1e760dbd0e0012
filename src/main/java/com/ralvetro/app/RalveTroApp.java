package com.ralvetro.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Process entry point. Creates the push notification channel and requests the FCM token
 * at start-up.
 */
public final class RalveTroApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26. Below that, notifications are posted
        // without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // The channel id must match the id PushService passes to its notification builder, or
            // those notifications go to a channel that was never created.
            NotificationChannel ch = new NotificationChannel(
                    getString(R.string.push_channel_id),
                    getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription(getString(R.string.push_channel_desc));
            ch.enableLights(true);
            ch.setLightColor(getColor(R.color.brand_500));
            // Creating a channel that already exists is allowed on every start. The user's own
            // importance setting for it is kept.
            nm.createNotificationChannel(ch);
        }
        final FirebaseMessaging fcm;
        synchronized (FirebaseMessaging.class) {
            fcm = FirebaseMessaging.getInstance();
        }
        // Fetch the token on the messaging executor and handle the result on the main thread.
        // It is stored as PushService.onNewToken stores it.
        fcm.getToken().addOnSuccessListener(TaskExecutors.MAIN_THREAD, token ->
                getSharedPreferences("push", MODE_PRIVATE).edit().putString("fcm_token", token).apply());
        fcm.subscribeToTopic(getString(R.string.push_topic));
    }
}
