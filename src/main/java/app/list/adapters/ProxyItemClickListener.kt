package app.list.adapters

import android.view.View
import com.evrarex.proxy.model.AppProxyInfo

class ProxyItemClickListener(private val adapter: ProxyAppAdapter, private val info: AppProxyInfo, private val holder: ProxyAppAdapter.ProxyAppViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        info.isSelect = !info.isSelect
        val model = adapter.model
        val list = adapter.appProxyInfos
        // Suppresses the select-all box's effect on the rows and republishes the same list
        // instance so observers of appList see the toggle.
        model.suppressSelectAll = true
        model.appList.value = list
        holder.checkBox.isChecked = info.isSelect
    }

}
