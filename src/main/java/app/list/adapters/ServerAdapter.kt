/*
 * Lists servers with a checkbox, a name, a flag and a three-level signal icon derived from ping.
 * Taps go to ServerClickListener, which also receives the two optional dialogs. updateServers
 * replaces the list: while the current list is empty, the new one is swapped in with a full
 * refresh. Otherwise DiffUtil, keyed by group_name, decides which rows change. locked raises the
 * ping thresholds for the signal icon, and ServerClickListener reads it to decide whether a tap
 * opens billing.
 */
package app.list.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DisconnectDialog
import app.dialog.SignalDialog
import com.evrarex.proxy.R
import com.evrarex.proxy.model.VPNBean

class ServerAdapter(
        var list: List<VPNBean.ServersBean>,
        var signalDialog: SignalDialog?,
        var changeDialog: DisconnectDialog?,
        val locked: Boolean = false//是否为付费用户界面
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun updateServers(list: List<VPNBean.ServersBean>) {
        // The first list is swapped in whole, with no diff to take.
        if (this.list.isEmpty()) {
            this.list = list
            notifyDataSetChanged()
        } else {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return this@ServerAdapter.list[oldItemPosition].group_name == list[newItemPosition].group_name
                }

                override fun getOldListSize(): Int {
                    return this@ServerAdapter.list.size
                }

                override fun getNewListSize(): Int {
                    return list.size
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val newItem = list[newItemPosition]
                    val oldItem = this@ServerAdapter.list[oldItemPosition]
                    // Rows match by group_name and count as unchanged while isSelect and host are
                    // equal, so a changed ping or flag alone does not rebind a row.
                    return newItem.isSelect == oldItem.isSelect && newItem.host == oldItem.host
                }
            })
            this.list = list
            result.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int {
        return list.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ServerViewHolder
        val bean: VPNBean.ServersBean = list[position]
        val select = bean.isSelect
        holder.checkBox.isChecked = select
        holder.name.text = bean.group_name
        val bitmap = bean.flag

        if (bitmap != null) {
            holder.icon.setImageBitmap(bitmap)
        }

        val rtt = bean.ping

        // The ping thresholds are 300 and 600 normally, and 500 and 1000 when locked.
        var accurateLevel = 300f
        var averageLevel = 600f
        if (locked) {
            accurateLevel = 500f
            averageLevel = 1000f
        }
        // The ranges share their boundaries and the first match wins. With locked false, a ping of
        // 300 gets i_signal_1, 450 gets i_signal_2, and 700 or any negative ping gets i_signal_3.
        if (rtt in 0f..accurateLevel) {
            holder.signal.setBackgroundResource(R.mipmap.i_signal_1)
        } else if (rtt in accurateLevel..averageLevel) {
            holder.signal.setBackgroundResource(R.mipmap.i_signal_2)
        } else {
            holder.signal.setBackgroundResource(R.mipmap.i_signal_3)
        }
        // The listener receives the position as bound here and passes it on to the dialogs.
        holder.itemView.setOnClickListener(ServerClickListener(this,holder,bean,position))

        // The background follows isSelect, as the checkbox does.
        if (bean.isSelect) {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_vps_select)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_item_vps)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vps, parent, false)
        return ServerViewHolder(view)
    }

    class ServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.item_vps_box)
        val icon: ImageView = itemView.findViewById(R.id.item_vps_icon)
        val name: TextView = itemView.findViewById(R.id.item_vps_txt)
        val signal: ImageView = itemView.findViewById(R.id.item_vps_sing)
    }

}
