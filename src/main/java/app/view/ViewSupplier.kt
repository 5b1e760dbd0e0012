package app.view

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.I_2
import androidx.lifecycle.U_2
import com.ralvetro.app.MainActivity
import com.ralvetro.app.R

class ViewSupplier(@JvmField val kind: Int, @JvmField val client: Any?) : functions.NoArgFunction {
    override fun invoke(): Any {
        // kind picks the result: 0 inflates the main layout unattached; other values delegate to
        // I_2.e.
        return when (kind) {
            0 -> View.inflate(client as MainActivity, R.layout.activity_main, null) as ViewGroup
            else -> I_2.e(client as U_2)
        }
    }
}
