/*
 * Cancel button handler for SignalDialog: it dismisses the dialog without calling its callback.
 */
package app.dialog;

import android.view.View;

public final class SignalCancelClickListener implements View.OnClickListener
{
    public final SignalDialog dialog;
    public SignalCancelClickListener(SignalDialog dialog){this.dialog=dialog;
    }
    @Override
    public final void onClick(View view) {
        dialog.dismiss();

    }
}
