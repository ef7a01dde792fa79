/*
 * Shows short Android toasts in two ways. Extension functions take any value's toString() and
 * return the shown Toast. A plain string goes through a helper that, on API level 25, swallows any
 * exception thrown while building or showing the toast.
 */
package com.base

import android.content.Context
import android.os.Build
import android.widget.Toast

class ToastUtils {
    companion object {
        /**
         * 显示toast并返回
         */
        fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT): Toast {
            val toast = Toast.makeText(context, this.toString(), duration)
            toast.show()
            return toast
        }

        /**
         * 显示长时间的toast
         */
        fun Any.toastLong(context: Context, duration: Int = Toast.LENGTH_LONG): Toast {
            val toast = Toast.makeText(context, this.toString(), duration)
            toast.show()
            return toast
        }

        /**
         * Shows nothing unless AppInfo.isDebug is true; the call resolves to the string toast
         * below, not to the extension.
         */
        fun testTestShow(context: Context, content: String) {
            if (AppInfo.isDebug) {
                toast(context, content)
            }
        }

        fun toast(context: Context, content: String) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                try {
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
                } catch (ig: Exception) {
                }
            } else {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
