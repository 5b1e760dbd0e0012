/*
 * One apply taking an untyped value and returning nothing, so implementers cast it.
 */
package results;

/** Receives the result of an activity request. */
public interface ResultCallback {
  void apply(Object value);
}
