/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

/** Media of a stand-in ad: an image only, no video. */
public final class MediaContent {
  private final VideoController videoController = new VideoController();

  public boolean hasVideoContent() {
    return false;
  }

  public float getDuration() {
    return 0f;
  }

  public float getCurrentTime() {
    return 0f;
  }

  public float getAspectRatio() {
    return 0f;
  }

  public VideoController getVideoController() {
    return videoController;
  }
}
