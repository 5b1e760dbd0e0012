/*
 * Holds one set's entries by view id. readConstraint only builds an entry and does not put it into
 * the map.
 */
package constraints;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;

/** The entries of one ConstraintSet, by view id. */
public final class ConstraintCollection {
  public final HashMap<Integer, Constraint> constraints = new HashMap<Integer, Constraint>();

  /** Starts an entry from a Constraint, Guideline or Barrier tag: its android:id and layout attributes. */
  public static Constraint readConstraint(Context context, AttributeSet attrs) {
    Constraint c = new Constraint();
    String id = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
    if (id != null) {
      // "@+id/name" is looked up by name; a compiled reference reads "@<number>".
      c.viewId = id.contains("/")
          ? context.getResources().getIdentifier(id.substring(id.indexOf('/') + 1), "id", context.getPackageName())
          : Integer.parseInt(id.substring(1));
    }
    // Every attribute of the tag goes to the layout part, android:id included.
    c.layout.load(context, attrs);
    return c;
  }
}
