/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/** Holds the ad's media and draws nothing: its video plays while the view is attached, as on a screen. */
public class MediaView extends FrameLayout {
  private MediaContent mediaContent;

  public MediaView(Context context) {
    super(context);
  }

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MediaContent getMediaContent() {
    return mediaContent;
  }

  public void setMediaContent(MediaContent mediaContent) {
    this.mediaContent = mediaContent;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mediaContent != null && mediaContent.hasVideoContent()) mediaContent.getVideoController().play();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mediaContent != null) mediaContent.getVideoController().pause();
    super.onDetachedFromWindow();
  }
}
