/*
 * Binds the hero block at the top of a show page from a Hero and the item its button plays. Images
 * load through Glide, and text fields are filled and hidden when empty. The button passes clicks
 * to the ResultOnClickListener along with a click report. On tablets the description is cut to
 * three lines through setResizableText, with a suffix that opens the full text in a dialog.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.CreditString
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.Hero
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem

class ShowPageHeroVH(itemView: View, private val resultOnClickListener: ResultOnClickListener) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Each view is looked up with a nullable type and used with ?., so a layout that lacks one
     * still binds.
     */
    private val poster: ImageView? = itemView.findViewById(R.id.poster)
    private val logo: ImageView? = itemView.findViewById(R.id.lobby_logo)
    private val description: TextView? = itemView.findViewById(R.id.description)
    private val extraInfo: MaterialTextView? = itemView.findViewById(R.id.extra_info)
    private val showBtn: Button? = itemView.findViewById(R.id.show_button)
    private val creditsTxt: TextView? = itemView.findViewById(R.id.credits)
    fun bind(hero: Hero, vodItem: ImageItem) {
        // The hero is kept on the row view as its tag.
        itemView.tag = hero

        poster?.let {
            Glide.with(it).load(hero.picUrl).into(it)
        }

        logo?.let {
            Glide.with(it).load(hero.logo).into(it)
        }

        extraInfo?.text = hero.extraInfo
        if (hero.extraInfo == "" || hero.extraInfo.isEmpty()) {
            extraInfo?.visibility = View.GONE
        } else {
            extraInfo?.visibility = View.VISIBLE
        }

        // The button shows only when vodItem is not empty. A HistoryItem brings its own button
        // label, and any other item uses the hero's.
        if (vodItem.isNotEmpty()) {
            showBtn?.visibility = View.VISIBLE
            if (vodItem is HistoryItem) {
                showBtn?.text = vodItem.buttonText
            } else {
                showBtn?.text = hero.buttonText
            }
        } else {
            showBtn?.visibility = View.GONE
            showBtn?.text = ""
        }

        // The ref is set on vodItem before the listener sees it. A failing click report is logged,
        // so it cannot break the click.
        showBtn?.setOnClickListener {
            vodItem.mako_ref_comp = "featured_episode"
            resultOnClickListener.onItemClick(vodItem)
            try {
                resultOnClickListener.reportClick(vodItem.clickItem)
            } catch (e: Exception) {
                Log.e("ClickReport", "Error creating JSON report", e)
            }
        }

        // The plain description is set first; on a tablet it is then replaced by the three-line
        // version once the view has a width.
        description?.text = hero.description
        if (Core.appData.platform == "tablet")
            description?.setResizableText(hero.description, 3, true)

        // The credits line shows only when the hero has credits, built as one joined string.
        if (hero.credits.size > 0) {
            creditsTxt?.text = createCreditsString(hero.credits, true).creditString
            creditsTxt?.visibility = View.VISIBLE
        } else {
            creditsTxt?.visibility = View.GONE
        }
    }

    /**
     * Joins non-blank text/value pairs with " | ". Example: ("X","1"),("Y","2") gives "X 1 | Y 2".
     * The separator goes only between the entries kept.
     */
    private fun createCreditsString(
        credits: ArrayList<CreditItem>,
        isOnlyCredits: Boolean,
    ): CreditString {
        val creditsString = CreditString()
        creditsString.onlyCredits = isOnlyCredits
        credits.forEach { credit ->
            val separator = when {
                creditsString.creditString.isNotEmpty() -> {
                    " | "
                }

                else -> ""
            }
            if (!credit.text.isBlank() && !credit.value.isBlank()) {
                creditsString.creditString += separator + credit.text + " " + credit.value
            }
        }
        return creditsString
    }

}
