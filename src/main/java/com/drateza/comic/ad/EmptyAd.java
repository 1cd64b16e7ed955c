package com.drateza.comic.ad;

import android.view.View;

/**
 * No banner: for systems the banner does not support. Every call does nothing.
 */
public class EmptyAd implements AdController {
  @Override
  public View getView() {
    // Null means the screen has no banner view to add.
    return null;
  }

  @Override
  public void resume(boolean reload) {
  }

  @Override
  public void refresh(boolean foreground) {
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
  }
}
