/*
 * Dialog built from dialog_country_limit whose commit button and back key both dismiss it and then
 * call exitApp on the app instance.
 */
package app.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrarex.proxy.App;
import com.evrarex.proxy.R;

import app.core.BaseDialog;

public class CountryLimitDialog extends BaseDialog {

    public CountryLimitDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_country_limit;
    }

    @Override
    public void initViews() {
        View commitButton = findViewById(R.id.dialog_commit);

        commitButton.setOnClickListener(new CountryLimitClickListener(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {

        // Handles only the back key's release while the dialog is showing; any other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
            dismiss();
            // close app
            App.Companion.getInstance().exitApp();
            throw null;
        }
        return super.onKeyUp(keyCode, event);
    }
}
