/*
 * Exposes the mail login layout's input field, its outlined container, the error and sign-up
 * texts, the login button and the progress bar as final typed fields. inflate inflates the layout
 * and passes its root to bind. bind resolves seven child views by ID in a fixed order and
 * constructs the binding only after every one is found. A missing view stops the sequence and
 * raises a NullPointerException naming that view's ID.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.fragment_login_mail. contentLoadingProgressBar is a plain ProgressBar, so the
 * fragment's own show() and hide() extensions apply to it.
 */
public final class FragmentLoginMailBinding implements ViewBinding {
  /**
   * rootView stays private; callers reach it only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar contentLoadingProgressBar;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final TextInputEditText mail;

  @NonNull
  public final TextView mailError;

  @NonNull
  public final TextInputLayout outlinedTextField;

  @NonNull
  public final TextView signUp;

  @NonNull
  public final TextView syntaxError;

  private FragmentLoginMailBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar contentLoadingProgressBar, @NonNull MaterialButton login,
      @NonNull TextInputEditText mail, @NonNull TextView mailError,
      @NonNull TextInputLayout outlinedTextField, @NonNull TextView signUp,
      @NonNull TextView syntaxError) {
    this.rootView = rootView;
    this.contentLoadingProgressBar = contentLoadingProgressBar;
    this.login = login;
    this.mail = mail;
    this.mailError = mailError;
    this.outlinedTextField = outlinedTextField;
    this.signUp = signUp;
    this.syntaxError = syntaxError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginMailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginMailBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order progress bar, login, mail, mail error, outlined field, sign up,
    // syntax error. id is overwritten before each search, so on a break it holds the first ID in
    // that order with no view. For example, it holds R.id.mail_error when only that view is
    // absent, even though the later views exist.
    missingId: {
      id = R.id.content_loading_progress_bar;
      ProgressBar contentLoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.mail;
      TextInputEditText mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }

      id = R.id.mail_error;
      TextView mailError = ViewBindings.findChildViewById(rootView, id);
      if (mailError == null) {
        break missingId;
      }

      id = R.id.outlined_text_field;
      TextInputLayout outlinedTextField = ViewBindings.findChildViewById(rootView, id);
      if (outlinedTextField == null) {
        break missingId;
      }

      id = R.id.signUp;
      TextView signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.syntax_error;
      TextView syntaxError = ViewBindings.findChildViewById(rootView, id);
      if (syntaxError == null) {
        break missingId;
      }

      // Reached only after all seven checks pass, so every field of the new binding is non-null;
      // the root cast requires a LinearLayout.
      return new FragmentLoginMailBinding((LinearLayout) rootView, contentLoadingProgressBar, login,
          mail, mailError, outlinedTextField, signUp, syntaxError);
    }
    // getResourceName gives the package-qualified name, so a missing syntax error text yields a
    // message ending in id/syntax_error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
