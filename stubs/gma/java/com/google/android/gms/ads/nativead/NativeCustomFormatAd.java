/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): plain behaviour, no network. */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

/**
 * A placeholder custom-format ad: every text asset reads "Ad", every image asset is a solid grey
 * drawable, and its media is a video that is never decoded.
 */
public final class NativeCustomFormatAd {
  private final MediaContent mediaContent = new MediaContent();

  public CharSequence getText(String assetName) {
    return "Ad";
  }

  public Image getImage(String assetName) {
    return new Image();
  }

  public MediaContent getMediaContent() {
    return mediaContent;
  }

  public void destroy() {}

  public interface OnCustomFormatAdLoadedListener {
    void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
  }

  public interface OnCustomClickListener {
    void onCustomClick(NativeCustomFormatAd ad, String assetName);
  }

  public static final class Image {
    public Drawable getDrawable() {
      return new ColorDrawable(Color.GRAY);
    }

    /** The drawable is made locally, so there is no address. */
    public Uri getUri() {
      return null;
    }
  }
}
