/*
 * Screen that lists the download tasks of one comic, with its cover, title, description and tags;
 * the comic arrives as the "COMIC" intent extra. TaskListPresenter loads the tasks and hands them
 * back through showTasks. The download service reports through updateProgress, pauseTask and
 * removeTask, each of which finds a task by id, changes its integer state and redraws the list.
 * Tapping a row acts on that state: it opens the reader, starts a download through
 * DownloadService, or cancels one in the bound service. A separate delete callback removes the
 * task from storage and from the list. Downloads need the WRITE_EXTERNAL_STORAGE permission, which
 * is requested each time through RxPermissions.
 */
package com.drateza.comic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.presenter.TaskListPresenter;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.service.DownloadService;
import com.drateza.comic.ui.adapter.DownloadChapterAdapter;
import com.drateza.comic.ui.customview.ItemClickListener;
import com.drateza.comic.ui.view.TaskListView;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.Property;

import rx.functions.Action1;

public class TaskActivity extends BaseActivity implements View.OnClickListener, TaskListView, ItemClickListener,
        BaseQuickAdapter.OnItemClickListener {
    /**
     * Comic whose tasks are shown; set in initData, which finishes the activity when the extra is
     * missing.
     */
    Comic comic;

    private RecyclerView recyclerView;
    private DownloadChapterAdapter adapter;
    private TaskListPresenter presenter;

    private ImageView coverImage;
    private TextView titleView;
    private TextView descView;
    private LinearLayout tagsContainer;

    /**
     * Binder taken in onCreate; used to cancel tasks in the running service.
     */
    private DownloadService.DownloadBinder downloadService;

    /**
     * Chapters for the task's source are loaded asynchronously. Only in the callback is the task's
     * chapter index turned into a position in the loaded list, and the reader started with the
     * loaded comic and the original comic id.
     */
    private void openReader(Task task) {
        presenter.loadComicChapters(comic, task.getSourceId(), new Action1<Comic>() {
            @Override
            public void call(Comic loadedComic) {
                Intent intent = new Intent();
                intent.putExtra("ChapterIndex", loadedComic.positionOfIndex(task.getIndex()));
                intent.putExtra("Comic", loadedComic);
                intent.putExtra("OriginComicId", comic.comicId);
                intent.setClass(TaskActivity.this, ReaderActivity.getReaderClass());
                ComicApplication.startActivitySafely(TaskActivity.this, intent);
            }
        });
    }

    /**
     * The index is not used: the whole list is redrawn. The redraw is skipped while the
     * RecyclerView is computing layout, because RecyclerView rejects adapter notifications at that
     * time.
     */
    private void refreshItem(int index) {
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openDownloadedChapter() {
        // Newest reading-history row for this comic, ordered by update time descending and limited
        // to one.
        SourceHistory history = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comic.comicId))
                .orderDesc(new Property[]{SourceHistoryDao.Properties.UpdateTime})
                .limit(1).unique();
        if (history != null) {
            int index = history.getIndex();
            // The history's source and chapter index select the matching task, and the reader
            // opens only if that task reports it is finished.
            Task task = adapter.getTaskByIndex(history.getSourceId(), index);
            if (task != null && task.isFinish()) {
                openReader(task);
                return;
            }
            showToast("Has no downloaded chapters");
            return;
        }
        // No history at all gives a different message from a history whose task is missing or
        // unfinished.
        showToastResource(R.string.has_no_history);
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void removeTask(long id) {
        // -1 means the id is not in this list, for example a task of another comic, and the event
        // is ignored.
        int index = adapter.findPositionById(id);
        if (index != -1) {
            Task task = adapter.getItem(index);
            // A task in state 1, the value pauseTask writes, keeps that state instead of switching
            // to 5.
            if (task.getState().intValue() != 1) {
                task.setState(5);
                refreshItem(index);
            }
        }
    }

    @Override
    public void updateProgress(long id, int progress, int size) {
        int index = adapter.findPositionById(id);
        if (index != -1) {
            Task task = adapter.getItem(index);
            // Max and progress are stored even for state 1, so the bar stays current while the
            // state is kept.
            task.setMax(size);
            task.setProgress(progress);
            if (task.getState().intValue() != 1) {
                // The state becomes 0 when progress equals size and 3 otherwise; for example, 12
                // of 12 gives 0 and 5 of 12 gives 3.
                task.setState(size == progress ? 0 : 3);
            }
            refreshItem(index);
        }
    }

    /**
     * Delete callback from the adapter. It deletes the task record, runs the delete query
     * ComicLoader builds for its comic, source and chapter index, and cancels its download in the
     * service, all before the row leaves the list.
     */
    @Override
    public void onItemClick(View view, int index) {
        Task task = adapter.getItem(index);
        TaskRepository.getInstance().delete(task);
        ComicLoader.buildDeleteQuery(task.getComicId().intValue(), task.getSourceId().intValue(),
                task.getIndex().intValue())
                .delete();
        downloadService.getService().cancelTask(task.getId().longValue());
        // Removed last, after the task taken from this position has been used.
        adapter.remove(index);
    }

    /**
     * The state is set to 4 only once permission is granted; on refusal the task keeps its state
     * and a toast asks for the permission.
     */
    public void startDownload(final Task task) {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted.booleanValue()) {
                    task.setState(4);
                    Intent intent = DownloadService.createIntent(TaskActivity.this, task);
                    TaskActivity.this.startService(intent);
                    return;
                }
                TaskActivity.this.showToast("Please grant permission of WRITE_EXTERNAL_STORAGE");
            }
        });
    }

    public void requestStoragePermission(Action1<Boolean> callback) {
        // Each call builds a new RxPermissions and subscribes the callback, which receives true
        // when the permission is granted.
        new com.tbruyelle.rxpermissions.RxPermissions(this).request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(callback);
    }

    @Override
    public void showError(Throwable throwable) {
    }

    @Override
    public void showTasks(List<Task> tasks) {
        // New tasks are inserted at the top, before any rows already shown.
        adapter.addData(0, tasks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    public void pauseTask(long id) {
        int index = adapter.findPositionById(id);
        if (index != -1) {
            // The state is set with no check, so a pause also replaces 0 or 4.
            adapter.getItem(index).setState(1);
            refreshItem(index);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The floating button logs an analytics event, then resumes every task in state 1 or 5.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.umeng.analytics.MobclickAgent.onEvent(ComicApplication.instance, "Action_Resume_TASK");
                TaskActivity.this.resumeAllTasks();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is kept in a field as well as returned, because openReader and initData
        // call it directly.
        this.presenter = new TaskListPresenter();
        this.presenter.attachView(this);
        return this.presenter;
    }

    @Override
    protected void initData() {
        super.initData();
        // Everything below depends on the comic, so a missing extra ends the activity before any
        // view is touched.
        this.comic = (Comic) getIntent().getSerializableExtra("COMIC");
        if (this.comic == null) {
            finish();
            return;
        }
        this.recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new DownloadChapterAdapter(this.comic);
        this.adapter.setOnItemClickListener(this);
        this.adapter.setDeleteListener(this);
        this.recyclerView.setAdapter(this.adapter);
        // Tasks load asynchronously and arrive through showTasks after the adapter is attached.
        this.presenter.loadTasks(this.comic.comicId);
        this.titleView = findViewById(R.id.title);
        // Tapping the title or the cover opens the latest history chapter through onClick.
        titleView.setOnClickListener(this);
        this.coverImage = findViewById(R.id.cover);
        this.coverImage.setOnClickListener(this);
        this.descView = findViewById(R.id.desc);
        this.tagsContainer = findViewById(R.id.tags_container);
        this.titleView.setText(this.comic.name);
        this.descView.setText(this.comic.description);
        if (!TextUtils.isEmpty(this.comic.cover)) {
            GlideUrl coverUrl = new GlideUrl(this.comic.cover, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    // Referer priority: the comic's trackUrl, else the default for its source,
                    // else one derived from the cover URL itself.
                    String referer = TextUtils.isEmpty(TaskActivity.this.comic.trackUrl) ? Comic.defaultReferrer(TaskActivity.this.comic.source) : TaskActivity.this.comic.trackUrl;
                    headers.put("Referer", TextUtils.isEmpty(referer) ? Comic.referrerFromUrl(comic.cover) : referer);
                    return headers;
                }
            });
            // Loaded through the application context with full disk caching, so the request is
            // tied to the application rather than to this activity.
            Glide.with(ComicApplication.instance).load(coverUrl).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).crossFade().into(coverImage);
        }
        // Cleared first, so a repeated initData does not add the tags twice.
        this.tagsContainer.removeAllViews();
        // One LayoutParams object is shared by every tag view, each with a 4 dp margin on the left
        // and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPx(ComicApplication.instance, 4.0f);
        // Each non-empty tag gets a view and blank entries are skipped. The genre is shown as a
        // single tag only when the tag array is null or empty.
        if (this.comic.tags != null && this.comic.tags.length > 0) {
            for (String tag : this.comic.tags) {
                if (!TextUtils.isEmpty(tag)) {
                    View v = LayoutInflater.from(this.tagsContainer.getContext()).inflate(R.layout.tag, null);
                    ((TextView) v.findViewById(R.id.tag)).setText(tag);
                    params.setMargins(margin, 0, margin, 0);
                    ((TextView) v.findViewById(R.id.tag)).setLayoutParams(params);
                    this.tagsContainer.addView(v);
                }
            }
        } else if (!TextUtils.isEmpty(this.comic.genre)) {
            View v = LayoutInflater.from(this.tagsContainer.getContext()).inflate(R.layout.tag, null);
            ((TextView) v.findViewById(R.id.tag)).setText(comic.genre);
            params.setMargins(margin, 0, margin, 0);
            ((TextView) v.findViewById(R.id.tag)).setLayoutParams(params);
            this.tagsContainer.addView(v);
        }
    }

    public void resumeAllTasks() {
        requestStoragePermission(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted.booleanValue()) {
                    List<Task> tasks = new ArrayList<>();
                    // Re-queue every paused or failed task
                    for (Task task : TaskActivity.this.adapter.getData()) {
                        int state = task.getState().intValue();
                        if (state == 1 || state == 5) {
                            task.setState(4);
                            tasks.add(task);
                        }
                    }
                    // The list is redrawn and one service intent carries every re-queued task;
                    // with none, only a toast is shown.
                    if (tasks.size() > 0) {
                        TaskActivity.this.adapter.notifyDataSetChanged();
                        Intent intent = DownloadService.createIntent(TaskActivity.this, tasks);
                        TaskActivity.this.startService(intent);
                        return;
                    }
                    TaskActivity.this.showToast("there is no task");
                    return;
                }
                TaskActivity.this.showToast("Please grant permission of WRITE_EXTERNAL_STORAGE");
            }
        });
    }

    @Override
    public void onClick(View v) {
        openDownloadedChapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here; onItemClick and the delete callback use it to cancel tasks.
        this.downloadService = ComicApplication.instance.getDownloadBinder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        Task task = this.adapter.getItem(position);
        // State 0 opens the reader; 1 and 5 start a download; 2 and 3 cancel and set 1; 4 sets 1
        // and then cancels. Any other state does nothing.
        switch (task.getState()) {
            case 0:
                openReader(task);
                return;
            case 1:
            case 5:
                startDownload(task);
                // Goes on to the single notifyItemChanged at the end, which states 2 and 3 share.
                break;
            case 2:
            case 3:
                downloadService.getService().cancelTask(task.getId().longValue());
                task.setState(1);
                break;
            case 4:
                task.setState(1);
                // Here the row is redrawn before the service is told to cancel, and the method
                // returns without reaching the shared redraw.
                this.adapter.notifyItemChanged(position);
                downloadService.getService().cancelTask(task.getId().longValue());
                return;
            default:
                return;
        }
        this.adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort) {
            // The sort item only reverses the current order of the adapter's rows.
            this.adapter.reverseData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
