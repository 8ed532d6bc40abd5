package com.jalnovan.kscore.helpers

/**
 * Ad placement of a page: the ad unit path, its custom targeting as a JSON string, and the
 * channel it belongs to.
 */
data class MakoCatDFP(
    val iu: String? = "",
    val custParams: String = "",
    val channelVcmId: String = ""
)

class MakoCatDFPFactory {
    companion object {
        /**
         * Reads "iu", "cust_params" (an object or a string) and "channelVcmId"; %CHANNEL_NAME% in
         * the targeting is replaced with the given channel name.
         */
        fun createMakoCatDFPFromJson(json: org.json.JSONObject, channelName: String): MakoCatDFP {
            val custParams = json.optJSONObject("cust_params")?.toString()
                ?: Utils.getJsonStringValue(json, "cust_params")
            return MakoCatDFP(
                iu = Utils.getJsonStringValue(json, "iu"),
                custParams = custParams.replace("%CHANNEL_NAME%", channelName),
                channelVcmId = Utils.getJsonStringValue(json, "channelVcmId")
            )
        }
    }
}
