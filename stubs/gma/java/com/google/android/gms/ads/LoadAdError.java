/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
  /** The SDK's ERROR_CODE_NO_FILL, answered to a load without an ad unit. */
  public static final int ERROR_CODE_NO_FILL = 3;

  public LoadAdError(int code, String message) {
    super(code, message);
  }
}
