package com.evrarex.proxy.tools

import androidx.lifecycle.MutableLiveData

/**
 * LiveData whose value the view models set directly.
 */
class PublicMutableLiveData<T> : MutableLiveData<T>()
