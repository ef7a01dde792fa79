/*
 * Gives each view model a repository of type R, built once by createRepository on first access,
 * plus LiveData for loading state and completion.
 */
package com.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.BaseRepository

abstract class BaseViewModel<R : BaseRepository> : ViewModel() {

    val isLoadState = MutableLiveData(false)
    val loadComplete = MutableLiveData<Any>()
    private val mRepository by lazy { createRepository() }


    val repository get() = mRepository


    abstract fun createRepository(): R




}
