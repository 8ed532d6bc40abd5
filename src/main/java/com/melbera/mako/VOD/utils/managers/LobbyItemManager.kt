/*
 * Turns lobby layout strings into integer view types and builds the view holders for those types
 * at two levels: outer lobby rows and the items inside a row. setViewType gives the type that
 * createViewHolder acts on, and setNestedItemViewType gives the type that createNestedViewHolder
 * acts on. Both levels draw from the one ItemViewTypes numbering. setItemProportions computes item
 * sizes from the screen width and stores them in viewWidth and viewHeight, which callers read
 * after calling it. Any layout string or type that goes unmatched falls through to an empty-layout
 * holder.
 */
package com.melbera.mako.VOD.utils.managers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbyBaseItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbyCardsItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbyProgramItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbySpecialsItemVH
import com.melbera.mako.VOD.controller.viewholders.itemsVH.lobbyItemsVH.LobbyWowItemVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.BaseLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.HeroLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.HeroTabletLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.LobbySpecialsRecyclerVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.PromoActivityLobbyVH
import com.melbera.mako.VOD.controller.viewholders.mainLobbyVH.RowLobbyVH
import com.melbera.mako.VOD.databinding.HpVhItemCardsBinding
import com.melbera.mako.VOD.databinding.HpVhItemHeroBinding
import com.melbera.mako.VOD.databinding.HpVhItemHeroTabletBinding
import com.melbera.mako.VOD.databinding.HpVhItemProgramBinding
import com.melbera.mako.VOD.databinding.HpVhItemPromoActivityBinding
import com.melbera.mako.VOD.databinding.HpVhItemSpecialBinding
import com.melbera.mako.VOD.databinding.HpVhItemWowBinding
import com.melbera.mako.VOD.databinding.HpVhNestedRecyclerBinding
import com.melbera.mako.VOD.databinding.HpVhSpecialsRecyclerBinding
import com.melbera.mako.VOD.view.LobbyAdapterCallBack
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.managers.CoreUtils

class LobbyItemManager {

    /**
     * The outer factory builds holders for BIG_ITEM, SPECIAL_BUTTONS, TYPE_RECYCLER and
     * PROMO_ACTIVITY, and the nested factory builds them for SPECIAL_BUTTONS, CARDS, WOW and
     * PROGRAM, so only SPECIAL_BUTTONS (1) has a holder at both levels.
     */
    enum class ItemViewTypes(val type: Int) {
        BIG_ITEM(0), SPECIAL_BUTTONS(1), TYPE_RECYCLER(2), CARDS(3), WOW(4), PROGRAM(5), PROMO_ACTIVITY(6)
    }

    /**
     * Written only by setItemProportions and kept between calls, so a call that writes nothing
     * leaves the previous size in place.
     */
    var viewWidth = 0
    var viewHeight = 0

