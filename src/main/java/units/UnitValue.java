/*
 * One private-constructor instance, so every "nothing" result is the same object.
 */
package units;

/** The single value a function returns when it has nothing to return. */
public final class UnitValue {
  public static final UnitValue INSTANCE = new UnitValue();

  private UnitValue() {
  }
}
