/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

/** The stand-in never decodes its ads' video, so these options change nothing. */
public final class VideoOptions {
  private VideoOptions() {}

  public static final class Builder {
    public Builder setStartMuted(boolean startMuted) {
      return this;
    }

    public Builder setCustomControlsRequested(boolean customControlsRequested) {
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions();
    }
  }
}
