/*
 * Cancel button handler for ReportDialog. Because callbackPending is still set, dismissing reports
 * onDismiss.
 */
package app.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final ReportDialog dialog;

    public DismissClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
