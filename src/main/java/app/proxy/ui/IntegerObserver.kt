/*
 * Provides one stateless Observer<Int?> that can be attached to any Int LiveData; as an object, it
 * is shared by all callers.
 */
package app.proxy.ui

import androidx.lifecycle.Observer

object IntegerObserver : Observer<Int?> {
    // Changes are ignored.
    override fun onChanged(value: Int?) {
    }
}
