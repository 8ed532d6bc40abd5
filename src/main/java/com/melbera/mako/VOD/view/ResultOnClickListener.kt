/*
 * Click callbacks from result lists; implementers must provide only onItemClick(BaseItem) and
 * reportClick, and the other methods do nothing by default.
 */
package com.melbera.mako.VOD.view

import com.jalnovan.twelvePlusCore.model.items.BaseItem

interface ResultOnClickListener {
    fun onItemClick(item: BaseItem)
    fun onItemClick(iu: String, clickUrl: String, domoClickData: String) {}
    fun onMyAccountClicked() {}
    fun reportClick(domoClickReport: String? = null, pageTag: String? = null, buttonTag: String? = null)
}
