/*
 * Fills the page's component list from JSON, either as grids of hot items or as search results.
 * Both entry points call initCurrent on the given JSON and clear components first, so each call
 * replaces earlier content rather than appending.
 */
package com.jalnovan.twelvePlusCore.model.pages

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.items.SearchComponent

import org.json.JSONObject

class SearchPage() : Page()
{
    var components = ArrayList<SearchComponent>()

    fun initHotItems(json : JSONObject)
    {
        initCurrent(json)
        components.clear()
        val items = Utils.getJsonArray(json, "items")
        if(Utils.isNotEmpty(items))
        {
            // Item i goes to grid i / 7 and slot i % 7; item 9, for example, lands in grid 1, slot
            // 2, and is stored with 1-based locations 2 and 3.
            for(i in 0..< items.length())
            {
                // Items are grouped into grid components of 7
                val orderingLocation = i / 7
                val teaserLocation = i % 7
                // A new grid starts at each slot 0, so components.last() below is always the grid
                // that item i belongs to.
                if(teaserLocation == 0)
                {
                    components.add(SearchComponent(JSONObject(), orderingLocation).apply {
                        this.componentLayout = "searchGrid"
                        this.mako_ref_comp = Utils.getJsonStringValue(json, "mako_ref_comp")
                    })
                }

                if(i == 0) components.last().title = "התכניות החמות"
                // An entry that is not a JSONObject fails the cast and is skipped, leaving that
                // slot number unused in its grid.
                try
                {
                    components.last().items.add(ImageItem(items[i] as JSONObject).apply {
                        this.index = teaserLocation
                        this.mako_ref_comp = components.last().mako_ref_comp
                        this.orderingLocation = orderingLocation + 1
                        this.teaserLocation = teaserLocation + 1
                    })
                }
                catch (_ : Exception) {}
            }
        }
    }

    fun setSearch(json : JSONObject, isTablet : Boolean)
    {
        initCurrent(json)
        components.clear()

        Utils.getJsonArray(json, "result").apply {
            for(i in 0..< this.length())
            {
                (this[i] as? JSONObject)?.apply {
                    // Only program and cards layouts are kept, each only if it yields items; a
                    // component's index is the count kept so far, so skipped entries leave no
                    // gaps.
                    if(Utils.getJsonStringValue(this, "componentLayout") == "program")
                    {
                        SearchComponent(this, components.size, current.query).let { component ->
                            if(component.items.isNotEmpty()) components.add(component)
                        }
                    }

                    if(Utils.getJsonStringValue(this, "componentLayout") == "cards")
                    {
                        SearchComponent(this, components.size, current.query).let { component ->
                            if(component.items.isNotEmpty()) components.add(component)
                        }
                    }
                }
            }
        }

        // With no results, one searchEmpty component holding one matching item is added, titled
        // with the quoted query, prefixed by a fixed phrase only when not on a tablet.
        if(components.isEmpty())
        {
            components.add(SearchComponent(JSONObject(), components.size).apply {
                this.componentLayout = "searchEmpty"
                this.title = "${if(isTablet) "״" else "לא נמצאו תוצאות עבור ״" }${current.query}״"

                this.items.add(ImageItem(JSONObject()).apply {
                    this.componentLayout = "searchEmpty"
                    this.title = "${if(isTablet) "״" else "לא נמצאו תוצאות עבור ״" }${current.query}״"
                })
            })
        }
    }
}
