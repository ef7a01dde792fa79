/*
 * Single-method listener that is told when showing an ad times out.
 */
package com.tortarex.callback

interface AdShowCallBack {
    fun adTimeOut()
}
