package unnamed

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * POSTs request bodies as JSON. The callback gets the call and either the response, closed after
 * the callback returns, or the exception.
 */
class Sender private constructor(private val client: OkHttpClient) {

    fun send(
        url: String,
        requestBody: Any,
        deviceUUID: String,
        sync: Boolean,
        callback: (Call, Response?, Exception?) -> Unit
    ) {
        val request = Request.Builder()
            .url(url)
            .header("device-uuid", deviceUUID)
            .post(gson.toJson(requestBody).toRequestBody(JSON))
            .build()
        val call = client.newCall(request)
        if (!sync) {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = callback(call, null, e)

                override fun onResponse(call: Call, response: Response) =
                    response.use { callback(call, it, null) }
            })
            return
        }
        val response = try {
            call.execute()
        } catch (e: IOException) {
            return callback(call, null, e)
        }
        response.use { callback(call, it, null) }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val gson = Gson()
        private val shared by lazy { Sender(OkHttpClient()) }

        fun getInstance() = shared
    }
}
