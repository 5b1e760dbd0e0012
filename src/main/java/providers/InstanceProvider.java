/*
 * One get with an untyped result; callers cast what it answers.
 */
package providers;

/** Supplies an instance on each call. */
public interface InstanceProvider {
  Object get();
}
