package app.network

import app.core.PreferenceStore
import app.util.StreamCodec
import com.base.bean.NetWorkUrl
import com.crypt.CryptUtils
import app.core.MessageLog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class ApiClient {

    /**
     * The singleton reuses one builder per thread, so requests built at once on other threads
     * don't mix. Its URL, method and headers carry over, so each request must set them before
     * enqueue.
     */
    private val builders = ThreadLocal.withInitial { Request.Builder() }
    var requestBuilder: Request.Builder
        get() = builders.get()
        set(value) = builders.set(value)
    /** Why post could not build its request on this thread; enqueue reports it. */
    private val postErrors = ThreadLocal<Exception?>()
    var mediaType = MediaType.parse("application/json; charset=utf-8")
    var client: OkHttpClient = HttpClientConfig.INSTANCE.client

    fun get(url: String): ApiClient {
        // A blank URL leaves the builder unchanged, so enqueue would resend the previous request.
        if (url.isBlank()) return this
        requestBuilder.url(url).get()
        return this
    }

    fun post(url: String, params: HashMap<String, out Any?>): ApiClient {
        if (url.isBlank()) return this
        postErrors.remove()
        try {
            requestBuilder.url(url)
            // A missing "pkg" entry becomes the header value "null".
            val pkg = params["pkg"].toString()
            requestBuilder.header("pkg", pkg)
            // The body is JSON, encrypted with AES and then encoded by StreamCodec. Any exception
            // leaves the builder partly updated, so enqueue fails the request instead of sending it.
            requestBuilder.post(encryptBody(params))
        } catch (e: Exception) {
            postErrors.set(e)
        }
        return this
    }


    fun enqueue(callback: AbstractCallback, prefKey: String?) {
        val startTime = System.currentTimeMillis()
        postErrors.get()?.let { postErrors.remove(); return callback.failed(startTime, it.toString()) }
        client.newCall(requestBuilder.build()).enqueue(RequestCallback(callback, startTime, prefKey))
    }

    fun encryptBody(map: HashMap<String, out Any?>): RequestBody {
        val jsonObject = JSONObject(map as Map<*, *>)
        MessageLog.f("请求数据---${jsonObject}", "msg")
        val encrypted = CryptUtils.encryptAESData(jsonObject.toString().toByteArray(Charsets.UTF_8))
        // Stays null when encoding fails
        var bytes: ByteArray? = null
        val inputStream = ByteArrayInputStream(encrypted)
        val outputStream = ByteArrayOutputStream()
        try {
            StreamCodec.encode(inputStream, outputStream)
            bytes = outputStream.toByteArray()
            outputStream.flush()
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                outputStream.close()
                inputStream.close()
            } catch (e: Exception) {
                e.message
            }
        }
        return RequestBody.create(mediaType, bytes)
    }

    companion object {
        val instance: ApiClient by lazy { ApiClientHolder.INSTANCE }
        fun get(url: String) = instance.get(url)
        fun enqueue(callback: AbstractCallback, prefKey: String?) = instance.enqueue(callback, prefKey)
    }

    object ApiClientHolder {
        val INSTANCE = ApiClient()
        val instance get() = INSTANCE
    }

    object Holder {
        val instance get() = ApiClientHolder.INSTANCE
    }

    class RequestCallback(
        private val callback: AbstractCallback,
        private val startTime: Long,
        private val prefKey: String?
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A failure without a message reports the exception itself.
            callback.failed(startTime, e.message ?: e.toString())
        }

        override fun onResponse(call: Call, response: Response) {
            val prefs = PreferenceStore
            if (response.code() != 200) {
                // The unread body is closed so its connection goes back to the pool.
                response.close()
                val result = StringBuilder("request failed , Response code is : ")
                    .append(callback.failed(startTime, response.code().toString()))
                    .toString()

            } else {
                val url =
                    response.networkResponse()!!.request().url().toString().trim()
                val result: String?
                // The IP location endpoint answers in plain text; other responses are encoded and encrypted
                if (NetWorkUrl.ipLocation == url) {
                    result = response.body()?.string()
                    if (result != null) {

                        callback.succeed(startTime, result)
                        // The raw text is cached only after the callback has returned.
                        if (prefKey != null) prefs.editor!!.putString(prefKey, result).apply()
                    }
                } else {
                    var bytes = response.body()?.bytes()
                    val input = ByteArrayInputStream(bytes)
                    val output = ByteArrayOutputStream()
                    try {
                        // If decoding fails, the raw body bytes are passed to decryption
                        // unchanged.
                        StreamCodec.decode(input, output)
                        bytes = output.toByteArray()
                        output.flush()
                    } catch (ignored: Exception) {
                    }
                    try {
                        output.close()
                        input.close()
                    } catch (e: Exception) {
                        e.message
                    }
                    val decrypted =
                        CryptUtils.decryptAESData(bytes)

                    // The decrypted text is sent to the callback first and then stored under
                    // prefKey when a key was given.
                    callback.succeed(startTime, String(decrypted, Charsets.UTF_8))
                    if (prefKey != null) prefs.editor!!.putString(
                        prefKey, String(decrypted, Charsets.UTF_8)
                    ).apply()
                }
            }
        }

    }
}
