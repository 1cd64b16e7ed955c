package com.drateza.comic.ui.view;

import com.drateza.comic.dao.Task;
import com.drateza.comic.model.Comic;

import java.util.ArrayList;

/**
 * Besides the comic and its tasks, the view takes the highlight colour, continues reading, reverses
 * its order and picks chapters to download.
 */
public interface DownloadView extends BaseView {


  void showComic(Comic result);

  void showError(Throwable cause);

  void showTasks(ArrayList<Task> tasks);

  void setHighlightColor(int color);

  void continueReading();

  void reverseOrder();

  void pickChaptersToDownload();
}
