/*
 * Homepage teaser item made of ImageItem fields plus a Hero parsed from the nested hero object.
 * Blank title, subtitle, extraInfo and caption are filled in from the hero, and isLive is copied
 * from the hero's teaser video.
 */
package com.jalnovan.twelvePlusCore.model.items

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.Hero
import org.json.JSONObject

open class HomepageItem(homepageItemObj: JSONObject) : ImageItem(homepageItemObj) {
    var hero = Hero(Utils.getJsonObject(jsonObject, "hero")).apply {
        pageUrl = this@HomepageItem.pageUrl
        // The hero's click data is this item's click JSON with teaser_picture added; if that
        // string does not parse, the hero gets an empty string instead.
        clickItem = try {
            JSONObject(this@HomepageItem.clickItem)
                .put("teaser_picture", picUrl).toString()
        } catch (e: Exception) {
            ""
        }
    }
    val gif = Utils.getJsonStringValue(jsonObject, "gif")

    init {
        if (title.isBlank()) {
            title = hero.title
        }

        if (subtitle.isBlank()) {
            subtitle = hero.subtitle
        }

        if (extraInfo.isBlank()) {
            extraInfo = hero.extraInfo
        }

        if (caption.isBlank()) {
            caption = hero.caption
        }

        this.isLive = hero.playVideoInTeaser.isLive
    }

    /**
     * Compares the teaser videos, the heroes and a fixed set of fields; caption, picUrl and pics
     * are left out of the check.
     */
    fun isTheSameAs(other: HomepageItem): Boolean {
        return hero.playVideoInTeaser.isTheSameAs(other.hero.playVideoInTeaser)
                && hero.isTheSameAs(other.hero)
                && pageUrl == other.pageUrl
                && title == other.title
                && subtitle == other.subtitle
                && extraInfo == other.extraInfo
                && itemVcmId == other.itemVcmId
                && gif == other.gif
    }

}
