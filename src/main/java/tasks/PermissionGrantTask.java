/*
 * Runs one step on the activity, chosen by kind. Only kind 13 acts; any other kind returns without
 * effect.
 */
package tasks;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

// kind selects the step: 13 tells the user where a download was saved, or that it failed.
public final class PermissionGrantTask implements Runnable {
  public final MainActivity activity;
  public final Object result;
  public final int kind;

  public PermissionGrantTask(MainActivity activity, Object result, int kind) {
    this.activity = activity;
    this.result = result;
    this.kind = kind;
  }

  @Override
  public final void run() {
    if (kind == 13) {
      // A kotlin.Result.Failure shows the error text. Any other result has to be the saved
      // location as a String, or the cast throws.
      activity.showToast(result instanceof kotlin.Result.Failure
          ? activity.getString(R.string.share_content_error)
          : activity.getString(R.string.share_content_saved, (String) result));
    }
  }
}
