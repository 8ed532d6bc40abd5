package com.jalnovan.kscore.Audience

import android.content.Context
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The A/B test group of this user: the group name, whether it is the control group (no feed ads),
 * and the experiment id reported with every event.
 */
data class Audience(
    val userGroup: String = "",
    val controlGroup: Boolean = false,
    val experimentId: String = ""
)

/**
 * Keeps the audience last received in the measurement preferences, so it holds across starts.
 */
object AudienceManager {
    private var stored: Audience? = null

    /** The stored audience; empty before the library is initialized or anything was stored. */
    val audience: Audience
        get() = stored ?: if (KsCoreManager.isReady) restore(KsCoreManager.getApplicationContext()) else Audience()

    fun createAudienceFromJson(json: JSONObject) = Audience(
        userGroup = Utils.getJsonStringValue(json, "userGroup"),
        controlGroup = Utils.getJsonBooleanValue(json, "controlGroup"),
        experimentId = Utils.getJsonStringValue(json, "experimentId")
    )

    fun Audience.isUserGroupValid() = userGroup.isNotBlank()

    fun Audience.saveToPreferences(context: Context) {
        Utils.saveStringToPreferences(
            context,
            context.getString(R.string.measurements_shared_preferences_file_key),
            "audience",
            JSONObject().put("userGroup", userGroup).put("controlGroup", controlGroup)
                .put("experimentId", experimentId).toString()
        )
        stored = this
    }

    private fun restore(context: Context): Audience {
        val json = runCatching {
            JSONObject(
                Utils.getStringFromPreferences(
                    context, context.getString(R.string.measurements_shared_preferences_file_key), "audience"
                )
            )
        }.getOrDefault(JSONObject())
        return createAudienceFromJson(json).also { stored = it }
    }
}
