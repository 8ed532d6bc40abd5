/*
 * Binds the tablet hero item layout to typed final fields for its eleven required child views,
 * among them the player view, mute and unmute buttons, a show button and a horizontal
 * RecyclerView. inflate creates the tree from its layout resource and hands the top view to bind.
 * bind resolves the ids one after another and either builds the instance with all of them or
 * throws naming the first id that is absent. Because the constructor is private, each instance
 * holds non-null views.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public final class HpVhItemHeroTabletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView extraInfo;

  /**
   * Typed ConstraintLayout here, while the phone hero binding holds its gradient as a
   * LinearLayout, so code shared between the two cannot use one field type for both.
   */
  @NonNull
  public final ConstraintLayout gradientBackground;

  @NonNull
  public final KsPlayerView ksPlayerView;

  @NonNull
  public final FrameLayout liveInHeroShadow;

  @NonNull
  public final ImageView lobbyLogo;

  @NonNull
  public final ImageButton muteBtn;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final ImageButton showButton;

  @NonNull
  public final RecyclerView specialHorizontalRecycler;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton unmuteBtn;

  /**
   * Private, so the only way in is through bind's checks.
   */
  private HpVhItemHeroTabletBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView extraInfo, @NonNull ConstraintLayout gradientBackground,
      @NonNull KsPlayerView ksPlayerView, @NonNull FrameLayout liveInHeroShadow,
      @NonNull ImageView lobbyLogo, @NonNull ImageButton muteBtn, @NonNull ImageView poster,
      @NonNull ImageButton showButton, @NonNull RecyclerView specialHorizontalRecycler,
      @NonNull TextView title, @NonNull ImageButton unmuteBtn) {
    this.rootView = rootView;
    this.extraInfo = extraInfo;
    this.gradientBackground = gradientBackground;
    this.ksPlayerView = ksPlayerView;
    this.liveInHeroShadow = liveInHeroShadow;
    this.lobbyLogo = lobbyLogo;
    this.muteBtn = muteBtn;
    this.poster = poster;
    this.showButton = showButton;
    this.specialHorizontalRecycler = specialHorizontalRecycler;
    this.title = title;
    this.unmuteBtn = unmuteBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhItemHeroTabletBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhItemHeroTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params; addView performs the attach, so bind still sees
    // the layout's root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.hp_vh_item_hero_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhItemHeroTabletBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.extra_info;
      TextView extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.gradient_background;
      // The lookup result is assigned to the declared type, so a view with this id but of another
      // class throws ClassCastException rather than reaching the null check.
      ConstraintLayout gradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackground == null) {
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

      id = R.id.mute_btn;
      ImageButton muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.show_button;
      ImageButton showButton = ViewBindings.findChildViewById(rootView, id);
      if (showButton == null) {
        break missingId;
      }

      id = R.id.special_horizontal_recycler;
      // The RecyclerView is bound here, but no adapter or layout manager is set on it in this
      // class.
      RecyclerView specialHorizontalRecycler = ViewBindings.findChildViewById(rootView, id);
      if (specialHorizontalRecycler == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unmute_btn;
      ImageButton unmuteBtn = ViewBindings.findChildViewById(rootView, id);
      if (unmuteBtn == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast needs the layout's top element to
      // be a ConstraintLayout.
      return new HpVhItemHeroTabletBinding((ConstraintLayout) rootView, extraInfo,
          gradientBackground, ksPlayerView, liveInHeroShadow, lobbyLogo, muteBtn, poster,
          showButton, specialHorizontalRecycler, title, unmuteBtn);
    }
    // Example: if only unmute_btn is missing, the ten earlier checks pass, id stays at
    // R.id.unmute_btn, and the message ends with a name of the form package:id/unmute_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
