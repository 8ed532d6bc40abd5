/*
 * Binds a lobby card layout: a ConstraintLayout root with its image, shadow, logo and lock views,
 * four text views and a progress bar. inflate inflates the layout and hands its root to bind. bind
 * looks up ten children by ID in a fixed order and builds the binding only once every one is
 * found. When a view is absent the lookup stops at it and throws a NullPointerException carrying
 * its resource name.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.hp_vh_item_cards, a lobby card tile with its progress, duration, logo, lock and
 * caption overlays.
 */
public final class HpVhItemCardsBinding implements ViewBinding {
  /**
   * rootView stays private and is returned by getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomShadow;

  @NonNull
  public final ProgressBar btnProgressBar;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView cardSubtitle;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final ImageView cornerShadow;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final ImageView reduceLogo;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private HpVhItemCardsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bottomShadow,
      @NonNull ProgressBar btnProgressBar, @NonNull TextView caption,
      @NonNull TextView cardSubtitle, @NonNull TextView cardTitle, @NonNull ImageView cornerShadow,
      @NonNull TextView duration, @NonNull ImageView image, @NonNull ImageView lockImage,
      @NonNull ImageView reduceLogo) {
    this.rootView = rootView;
    this.bottomShadow = bottomShadow;
    this.btnProgressBar = btnProgressBar;
    this.caption = caption;
    this.cardSubtitle = cardSubtitle;
    this.cardTitle = cardTitle;
    this.cornerShadow = cornerShadow;
    this.duration = duration;
    this.image = image;
    this.lockImage = lockImage;
    this.reduceLogo = reduceLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhItemCardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root detached and without container layout params; the
    // three-argument form takes those params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhItemCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.hp_vh_item_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhItemCardsBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves id on the missing view. The order is
    // bottom shadow, progress bar, caption, subtitle, title, corner shadow, duration, image, lock,
    // logo. If both caption and image are missing only caption is reported, since the search stops
    // at the first failure.
    missingId: {
      id = R.id.bottom_shadow;
      ImageView bottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomShadow == null) {
        break missingId;
      }

      id = R.id.btn_progress_bar;
      ProgressBar btnProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (btnProgressBar == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.card_subtitle;
      TextView cardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSubtitle == null) {
        break missingId;
      }

      id = R.id.card_title;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.corner_shadow;
      ImageView cornerShadow = ViewBindings.findChildViewById(rootView, id);
      if (cornerShadow == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.lock_image;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.reduce_logo;
      ImageView reduceLogo = ViewBindings.findChildViewById(rootView, id);
      if (reduceLogo == null) {
        break missingId;
      }

      // All ten lookups passed; the root cast requires a ConstraintLayout and throws
      // ClassCastException otherwise.
      return new HpVhItemCardsBinding((ConstraintLayout) rootView, bottomShadow, btnProgressBar,
          caption, cardSubtitle, cardTitle, cornerShadow, duration, image, lockImage, reduceLogo);
    }
    // A missing lock image yields a message ending in id/lock_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
