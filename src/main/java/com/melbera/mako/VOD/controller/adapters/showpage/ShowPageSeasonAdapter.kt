/*
 * Shows one season-title row whose holder receives the whole items list and the context on bind.
 * The row gets the dialog click listener when it is created. The position is ignored because there
 * is only ever one row, so choosing and showing seasons from the list happens entirely inside
 * ShowPageSeasonTitleVH.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.ShowPageSeasonTitleVH
import com.melbera.mako.VOD.databinding.ProgramVhItemSeasonBinding
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem

import java.util.ArrayList

class ShowPageSeasonAdapter(
    private val items: ArrayList<MenuItem>,
    private val context: Context,
    private val dialogOnClickListener: DialogRecyclerOnClickListener
) : RecyclerView.Adapter<ShowPageSeasonTitleVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPageSeasonTitleVH {
        val binding = ProgramVhItemSeasonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShowPageSeasonTitleVH(binding, dialogOnClickListener)
    }
    override fun onBindViewHolder(holder: ShowPageSeasonTitleVH, position: Int) {
        holder.bind(items, context)
    }
    override fun getItemCount(): Int = 1
}
