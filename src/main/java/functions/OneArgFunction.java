/*
 * One invoke taking and returning untyped objects, so callers cast both.
 */
package functions;

/** A function of one argument. */
public interface OneArgFunction {
  Object invoke(Object it);
}
