package com.drateza.comic.ui.view;

import com.drateza.comic.model.ComicPage;

/**
 * hasMore tells the view whether another page can be requested after this one.
 */
public interface ComicPageView extends BaseView {
  void showPage(ComicPage comicPage, boolean hasMore);

  void showError(Throwable e);

  void showLoading();
}
