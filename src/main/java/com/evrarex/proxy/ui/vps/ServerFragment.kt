/*
 * Lists servers in a vertical RecyclerView through a ServerAdapter built from servers and the two
 * dialogs. Those values are read once in onCreateView, so they must be set before the view is
 * created, and adapter returns null until then.
 */
package com.evrarex.proxy.ui.vps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrarex.proxy.R
import com.evrarex.proxy.model.VPNBean

import app.list.adapters.ServerAdapter
import app.dialog.DisconnectDialog
import app.dialog.SignalDialog

class ServerFragment() : Fragment() {

    /**
     * The dialogs passed here are lost if the system recreates the fragment through the
     * no-argument constructor.
     */
    constructor(signalDialog: SignalDialog?, changeDialog: DisconnectDialog?) : this() {
        this.signalDialog = signalDialog
        this.changeDialog = changeDialog
    }

    /**适配器*/
    lateinit var vpsListAdapter: ServerAdapter
    /** The adapter once the view exists, else null. */
    val adapter get() = if (::vpsListAdapter.isInitialized) vpsListAdapter else null

    /**服务器列表*/
    var servers = ArrayList<VPNBean.ServersBean>()

    var signalDialog: SignalDialog? = null

    var changeDialog: DisconnectDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_server, container, false)
        //实例化ServerAdapter
        vpsListAdapter = ServerAdapter(servers, signalDialog, changeDialog)
        val recyclerView = view.findViewById<RecyclerView>(R.id.vpnList)
        // Horizontal scrolling is turned off, and the orientation is then set to vertical through
        // a cast.
        recyclerView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        (recyclerView.layoutManager as LinearLayoutManager).orientation = RecyclerView.VERTICAL
        recyclerView.adapter = vpsListAdapter
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
