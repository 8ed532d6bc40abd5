/*
 * Turns the activity_main view tree into typed fields. inflate builds the tree and passes its root
 * to bind, which finds each child by id. bind either calls the private constructor or throws a
 * NullPointerException naming the first required view that is absent. The bottom navigation and
 * the fragment container are required, the divider may be null, and the root must be a
 * CoordinatorLayout.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melbera.mako.VOD.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout fragment;

  /**
   * Same object as rootView, since bind casts the root once and passes it for both fields.
   */
  @NonNull
  public final CoordinatorLayout main;

  @Nullable
  public final View navDividerView;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout fragment,
      @NonNull CoordinatorLayout main, @Nullable View navDividerView) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.fragment = fragment;
    this.main = main;
    this.navDividerView = navDividerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false, and attaching is then done
    // by hand. So attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each check sets id before its lookup, so breaking out leaves the missing view's id for the
    // message. For example, with bottom_navigation found and fragment absent, the error names the
    // fragment resource.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      CoordinatorLayout main = (CoordinatorLayout) rootView;

      // Optional view: absent in some layout variants
      View navDividerView = ViewBindings.findChildViewById(rootView, R.id.nav_divider_view);

      return new ActivityMainBinding((CoordinatorLayout) rootView, bottomNavigation, fragment,
          main, navDividerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
