/*
 * Confirmation dialog on the dialog_disconnect layout. initViews wires cancel to
 * CancelClickListener and confirm to ConfirmClickListener, and it turns off dismissing on an
 * outside tap. It also fills the message from oldName and newName.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import com.evrarex.proxy.R;

import app.core.BaseDialog;
import app.core.MessageLog;

/**
 * Asks to confirm a change from oldName to newName. Confirm passes groupName and position to the
 * callback.
 */
public class DisconnectDialog extends BaseDialog {

    public TextView cancelButton;
    public TextView commitButton;
    /**
     * Read by ConfirmClickListener at tap time, so it can be changed after the dialog is built.
     */
    public int position;
    public String groupName;
    public TextView contentView;
    /**
     * Called on confirm without a null check, so it must be non-null.
     */
    public ConfirmCallback callback;
    /**
     * Both names are read once in initViews. Changing them afterwards does not update the shown
     * text, and if never set they format as empty strings.
     */
    public String oldName ="";
    public String newName = "";
    public DisconnectDialog(Context context, ConfirmCallback callback) {
        super(context);
        MessageLog.f("change  init", "msg");
        this.callback = callback;
    }

    @Override
    public void initViews() {
        MessageLog.f("change  initView", "msg");
        this.cancelButton = findViewById(R.id.dialog_cancel);
        this.commitButton = findViewById(R.id.dialog_commit);

        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.commitButton.setOnClickListener(new ConfirmClickListener(this));
        setCanceledOnTouchOutside(false);
        this.commitButton.setText(context.getString(R.string.ok));
        contentView = findViewById(R.id.dialog_content);
        contentView.setText(String.format(context.getResources().getString(R.string.dialog_change),oldName,newName));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_disconnect;
    }

    /**
     * Receives the dialog's groupName and position fields at the moment of confirming.
     */
    public interface ConfirmCallback {
        void onConfirm(String groupName, int position);
    }
}
