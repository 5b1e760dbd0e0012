package com.ralvetro.app;

import A0.e_2;

import B0.f_2;

import H1.g;

import Z0.i_2;
import Z0.j_2;
import Z0.l_2;
import Z0.o_2;
import Z0.p_2;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;

import x2.n_2;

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
            fcm = FirebaseMessaging.getInstance(g.b());
        }
        // Fetch the token on the messaging executor and handle the result on the main thread.
        i_2 tokenSource = new i_2();
        fcm.f.execute(new e_2(fcm, tokenSource, 9));
        p_2 tokenTask = tokenSource.a;
        n_2 onToken = new n_2(10, this);
        n_2 tokenListener = new n_2(11, onToken);
        o_2 mainThread = j_2.a;
        tokenTask.b(mainThread, tokenListener);
        // Chain a continuation onto the messaging instance's pending task.
        p_2 pendingTask = fcm.h;
        f_2 continuation = new f_2(19);
        p_2 chainedTask = new p_2();
        l_2 completion = new l_2(mainThread, continuation, chainedTask);
        pendingTask.b.e(completion);
        pendingTask.n();
    }
}
