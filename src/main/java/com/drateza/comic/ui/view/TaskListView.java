/*
 * View for tasks addressed by id. It can remove or pause a task, or update its progress as a value
 * out of max.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.dao.Task;

import java.util.List;

public interface TaskListView extends BaseView {
  void removeTask(long taskId);

  void updateProgress(long taskId, int progress, int max);

  void showError(Throwable e);

  void showTasks(List<Task> tasks);

  void pauseTask(long taskId);
}
