/*
 * Binds the shared header layout: a ConstraintLayout root with a back-arrow ImageButton and a
 * title TextView. The settings and my-account bindings wrap an included header through bind rather
 * than inflate, while inflate serves standalone use. In both cases bind finds the two children by
 * ID and throws if either is missing.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.header_layout, the screen header included by settings, my account and search. The
 * back arrow starts gone; screens that go back show it.
 */
public final class HeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backArrowBtn;

  @NonNull
  public final TextView title;

  private HeaderLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backArrowBtn,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backArrowBtn = backArrowBtn;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID under search, so a break reports the right one; the back arrow is checked
    // before the title.
    missingId: {
      id = R.id.back_arrow_btn;
      ImageButton backArrowBtn = ViewBindings.findChildViewById(rootView, id);
      if (backArrowBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both children were found, and the root must be a ConstraintLayout. When an enclosing
      // binding calls this, rootView is the view that carries the include's ID.
      return new HeaderLayoutBinding((ConstraintLayout) rootView, backArrowBtn, title);
    }
    // If the title is absent the message ends in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
