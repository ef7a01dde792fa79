package app.core

/**
 * DeviceInfo as the ad layer reads it: the IP country and the premium (subscribed) flag.
 */
object App {
    val country get() = DeviceInfo.cachedCountry
    val initialized get() = DeviceInfo.initialized
}

/** The premium (subscribed) flag: no ads when set. */
val initialized get() = DeviceInfo.initialized
