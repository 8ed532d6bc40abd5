/*
 * Binds the my-account layout: text views for the account details, a cancel text, the grouped
 * paidViews, and the included header. inflate inflates the layout and hands its root to bind. bind
 * looks up eight IDs in order and, for the header, delegates to HeaderLayoutBinding.bind on the
 * view it found. Construction happens only when every lookup succeeds; otherwise a
 * NullPointerException names the first missing ID.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

/**
 * Binds R.layout.fragment_my_account. headerLayout is the nested binding of the included header;
 * paidViews holds the price and renewal date shown only with a subscription.
 */
public final class FragmentMyAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountNameText;

  @NonNull
  public final TextView cancelAccount;

  @NonNull
  public final TextView dateText;

  /**
   * headerLayout is a binding, not a view; the header's own root is reached through
   * headerLayout.getRoot().
   */
  @NonNull
  public final HeaderLayoutBinding headerLayout;

  @NonNull
  public final TextView mailText;

  @NonNull
  public final TextView nameText;

  /**
   * paidViews is typed as a LinearLayout, so changing its visibility affects every child it
   * contains at once.
   */
  @NonNull
  public final LinearLayout paidViews;

  @NonNull
  public final TextView priceText;

  private FragmentMyAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountNameText, @NonNull TextView cancelAccount,
      @NonNull TextView dateText, @NonNull HeaderLayoutBinding headerLayout,
      @NonNull TextView mailText, @NonNull TextView nameText, @NonNull LinearLayout paidViews,
      @NonNull TextView priceText) {
    this.rootView = rootView;
    this.accountNameText = accountNameText;
    this.cancelAccount = cancelAccount;
    this.dateText = dateText;
    this.headerLayout = headerLayout;
    this.mailText = mailText;
    this.nameText = nameText;
    this.paidViews = paidViews;
    this.priceText = priceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent; attaching is done below, so parent must not be null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found. The
    // order is account name, cancel, date, header, mail, name, paid views, price.
    missingId: {
      id = R.id.account_name_text;
      TextView accountNameText = ViewBindings.findChildViewById(rootView, id);
      if (accountNameText == null) {
        break missingId;
      }

      id = R.id.cancel_account;
      TextView cancelAccount = ViewBindings.findChildViewById(rootView, id);
      if (cancelAccount == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      // An included layout's root carries the include's ID; it is wrapped in its own binding.
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // HeaderLayoutBinding.bind runs its own lookups and throws its own NullPointerException if
      // the header lacks a back arrow or title. That exception passes straight out of this method
      // rather than through the break below, so the message names the header's child, for example
      // id/title.
      HeaderLayoutBinding binding_headerLayout = HeaderLayoutBinding.bind(headerLayout);

      id = R.id.mail_text;
      TextView mailText = ViewBindings.findChildViewById(rootView, id);
      if (mailText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.paid_views;
      LinearLayout paidViews = ViewBindings.findChildViewById(rootView, id);
      if (paidViews == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      // Every field is non-null at this point; the root cast requires a LinearLayout.
      return new FragmentMyAccountBinding((LinearLayout) rootView, accountNameText, cancelAccount,
          dateText, binding_headerLayout, mailText, nameText, paidViews, priceText);
    }
    // For a missing price text the message ends in id/price_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
