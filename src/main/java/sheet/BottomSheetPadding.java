/*
 * Carries what an insets listener updates. behavior is a plain Object that users cast, and neither
 * field is checked for null.
 */
package sheet;

/** What a bottom sheet's insets listener updates: the sheet's behavior, and whether the gesture inset is followed. */
public final class BottomSheetPadding {
  public final Object behavior;
  public final boolean updateGestureInset;

  public BottomSheetPadding(Object behavior, boolean updateGestureInset) {
    this.behavior = behavior;
    this.updateGestureInset = updateGestureInset;
  }
}
