package com.ralvetro.app.push;

import A.b_2;

import C1.f_2;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import c2.u_2;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import z.k_2;
import z.m_2;
import z.q_2;
import z.t_2;

public final class PushService extends FirebaseMessagingService {

    @Override
    public final void d(String token) {
        getSharedPreferences("push", MODE_PRIVATE).edit()
                .putString("fcm_token", token).apply();
    }

    @Override
    public final void c(u_2 message) {
        // Title and body come from the notification payload first, then from the data payload;
        // the link comes from the data payload first, then from the notification payload.
        String title = null, body = null, url = null;

        f_2 n = message.b();
        if (n != null) {
            title = (String) n.g_2;
            body  = (String) n.h;
        }
        if (title == null) title = message.a().get("title");
        if (body == null) body = message.a().get("body");
        if (url == null) url = message.a().get("url");
        if (url == null && n != null) {
            Uri link = (Uri) n.i;
            if (link != null) url = link.toString();
        }

        if (title == null) title = getString(R.string.app_name);
        // A message without a body is dropped, even if it has a title or a link. A missing title
        // only falls back to the app name.
        if (body == null) return;

        // Android 13+ needs the notification permission; without it nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && b_2.a(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (url != null) intent.putExtra("url", url);

        // The modulo keeps the id within the non-negative int range. For example, 2_147_483_650 %
        // 2_147_483_647 gives 3. Two messages in the same millisecond share an id, so the later
        // one replaces the earlier.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        // Using the per-message id as the request code keeps pending intents apart. Without it,
        // FLAG_UPDATE_CURRENT would overwrite an earlier notification's "url" extra.
        PendingIntent pi = PendingIntent.getActivity(
                this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        m_2 builder = new m_2(this, getString(R.string.push_channel_id));
        builder.s.icon = R.drawable.ic_notification;
        builder.o = getColor(R.color.brand_500);
        builder.e = m_2.b(title);
        builder.f = m_2.b(body);
        k_2 style = new k_2();
        style.b = m_2.b(body);
        builder.e(style);
        builder.j = 1; // high priority
        builder.c(true);
        builder.g = pi;
        Notification notif = builder.a();

        z.u_2 manager = new z.u_2(this);
        BaseBundle extras = notif.extras;
        // Notifications flagged for the side channel are queued there instead of being posted directly.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            q_2 task = new q_2(getPackageName(), id, notif);
            synchronized (z.u_2.e) {
                if (z.u_2.f == null) {
                    z.u_2.f = new t_2(getApplicationContext());
                }
                z.u_2.f.b.obtainMessage(0, task).sendToTarget();
            }
            // This path returns before notify(), so a queued notification is never also posted
            // directly here.
            manager.a.cancel(null, id);
            return;
        }
        manager.a.notify(null, id, notif);
    }
}
