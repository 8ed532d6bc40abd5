/*
 * Binds player_top_buttons_layout, whose only required view is share_btn, to a LinearLayout root.
 * Both inflate overloads end in bind, which throws if share_btn is not found below the root.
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
 * Binding for R.layout.player_top_buttons_layout, included by both player controls layouts.
 */
public final class PlayerTopButtonsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView shareBtn;

  private PlayerTopButtonsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView shareBtn) {
    this.rootView = rootView;
    this.shareBtn = shareBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerTopButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_* attributes produce no LayoutParams until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerTopButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so parent only lends LayoutParams. The addView below attaches the view
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.player_top_buttons_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerTopButtonsLayoutBinding bind(@NonNull View rootView) {
    // There is a single lookup, so a break can only mean share_btn was absent and the message
    // always names share_btn's resource.
    int id;
    missingId: {
      id = R.id.share_btn;
      ImageView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout.
      return new PlayerTopButtonsLayoutBinding((LinearLayout) rootView, shareBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
