// Stand-in for a minified library class that no served library names: holds a view `i`.
package f;

import android.view.View;

public class H_2 {
  public View i;
}
