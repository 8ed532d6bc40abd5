/*
 * Binds the phone hero item layout to typed final fields for its eight required child views,
 * including the player view, poster, logo and watch button. Either inflate overload builds the
 * tree from the layout resource and passes its top view to bind. bind looks each id up in a fixed
 * order and either constructs a fully populated instance or throws an exception naming the first
 * id it could not find. The constructor is private, so every instance has passed that check.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public final class HpVhItemHeroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView extraInfo;

  @NonNull
  public final LinearLayout heroGradientBackground;

  @NonNull
  public final KsPlayerView ksPlayerView;

  @NonNull
  public final FrameLayout liveInHeroShadow;

  @NonNull
  public final ImageView lobbyLogo;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button watchButton;

  /**
   * Only bind calls this, after confirming that each argument is non-null.
   */
  private HpVhItemHeroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView extraInfo,
      @NonNull LinearLayout heroGradientBackground, @NonNull KsPlayerView ksPlayerView,
      @NonNull FrameLayout liveInHeroShadow, @NonNull ImageView lobbyLogo,
      @NonNull ImageView poster, @NonNull TextView title, @NonNull Button watchButton) {
    this.rootView = rootView;
    this.extraInfo = extraInfo;
    this.heroGradientBackground = heroGradientBackground;
    this.ksPlayerView = ksPlayerView;
    this.liveInHeroShadow = liveInHeroShadow;
    this.lobbyLogo = lobbyLogo;
    this.poster = poster;
    this.title = title;
    this.watchButton = watchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhItemHeroBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent, so the root gets no parent-derived layout params and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhItemHeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attaching is
    // left to addView below, so bind still receives the layout's own root. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.hp_vh_item_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhItemHeroBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.extra_info;
      TextView extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.hero_gradient_background;
      LinearLayout heroGradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (heroGradientBackground == null) {
        break missingId;
      }

      id = R.id.ksPlayerView;
      KsPlayerView ksPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ksPlayerView == null) {
        break missingId;
      }

      id = R.id.live_in_hero_shadow;
      FrameLayout liveInHeroShadow = ViewBindings.findChildViewById(rootView, id);
      if (liveInHeroShadow == null) {
        break missingId;
      }

      id = R.id.lobby_logo;
      ImageView lobbyLogo = ViewBindings.findChildViewById(rootView, id);
      if (lobbyLogo == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.watch_button;
      Button watchButton = ViewBindings.findChildViewById(rootView, id);
      if (watchButton == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other type fails
      // here with ClassCastException.
      return new HpVhItemHeroBinding((ConstraintLayout) rootView, extraInfo, heroGradientBackground,
          ksPlayerView, liveInHeroShadow, lobbyLogo, poster, title, watchButton);
    }
    // Example: if extra_info through lobby_logo are found but poster is not, id still holds
    // R.id.poster, and getResourceName turns it into a name of the form package:id/poster for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
