/*
 * Serves as one animator update listener whose kind selects the per-frame action: kind 0 redraws a
 * parent view, kind 1 fades an IntroView, and any other kind copies the animated value into an
 * alpha.
 */
package app.anim

import android.animation.ValueAnimator
import android.view.View
import com.ralvetro.app.ui.IntroView

class AnimationUpdater(@JvmField val kind: Int, @JvmField val client: Any?) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Always selects kind 0; the View argument is ignored.
     */
    constructor(client: d.a_2?, unused: View?) : this(0, client)

    override fun onAnimationUpdate(animation: ValueAnimator) {

        when(kind) {
            0 -> {
                val client = client as d.a_2
                val view = ((client.f as f.H_2).i.parent as View)
                view.invalidate()
            }
            1 -> {
                val client = client as IntroView
                // An animated value of 0.3 gives alpha 0.7, so the view fades as progress rises.
                client.exitProgress = animation.animatedValue as Float
                client.alpha = 1.0f - client.exitProgress
            }
            else -> {
                val client = client as z1.j_2
                client.d.alpha = animation.animatedValue as Float
            }
        }
    }

}
