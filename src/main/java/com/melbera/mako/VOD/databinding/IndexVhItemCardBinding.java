/*
 * Binds a search result card whose root holds two image views, a progress bar and three text
 * views. bind looks each of the six views up in a fixed order and, on the first that is missing,
 * throws a NullPointerException carrying that view's resource name. Only when all six are found
 * does it call the private constructor. The two inflate methods differ only in where the tree is
 * placed before bind runs.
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
 * Binds R.layout.index_vh_item_card, a search result card.
 */
public final class IndexVhItemCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomShadow;

  /**
   * A ProgressBar held in the card; this class neither shows nor hides it, so its visibility is
   * left to the layout or the caller.
   */
  @NonNull
  public final ProgressBar btnProgressBar;

  @NonNull
  public final ImageView indexCardImage;

  @NonNull
  public final TextView indexExtraInfo;

  @NonNull
  public final TextView indexProgramName;

  @NonNull
  public final TextView indexTitle;

  /**
   * Parameter order must match the call in bind, since several arguments share a type and a swap
   * would compile but wire the wrong views.
   */
  private IndexVhItemCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomShadow, @NonNull ProgressBar btnProgressBar,
      @NonNull ImageView indexCardImage, @NonNull TextView indexExtraInfo,
      @NonNull TextView indexProgramName, @NonNull TextView indexTitle) {
    this.rootView = rootView;
    this.bottomShadow = bottomShadow;
    this.btnProgressBar = btnProgressBar;
    this.indexCardImage = indexCardImage;
    this.indexExtraInfo = indexExtraInfo;
    this.indexProgramName = indexProgramName;
    this.indexTitle = indexTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndexVhItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndexVhItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.index_vh_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndexVhItemCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the fields; reordering them changes only which missing
      // view is reported first, not the result when all are present.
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

      id = R.id.index_card_image;
      ImageView indexCardImage = ViewBindings.findChildViewById(rootView, id);
      if (indexCardImage == null) {
        break missingId;
      }

      id = R.id.index_extra_info;
      TextView indexExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (indexExtraInfo == null) {
        break missingId;
      }

      id = R.id.index_program_name;
      TextView indexProgramName = ViewBindings.findChildViewById(rootView, id);
      if (indexProgramName == null) {
        break missingId;
      }

      id = R.id.index_title;
      TextView indexTitle = ViewBindings.findChildViewById(rootView, id);
      if (indexTitle == null) {
        break missingId;
      }

      // Reached only after all six checks pass, so every field of the new binding is non-null.
      return new IndexVhItemCardBinding((ConstraintLayout) rootView, bottomShadow, btnProgressBar,
          indexCardImage, indexExtraInfo, indexProgramName, indexTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
