/*
 * Tells whether a view lays out right to left.
 */
package views;

import android.view.View;

public final class ViewUtils {
  private ViewUtils() {
  }

  public static boolean isRtl(View view) {
    return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }
}
