/*
 * Drives the comic detail screen, the streaming reader and the image viewer against the test
 * server, always launching each screen from the intent the previous screen actually fired rather
 * than from a hand-built one. The helpers chain together: one opens the detail for a comic id, one
 * waits until the chapter fragment's list holds the expected number of rows, one taps a row and
 * builds the reader from the captured intent, and one unwraps the reader's pages from its adapter.
 * After each step the main looper is advanced so posted and delayed UI work runs before anything
 * is asserted. The history and source-history tables are read straight from the DAO singleton to
 * check what reading a chapter recorded.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.HistoryDao;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.dao.SourceHistoryDao;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.ui.adapter.item.DataItemPlain;
import com.drateza.comic.ui.customview.ReaderMenu;
import com.drateza.comic.ui.fragment.ChapterFragment;
import com.drateza.manga.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J9 comic detail with its chapters, J10 reading with history and the next chapter, J11 image viewer. */
public class DetailReaderTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // idleFor advances the main looper clock by 100 ms and runs the tasks that fall due in
        // that window, so work posted with a short delay also runs; a plain idle would only run
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private DetailActivity detail(int comicId) {
        Comic comic = new Comic();
        comic.comicId = comicId;
        comic.name = "Comic " + comicId;
        DetailActivity.start(app, comic);
        // DetailActivity.start launches through the application context, so the intent is captured
        // from the application's shadow, not from an activity.
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static RecyclerView chapters(DetailActivity detail, int count) {
        // A one-element array lets the lambda below store the list it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // The fragment may not have created its view yet, so every poll rescans all fragments
            // until a ChapterFragment with a view appears.
            for (Fragment f : detail.getSupportFragmentManager().getFragments())
                if (f instanceof ChapterFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerview);
            // Both conditions must hold: with chapters(detail, 4) the wait ends only once the list
            // exists and its adapter holds exactly 4 chapters.
            return list[0] != null && list[0].getAdapter().getItemCount() == count;
        });
        // Once the data has arrived, idling lets the list lay out its rows so that
        // findViewHolderForAdapterPosition returns a holder instead of null.
        idle();
        return list[0];
    }

    /** Opens the reader from the detail's chapter list, as a tap on the row does. */
    private StreamReaderActivity read(DetailActivity detail, RecyclerView list, int position, int pages) {
        // The position is an adapter position in a newest-first list, so with 3 chapters position
        // 1 is chapter 2; the row must already be laid out or this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(StreamReaderActivity.class.getName(), intent.getComponent().getClassName());
        StreamReaderActivity reader = Robolectric.buildActivity(StreamReaderActivity.class, intent).setup().get();
        // pages is the page count of the chapter that was opened; the wait ends once the reader's
        // adapter holds exactly that many items.
        waitFor(() -> reader.adapter.getItemCount() == pages);
        idle();
        return reader;
    }

    private static ImageUrl page(StreamReaderActivity reader, int position) {
        // Reader items are DataItemPlain wrappers whose data is the ImageUrl; an item of any other
        // type at that position fails the cast.
        return (ImageUrl) ((DataItemPlain) reader.adapter.getItem(position)).getData();
    }

    /** Scrolls to the last page and drags on past it, as a reader at the end of the list does. */
    private static void dragPastTheEnd(RecyclerView list) {
        // The list is scrolled to its last item first, so the drag that follows starts from the
        // end of the loaded pages.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        // The finger goes down at the centre, moves 150 px up and lifts there, which pushes the
        // content past its last item.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 150, 0));
        idle();
    }

    /** The drawee's image request is fetched, decoded and set on the view (NATIVE graphics decode as a device does). */
    private static void assertDecoded(SimpleDraweeView drawee) {
        // With NATIVE graphics the bitmap is really decoded, so hasImage turns true only after
        // fetch, decode and set have all finished.
        waitFor(() -> drawee.getHierarchy().hasImage());
        assertTrue(drawee.getHierarchy().hasImage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailListsChaptersNewestFirstAndShowsTheCover() {
        DetailActivity detail = detail(3);
        RecyclerView list = chapters(detail, 4);
        // The adapter is read through BaseQuickAdapter's backing data list rather than through the
        // views, so all rows are checked even if they are not laid out.
        List<?> data = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // With 4 chapters the first row holds index 4 and the last holds index 1, which is what
        // newest first means here.
        assertEquals(4, ((Chapter) data.get(0)).index);
        assertEquals(1, ((Chapter) data.get(3)).index);

        detail.findViewById(R.id.cover).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        ImageShowActivity images = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        ViewPager pager = images.findViewById(R.id.pager_image_show);
        // The cover opens the viewer with exactly one image.
        assertEquals(1, pager.getAdapter().getCount());
        assertDecoded((SimpleDraweeView) pager.getChildAt(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingAChapterShowsItsPagesAndRecordsHistory() {
        HistoryDao histories = DatabaseMaster.instance().getHistoryDao();
        histories.deleteAll();
        for (int i = 0; i < 25; i++) // a full history; comic 101 was read longest ago
            histories.insert(new History(null, 100 + i, null, null, "Comic", null, null, 1, null, 0f, null, null, 0L, i == 0 ? 5000L : 1000L + i));
        DetailActivity detail = detail(2);
        RecyclerView list = chapters(detail, 3);
        // Position 1 in the newest-first list of 3 is chapter 2.
        StreamReaderActivity reader = read(detail, list, 1, 3); // chapter 2 has 3 pages
        assertEquals(2, page(reader, 0).getChapterIndex());
        assertEquals(3, page(reader, 2).getNum());
        assertDecoded(reader.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reader_image_view));

        History history = DatabaseMaster.instance().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq(2)).unique();
        assertNotNull(history);
        assertEquals(2, (int) history.getIndex());
        // Reading comic 2 added its record, yet the count stays at 25 and comic 101 is gone, so
        // the new record pushed out the oldest one.
        assertNull(histories.queryBuilder().where(HistoryDao.Properties.ComicId.eq(101)).unique());
        assertEquals(25, histories.count());
        // The reading position is also stored per source, with the same chapter index.
        SourceHistory source = DatabaseMaster.instance().getSourceHistoryDao().queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(2)).unique();
        assertEquals(2, (int) source.getIndex());
    }

    @Test
    public void theEndOfAChapterLoadsTheNextUntilNoneIsLeft() {
        DetailActivity detail = detail(1);
        RecyclerView list = chapters(detail, 2);
        // Position 1 of 2 is chapter 1 (4 pages); the next chapter, with 5 pages, is appended
        // behind it, so the count reaches 4 + 5 = 9.
        StreamReaderActivity reader = read(detail, list, 1, 4); // chapter 1 (4 pages), then chapter 2 (5)
        dragPastTheEnd(reader.recyclerView);
        waitFor(() -> reader.adapter.getItemCount() == 9);
        assertEquals(1, page(reader, 0).getChapterIndex());
        assertEquals(2, page(reader, 8).getChapterIndex());
        assertEquals(5, page(reader, 8).getNum());

        // Past the last chapter a further drag only shows the no_more_data toast and adds nothing.
        dragPastTheEnd(reader.recyclerView);
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(9, reader.adapter.getItemCount());
    }

    @Test
    public void theNextChapterLoadsAgainAfterAFailedLoad() {
        DetailActivity detail = detail(1);
        StreamReaderActivity reader = read(detail, chapters(detail, 2), 1, 4);
        // Nothing listens on port 1 of the loopback address, so the next-chapter request fails at
        // once.
        AppConfig.setApiHost("http://127.0.0.1:1/"); // the network is down
        dragPastTheEnd(reader.recyclerView);
        waitFor(() -> reader.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        // With the server's address restored, a second drag past the end loads the same chapter
        // the failed attempt was after.
        AppConfig.setApiHost(server.getBaseUrl());
        dragPastTheEnd(reader.recyclerView);
        waitFor(() -> reader.adapter.getItemCount() == 9);
        assertEquals(9, reader.adapter.getItemCount());
    }

    /** The menu's callback is nullable: without one, a seek only moves the bar. */
    @Test
    public void theSeekBarOfAMenuWithoutCallbackMoves() {
        SeekBar seek = new ReaderMenu(new ContextThemeWrapper(app, R.style.AppTheme)).findViewById(R.id.progressBar);
        // With max 5 the seek bar's key step is max(1, round(5 / 20)) = 1, so a single DPAD_RIGHT
        // moves the progress from 0 to 1.
        seek.setMax(5);
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, seek.getProgress());
    }
}
