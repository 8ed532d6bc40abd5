/*
 * Builds a MainParams from a parsed JSON config, reading each key through optString or the Utils
 * helpers with a fallback value and scaling time values to milliseconds. The arguments are
 * positional, so their order must match the MainParams constructor exactly or values land in the
 * wrong fields.
 */
package com.melbera.mako.VOD.model.config

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

class MainParamsFactory {
    companion object {
        /**
         * Several JSON keys differ from the field they feed: playerConsumer fills consumer,
         * tracker_version fills trackerVersion, and appLifeCycleInMin is multiplied by 60000 into
         * appLifeCycleInMillis, so 5 minutes becomes 300000.
         */
        fun createParamsFromJson(jsonObject: JSONObject) : MainParams {
            // Day values are multiplied by 86,400,000, so the historyDays fallback of 30 gives
            // 2,592,000,000 ms; gdsValidDays multiplies an Int by a Long, so the product is a
            // Long; the gdsInterval fallback of 60 seconds gives 60000.
            return MainParams(
                jsonObject.optString("appId"),
                jsonObject.optString("playerConsumer"),
                jsonObject.optString("castConsumer", "cast"),
                jsonObject.optString("platform"),
                // days converted to milliseconds
                Utils.getJsonLongValue(jsonObject, "historyDays", 30L) * 1000L * 60 * 60 * 24,
                Utils.getJsonIntValue(jsonObject, "historyItems", 30),
                Utils.getJsonIntValue(jsonObject, "gdsValidDays", 3) * 1000L * 60 * 60 * 24,
                1000L * Utils.getJsonIntValue(jsonObject, "gdsInterval", 60),
                Utils.getJsonStringValue(jsonObject, "default_iu", "/<GAM_NETWORK_CODE>/makoTV/"),
                Utils.getJsonStringValue(jsonObject, "secondPreloadUI", "first_preload/"),
                Utils.getJsonStringValue(jsonObject, "interstitialAdUnit", "MAAVARON"),
                Utils.getJsonStringValue(jsonObject, "pushTag", "12Plus_normal_android"),
                Utils.getJsonStringValue(jsonObject, "removePushTag", "RemoveAll"),
                Utils.getJsonBooleanValue(jsonObject, "welcomePopUp", true),
                Utils.getJsonIntValue(jsonObject, "appLifeCycleInMin") * 60000,
                Utils.getJsonStringValue(jsonObject, "tracker_version"),
                Utils.getJsonBooleanValue(jsonObject, "domoEnabled", true),
                Utils.getJsonBooleanValue(jsonObject, "pipEnabled", true),
                Utils.getJsonIntValue(jsonObject, "requestTimeout", 2000),
                Utils.getJsonIntValue(jsonObject, "requestsCount", 1),
                Utils.getJsonFloatValue(jsonObject, "schemaVersion"),
                Utils.getJsonIntValue(jsonObject, "promoActivityScroll", 2500)
            )
        }
    }
}
