/*
 * Two-button dialog that reuses the dialog_disconnect layout and relabels it from string
 * resources. The cancel button runs callback.onAction before dismissing, and the commit button is
 * bound to ListConfirmClickListener.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.evrarex.proxy.R;

import app.core.BaseDialog;

public class ListDialog extends BaseDialog {

    /**
     * Called by the cancel handler without a null check, so it must be non-null.
     */
    public ListCallback callback;
    public ListDialog(Context context, ListDialog.ListCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void initViews() {
        TextView cancelButton = findViewById(R.id.dialog_cancel);
        TextView commitButton = findViewById(R.id.dialog_commit);
        cancelButton.setOnClickListener(new ListCancelClickListener(this));
        commitButton.setOnClickListener(new ListConfirmClickListener(this));
        ((TextView) findViewById(R.id.dialog_content)).setText(context.getString(R.string.dialog_field));
        cancelButton.setText(context.getString(R.string.dialog_field_cancel));
        // setText with a resource id resolves the string itself, matching the getString calls
        // above.
        commitButton.setText(R.string.dialog_field_list);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_disconnect;
    }

    public interface ListCallback {
        void onAction();
    }
}
