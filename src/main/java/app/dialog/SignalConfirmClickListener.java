package app.dialog;

import android.view.View;

public final class SignalConfirmClickListener implements View.OnClickListener
{
    public final SignalDialog dialog;
    public SignalConfirmClickListener(SignalDialog dialog){
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View view) {
        // Hands the dialog's groupName and position to the callback, then closes it.
        dialog.callback.onConfirm(dialog.groupName,dialog.position);
        dialog.dismiss();

    }
}
