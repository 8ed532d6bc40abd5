/*
 * Sends the player's HTTP requests and turns each reply into a PlayerHttpResponseCallback call.
 * get() and postEncrypted() build a request and pass it to enqueue(), which posts the outcome to
 * the main looper. Calls made before initQueue() run on the default client, without the
 * four-per-host cap or the 15-second timeout.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.jalnovan.kscore.ksplayer.helpers.PlayerHttpResponseCallback

import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * The player's request queue: GETs and encrypted POSTs run on OkHttp's dispatcher and answer on
 * the main thread. A failed request answers error 3 (player network error).
 */
object PlayerNetworkManager {
    private const val NETWORK_ERROR = 3
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * initQueue swaps this client; calls already enqueued stay on the old client's dispatcher, out
     * of reach of cancelAllQueues.
     */
    private var client = OkHttpClient()

    fun initQueue(context: Context) {
        client = OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply { maxRequestsPerHost = 4 })
            .callTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun get(url: String, context: Context, callback: PlayerHttpResponseCallback?) {
        enqueue(Request.Builder().url(url).build(), callback)
    }

    /**
     * Posts [params] as a JSON object encrypted with AES/CBC/PKCS5Padding under [key] and [iv],
     * sent Base64-encoded as a plain-text body.
     */
    fun postEncrypted(
        url: String,
        context: Context,
        params: Map<String, Any>,
        key: String,
        iv: String,
        callback: PlayerHttpResponseCallback
    ) {
        // Key and iv are the strings' UTF-8 bytes: the key must be 16, 24 or 32 bytes and the iv
        // 16, or init throws on the calling thread before anything is queued.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        }
        // For example, a 20-byte JSON text pads to 32 cipher bytes, sent as 44 Base64 characters.
        val body = Base64.encodeToString(cipher.doFinal(JSONObject(params).toString().toByteArray()), Base64.NO_WRAP)
        enqueue(Request.Builder().url(url).post(body.toRequestBody("text/plain".toMediaType())).build(), callback)
    }

    /** Cancels every queued and running request; their callbacks are not called. */
    fun cancelAllQueues() {
        client.dispatcher.cancelAll()
    }

    private fun enqueue(request: Request, callback: PlayerHttpResponseCallback?) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Cancelled calls stop here; other failures, such as timeouts, answer
                // NETWORK_ERROR with showMessage true.
                if (!call.isCanceled()) mainHandler.post { callback?.onError(NETWORK_ERROR, true) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path; a non-2xx status or missing body gives
                // null, otherwise the trimmed text.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }?.trim()
                mainHandler.post {
                    // Classified by first character: " [1,2] " trims to "[1,2]" and becomes a
                    // JSONArray, while "OK" stays plain text.
                    when {
                        body == null -> callback?.onError(NETWORK_ERROR, true)
                        body.isEmpty() -> callback?.onSuccess()
                        body.startsWith("{") -> callback?.onSuccess(JSONObject(body))
                        body.startsWith("[") -> callback?.onSuccess(JSONArray(body))
                        else -> callback?.onSuccess(body)
                    }
                }
            }
        })
    }
}
