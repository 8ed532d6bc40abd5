/*
 * Binds the more-episodes panel: a ConstraintLayout root with a close image, a RecyclerView and a
 * MaterialButton title. inflate creates the tree with parent supplying layout params, adds it only
 * on request, then calls bind. bind resolves the three views in the order close button, list,
 * title, and builds the binding only when all exist. The first absent view ends the method with a
 * NullPointerException naming its resource.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.melbera.mako.VOD.R;

/**
 * Binding for R.layout.more_episodes_view (MoreEpisodesView).
 */
public final class MoreEpisodesViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final MaterialButton selectTitle;

  private MoreEpisodesViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeBtn,
      @NonNull RecyclerView recyclerview, @NonNull MaterialButton selectTitle) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.recyclerview = recyclerview;
    this.selectTitle = selectTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreEpisodesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreEpisodesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given here only so the root's layout_ attributes become LayoutParams; attachment
    // is left to the branch below, which is why parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.more_episodes_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreEpisodesViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.select_title;
      MaterialButton selectTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectTitle == null) {
        break missingId;
      }

      // All three checks have passed here; the cast assumes the layout's root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new MoreEpisodesViewBinding((ConstraintLayout) rootView, closeBtn, recyclerview,
          selectTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
