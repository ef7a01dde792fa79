/*
 * Commit button handler for CountryLimitDialog: it dismisses the dialog, then asks the app
 * instance to exit.
 */
package app.dialog;

import android.view.View;

import com.evrarex.proxy.App;

public final class CountryLimitClickListener implements View.OnClickListener{
    public final CountryLimitDialog dialog;
    public CountryLimitClickListener(CountryLimitDialog dialog){this.dialog=dialog;}
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        App.Companion.getInstance().exitApp();
        throw null;
    }
}
