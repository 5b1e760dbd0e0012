/*
 * Tests the app's downloads against a small HTTP server on a free local port. Its replies echo the
 * requested path and User-Agent, so a saved file's bytes show which URL was fetched and with which
 * agent. Each test gets a fresh server and activity from serve. stop shuts the server and sets
 * SDK_INT back to 35, which api28 lowers to reach the older storage branch. Toasts are the only
 * report a background download gives, so toast polls the main looper until they appear.
 */
package com.ralvetro.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Downloads and saved images, fetched from a server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private HttpServer server;
  /**
   * Scheme, host and the port the server actually bound, with no trailing slash.
   */
  private String base;
  private MainActivity activity;

  @Before
  public void serve() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below into base.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = ("bytes of " + path + " for " + exchange.getRequestHeaders().getFirst("User-Agent")).getBytes(UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      // Any path starting with /missing answers 404. The length is sent up front, so the body must
      // be exactly these bytes.
      exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void stop() {
    server.stop(0);
    // SDK_INT is a static field, so it is restored here, or the next test would start at the API
    // 28 value.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
  }

  /**
   * Robolectric runs only SDK 35 on every machine here: the API 28 branches (storage permission,
   * the Downloads folder) are reached by the version the code reads, from the screen's start on.
   */
  private void api28() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    // The activity built in serve read the old version at start, so a new one is built after the
    // change.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Waits for the download thread to report on the UI thread, and returns the n-th toast. */
  private static String toast(int n) throws InterruptedException {
    // Runs up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper
    // so that a toast posted from the download thread gets shown. The count must then equal n
    // exactly, and the text returned is the latest toast's, which is the n-th only because of that
    // check.
    for (int i = 0; i < 500 && ShadowToast.shownToastCount() < n; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(n, ShadowToast.shownToastCount());
    return ShadowToast.getTextOfLatestToast();
  }

  private ContextMenuBuilder longPress(int type, String target) {
    shadowOf(activity.web).setHitTestResult(ShadowWebView.createHitTestResult(type, target));
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    // Makes the same call the system makes on a long press of the web view, with the hit test
    // result just set.
    activity.onCreateContextMenu(menu, activity.web, null);
    return menu;
  }

  private static File[] downloads() {
    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
    // listFiles gives null when the folder does not exist yet, as before the first save.
    return files == null ? new File[0] : files;
  }

  @Test
  public void pageDownloadsLandInDownloadsWithTheirBytes() throws Exception {
    ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
    ByteArrayOutputStream first = new ByteArrayOutputStream();
    ByteArrayOutputStream second = new ByteArrayOutputStream();
    // The test expects the two inserted rows to get ids 1 and 2 in that order, so the first
    // download's bytes land in first and the second's in second.
    resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), first);
    resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/2"), second);
    DownloadListener page = shadowOf(activity.web).getDownloadListener();

    // With no Content-Disposition, the name comes from the URL's last path segment, notes.txt.
    page.onDownloadStart(base + "/notes.txt", "PageAgent", null, "text/plain", 0);
    assertEquals(activity.getString(R.string.share_content_saved, "Download/notes.txt"), toast(1));
    // The URL path here is only /r, so report.csv can only come from the Content-Disposition
    // filename.
    page.onDownloadStart(base + "/r", "PageAgent", "attachment; filename=\"report.csv\"", "text/csv", 0);
    assertEquals(activity.getString(R.string.share_content_saved, "Download/report.csv"), toast(2));

    assertEquals("bytes of /notes.txt for PageAgent", first.toString("UTF-8"));
    assertEquals("bytes of /r for PageAgent", second.toString("UTF-8"));
    List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
    assertEquals("report.csv", inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    // The stored MIME type is text/plain although the page said text/csv: it follows the server's
    // Content-Type with its charset parameter dropped.
    assertEquals("text/plain", inserts.get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
  }

  @Test
  public void missingFileFromTheMenuTellsTheError() throws Exception {
    ContextMenuBuilder menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/missing.pdf");
    // Item 3 on a link's menu fetches the link. The 404 gives the error toast and no Downloads
    // row.
    menu.performItemAction(menu.getItem(3), 0);
    assertEquals(activity.getString(R.string.share_content_error), toast(1));
    assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
  }

  @Test
  public void dataImageFromTheMenuIsSavedIntoDownloads() throws Exception {
    api28();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
    // NO_WRAP keeps the base64 on one line inside the data URI.
    ContextMenuBuilder menu = longPress(WebView.HitTestResult.IMAGE_TYPE,
        "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
    // Item 4 exists only on an image's menu and saves the image. At API 28 with the permission
    // granted, the file goes into the public Downloads folder.
    menu.performItemAction(menu.getItem(4), 0);
    toast(1);
    // The saved name is not fixed by the data URI, so the test reads it back from the folder.
    File[] saved = downloads();
    assertEquals(1, saved.length);
    assertEquals(activity.getString(R.string.share_content_saved, "Download/" + saved[0].getName()),
        ShadowToast.getTextOfLatestToast());
    assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
  }

  @Test
  public void refusedStoragePermissionShowsToastAndSavesNothing() throws Exception {
    api28();
    shadowOf(activity.web).getDownloadListener().onDownloadStart(base + "/notes.txt", "PageAgent", null, "text/plain", 0);
    // At API 28 without the permission, the download first asks for it, and this denies that
    // request.
    MainActivityTest.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
    assertEquals(activity.getString(R.string.storage_denied), ShadowToast.getTextOfLatestToast());
    assertNull(activity.pendingPermissionAction);
    // Gives any download thread time to report. Still one toast and an empty folder mean nothing
    // was fetched.
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(0, downloads().length);
  }
}
