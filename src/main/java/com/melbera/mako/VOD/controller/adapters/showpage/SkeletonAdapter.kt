/*
 * Adapter that always shows exactly one skeleton row and binds the same action string to it on
 * every bind.
 */
package com.melbera.mako.VOD.controller.adapters.showpage

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH.SkeletonVH
import com.melbera.mako.VOD.databinding.SkeletonItemVhBinding

/**
 * One blinking placeholder row shown while items load; action picks its drawable (see SkeletonVH).
 */
class SkeletonAdapter(private val action: String = "") : RecyclerView.Adapter<SkeletonVH>() {

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonVH =
        SkeletonVH(SkeletonItemVhBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SkeletonVH, position: Int) = holder.bind(action)

    /**
     * Fixed at one, so the list holds a single placeholder.
     */
    override fun getItemCount(): Int = 1
}
