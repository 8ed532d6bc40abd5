/*
 * Binds the promo activity item layout, whose top view is a ConstraintLayout, to two required
 * children: a plain View divider and an ImageView poster. inflate builds the tree and passes it to
 * bind, which checks both ids in order and throws naming the first one it cannot find.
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

public final class HpVhItemPromoActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView promoActivityPoster;

  /**
   * Private; bind is the only caller, so both views are known to be non-null.
   */
  private HpVhItemPromoActivityBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView promoActivityPoster) {
    this.rootView = rootView;
    this.divider = divider;
    this.promoActivityPoster = promoActivityPoster;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhItemPromoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhItemPromoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but the attach happens separately, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.hp_vh_item_promo_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhItemPromoActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.divider;
      // Declared as a plain View, so any widget class that carries this id passes.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.promo_activity_poster;
      ImageView promoActivityPoster = ViewBindings.findChildViewById(rootView, id);
      if (promoActivityPoster == null) {
        break missingId;
      }

      return new HpVhItemPromoActivityBinding((ConstraintLayout) rootView, divider,
          promoActivityPoster);
    }
    // Example: if divider is found but promo_activity_poster is not, id holds
    // R.id.promo_activity_poster when the block is left, so that name, not the divider's, appears
    // in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
