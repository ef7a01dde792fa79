/*
 * Mirrors an app list into the proxy screen: it sets the select-all checkbox to whether every item
 * is selected, then hands the list to the adapter. It shares suppressSelectAll with
 * ProxySelectAllObserver and clears it when the checkbox already shows the computed state.
 */
package app.proxy.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import app.list.adapters.ProxyDiffCallback
import app.proxy.viewmodel.ProxyModel
import com.evrarex.proxy.model.AppProxyInfo
import com.evrarex.proxy.ui.ProxyActivity

class AppListObserver<T>(
    val activity: ProxyActivity,
    val viewModel: ProxyModel,
) : Observer<T> {
    override fun onChanged(appList: T) {
        val list = appList as ArrayList<AppProxyInfo>
        // An empty list leaves both the checkbox and the adapter untouched.
        if (list.isEmpty()) return
        var count = 0
        for (info in list) {
            if (info.isSelect) count++
        }
        val allSelected = count == list.size
        if (allSelected == activity.binding.proxyCheckBox.isChecked) {
            viewModel.suppressSelectAll = false
        }
        activity.binding.proxyCheckBox.isChecked = allSelected
        val adapter = activity.adapter
        if (adapter.appProxyInfos.isEmpty()) {
            adapter.appProxyInfos = list
        } else {
            // The diff is computed while the adapter still holds the old list; the new list is
            // swapped in before the updates are dispatched.
            val diffResult = DiffUtil.calculateDiff(
                ProxyDiffCallback(
                    adapter,
                    list
                )
            )
            adapter.appProxyInfos = list
            diffResult.dispatchUpdatesTo(adapter)
        }
        activity.adapter.notifyDataSetChanged()
    }
}
