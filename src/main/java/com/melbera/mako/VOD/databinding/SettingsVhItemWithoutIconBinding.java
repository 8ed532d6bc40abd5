/*
 * Gives typed access to the root and the single title view of the settings_vh_item_without_icon
 * layout. Both inflate overloads inflate the layout and pass its root to bind. bind finds the
 * title by id and builds the instance, or throws a NullPointerException naming the id when the
 * title is missing.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

public final class SettingsVhItemWithoutIconBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a root of another type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsItemWithoutIconTitle;

  private SettingsVhItemWithoutIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingsItemWithoutIconTitle) {
    this.rootView = rootView;
    this.settingsItemWithoutIconTitle = settingsItemWithoutIconTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsVhItemWithoutIconBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not applied and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsVhItemWithoutIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_vh_item_without_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsVhItemWithoutIconBinding bind(@NonNull View rootView) {
    // With only one lookup, a break always means the title is missing, so id can only name
    // settings_item_without_icon_title.
    int id;
    missingId: {
      id = R.id.settings_item_without_icon_title;
      TextView settingsItemWithoutIconTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemWithoutIconTitle == null) {
        break missingId;
      }

      return new SettingsVhItemWithoutIconBinding((ConstraintLayout) rootView,
          settingsItemWithoutIconTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
