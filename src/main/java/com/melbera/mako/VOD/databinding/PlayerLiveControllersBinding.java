/*
 * Wraps a player_live_controllers view tree in typed, final references. Both inflate overloads end
 * in bind. bind looks up each required id in a fixed order and hands each include's root view to
 * that include's own bind. It builds the object only after all five lookups succeed. The
 * constructor is private, so every instance comes from bind and every field is non-null and never
 * reassigned.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.player_live_controllers (Live player controls). The four included layouts
 * are bound through their own binding classes, found by the ids their includes carry.
 */
public final class PlayerLiveControllersBinding implements ViewBinding {
  /**
   * The view bind received, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  /**
   * Built by PlayerHeroLayoutBinding.bind from the view that carries R.id.hero_layout.
   */
  @NonNull
  public final PlayerHeroLayoutBinding heroLayout;

  @NonNull
  public final PlayerMainControllersLayoutBinding mainControllersLayout;

  @NonNull
  public final PlayerProgressbarLayoutBinding progressbarLayout;

  @NonNull
  public final PlayerTopButtonsLayoutBinding topButtonsLayout;

  private PlayerLiveControllersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeBtn, @NonNull PlayerHeroLayoutBinding heroLayout,
      @NonNull PlayerMainControllersLayoutBinding mainControllersLayout,
      @NonNull PlayerProgressbarLayoutBinding progressbarLayout,
      @NonNull PlayerTopButtonsLayoutBinding topButtonsLayout) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.heroLayout = heroLayout;
    this.mainControllersLayout = mainControllersLayout;
    this.progressbarLayout = progressbarLayout;
    this.topButtonsLayout = topButtonsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerLiveControllersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout_* attributes yield no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerLiveControllersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent still supplies LayoutParams. The
    // attach is done by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.player_live_controllers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerLiveControllersBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first absent view. Example:
    // close_btn is found but hero_layout is not, so the message ends in hero_layout's resource
    // name, of the form <package>:id/hero_layout.
    int id;
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.hero_layout;
      View heroLayout = ViewBindings.findChildViewById(rootView, id);
      if (heroLayout == null) {
        break missingId;
      }
      // Runs before main_controllers_layout is looked up, so an absent view inside the hero
      // include throws from the nested bind first, with that inner view's id.
      PlayerHeroLayoutBinding binding_heroLayout = PlayerHeroLayoutBinding.bind(heroLayout);

      id = R.id.main_controllers_layout;
      View mainControllersLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainControllersLayout == null) {
        break missingId;
      }
      PlayerMainControllersLayoutBinding binding_mainControllersLayout = PlayerMainControllersLayoutBinding.bind(mainControllersLayout);

      id = R.id.progressbar_layout;
      View progressbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressbarLayout == null) {
        break missingId;
      }
      PlayerProgressbarLayoutBinding binding_progressbarLayout = PlayerProgressbarLayoutBinding.bind(progressbarLayout);

      id = R.id.top_buttons_layout;
      View topButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (topButtonsLayout == null) {
        break missingId;
      }
      PlayerTopButtonsLayoutBinding binding_topButtonsLayout = PlayerTopButtonsLayoutBinding.bind(topButtonsLayout);

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new PlayerLiveControllersBinding((ConstraintLayout) rootView, closeBtn,
          binding_heroLayout, binding_mainControllersLayout, binding_progressbarLayout,
          binding_topButtonsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
