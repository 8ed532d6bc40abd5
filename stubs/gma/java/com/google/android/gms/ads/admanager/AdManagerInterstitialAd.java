/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A load with an ad unit answers on the main looper with one ad; without one it answers no fill
 * (code 3). show() covers the activity with a plain "Ad" placeholder that a tap or back closes.
 */
public final class AdManagerInterstitialAd {
  private final String adUnitId;
  private FullScreenContentCallback fullScreenContentCallback;

  private AdManagerInterstitialAd(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * The request is ignored and any non-blank ad unit loads, unlike the SDK, which fetches an ad
   * over the network.
   */
  public static void load(Context context, String adUnitId, AdManagerAdRequest request,
      AdManagerInterstitialAdLoadCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adUnitId != null && !adUnitId.trim().isEmpty()) {
        callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId));
      } else {
        callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
      }
    });
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public FullScreenContentCallback getFullScreenContentCallback() {
    return fullScreenContentCallback;
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    fullScreenContentCallback = callback;
  }

  /**
   * Unlike the SDK, which opens its own full-screen activity, this covers the activity's decor
   * view and never reports an impression or a click.
   */
  public void show(Activity activity) {
    final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    final TextView placeholder = new TextView(activity);
    placeholder.setText("Ad");
    placeholder.setTextColor(Color.WHITE);
    placeholder.setTextSize(32f);
    placeholder.setGravity(Gravity.CENTER);
    placeholder.setBackgroundColor(Color.DKGRAY);
    final OnBackPressedCallback back = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        remove();
        decor.removeView(placeholder);
        if (fullScreenContentCallback != null) {
          fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
      }
    };
    placeholder.setOnClickListener(v -> back.handleOnBackPressed());
    if (activity instanceof ComponentActivity) {
      ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(back);
    }
    decor.addView(placeholder, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    if (fullScreenContentCallback != null) {
      fullScreenContentCallback.onAdShowedFullScreenContent();
    }
  }
}
