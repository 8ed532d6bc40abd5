/*
 * Binds the program_vh_item_credits layout, a FrameLayout holding one required TextView with id
 * credits. The inflate overloads build the view tree, and bind checks for that one id before
 * wrapping it.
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
 * Binds R.layout.program_vh_item_credits, the show page's credits text.
 */
public final class ProgramVhItemCreditsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to FrameLayout, so rootView must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView credits;

  private ProgramVhItemCreditsBinding(@NonNull FrameLayout rootView, @NonNull TextView credits) {
    this.rootView = rootView;
    this.credits = credits;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramVhItemCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so nothing is attached and the root's layout_* attributes yield no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramVhItemCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.program_vh_item_credits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramVhItemCreditsBinding bind(@NonNull View rootView) {
    // Only one id is ever assigned, so a failure always reports credits by its full resource name
    // from getResourceName.
    int id;
    missingId: {
      id = R.id.credits;
      // A view with id credits that is not a TextView fails with ClassCastException here, not with
      // the message below.
      TextView credits = ViewBindings.findChildViewById(rootView, id);
      if (credits == null) {
        break missingId;
      }

      return new ProgramVhItemCreditsBinding((FrameLayout) rootView, credits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
