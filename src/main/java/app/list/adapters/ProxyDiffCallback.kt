package app.list.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evrarex.proxy.model.AppProxyInfo

/**
 * Old items are the adapter's current appProxyInfos and new items are list, so the diff must be
 * computed before appProxyInfos is replaced.
 */
class ProxyDiffCallback(private val adapter: ProxyAppAdapter, private val list: ArrayList<AppProxyInfo>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return adapter.appProxyInfos[oldItemPosition].appLabel == list[newItemPosition].appLabel
    }

    override fun getOldListSize(): Int {
        return adapter.appProxyInfos.size
    }

    override fun getNewListSize(): Int {
        return list.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = list[newItemPosition]
        val oldItem = adapter.appProxyInfos[oldItemPosition]
        return newItem.isSelect == oldItem.isSelect && newItem.appLabel == oldItem.appLabel && newItem.packageInfo == oldItem.packageInfo
    }

}
