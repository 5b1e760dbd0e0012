// Stand-in for a minified library interface that no served library names: an owner that supplies
// a value.
package androidx.lifecycle;

public interface U_2 {
  Object a();
}
