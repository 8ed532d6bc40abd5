/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Answers a load on the main looper with one placeholder ad of the first custom format asked for,
 * or with no fill (code 3) when there is no ad unit.
 */
public final class AdLoader {
  private final String adUnitId;
  private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
  private final AdListener adListener;

  private AdLoader(Builder builder) {
    adUnitId = builder.adUnitId;
    loadedListener = builder.loadedListener;
    adListener = builder.adListener;
  }

  public void loadAd(AdManagerAdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adUnitId != null && !adUnitId.trim().isEmpty() && loadedListener != null) {
        loadedListener.onCustomFormatAdLoaded(new NativeCustomFormatAd());
      } else if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
      }
    });
  }

  public static final class Builder {
    private final String adUnitId;
    private NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener;
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {
      this.adUnitId = adUnitId;
    }

    /** One ad answers a load, of the first format asked for; the placeholder is never clicked. */
    public Builder forCustomFormatAd(String formatId,
        NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
        NativeCustomFormatAd.OnCustomClickListener clickListener) {
      if (this.loadedListener == null) {
        this.loadedListener = loadedListener;
      }
      return this;
    }

    public Builder withNativeAdOptions(NativeAdOptions options) {
      return this;
    }

    public Builder withAdListener(AdListener adListener) {
      this.adListener = adListener;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(this);
    }
  }
}
