/*
 * Binds vh_tabs_row, a FrameLayout holding one TabLayout with id tabs. bind finds that view or
 * throws, and both inflate overloads end in bind.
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

import com.google.android.material.tabs.TabLayout;
import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.vh_tabs_row, one row holding a tab per title.
 */
public final class VhTabsRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed TabLayout, so bind requires that class or a subclass under this id.
   */
  @NonNull
  public final TabLayout tabs;

  private VhTabsRowBinding(@NonNull FrameLayout rootView, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhTabsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root's layout_* attributes are not applied until some parent
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhTabsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.vh_tabs_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhTabsRowBinding bind(@NonNull View rootView) {
    // Only tabs is looked up, so the exception message always carries the resource name of tabs.
    int id;
    missingId: {
      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; any other root type fails the cast with
      // ClassCastException.
      return new VhTabsRowBinding((FrameLayout) rootView, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
