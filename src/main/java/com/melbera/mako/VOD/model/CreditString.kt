package com.melbera.mako.VOD.model

import com.jalnovan.twelvePlusCore.model.items.BaseItem
import org.json.JSONObject

/**
 * The credits joined into one line. onlyCredits marks a show whose menu holds nothing else.
 */
class CreditString : BaseItem(JSONObject()) {
    var creditString = ""
    var onlyCredits = false
}
