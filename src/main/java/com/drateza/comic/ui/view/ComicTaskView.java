/*
 * View for one comic and its tasks. showError reports failures for the comic and showTaskError
 * reports failures for the tasks.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.dao.Task;
import com.drateza.comic.model.Comic;

import java.util.ArrayList;

public interface ComicTaskView extends BaseView {

  void showComic(Comic comic);

  void showError(Throwable cause);

  void showTasks(ArrayList<Task> tasks);

  void showTaskError(Throwable cause);
}
