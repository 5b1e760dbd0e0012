/*
 * Packs five no-argument callbacks into one class, chosen by kind. The target is typed as
 * KeyEvent.Callback so it can hold either the MainActivity or an IntroView, and each branch casts
 * it to the type it needs. Kinds 0 and 3 return a ConnectivityManager and the home URL string; the
 * others run UI steps and return UnitValue.INSTANCE.
 */
package app.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import checks.ArgChecksKt;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;
import com.ralvetro.app.ui.IntroView;

import functions.NoArgFunction;

import lock.AppLock;

import units.UnitValue;

public final class MainActivityProvider implements NoArgFunction {
   public final int kind;
   public final KeyEvent.Callback target;

   public MainActivityProvider(KeyEvent.Callback target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      KeyEvent.Callback target = this.target;
      switch (kind) {
         case 0: {
            Context context = (MainActivity)target;
            // getSystemService with a class returns null if no such service exists, so callers
            // must accept null.
            return context.getSystemService(ConnectivityManager.class);
         }
         case 1: {
            MainActivity activity = (MainActivity)target;
            View web = activity.web;
            if (web == null) {
               ArgChecksKt.throwUninitialized("web");
               throw null;
            }

            // The web view fades in over 380 ms, and the lock screen is shown or hidden to match
            // appLock.enabled without waiting for the fade.
            web.animate().alpha(1.0F).setDuration(380L).start();
            AppLock appLock = activity.appLock;
            if (appLock == null) {
               ArgChecksKt.throwUninitialized("appLock");
               throw null;
            }

            if (appLock.enabled) {
               activity.showLockScreen();
            } else {
               activity.hideLockScreen();
            }

            return UnitValue.INSTANCE;
         }
         case 2: {
            MainActivity activity = (MainActivity)target;
            View lockView = activity.lockView;
            if (lockView == null) {
               ArgChecksKt.throwUninitialized("lockView");
               throw null;
            }

            // The fade-out ends with runnable kind 2 setting the lock view to GONE, while
            // hideLockScreen is called at once without waiting for the 250 ms animation.
            lockView.animate().alpha(0.0F).setDuration(250L).withEndAction(new MainActivityRunnable(activity, 2)).start();
            activity.hideLockScreen();
            return UnitValue.INSTANCE;
         }
         case 3: {
            Context context = (MainActivity)target;
            return context.getString(R.string.home_url);
         }
         default: {
            IntroView view = (IntroView)target;
            // 8 is View.GONE; the intro hides itself before notifying its listener, which may be
            // null.
            view.setVisibility(8);
            MainActivityProvider listener = view.listener;
            if (listener != null) {
               listener.invoke();
            }
            return UnitValue.INSTANCE;
         }
      }
   }
}
