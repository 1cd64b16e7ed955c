/*
 * Lists download tasks for one comic, binding each Task to a swipeable row with a title, status
 * text, source name and progress bar. convert hands each task to bindTask, which puts a tap
 * handler on the swipe surface that forwards to the adapter's item click listener, and a delete
 * handler that forwards to deleteListener. Both handlers read the holder's position at click time.
 * findPositionById and getTaskByIndex scan the backing list mData linearly to find tasks.
 */
package com.drateza.comic.ui.adapter;

import android.content.Context;
import android.view.View;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.dao.Task;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.customview.ItemClickListener;
import com.drateza.comic.util.ProgressUtil;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;

public class DownloadChapterAdapter extends BaseClearableAdapter<Task, BaseViewHolder> {

  private Comic comic;
  ItemClickListener deleteListener;

  public DownloadChapterAdapter(Comic comic) {
    super(R.layout.download_chapter_item);
    this.comic = comic;
  }

  /**
   * Turns the numeric task state into a label. State 3 shows progress formatted from getProgress
   * and getMax, states 4, 2, 0 and 5 use fixed string resources, and any other value falls through
   * to the pause text.
   */
  private String getStatusText(Context context, Task task) {
    switch (task.getState()) {
      case 4:
        return context.getResources().getString(R.string.task_wait);
      case 2:
        return context.getResources().getString(R.string.task_parse);
      case 0:
        return context.getResources().getString(R.string.task_finish);
      case 3:
        return ProgressUtil.formatProgress(
            task.getProgress(),
            task.getMax());
      case 5:
        return context.getResources().getString(R.string.task_error);
      default:
        return context.getResources().getString(R.string.task_pause);
    }
  }

  /**
   * Scans by task id and returns the first match when ids repeat, or -1 when no task matches.
   */
  public int findPositionById(long id) {
    for (int i = 0, size = mData.size(); i != size; ++i) {
      if (mData.get(i).getId() == id) {
        return i; // return position in adapter
      }
    }
    return -1;
  }

  /**
   * Returns the first task of this source with this index, or null.
   */
  public Task getTaskByIndex(int sourceId, int index) {
    for (Task task : mData) {
      if (task.getSourceId() == sourceId && task.getIndex() == index) {
        return task;
      }
    }
    return null;
  }

  public void setDeleteListener(ItemClickListener deleteListener) {
    this.deleteListener = deleteListener;
  }

  protected void bindTask(BaseViewHolder holder, Task task) {
    SwipeLayout swipe = holder.getView(R.id.swipe);
    // The listeners are installed on every bind and read the position only when clicked, so a
    // recycled row reports the item it shows now rather than the one it held when first bound.
    swipe.getSurfaceView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // getAdapterPosition can return -1 while the adapter is updating, so the range check keeps
        // such clicks from reaching the listener.
        if (getOnItemClickListener() != null
                && holder.getAdapterPosition() >= 0
                && holder.getAdapterPosition() < getItemCount()) {
          getOnItemClickListener().onItemClick(DownloadChapterAdapter.this, view, holder.getAdapterPosition());
        }
      }
    });
    View deleteButton = holder.getView(R.id.delete);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (deleteListener != null) {
          deleteListener.onItemClick(deleteButton, holder.getAdapterPosition());
        }
      }
    });
    // Strings are resolved through the application instance rather than the row's own context; the
    // title is shortened against the comic's name.
    holder.setText(R.id.title, task.getShortTitle(comic.name))
            .setText(R.id.page, getStatusText(ComicApplication.instance, task))
            .setText(R.id.source, task.getSourceName());
    holder.setProgress(R.id.progress, task.getProgress(), task.getMax());
  }

  @Override
  protected void convert(BaseViewHolder holder, Task task) {
    bindTask(holder, task);
  }
}
