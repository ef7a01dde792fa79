package app.network

import com.base.network.NetCallback
import com.base.network.NetToBeanCallback

/** The names this version gives the network callbacks of com.base.network. */
typealias RequestCallback = NetCallback
typealias AbstractCallback = NetCallback
typealias ApiCallback<T> = NetToBeanCallback<T>
