/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

/** Media of a stand-in ad: a 15 s portrait video that is never decoded; its controller keeps the playback state. */
public final class MediaContent {
  private final VideoController videoController = new VideoController();

  public boolean hasVideoContent() {
    return true;
  }

  /** In seconds. */
  public float getDuration() {
    return 15f;
  }

  public float getCurrentTime() {
    return 0f;
  }

  /** Width over height: 9:16. */
  public float getAspectRatio() {
    return 9f / 16f;
  }

  public VideoController getVideoController() {
    return videoController;
  }
}
