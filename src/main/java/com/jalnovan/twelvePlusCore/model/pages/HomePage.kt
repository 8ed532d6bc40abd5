/*
 * Parses a home page in a fixed order: the shared Page fields, the promo-activity URL, the main
 * promotion, the component list, then the publish timestamp. The order matters because
 * initComponents may hand a "specialButtons" component to mainPromotion, so mainPromotion must
 * already be built for the current platform. While filtering components, it also records where
 * card-like and "wow" components sit in the kept list.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.HomepageBigItemComponent
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent
import org.json.JSONObject

class HomePage : Page() {
    var publishTimeStamp = 0L
    val components = ArrayList<HomepageComponent>()
    var mainPromotion : HomepageComponent = HomepageComponent(JSONObject())
    var mainPromoActivityUrl = ""
    var wowIndex = -1
    val cardsIndex = ArrayList<Int>()
    /**
     * Set once when the object is created; nothing here updates it.
     */
    var lastRefreshTime = System.currentTimeMillis()

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)
        initMainPromoActivityPromotion(json)
        initMainPromotion(json)
        initComponents(json)
        this.publishTimeStamp = Utils.getJsonLongValue(json, "publishtimestamp")
    }

    private fun initMainPromoActivityPromotion(json: JSONObject) {
        val obj = Utils.getJsonObject(json, "promoActivity")
        if (Utils.isNotEmpty(obj)) {
            mainPromoActivityUrl = Utils.getJsonStringValue(obj, "pageUrl", "")
        }
    }

    fun initMainPromotion(json: JSONObject) {
        val obj = Utils.getJsonObject(json, "mainPromotion")
        if (Utils.isNotEmpty(obj)) {
            // Mobile gets a plain component, and every other platform value gets the big-item
            // variant, which is what the tablet branch in initComponents casts to.
            mainPromotion = if (Core.appData.platform == "mobile") {
                HomepageComponent(obj)
            } else {
                HomepageBigItemComponent(obj)
            }
        }
    }

    private fun initComponents(json: JSONObject) {
        val arr = Utils.getJsonArray(json, "components")
        if (Utils.isNotEmpty(arr)) {
            val len = arr.length()
            // Position among the components that are actually kept
            var counter = 0
            for (j in 0 until len) {
                try {
                    val obj = arr[j] as? JSONObject ?: JSONObject()
                    val component = HomepageComponent(obj)
                    val layout = component.componentLayout
                    // && binds tighter than ||, so a component is kept if it has lobby items, if
                    // it is a promoActivity, or if it is a history component while history items
                    // exist.
                    if (component.lobbyItems.size != 0 || layout == "promoActivity" || layout == "history" && !Core.historyManager.historyItemsComp.isEmpty()) {
                        when (layout) {
                            "cards", "promoActivity", "history" -> cardsIndex.add(counter)
                            "specialButtons" ->
                                if (Core.appData.platform == "tablet") {
                                    val tabletMain = mainPromotion as? HomepageBigItemComponent
                                    if (tabletMain != null)
                                        tabletMain.setComponent(component)
                                }
                            "wow" -> wowIndex = counter
                        }
                        // Indexes count kept components only: for cards, an empty wow that is
                        // dropped, then a wow with items, cardsIndex becomes [0] and wowIndex
                        // becomes 1, matching positions in components.
                        counter++
                        components.add(component)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
