// Stand-in for a minified library class that no served library names: holds the object `f`
// whose view AnimationUpdater kind 0 redraws.
package d;

public class a_2 {
  public Object f;
}
