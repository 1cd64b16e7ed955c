/*
 * Gives singleton data access to download tasks, each identified by a comic id, a source id and an
 * index. Tasks are inserted in batches, looked up singly or by comic, updated one at a time, and
 * removed singly or all at once for a comic.
 */
package com.drateza.comic.data;

import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Task;
import com.drateza.comic.dao.TaskDao;

import rx.Observable;

import java.util.List;

public class TaskRepository {
    private static TaskRepository instance;
    private TaskDao taskDao;

    private TaskRepository() {
        taskDao = DatabaseMaster.instance().getTaskDao();
    }

    public static TaskRepository getInstance() {
        if (instance == null) {
            instance = new TaskRepository();
        }
        return instance;
    }

    public Task findTask(int comicId, int sourceId, int index) {
        // The three conditions are joined with AND; unique() returns null when nothing matches and
        // throws if the triple matches more than one row.
        return taskDao.queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId),
                   TaskDao.Properties.SourceId.eq(sourceId),
                   TaskDao.Properties.Index.eq(index))
                .unique();
    }

    public Observable<List<Task>> findPendingTasks(int comicId, int sourceId) {
        // Returns only rows whose State is 0, highest Index first: pending indexes 1, 3 and 2
        // arrive as 3, 2, 1. The query runs when the Observable is subscribed and emits one list,
        // which is empty when nothing matches.
        return taskDao.queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId),
                   TaskDao.Properties.SourceId.eq(sourceId),
                   TaskDao.Properties.State.eq(0))
                .orderDesc(TaskDao.Properties.Index)
                .rx()
                .list();
    }

    public List<Task> getTasksByComicId(int comicId) {
        return taskDao.queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId))
                .list();
    }

    public void update(Task task) {
        taskDao.update(task);
    }

    public void insertTasks(Iterable<Task> tasks) {
        // The whole batch is inserted in one transaction, so if one row fails, none of the batch
        // is stored.
        taskDao.insertInTx(tasks);
    }

    public void deleteByComicId(int comicId) {
        // Bulk SQL delete of all tasks for the comic; Task entities already loaded are not
        // detached.
        taskDao.queryBuilder()
                .where(TaskDao.Properties.ComicId.eq(comicId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void delete(Task task) {
        taskDao.delete(task);
    }
}
