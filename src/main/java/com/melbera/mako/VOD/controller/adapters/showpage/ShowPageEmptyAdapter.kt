/*
 * Shows exactly one empty filler cell. The cell is black when onlyCredits is set and transparent
 * otherwise. Its height follows the screen width, scaled by the empty_cell_height dimension
 * divided by Utils.getDp.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.R
import com.jalnovan.kscore.helpers.Utils

class ShowPageEmptyAdapter(private val onlyCredits: Boolean) :
    RecyclerView.Adapter<ShowPageEmptyAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.program_vh_item_empty, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (onlyCredits) {
            holder.itemView.setBackgroundColor(Color.BLACK)
        } else holder.itemView.setBackgroundColor(Color.TRANSPARENT)

        val lp: ViewGroup.LayoutParams? = holder.itemView.layoutParams
        // If the view has no layout params yet, the height is left unchanged.
        lp?.height =
            (Utils.getScreenWidth(holder.itemView.context) * (holder.itemView.context.resources.getDimension(R.dimen.empty_cell_height) / Utils.getDp(holder.itemView.context))).toInt()
    }

    override fun getItemCount(): Int = 1
}
