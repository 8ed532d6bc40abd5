/*
 * Gives typed access to the video feed cell's player view, poster and click area, and wraps the
 * layout's FrameLayout root. inflate builds the layout, may add it to a parent, and hands the root
 * to bind. bind looks up clickArea, ksPlayerView and poster in that order and builds the binding
 * only when all three are found. If one is absent, bind stops at the first missing id and throws
 * with that id's resource name, so a layout that drops or renames one of these views fails at bind
 * time.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

/**
 * Binds R.layout.base_video_feed: the cell's player, its poster and the click area above them.
 */
public final class BaseVideoFeedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View clickArea;

  @NonNull
  public final KsPlayerView ksPlayerView;

  @NonNull
  public final ImageView poster;

  private BaseVideoFeedBinding(@NonNull FrameLayout rootView, @NonNull View clickArea,
      @NonNull KsPlayerView ksPlayerView, @NonNull ImageView poster) {
    this.rootView = rootView;
    this.clickArea = clickArea;
    this.ksPlayerView = ksPlayerView;
    this.poster = poster;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseVideoFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseVideoFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This inflates with attachToParent false and adds the view afterwards, so bind gets the
    // layout's own root rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.base_video_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseVideoFeedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clickArea;
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.ksPlayerView;
      KsPlayerView ksPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ksPlayerView == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      return new BaseVideoFeedBinding((FrameLayout) rootView, clickArea, ksPlayerView, poster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
