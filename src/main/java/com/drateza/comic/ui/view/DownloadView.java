package com.drateza.comic.ui.view;

import com.drateza.comic.dao.Task;
import com.drateza.comic.model.Comic;

import java.util.ArrayList;

/**
 * Progress is a single int for the whole download; showEmpty and hideEmpty toggle the empty state.
 */
public interface DownloadView extends BaseView {


  void showComic(Comic result);

  void showError(Throwable cause);

  void showTasks(ArrayList<Task> ts);

  void setDownloadProgress(int progress);

  void showLoading();

  void showEmpty();

  void hideEmpty();
}
