/*
 * Checks the download screens end to end: picking chapters on the chooser, the downloads list, and
 * one comic's task list, with results read back from TaskRepository, DownloadRepository,
 * ComicLoader's files and the intents the screens fire. Robolectric only records service starts,
 * so DownloadService is built by hand; its binder is handed to the application, and the start
 * intent the screen recorded is replayed into it through startCommand. The helpers lay out a list
 * at a fixed size so its rows exist, tap a row's centre through its parent list, and read the
 * TaskIds of the latest service start. Storage permission is granted before each test because
 * downloads write chapter files. One test serves its own comic JSON from a local HttpServer and
 * stops it in a finally block.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.AppTest;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Download;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.DownloadRepository;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.Pair;
import com.drateza.comic.service.DownloadService;
import com.drateza.comic.service.DownloadServiceTest;
import com.drateza.comic.ui.adapter.BaseClearableAdapter;
import com.drateza.manga.R;
import com.daimajia.swipe.SwipeLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** J13, J15, J16: chapters picked for download, the downloads list and the tasks of one comic. */
public class DownloadScreensTest extends AppTest {
    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View row(Activity activity, int id, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measuring with unspecified specs and laying out at 1080x1920 makes the RecyclerView
        // create view holders; without it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger down and up at the centre of a row, dispatched through its list. */
    private static void tap(View row) {
        // The events go to the row's parent list, so the coordinates are in the list's frame: the
        // row's own offset plus half its size.
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it goes down, which counts as a tap, not a long press; the
        // looper idle then runs the click handling the touch posted.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BaseClearableAdapter<?, ?> adapter(Activity activity, int id) {
        return (BaseClearableAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /** The last start of the download service (Robolectric also lists the app's own binding). */
    private Intent lastStart() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // An empty list throws here, so this is only called after the screen has asked for the
        // service.
        return started.get(started.size() - 1);
    }

    private long[] startedTaskIds() {
        // Returns null when the latest start carries no TaskIds, which is what lets waitFor poll
        // on it.
        return lastStart().getLongArrayExtra("TaskIds");
    }

    @Test
    public void chaptersPickedBecomeTasks() {
        Comic comic = new Comic();
        comic.comicId = 2;
        comic.name = "Comic 2";
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("Comic", comic)).setup().get();
        waitFor(() -> detail.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
        // The download menu item starts the chapter chooser for a result rather than downloading
        // at once.
        shadowOf(detail).clickMenuItem(R.id.download);
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();

        ChapterActivity chooser = Robolectric.buildActivity(ChapterActivity.class, pick.intent).setup().get();
        @SuppressWarnings("unchecked")
        List<Pair<Chapter, Boolean>> pairs = (List<Pair<Chapter, Boolean>>) adapter(chooser, R.id.recycler).getData();
        // A tap toggles a row's picked flag: row 0 goes on and back off, so only row 1 stays
        // picked.
        tap(row(chooser, R.id.recycler, 0));
        assertTrue(pairs.get(0).second);
        tap(row(chooser, R.id.recycler, 0));
        assertFalse(pairs.get(0).second);
        tap(row(chooser, R.id.recycler, 1));
        Pair<Chapter, Boolean> picked = pairs.get(1);
        assertTrue(picked.second);
        // The floating button ends the chooser; since Robolectric does not pass results between
        // activities, its result code and intent are handed to the detail by hand.
        chooser.findViewById(R.id.fab).performClick();
        waitFor(chooser::isFinishing);
        shadowOf(detail).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> startedTaskIds() != null);

        List<Task> tasks = TaskRepository.getInstance().getTasksByComicId(2);
        // Only the picked chapter becomes a task, and it carries that chapter's index.
        assertEquals(1, tasks.size());
        assertEquals(picked.first.index, (int) tasks.get(0).getIndex());
        assertEquals(4, (int) tasks.get(0).getState());
        // The comic's download record takes the detail screen's title.
        assertEquals(detail.getTitle().toString(), DownloadRepository.getInstance().findByComicId(2).getTitle());
        // The service is started with exactly the id of the new task.
        assertArrayEquals(new long[]{tasks.get(0).getId()}, startedTaskIds());
    }

    @Test
    public void chaptersOfAnotherSourceFindTheirTasks() throws IOException {
        // comic 5 whose chapters come from the source listing it as comic 9; chapter 1 is downloaded
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The only chapter is listed under comic_id 9, not 5, so matching it to stored tasks has
        // to go through that source id.
        byte[] body = "{\"id\":5,\"name\":\"Comic 5\",\"chapters\":[{\"comic_id\":9,\"index\":1,\"name\":\"c\"}]}"
                .getBytes(StandardCharsets.UTF_8);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            AppConfig.setApiHost("http://127.0.0.1:" + http.getAddress().getPort() + "/");
            TaskRepository.getInstance().insertTasks(Arrays.asList(
                    new Task(null, 5, 9, "local", 1, "1", "c", 3, 3, 0, new Date(), null)));
            Comic comic = new Comic();
            comic.comicId = 5;
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                    new Intent(app, DetailActivity.class).putExtra("Comic", comic)).setup().get();
            waitFor(() -> detail.findViewById(R.id.recyclerview) != null
                    && adapter(detail, R.id.recyclerview).getItemCount() > 0);
            Chapter chapter = (Chapter) adapter(detail, R.id.recyclerview).getData().get(0);
            // The detail marks the served chapter as downloaded and complete, which can only come
            // from the task stored under source comic 9.
            assertTrue(chapter.isDownload);
            assertTrue(chapter.isComplete);
            // the tasks screen's title reads the chapter last read, from that source, offline
            ((ComicApplication) app).setDownloadBinder((DownloadService.DownloadBinder)
                    Robolectric.buildService(DownloadService.class).create().get().onBind(null));
            // A source history for comic 5 under source comic 9, chapter index 1, gives the title
            // click a last-read chapter to open.
            DatabaseMaster.instance().getSourceHistoryDao().insert(new SourceHistory(null, 5, 9, "local", 1, 0, "c", 0L, 1L, 1L));
            TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class,
                    new Intent(app, TaskActivity.class).putExtra("COMIC", comic)).setup().get();
            waitFor(() -> adapter(tasks, R.id.recycler).getItemCount() == 1);
            // Clicking the title opens the reader for that chapter without any request to the
            // server.
            tasks.findViewById(R.id.title).performClick();
            waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
            assertEquals(ReaderActivity.getReaderClass().getName(),
                    shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // stop(0) closes the server with no grace period; being in finally, it also runs when
            // an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void downloadsListOpensTasksAndDeletesWithFiles() throws IOException {
        Download download = new Download();
        download.setComicId(30);
        download.setTitle("Comic 30");
        download.setCover(server.getBaseUrl() + "images/cover/30.png");
        download.setTags("a,b");
        download.setScore(4f);
        // The Download record, its task and a chapter file are all created first, so the delete
        // below has a record, a task and files to remove.
        DownloadRepository.getInstance().insert(download);
        DownloadServiceTest.insertTask(30, 1, 0);
        DocumentFile page = ComicLoader.findChapterFile(30, 30, 1, true).createFile("image/png", "0001");
        // Opening and closing an output stream on the new document makes the page file exist on
        // storage, even though it is empty.
        app.getContentResolver().openOutputStream(page.getUri()).close();

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The row is found by indexOf, which relies on equals, because downloads from other tests
        // may sit in the same list.
        int position = adapter(downloads, R.id.recycler).getData().indexOf(download);
        row(downloads, R.id.recycler, position).performClick();
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(30, ((Comic) open.getSerializableExtra("COMIC")).comicId);

        int count = adapter(downloads, R.id.recycler).getItemCount();
        // A long press asks for confirmation; the positive button confirms the delete.
        row(downloads, R.id.recycler, position).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list count is captured before deleting, and the wait ends once the row has gone.
        waitFor(() -> adapter(downloads, R.id.recycler).getItemCount() < count);
        assertNull(DownloadRepository.getInstance().findByComicId(30));
        assertTrue(TaskRepository.getInstance().getTasksByComicId(30).isEmpty());
        // The comic's folder is removed along with its record and tasks.
        assertNull(ComicLoader.findComicFile(30));
        assertEquals(count - 1, adapter(downloads, R.id.recycler).getItemCount());
    }

