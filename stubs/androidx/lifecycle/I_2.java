// Stand-in for a minified library class that no served library names: returns what an owner supplies.
package androidx.lifecycle;

public final class I_2 {
  private I_2() {
  }

  public static Object e(U_2 owner) {
    return owner.a();
  }
}
