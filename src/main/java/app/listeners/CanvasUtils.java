/*
 * Static helper that removes a rectangle from a canvas's current clip region through
 * Canvas.clipOutRect.
 */
package app.listeners;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class CanvasUtils {
   public static void clipOutRect(Canvas canvas, RectF rect) {
      canvas.clipOutRect(rect);
   }
}
