/*
 * Holds one view's parsed constraint entry as raw strings. Each Part maps attribute names to their
 * written values; layout, propertySet, transform and motion each fill their own map, and custom
 * attributes go to a separate map.
 */
package constraints;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

/** One view's entry in a ConstraintSet: its id and the attributes of each part, as written. */
public final class Constraint {
  /**
   * Stays -1 when the tag carried no android:id.
   */
  public int viewId = -1;
  public final Layout layout = new Layout();
  public final Part propertySet = new Part();
  public final Part transform = new Part();
  public final Part motion = new Part();
  public final HashMap<String, String> customAttributes = new HashMap<String, String>();

  /** The attributes of one tag, by name. */
  public static class Part {
    public final HashMap<String, String> values = new HashMap<String, String>();

    public void load(Context context, AttributeSet attrs) {
      for (int i = 0; i < attrs.getAttributeCount(); i++) {
        // A later attribute with the same name overwrites an earlier one.
        values.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
      }
    }
  }

  public static final class Layout extends Part {
    public boolean isGuideline;
    /** -1 for a plain view, 1 for a barrier. */
    public int helperType = -1;
  }
}
