package com.melbera.mako.VOD.model

import com.jalnovan.twelvePlusCore.model.items.BaseItem
import org.json.JSONObject

/**
 * The menu row at the top of the search/index list: the genre title or the result tabs.
 */
class IndexSearchMenuItem(
    val type: IndexSearchMenuType,
    val titles: List<String>,
    val showIcon: Boolean
) : BaseItem(JSONObject())
