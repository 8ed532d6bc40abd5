/*
 * Binds the lobby row layout that pairs a title text view with a horizontal RecyclerView. The
 * static inflate methods create the tree, optionally attach it, and pass it to bind. bind resolves
 * the title, then the recycler, stopping at the first one absent. The resulting fields are final
 * and set once, and the class itself sets no adapter or layout manager on the recycler.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.hp_vh_specials_recycler, the lobby row of special buttons.
 */
public final class HpVhSpecialsRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Title text view of the row; non-null once bind has returned, since bind throws otherwise.
   */
  @NonNull
  public final TextView horizontalRecyclerTitle;

  /**
   * The row's RecyclerView; this binding only holds the reference and configures nothing on it.
   */
  @NonNull
  public final RecyclerView specialHorizontalRecycler;

  private HpVhSpecialsRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView horizontalRecyclerTitle, @NonNull RecyclerView specialHorizontalRecycler) {
    this.rootView = rootView;
    this.horizontalRecyclerTitle = horizontalRecyclerTitle;
    this.specialHorizontalRecycler = specialHorizontalRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HpVhSpecialsRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HpVhSpecialsRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.hp_vh_specials_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HpVhSpecialsRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.horizontal_recycler_title;
      TextView horizontalRecyclerTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalRecyclerTitle == null) {
        break missingId;
      }

      id = R.id.special_horizontal_recycler;
      // findChildViewById is generic, so the result is assigned to RecyclerView without an
      // explicit cast; a view with this id but another type would fail here with
      // ClassCastException.
      RecyclerView specialHorizontalRecycler = ViewBindings.findChildViewById(rootView, id);
      if (specialHorizontalRecycler == null) {
        break missingId;
      }

      return new HpVhSpecialsRecyclerBinding((ConstraintLayout) rootView, horizontalRecyclerTitle,
          specialHorizontalRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
