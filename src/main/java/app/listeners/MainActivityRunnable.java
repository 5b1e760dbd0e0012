/*
 * Performs deferred UI steps on MainActivity, usually as a posted or end-of-animation action.
 * These steps show the page loader, fade and hide the exit pill, hide the lock, offline and loader
 * views, reset the retry button, or reload. Kinds chain: 1 animates the pill and schedules 3 to
 * hide it when the animation ends. Each view field is checked for null before use.
 */
package app.listeners;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import checks.ArgChecksKt;

import com.ralvetro.app.MainActivity;

// kind selects which UI step runs on the activity.
public final class MainActivityRunnable implements Runnable {
   public final MainActivity activity;
   public final int kind;

   public MainActivityRunnable(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      MainActivity activity = this.activity;
      View view;
      switch (kind) {
         case 0:
            // The loader appears only when the activity is ready, not refreshing and the offline
            // view is not visible (0 is View.VISIBLE).
            if (activity.ready) {
               SwipeRefreshLayout swipe = activity.swipeLayout;
               if (swipe == null) {
                  ArgChecksKt.throwUninitialized("swipe");
                  throw null;
               }

               if (!swipe.isRefreshing()) {
                  view = activity.offlineView;
                  if (view == null) {
                     ArgChecksKt.throwUninitialized("offline");
                     throw null;
                  }

                  if (view.getVisibility() != 0) {
                     view = activity.pageLoader;
                     if (view == null) {
                        ArgChecksKt.throwUninitialized("pageLoader");
                        throw null;
                     }

                     // The loader is made visible at 80% scale, then grows to full size and alpha
                     // 1 over 220 ms; the fade starts from whatever alpha the loader already has.
                     view.setVisibility(0);
                     view = activity.pageLoader;
                     if (view == null) {
                        ArgChecksKt.throwUninitialized("pageLoader");
                        throw null;
                     }

                     view.setScaleX(0.8F);
                     view = activity.pageLoader;
                     if (view == null) {
                        ArgChecksKt.throwUninitialized("pageLoader");
                        throw null;
                     }

                     view.setScaleY(0.8F);
                     view = activity.pageLoader;
                     if (view == null) {
                        ArgChecksKt.throwUninitialized("pageLoader");
                        throw null;
                     }

                     view.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(220L).start();
                  }
               }
            }
            break;
         case 1:
            view = activity.exitPill;
            if (view == null) {
               ArgChecksKt.throwUninitialized("exitPill");
               throw null;
            } else {
               // The pill fades while sliding down 12 dp, converted with the display density: at
               // density 3 that is 36 px. Kind 3 then sets it to GONE once the 200 ms animation
               // ends.
               view.animate().alpha(0.0F).translationY(12.0F * activity.getResources().getDisplayMetrics().density).setDuration(200L).withEndAction(new MainActivityRunnable(activity, 3)).start();
            }
            break;
         case 2:
            view = activity.lockView;
            if (view == null) {
               ArgChecksKt.throwUninitialized("lockView");
               throw null;
            } else {
               // 8 is View.GONE, so the lock view also stops taking layout space.
               view.setVisibility(8);
            }
            break;
         case 3:
            view = activity.exitPill;
            if (view == null) {
               ArgChecksKt.throwUninitialized("exitPill");
               throw null;
            } else {
               view.setVisibility(8);
            }
            break;
         case 4:
            view = activity.offlineView;
            if (view == null) {
               ArgChecksKt.throwUninitialized("offline");
               throw null;
            } else {
               view.setVisibility(8);
            }
            break;
         case 5:
            view = activity.pageLoader;
            if (view == null) {
               ArgChecksKt.throwUninitialized("pageLoader");
               throw null;
            } else {
               view.setVisibility(8);
            }
            break;
         case 6:
            // Kind 6 is posted by the retry click 1600 ms after the reload starts.
            activity.resetRetry();
            break;
         default:
            view = activity.offlineView;
            if (view == null) {
               ArgChecksKt.throwUninitialized("offline");
               throw null;
            } else {
               // The default kind reloads only while the offline view is still VISIBLE (0), so it
               // does nothing if that view was hidden in the meantime.
               if (view.getVisibility() == 0) {
                  activity.reloadPage();
               }
            }
      }

   }
}
