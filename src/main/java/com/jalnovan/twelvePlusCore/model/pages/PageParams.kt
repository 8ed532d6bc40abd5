/*
 * Holds a page's descriptive and tracking values as mutable, serializable fields, with a check for
 * whether any of them carries content beyond its default.
 */
package com.jalnovan.twelvePlusCore.model.pages

import java.io.Serializable

data class PageParams(
    var lastUpdate : String = "",
    var timestamp : Long = 0L,
    var friendlyUrl : String = "",
    var channelName : String = "",
    var channelVcmId : String = "",
    var sch : String = "",
    var vcmId : String = "",
    var pageUrl : String = "",
    var itemUrl : String = "",
    var pageType : String = "",
    var mako_ref_comp : String = "",
    var pid : String = "",
    var tloc : Int = -1,
    var oloc : Int = -1,
    var tpic : String = "",
    var query : String = "",
    var iPromoType : String = "",
    var mako_ref_id : String = ""
) : Serializable
{
    // True once any checked field leaves its default: strings only if not blank, timestamp if
    // nonzero, tloc and oloc only above zero, so both 0 and the default -1 count as unset;
    // iPromoType and mako_ref_id are not checked.
    fun isNotEmpty() : Boolean
    {
        return lastUpdate.isNotBlank() ||
        timestamp != 0L ||
        friendlyUrl.isNotBlank() ||
        channelName.isNotBlank() ||
        channelVcmId.isNotBlank() ||
        sch.isNotBlank() ||
        vcmId.isNotBlank() ||
        pageUrl.isNotBlank() ||
        pageType.isNotBlank() ||
        mako_ref_comp.isNotBlank() ||
        pid.isNotBlank() ||
        tloc > 0 ||
        oloc > 0 ||
        tpic.isNotBlank() ||
        query.isNotBlank() ||
        itemUrl.isNotBlank()
   }

    fun isEmpty() : Boolean
    {
        return !isNotEmpty()
    }
}
