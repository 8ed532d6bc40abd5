/*
 * Gives typed access to the root and seven child views of the fragment_feed layout. Both inflate
 * overloads inflate the layout and pass the root to bind. bind looks up each required view by id
 * and only then calls the private constructor, so an instance never holds a null view. bind can
 * also be used on a root inflated elsewhere. Any missing view ends it with a NullPointerException
 * naming the first id not found.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

public final class FragmentFeedBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout, so a root of any other type
   * throws ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RecyclerView feedRecyclerView;

  /**
   * A ConstraintLayout Group, which applies its visibility to all the views it references at once.
   */
  @NonNull
  public final Group feedSkeleton;

  @NonNull
  public final ImageView imageSkeleton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final View skeletonBG;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentFeedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull RecyclerView feedRecyclerView, @NonNull Group feedSkeleton,
      @NonNull ImageView imageSkeleton, @NonNull ImageView logo, @NonNull View skeletonBG,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.back = back;
    this.feedRecyclerView = feedRecyclerView;
    this.feedSkeleton = feedSkeleton;
    this.imageSkeleton = imageSkeleton;
    this.logo = logo;
    this.skeletonBG = skeletonBG;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view. The add happens below only on request, and then parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // Each lookup first stores its id here, so after a break the code past the block knows which
    // view was missing.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss: with both back and logo absent,
      // only back is reported.
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.feed_recycler_view;
      RecyclerView feedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feedRecyclerView == null) {
        break missingId;
      }

      id = R.id.feedSkeleton;
      Group feedSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (feedSkeleton == null) {
        break missingId;
      }

      id = R.id.imageSkeleton;
      ImageView imageSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (imageSkeleton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.skeletonBG;
      View skeletonBG = ViewBindings.findChildViewById(rootView, id);
      if (skeletonBG == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new FragmentFeedBinding((ConstraintLayout) rootView, back, feedRecyclerView,
          feedSkeleton, imageSkeleton, logo, skeletonBG, swipeRefreshLayout);
    }
    // For example, a layout lacking logo yields "Missing required view with ID:
    // com.jalnovan.kscore:id/logo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
