/*
 * Cancel button handler for ListDialog: it runs the onAction callback first, then dismisses the
 * dialog.
 */
package app.dialog;

import android.view.View;

public final class ListCancelClickListener implements View.OnClickListener
{
    public final ListDialog dialog;

    public ListCancelClickListener(ListDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view)
    {
        dialog.callback.onAction();
        dialog.dismiss();
    }
}
