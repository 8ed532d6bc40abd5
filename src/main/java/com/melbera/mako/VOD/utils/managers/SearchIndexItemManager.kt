/*
 * Maps search and index list items to integer view types and builds the holder for each type.
 * setViewType looks at the item's class and its type or componentLayout, and createViewHolder
 * turns the resulting number into a holder. Of the two constructor listeners, only the genre
 * holder receives the dialog listener and only the tab holder receives the tab listener. Any
 * unmatched value, including -1, produces EmptyProgramVH.
 */
package com.melbera.mako.VOD.utils.managers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.EmptyProgramVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexGenreTitleVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.IndexSearchSkeletonVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.SearchCardsVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH.SearchProgramVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.TabsVH
import com.melbera.mako.VOD.databinding.IndexVhItemCardBinding
import com.melbera.mako.VOD.databinding.IndexVhItemEmptyBinding
import com.melbera.mako.VOD.databinding.IndexVhItemGenreTitleBinding
import com.melbera.mako.VOD.databinding.IndexVhItemProgramBinding
import com.melbera.mako.VOD.databinding.SkeletonItemVhBinding
import com.melbera.mako.VOD.databinding.VhTabsRowBinding
import com.melbera.mako.VOD.model.IndexSearchMenuItem
import com.melbera.mako.VOD.model.IndexSearchMenuType
import com.melbera.mako.VOD.view.TabListener
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class SearchIndexItemManager(private val tabListener: TabListener, private val dialogOnClickListener: DialogRecyclerOnClickListener) {

    /**
     * EMPTY is also what any unmatched view type ends up as in createViewHolder.
     */
    enum class ViewTypes(val type: Int) {
       EMPTY(0), CARDS(1), PROGRAM(2),GENRE(3) , TAB(4), SKELETON(5)
    }

    /**
     * Compares viewType against the enum values in a fixed order. Card, program and skeleton
     * holders get no listeners.
     */
    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseItemVH {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ViewTypes.SKELETON.type) {
            val skeletonBinding = SkeletonItemVhBinding.inflate(inflater, parent, false)
            return IndexSearchSkeletonVH(skeletonBinding)
        } else if (viewType == ViewTypes.GENRE.type) {
            val genreBinding = IndexVhItemGenreTitleBinding.inflate(inflater, parent, false)
            return IndexGenreTitleVH(genreBinding, dialogOnClickListener)
        } else if (viewType == ViewTypes.TAB.type) {
            val tabsBinding = VhTabsRowBinding.inflate(inflater, parent, false)
            return TabsVH(tabsBinding, tabListener)
        } else if (viewType == ViewTypes.CARDS.type) {
            val cardBinding = IndexVhItemCardBinding.inflate(inflater, parent, false)
            return SearchCardsVH(cardBinding)
        } else if (viewType == ViewTypes.PROGRAM.type) {
            val programBinding = IndexVhItemProgramBinding.inflate(inflater, parent, false)
            return SearchProgramVH(programBinding)
        }

        // Reached for EMPTY (0), for -1 from setViewType and for any other unmatched value.
        val emptyBinding = IndexVhItemEmptyBinding.inflate(inflater, parent, false)
        return EmptyProgramVH(emptyBinding)
    }

    /**
     * The first matching branch wins: menu items map by their menu type, image items by
     * componentLayout, and every other BaseItem as PROGRAM.
     */
    fun setViewType(item: BaseItem): Int {
        return when (item) {
            is IndexSearchMenuItem -> {
                when (item.type) {
                    IndexSearchMenuType.Skeleton -> ViewTypes.SKELETON.type
                    IndexSearchMenuType.Tab -> ViewTypes.TAB.type
                    IndexSearchMenuType.Genre -> ViewTypes.GENRE.type
                    else -> { -1 }
                }
            }
            is ImageItem -> {
                when (item.componentLayout) {
                    "cards" -> ViewTypes.CARDS.type
                    "program" -> ViewTypes.PROGRAM.type
                    else -> ViewTypes.EMPTY.type
                }
            }
            else -> {
                // Any other BaseItem is shown with the program holder, with no check of its
                // layout.
                ViewTypes.PROGRAM.type
            }
        }
    }

}
