/*
 * Holds typed references to the login activity layout's views, found once by ID so callers need no
 * findViewById. Either inflate overload inflates the layout and passes its root to bind. bind
 * looks up each required child in turn and constructs the binding only when all three exist;
 * otherwise it throws with the resource name of the first missing ID. The root must be a
 * ConstraintLayout, because bind casts it.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.activity_login: the close and back buttons above the container that holds the
 * login fragments.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backArrowBtn;

  @NonNull
  public final ImageButton exitBtn;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backArrowBtn, @NonNull ImageButton exitBtn,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.backArrowBtn = backArrowBtn;
    this.exitBtn = exitBtn;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when a break leaves this block id still
    // names the missing view. Lookups run in the order back arrow, exit, container, and only the
    // first missing one is reported.
    missingId: {
      id = R.id.back_arrow_btn;
      ImageButton backArrowBtn = ViewBindings.findChildViewById(rootView, id);
      if (backArrowBtn == null) {
        break missingId;
      }

      id = R.id.exit_btn;
      ImageButton exitBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitBtn == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, backArrowBtn, exitBtn,
          fragmentContainer);
    }
    // Turns the numeric ID into its full resource name, so a missing exit button gives a message
    // ending in id/exit_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
