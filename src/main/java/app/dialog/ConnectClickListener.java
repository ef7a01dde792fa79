/*
 * Confirm handler for ReportDialog. It closes the dialog, then either shows the AD_CONNECT
 * full-screen ad with VpnReportActivity set as the screen to close to, or opens VpnReportActivity
 * directly and may preload that ad. It finally reports onConfirm.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tortarex.AdUtils;
import com.module.vpncore.base.VPN;
import com.evrarex.proxy.ui.VpnReportActivity;

import app.config.ConfigManager;
import app.vpn.core.VpnStatusManager;

public final class ConnectClickListener implements View.OnClickListener {
    public final ReportDialog dialog;

    public ConnectClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Cleared before dismiss so that ReportDialog.dismiss skips onDismiss; a confirm reports
        // only onConfirm.
        dialog.callbackPending = false;
        dialog.dismiss();
        AdUtils.Companion companion = AdUtils.Companion;
        if (companion.getInstance().canShowFullAd("AD_CONNECT")) {
            companion.getInstance().setCloseClz(VpnReportActivity.class);
            // Requires the dialog's context to be an Activity, otherwise the cast throws.
            companion.getInstance().setIntCloseActivity((Activity) dialog.context, false);
            companion.getInstance().showAd("AD_CONNECT", dialog.context,
                    VpnStatusManager.getInstance().state == VPN.VPNState.CONNECTED
                            && !ConfigManager.Companion.getInstance().isConnShowAgent());
        } else {
            dialog.context.startActivity(new Intent(dialog.context, VpnReportActivity.class));
            // Preloads unless the VPN is connected with isConnShowAgent false: connected and true
            // loads, connected and false skips, not connected loads.
            if (VpnStatusManager.getInstance().state.isConnected()) {
                if (ConfigManager.Companion.getInstance().isConnShowAgent()) {
                    companion.getInstance().loadAd("AD_CONNECT", dialog.context, true);
                }
            } else {
                companion.getInstance().loadAd("AD_CONNECT", dialog.context, true);
            }
        }
        dialog.callback.onConfirm();
    }
}
