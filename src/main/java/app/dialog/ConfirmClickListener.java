package app.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener{
    public final DisconnectDialog dialog;
    public ConfirmClickListener(DisconnectDialog dialog){this.dialog=dialog;}
    @Override
    public final void onClick(View view) {
        // Passes the dialog's title and mode to the callback, then closes.
        dialog.callback.onConfirm(dialog.title, dialog.mode);
        dialog.dismiss();

    }
}
