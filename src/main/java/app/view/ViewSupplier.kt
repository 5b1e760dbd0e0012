package app.view

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.I_2
import androidx.lifecycle.U_2
import com.ralvetro.app.MainActivity
import com.ralvetro.app.R

class ViewSupplier(@JvmField val name: Int, @JvmField val client: Any?) : functions.NoArgFunction {
    override fun invoke(): Any {
        // name picks the result: 0 inflates the main layout unattached; other values delegate to
        // I_2.e.
        return when (name) {
            0 -> View.inflate(client as MainActivity, R.layout.activity_main, null) as ViewGroup
            else -> I_2.e(client as U_2)
        }
    }
}
