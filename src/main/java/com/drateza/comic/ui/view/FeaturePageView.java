/*
 * View for a feature page that also takes YouTube search results. A load-more failure has its own
 * method, separate from showError.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.FeaturePage;
import com.google.api.services.youtube.model.SearchResult;

import java.util.List;

public interface FeaturePageView extends BaseView {

  void showFeaturePage(FeaturePage featurePage);

  void showError(Throwable e);

  void showSearchResults(List<SearchResult> results);

  void showLoadMoreError(Throwable e);

  void showLoading();
}
