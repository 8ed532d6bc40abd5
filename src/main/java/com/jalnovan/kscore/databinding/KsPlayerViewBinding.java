/*
 * Gives typed access to the root and eighteen child views of the ks_player_view layout. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up every view by id
 * in a fixed order and builds the instance only when all were found. The fields are final and set
 * once in the private constructor, so a binding either holds every view or is never returned. The
 * first view not found stops bind with a NullPointerException carrying that id's resource name.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

public final class KsPlayerViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout, so inflating or binding a root
   * of another type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final FrameLayout adUI;

  /**
   * A TextureView, which renders as part of the view hierarchy. surfaceView below is a
   * SurfaceView, which draws on its own surface.
   */
  @NonNull
  public final TextureView adsTextureView;

  @NonNull
  public final TextView castCaption;

  @NonNull
  public final View darken;

  /**
   * Found through R.id.doublTap_ffwd, and the field keeps that spelling, so code and layout must
   * use it exactly as written.
   */
  @NonNull
  public final View doublTapFfwd;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references.
   */
  @NonNull
  public final Group doubleTap;

  @NonNull
  public final View doubleTapRew;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final ProgressBar loader;

  /**
   * A nested container. bind still finds the pauseAd views through rootView rather than through
   * this layout, so the binding does not check where in the tree they sit.
   */
  @NonNull
  public final ConstraintLayout pauseAd;

  @NonNull
  public final ImageView pauseAdContinueWatchButton;

  @NonNull
  public final ImageView pauseAdGradientBackground;

  @NonNull
  public final ImageView pauseAdImage;

  @NonNull
  public final TextView pauseAdSubtitle;

  @NonNull
  public final TextView pauseAdTitle;

  /**
   * The media3 AspectRatioFrameLayout, which resizes itself to keep an aspect ratio set on it.
   */
  @NonNull
  public final AspectRatioFrameLayout surfaceContainer;

  @NonNull
  public final SurfaceView surfaceView;

  /**
   * Private, so instances only come from bind after each argument has been null-checked.
   */
  private KsPlayerViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView adImage,
      @NonNull FrameLayout adUI, @NonNull TextureView adsTextureView,
      @NonNull TextView castCaption, @NonNull View darken, @NonNull View doublTapFfwd,
      @NonNull Group doubleTap, @NonNull View doubleTapRew, @NonNull ImageView imageOverlay,
      @NonNull ProgressBar loader, @NonNull ConstraintLayout pauseAd,
      @NonNull ImageView pauseAdContinueWatchButton, @NonNull ImageView pauseAdGradientBackground,
      @NonNull ImageView pauseAdImage, @NonNull TextView pauseAdSubtitle,
      @NonNull TextView pauseAdTitle, @NonNull AspectRatioFrameLayout surfaceContainer,
      @NonNull SurfaceView surfaceView) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.adUI = adUI;
    this.adsTextureView = adsTextureView;
    this.castCaption = castCaption;
    this.darken = darken;
    this.doublTapFfwd = doublTapFfwd;
    this.doubleTap = doubleTap;
    this.doubleTapRew = doubleTapRew;
    this.imageOverlay = imageOverlay;
    this.loader = loader;
    this.pauseAd = pauseAd;
    this.pauseAdContinueWatchButton = pauseAdContinueWatchButton;
    this.pauseAdGradientBackground = pauseAdGradientBackground;
    this.pauseAdImage = pauseAdImage;
    this.pauseAdSubtitle = pauseAdSubtitle;
    this.pauseAdTitle = pauseAdTitle;
    this.surfaceContainer = surfaceContainer;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KsPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not applied and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KsPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, or addView throws NullPointerException. The
    // inflater itself never attaches; it only uses parent for layout params.
    View root = inflater.inflate(R.layout.ks_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KsPlayerViewBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the message after the block can name the view
    // that failed.
    int id;
    missingId: {
      // Order matters for reporting: a layout lacking both adImage and surfaceView reports
      // ad_image, the first one checked.
      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.adUI;
      FrameLayout adUI = ViewBindings.findChildViewById(rootView, id);
      if (adUI == null) {
        break missingId;
      }

      id = R.id.adsTextureView;
      // findChildViewById returns the view cast to the declared type. A view with this id but
      // another class therefore throws ClassCastException here rather than yielding null.
      TextureView adsTextureView = ViewBindings.findChildViewById(rootView, id);
      if (adsTextureView == null) {
        break missingId;
      }

      id = R.id.castCaption;
      TextView castCaption = ViewBindings.findChildViewById(rootView, id);
      if (castCaption == null) {
        break missingId;
      }

      id = R.id.darken;
      View darken = ViewBindings.findChildViewById(rootView, id);
      if (darken == null) {
        break missingId;
      }

      id = R.id.doublTap_ffwd;
      View doublTapFfwd = ViewBindings.findChildViewById(rootView, id);
      if (doublTapFfwd == null) {
        break missingId;
      }

      id = R.id.doubleTap;
      Group doubleTap = ViewBindings.findChildViewById(rootView, id);
      if (doubleTap == null) {
        break missingId;
      }

      id = R.id.doubleTap_rew;
      View doubleTapRew = ViewBindings.findChildViewById(rootView, id);
      if (doubleTapRew == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.pauseAd;
      ConstraintLayout pauseAd = ViewBindings.findChildViewById(rootView, id);
      if (pauseAd == null) {
        break missingId;
      }

      id = R.id.pauseAdContinueWatchButton;
      ImageView pauseAdContinueWatchButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdContinueWatchButton == null) {
        break missingId;
      }

      id = R.id.pauseAd_gradient_background;
      ImageView pauseAdGradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdGradientBackground == null) {
        break missingId;
      }

      id = R.id.pauseAdImage;
      ImageView pauseAdImage = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdImage == null) {
        break missingId;
      }

      id = R.id.pause_ad_subtitle;
      TextView pauseAdSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdSubtitle == null) {
        break missingId;
      }

      id = R.id.pause_ad_title;
      TextView pauseAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdTitle == null) {
        break missingId;
      }

      id = R.id.surfaceContainer;
      AspectRatioFrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups returned a view.
      return new KsPlayerViewBinding((ConstraintLayout) rootView, adImage, adUI, adsTextureView,
          castCaption, darken, doublTapFfwd, doubleTap, doubleTapRew, imageOverlay, loader, pauseAd,
          pauseAdContinueWatchButton, pauseAdGradientBackground, pauseAdImage, pauseAdSubtitle,
          pauseAdTitle, surfaceContainer, surfaceView);
    }
    // For example, a layout without surfaceView reports "Missing required view with ID:
    // com.jalnovan.kscore:id/surfaceView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
