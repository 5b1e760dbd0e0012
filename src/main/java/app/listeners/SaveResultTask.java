package app.listeners;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

import files.FileSaver;

/**
 * Runs a save, then reports the outcome to the user through the activity; it never throws, because
 * every failure is caught.
 */
public final class SaveResultTask implements p2.a_2 {
  public final MainActivity activity;

  public final String source;
  public final String target;
  public final String format;
  public final String extra;

  public SaveResultTask(MainActivity activity, String source, String target, String format, String extra) {
    this.activity = activity;
    this.source = source;
    this.target = target;
    this.format = format;
    this.extra = extra;
  }

  @Override
  public final Object a() {
    Object u;
    try {
      u = FileSaver.save(activity, source, target, format, extra);
    } catch (Throwable e) {
      u = new h2.c_2(e);
    }
    // Only a result that is not an h2.c_2 is cast to String as the saved location.
    if (!(u instanceof h2.c_2)) {
      String string = activity.getString(R.string.share_content_saved, (String) u);
      q2.d_2.d(string, "getString(...)");
      activity.showMessage(string);
    }
    Object v = h2.d_2.a(u);
    if (v != null) {
      String string = activity.getString(R.string.share_content_error);
      q2.d_2.d(string, "getString(...)");
      activity.showMessage(string);
    }
    return h2.f_2.c;
  }
}
