/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
  private MobileAds() {}

  /** Nothing to start: the stand-in answers every load locally. */
  public static void initialize(Context context) {}
}
