/*
 * Binds skeleton_item_vh, a FrameLayout holding one ImageView with id skeleton_items. inflate
 * builds the tree, and bind checks for that id before creating the binding.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.skeleton_item_vh, a blinking placeholder row.
 */
public final class SkeletonItemVhBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Set once in the constructor from bind's lookup and, being final, never reassigned.
   */
  @NonNull
  public final ImageView skeletonItems;

  private SkeletonItemVhBinding(@NonNull FrameLayout rootView, @NonNull ImageView skeletonItems) {
    this.rootView = rootView;
    this.skeletonItems = skeletonItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SkeletonItemVhBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no LayoutParams from its layout_*
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SkeletonItemVhBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.skeleton_item_vh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SkeletonItemVhBinding bind(@NonNull View rootView) {
    // With one lookup, a failure can only concern skeleton_items, reported by full resource name,
    // for example <package>:id/skeleton_items.
    int id;
    missingId: {
      id = R.id.skeleton_items;
      // A skeleton_items view that is not an ImageView throws ClassCastException here rather than
      // breaking out of the block.
      ImageView skeletonItems = ViewBindings.findChildViewById(rootView, id);
      if (skeletonItems == null) {
        break missingId;
      }

      return new SkeletonItemVhBinding((FrameLayout) rootView, skeletonItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
