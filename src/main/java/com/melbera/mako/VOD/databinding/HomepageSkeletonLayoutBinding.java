/*
 * Binds the homepage_skeleton_layout tree, whose root is a ScrollView. inflate builds it, and bind
 * collects each child by id and hands them to the private constructor. Unlike the other bindings
 * here, bind has no labeled block and no required checks, so every child field may be null and
 * only the root is guaranteed. Field groups repeat with left and second prefixes, one lookup per
 * id. FragmentLobbyBinding reuses this bind on its nested skeleton_layout view.
 */
package com.melbera.mako.VOD.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbera.mako.VOD.R;

public final class HomepageSkeletonLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as plain View, so callers that need a subclass method must cast it themselves, after a
   * null check.
   */
  @Nullable
  public final View cardImage;

  @Nullable
  public final View cardSubtitle;

  @Nullable
  public final View cardTitle;

  /**
   * Typed as ConstraintLayout, and bind's assignment casts the found view. So a view with id
   * cards_layout but of another class throws ClassCastException rather than yielding null.
   */
  @Nullable
  public final ConstraintLayout cardsLayout;

  @Nullable
  public final LinearLayout demoRecyclerLayout;

  @Nullable
  public final View divider;

  @Nullable
  public final View extraInfo;

  @Nullable
  public final View leftCardImage;

  @Nullable
  public final View leftCardSubtitle;

  @Nullable
  public final View leftCardTitle;

  @Nullable
  public final ConstraintLayout leftCardsLayout;

  @Nullable
  public final View lobbyLogo;

  @Nullable
  public final View recyclerTitle;

  @Nullable
  public final View secondCardImage;

  @Nullable
  public final View secondCardSubtitle;

  @Nullable
  public final View secondCardTitle;

  @Nullable
  public final ConstraintLayout secondCardsLayout;

  @Nullable
  public final LinearLayout secondDemoRecyclerLayout;

  @Nullable
  public final View secondDivider;

  @Nullable
  public final View secondLeftCardImage;

  @Nullable
  public final View secondLeftCardSubtitle;

  @Nullable
  public final View secondLeftCardTitle;

  @Nullable
  public final ConstraintLayout secondLeftCardsLayout;

  @Nullable
  public final View secondRecyclerTitle;

  /**
   * The only ImageView field; null when skeleton_items is absent from the layout.
   */
  @Nullable
  public final ImageView skeletonItems;

  /**
   * Same object as rootView, since bind casts the root for both.
   */
  @NonNull
  public final ScrollView skeletonLayout;

  @Nullable
  public final LinearLayout specialsLayout;

  @Nullable
  public final View title;

  /**
   * Arguments follow the field declaration order. Most share the View type, so swapping two would
   * still compile and silently bind the wrong views; bind's call must match this list exactly.
   */
  private HomepageSkeletonLayoutBinding(@NonNull ScrollView rootView, @Nullable View cardImage,
      @Nullable View cardSubtitle, @Nullable View cardTitle, @Nullable ConstraintLayout cardsLayout,
      @Nullable LinearLayout demoRecyclerLayout, @Nullable View divider, @Nullable View extraInfo,
      @Nullable View leftCardImage, @Nullable View leftCardSubtitle, @Nullable View leftCardTitle,
      @Nullable ConstraintLayout leftCardsLayout, @Nullable View lobbyLogo,
      @Nullable View recyclerTitle, @Nullable View secondCardImage, @Nullable View secondCardSubtitle,
      @Nullable View secondCardTitle, @Nullable ConstraintLayout secondCardsLayout,
      @Nullable LinearLayout secondDemoRecyclerLayout, @Nullable View secondDivider,
      @Nullable View secondLeftCardImage, @Nullable View secondLeftCardSubtitle,
      @Nullable View secondLeftCardTitle, @Nullable ConstraintLayout secondLeftCardsLayout,
      @Nullable View secondRecyclerTitle, @Nullable ImageView skeletonItems,
      @NonNull ScrollView skeletonLayout, @Nullable LinearLayout specialsLayout,
      @Nullable View title) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.cardSubtitle = cardSubtitle;
    this.cardTitle = cardTitle;
    this.cardsLayout = cardsLayout;
    this.demoRecyclerLayout = demoRecyclerLayout;
    this.divider = divider;
    this.extraInfo = extraInfo;
    this.leftCardImage = leftCardImage;
    this.leftCardSubtitle = leftCardSubtitle;
    this.leftCardTitle = leftCardTitle;
    this.leftCardsLayout = leftCardsLayout;
    this.lobbyLogo = lobbyLogo;
    this.recyclerTitle = recyclerTitle;
    this.secondCardImage = secondCardImage;
    this.secondCardSubtitle = secondCardSubtitle;
    this.secondCardTitle = secondCardTitle;
    this.secondCardsLayout = secondCardsLayout;
    this.secondDemoRecyclerLayout = secondDemoRecyclerLayout;
    this.secondDivider = secondDivider;
    this.secondLeftCardImage = secondLeftCardImage;
    this.secondLeftCardSubtitle = secondLeftCardSubtitle;
    this.secondLeftCardTitle = secondLeftCardTitle;
    this.secondLeftCardsLayout = secondLeftCardsLayout;
    this.secondRecyclerTitle = secondRecyclerTitle;
    this.skeletonItems = skeletonItems;
    this.skeletonLayout = skeletonLayout;
    this.specialsLayout = specialsLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomepageSkeletonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes get no parent to turn them into layout
    // params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomepageSkeletonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with the parent's layout params. attachToParent true then adds it by hand
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.homepage_skeleton_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomepageSkeletonLayoutBinding bind(@NonNull View rootView) {
    // Every child view is optional here, so binding never fails
    View cardImage = ViewBindings.findChildViewById(rootView, R.id.card_image);

    View cardSubtitle = ViewBindings.findChildViewById(rootView, R.id.card_subtitle);

    View cardTitle = ViewBindings.findChildViewById(rootView, R.id.card_title);

    // From here on, each variable's declared type is a cast on the lookup result, so a wrong view
    // class fails even though absence does not.
    ConstraintLayout cardsLayout = ViewBindings.findChildViewById(rootView, R.id.cards_layout);

    LinearLayout demoRecyclerLayout = ViewBindings.findChildViewById(rootView, R.id.demo_recycler_layout);

    View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

    View extraInfo = ViewBindings.findChildViewById(rootView, R.id.extra_info);

    View leftCardImage = ViewBindings.findChildViewById(rootView, R.id.left_card_image);

    View leftCardSubtitle = ViewBindings.findChildViewById(rootView, R.id.left_card_subtitle);

    View leftCardTitle = ViewBindings.findChildViewById(rootView, R.id.left_card_title);

    ConstraintLayout leftCardsLayout = ViewBindings.findChildViewById(rootView, R.id.left_cards_layout);

    View lobbyLogo = ViewBindings.findChildViewById(rootView, R.id.lobby_logo);

    View recyclerTitle = ViewBindings.findChildViewById(rootView, R.id.recycler_title);

    // The second-prefixed group mirrors the first card group one for one, each member with its own
    // id.
    View secondCardImage = ViewBindings.findChildViewById(rootView, R.id.second_card_image);

    View secondCardSubtitle = ViewBindings.findChildViewById(rootView, R.id.second_card_subtitle);

    View secondCardTitle = ViewBindings.findChildViewById(rootView, R.id.second_card_title);

    ConstraintLayout secondCardsLayout = ViewBindings.findChildViewById(rootView, R.id.second_cards_layout);

    LinearLayout secondDemoRecyclerLayout =
        ViewBindings.findChildViewById(rootView, R.id.second_demo_recycler_layout);

    View secondDivider = ViewBindings.findChildViewById(rootView, R.id.second_divider);

    View secondLeftCardImage = ViewBindings.findChildViewById(rootView, R.id.second_left_card_image);

    View secondLeftCardSubtitle = ViewBindings.findChildViewById(rootView, R.id.second_left_card_subtitle);

    View secondLeftCardTitle = ViewBindings.findChildViewById(rootView, R.id.second_left_card_title);

    ConstraintLayout secondLeftCardsLayout =
        ViewBindings.findChildViewById(rootView, R.id.second_left_cards_layout);

    View secondRecyclerTitle = ViewBindings.findChildViewById(rootView, R.id.second_recycler_title);

    ImageView skeletonItems = ViewBindings.findChildViewById(rootView, R.id.skeleton_items);

    // Unlike the lookups, this cast does not depend on any child: a root that is not a ScrollView
    // throws ClassCastException every time.
    ScrollView skeletonLayout = (ScrollView) rootView;

    LinearLayout specialsLayout = ViewBindings.findChildViewById(rootView, R.id.specials_layout);

    View title = ViewBindings.findChildViewById(rootView, R.id.title);

    // The root is cast again for rootView, so getRoot and skeletonLayout return the same
    // ScrollView.
    return new HomepageSkeletonLayoutBinding((ScrollView) rootView, cardImage, cardSubtitle,
        cardTitle, cardsLayout, demoRecyclerLayout, divider, extraInfo, leftCardImage,
        leftCardSubtitle, leftCardTitle, leftCardsLayout, lobbyLogo, recyclerTitle,
        secondCardImage, secondCardSubtitle, secondCardTitle, secondCardsLayout,
        secondDemoRecyclerLayout, secondDivider, secondLeftCardImage, secondLeftCardSubtitle,
        secondLeftCardTitle, secondLeftCardsLayout, secondRecyclerTitle, skeletonItems,
        skeletonLayout, specialsLayout, title);
  }
}
