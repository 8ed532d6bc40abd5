/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

/**
 * Controller of an ad without video: its state stays PLAYBACK_STATE_UNKNOWN (0) and it never
 * raises lifecycle events.
 */
public final class VideoController {
  public static final int PLAYBACK_STATE_UNKNOWN = 0;

  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

  public int getPlaybackState() {
    return PLAYBACK_STATE_UNKNOWN;
  }

  public void play() {}

  public void pause() {}

  public abstract static class VideoLifecycleCallbacks {
    public void onVideoStart() {}

    public void onVideoPlay() {}

    public void onVideoPause() {}

    public void onVideoEnd() {}

    public void onVideoMute(boolean isMuted) {}
  }
}
