/*
 * Confirmation dialog on the dialog_disconnect layout showing the dialog_signal text. Cancel only
 * dismisses, while confirm hands groupName and position to SignalCallback before dismissing.
 * Tapping outside does not close it.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.evrarex.proxy.R;

import app.core.BaseDialog;

public class SignalDialog extends BaseDialog {
    public TextView cancelButton;
    public TextView commitButton;
    /**
     * Set groupName and position before the confirm tap, because the confirm listener reads them
     * directly.
     */
    public String groupName;
    /**
     * Defaults to 0 if never set, and is read at confirm time like groupName.
     */
    public int position;
    /**
     * Invoked on confirm without a null check, so it must be non-null.
     */
    public SignalCallback callback;

    public SignalDialog(Context context, SignalCallback callback) {
        super(context);
        this.callback = callback;

    }

    @Override
    public void initViews() {
        this.cancelButton = findViewById(R.id.dialog_cancel);
        this.commitButton = findViewById(R.id.dialog_commit);

        this.cancelButton.setOnClickListener(new SignalCancelClickListener(this));
        this.commitButton.setOnClickListener(new SignalConfirmClickListener(this));

        TextView contentView = findViewById(R.id.dialog_content);
        contentView.setText(context.getString(R.string.dialog_signal));
        // Relabels the commit button with the ok string; the cancel button keeps the layout's
        // text.
        this.commitButton.setText(context.getString(R.string.ok));

        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_disconnect;
    }
    public interface SignalCallback {
        /**
         * Receives the dialog's groupName and position fields.
         */
        void onConfirm(String groupName, int position);
    }
}
