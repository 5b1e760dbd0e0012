/*
 * Robolectric tests that run PushService by building it with a MESSAGING_EVENT intent. They read
 * back what it posts through the shadow NotificationManager, and they check the channel and token
 * that app start sets up. Each posting test grants POST_NOTIFICATIONS itself, because the test app
 * starts without it. deliver builds the extras, runs one start command and moves time on before
 * the next message. assertPosted checks the title, the text, and that tapping opens MainActivity
 * with the link in its url extra.
 */
package com.ralvetro.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralvetro.app.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
  /**
   * Robolectric's application for the current test; its system services are shadowed, so the tests
   * can read posted notifications back.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** FCM hands a message to the service as the extras of a MESSAGING_EVENT intent. */
  private void deliver(String... keysAndValues) throws InterruptedException {
    Bundle extras = new Bundle();
    // Arguments pair up as key, value, key, value, so deliver("body", "x") stores body=x; an odd
    // count reads past the end and throws. Every value is stored as a String, the only type the
    // message's data and notification readers pick up.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      extras.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras);
    // startCommand calls onStartCommand at once, and the messaging base class hands the extras
    // straight to onMessageReceived, so the message has been handled by the time deliver returns.
    Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    // Each message's id is its millisecond: let the clock move on, whichever clock the code reads.
    ShadowSystemClock.advanceBy(Duration.ofMillis(5));
    Thread.sleep(5);
  }

  private List<Notification> posted() {
    // The shadow manager keeps notifications by id, so a second notify with the same id replaces
    // the first rather than adding one; twoMessagesPostTwoNotifications relies on distinct ids.
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private void assertPosted(Notification n, String title, String body, String url) {
    assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(body, n.extras.getString(Notification.EXTRA_TEXT));
    // getSavedIntent gives the Intent the PendingIntent was built from, so the tap target and its
    // extras are checked without firing it.
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals(url, tap.getStringExtra("url"));
  }

  @Test
  public void appStartCreatesTheChannelAndStoresTheToken() {
    // Runs callbacks queued on the main thread during app start, so anything that finishes there
    // is done before the channel and the stored token are read.
    shadowOf(Looper.getMainLooper()).idle();
    NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("push");
    assertEquals("Notifications", channel.getName().toString());
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    String token = app.getSharedPreferences("push", 0).getString("fcm_token", null);
    // The stub's getToken returns the same token on every call, so this must equal what the app
    // stored.
    assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);
  }

  @Test
  public void notificationPayloadPostsWithATapIntentCarryingItsLink() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    deliver("gcm.notification.title", "Hello", "gcm.notification.body", "News is in",
        "gcm.notification.link", "http://localhost:8080/news");
    assertEquals(1, posted().size());
    assertPosted(posted().get(0), "Hello", "News is in", "http://localhost:8080/news");
  }

  @Test
  public void dataOnlyMessagePostsFromItsData() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // With no gcm.notification keys, getNotification is null and the body and url come from the
    // data map; no title is given, so the expected title is MarbleKit.
    deliver("body", "From data", "url", "http://localhost:8080/d");
    assertPosted(posted().get(0), "MarbleKit", "From data", "http://localhost:8080/d");
  }

  @Test
  public void noBodyOrNoPermissionPostsNothing() throws Exception {
    // Permission not yet granted, so even a message with a title and a body must post nothing.
    deliver("title", "Only a title", "body", "Needs permission");
    assertTrue(posted().isEmpty());
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // Now permitted, but neither payload has a body: the title key makes getNotification non-null
    // with a null getBody, and the data map holds only url.
    deliver("gcm.notification.title", "Only a title", "url", "http://localhost:8080/");
    assertTrue(posted().isEmpty());
  }

  @Test
  public void twoMessagesPostTwoNotifications() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    deliver("title", "First", "body", "One");
    deliver("title", "Second", "body", "Two");
    // Had both messages shared an id, the second would replace the first and the count would be 1.
    assertEquals(2, posted().size());
  }
}
