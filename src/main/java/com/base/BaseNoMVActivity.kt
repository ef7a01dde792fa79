/*
 * Activity base that requests portrait orientation and then calls the subclass's initView from
 * onCreate. It also offers toast helpers and setView, which sets the layout id passed to the
 * constructor.
 */
package com.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("SourceLockedOrientationActivity")
abstract class BaseNoMVActivity(@LayoutRes var id: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {

            // An exception from the orientation request is swallowed, so initView still runs.
            this@BaseNoMVActivity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }
        initView()
    }

    abstract fun initView()

    fun toast(msg:String){
        ToastUtils.toast(this, msg)
    }

    fun toastLong(msg:String){
        ToastUtils.run { msg.toastLong(this@BaseNoMVActivity) }
    }

    fun setView() {
        setContentView(id)
    }
}
