package com.drateza.comic.ui.view;

import com.drateza.comic.model.ComicPage;

/**
 * refresh tells the view to replace the list shown with this page instead of adding it.
 */
public interface ComicPageView extends BaseView {
  void showPage(ComicPage comicPage, boolean refresh);

  void showError(Throwable e);

  void showLoading();
}
