/*
 * Activity base that inflates its layout through data binding before the parent onCreate, so
 * dataBinding is ready when initView runs.
 */
package com.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BaseActivity(@LayoutRes id: Int) : BaseNoMVActivity(id) {
    lateinit var dataBinding: ViewDataBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        dataBinding = DataBindingUtil.setContentView(this, id)

        super.onCreate(savedInstanceState)

    }

}
