/*
 * One invoke with no input and an untyped result, so callers cast it.
 */
package functions;

/** A function of no arguments. */
public interface NoArgFunction {
  Object invoke();
}
