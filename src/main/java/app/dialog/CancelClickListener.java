/*
 * Cancel button handler for DisconnectDialog: it logs the tap and dismisses the dialog without
 * invoking the confirm callback.
 */
package app.dialog;

import android.view.View;

import app.core.MessageLog;

public final class CancelClickListener implements View.OnClickListener{
    public final DisconnectDialog dialog;
    public CancelClickListener(DisconnectDialog dialog){this.dialog=dialog;}


    @Override
    public final void onClick(View view) {
        MessageLog.f("change  OnClick", "msg");
        dialog.dismiss();
    }
}
