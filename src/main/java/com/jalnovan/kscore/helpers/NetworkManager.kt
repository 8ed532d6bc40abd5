package com.jalnovan.kscore.helpers

import android.content.Context
import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Plain HTTP for the app and the library. Every call runs on Dispatchers.IO and answers with a
 * NetworkResponse instead of throwing.
 */
object NetworkManager {
    /** No reply, a timeout or a non-2xx status. The app's MessageType uses the same number. */
    const val GENERAL_NETWORK_ERROR = 7

    /** A 2xx reply whose body is neither JSON nor empty. */
    const val GENERAL_DATA_ERROR = 8

    private const val DEFAULT_TIMEOUT = 10000

    private val client = OkHttpClient()

    /**
     * Up to `tries` attempts; only a network failure is tried again. `timeout` is in milliseconds
     * and bounds each attempt.
     */
    suspend fun get(url: String, timeout: Int = DEFAULT_TIMEOUT, tries: Int = 1): NetworkResponse =
        withContext(Dispatchers.IO) {
            var response: NetworkResponse = NetworkResponse.ResponseEmpty()
            for (attempt in 1..tries.coerceAtLeast(1)) {
                response = execute(url, timeout, null) { Request.Builder().url(url).build() }
                if ((response as? NetworkResponse.ResponseError)?.messageType != GENERAL_NETWORK_ERROR) break
            }
            response
        }

    /**
     * Sends `params` as a JSON object or as form fields; nested maps and lists become JSON objects
     * and arrays.
     */
    suspend fun post(
        url: String,
        params: Map<*, *>,
        timeout: Int = DEFAULT_TIMEOUT,
        postType: PostType = PostType.Json
    ): NetworkResponse = withContext(Dispatchers.IO) {
        when (postType) {
            PostType.Json -> {
                val payload = JSONObject().apply {
                    params.forEach { (key, value) -> put(key.toString(), JSONObject.wrap(value)) }
                }.toString()
                execute(url, timeout, payload) {
                    Request.Builder().url(url)
                        .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                }
            }
            PostType.FormUrlEncoded -> {
                val form = FormBody.Builder().apply {
                    params.forEach { (key, value) -> if (key != null) add(key.toString(), value?.toString() ?: "") }
                }.build()
                val payload = (0 until form.size).joinToString("&") { "${form.encodedName(it)}=${form.encodedValue(it)}" }
                execute(url, timeout, payload) { Request.Builder().url(url).post(form).build() }
            }
        }
    }

    /**
     * Posts the log text as plain text, tagged with the app version.
     */
    suspend fun sendLog(url: String, context: Context, body: String): NetworkResponse =
        withContext(Dispatchers.IO) {
            execute(url, DEFAULT_TIMEOUT, body) {
                Request.Builder().url(url)
                    .header("X-App-Version", Utils.getAppVersionName(context))
                    .post(body.toRequestBody("text/plain; charset=utf-8".toMediaType())).build()
            }
        }

    private fun execute(url: String, timeout: Int, payload: String?, request: () -> Request): NetworkResponse {
        val start = System.currentTimeMillis()
        return try {
            client.newBuilder().callTimeout(timeout.toLong(), TimeUnit.MILLISECONDS).build()
                .newCall(request()).execute().use { reply ->
                    val body = reply.body?.string().orEmpty()
                    val time = System.currentTimeMillis() - start
                    if (!reply.isSuccessful) {
                        NetworkResponse.ResponseError(
                            ErrorItem(reply.code, time, url, payload, "HTTP ${reply.code} ${reply.message}".trim()),
                            GENERAL_NETWORK_ERROR
                        )
                    } else {
                        parse(body) ?: NetworkResponse.ResponseError(
                            ErrorItem(reply.code, time, url, payload, "Unreadable response: ${body.take(100)}"),
                            GENERAL_DATA_ERROR
                        )
                    }
                }
        } catch (e: Exception) {
            NetworkResponse.ResponseError(
                ErrorItem(0, System.currentTimeMillis() - start, url, payload, e.message ?: e.javaClass.simpleName),
                GENERAL_NETWORK_ERROR
            )
        }
    }

    private fun parse(body: String): NetworkResponse? {
        if (body.isBlank()) return NetworkResponse.ResponseEmpty()
        return when (val value = runCatching { JSONTokener(body).nextValue() }.getOrNull()) {
            is JSONObject -> NetworkResponse.ResponseJSONObject(value)
            is JSONArray -> NetworkResponse.ResponseJSONArray(value)
            else -> null
        }
    }
}
