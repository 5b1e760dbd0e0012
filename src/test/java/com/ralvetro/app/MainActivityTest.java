/*
 * Drives MainActivity under Robolectric through what its web view shell does for the user: load
 * progress, push URLs, theme colour, pull to refresh, offline retry, back handling, intro and
 * device lock, link routing, popups, file choosing, camera permission, the long-press menu and
 * insets. Each test calls start first, then calls the WebViewClient and WebChromeClient that
 * Robolectric's WebView recorded, as the engine would. Time moves only through idle, which
 * advances the main looper's clock, so delayed hides and animations run only when a test asks for
 * them.
 */
package com.ralvetro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ralvetro.app.ui.IntroView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The URL the activity loads when no url extra is given.
   */
  private static final String HOME = "http://localhost:8080/";

  /**
   * Kept so a test can deliver a new intent to the running activity.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  private void start(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    // Launch asks for notification permission, so that request is answered first. Then any
    // activities started during launch are cleared, so later checks see only what the test itself
    // starts.
    answer(activity, Manifest.permission.POST_NOTIFICATIONS, false);
    shadowOf(activity).clearNextStartedActivities();
  }

  private static void idle(long ms) {
    // Moves the clock ms ahead and runs every task due by then; idle(0) runs only what is already
    // due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private WebViewClient client() {
    return shadowOf(activity.web).getWebViewClient();
  }

  private WebChromeClient chrome() {
    return shadowOf(activity.web).getWebChromeClient();
  }

  /** The intro's hand-over, as IntroView calls it when its exit starts. */
  private void handOver() {
    ((IntroView) activity.findViewById(R.id.intro)).listener.invoke();
  }

  private static WebResourceRequest request(String url) {
    // A dynamic proxy answers getUrl with the given URL, isForMainFrame with true, every other
    // boolean method with false, and anything else with null.
    return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
            method.getName().equals("getUrl") ? Uri.parse(url)
                : method.getReturnType() == boolean.class ? method.getName().equals("isForMainFrame") : null);
  }

  /** The user answers the system permission dialog. */
  static void answer(Activity activity, String permission, boolean granted) {
    // Robolectric turns requestPermissions into an activity started for result, so the request is
    // read from there and must name exactly this one permission.
    Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertArrayEquals(new String[] {permission}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    if (granted) {
      // Granting on the application as well keeps later checkSelfPermission calls in step with the
      // answer.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }
    // The result code is OK either way; the grant or denial travels in the results array, which is
    // what onRequestPermissionsResult reads.
    shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
            new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
  }

  @Test
  public void homePageLoadsWithProgressAndLoader() {
    start(null);
    assertEquals(HOME, shadowOf(activity.web).getLastLoadedUrl());
    handOver();
    client().onPageStarted(activity.web, HOME, null);
    // Runs any task due now, so the loader's visibility is settled before it is checked.
    idle(0);
    assertEquals(View.VISIBLE, activity.pageLoader.getVisibility());
    chrome().onProgressChanged(activity.web, 40);
    assertEquals(40, activity.progress.getProgress());
    assertEquals(View.VISIBLE, activity.progress.getVisibility());
    chrome().onProgressChanged(activity.web, 100);
    // At 100 the bar is no longer VISIBLE, whether it is invisible or gone, and the loader is
    // GONE.
    assertNotEquals(View.VISIBLE, activity.progress.getVisibility());
    assertEquals(View.GONE, activity.pageLoader.getVisibility());
  }

  @Test
  public void pushUrlLoadsInsteadOfHome() {
    start(new Intent().putExtra("url", HOME + "news"));
    assertEquals(HOME + "news", shadowOf(activity.web).getLastLoadedUrl());
    // A url extra that arrives at the already running activity is loaded at once as well.
    controller.newIntent(new Intent().putExtra("url", HOME + "later"));
    assertEquals(HOME + "later", shadowOf(activity.web).getLastLoadedUrl());
  }

  @Test
  public void themeColorTintsBarsAndBadValueLeavesThem() {
    start(null);
    chrome().onProgressChanged(activity.web, 100);
    ValueCallback<String> answer = shadowOf(activity.web).getLastEvaluatedJavascriptCallback();
    // The callback gets the page's answer as a JSON string, quotes included. The short form #f80
    // expands to #ff8800, for both the status bar and the progress tint.
    answer.onReceiveValue("\"#f80\"");
    assertEquals(Color.parseColor("#ff8800"), activity.getWindow().getStatusBarColor());
    assertEquals(Color.parseColor("#ff8800"), activity.progress.getProgressTintList().getDefaultColor());
    // Fractional channels are cut, not rounded: 12.7 gives 12.
    answer.onReceiveValue("\"rgb(12.7, 34, 56)\"");
    assertEquals(Color.rgb(12, 34, 56), activity.getWindow().getStatusBarColor());
    // Two components, a two-digit hex, a colour name and a null result are each ignored, leaving
    // the last good colour.
    for (String bad : new String[] {"\"rgb(1, 2)\"", "\"#12\"", "\"blue\"", null}) {
      answer.onReceiveValue(bad);
      assertEquals(Color.rgb(12, 34, 56), activity.getWindow().getStatusBarColor());
    }
  }

  /** A 300 px downward drag on the page; true when it starts the refresh. */
  private boolean pull() {
    // All events share one timestamp. The finger goes down at y 20 and moves in 20 px steps to
    // 320.
    long t = SystemClock.uptimeMillis();
    View swipe = activity.swipeLayout;
    swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
    for (int y = 40; y <= 320; y += 20) {
      swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
    }
    swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 320, 0));
    return activity.swipeLayout.isRefreshing();
  }

  @Test
  public void pullToRefreshStartsOnlyAtTopWithNoInnerScrollAndReloads() throws Exception {
    start(null);
    // While something inside the page has scrolled, the pull must not start a refresh.
    activity.web.setInnerScrolled(true);
    assertFalse(pull());
    activity.web.setInnerScrolled(false);
    // Nor may it start one when the page itself is scrolled down.
    activity.web.setScrollY(50);
    assertFalse(pull());
    activity.web.setScrollY(0);
    assertTrue(pull());
    // Robolectric draws no frames, so the spinner's settle animation never ends: hand the
    // refresh to the listener it would reach.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeLayout)).onRefresh();
    // The listener reloads the page exactly once.
    assertEquals(1, shadowOf(activity.web).getReloadInvocations());
    // A finished load ends the refresh spinner.
    chrome().onProgressChanged(activity.web, 100);
    assertFalse(activity.swipeLayout.isRefreshing());
  }

  @Test
  public void failedLoadShowsOfflineUntilRetryOrNetworkReloads() {
    start(null);
    // A failed host lookup for the main frame, followed by the page finishing, leaves the offline
    // view up.
    client().onReceivedError(activity.web, request(HOME), new WebResourceError() {
      @Override
      public int getErrorCode() {
        return WebViewClient.ERROR_HOST_LOOKUP;
      }

      @Override
      public CharSequence getDescription() {
        return "net::ERR_NAME_NOT_RESOLVED";
      }
    });
    client().onPageFinished(activity.web, HOME);
    assertEquals(View.VISIBLE, activity.offlineView.getVisibility());

    activity.retryButton.performClick();
    // During a retry the button loses its text, shows a spinner, is disabled, and the page reloads
    // once.
    assertEquals("", activity.retryButton.getText().toString());
    assertEquals(View.VISIBLE, activity.retrySpinner.getVisibility());
    assertFalse(activity.retryButton.isEnabled());
    assertEquals(1, shadowOf(activity.web).getReloadInvocations());
    // After 1600 ms the button is back to its text, enabled, with no spinner.
    idle(1600);
    assertEquals(activity.getString(R.string.retry), activity.retryButton.getText().toString());
    assertEquals(View.GONE, activity.retrySpinner.getVisibility());
    assertTrue(activity.retryButton.isEnabled());

    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    // Calls every network callback the activity registered, as the system does when a network
    // comes up. The resulting second reload is checked after idle(0) runs what is due.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
      callback.onAvailable(ShadowNetwork.newInstance(1));
    }
    idle(0);
    assertEquals(2, shadowOf(activity.web).getReloadInvocations());

    // A load that starts and finishes with no error hides the offline view.
    client().onPageStarted(activity.web, HOME, null);
    client().onPageFinished(activity.web, HOME);
    assertEquals(View.GONE, activity.offlineView.getVisibility());
  }

  @Test
  public void backGoesBackThenExitPillThenFinishes() {
    start(null);
    shadowOf(activity.web).setCanGoBack(true);
    // With history, a back press goes back in the page.
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, shadowOf(activity.web).getGoBackInvocations());

    shadowOf(activity.web).setCanGoBack(false);
    // With no history, the first press shows the exit pill, which hides itself within 2300 ms
    // without finishing the activity.
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(View.VISIBLE, activity.exitPill.getVisibility());
    idle(2300);
    assertEquals(View.GONE, activity.exitPill.getVisibility());
    assertFalse(activity.isFinishing());
    // The next press shows the pill again, and a second press while it shows finishes the
    // activity.
    activity.getOnBackPressedDispatcher().onBackPressed();
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void introHandsOverToWebWhenDeviceIsNotSecure() {
    start(null);
    // Nothing is ready while the intro still plays.
    assertFalse(activity.ready);
    handOver();
    // After 400 ms the web view has faded to full opacity and ready is set.
    idle(400);
    assertEquals(1f, activity.web.getAlpha(), 0f);
    assertEquals(View.GONE, activity.lockView.getVisibility());
    assertTrue(activity.ready);
  }

  @Test
  public void secureDeviceStaysLockedUntilCredentialIsConfirmed() {
    KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
    // This is set before start, so the activity already sees a secure device at launch.
    shadowOf(keyguard).setIsDeviceSecure(true);
    start(null);
    handOver();
    assertEquals(View.VISIBLE, activity.lockView.getVisibility());
    // The hand-over asks the system to confirm the device credential.
    Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.getAction());

    // Cancelling keeps the lock up and the app not ready.
    shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
    idle(300);
    assertEquals(View.VISIBLE, activity.lockView.getVisibility());
    assertFalse(activity.ready);

    // The unlock button asks again, and confirming this time hides the lock.
    activity.findViewById(R.id.unlock).performClick();
    ask = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
    idle(300);
    assertEquals(View.GONE, activity.lockView.getVisibility());
    assertTrue(activity.ready);
  }

  @Test
  public void linksLoadInPlaceOnlyForOwnHosts() {
    start(null);
    // false means the WebView loads the link itself; true means the activity sent it elsewhere.
    assertFalse(client().shouldOverrideUrlLoading(activity.web, request(HOME + "page")));
    assertTrue(client().shouldOverrideUrlLoading(activity.web, request("https://example.org/a")));
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse("https://example.org/a"), browser.getData());
    // Web links off the app's own hosts open as browsable VIEW intents.
    assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
    // Other schemes open with a plain VIEW intent, without the browsable category.
    assertTrue(client().shouldOverrideUrlLoading(activity.web, request("mailto:team@example.org")));
    Intent external = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, external.getAction());
    assertEquals("mailto", external.getData().getScheme());
    assertFalse(external.hasCategory(Intent.CATEGORY_BROWSABLE));
  }

  private WebView popup() {
    // The transport travels in the message. onCreateWindow puts the new WebView into it, and the
    // test reads it back directly.
    WebView.WebViewTransport transport = activity.web.new WebViewTransport();
    Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
    // Not a dialog, and from a user gesture; true means the popup was accepted.
    assertTrue(chrome().onCreateWindow(activity.web, false, true, message));
    return transport.getWebView();
  }

  @Test
  public void popupHandsItsFirstNavigationOnAndIsDestroyed() {
    start(null);
    WebView inside = popup();
    // The popup's first navigation goes to an own-host URL, so it is loaded in the main web view.
    shadowOf(inside).getWebViewClient().onPageStarted(inside, HOME + "popup", null);
    // A later navigation of the same popup is swallowed, and the popup is destroyed once its first
    // navigation has been handed on.
    assertTrue(shadowOf(inside).getWebViewClient().shouldOverrideUrlLoading(inside, request("https://example.org/")));
    idle(0);
    assertEquals(HOME + "popup", shadowOf(activity.web).getLastLoadedUrl());
    assertTrue(shadowOf(inside).wasDestroyCalled());
    assertNull("a later navigation of the same popup is dropped", shadowOf(activity).getNextStartedActivity());

    WebView outside = popup();
    // Here the first navigation is external, so it opens outside the app.
    shadowOf(outside).getWebViewClient().shouldOverrideUrlLoading(outside, request("https://example.org/"));
    idle(0);
    assertEquals(Uri.parse("https://example.org/"), shadowOf(activity).getNextStartedActivity().getData());
    assertTrue(shadowOf(outside).wasDestroyCalled());
  }

  /**
   * Chooser parameters for several images, with capture off.
   */
  private static final class Params extends WebChromeClient.FileChooserParams {
    @Override
    public int getMode() {
      return MODE_OPEN_MULTIPLE;
    }

    @Override
    public String[] getAcceptTypes() {
      return new String[] {"image/*"};
    }

    @Override
    public boolean isCaptureEnabled() {
      return false;
    }

    @Override
    public CharSequence getTitle() {
      return null;
    }

    @Override
    public String getFilenameHint() {
      return null;
    }

    @Override
    public Intent createIntent() {
      return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
  }

  /** One test: FileProvider keeps its roots for the process, and each test has its own cache dir. */
  @Test
  public void fileChooserOpensAfterCameraAnswerAndHandsFilesOrCaptureOrNothing() throws Exception {
    start(null);
    List<Uri[]> answers = new ArrayList<>();
    // The chooser waits for the answer to the camera permission before it opens.
    assertTrue(chrome().onShowFileChooser(activity.web, answers::add, new Params()));
    answer(activity, Manifest.permission.CAMERA, true);
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri picked = Uri.parse("content://docs/1");
    // A single picked item comes back as the result's data and is handed on as an array of one
    // Uri.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    assertArrayEquals(new Uri[] {picked}, answers.get(0));

    // Camera permission is granted by now, so the chooser opens without asking again.
    chrome().onShowFileChooser(activity.web, answers::add, new Params());
    chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The camera capture is offered as the chooser's first initial intent, and it writes into a
    // file in the cache's camera folder.
    Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // Writes bytes into the prepared capture file, as a taken photo would, before the result
    // arrives.
    for (File shot : new File(activity.getCacheDir(), "camera").listFiles()) {
      try (FileOutputStream out = new FileOutputStream(shot)) {
        out.write(new byte[] {1, 2, 3});
      }
    }
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    // With no data in the result, the answer is the capture's EXTRA_OUTPUT Uri.
    assertArrayEquals(new Uri[] {capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, answers.get(1));

    chrome().onShowFileChooser(activity.web, answers::add, new Params());
    chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    // Cancelling answers with null, not an empty array.
    assertNull(answers.get(2));
  }

  /**
   * Records what the activity grants or denies to a page at the home origin that asks to capture
   * video.
   */
  private static final class CameraRequest extends PermissionRequest {
    String[] granted;
    boolean denied;

    @Override
    public Uri getOrigin() {
      return Uri.parse(HOME);
    }

    @Override
    public String[] getResources() {
      return new String[] {RESOURCE_VIDEO_CAPTURE};
    }

    @Override
    public void grant(String[] resources) {
      granted = resources;
    }

    @Override
    public void deny() {
      denied = true;
    }
  }

  @Test
  public void pageCameraRequestAsksAppPermissionOnOkAndCancelDenies() {
    start(null);
    CameraRequest ok = new CameraRequest();
    // OK on the app's own dialog asks for the Android camera permission. The page gets nothing
    // until that request is answered.
    chrome().onPermissionRequest(ok);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    assertNull(ok.granted);
    answer(activity, Manifest.permission.CAMERA, true);
    // Once the permission is granted, the page gets exactly the resources it asked for.
    assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, ok.granted);

    CameraRequest cancel = new CameraRequest();
    // Cancel on the dialog denies the page and grants nothing.
    chrome().onPermissionRequest(cancel);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(0);
    assertTrue(cancel.denied);
    assertNull(cancel.granted);
  }

  @Test
  public void longPressMenuCopiesSharesAndOpensTheLink() {
    start(null);
    String link = HOME + "doc.pdf";
    shadowOf(activity.web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    activity.onCreateContextMenu(menu, activity.web, null);
    assertEquals("a link has no save item", 4, menu.size());

    // Item 0 copies the link to the clipboard.
    menu.performItemAction(menu.getItem(0), 0);
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    menu.performItemAction(menu.getItem(1), 0);
    // Share goes through a chooser, whose EXTRA_INTENT carries the link as text.
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    // Item 2 opens the link.
    menu.performItemAction(menu.getItem(2), 0);
    assertEquals(Uri.parse(link), shadowOf(activity).getNextStartedActivity().getData());

    shadowOf(activity.web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, link));
    menu = new ContextMenuBuilder(activity);
    activity.onCreateContextMenu(menu, activity.web, null);
    // An image adds Save as a fifth item.
    assertEquals(activity.getString(R.string.menu_save), menu.getItem(4).getTitle().toString());
  }

  @Test
  public void insetsPadContentForBarsAndKeyboard() {
    start(null);
    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // System bar insets become the root's padding side for side: left 4, top 24, right 6, bottom
    // 48.
    WindowInsetsCompat.Builder insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(4, 24, 6, 48));
    ViewCompat.dispatchApplyWindowInsets(root, insets.build());
    assertArrayEquals(new int[] {4, 24, 6, 48}, new int[] {root.getPaddingLeft(), root.getPaddingTop(),
        root.getPaddingRight(), root.getPaddingBottom()});
    // With the keyboard open, its 300 px takes the place of the bars' 48 at the bottom, giving 300
    // and not 348.
    ViewCompat.dispatchApplyWindowInsets(root, insets.setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build());
    assertEquals(300, root.getPaddingBottom());
  }
}
