package com.drateza.comic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.provider.DocumentFile;

import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.core.StorageUtils;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Page;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the pages of queued chapter tasks into the storage folder, one task after another.
 * Task state: 0 finished, 1 paused, 2 parsing, 3 downloading, 4 queued, 5 error. Progress goes out
 * as bus event 22 (task id, progress, max), a pause as event 21 (1, task id) and an error as event
 * 21 (5, task id).
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String EXTRA_TASK_IDS = "TaskIds";

    private final DownloadBinder binder = new DownloadBinder();
    private final LinkedList<Task> queue = new LinkedList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final OkHttpClient httpClient = new OkHttpClient();
    private Task current;
    /* the running task is to stop after its current page */
    private volatile boolean cancelled;

    public static Intent createIntent(Context context, Task task) {
        List<Task> tasks = new ArrayList<>();
        tasks.add(task);
        return createIntent(context, tasks);
    }

    public static Intent createIntent(Context context, List<Task> tasks) {
        long[] ids = new long[tasks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tasks.get(i).getId();
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_TASK_IDS, ids);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TASK_IDS)) {
            for (long id : intent.getLongArrayExtra(EXTRA_TASK_IDS)) {
                addTask(id);
            }
        }
        return START_NOT_STICKY;
    }

    private synchronized void addTask(long id) {
        if (current != null && current.getId() == id) {
            // resumed before its pause took effect
            cancelled = false;
            return;
        }
        Task task = DatabaseMaster.instance().getTaskDao().load(id);
        if (task == null || isDownloading(task)) {
            return;
        }
        task.setState(4);
        TaskRepository.getInstance().update(task);
        queue.add(task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
    }

    /**
     * True while the task is queued or running here.
     */
    public synchronized boolean isDownloading(Task task) {
        if (current != null && current.getId().equals(task.getId())) {
            return true;
        }
        for (Task queued : queue) {
            if (queued.getId().equals(task.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A queued task leaves the queue paused; a running one pauses after the page in progress.
     */
    public synchronized void cancelTask(long id) {
        if (current != null && current.getId() == id) {
            cancelled = true;
            return;
        }
        for (Iterator<Task> iterator = queue.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (task.getId() == id) {
                iterator.remove();
                pause(task);
                return;
            }
        }
    }

    private void runNext() {
        Task task;
        synchronized (this) {
            task = queue.poll();
            current = task;
            cancelled = false;
        }
        if (task != null) {
            download(task);
        }
        synchronized (this) {
            current = null;
        }
    }

    private void download(Task task) {
        long id = task.getId();
        try {
            task.setState(2);
            TaskRepository.getInstance().update(task);
            Chapter chapter = new ApiHostFilter().select().chapter(task.getSourceId(), task.getIndex())
                    .toBlocking().first();
            List<Page> pages = chapter.pages != null ? chapter.pages : new ArrayList<Page>();
            DocumentFile dir = ComicLoader.findChapterFile(task.getComicId(), task.getSourceId(), task.getIndex(), true);
            if (dir == null) {
                throw new IOException("can not create the chapter folder");
            }
            task.setMax(pages.size());
            task.setState(3);
            TaskRepository.getInstance().update(task);
            RxBus.getInstance().post(new BusEvent(22, id, task.getProgress(), task.getMax()));
            // pages before the progress were written by an earlier run
            for (int i = task.getProgress(); i < pages.size(); i++) {
                if (cancelled) {
                    pause(task);
                    return;
                }
                writePage(dir, i + 1, pages.get(i).url);
                task.setProgress(i + 1);
                TaskRepository.getInstance().update(task);
                RxBus.getInstance().post(new BusEvent(22, id, task.getProgress(), task.getMax()));
            }
            task.setState(0);
            TaskRepository.getInstance().update(task);
        } catch (Exception e) {
            Logger.warn(TAG, "task %s failed: %s", id, e);
            task.setState(5);
            TaskRepository.getInstance().update(task);
            RxBus.getInstance().post(new BusEvent(21, 5, id));
        }
    }

    private void pause(Task task) {
        // a task deleted meanwhile leaves no pages behind
        if (DatabaseMaster.instance().getTaskDao().load(task.getId()) == null) {
            ComicLoader.buildDeleteQuery(task.getComicId(), task.getSourceId(), task.getIndex()).delete();
            return;
        }
        task.setState(1);
        TaskRepository.getInstance().update(task);
        RxBus.getInstance().post(new BusEvent(21, 1, task.getId()));
    }

    /**
     * Writes page number `number` as a file named by the number, replacing a part left before.
     */
    private void writePage(DocumentFile dir, int number, String url) throws IOException {
        Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("page " + number + ": HTTP " + response.code());
            }
            String name = String.format(Locale.US, "%04d", number);
            for (DocumentFile old : dir.listFiles()) {
                if (old.getName().startsWith(name)) {
                    old.delete();
                }
            }
            MediaType type = response.body().contentType();
            DocumentFile file = dir.createFile(type != null ? type.type() + "/" + type.subtype()
                    : "application/octet-stream", name);
            if (file == null) {
                throw new IOException("can not create page " + number);
            }
            StorageUtils.copyStream(response.body().byteStream(), getContentResolver().openOutputStream(file.getUri()));
        } finally {
            response.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
