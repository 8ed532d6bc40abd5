/*
 * Resolves the seven views of player_progressbar_layout into final fields of one object; one of
 * them is an include wrapped in PlayerBottomLayoutBinding. bind walks the ids in a fixed order and
 * fails fast on the first one it cannot find. The inflate overloads inflate the layout and pass
 * its root to bind.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;
import com.melbera.mako.VOD.view.player.Thumbnail;

/**
 * Binding for R.layout.player_progressbar_layout, included by both player controls layouts;
 * bottomLayout is the nested binding of its own include.
 */
public final class PlayerProgressbarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backToLive;

  @NonNull
  public final TextView backToStart;

  @NonNull
  public final PlayerBottomLayoutBinding bottomLayout;

  @NonNull
  public final TextView countUp;

  @NonNull
  public final TextView fullDuration;

  @NonNull
  public final SeekBar playerProgressBar;

  /**
   * Typed by its own player-package class Thumbnail, so the lookup requires that class or a
   * subclass.
   */
  @NonNull
  public final Thumbnail thumbnail;

  private PlayerProgressbarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backToLive, @NonNull TextView backToStart,
      @NonNull PlayerBottomLayoutBinding bottomLayout, @NonNull TextView countUp,
      @NonNull TextView fullDuration, @NonNull SeekBar playerProgressBar,
      @NonNull Thumbnail thumbnail) {
    this.rootView = rootView;
    this.backToLive = backToLive;
    this.backToStart = backToStart;
    this.bottomLayout = bottomLayout;
    this.countUp = countUp;
    this.fullDuration = fullDuration;
    this.playerProgressBar = playerProgressBar;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerProgressbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerProgressbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument false leaves attaching to the addView below. A given parent still sets
    // LayoutParams, and a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.player_progressbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerProgressbarLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so the throw after the block reports the first absent
    // view by resource name. For example, with count_up absent the message names count_up and no
    // later id is tried.
    int id;
    missingId: {
      id = R.id.back_to_live;
      TextView backToLive = ViewBindings.findChildViewById(rootView, id);
      if (backToLive == null) {
        break missingId;
      }

      id = R.id.back_to_start;
      TextView backToStart = ViewBindings.findChildViewById(rootView, id);
      if (backToStart == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      View bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }
      // The include's root goes to the nested bind before count_up is looked up, so an exception
      // from inside the bottom include surfaces ahead of any later lookup here.
      PlayerBottomLayoutBinding binding_bottomLayout = PlayerBottomLayoutBinding.bind(bottomLayout);

      id = R.id.count_up;
      TextView countUp = ViewBindings.findChildViewById(rootView, id);
      if (countUp == null) {
        break missingId;
      }

      id = R.id.full_duration;
      TextView fullDuration = ViewBindings.findChildViewById(rootView, id);
      if (fullDuration == null) {
        break missingId;
      }

      id = R.id.player_progress_bar;
      // Declared SeekBar, so a view with this id of another class throws ClassCastException here
      // instead of breaking out of the block.
      SeekBar playerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerProgressBar == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      Thumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // All seven lookups succeeded; rootView must be a ConstraintLayout for the cast to hold.
      return new PlayerProgressbarLayoutBinding((ConstraintLayout) rootView, backToLive,
          backToStart, binding_bottomLayout, countUp, fullDuration, playerProgressBar, thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
