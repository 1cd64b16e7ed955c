/*
 * Continuous-scroll version of the reader that turns RecyclerView scroll events into chapter
 * changes and page progress. One scroll listener is attached in initViews and handles both jobs.
 * When scrolling stops at either end of the list, it asks the presenter to load the next or
 * previous chapter. On every scroll, it compares the first visible image item with the one seen
 * last time to find a chapter boundary and to update currentPage. The field lastVisiblePosition is
 * shared by the listener, showPages and getCurrentItemIndex. Orientations 0 and 1 move forward
 * with positive dx or dy, while orientation 2 reverses the horizontal direction.
 */
package com.drateza.comic.ui.activity;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.ui.adapter.item.DataItemPlain;
import com.drateza.comic.ui.view.ReaderView;
import com.drateza.comic.ui.customview.ReaderMenu;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;

import java.util.List;

public class StreamReaderActivity extends ReaderActivity implements View.OnClickListener, ReaderView, ReaderMenu.Callback {

    /**
     * Adapter position of the image item last handled by onScrolled; getCurrentItemIndex reads it
     * back.
     */
    private int lastVisiblePosition;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the idle state acts, so chapter loads are asked for once a drag or fling has
            // ended, not during the motion.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // At the very top, with item 0 visible and no upward scroll left (-1), a
                    // previous-chapter load is requested, but only when keepScreenOn is set.
                    if (keepScreenOn && layoutManager.findFirstVisibleItemPosition() == 0 && !ViewCompat.canScrollVertically(recyclerView, -1)) {
                        presenter.loadPrevChapter();
                    }

                    // The same check at the bottom: the last adapter item is visible and no
                    // downward scroll is left, gated by smoothScroll.
                    if (smoothScroll && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                        presenter.loadNextChapter();
                    }
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    return;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                // The first visible item decides the current page. Items that are not images are
                // skipped, and any cast or lookup failure falls to the catch below, where it is
                // only logged.
                int position = layoutManager.findFirstVisibleItemPosition();
                if (((DataItemPlain) adapter.getItem(position)).getData() instanceof ImageUrl) {
                    // Work is done only when the first visible position changes, so small scrolls
                    // within one page do nothing.
                    if (position != lastVisiblePosition) {

                        ImageUrl currentImageUrl = (ImageUrl) ((DataItemPlain) adapter.getItem(position)).getData();
                        ImageUrl lastImageUrl = (ImageUrl) ((DataItemPlain) adapter.getItem(lastVisiblePosition)).getData();
                        // If the chapter index differs between the previous and the current item,
                        // a chapter boundary was crossed, and the sign of dx or dy gives the
                        // direction.
                        if (lastImageUrl.getChapterIndex() != currentImageUrl.getChapterIndex()) {
                            // The scroll direction that means "forward" depends on the reading orientation
                            switch (orientation) {
                                case 0:
                                    if (dx > 0) {
                                        presenter.toNextChapter();
                                    } else if (dx < 0) {
                                        presenter.toPrevChapter();
                                    }
                                    break;

                                case 1:
                                    if (dy > 0) {
                                        presenter.toNextChapter();
                                    } else if (dy < 0) {
                                        presenter.toPrevChapter();
                                    }
                                    break;

                                // Example: in orientation 2, a scroll with dx = -30 across a
                                // boundary calls toNextChapter, the opposite of orientation 0.
                                case 2:
                                    if (dx > 0) {
                                        presenter.toPrevChapter();
                                    } else if (dx < 0) {
                                        presenter.toNextChapter();
                                    }
                                    break;
                            }
                        }
                        // The page number and position are stored even without a chapter change,
                        // so updateProgress reports the page now at the top.
                        currentPage = currentImageUrl.getNum();
                        lastVisiblePosition = position;
                        updateProgress();
                    }
                }
            } catch (Exception e) {
                Logger.warn(StreamReaderActivity.class.getSimpleName(), "onScrolled exception = %s", e.getMessage());
            }
        }
    };

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected void scrollBackward(RecyclerView recyclerView) {
        // Scrolls back by one full screen. That is the screen height for orientation 1, a negative
        // width for 0, and a positive width for 2, because orientation 2 runs the other way
        // horizontally.
        int orientation = getOrientation();
        if (orientation == 1) {
            recyclerView.smoothScrollBy(0, -AppUtils.getScreenHeight(getApplication()));
        } else if (orientation == 0) {
            recyclerView.smoothScrollBy(-AppUtils.getScreenWidth(getApplication()), 0);
        } else if (orientation == 2) {
            recyclerView.smoothScrollBy(AppUtils.getScreenWidth(getApplication()), 0);
        }
    }

    @Override
    public void showPages(List<DataItemPlain> pages) {
        super.showPages(pages);

        // Replaces the initial 0 with the page count, so 20 loaded pages give 20 and a first
        // visible position of 0 still counts as a change in onScrolled. This happens only while
        // the field is still 0.
        if (lastVisiblePosition == 0) {
            lastVisiblePosition = pages.size();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stream_reader;
    }

    @Override
    protected void scrollForward(RecyclerView recyclerView) {
        // Same mapping as scrollBackward with every sign flipped.
        int orientation = getOrientation();
        if (orientation == 1) {
            recyclerView.smoothScrollBy(0, AppUtils.getScreenHeight(getApplication()));
        } else if (orientation == 0) {
            recyclerView.smoothScrollBy(AppUtils.getScreenWidth(getApplication()), 0);
        } else if (orientation == 2) {
            recyclerView.smoothScrollBy(-AppUtils.getScreenWidth(getApplication()), 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registered after the superclass sets up the views, since the listener reads the
        // inherited layoutManager and adapter on each event.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onSeekTo(int page) {
        super.onSeekTo(page);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Decoration type 1 is set before the optional divider decoration is created from the
        // adapter.
        adapter.setDecorationType(1);
        if (showDivider) {
            recyclerView.addItemDecoration(adapter.createItemDecoration());
        }
    }

    @Override
    protected int getCurrentItemIndex() {
        // The current item is the last position recorded by the scroll listener, not a fresh query
        // of the layout.
        return lastVisiblePosition;
    }
}
