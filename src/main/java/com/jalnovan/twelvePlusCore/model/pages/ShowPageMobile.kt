/*
 * Extends the show page for mobile by rebuilding the hero, the menu and the season list from the
 * same JSON after the shared setup. Both lists are cleared before filling, so repeated calls
 * replace their contents rather than append. Entries that throw while being built or cast are
 * skipped silently, and the rest of the list still loads.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.menuItems.BaseSeason
import com.jalnovan.twelvePlusCore.model.menuItems.ShowMenuItemMobile
import com.jalnovan.twelvePlusCore.model.Hero
import org.json.JSONObject

class ShowPageMobile : ShowPage() {
    val seasons = ArrayList<BaseSeason>()

    override fun initCurrent(json: JSONObject) {
        super.initCurrent(json)

        val jsonHero = Utils.getJsonObject(json, "hero")
        hero = Hero(jsonHero)

        menuItems.clear()
        val jsonMenu = Utils.getJsonArray(json, "menu")
        if (Utils.isNotEmpty(jsonMenu)) {
            for (i in 0 until jsonMenu.length()) {
                try {
                    menuItems.add(ShowMenuItemMobile(jsonMenu.get(i) as JSONObject))
                } catch (e: Exception) {
                }
            }
        }

        // A lone menu item holding credits is folded into the hero's credits
        if (menuItems.isNotEmpty()) {
            // Every entry added above is a ShowMenuItemMobile, so this cast matches the list
            // contents.
            val firstMenuItem = menuItems.first() as ShowMenuItemMobile
            if (firstMenuItem.credits.isNotEmpty() && menuItems.size == 1) {
                // Clearing first leaves the hero with exactly the menu item's credits, not a
                // merge.
                hero.credits.clear()
                hero.credits.addAll(firstMenuItem.credits)
                menuItems.clear()
            }
        }

        seasons.clear()
        val jsonSeasons = Utils.getJsonArray(json, "seasons")
        if (Utils.isNotEmpty(jsonSeasons)) {
            for (i in 0 until jsonSeasons.length()) {
                try {
                    seasons.add(BaseSeason(jsonSeasons.get(i) as JSONObject))
                } catch (e: Exception) {
                }
            }
        }
    }
}
