/*
 * Binds the fragment_lobby layout, including two nested layouts that get bindings of their own.
 * inflate builds the tree and hands the root to bind, which looks up children by id. The header
 * and skeleton containers are found as plain views and passed to
 * HeaderCollapsingLayoutBinding.bind and HomepageSkeletonLayoutBinding.bind, so this binding holds
 * those sub-bindings rather than the raw views. The header fade, header, recycler, skeleton and
 * swipe-refresh views are required. The drag handle and the three promo views may be null, and the
 * root must be a CoordinatorLayout.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.melbera.mako.VOD.R;

public final class FragmentLobbyBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @Nullable
  public final BottomSheetDragHandleView closeImageHandler;

  @NonNull
  public final View headerFadeBackground;

  /**
   * Sub-binding built from the view with id header_layout, giving typed access to the header's own
   * children.
   */
  @NonNull
  public final HeaderCollapsingLayoutBinding headerLayout;

  @NonNull
  public final RecyclerView hpRecyclerView;

  @Nullable
  public final ImageView promoClosedImage;

  @Nullable
  public final ConstraintLayout promoLayout;

  @Nullable
  public final ImageView promoMainImage;

  /**
   * Sub-binding for the view with id skeleton_layout. HomepageSkeletonLayoutBinding.bind casts its
   * argument to ScrollView, so that view must be a ScrollView.
   */
  @NonNull
  public final HomepageSkeletonLayoutBinding skeletonLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentLobbyBinding(@NonNull CoordinatorLayout rootView,
      @Nullable BottomSheetDragHandleView closeImageHandler, @NonNull View headerFadeBackground,
      @NonNull HeaderCollapsingLayoutBinding headerLayout, @NonNull RecyclerView hpRecyclerView,
      @Nullable ImageView promoClosedImage, @Nullable ConstraintLayout promoLayout,
      @Nullable ImageView promoMainImage, @NonNull HomepageSkeletonLayoutBinding skeletonLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.closeImageHandler = closeImageHandler;
    this.headerFadeBackground = headerFadeBackground;
    this.headerLayout = headerLayout;
    this.hpRecyclerView = hpRecyclerView;
    this.promoClosedImage = promoClosedImage;
    this.promoLayout = promoLayout;
    this.promoMainImage = promoMainImage;
    this.skeletonLayout = skeletonLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLobbyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLobbyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lobby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLobbyBinding bind(@NonNull View rootView) {
    int id;
    // Optional lookups never assign id, so only the required checks decide what a break reports.
    // The first absent view is named, in the order header fade, header, recycler, skeleton, swipe
    // refresh; with both recycler and swipe refresh missing, the recycler is named.
    missingId: {
      // Optional view: absent in some layout variants
      BottomSheetDragHandleView closeImageHandler =
          ViewBindings.findChildViewById(rootView, R.id.close_image_handler);

      id = R.id.header_fade_background;
      View headerFadeBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerFadeBackground == null) {
        break missingId;
      }

      id = R.id.header_layout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates out of this method unchanged, ahead of
      // the remaining lookups.
      HeaderCollapsingLayoutBinding binding_headerLayout = HeaderCollapsingLayoutBinding.bind(headerLayout);

      id = R.id.hp_recycler_view;
      RecyclerView hpRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hpRecyclerView == null) {
        break missingId;
      }

      // Optional views: absent in some layout variants
      ImageView promoClosedImage = ViewBindings.findChildViewById(rootView, R.id.promo_closed_image);

      ConstraintLayout promoLayout = ViewBindings.findChildViewById(rootView, R.id.promo_layout);

      ImageView promoMainImage = ViewBindings.findChildViewById(rootView, R.id.promo_main_image);

      id = R.id.skeleton_layout;
      View skeletonLayout = ViewBindings.findChildViewById(rootView, id);
      if (skeletonLayout == null) {
        break missingId;
      }
      // HomepageSkeletonLayoutBinding.bind raises nothing for absent children. It can only fail on
      // a type mismatch, such as skeleton_layout not being a ScrollView.
      HomepageSkeletonLayoutBinding binding_skeletonLayout = HomepageSkeletonLayoutBinding.bind(skeletonLayout);

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only here, after every lookup. So a root of another
      // type fails with ClassCastException only once all required views have been found.
      return new FragmentLobbyBinding((CoordinatorLayout) rootView, closeImageHandler,
          headerFadeBackground, binding_headerLayout, hpRecyclerView, promoClosedImage, promoLayout,
          promoMainImage, binding_skeletonLayout, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
