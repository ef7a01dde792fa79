package app.list.adapters

import androidx.recyclerview.widget.DiffUtil
import com.evrarex.proxy.model.AppProxyInfo

/**
 * Old items are the adapter's current appProxyInFos and new items are list, so the diff must be
 * computed before appProxyInFos is replaced.
 */
class ProxyDiffCallback(private val adapter: ProxyAppAdapter, private val list: ArrayList<AppProxyInfo>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return adapter.appProxyInFos[oldItemPosition].packName == list[newItemPosition].packName
    }

    override fun getOldListSize(): Int {
        return adapter.appProxyInFos.size
    }

    override fun getNewListSize(): Int {
        return list.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val item = list[newItemPosition]
        val item1 = adapter.appProxyInFos[oldItemPosition]
        return item.isSelect == item1.isSelect && item.packName == item1.packName && item.packageInfo == item1.packageInfo
    }

}
