// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (FCM needs Google Play services and
// Google's servers, which these machines lack): it makes and keeps its own token, and keeps the
// topics it is subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
  private static FirebaseMessaging instance;

  private final Set<String> topics = new LinkedHashSet<String>();
  private String token;

  public static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = new FirebaseMessaging();
    }
    return instance;
  }

  /** The token of this installation, made on the first call and kept. */
  public synchronized Task<String> getToken() {
    if (token == null) {
      // A random local UUID, ready at once; real FCM tokens come from Google's servers
      // asynchronously.
      token = UUID.randomUUID().toString();
    }
    return Tasks.forResult(token);
  }

  public synchronized Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }
}
