// Stand-in for Material Components' LinearProgressIndicator (Material's resources need aapt2, and
// only aapt1 is here): a horizontal ProgressBar with the two members the app calls.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
  public LinearProgressIndicator(Context context, AttributeSet attrs) {
    super(context, attrs, 0, android.R.style.Widget_Material_ProgressBar_Horizontal);
    setIndeterminate(false);
    setMax(100);
  }

  public void setProgressCompat(int progress, boolean animated) {
    setProgress(progress, animated);
  }

  /**
   * Hides at once; Material's version may delay and animate the hide.
   */
  public void hide() {
    setVisibility(INVISIBLE);
  }
}