    /**
     * Picks the outer row holder by comparing viewType with the enum values. ResultOnClickListener
     * goes to the specials, row and promo holders, and LobbyAdapterCallBack goes only to the two
     * hero holders.
     */
    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        resultOnClickListener: ResultOnClickListener,
        lobbyAdapterCallBack: LobbyAdapterCallBack
    ): BaseLobbyVH {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ItemViewTypes.BIG_ITEM.type) {
            // The tablet hero is chosen by comparing the Core.appData.platform string with
            // "tablet", not by inspecting the context, so only that exact value selects it.
            return if (Core.appData.platform == "tablet") {
                // Inflating with attachToRoot false gives the view the parent's layout params but
                // leaves attaching it to the RecyclerView.
                val binding = HpVhItemHeroTabletBinding.inflate(inflater, parent, false)
                HeroTabletLobbyVH(binding, lobbyAdapterCallBack)
            } else {
                val binding = HpVhItemHeroBinding.inflate(inflater, parent, false)
                HeroLobbyVH(binding, lobbyAdapterCallBack)
            }
        } else if (viewType == ItemViewTypes.SPECIAL_BUTTONS.type) {
            val binding = HpVhSpecialsRecyclerBinding.inflate(inflater, parent, false)
            return LobbySpecialsRecyclerVH(binding, resultOnClickListener)
        } else if (viewType == ItemViewTypes.TYPE_RECYCLER.type) {
            val binding = HpVhNestedRecyclerBinding.inflate(inflater, parent, false)
            return RowLobbyVH(binding, resultOnClickListener)
        } else if (viewType == ItemViewTypes.PROMO_ACTIVITY.type) {
            val binding = HpVhItemPromoActivityBinding.inflate(inflater, parent, false)
            return PromoActivityLobbyVH(binding, resultOnClickListener)
        }
        // Every other value ends here with the empty settings layout in a plain BaseLobbyVH,
        // including 10 from setViewType and the nested-only types CARDS, WOW and PROGRAM.
        val view = inflater.inflate(R.layout.settings_vh_item_empty, parent, false)
        return BaseLobbyVH(view)
    }

    /**
     * Builds the holders for items inside a row; unlike the outer factory, it passes no listeners.
     */
    fun createNestedViewHolder(parent: ViewGroup, viewType: Int): LobbyBaseItemVH {
        //try to inflate view holders
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ItemViewTypes.SPECIAL_BUTTONS.type) {
            val binding = HpVhItemSpecialBinding.inflate(inflater, parent, false)
            return LobbySpecialsItemVH(binding)
        } else if (viewType == ItemViewTypes.CARDS.type) {
            val binding = HpVhItemCardsBinding.inflate(inflater, parent, false)
            return LobbyCardsItemVH(binding)
        } else if (viewType == ItemViewTypes.WOW.type) {
            val binding = HpVhItemWowBinding.inflate(inflater, parent, false)
            return LobbyWowItemVH(binding)
        } else if (viewType == ItemViewTypes.PROGRAM.type) {
            val binding = HpVhItemProgramBinding.inflate(inflater, parent, false)
            return LobbyProgramItemVH(binding)
        }
        // BIG_ITEM (0), which setNestedItemViewType can return, and the unknown value 10 both end
        // here with the empty layout.
        val view = inflater.inflate(R.layout.settings_vh_item_empty, parent, false)
        return LobbyBaseItemVH(view)
    }

    /**
     * Width is a width-proportion dimension times the screen width divided by Utils.getDp. Height
     * is a height-proportion dimension times that already truncated width divided by Utils.getDp,
     * so height follows width. Example: if a width dimension over getDp is 0.5 and the screen is
     * 1080 wide, width is 540, and a height ratio of 0.5 then gives 270.
     */
    fun setItemProportions(componentLayout: String, context: Context) {
        //init item width & height
        when (componentLayout) {
            "program" -> {

                viewWidth = ((context.resources.getDimension(R.dimen.program_width_proportions) * Utils.getScreenWidth(context)) / Utils.getDp(context)).toInt()
                viewHeight = ((context.resources.getDimension(R.dimen.program_height_proportions) * viewWidth) / Utils.getDp(context)).toInt()
            }
            "wow" -> {
                viewWidth = ((context.resources.getDimension(R.dimen.wow_width_proportions) * Utils.getScreenWidth(context)) / Utils.getDp(context)).toInt()
                viewHeight = ((context.resources.getDimension(R.dimen.wow_height_proportions) * viewWidth) / Utils.getDp(context)).toInt()
            }
            "cards", "history" -> {
                // "cards" and "history" share the card width, but their height ratio comes from
                // hero_height_proportions.
                viewWidth = ((context.resources.getDimension(R.dimen.card_width_proportions) * Utils.getScreenWidth(context)) / Utils.getDp(context)).toInt()
                viewHeight = ((context.resources.getDimension(R.dimen.hero_height_proportions) * viewWidth) / Utils.getDp(context)).toInt()
            }
            "specialButtons" -> {
                // On tablets this branch writes nothing, so both fields keep the values from the
                // previous call.
                if (!CoreUtils.isTablet(context)) {
                    viewWidth = ((context.resources.getDimension(R.dimen.special_buttons_width_proportions) * Utils.getScreenWidth(context)) / Utils.getDp(context)).toInt()
                    viewHeight = ((context.resources.getDimension(R.dimen.special_buttons_height_proportions) * viewWidth) / Utils.getDp(context)).toInt()
                }
            }
            else -> {
                viewWidth = 0
                viewHeight = 0
            }
        }
    }


    /**
     * Cards, wow, program and history all become TYPE_RECYCLER, a nested row; the look of their
     * items is chosen later by setNestedItemViewType.
     */
    fun setViewType(componentLayout: String): Int {
        //init view type
        when (componentLayout) {
            "bigItem" -> return ItemViewTypes.BIG_ITEM.type
            "specialButtons" -> return ItemViewTypes.SPECIAL_BUTTONS.type
            "cards", "wow", "program", "history" -> return ItemViewTypes.TYPE_RECYCLER.type
            "promoActivity" -> return ItemViewTypes.PROMO_ACTIVITY.type
        }
        // An unknown string gives 10, which matches no enum value, so createViewHolder builds the
        // empty holder for it.
        return 10
    }

    /**
     * "history" reuses CARDS. Unknown strings give 10, which createNestedViewHolder turns into an
     * empty LobbyBaseItemVH.
     */
    fun setNestedItemViewType(homepageComponent: String): Int {
        return when (homepageComponent) {
            "bigItem" -> ItemViewTypes.BIG_ITEM.type
            "cards", "history" -> ItemViewTypes.CARDS.type
            "program" -> ItemViewTypes.PROGRAM.type
            "specialButtons" -> ItemViewTypes.SPECIAL_BUTTONS.type
            "wow" -> ItemViewTypes.WOW.type
            else -> 10
        }
    }
}
