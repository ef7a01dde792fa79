/*
 * Dialog shown before the VPN report screen. callbackPending makes onDismiss fire at most once per
 * showing, and not at all when the confirm listener clears it first. While shown, the dialog is
 * the ad callback, so when no ad is available it opens VpnReportActivity itself.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tortarex.AdUtils;
import com.evrarex.proxy.R;
import com.evrarex.proxy.ui.VpnReportActivity;

import ads.events.AdShownListener;
import app.core.BaseDialog;

public class ReportDialog extends BaseDialog implements AdShownListener {

    public final ReportCallback callback;
    /**
     * Reset to true by show. It is cleared by ConnectClickListener before that listener dismisses,
     * or here after the first onDismiss.
     */
    public boolean callbackPending = true;

    public ReportDialog(@NonNull Context context, ReportCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_disconnect;
    }

    @Override
    public void initViews() {
        TextView cancelButton = findViewById(R.id.dialog_cancel);
        TextView commitButton = findViewById(R.id.dialog_commit);

        commitButton.setOnClickListener(new ConnectClickListener(this));
        cancelButton.setOnClickListener(new DismissClickListener(this));
    }

    public void dismiss() {

        super.dismiss();
        // A null callback is skipped here; the confirm path still needs it non-null.
        if (callback != null && callbackPending) {
            callback.onDismiss();
            callbackPending = false;
        }
    }

    @Override
    public void onNoAdToShow() {
        context.startActivity(new Intent(context, VpnReportActivity.class));
    }

    @Override
    public void show() {
        super.show();
        callbackPending = true;
        // Registers this dialog so onNoAdToShow opens the report.
        AdUtils.Companion.getInstance().setAdShowCallBack(this);
    }

    public interface ReportCallback {
        void onConfirm();

        void onDismiss();
    }
}
