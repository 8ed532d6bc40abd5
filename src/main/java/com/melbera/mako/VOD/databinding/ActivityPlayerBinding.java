/*
 * Wraps the player activity layout, whose root FrameLayout is exposed both through getRoot and as
 * playerFragContainer. inflate inflates the layout and hands its root to bind. No child lookup
 * takes place, so bind cannot fail for a missing ID.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.activity_player. Its root is the fragment container itself.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout playerFragContainer;

  private ActivityPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout playerFragContainer) {
    this.rootView = rootView;
    this.playerFragContainer = playerFragContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Both fields receive the same view. A root that is not a FrameLayout fails here with a
    // ClassCastException, not with the missing-view exception the other bindings throw.
    return new ActivityPlayerBinding((FrameLayout) rootView, (FrameLayout) rootView);
  }
}
