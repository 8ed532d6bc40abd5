/*
 * Binds the no-results cell, whose FrameLayout root holds a single text view for the message.
 * inflate creates the tree and hands it to bind, which requires the error_text view and throws a
 * NullPointerException naming it when absent. bind can also be given an already inflated view,
 * which must then be a FrameLayout.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.index_vh_item_empty, the no-results cell.
 */
public final class IndexVhItemEmptyBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as FrameLayout so callers need no
   * cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorText;

  private IndexVhItemEmptyBinding(@NonNull FrameLayout rootView, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndexVhItemEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndexVhItemEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.index_vh_item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndexVhItemEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required view, so this is the only id the exception below can name.
      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new IndexVhItemEmptyBinding((FrameLayout) rootView, errorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
