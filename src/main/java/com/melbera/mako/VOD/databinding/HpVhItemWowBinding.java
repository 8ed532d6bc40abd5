/*
 * Binds a wide lobby tile, mapping its root and two image views onto final fields. Callers either
 * inflate or pass an existing view to bind. bind checks the image first and the lock image second,
 * and that order decides which name the exception carries when both are absent. The class has the
 * same shape as the poster-tile binding but is tied to its own layout resource.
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
 * Binds R.layout.hp_vh_item_wow, a wide lobby tile.
 */
public final class HpVhItemWowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView lockImage;

  private HpVhItemWowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ImageView lockImage) {
    this.rootView = rootView;
    this.image = image;
    this.lockImage = lockImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhItemWowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhItemWowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.hp_vh_item_wow, parent, false);
    // When true, the freshly inflated root is added to parent with the params computed from it,
    // and the same root is still passed to bind below.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhItemWowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.lock_image;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      return new HpVhItemWowBinding((ConstraintLayout) rootView, image, lockImage);
    }
    // Reached only through a break; for instance, if image is found but lock_image is not, id
    // still holds R.id.lock_image and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
