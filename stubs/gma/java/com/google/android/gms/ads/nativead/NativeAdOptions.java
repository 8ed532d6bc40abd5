/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** The stand-in's MediaView draws nothing and never decodes the video, so these options change nothing. */
public final class NativeAdOptions {
  public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;

  private NativeAdOptions() {}

  public static final class Builder {
    public Builder setVideoOptions(VideoOptions videoOptions) {
      return this;
    }

    public Builder setMediaAspectRatio(int mediaAspectRatio) {
      return this;
    }

    public NativeAdOptions build() {
      return new NativeAdOptions();
    }
  }
}
