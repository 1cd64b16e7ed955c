/*
 * View for a category screen that shows either a loading state, the category list or an error.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.Category;

import java.util.List;

public interface CategoryView extends BaseView {
  void showError(Throwable e);

  void showCategories(List<Category> categories);

  void showLoading();
}
