/*
 * Binds the collapsing header layout, whose root is an AppBarLayout exposed twice: through getRoot
 * and as appBar. The media route button and the mute and unmute buttons sit alongside it. inflate
 * inflates the layout and passes its root to bind. bind casts the root for appBar, then finds
 * three children by ID and builds the binding only when all are present.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.jalnovan.kscore.ksplayer.view.KsPlayerMediaRouteButton;
import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.header_collapsing_layout, the lobby header included by fragment_lobby. The root
 * is the AppBarLayout itself, so appBar is taken by cast rather than by lookup.
 */
public final class HeaderCollapsingLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * appBar and rootView hold the same object.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final KsPlayerMediaRouteButton mediaRouteButton;

  /**
   * muteBtn and unmuteBtn are two separate buttons rather than one toggle, so a built binding
   * holds both of them.
   */
  @NonNull
  public final ImageButton muteBtn;

  @NonNull
  public final ImageButton unmuteBtn;

  private HeaderCollapsingLayoutBinding(@NonNull AppBarLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull KsPlayerMediaRouteButton mediaRouteButton,
      @NonNull ImageButton muteBtn, @NonNull ImageButton unmuteBtn) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.mediaRouteButton = mediaRouteButton;
    this.muteBtn = muteBtn;
    this.unmuteBtn = unmuteBtn;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderCollapsingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderCollapsingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.header_collapsing_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderCollapsingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself carries this ID.
      AppBarLayout appBar = (AppBarLayout) rootView;

      // id is first assigned here, since the cast above cannot produce a missing view. On a break,
      // id names the first absent child in the order route button, mute, unmute.
      id = R.id.media_route_button;
      KsPlayerMediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.mute_btn;
      ImageButton muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.unmute_btn;
      ImageButton unmuteBtn = ViewBindings.findChildViewById(rootView, id);
      if (unmuteBtn == null) {
        break missingId;
      }

      return new HeaderCollapsingLayoutBinding((AppBarLayout) rootView, appBar, mediaRouteButton,
          muteBtn, unmuteBtn);
    }
    // A missing unmute button gives a message ending in id/unmute_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
