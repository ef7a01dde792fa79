/*
 * Applies a select-all toggle to the view model's app list: it sets every item's isSelect to the
 * posted Boolean and reassigns the list, so appList's observers refresh.
 */
package app.proxy.ui

import androidx.lifecycle.Observer
import app.proxy.viewmodel.ProxyModel
import com.evrarex.proxy.model.AppProxyInfo

class ProxySelectAllObserver<T>(
    val viewModel: ProxyModel,
) : Observer<T> {
    override fun onChanged(aBoolean: T) {
        val boolean = aBoolean as Boolean
        val appList = viewModel.appList.value
        if (appList == null || appList.size == 0) return
        // When suppressSelectAll is set, it is cleared, and a mixed list (e.g. selections true,
        // false) is left as it is; a uniform list still gets the toggle.
        if (viewModel.suppressSelectAll) {
            var listMixed = false
            val previous = appList[0]
            for (info in appList) {
                if (previous.isSelect != info.isSelect) {
                    listMixed = true
                    break
                }
            }
            viewModel.suppressSelectAll = false
            if (listMixed) {
                return
            }
        }
        for (info in appList) {
            info.isSelect = boolean
        }
        viewModel.suppressSelectAll = false
        viewModel.appList.value = appList
    }
}
