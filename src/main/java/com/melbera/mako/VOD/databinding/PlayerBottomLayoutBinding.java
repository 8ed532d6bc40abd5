/*
 * Binds the player's bottom control strip, a LinearLayout root holding nine views: five text
 * views, two image views, a Spinner and a CardView. The inflate overloads build the tree and pass
 * it to bind. bind checks the nine views one by one in field order and returns a binding only when
 * none is missing; otherwise it throws a NullPointerException naming the first missing id. The
 * private constructor is the only way in, so every public field is non-null for the life of the
 * binding.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.player_bottom_layout, included by player_progressbar_layout.
 */
public final class PlayerBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView epg;

  @NonNull
  public final ImageView moreEpisodes;

  @NonNull
  public final TextView moreEpisodesText;

  @NonNull
  public final ImageView nextEpisode;

  @NonNull
  public final TextView nextEpisodeText;

  @NonNull
  public final TextView playerBuySubscription;

  /**
   * Only the Spinner reference is held; items, adapter and selection listener are not set by this
   * class.
   */
  @NonNull
  public final Spinner speedRate;

  @NonNull
  public final CardView speedRateLayout;

  @NonNull
  public final TextView speedText;

  /**
   * Ten parameters, five of them TextView; the argument list in bind must keep this exact order or
   * text views would be silently swapped.
   */
  private PlayerBottomLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView epg,
      @NonNull ImageView moreEpisodes, @NonNull TextView moreEpisodesText,
      @NonNull ImageView nextEpisode, @NonNull TextView nextEpisodeText,
      @NonNull TextView playerBuySubscription, @NonNull Spinner speedRate,
      @NonNull CardView speedRateLayout, @NonNull TextView speedText) {
    this.rootView = rootView;
    this.epg = epg;
    this.moreEpisodes = moreEpisodes;
    this.moreEpisodesText = moreEpisodesText;
    this.nextEpisode = nextEpisode;
    this.nextEpisodeText = nextEpisodeText;
    this.playerBuySubscription = playerBuySubscription;
    this.speedRate = speedRate;
    this.speedRateLayout = speedRateLayout;
    this.speedText = speedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, parent only supplies layout params here; the addView call below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.player_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerBottomLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.epg;
      TextView epg = ViewBindings.findChildViewById(rootView, id);
      if (epg == null) {
        break missingId;
      }

      id = R.id.more_episodes;
      ImageView moreEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (moreEpisodes == null) {
        break missingId;
      }

      id = R.id.more_episodes_text;
      TextView moreEpisodesText = ViewBindings.findChildViewById(rootView, id);
      if (moreEpisodesText == null) {
        break missingId;
      }

      id = R.id.next_episode;
      ImageView nextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisode == null) {
        break missingId;
      }

      id = R.id.next_episode_text;
      TextView nextEpisodeText = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeText == null) {
        break missingId;
      }

      id = R.id.player_buy_subscription;
      TextView playerBuySubscription = ViewBindings.findChildViewById(rootView, id);
      if (playerBuySubscription == null) {
        break missingId;
      }

      // speed_rate and speed_rate_layout are separate ids checked separately, so a layout that has
      // the card but not the spinner still fails on speed_rate.
      id = R.id.speed_rate;
      Spinner speedRate = ViewBindings.findChildViewById(rootView, id);
      if (speedRate == null) {
        break missingId;
      }

      id = R.id.speed_rate_layout;
      CardView speedRateLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedRateLayout == null) {
        break missingId;
      }

      id = R.id.speed_text;
      TextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      return new PlayerBottomLayoutBinding((LinearLayout) rootView, epg, moreEpisodes,
          moreEpisodesText, nextEpisode, nextEpisodeText, playerBuySubscription, speedRate,
          speedRateLayout, speedText);
    }
    // If, say, the first five views exist and player_buy_subscription does not, id holds that
    // resource when the break fires, and the message names it rather than any later missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
