/*
 * Applies each emitted visibility value to both launch tip views, so they show or hide together.
 */
package app.proxy.ui

import androidx.lifecycle.Observer
import com.evrarex.proxy.ui.LaunchActivity

class TipsVisibilityObserver(private val activity: LaunchActivity) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        // A null value fails the non-null assertion before either view changes.
        activity.binding.tips1.setVisibility(value!!)
        activity.binding.tips2.setVisibility(value)
    }
}
