/*
 * Gives typed access to the root and eight child views of the program_vh_item_card layout, one of
 * which is optional. Both inflate overloads inflate the layout and pass its root to bind. bind
 * looks up each view by id and builds the instance once every required one is found. The root is
 * kept as a plain View and imageLayout may be null, while the other seven views must exist. A
 * missing required view ends bind with a NullPointerException naming it.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

public final class ProgramVhItemCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bottomShadow;

  /**
   * The only nullable field, so callers must check it before use.
   */
  @Nullable
  public final CardView imageLayout;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final ImageView programCardImage;

  @NonNull
  public final TextView programExtraInfo;

  @NonNull
  public final ProgressBar programProgressbar;

  @NonNull
  public final TextView programSubtitle;

  @NonNull
  public final TextView programTitle;

  private ProgramVhItemCardBinding(@NonNull View rootView, @NonNull ImageView bottomShadow,
      @Nullable CardView imageLayout, @NonNull ImageView lockImage,
      @NonNull ImageView programCardImage, @NonNull TextView programExtraInfo,
      @NonNull ProgressBar programProgressbar, @NonNull TextView programSubtitle,
      @NonNull TextView programTitle) {
    this.rootView = rootView;
    this.bottomShadow = bottomShadow;
    this.imageLayout = imageLayout;
    this.lockImage = lockImage;
    this.programCardImage = programCardImage;
    this.programExtraInfo = programExtraInfo;
    this.programProgressbar = programProgressbar;
    this.programSubtitle = programSubtitle;
    this.programTitle = programTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramVhItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramVhItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.program_vh_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramVhItemCardBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      // Lookups stop at the first missing required view: without both bottom_shadow and
      // lock_image, only bottom_shadow is reported.
      id = R.id.bottom_shadow;
      ImageView bottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomShadow == null) {
        break missingId;
      }

      // image_layout is optional and may be null
      id = R.id.image_layout;
      // The result goes to the constructor unchecked, and id is overwritten on the next line, so a
      // missing image_layout never shows up in the error.
      CardView imageLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lock_image;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.program_card_image;
      ImageView programCardImage = ViewBindings.findChildViewById(rootView, id);
      if (programCardImage == null) {
        break missingId;
      }

      id = R.id.program_extra_info;
      TextView programExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (programExtraInfo == null) {
        break missingId;
      }

      id = R.id.program_progressbar;
      ProgressBar programProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (programProgressbar == null) {
        break missingId;
      }

      id = R.id.program_subtitle;
      TextView programSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (programSubtitle == null) {
        break missingId;
      }

      id = R.id.program_title;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      return new ProgramVhItemCardBinding(rootView, bottomShadow, imageLayout, lockImage,
          programCardImage, programExtraInfo, programProgressbar, programSubtitle, programTitle);
    }
    // getResourceName gives "package:type/entry". For example, a layout without lock_image reports
    // "com.melbera.mako.VOD:id/lock_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
