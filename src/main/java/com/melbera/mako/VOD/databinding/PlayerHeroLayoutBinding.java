/*
 * Binds the player hero block, a LinearLayout root with five text views. inflate creates the tree
 * and calls bind. bind resolves the five views in order and throws a NullPointerException naming
 * the first one it cannot find. A successful bind yields final, non-null fields. bind can wrap an
 * included copy of this block as well, as long as the view passed in is a LinearLayout with these
 * child ids.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.player_hero_layout, included by both player controls layouts.
 */
public final class PlayerHeroLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView extraInfo;

  @NonNull
  public final TextView playingNow;

  @NonNull
  public final TextView readMoreBtn;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * All five view parameters are TextView, so the compiler cannot catch a swapped argument; bind
   * passes them in field order.
   */
  private PlayerHeroLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView extraInfo,
      @NonNull TextView playingNow, @NonNull TextView readMoreBtn, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.extraInfo = extraInfo;
    this.playingNow = playingNow;
    this.readMoreBtn = readMoreBtn;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerHeroLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerHeroLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the root take layout params from it while keeping attachment
    // under the explicit check that follows.
    View root = inflater.inflate(R.layout.player_hero_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerHeroLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.extra_info;
      TextView extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.playing_now;
      TextView playingNow = ViewBindings.findChildViewById(rootView, id);
      if (playingNow == null) {
        break missingId;
      }

      id = R.id.read_more_btn;
      TextView readMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (readMoreBtn == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PlayerHeroLayoutBinding((LinearLayout) rootView, extraInfo, playingNow,
          readMoreBtn, subtitle, title);
    }
    // getResourceName turns the stored int id into its full package:type/entry form for the
    // message, so the report identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
