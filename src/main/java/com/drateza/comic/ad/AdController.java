package com.drateza.comic.ad;

import android.view.View;

/**
 * A banner the screens hold: its view goes into the banner container, and the screen's lifecycle
 * is passed on.
 */
public interface AdController {
  /**
   * May be null, as EmptyAd returns. Check before adding it to a container.
   */
  View getView();

  /**
   * Resumes the banner; with reload on, it refreshes again on its own interval.
   */
  void resume(boolean reload);

  /**
   * Loads a new ad now; with foreground on, it keeps refreshing after this load.
   */
  void refresh(boolean foreground);

  void pause();

  void destroy();
}
