/*
 * Core item parsing: reads the picture, id, title and region-access flags, collects the pics list,
 * picks a main picture and adds it to the click data. isLocked and getPaidContent decide access
 * from the current user and Core.appData.isAbroad.
 */
package com.jalnovan.twelvePlusCore.model.items

import android.util.Log
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.Core
import org.json.JSONArray
import org.json.JSONObject

open class Item(itemObj: JSONObject) : BaseItem(itemObj) {
    internal val pics = ArrayList<String>()
    var picUrl = Utils.getJsonStringValue(jsonObject, "pic")
        .ifBlank { Utils.getJsonStringValue(jsonObject, "picUrl") }
    var itemVcmId: String = Utils.getJsonStringValue(jsonObject, "itemVcmId")
    var title: String = Utils.getJsonStringValue(jsonObject, "title")
    var index = 0
    var pid = ""
    var aIL = Utils.getJsonBooleanValue(jsonObject, "aIL", true)
    var aINT = Utils.getJsonBooleanValue(jsonObject, "aINT", true)

    init {
        val jsonArray: JSONArray = Utils.getJsonArray(jsonObject, "pics")
        if (Utils.isNotEmpty(jsonArray)) {
            for (i in 0 until jsonArray.length()) {
                try {
                    // Entries that are not objects become null through the safe cast and are
                    // skipped; for objects, picUrl is tried first, then url, and blank results are
                    // not added.
                    val itemObject = jsonArray.get(i) as? JSONObject
                    itemObject?.let {
                        val picUrl = Utils.getJsonStringValue(itemObject, "picUrl").ifBlank {
                            Utils.getJsonStringValue(itemObject, "url")
                        }

                        if (!picUrl.isNullOrBlank())
                            pics.add(picUrl)
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Without a main picture, fall back to a random one from the list
        if (pics.size > 0 ) {
            // The random index is drawn whenever pics is non-empty, but it is used only when
            // picUrl is blank.
            val index = pics.indices.random()
            this.picUrl = this.picUrl.ifBlank {
                if (pics.isNotEmpty()) pics[index] else this.picUrl
            }
        }
        if (picUrl.isNotBlank()){
            try {
                // If clickItem is not valid JSON, the exception is logged and clickItem is left
                // unchanged.
                clickItem = JSONObject(clickItem).put("teaser_picture", picUrl).toString()
            }catch (e:Exception){
                Log.d("checkDomoClick",e.toString())
            }
        }
    }

    /**
     * A subscribed user is never locked; otherwise aINT applies abroad and aIL at home, and the
     * item is locked when that flag is false.
     */
    val isLocked: Boolean get() {
        val user = UserManager.user.value as User?
        if (user?.hasSubscription == true){
            return false
        }

        return if (Core.appData.isAbroad) !aINT else !aIL
    }

    /**
     * Returns "1" when the current region's flag is false, e.g. abroad with aINT false, and an
     * empty string otherwise; unlike isLocked, it ignores subscription.
     */
    fun getPaidContent(): String{
        if (Core.appData.isAbroad) {
            if (!aINT) return "1"
        } else {
            if (!aIL) return "1"
        }
        return ""
    }
}
