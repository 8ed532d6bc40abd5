/*
 * Shows a pulsing placeholder image while index or search results load; the first title chooses
 * the image, and one alpha animation, loaded once per holder, runs on it.
 */
package com.melbera.mako.VOD.controller.viewholders.itemsVH.IndexSearchPageVH

import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.viewholders.itemsVH.BaseItemVH
import com.melbera.mako.VOD.databinding.SkeletonItemVhBinding

class IndexSearchSkeletonVH(val binding: SkeletonItemVhBinding) : BaseItemVH(binding.root) {
    private val anim: Animation = AnimationUtils.loadAnimation(itemView.context, R.anim.alpha)
    init {
        binding.skeletonItems.startAnimation(anim)
    }
    override fun bind(titles: List<String>, showIcon: Boolean, position: Int) {
        // The first title selects which skeleton image is shown
        when (titles.first()) {
            "searchSkeleton" -> binding.skeletonItems.setImageResource(R.drawable.skeleton_search)
            "itemsSkeleton" -> binding.skeletonItems.setImageResource(R.drawable.skeleton_genre_change)
        }
        // Restarted on every bind so recycled holders animate again; a title other than the two
        // known ones keeps the previous image.
        binding.skeletonItems.startAnimation(anim)
        itemView.invalidate()
    }
}
