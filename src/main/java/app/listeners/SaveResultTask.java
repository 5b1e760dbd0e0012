/*
 * Saves source to target through FileSaver.save and reports the outcome with a single message. On
 * success the saved location is formatted into a success string; if saving threw, a generic error
 * string is shown instead.
 */
package app.listeners;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

import files.FileSaver;

public final class SaveResultTask implements functions.NoArgFunction {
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
  public final Object invoke() {
    Object u;
    try {
      // Any throwable, not only I/O errors, is caught and wrapped, so exactly one of the two
      // messages below is shown.
      u = FileSaver.save(activity, source, target, format, extra);
    } catch (Throwable e) {
      u = new kotlin.Result.Failure(e);
    }
    // Only a result that is not a Result.Failure is cast to String as the saved location.
    if (!(u instanceof kotlin.Result.Failure)) {
      String string = activity.getString(R.string.share_content_saved, (String) u);
      checks.ArgChecksKt.checkNotNullValue(string, "getString(...)");
      activity.showMessage(string);
    }
    // The caught throwable is never null, so every Failure reaches the error message.
    Object v = u instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) u).exception : null;
    if (v != null) {
      String string = activity.getString(R.string.share_content_error);
      checks.ArgChecksKt.checkNotNullValue(string, "getString(...)");
      activity.showMessage(string);
    }
    return units.UnitValue.INSTANCE;
  }
}
