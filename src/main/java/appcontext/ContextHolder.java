/*
 * Keeps one Context in a final field for code that is built from it.
 */
package appcontext;

import android.content.Context;

/** Holds the application context for the objects built from it. */
public final class ContextHolder {
  public final Context context;

  public ContextHolder(Context context) {
    this.context = context;
  }
}
