/*
 * Binds the nested horizontal-list layout to a divider, an image, a Material text title and a
 * RecyclerView found by id, and also exposes the top ConstraintLayout a second time as
 * nestedRecyclerViewLayout. inflate builds the tree and hands its top view to bind. bind resolves
 * the ids in sequence and throws naming the first required one that is absent. Unlike the other
 * ids, grad is looked up without any check.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melbera.mako.VOD.R;

public final class HpVhNestedRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView grad;

  @NonNull
  public final MaterialTextView horizontalRecyclerTitle;

  @NonNull
  public final RecyclerView nestedHorizontalRecycler;

  /**
   * Holds the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final ConstraintLayout nestedRecyclerViewLayout;

  private HpVhNestedRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView grad, @NonNull MaterialTextView horizontalRecyclerTitle,
      @NonNull RecyclerView nestedHorizontalRecycler,
      @NonNull ConstraintLayout nestedRecyclerViewLayout) {
    this.rootView = rootView;
    this.divider = divider;
    this.grad = grad;
    this.horizontalRecyclerTitle = horizontalRecyclerTitle;
    this.nestedHorizontalRecycler = nestedHorizontalRecycler;
    this.nestedRecyclerViewLayout = nestedRecyclerViewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhNestedRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhNestedRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only the layout params here. addView is called on it when attachToParent is
    // true, so it must be non-null in that case.
    View root = inflater.inflate(R.layout.hp_vh_nested_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhNestedRecyclerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.grad;
      // No null check follows, so a layout without grad still binds and the field stores whatever
      // the lookup returned. The next line overwrites id, so grad's id can never appear in the
      // exception message.
      ImageView grad = ViewBindings.findChildViewById(rootView, id);

      id = R.id.horizontal_recycler_title;
      MaterialTextView horizontalRecyclerTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRecyclerTitle == null) {
        break missingId;
      }

      id = R.id.nested_horizontal_recycler;
      RecyclerView nestedHorizontalRecycler = ViewBindings.findChildViewById(rootView, id);
      if (nestedHorizontalRecycler == null) {
        break missingId;
      }

      // Taken directly from rootView instead of searched for beneath it, so this field and getRoot
      // return the same object.
      ConstraintLayout nestedRecyclerViewLayout = (ConstraintLayout) rootView;

      // The cast of rootView appears twice, once for the private root field and once in the local
      // above. Both require the top element to be a ConstraintLayout.
      return new HpVhNestedRecyclerBinding((ConstraintLayout) rootView, divider, grad,
          horizontalRecyclerTitle, nestedHorizontalRecycler, nestedRecyclerViewLayout);
    }
    // Example: with divider, grad and the title present but nested_horizontal_recycler absent, id
    // is R.id.nested_horizontal_recycler and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
