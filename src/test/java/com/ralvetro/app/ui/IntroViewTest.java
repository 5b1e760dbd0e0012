/*
 * Robolectric tests, drawn with native graphics so the pixels are real, of MainActivity's intro
 * view, its timed exit hand-over and the brand spinner. frames drives the animation by drawing the
 * intro into one shared bitmap every 16 ms of main-looper time, so time-based state moves with the
 * looper clock. The exit tests set exitRequested and read exitStarted, listener and activity.ready
 * directly, so those fields must stay reachable from this package. The screenshot test samples
 * pixels at fixed offsets that assume density 1 and a centred layout.
 */
package com.ralvetro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroViewTest {
  private MainActivity activity;
  private IntroView intro;
  private Bitmap screen;

  @Before
  public void start() {
    // setup creates, resumes and lays out the activity, so the view has its size before the bitmap
    // is made; a zero width or height would make createBitmap throw.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    intro = activity.findViewById(R.id.intro);
    screen = Bitmap.createBitmap(intro.getWidth(), intro.getHeight(), Bitmap.Config.ARGB_8888);
  }

  /** Draws the frames of the next ms milliseconds, as the screen would. */
  private void frames(long ms) {
    // idleFor moves the clock that uptimeMillis reads, so the loop ends; 2450 ms takes 154 passes
    // and stops at 2464, 14 ms past end.
    long end = SystemClock.uptimeMillis() + ms;
    while (SystemClock.uptimeMillis() < end) {
      // Each frame draws over the same bitmap, so the screenshot test samples whatever was drawn
      // last.
      intro.draw(new Canvas(screen));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  @Test
  public void exitAfterTheIntroFadesOutHidesAndHandsOverOnce() {
    // By 2450 ms the intro is over (earlyExitWaitsForTheIntro sees the exit start between 2300 and
    // 2450), yet nothing starts without a request.
    frames(2450);
    assertFalse(intro.exitStarted);
    intro.exitRequested = true;
    // A single draw is enough: the exit starts inside draw, and the hand-over to the activity
    // happens in that same frame.
    intro.draw(new Canvas(screen));
    assertTrue(intro.exitStarted);
    assertNull("the listener is let go once called", intro.listener);
    assertTrue("the hand-over ran", activity.ready);
    long exitStart = SystemClock.uptimeMillis();
    // Polls in 16 ms steps with a 2000 ms cap, so a view that never hides fails the assertion
    // below instead of looping forever.
    while (intro.getVisibility() != View.GONE && SystemClock.uptimeMillis() - exitStart < 2000) {
      frames(16);
    }
    assertEquals(View.GONE, intro.getVisibility());
    assertEquals(0f, intro.getAlpha(), 0f);
    long took = SystemClock.uptimeMillis() - exitStart;
    // took grows in 16 ms steps, so the lower bound is first met at 528 ms.
    assertTrue("the exit took " + took + " ms", took >= 520 && took < 700);
  }

  @Test
  public void earlyExitWaitsForTheIntro() {
    // Requested before any frame: the exit must still wait for the intro to finish, not start on
    // the first draw.
    intro.exitRequested = true;
    frames(2300);
    assertFalse(intro.exitStarted);
    assertFalse(activity.ready);
    // About 2460 ms in all, past the intro's end, so the waiting request now starts the exit.
    frames(150);
    assertTrue(intro.exitStarted);
  }

  @Test
  public void screenshotShowsLogoAndWordmark() throws Exception {
    // 2000 ms is before the intro ends (after 2300 ms, per earlyExitWaitsForTheIntro), so the logo
    // and wordmark are still drawn.
    frames(2000);
    // Nothing in the test reads this file back; the target directory must exist, or
    // FileOutputStream throws.
    try (FileOutputStream out = new FileOutputStream("target/intro-test.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    int cx = screen.getWidth() / 2;
    // At density 1 the 104 px logo sits 30 px above the centre: body, then the glow around it.
    int logoY = screen.getHeight() / 2 - 30;
    // A 104 px logo has a 52 px radius: 20 px left of centre is well inside it, and 46 px up is 6
    // px short of its edge.
    assertEquals(activity.getColor(R.color.brand_500), screen.getPixel(cx - 20, logoY));
    assertEquals(activity.getColor(R.color.brand_body), screen.getPixel(cx, logoY - 46));
    // A corner pixel, far from the logo and the wordmark, so only the background colour shows
    // there.
    assertEquals(activity.getColor(R.color.brand_bg), screen.getPixel(5, 5));
    // The wordmark's baseline is 104 px below the logo's centre: accent letters, then the rest.
    int accent = 0;
    int rest = 0;
    // The 20 rows just above the baseline are scanned across the full width, with exact colour
    // matches, so anti-aliased edge pixels count for neither colour.
    for (int y = logoY + 84; y < logoY + 104; y++) {
      for (int x = 0; x < screen.getWidth(); x++) {
        int pixel = screen.getPixel(x, y);
        if (pixel == activity.getColor(R.color.brand_400)) accent++;
        if (pixel == activity.getColor(R.color.brand_500)) rest++;
      }
    }
    assertTrue("MARBLE letters " + accent, accent > 200);
    assertTrue("KIT letters " + rest, rest > 80);
  }

  @Test
  public void brandSpinnerDrawsItsRing() {
    BrandSpinner spinner = new BrandSpinner(activity, null);
    // Measured and laid out by hand at 200 x 120, because the spinner is never attached to a
    // window.
    spinner.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
    spinner.layout(0, 0, 200, 120);
    Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
    spinner.draw(new Canvas(bitmap));
    // Radius 60 about (100, 60): the ring runs through these points, and the middle stays clear.
    for (int[] p : new int[][] {{100, 6}, {100, 113}, {46, 60}, {153, 60}}) {
      // Any non-zero pixel counts, since a new bitmap starts fully transparent (0); the points lie
      // 53 or 54 px from the centre.
      assertTrue(p[0] + "," + p[1], bitmap.getPixel(p[0], p[1]) != 0);
    }
    assertEquals(0, bitmap.getPixel(100, 60));
    // 70 px from the centre, beyond the 60 px radius, so nothing is drawn outside the ring either.
    assertEquals(0, bitmap.getPixel(30, 60));
  }
}
