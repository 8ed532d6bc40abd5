/*
 * Shows a pulsing placeholder image while content loads. The skeleton drawable is picked by the
 * action string and, in the default case, by whether Core.appData.platform is tablet.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.showpageVH

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.SkeletonItemVhBinding
import com.jalnovan.twelvePlusCore.Core

class SkeletonVH(val binding: SkeletonItemVhBinding) : RecyclerView.ViewHolder(binding.root) {

    private val anim: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.alpha)

    init {
        binding.skeletonItems.startAnimation(anim)
    }

    /**
     * An empty or unknown action falls to the else branch, which picks the show-page skeleton on
     * tablets and the generic items skeleton otherwise.
     */
    fun bind(action: String = "") {

        when(action){
            "searchSkeleton" -> binding.skeletonItems.setImageResource(R.drawable.skeleton_search)
            "itemsSkeleton" -> binding.skeletonItems.setImageResource(R.drawable.skeleton_genre_change)
            else -> {
                if (Core.appData.platform == "tablet") {
                    binding.skeletonItems.setImageResource(R.drawable.show_page_items_only_skeleton)
                }else{
                    binding.skeletonItems.setImageResource(R.drawable.skeleton_items)
                }
            }
        }
        // Restarts the alpha animation on every bind, not only when init creates the holder.
        binding.skeletonItems.startAnimation(anim)
        itemView.invalidate()
    }

}
