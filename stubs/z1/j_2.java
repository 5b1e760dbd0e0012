// Stand-in for a minified library class that no served library names: holds the view `d` that
// AnimationUpdater kind 2 fades.
package z1;

import android.view.View;

public class j_2 {
  public View d;
}
