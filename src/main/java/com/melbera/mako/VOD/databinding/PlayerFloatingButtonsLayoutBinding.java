/*
 * Binds the player's floating-buttons layout to nineteen required child views: five
 * ConstraintLayout Guidelines, four TextViews, six ImageViews, a ProgressBar, a CardView and two
 * nested ConstraintLayouts. inflate builds the tree from the layout resource and passes its top
 * view to bind. bind looks the ids up one by one and constructs the instance only if all nineteen
 * are found. Otherwise it throws, and the message carries the resource name of the first missing
 * id. The constructor is private and every field is final, so a binding never changes after bind
 * returns it.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

public final class PlayerFloatingButtonsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are checked like any other view here, so removing one from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline closeButtonBottomGuideline;

  /**
   * Typed TextView, so any subclass of it in the layout, Button included, satisfies the lookup.
   */
  @NonNull
  public final TextView creditsBtn;

  @NonNull
  public final ProgressBar endViewProgress;

  @NonNull
  public final ImageView floatingCloseBtn;

  @NonNull
  public final ImageView fwDoubleTapImage;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final TextView next;

  @NonNull
  public final ImageView nextBG;

  @NonNull
  public final Guideline nextButtonBottomGuideline;

  @NonNull
  public final Guideline nextCloseButtonStartGuideline;

  /**
   * A CardView; a view with this id that is not a CardView fails at the typed assignment in bind.
   */
  @NonNull
  public final CardView nextEpisodeBtn;

  @NonNull
  public final TextView nextExtraInfo;

  @NonNull
  public final ImageView nextImage;

  @NonNull
  public final TextView nextTitle;

  @NonNull
  public final ImageView playIcon;

  /**
   * The forward and rewind areas are ConstraintLayouts in their own right, found beneath the root
   * rather than being the root.
   */
  @NonNull
  public final ConstraintLayout playerFfw;

  @NonNull
  public final ConstraintLayout playerRw;

  @NonNull
  public final ImageView rwDoubleTapImage;

  /**
   * Private; bind calls it only after all nineteen views have been found.
   */
  private PlayerFloatingButtonsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline closeButtonBottomGuideline, @NonNull TextView creditsBtn,
      @NonNull ProgressBar endViewProgress, @NonNull ImageView floatingCloseBtn,
      @NonNull ImageView fwDoubleTapImage, @NonNull Guideline guideline1,
      @NonNull Guideline guideline2, @NonNull TextView next, @NonNull ImageView nextBG,
      @NonNull Guideline nextButtonBottomGuideline,
      @NonNull Guideline nextCloseButtonStartGuideline, @NonNull CardView nextEpisodeBtn,
      @NonNull TextView nextExtraInfo, @NonNull ImageView nextImage, @NonNull TextView nextTitle,
      @NonNull ImageView playIcon, @NonNull ConstraintLayout playerFfw,
      @NonNull ConstraintLayout playerRw, @NonNull ImageView rwDoubleTapImage) {
    this.rootView = rootView;
    this.closeButtonBottomGuideline = closeButtonBottomGuideline;
    this.creditsBtn = creditsBtn;
    this.endViewProgress = endViewProgress;
    this.floatingCloseBtn = floatingCloseBtn;
    this.fwDoubleTapImage = fwDoubleTapImage;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.next = next;
    this.nextBG = nextBG;
    this.nextButtonBottomGuideline = nextButtonBottomGuideline;
    this.nextCloseButtonStartGuideline = nextCloseButtonStartGuideline;
    this.nextEpisodeBtn = nextEpisodeBtn;
    this.nextExtraInfo = nextExtraInfo;
    this.nextImage = nextImage;
    this.nextTitle = nextTitle;
    this.playIcon = playIcon;
    this.playerFfw = playerFfw;
    this.playerRw = playerRw;
    this.rwDoubleTapImage = rwDoubleTapImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFloatingButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so default layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFloatingButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. addView performs the attach afterwards, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.player_floating_buttons_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFloatingButtonsLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.close_button_bottom_guideline;
      // The order of the checks below decides which id the exception reports when several views
      // are missing.
      Guideline closeButtonBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonBottomGuideline == null) {
        break missingId;
      }

      id = R.id.credits_btn;
      TextView creditsBtn = ViewBindings.findChildViewById(rootView, id);
      if (creditsBtn == null) {
        break missingId;
      }

      id = R.id.end_view_progress;
      ProgressBar endViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (endViewProgress == null) {
        break missingId;
      }

      id = R.id.floating_close_btn;
      ImageView floatingCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (floatingCloseBtn == null) {
        break missingId;
      }

      id = R.id.fw_double_tap_image;
      ImageView fwDoubleTapImage = ViewBindings.findChildViewById(rootView, id);
      if (fwDoubleTapImage == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      // Example: if guideline2 and next are both missing, the block is left here, so only
      // guideline2 is reported. After that is added to the layout, the next bind reports next.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.next;
      TextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.nextBG;
      ImageView nextBG = ViewBindings.findChildViewById(rootView, id);
      if (nextBG == null) {
        break missingId;
      }

      id = R.id.next_button_bottom_guideline;
      Guideline nextButtonBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonBottomGuideline == null) {
        break missingId;
      }

      id = R.id.next_close_button_start_guideline;
      Guideline nextCloseButtonStartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (nextCloseButtonStartGuideline == null) {
        break missingId;
      }

      id = R.id.next_episode_btn;
      CardView nextEpisodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeBtn == null) {
        break missingId;
      }

      id = R.id.nextExtraInfo;
      TextView nextExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (nextExtraInfo == null) {
        break missingId;
      }

      id = R.id.nextImage;
      ImageView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.nextTitle;
      TextView nextTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextTitle == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.player_ffw;
      // The result is assigned as a ConstraintLayout, so a view of another class with this id
      // throws ClassCastException here rather than reaching the null check.
      ConstraintLayout playerFfw = ViewBindings.findChildViewById(rootView, id);
      if (playerFfw == null) {
        break missingId;
      }

      id = R.id.player_rw;
      ConstraintLayout playerRw = ViewBindings.findChildViewById(rootView, id);
      if (playerRw == null) {
        break missingId;
      }

      id = R.id.rw_double_tap_image;
      // The last check; passing it means all nineteen ids were found.
      ImageView rwDoubleTapImage = ViewBindings.findChildViewById(rootView, id);
      if (rwDoubleTapImage == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; the nineteen locals
      // are passed in the constructor's parameter order.
      return new PlayerFloatingButtonsLayoutBinding((ConstraintLayout) rootView,
          closeButtonBottomGuideline, creditsBtn, endViewProgress, floatingCloseBtn,
          fwDoubleTapImage, guideline1, guideline2, next, nextBG, nextButtonBottomGuideline,
          nextCloseButtonStartGuideline, nextEpisodeBtn, nextExtraInfo, nextImage, nextTitle,
          playIcon, playerFfw, playerRw, rwDoubleTapImage);
    }
    // getResourceName yields a name of the form package:id/entry. If rw_double_tap_image alone
    // were missing, the message would end with id/rw_double_tap_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
