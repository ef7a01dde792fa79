package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evrarex.proxy.ui.MainActivity;
import com.evrarex.proxy.ui.vps.VPNListActivity;

public final class ListConfirmClickListener implements View.OnClickListener {
    public final ListDialog dialog;

    public ListConfirmClickListener(ListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Opens the server list; a chosen server comes back as RESULT_OK and is connected.
        dialog.dismiss();
        ((Activity) dialog.context).startActivityForResult(
                new Intent(dialog.context, VPNListActivity.class), MainActivity.CONNECT_REQUEST_CODE);
    }
}
