/*
 * Binds the four transport buttons of player_main_controllers_layout under a LinearLayout root.
 * bind looks them up in the order forward, pause, play, rewind and stops at the first id it cannot
 * find. Both inflate overloads funnel into bind.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.player_main_controllers_layout, included by both player controls layouts.
 */
public final class PlayerMainControllersLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView forwardBtn;

  @NonNull
  public final ImageView pauseBtn;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final ImageView rewindBtn;

  private PlayerMainControllersLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView forwardBtn, @NonNull ImageView pauseBtn, @NonNull ImageView playBtn,
      @NonNull ImageView rewindBtn) {
    this.rootView = rootView;
    this.forwardBtn = forwardBtn;
    this.pauseBtn = pauseBtn;
    this.playBtn = playBtn;
    this.rewindBtn = rewindBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerMainControllersLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerMainControllersLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so parent only supplies LayoutParams. The addView below
    // does the attaching and throws on a null parent.
    View root = inflater.inflate(R.layout.player_main_controllers_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerMainControllersLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it can name the failed lookup. For
    // example, with pause_btn absent the message carries pause_btn's resource name and play_btn is
    // never looked up.
    int id;
    missingId: {
      id = R.id.forward_btn;
      // findChildViewById is generic. A view with this id whose class is not ImageView throws
      // ClassCastException at this assignment instead of yielding null.
      ImageView forwardBtn = ViewBindings.findChildViewById(rootView, id);
      if (forwardBtn == null) {
        break missingId;
      }

      id = R.id.pause_btn;
      ImageView pauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageView playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.rewind_btn;
      ImageView rewindBtn = ViewBindings.findChildViewById(rootView, id);
      if (rewindBtn == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views; the root must be a LinearLayout or the
      // cast throws.
      return new PlayerMainControllersLayoutBinding((LinearLayout) rootView, forwardBtn, pauseBtn,
          playBtn, rewindBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
