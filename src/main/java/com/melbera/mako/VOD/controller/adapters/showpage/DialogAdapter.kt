/*
 * Shows a dialog list of MenuItem rows and marks the row at selectedPosition with a check mark and
 * white text. The row title comes from seasonTitle for BaseSeason items and from buttonText
 * otherwise. A click compares the clicked row's shown text with the selected item's title. The
 * listener gets the clicked position and a click value only when they differ, and the dialog is
 * dismissed after any click.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.menuItems.BaseSeason
import com.jalnovan.twelvePlusCore.model.menuItems.Genre
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

import java.util.ArrayList

/**
 * selectedPosition is the index of the currently selected item; that row shows the check mark
 * and white text.
 */
class DialogAdapter(
    private val items: ArrayList<MenuItem>,
    private val dialogOnClickListener: DialogRecyclerOnClickListener,
    private val dialog: Dialog?,
    private val selectedPosition: Int
) : RecyclerView.Adapter<DialogAdapter.ViewHolder>() {
    /**
     * Holds the title text, the clickable row layout and the check-mark image for one row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemTitle: TextView = view.findViewById(R.id.title)
        val itemLayout: ConstraintLayout = view.findViewById(R.id.item_layout)
        var checked: ImageView = view.findViewById(R.id.checked)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.dialog_item, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (position == selectedPosition) {
            viewHolder.checked.visibility = View.VISIBLE
            viewHolder.itemTitle.setTextColor(viewHolder.itemTitle.context.getColor(R.color.white))
        } else {
            viewHolder.checked.visibility = View.GONE
            // On the "tablet" platform, unselected rows keep white text; elsewhere they are dimmed
            // to white_60.
            if (Core.appData.platform != "tablet"){
                viewHolder.itemTitle.setTextColor(viewHolder.itemTitle.context.getColor(R.color.white_60))
            } else {
                viewHolder.itemTitle.setTextColor(viewHolder.itemTitle.context.getColor(R.color.white))
            }
        }
        if (items[position] is BaseSeason) viewHolder.itemTitle.text = (items[position] as BaseSeason).seasonTitle
        else viewHolder.itemTitle.text = items[position].buttonText

        // Inside this listener, position is the row bound here, while selectedPosition is the
        // selected row. Clicking a row whose title matches the selected item's title only
        // dismisses the dialog.
        viewHolder.itemLayout.setOnClickListener {
            // Notifies the listener only when an item other than the selected one is clicked,
            // then dismisses the dialog.
            if (items[selectedPosition] is BaseSeason) {
                // The check uses the shown text, not the position, so any row whose title equals
                // the selected season's title only dismisses the dialog. selectedPosition must be
                // a valid index into items when a click happens, or items[selectedPosition]
                // throws.
                if (viewHolder.itemTitle.text != (items[selectedPosition] as BaseSeason).seasonTitle) {
                    dialogOnClickListener.onItemClicked(position, items[position].clickItem)
                }
                // With a null dialog, the listener may still fire but nothing is dismissed.
                dialog?.dismiss()
            } else if (items[selectedPosition] is Genre) {
                // For a selected Genre, the row's shown text is compared against the Genre's title
                // field.
                if (viewHolder.itemTitle.text != (items[selectedPosition] as Genre).title) {
                    dialogOnClickListener.onItemClicked(position, items[position].clickItem)
                }
                dialog?.dismiss()
            } else {
                if (viewHolder.itemTitle.text != items[selectedPosition].buttonText) {
                    // Items that are neither BaseSeason nor Genre report an empty string instead
                    // of their clickItem.
                    dialogOnClickListener.onItemClicked(position, "")
                }
                dialog?.dismiss()
            }
        }
    }

    override fun getItemCount() = items.size
}
