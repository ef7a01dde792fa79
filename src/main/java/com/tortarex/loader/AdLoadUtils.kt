/*
 * Mutable holder of a load flag and an ad location, starting as false and null.
 */
package com.tortarex.loader

class AdLoadUtils {
    var isLoad = false
    var adLocation :String? = null
}
