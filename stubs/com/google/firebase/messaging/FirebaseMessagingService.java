// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM needs Google Play
// services and Google's servers): a Service that hands a MESSAGING_EVENT intent's extras, as FCM
// delivers them, to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
  public void onNewToken(String token) {
  }

  public void onMessageReceived(RemoteMessage message) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent == null ? null : intent.getAction();
    if ("com.google.firebase.MESSAGING_EVENT".equals(action)) {
      Bundle extras = intent.getExtras();
      // Runs on the calling thread, whereas FCM calls onMessageReceived on a background thread.
      onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
