package com.jalnovan.twelvePlusCore.model.items

import org.json.JSONObject

/**
 * The tablet main promotion, which also carries the "specialButtons" row shown under it.
 */
class HomepageBigItemComponent(obj: JSONObject) : HomepageComponent(obj) {
    private var specialButtons = HomepageComponent(JSONObject())
    val component: HomepageComponent
        get() = specialButtons

    fun setComponent(component: HomepageComponent) {
        specialButtons = component
    }
}
