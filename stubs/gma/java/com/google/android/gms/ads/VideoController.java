/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads;

/**
 * Controller of a stand-in ad's video: play, pause and mute set its state and raise the lifecycle
 * events at once; nothing is decoded. The state is PLAYBACK_STATE_UNKNOWN (0) until the first play.
 */
public final class VideoController {
  public static final int PLAYBACK_STATE_UNKNOWN = 0;
  public static final int PLAYBACK_STATE_PLAYING = 1;
  public static final int PLAYBACK_STATE_PAUSED = 2;

  private int playbackState = PLAYBACK_STATE_UNKNOWN;
  private VideoLifecycleCallbacks callbacks = new VideoLifecycleCallbacks() {};

  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public int getPlaybackState() {
    return playbackState;
  }

  public void play() {
    if (playbackState == PLAYBACK_STATE_PLAYING) return;
    boolean first = playbackState == PLAYBACK_STATE_UNKNOWN;
    playbackState = PLAYBACK_STATE_PLAYING;
    if (first) callbacks.onVideoStart();
    callbacks.onVideoPlay();
  }

  public void pause() {
    if (playbackState != PLAYBACK_STATE_PLAYING) return;
    playbackState = PLAYBACK_STATE_PAUSED;
    callbacks.onVideoPause();
  }

  public void mute(boolean mute) {
    callbacks.onVideoMute(mute);
  }

  public abstract static class VideoLifecycleCallbacks {
    public void onVideoStart() {}

    public void onVideoPlay() {}

    public void onVideoPause() {}

    public void onVideoEnd() {}

    public void onVideoMute(boolean isMuted) {}
  }
}
