/*
 * Reader screen contract. It shows a chapter and its pages, which can be replaced, appended after
 * or prepended before the current list. It also has loading, empty and retry states. loadImage
 * receives a Semaphore along with each image URL.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.ui.adapter.item.DataItemPlain;

import java.util.List;
import java.util.concurrent.Semaphore;

public interface ReaderView extends BaseView {
  void showChapter(Chapter chapter);

  void loadImage(ImageUrl imageUrl, Semaphore semaphore);

  void showPages(List<DataItemPlain> items);

  void appendPages(List<DataItemPlain> items);

  void prependPages(List<DataItemPlain> items);

  void showLoading();

  void hideLoading();

  void showEmptyView();

  void showRetryView();

  void hideRetryView();
}
