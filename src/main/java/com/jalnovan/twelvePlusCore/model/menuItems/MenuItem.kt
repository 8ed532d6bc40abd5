package com.jalnovan.twelvePlusCore.model.menuItems

import com.jalnovan.twelvePlusCore.model.items.BaseItem
import org.json.JSONObject

/**
 * A menu entry; each subclass fills buttonText from its own key.
 */
open class MenuItem(menuObject: JSONObject) : BaseItem(menuObject) {
    var buttonText = ""
}
