/*
 * Reads the device lock state once, when built, so later changes to the lock settings are not
 * seen.
 */
package lock;

import android.app.KeyguardManager;
import android.content.Context;

/** The app lock is on when the device has a secure lock screen to confirm. */
public final class AppLock {
  public final boolean enabled;

  public AppLock(Context context) {
    enabled = context.getSystemService(KeyguardManager.class).isDeviceSecure();
  }
}
