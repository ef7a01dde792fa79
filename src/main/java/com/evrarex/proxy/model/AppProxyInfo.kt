/*
 * Holds one app's label and ApplicationInfo, both lateinit, plus an isSelect flag marked @Bindable
 * for data binding.
 */
package com.evrarex.proxy.model

import android.content.pm.ApplicationInfo
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

class AppProxyInfo : BaseObservable() {
    //只关注了应用的包名、应用信息和isSelect
    @Bindable
    var isSelect = false

    lateinit var appLabel: String

    lateinit var packageInfo: ApplicationInfo

}
