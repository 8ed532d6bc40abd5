/*
 * Gives typed access to the root and the two child views of the settings_vh_item_with_icon layout.
 * Both inflate overloads inflate the layout and pass its root to bind. bind finds the icon and
 * title by id and builds the instance only when both exist; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

public final class SettingsVhItemWithIconBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so any other root type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingsItemIcon;

  @NonNull
  public final TextView settingsItemWithIconTitle;

  private SettingsVhItemWithIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingsItemIcon, @NonNull TextView settingsItemWithIconTitle) {
    this.rootView = rootView;
    this.settingsItemIcon = settingsItemIcon;
    this.settingsItemWithIconTitle = settingsItemWithIconTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsVhItemWithIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsVhItemWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, or addView throws NullPointerException. Parent
    // is passed to the inflater only for layout params.
    View root = inflater.inflate(R.layout.settings_vh_item_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsVhItemWithIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_item_icon;
      ImageView settingsItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemIcon == null) {
        break missingId;
      }

      id = R.id.settings_item_with_icon_title;
      TextView settingsItemWithIconTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemWithIconTitle == null) {
        break missingId;
      }

      return new SettingsVhItemWithIconBinding((ConstraintLayout) rootView, settingsItemIcon,
          settingsItemWithIconTitle);
    }
    // getResourceName turns the failing id into package:type/entry form; with the icon missing,
    // the name ends in id/settings_item_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
