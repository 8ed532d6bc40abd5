/*
 * Binds the genre picker layout, a FrameLayout root holding one MaterialButton. The inflate
 * overloads create the tree and defer to bind. bind locates the button by R.id.index_title and
 * builds the binding, or throws a NullPointerException naming that id when the button is missing.
 * The index card binding also looks up R.id.index_title, but as a TextView; each binding resolves
 * it only inside the root it is given.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.index_vh_item_genre_title, the genre picker button.
 */
public final class IndexVhItemGenreTitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton indexTitle;

  private IndexVhItemGenreTitleBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton indexTitle) {
    this.rootView = rootView;
    this.indexTitle = indexTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndexVhItemGenreTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndexVhItemGenreTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.index_vh_item_genre_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndexVhItemGenreTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.index_title;
      // The result is typed as MaterialButton through the generic return, so a view with this id
      // of another class fails here with ClassCastException rather than returning null.
      MaterialButton indexTitle = ViewBindings.findChildViewById(rootView, id);
      if (indexTitle == null) {
        break missingId;
      }

      return new IndexVhItemGenreTitleBinding((FrameLayout) rootView, indexTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
