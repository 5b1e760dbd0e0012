/*
 * Carries the result code and intent as one argument, as MainActivity does for chooser results.
 * The intent may be null.
 */
package results;

import android.content.Intent;

/** The result code and data intent an activity answered with. */
public final class ActivityResultData {
  public final int resultCode;
  public final Intent intent;

  public ActivityResultData(int resultCode, Intent intent) {
    this.resultCode = resultCode;
    this.intent = intent;
  }
}
