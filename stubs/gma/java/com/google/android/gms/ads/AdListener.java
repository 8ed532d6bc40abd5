/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClicked() {}

  public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
