/*
 * Three fixed padding values; start and end follow layout direction, not left and right.
 */
package views;

/** A view's initial start, end and bottom padding. */
public final class PaddingData {
  public final int start;
  public final int end;
  public final int bottom;

  public PaddingData(int start, int end, int bottom) {
    this.start = start;
    this.end = end;
    this.bottom = bottom;
  }
}
