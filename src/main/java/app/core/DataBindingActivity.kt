package app.core

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Activity flavour that has a DataBinding inflated from the layout.
 * Subclasses access it via the public [dataBinding] property.
 */
abstract class DataBindingActivity(layoutId: Int) : BaseActivity(layoutId) {

    lateinit var dataBinding: ViewDataBinding

    /**
     * The content view must be set before super.onCreate, because the base onCreate calls
     * initViews, which may already read dataBinding.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        dataBinding = DataBindingUtil.setContentView(this, layoutId)
        super.onCreate(savedInstanceState)
    }
}
