/*
 * Lists a comic's download tasks grouped by source and forwards download bus events to a
 * TaskListView. Event 21 carries a state change and event 22 carries progress. loadTasks sorts the
 * tasks, sets each display state and emits one list per source. loadComicChapters turns a comic's
 * pending tasks into chapters on a copy of the source comic and passes it to a caller's action.
 * onViewAttached must run first, since it sets the repository and the download binder used by both
 * loaders.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.service.DownloadService;
import com.drateza.comic.ui.view.TaskListView;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class TaskListPresenter extends BasePresenter<TaskListView>{
	TaskRepository storage;
	DownloadService.DownloadBinder downloadBinder;

	/**
	 * Returns false for the first task, whose previous is null, so the first group is never closed
	 * before it starts.
	 */
	private boolean isNewSource(Task current, Task previous){
		return previous != null && !current.getSourceName().equals(previous.getSourceName());
	}

	@Override
	protected void subscribeEvents() {
		// The first argument is a state code and argument 1 is the task id. Only codes 1 (pause)
		// and 5 (remove) reach the view; other codes are ignored.
		registerEvent(21, new Action1<BusEvent>() {
			@Override
			public void call(BusEvent busEvent) {
				if (view == null){
					return;
				}
				long taskId = (Long)busEvent.getArg(1);
				switch ((int)busEvent.getFirstArg()){
					case 1:
						view.pauseTask(taskId);
						break;
					case 5:
						view.removeTask(taskId);
						break;

				}
			}
		});
		// The first argument is the task id, and arguments 1 and 2 are the two int values passed
		// to updateProgress.
		registerEvent(22, new Action1<BusEvent>() {
			@Override
			public void call(BusEvent busEvent) {
				if (view == null){
					return;
				}
				Long taskId = (long)busEvent.getFirstArg();
				view.updateProgress
					(
						taskId,
						(int)busEvent.getArg(1),
						(int)busEvent.getArg(2)
					);
			}
		});
	}

	/**
	 * getTasksByComicId runs on the calling thread as soon as this line runs; only sorting,
	 * grouping and emission move to io. Sorting by source name, then by index, puts each source's
	 * tasks next to each other, which the grouping needs.
	 */
	public void loadTasks(int comicId) {
		subscriptions.add(rx.Observable.from(storage.getTasksByComicId(comicId)).toSortedList
				(
					new rx.functions.Func2<Task, Task, Integer>() {
					@Override
					public Integer call(Task t1, Task t2) {
						int sourceResult = t1.getSourceName().compareTo(t2.getSourceName());
						if(sourceResult == 0){
							return t1.getIndex().compareTo(t2.getIndex());
						}
						return sourceResult;
					}
				}
					).flatMap(new rx.functions.Func1<List<Task>, rx.Observable<List<Task>>>() {
			@Override
			public rx.Observable<List<Task>> call(List<Task> tasks) {
				List<List<Task>> tasksList = new ArrayList<>();
				List<Task> sortTasks = new ArrayList<>();
				Task previousTask = null;
				for (Task task : tasks) {
					// tasks not held by the download service are 0 when finished, 1 otherwise
					task.setState(downloadBinder.getService().isDownloading(task) ?
							task.getState() : (task.isFinish() ? 0 : 1));
					// Example: sorted tasks A1, A2, B1 close [A1, A2] when B1 arrives, then [B1]
					// is added after the loop.
					if(isNewSource(task, previousTask)){
						tasksList.add(sortTasks);
						sortTasks = new ArrayList<>();
					}
					sortTasks.add(task);
					previousTask = task;
				}
				// With no tasks, the final list is empty and not yet contained, so one empty list
				// is emitted and showTasks receives it once.
				if(!tasksList.contains(sortTasks)){
					tasksList.add(sortTasks);
				}
				// Each group is emitted separately, so showTasks is called once per source.
				return rx.Observable.from(tasksList);
			}
		})
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Task>>() {
					@Override
					public void call(List<Task> tasks) {
						if(view != null){
							view.showTasks(tasks);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						if(view != null){
							view.showError(throwable);
						}
					}
				}));
	}

	public void loadComicChapters(final Comic source, final int selectedSourceId,
								  final Action1<Comic> action) {
		// observeOn comes before map, so building the Comic runs on the main thread.
		subscriptions.add(storage.findPendingTasks(source.comicId, selectedSourceId)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.map(new rx.functions.Func1<List<Task>, Comic>() {
					@Override
					public Comic call(List<Task> tasks) {
						ArrayList<Chapter> chapters = new ArrayList<Chapter>(tasks.size());
						for(Task task: tasks){
							Chapter chapter = new Chapter();
							// Each chapter's comicId holds the task's source id, and isComplete
							// comes from the task's finished flag.
							chapter.comicId = task.getSourceId();
							chapter.isComplete = task.isFinish();
							chapter.index = task.getIndex();
							chapter.name = task.getTitle();
							chapters.add(chapter);
						}
						// The copied comic keeps the source's fields, but its chapters are only
						// the pending tasks.
						Comic comic = new Comic();
						comic.comicId = source.comicId;
						comic.name = source.name;
						comic.genre = source.genre;
						comic.area = source.area;
						comic.description = source.description;
						comic.updateAt = source.updateAt;
						comic.publishAt = source.publishAt;
						comic.ratings = source.ratings;
						comic.cover = source.cover;
						comic.trackUrl = source.trackUrl;
						comic.status = source.status;
						comic.chaptersCount = source.chaptersCount;
						comic.hot = source.hot;
						comic.tags = source.tags;
						comic.mirrors = source.mirrors;
						comic.source = source.source;
						comic.actionUrl = source.actionUrl;
						comic.chapters = chapters;
						return comic;
					}
				})
				.subscribe(action, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// On failure the error is only printed, and the action is never called.
						throwable.printStackTrace();
					}
				}));
	}
	
	 @Override
	protected void onViewAttached() {
		// The base setup runs before the repository and the binder are fetched.
		super.onViewAttached();
		storage = TaskRepository.getInstance();
		downloadBinder = ComicApplication.instance.getDownloadBinder();
	}
}
