/*
 * Drives DownloadService through Robolectric with tasks that insertTask adds, and collects the
 * service's bus events of types 21 and 22 into events. The first test downloads two chapters from
 * the app's configured comic server and reads the stored pages back through ComicLoader. The
 * second points the API host at pageServer, a local HTTP server that fails one page, and checks
 * what the task's row, the events and the chapter folder hold afterwards.
 */
package com.drateza.comic.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Task;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

/** J14: queued tasks are fetched page by page into the storage folder, one after another. */
public class DownloadServiceTest extends AppTest {
    private final List<BusEvent> events = new ArrayList<>();
    private final CompositeSubscription listening = new CompositeSubscription();

    /**
     * A chapter API whose chapters list `pages` pages; page `failing` answers 404 and every page
     * takes `delay` ms. The app's API host is pointed at it.
     */
    public static HttpServer pageServer(int pages, int failing, int delay) throws IOException {
        // Port 0 lets the system pick a free loopback port, and base is built from the port
        // actually bound.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            StringBuilder body = new StringBuilder("{\"index\":1,\"name\":\"c\",\"pages\":[");
            // Chapter requests get a JSON chapter whose pages point back at this server: with
            // pages = 3 the track_url values are base + "p/1", "p/2" and "p/3".
            if (path.startsWith("/comics/")) {
                for (int i = 1; i <= pages; i++) {
                    body.append(i > 1 ? "," : "").append("{\"track_url\":\"").append(base).append("p/").append(i).append("\"}");
                }
                body.append("]}");
            } else {
                // Page requests wait delay ms, then answer with their own path as the body, so
                // each stored file holds the path it came from.
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ignored) {
                }
                body = new StringBuilder(path);
            }
            byte[] bytes = body.toString().getBytes(UTF_8);
            // Only the path exactly equal to /p/<failing> gets 404, still with a body; with
            // failing = 2 that is /p/2.
            exchange.sendResponseHeaders(path.equals("/p/" + failing) ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        AppConfig.setApiHost(base);
        return http;
    }

    public static Task insertTask(int comicId, int index, int state) {
        // The comic id doubles as the source id, which is why the chapter folder is looked up with
        // 70 twice below.
        Task task = new Task(null, comicId, comicId, "local", index, String.valueOf(index), "Chapter " + index, 0, 0,
                state, new Date(), null);
        TaskRepository.getInstance().insertTasks(Arrays.asList(task));
        return task;
    }

    private static int state(Task task) {
        // Loading the row again by id reads the state the service stored rather than the test's
        // own Task object.
        return DatabaseMaster.instance().getTaskDao().load(task.getId()).getState();
    }

    @Before
    public void listen() {
        // As the assertions read them, type 22 events carry the task id and a progress/max pair,
        // and type 21 events carry a final state and the task id.
        listening.add(RxBus.getInstance().observeType(21).subscribe(events::add));
        listening.add(RxBus.getInstance().observeType(22).subscribe(events::add));
    }

    @After
    public void stopListening() {
        // Unsubscribing stops this test's list from collecting bus events after the test ends.
        listening.unsubscribe();
    }

    @Test
    public void writesThePagesOfEachTaskInTurn() {
        // comic 1 of the comic server: chapter 1 has 4 pages, chapter 2 has 5
        Task first = insertTask(1, 1, 1);
        Task second = insertTask(1, 2, 1);
        Robolectric.buildService(DownloadService.class,
                DownloadService.createIntent(RuntimeEnvironment.getApplication(), Arrays.asList(first, second)))
                .create().startCommand(0, 1);
        // Chapter 1 gives 0/4 through 4/4 and chapter 2 gives 0/5 through 5/5, which makes 5 + 6 =
        // 11 events, all of the first task before any of the second.
        waitFor(() -> state(second) == 0 && events.size() == 11);

        assertEquals(0, state(first));
        assertEquals(0, state(second));
        List<String> progress = new ArrayList<>();
        for (BusEvent event : events) {
            progress.add(event.getType() + ":" + event.getFirstArg() + ":" + event.getArg(1) + "/" + event.getArg(2));
        }
        long a = first.getId();
        long b = second.getId();
        assertEquals(Arrays.asList("22:" + a + ":0/4", "22:" + a + ":1/4", "22:" + a + ":2/4", "22:" + a + ":3/4",
                "22:" + a + ":4/4", "22:" + b + ":0/5", "22:" + b + ":1/5", "22:" + b + ":2/5", "22:" + b + ":3/5",
                "22:" + b + ":4/5", "22:" + b + ":5/5"), progress);

        // the reader gets the stored pages back in order
        Comic comic = new Comic();
        comic.comicId = 1;
        Chapter chapter = new Chapter();
        chapter.comicId = 1;
        chapter.index = 2;
        Chapter stored = ComicLoader.fetchCompleteChapter(comic, chapter).toBlocking().first();
        assertEquals(5, stored.pages.size());
        // Stored page files are named starting with a zero-padded page number, so the first begins
        // 0001 and the fifth 0005.
        assertEquals("0001", stored.pages.get(0).url.replaceAll(".*/", "").substring(0, 4));
        assertEquals("0005", stored.pages.get(4).url.replaceAll(".*/", "").substring(0, 4));
        byte[] png = new byte[4];
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(android.net.Uri.parse(stored.pages.get(0).url))) {
            in.read(png);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The first four bytes must match the start of the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, png);
    }

    @Test
    public void aFailingPageEndsInError() throws IOException {
        // The server has three pages, page 2 answers 404, and there is no delay.
        HttpServer http = pageServer(3, 2, 0);
        try {
            Task task = insertTask(70, 1, 4);
            Robolectric.buildService(DownloadService.class,
                    DownloadService.createIntent(RuntimeEnvironment.getApplication(), task)).create().startCommand(0, 1);
            waitFor(() -> state(task) == 5 && !events.isEmpty() && events.get(events.size() - 1).getType() == 21);

            assertEquals(5, state(task));
            // Progress 1 of 3 means page 1 was stored before page 2 failed.
            assertEquals(1, task.getProgress());
            assertEquals(3, task.getMax());
            BusEvent last = events.get(events.size() - 1);
            assertEquals(5, last.getFirstArg());
            assertEquals(task.getId(), last.getArg(1));
            // The chapter folder holds one file, matching the single page that completed before
            // the 404.
            assertEquals(1, ComicLoader.findChapterFile(70, 70, 1, false).listFiles().length);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }
}