    @Test
    public void taskPausedResumedAndReadOffline() throws IOException {
        // A local page server from DownloadServiceTest; the chapter ends up with 6 files, which
        // the assertion on the file count below relies on.
        HttpServer http = DownloadServiceTest.pageServer(6, 0, 200);
        try {
            waitFor(() -> true);
            // The service is created but not started; each start is replayed by hand from the
            // intent the screen recorded.
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
            ((ComicApplication) app).setDownloadBinder((DownloadService.DownloadBinder) service.get().onBind(null));
            Task task = DownloadServiceTest.insertTask(40, 1, 1);
            Comic comic = new Comic();
            comic.comicId = 40;
            comic.name = "Comic 40";
            TaskActivity screen = Robolectric.buildActivity(TaskActivity.class,
                    new Intent(app, TaskActivity.class).putExtra("COMIC", comic)).setup().get();
            waitFor(() -> adapter(screen, R.id.recycler).getItemCount() == 1);

            // paused: a tap starts it
            ((SwipeLayout) row(screen, R.id.recycler, 0)).getSurfaceView().performClick();
            // startCommand uses start id 2 here and 3 for the resume below, so the two starts
            // never share an id.
            service.withIntent(lastStart()).startCommand(0, 2);
            // Waiting for the first stored page proves the download is really running before the
            // pause is tried.
            waitFor(() -> task.getProgress() >= 1);
            assertEquals(3, (int) task.getState());
            // running: a tap shows it paused at once; the service stops after the page in progress
            ((SwipeLayout) row(screen, R.id.recycler, 0)).getSurfaceView().performClick();
            assertEquals(1, (int) task.getState());
            // The service finishes the page in progress, so the pause is only complete once the
            // service no longer reports the task as downloading.
            waitFor(() -> !service.get().isDownloading(task));
            TextView status = (TextView) row(screen, R.id.recycler, 0).findViewById(R.id.page);
            assertEquals(screen.getString(R.string.task_pause), status.getText().toString());
            int pausedAt = task.getProgress();
            // The progress is strictly between 0 and 6, so the chapter was stopped partway
            // through.
            assertTrue(pausedAt >= 1 && pausedAt < 6);

            // the FAB resumes paused and failed tasks; the pages stored are kept
            screen.findViewById(R.id.fab).performClick();
            // The floating button records a new service start, which is replayed like the first.
            service.withIntent(lastStart()).startCommand(0, 3);
            waitFor(() -> task.getState() == 0);
            // All 6 pages are on disk after the resume, so the pages fetched before the pause were
            // kept, not deleted.
            assertEquals(6, ComicLoader.findChapterFile(40, 40, 1, false).listFiles().length);
            status = (TextView) row(screen, R.id.recycler, 0).findViewById(R.id.page);
            assertEquals(screen.getString(R.string.task_finish), status.getText().toString());

            // finished: a tap reads it offline
            ((SwipeLayout) row(screen, R.id.recycler, 0)).getSurfaceView().performClick();
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent read = shadowOf(screen).getNextStartedActivity();
            assertEquals(ReaderActivity.getReaderClass().getName(), read.getComponent().getClassName());
            // The reader receives an offline Comic whose chapter at the given ChapterIndex is
            // already marked complete; the -1 default would make get throw if the extra were
            // absent.
            Comic offline = (Comic) read.getSerializableExtra("Comic");
            assertTrue(offline.chapters.get(read.getIntExtra("ChapterIndex", -1)).isComplete);
            // Fetching the completed chapter offline and blocking for the first result must return
            // a value, not an error.
            assertNotNull(ComicLoader.fetchCompleteChapter(offline, offline.chapters.get(0)).toBlocking().first());
        } finally {
            http.stop(0);
        }
    }
}
