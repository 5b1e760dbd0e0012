/*
 * Opens the app under Robolectric with native graphics on a 360x640 dp screen and lets the intro
 * hand over to the web view. The window draws nothing by itself, so frames are drawn by hand while
 * the main looper's clock is advanced. Two PNG frames are saved, and then which views ended up
 * shown is printed.
 */
package com.ralvetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ralvetro.app.ui.IntroView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user opens it: RalveTroApp, then MainActivity on the home
 * URL, whose load Robolectric's WebView reports as a successful one. The intro runs its course,
 * then target/screen.png is written (target/screen-intro.png holds a frame of the intro) and
 * what the screen shows is printed.
 * Not part of the test suite; run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // After this call, Robolectric's WebView answers later loads with the started, progress and
    // finished callbacks of a successful page, so the URL already loaded during setup is loaded
    // again for MainActivity to see them.
    shadowOf(activity.web).performSuccessfulPageLoadClientCallbacks();
    activity.web.loadUrl(shadowOf(activity.web).getLastLoadedUrl());
    // Robolectric's window draws nothing by itself: draw about four seconds of frames, in which
    // the intro plays, hands over and the web view fades in.
    IntroView intro = activity.findViewById(R.id.intro);
    View root = activity.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, so this relies on setup having already laid
    // out the window.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    boolean introWritten = false;
    for (int i = 0; i < 150; i++) {
      // Clears to transparent, so each frame is drawn on a blank bitmap and not over the previous
      // one.
      bitmap.eraseColor(0);
      root.draw(new Canvas(bitmap));
      // Saves the intro frame once: the first frame drawn at least 2000 ms after the intro's
      // startTime.
      if (!introWritten && SystemClock.uptimeMillis() - intro.startTime >= 2000) {
        write(bitmap, "target/screen-intro.png");
        introWritten = true;
      }
      // Moves the looper clock 16 ms ahead and runs what is due, so animations advance between
      // frames.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
    write(bitmap, "target/screen.png");
    System.out.println("  intro: " + shown(intro));
    System.out.println("  web view: " + shown(activity.web) + ", alpha " + activity.web.getAlpha()
        + ", page " + activity.web.getUrl());
    System.out.println("  page loader: " + shown(activity.pageLoader) + "; progress bar: " + shown(activity.progress));
    System.out.println("  offline view: " + shown(activity.offlineView) + "; lock view: " + shown(activity.lockView)
        + "; exit pill: " + shown(activity.exitPill));
  }

  /**
   * The path is relative to the working directory, and FileOutputStream creates no folders, so
   * target must already exist.
   */
  private static void write(Bitmap bitmap, String path) throws Exception {
    File png = new File(path);
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + png.getAbsolutePath());
  }

  /**
   * INVISIBLE and GONE both print as hidden.
   */
  private static String shown(View view) {
    return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
  }
}
