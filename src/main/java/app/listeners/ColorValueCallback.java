/*
 * Turns a colour string returned by a JavaScript evaluation into an Android colour int and passes
 * it to the activity's applyThemeColor. Surrounding double quotes are stripped first. The text is
 * then parsed as a '#' hex form or an rgb(...) form. Any exception during parsing is caught as a
 * Result.Failure, so an unparseable value leaves the theme unchanged.
 */
package app.listeners;

import android.graphics.Color;
import android.webkit.ValueCallback;

import com.ralvetro.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColorValueCallback implements ValueCallback {
  public final MainActivity activity;

  public ColorValueCallback(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceiveValue(Object obj) {
    String str = (String) obj;
    String trim;
    if (str != null) {
      // Strip the double quotes around the JavaScript string result
      char[] quotes = {'"'};
      int end = str.length() - 1;
      int start = 0;
      boolean startFound = false;
      while (start <= end) {
        // Scans forward until it finds a non-quote, then backward from the end: "\"#fff\"" gives
        // start 1 and end 4, so "#fff". An all-quote string leaves start past end and yields an
        // empty string.
        char charAt = str.charAt(!startFound ? start : end);
        int index = 0;
        while (true) {
          if (index >= quotes.length) {
            index = -1;
            break;
          }
          if (charAt == quotes[index]) {
            break;
          }
          index++;
        }
        boolean match = index >= 0;
        if (!startFound) {
          if (!match) {
            startFound = true;
            continue;
          }
          start++;
          continue;
        }
        if (!match) {
          break;
        }
        end--;
      }
      trim = str.subSequence(start, end + 1).toString();
    } else {
      trim = null;
    }
    if (trim == null) {
      trim = "";
    }
    Object o;
    try {
      // The prefix checks are case-sensitive, so a named colour or "RGB(...)" falls to the null
      // branch.
      if (kotlin.text.StringsKt.startsWith(trim, "#", false)) {
        String str2 = trim;
        // Expand the short form #rgb to #rrggbb
        if (trim.length() == 4) {
          String s = kotlin.text.StringsKt.drop(trim, 1);
          ArrayList arrayList = new ArrayList(s.length());
          for (int i = 0; i < s.length(); i++) {
            char charAt = s.charAt(i);
            arrayList.add("" + charAt + charAt);
          }
          // Both masks are nonzero, so the join below has no prefix or postfix.
          String sb = (2 & 0x3e) != 0 ? "" : "[";
          String sb1 = (4 & 0x3e) != 0 ? "" : "]";
          StringBuilder sb2 = new StringBuilder();
          kotlin.collections.CollectionsKt.joinTo(arrayList, sb2, "", sb, sb1, -1, "...", null);
          str2 = "#" + sb2.toString();
        }
        o = Integer.valueOf(Color.parseColor(str2));
      } else if (kotlin.text.StringsKt.startsWith(trim, "rgb", false)) {
        int open = kotlin.text.StringsKt.indexOf(trim, "(", 0, false);
        if (open != -1) {
          trim = trim.substring(open + "(".length(), trim.length());
          checks.ArgChecksKt.checkNotNullValue(trim, "substring(...)");
        }
        int close = kotlin.text.StringsKt.indexOf(trim, ")", 0, false);
        if (close != -1) {
          trim = trim.substring(0, close);
          checks.ArgChecksKt.checkNotNullValue(trim, "substring(...)");
        }
        // For "rgb(255, 128, 0)" the parts are "255", " 128" and " 0", each trimmed before
        // parsing; a non-numeric part throws and is caught.
        Iterable parts = kotlin.text.StringsKt.split(trim, new String[]{","}, false, 0);
        ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator it = parts.iterator();
        while (it.hasNext()) {
          arrayList2.add(Float.valueOf(Float.parseFloat(kotlin.text.StringsKt.trim((String) it.next()).toString())));
        }
        // Floats are truncated, so 127.9 becomes 127. Only three parts are read, so an rgba
        // value's alpha is ignored; fewer than three parts throws and is caught.
        o = Integer.valueOf(Color.rgb((int) ((Number) arrayList2.get(0)).floatValue(), (int) ((Number) arrayList2.get(1)).floatValue(), (int) ((Number) arrayList2.get(2)).floatValue()));
      } else {
        o = null;
      }
    } catch (Throwable th) {
      o = new kotlin.Result.Failure(th);
    }
    // A Failure, or the null from an unrecognised form, skips the theme call.
    Number number = (Integer) (!(o instanceof kotlin.Result.Failure) ? o : null);
    if (number != null) {
      activity.applyThemeColor(number.intValue());
    }
  }
}
