/*
 * Holds typed references to the three views of the connect animation layout: a Lottie animation
 * view and two text views. A subclass finds these views in the inflated tree and passes them to
 * the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class ConnectAnimBinding extends ViewDataBinding {
    @NonNull
    public final LottieAnimationView appIcon;
    @NonNull
    public final TextView tips1;
    @NonNull
    public final TextView tips2;

    public ConnectAnimBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LottieAnimationView appIcon, TextView tips1, TextView tips2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appIcon = appIcon;
        this.tips1 = tips1;
        this.tips2 = tips2;
    }
}
