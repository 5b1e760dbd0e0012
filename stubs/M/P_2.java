// Stand-in for a minified library class that no served library names: an animator listener that
// calls its function when the animation ends.
package M;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import functions.NoArgFunction;

public final class P_2 extends AnimatorListenerAdapter {
  public final int kind;
  public final NoArgFunction onEnd;

  public P_2(int kind, NoArgFunction onEnd) {
    this.kind = kind;
    this.onEnd = onEnd;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    onEnd.invoke();
  }
}
