/*
 * Binds the index grid's program poster, exposing the ConstraintLayout root and its single image
 * view. Both inflate overloads end in bind, which looks up index_program_image and returns a
 * binding only when it exists, throwing a NullPointerException with the resource name otherwise.
 * Fields are final and set only in the private constructor, so a binding cannot be re-pointed;
 * wrapping another view means calling bind again.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.index_vh_item_program, a program poster in the index grid.
 */
public final class IndexVhItemProgramBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView indexProgramImage;

  private IndexVhItemProgramBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView indexProgramImage) {
    this.rootView = rootView;
    this.indexProgramImage = indexProgramImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndexVhItemProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndexVhItemProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.index_vh_item_program, parent, false);
    // parent is dereferenced only on this branch, so the one-argument inflate, which passes null
    // and false, never reaches it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndexVhItemProgramBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.index_program_image;
      ImageView indexProgramImage = ViewBindings.findChildViewById(rootView, id);
      if (indexProgramImage == null) {
        break missingId;
      }

      return new IndexVhItemProgramBinding((ConstraintLayout) rootView, indexProgramImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
