// Stand-in for Firebase Cloud Messaging's RemoteMessage (FCM needs Google Play services and
// Google's servers): a message read from the Bundle FCM delivers, whose data keys are the
// payload and whose gcm.notification.* keys are the notification.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private static final String NOTIFICATION = "gcm.notification.";

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  /** The data payload: every string that is not under FCM's own gcm. or google. keys. */
  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<String, String>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Keeps from, message_type and collapse_key, which FCM's getData drops along with the gcm.
      // and google. keys.
      if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  /** The notification payload, or null when the message carries none. */
  public Notification getNotification() {
    for (String key : bundle.keySet()) {
      if (key.startsWith(NOTIFICATION)) {
        return new Notification(bundle);
      }
    }
    return null;
  }

  public static final class Notification {
    private final Bundle bundle;

    Notification(Bundle bundle) {
      this.bundle = bundle;
    }

    public String getTitle() {
      return bundle.getString(NOTIFICATION + "title");
    }

    public String getBody() {
      return bundle.getString(NOTIFICATION + "body");
    }

    public Uri getLink() {
      String link = bundle.getString(NOTIFICATION + "link");
      return link == null ? null : Uri.parse(link);
    }
  }
}
