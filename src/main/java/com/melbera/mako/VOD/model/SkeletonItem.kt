package com.melbera.mako.VOD.model

import com.jalnovan.twelvePlusCore.model.items.BaseItem
import org.json.JSONObject

/**
 * A placeholder entry in a list that is still loading.
 */
class SkeletonItem : BaseItem(JSONObject())
