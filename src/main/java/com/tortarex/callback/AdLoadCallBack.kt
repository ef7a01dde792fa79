/*
 * Reports an ad load's outcome: failure, or success with its location.
 */
package com.tortarex.callback

interface AdLoadCallBack {
    fun adLoadFailed()
    fun adLoadSuccess(adLocation: String)
}
