/*
 * Draws a loading ring. The paints and bounds are set up once and only restyled on each call, so
 * one renderer can draw every frame without allocating.
 */
package brand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvetro.app.R;

/** Draws the brand loading ring: a faint track with an arc that makes one turn a second. */
public final class SpinnerRenderer {
  public final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final RectF bounds = new RectF();

  public SpinnerRenderer(Context context) {
    track.setStyle(Paint.Style.STROKE);
    track.setColor(context.getColor(R.color.brand_body));
    arc.setStyle(Paint.Style.STROKE);
    arc.setStrokeCap(Paint.Cap.ROUND);
    arc.setColor(context.getColor(R.color.brand_400));
  }

  /** Draws the ring inside radius around (cx, cy) at the angle nowMs gives, faded by alpha (0..1). */
  public void draw(Canvas canvas, float cx, float cy, float radius, long nowMs, float alpha) {
    // The stroke is a fifth of the radius, and the ring is pulled in by half a stroke so its outer
    // edge meets the radius: radius 50 gives stroke 10 and r 45.
    float stroke = radius * 0.2f;
    float r = radius - stroke / 2f;
    bounds.set(cx - r, cy - r, cx + r, cy + r);
    int a = (int) (255 * alpha);
    track.setStrokeWidth(stroke);
    track.setAlpha(a);
    arc.setStrokeWidth(stroke);
    arc.setAlpha(a);
    canvas.drawCircle(cx, cy, r, track);
    // At 0.36 degrees per millisecond the arc makes one turn per second, so 250 ms into a second
    // it starts at 90°. The sweep is always 100°.
    canvas.drawArc(bounds, (nowMs % 1000L) * 0.36f, 100f, false, arc);
  }
}
