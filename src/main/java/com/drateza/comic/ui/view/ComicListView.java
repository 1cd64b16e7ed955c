/*
 * View for a paged comic list. showComics sets the list, appendComics adds to it, and first-load
 * errors are kept apart from load-more errors.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.Comic;

import java.util.List;

public interface ComicListView extends BaseView {
  void showError(Throwable e);

  void showComics(List<Comic> comics);

  void appendComics(List<Comic> comics);

  void showLoadMoreError(Throwable e);

  void showDeleteSuccess();
}
