/*
 * Builds the single OkHttpClient that ApiClient uses. It has 10-second connect, read, write and
 * whole-call timeouts, and no retry on connection failure. The holder builds it once and the
 * companion exposes it lazily.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientConfig {

    val timeUnit = TimeUnit.SECONDS
    val connectTimeout = 10L
    val readTimeout = 10L
    val writeTimeout = 10L

    /**
     * Assigned only inside the holder's apply, so reading it on any other instance throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: OkHttpClient

    var interceptors = ArrayList<Interceptor>()
    var networkInterceptors = ArrayList<Interceptor>()

    object HttpClientConfigHolder {
        val INSTANCE = HttpClientConfig().apply {
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .callTimeout(readTimeout, timeUnit)
                .readTimeout(readTimeout, timeUnit)
                .retryOnConnectionFailure(false)
                .writeTimeout(writeTimeout, timeUnit)

            // The lists are read only while the client is built, so interceptors added to them
            // later never reach it.
            for (interceptor in interceptors) {
                clientBuilder.addInterceptor(interceptor)
            }

            for (interceptor in networkInterceptors) {
                clientBuilder.addNetworkInterceptor(interceptor)
            }

            client = clientBuilder.build()
        }
    }

    companion object {
        val INSTANCE: HttpClientConfig by lazy { HttpClientConfigHolder.INSTANCE }
    }
}
