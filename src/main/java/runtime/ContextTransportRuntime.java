/*
 * Holds the context and config it was built with, both final and never checked for null.
 */
package runtime;

import android.content.Context;

/** A transport runtime bound to a context and its settings. */
public final class ContextTransportRuntime {
  public final Context context;
  public final TransportRuntimeConfig config;

  public ContextTransportRuntime(Context context, TransportRuntimeConfig config) {
    this.context = context;
    this.config = config;
  }
}
