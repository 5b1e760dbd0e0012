/*
 * Reads one CustomAttribute tag into a name-to-value map, keeping both as written strings.
 */
package constraints;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

public final class ConstraintAttributes {
  private ConstraintAttributes() {
  }

  /** Reads a CustomAttribute tag: its attributeName and the value given beside it. */
  public static void parse(Context context, XmlPullParser parser, Map<String, String> custom) {
    AttributeSet attrs = Xml.asAttributeSet(parser);
    String name = null;
    String value = null;
    // The first attribute other than attributeName becomes the value, whatever its name. A tag
    // without attributeName adds nothing, and one with no other attribute stores a null value.
    for (int i = 0; i < attrs.getAttributeCount(); i++) {
      if ("attributeName".equals(attrs.getAttributeName(i))) {
        name = attrs.getAttributeValue(i);
      } else if (value == null) {
        value = attrs.getAttributeValue(i);
      }
    }
    if (name != null) {
      custom.put(name, value);
    }
  }
}
