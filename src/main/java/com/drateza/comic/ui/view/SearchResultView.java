/*
 * View for YouTube search results from the API client library, with loading and error states.
 */
package com.drateza.comic.ui.view;

import com.google.api.services.youtube.model.SearchResult;

import java.util.List;

public interface SearchResultView extends BaseView {

  void showError(Throwable e);

  void showSearchResults(List<SearchResult> results);

  void showLoading();
}
