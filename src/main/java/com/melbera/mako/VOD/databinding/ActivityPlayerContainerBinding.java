/*
 * Turns the activity_player_container view tree into typed fields. inflate builds the tree and
 * passes its root to bind, which finds each child by id in a fixed order. bind either calls the
 * private constructor or throws a NullPointerException naming the first required view that is
 * absent. Five children are required and the gradient view may be null. The ConstraintLayout root
 * is kept both as rootView and as liveActivity.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;
import com.melbera.mako.VOD.view.player.ErrorMessageLayout;
import com.melbera.mako.VOD.view.player.FloatingButtonsView;
import com.melbera.mako.VOD.view.player.ReadMoreLayoutView;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public final class ActivityPlayerContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ErrorMessageLayout errorMessageLayout;

  @NonNull
  public final FloatingButtonsView floatingButtonsLayout;

  @NonNull
  public final KsPlayerView ksPlayerView;

  @NonNull
  public final ConstraintLayout liveActivity;

  /**
   * Null when the inflated layout has no more_episode_grad, so each use needs a null check.
   */
  @Nullable
  public final View moreEpisodeGrad;

  @NonNull
  public final FrameLayout moreEpisodesContainer;

  @NonNull
  public final ReadMoreLayoutView readMoreLayout;

  private ActivityPlayerContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ErrorMessageLayout errorMessageLayout,
      @NonNull FloatingButtonsView floatingButtonsLayout, @NonNull KsPlayerView ksPlayerView,
      @NonNull ConstraintLayout liveActivity, @Nullable View moreEpisodeGrad,
      @NonNull FrameLayout moreEpisodesContainer, @NonNull ReadMoreLayoutView readMoreLayout) {
    this.rootView = rootView;
    this.errorMessageLayout = errorMessageLayout;
    this.floatingButtonsLayout = floatingButtonsLayout;
    this.ksPlayerView = ksPlayerView;
    this.liveActivity = liveActivity;
    this.moreEpisodeGrad = moreEpisodeGrad;
    this.moreEpisodesContainer = moreEpisodesContainer;
    this.readMoreLayout = readMoreLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached but with the parent's layout params. attachToParent true then adds it by
    // hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_player_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerContainerBinding bind(@NonNull View rootView) {
    int id;
    // Required checks run in this order: error layout, floating buttons, player view, episodes
    // container, read-more layout. If both ksPlayerView and read_more_layout are missing, id still
    // holds ksPlayerView when the break fires, so that is the one reported.
    missingId: {
      id = R.id.error_message_layout;
      ErrorMessageLayout errorMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageLayout == null) {
        break missingId;
      }

      id = R.id.floating_buttons_layout;
      FloatingButtonsView floatingButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonsLayout == null) {
        break missingId;
      }

      id = R.id.ksPlayerView;
      // The lookup result is cast to the assigned type, so a view with this id but of another
      // class throws ClassCastException instead of reaching the null check.
      KsPlayerView ksPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ksPlayerView == null) {
        break missingId;
      }

      // The root is cast, not looked up, so it must be a ConstraintLayout. This cast comes after
      // the first three required checks, so a missing view among those is reported before a wrong
      // root type.
      ConstraintLayout liveActivity = (ConstraintLayout) rootView;

      // Optional view: absent in some layout variants
      View moreEpisodeGrad = ViewBindings.findChildViewById(rootView, R.id.more_episode_grad);

      id = R.id.more_episodes_container;
      FrameLayout moreEpisodesContainer = ViewBindings.findChildViewById(rootView, id);
      if (moreEpisodesContainer == null) {
        break missingId;
      }

      id = R.id.read_more_layout;
      ReadMoreLayoutView readMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (readMoreLayout == null) {
        break missingId;
      }

      return new ActivityPlayerContainerBinding((ConstraintLayout) rootView, errorMessageLayout,
          floatingButtonsLayout, ksPlayerView, liveActivity, moreEpisodeGrad, moreEpisodesContainer,
          readMoreLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
