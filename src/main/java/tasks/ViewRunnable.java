/*
 * Runs one step on a view, chosen by kind. Only kind 10 acts; other kinds do nothing.
 */
package tasks;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

// kind selects the step run on the view: 10 takes a popup web view out of the layout and destroys
// it once it has handed on its navigation.
public final class ViewRunnable implements Runnable {
  public final int kind;
  public final View view;

  public ViewRunnable(int kind, View view) {
    this.kind = kind;
    this.view = view;
  }

  @Override
  public final void run() {
    // The view is taken out of its parent before it is destroyed. It must have a parent and be a
    // WebView, or the casts throw.
    if (kind == 10) {
      ((ViewGroup) view.getParent()).removeView(view);
      ((WebView) view).destroy();
    }
  }
}
