/*
 * Wraps the feed item layout's FrameLayout root for callers that need a ViewBinding but no child
 * views. inflate builds the layout, may add it to a parent, and passes the root to bind.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalnovan.kscore.R;

/**
 * Binds R.layout.base_feed_item, which has only its FrameLayout root.
 */
public final class BaseFeedItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private BaseFeedItemBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_feed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFeedItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast expects the layout's root to be a FrameLayout; any other root type throws
    // ClassCastException here.
    return new BaseFeedItemBinding((FrameLayout) rootView);
  }
}
