/*
 * Contract shared by the views: application access, theme color and banner dismissal, with
 * BaseActivity supplying matching public methods.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.callback.ApplicationProvider;

public interface BaseView extends ApplicationProvider {
  void setThemeColor(int color);

  void dismissBanner();
}
