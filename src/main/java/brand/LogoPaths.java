/*
 * Builds both logo paths once, when the class loads, and shares them as static objects, so
 * changing either one changes it for every user.
 */
package brand;

import android.graphics.Path;

/**
 * Placeholder logo shapes in the 1024-unit artwork, centred at (512, 512) and spanning 744 units:
 * a round glow behind a rounded-square body.
 */
public final class LogoPaths {
  public static final Path GLOW = new Path();
  public static final Path BODY = new Path();

  static {
    GLOW.addCircle(512f, 512f, 372f, Path.Direction.CW);
    // The body runs from 232 to 792, a 560-unit square with 120-unit corners, inside the 744-unit
    // circle of radius 372.
    BODY.addRoundRect(232f, 232f, 792f, 792f, 120f, 120f, Path.Direction.CW);
  }

  private LogoPaths() {
  }
}
