package com.jalnovan.kscore.ksplayer.helpers

import org.json.JSONArray
import org.json.JSONObject

/**
 * Answer of a player request: the body as a JSON object, a JSON array or plain text (for
 * example an encrypted reply), onSuccess() for an empty body, or an error message type.
 */
interface PlayerHttpResponseCallback {
    fun onSuccess() {}
    fun onSuccess(response: JSONObject) {}
    fun onSuccess(response: String) {}
    fun onSuccess(response: JSONArray) {}
    fun onError(messageType: Int, showMessage: Boolean) {}
}
