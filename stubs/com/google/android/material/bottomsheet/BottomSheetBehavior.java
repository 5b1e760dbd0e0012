// Stand-in for Material Components' BottomSheetBehavior (Material's resources need aapt2, and
// BackendRegistry uses members the real class keeps private): the inset fields and I() under
// the names BackendRegistry uses.
package com.google.android.material.bottomsheet;

/**
 * Material's class extends CoordinatorLayout.Behavior and is generic; this stub is neither.
 */
public class BottomSheetBehavior {
  /** Follow the bottom, left and right system insets with padding. */
  public boolean o;
  public boolean p;
  public boolean q;
  /** Follow the left, right and top system insets with margins. */
  public boolean s;
  public boolean t;
  public boolean u;
  /** The gesture inset, the bottom inset and the top inset last seen. */
  public int m;
  public int v;
  public int w;
  /** How far the collapsed sheet peeks above the bottom edge. */
  public int peekHeight;

  /** Recomputes the peek height so the collapsed sheet clears the larger of the bottom and gesture insets. */
  public void I() {
    peekHeight = Math.max(m, v);
  }
}
