/*
 * Timer task that, when run, disconnects the view model's controller if one is set.
 */
package app.proxy.viewmodel

import java.util.TimerTask

class ConnectTimeoutTask(val viewModel: VpnViewModel) : TimerTask() {
    override fun run() {
        viewModel.vpnController?.disconnect()
    }
}
