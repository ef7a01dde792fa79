/*
 * Lists apps from the lateinit appProxyInfos, with a checkbox, a label and an icon loaded through
 * manager at bind time. A tap goes to a ProxyItemClickListener built with this adapter, the row's
 * item and its holder. That listener flips the item's isSelect and republishes the list through
 * model.
 */
package app.list.adapters

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.proxy.viewmodel.ProxyModel
import com.evrarex.proxy.R
import com.evrarex.proxy.model.AppProxyInfo

/**
 * appProxyInfos, manager and model are lateinit and must all be set before the adapter is
 * attached; getItemCount reads the list.
 */
class ProxyAppAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var appProxyInfos: ArrayList<AppProxyInfo>
    lateinit var manager: PackageManager
    lateinit var model:ProxyModel

    override fun getItemCount(): Int = appProxyInfos.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ProxyAppViewHolder
        // The checkbox shows the isSelect stored on the item, so a rebound row reflects a toggle
        // made earlier.
        val proxyInfo = appProxyInfos[position]
        val select = proxyInfo.isSelect
        holder.checkBox.isChecked = select
        holder.name.text = proxyInfo.appLabel
        val packageInfo = proxyInfo.packageInfo
        // loadIcon runs on every bind, including rows that scroll back into view.
        val drawable = packageInfo.loadIcon(manager)
        holder.icon.setImageDrawable(drawable)
        // A new listener is built on each bind, so it holds this position's item and not the item
        // from an earlier use of the recycled view.
        holder.itemView.setOnClickListener(ProxyItemClickListener(this,proxyInfo,holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_proxy, parent, false)
        return ProxyAppViewHolder(view)
    }

    class ProxyAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.item_proxy_box)
        val icon: ImageView = itemView.findViewById(R.id.item_proxy_icon)
        val name: TextView = itemView.findViewById(R.id.item_proxy_txt)
    }
}
