/*
 * Binds program_vh_item_season, a FrameLayout whose only required child is the MaterialButton with
 * id title. bind resolves that button or throws, and both inflate overloads route through bind.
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
 * Binds R.layout.program_vh_item_season, the season picker button.
 */
public final class ProgramVhItemSeasonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by R.id.title. The field is typed MaterialButton, so the lookup demands that class or a
   * subclass.
   */
  @NonNull
  public final MaterialButton title;

  private ProgramVhItemSeasonBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramVhItemSeasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the view tree is built standalone, and its root's layout_*
    // attributes go unused for want of a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramVhItemSeasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.program_vh_item_season, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramVhItemSeasonBinding bind(@NonNull View rootView) {
    // There is a single lookup, so a break always means title was absent and the message names
    // title's resource.
    int id;
    missingId: {
      id = R.id.title;
      MaterialButton title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The FrameLayout cast fails with ClassCastException for a root of any other type.
      return new ProgramVhItemSeasonBinding((FrameLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
