package app.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener{
    public final DisconnectDialog dialog;
    public ConfirmClickListener(DisconnectDialog dialog){this.dialog=dialog;}
    @Override
    public final void onClick(View view) {
        // Passes the dialog's groupName and position to the callback, then closes.
        dialog.callback.onConfirm(dialog.groupName, dialog.position);
        dialog.dismiss();

    }
}
