package com.drateza.comic.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ai.brireno.medialabads.BrireNoAdView;

/**
 * The "Medialib" banner: a BrireNoAdView (header bidding with a DFP fallback). The listener is
 * told after every load whether an ad is showing.
 */
public class MediaAdView implements AdController {
  /* DFP ad unit of the banner slot; the ad SDK also keys its bids by it */
  private static final String AD_UNIT_ID = "YOUR_DFP_AD_UNIT_ID";
  private static final String COHORT = "comic_banner";
  /**
   * Handed to initialize as the refresh interval, in seconds.
   */
  private static final int REFRESH_SECONDS = 30;

  private final BrireNoAdView adView;

  public MediaAdView(Context context, BrireNoAdView.LoadListener listener) {
    adView = new BrireNoAdView(context);
    // The listener is fixed at initialize for the life of the view. COHORT tags this slot's
    // events.
    adView.initialize(context, AD_UNIT_ID, BrireNoAdView.AdSizeType.BANNER, COHORT,
        Color.TRANSPARENT, REFRESH_SECONDS, listener);
  }

  @Override
  public View getView() {
    return adView;
  }

  @Override
  public void resume(boolean reload) {
    adView.resume(reload);
  }

  @Override
  public void refresh(boolean foreground) {
    adView.loadAd(foreground);
  }

  @Override
  public void pause() {
    adView.pause();
  }

  @Override
  public void destroy() {
    adView.destroy();
  }
}
