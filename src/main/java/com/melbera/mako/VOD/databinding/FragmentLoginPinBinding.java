/*
 * Binds the PIN entry layout: six one-digit EditText boxes plus the texts and progress bar around
 * them, all as final typed fields. inflate inflates the layout and passes its root to bind. bind
 * checks eleven child IDs one after another and builds the binding only when none is missing. The
 * first absent view ends the lookup with a NullPointerException naming its resource.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.fragment_login_pin: the six one-digit boxes, the address the code went to, the
 * resend link and the error and progress views.
 */
public final class FragmentLoginPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar contentLoadingProgressBar;

  @NonNull
  public final TextView mail;

  /**
   * pin1 to pin6 are separate fields rather than an array, so code that walks the boxes in order
   * must name each one.
   */
  @NonNull
  public final EditText pin1;

  @NonNull
  public final EditText pin2;

  @NonNull
  public final EditText pin3;

  @NonNull
  public final EditText pin4;

  @NonNull
  public final EditText pin5;

  @NonNull
  public final EditText pin6;

  @NonNull
  public final TextView pinValidationError;

  @NonNull
  public final TextView pinValidationResentTxt;

  @NonNull
  public final TextView reSend;

  private FragmentLoginPinBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar contentLoadingProgressBar, @NonNull TextView mail,
      @NonNull EditText pin1, @NonNull EditText pin2, @NonNull EditText pin3,
      @NonNull EditText pin4, @NonNull EditText pin5, @NonNull EditText pin6,
      @NonNull TextView pinValidationError, @NonNull TextView pinValidationResentTxt,
      @NonNull TextView reSend) {
    this.rootView = rootView;
    this.contentLoadingProgressBar = contentLoadingProgressBar;
    this.mail = mail;
    this.pin1 = pin1;
    this.pin2 = pin2;
    this.pin3 = pin3;
    this.pin4 = pin4;
    this.pin5 = pin5;
    this.pin6 = pin6;
    this.pinValidationError = pinValidationError;
    this.pinValidationResentTxt = pinValidationResentTxt;
    this.reSend = reSend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginPinBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginPinBinding bind(@NonNull View rootView) {
    int id;
    // Before each search id receives the next ID, so when a check breaks out of this block id
    // holds exactly the view that failed. The search goes progress bar, mail, pin1 through pin6,
    // validation error, resent text, resend. If pin4 is missing, the later views are never looked
    // up.
    missingId: {
      id = R.id.content_loading_progress_bar;
      ProgressBar contentLoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.mail;
      TextView mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      // Each digit box is looked up by its own ID, so a layout with fewer than six boxes fails at
      // the first missing one.
      id = R.id.pin1;
      EditText pin1 = ViewBindings.findChildViewById(rootView, id);
      if (pin1 == null) {
        break missingId;
      }

      id = R.id.pin2;
      EditText pin2 = ViewBindings.findChildViewById(rootView, id);
      if (pin2 == null) {
        break missingId;
      }

      id = R.id.pin3;
      EditText pin3 = ViewBindings.findChildViewById(rootView, id);
      if (pin3 == null) {
        break missingId;
      }

      id = R.id.pin4;
      EditText pin4 = ViewBindings.findChildViewById(rootView, id);
      if (pin4 == null) {
        break missingId;
      }

      id = R.id.pin5;
      EditText pin5 = ViewBindings.findChildViewById(rootView, id);
      if (pin5 == null) {
        break missingId;
      }

      id = R.id.pin6;
      EditText pin6 = ViewBindings.findChildViewById(rootView, id);
      if (pin6 == null) {
        break missingId;
      }

      id = R.id.pin_validation_error;
      TextView pinValidationError = ViewBindings.findChildViewById(rootView, id);
      if (pinValidationError == null) {
        break missingId;
      }

      id = R.id.pin_validation_resent_txt;
      TextView pinValidationResentTxt = ViewBindings.findChildViewById(rootView, id);
      if (pinValidationResentTxt == null) {
        break missingId;
      }

      id = R.id.re_send;
      TextView reSend = ViewBindings.findChildViewById(rootView, id);
      if (reSend == null) {
        break missingId;
      }

      // All eleven child views passed their null checks; the root itself must be a LinearLayout or
      // the cast throws.
      return new FragmentLoginPinBinding((LinearLayout) rootView, contentLoadingProgressBar, mail,
          pin1, pin2, pin3, pin4, pin5, pin6, pinValidationError, pinValidationResentTxt, reSend);
    }
    // For a missing fourth box the message ends in id/pin4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
