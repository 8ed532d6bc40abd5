package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import org.json.JSONArray
import org.json.JSONObject

sealed class NetworkResponse {
    /** A reply that came back with a 2xx status. */
    sealed class Success : NetworkResponse()

    class ResponseJSONObject(val response: JSONObject) : Success()

    class ResponseJSONArray(val response: JSONArray) : Success()

    /** A 2xx reply with no body, or no request made at all. */
    class ResponseEmpty : Success()

    /** `messageType` is NetworkManager.GENERAL_NETWORK_ERROR or GENERAL_DATA_ERROR. */
    class ResponseError(val errorItem: ErrorItem, val messageType: Int) : NetworkResponse()
}
