/*
 * Prepares chapter downloads for one comic and reports them to a ComicTaskView. setComicId must be
 * called first, because the download flags, the stored tasks and the download record are keyed by
 * that field rather than by loadComic's argument. loadComic fetches the comic, marks each chapter
 * against stored tasks on an io thread and shows it. startDownload turns the selected chapters
 * into tasks, stores them together with a download record and shows the task list. The repository
 * fields are filled in onViewAttached, so startDownload needs an attached view.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.api.RetryPolicy;
import com.drateza.comic.dao.Download;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.DownloadRepository;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.view.ComicTaskView;
import com.drateza.comic.util.AppUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DownloadPresenter extends BasePresenter<ComicTaskView> {
    /**
     * Key for every task lookup, task and download record written here; loadComic does not set it.
     */
    private int comicId;

    /**
     * Flags each chapter that already has a download task and whether that task has finished.
     *
     * @param comic
     */
    private void markDownloadState(Comic comic) {
        TaskRepository taskRepository = TaskRepository.getInstance();
        // Each chapter is looked up by the presenter's comic id plus the chapter's own comicId and
        // index, and its flags are overwritten in place. A chapter with no task gets isDownload
        // false and isComplete false.
        for (Chapter chapter: comic.chapters) {
            Task task = taskRepository.findTask(comicId, chapter.comicId, chapter.index);
            chapter.isDownload = task != null;
            chapter.isComplete = task != null ? task.isFinish() : false;
        }
    }

    /**
     * Builds one new task per chapter with progress and max at 0, state 4 and the current time.
     * The path is the chapter index as text, and the source id comes from the chapter while the
     * source name comes from the comic. Example: chapters with index 7, 2 and 5 give tasks ordered
     * 2, 5, 7.
     */
    private ArrayList<Task> buildTasks(Comic comic, List<Chapter> chapters) {
        ArrayList<Task> tasks = new ArrayList<>(chapters.size());
        for (Chapter chapter: chapters) {
            Task task = new Task();
            task.setComicId(comicId);
            task.setPath(String.valueOf(chapter.index));
            task.setTitle(chapter.getFullName());
            task.setProgress(0);
            task.setMax(0);
            task.setSourceId(chapter.comicId);
            task.setSourceName(comic.source);
            task.setIndex(chapter.index);
            task.setState(4);
            task.setCreateTime(new Date());
            task.setTrackUrl(chapter.trackUrl);
            tasks.add(task);
        }

        // Sort tasks on index ascend order.
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task left, Task right) {
                return left.getIndex().compareTo(right.getIndex());
            }
        });

        return tasks;
    }

    /**
     * Inserts a record only when none exists for comicId. An existing record is left untouched, so
     * adding more chapters later keeps its first metadata and times. Tags are stored as one
     * comma-joined string.
     */
    private void saveDownloadRecord(Comic comic) {
        Download download = DownloadRepository.getInstance().findByComicId(comicId);
        if (download == null) {
            download = new Download();
            download.setComicId(comicId);
            download.setCover(comic.cover);
            download.setTrackUrl(comic.trackUrl);
            download.setTitle(comic.name);
            download.setDesc(comic.description);
            download.setAuthor(comic.author);
            download.setStatus(comic.status);
            download.setScore(comic.ratings);
            download.setGenre(comic.genre);
            download.setTags(AppUtils.joinStrings(",", comic.tags));
            download.setUpdateTime(new Date());
            download.setCreateTime(new Date());
            DownloadRepository.getInstance().insert(download);
        }
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    /**
     * Both repositories are assigned in onViewAttached and stay null until then.
     */
    private DownloadRepository downloadManager;
    private TaskRepository taskManager;

    public void startDownload(final Comic comic, final List<Chapter> chapters) {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<ArrayList<Task>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<Task>> subscriber) {
                // Tasks are built and sorted before any write. The record and the tasks go through
                // a single runInTransaction call, and onNext follows only after that call returns,
                // so the view is shown tasks that were already stored.
                final ArrayList<Task> tasks = buildTasks(comic, chapters);
                downloadManager.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        saveDownloadRecord(comic);
                        // Initialize download state.
                        taskManager.insertTasks(tasks);
                    }
                });
                subscriber.onNext(tasks);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ArrayList<Task>>() {
            @Override
            public void call(ArrayList<Task> tasks) {
                if (view != null)view.showTasks(tasks);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (view != null)view.showTaskError(throwable);
            }
        }));
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        downloadManager = DownloadRepository.getInstance();
        taskManager = TaskRepository.getInstance();
    }

    /**
     * The comicId argument is used only for the request; the download flags still use the field
     * set by setComicId.
     */
    public void loadComic(int comicId) {
        subscriptions.add(new ApiHostFilter().createService()
                .getComic(comicId)
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Comic>() {
                    @Override
                    public void call(Comic comic) {
                markDownloadState(comic);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Comic>() {
            @Override
            public void call(Comic comic) {
                if (view != null)view.showComic(comic);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (view != null)view.showError(throwable);
            }
        }));
    }
}
