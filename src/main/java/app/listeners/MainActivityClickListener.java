/*
 * Handles clicks for two buttons chosen by kind: any kind other than 0 opens the lock screen,
 * while 0 runs a retry.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import checks.ArgChecksKt;

import com.ralvetro.app.MainActivity;

public final class MainActivityClickListener implements android.view.View.OnClickListener {
   public final int kind;
   public final MainActivity activity;

   public MainActivityClickListener(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      MainActivity activity = this.activity;
      View spinner;
      switch (kind) {
         case 0:
            // Retry clears the button label, shows the spinner and disables the button before
            // reloading, so repeated taps cannot start more reloads.
            TextView retry = activity.retryButton;
            if (retry == null) {
               ArgChecksKt.throwUninitialized("retry");
               throw null;
            } else {
               retry.setText("");
               spinner = activity.retrySpinner;
               if (spinner == null) {
                  ArgChecksKt.throwUninitialized("retrySpinner");
                  throw null;
               } else {
                  spinner.setVisibility(0);
                  retry = activity.retryButton;
                  if (retry == null) {
                     ArgChecksKt.throwUninitialized("retry");
                     throw null;
                  } else {
                     retry.setEnabled(false);
                     activity.reloadPage();
                     TextView delayed = activity.retryButton;
                     if (delayed == null) {
                        ArgChecksKt.throwUninitialized("retry");
                        throw null;
                     } else {
                        // The runnable with kind 6 calls resetRetry, so that call comes no sooner
                        // than 1600 ms after the tap, however fast the reload finishes.
                        delayed.postDelayed(new MainActivityRunnable(activity, 6), 1600L);
                     }
                  }
               }
            }
            break;
         default:
            activity.showLockScreen();
      }

   }
}
