package com.drateza.comic.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ReaderPresenter;
import com.drateza.comic.ui.adapter.ReaderAdapter;
import com.drateza.comic.ui.adapter.item.DataItemPlain;
import com.drateza.comic.ui.customview.DragListener;
import com.drateza.comic.ui.customview.PreCacheLayoutManager;
import com.drateza.comic.ui.customview.ReaderMenu;
import com.drateza.comic.ui.view.ReaderView;
import com.drateza.manga.R;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Base of the reader screens. It opens the "Comic" extra at its "ChapterIndex" (a position in
 * comic.chapters, newest chapter first) and keeps the history of "OriginComicId". A tap in the
 * middle of the screen shows the menu, a tap on the left or right third scrolls back or forward.
 */
public abstract class ReaderActivity extends BaseActivity implements View.OnClickListener, ReaderView, ReaderMenu.Callback {
    protected ReaderPresenter presenter;
    protected ReaderAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ReaderMenu readerMenu;
    private View progressView;
    private View retryView;

    /* 0 left to right, 1 top to bottom, 2 right to left */
    protected int orientation = 1;
    /* number of the page shown, from 1 */
    protected int currentPage = 1;
    /* the screen stays on, and reaching the start of the list loads the previous chapter */
    protected boolean keepScreenOn = true;
    /* reaching the end of the list loads the next chapter */
    protected boolean smoothScroll = true;
    /* pages are drawn with a gap between them */
    protected boolean showDivider = true;

    private Comic comic;
    private Chapter chapter;
    private int originComicId;
    private float touchX;
    private float touchY;
    /**
     * Set when the menu hides. The next touch start moves it into touchHidMenu and clears it, so
     * it affects that one tap only.
     */
    private boolean menuHiddenByTouch;
    private boolean touchHidMenu;

    public static Class<?> getReaderClass() {
        return StreamReaderActivity.class;
    }

    protected abstract void scrollBackward(RecyclerView recyclerView);

    protected abstract void scrollForward(RecyclerView recyclerView);

    /**
     * LinearLayoutManager returns RecyclerView.NO_POSITION (-1) while no item is laid out.
     */
    protected int getCurrentItemIndex() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Taps on a page: a touch that ends where it started is a tap, a longer one is the list's
     * scroll. The tap that hides the menu (ReaderMenu hides itself on touch) does not show it again.
     */
    private final DragListener tapListener = new DragListener() {
        @Override
        public void onDragStart(float x, float y) {
            touchX = x;
            touchY = y;
            // The flag is read and cleared at touch start, so a menu hidden during this touch is
            // judged by the next one.
            touchHidMenu = menuHiddenByTouch;
            menuHiddenByTouch = false;
        }

        @Override
        public void onDrag(float x, float y) {
        }

        @Override
        public void onDragEnd(float x, float y) {
            // A move past the touch slop on either axis makes the touch a drag, not a tap.
            // Example: with a slop of 24px, a touch that ends 30px to the side does nothing here.
            int slop = ViewConfiguration.get(ReaderActivity.this).getScaledTouchSlop();
            if (Math.abs(x - touchX) > slop || Math.abs(y - touchY) > slop) {
                return;
            }
            // The points are raw screen coordinates from PhotoDraweeView. The center is tested
            // first, so it wins where areas overlap. A tap outside all three areas is ignored.
            if (presenter.centerArea().contains(x, y)) {
                if (!touchHidMenu) {
                    readerMenu.show();
                }
            } else if (presenter.leftArea().contains(x, y)) {
                scrollBackward(recyclerView);
            } else if (presenter.rightArea().contains(x, y)) {
                scrollForward(recyclerView);
            }
        }
    };

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        progressView = findViewById(R.id.progress);
        retryView = findViewById(R.id.retry);
        readerMenu = findViewById(R.id.reader_menu);
        retryView.setOnClickListener(this);
        readerMenu.setCallback(this);
        // Only orientation 1 is vertical. Both 0 and 2 are horizontal, and 2 lays the pages out
        // reversed.
        PreCacheLayoutManager preCacheLayoutManager = new PreCacheLayoutManager(this,
                orientation == 1 ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, orientation == 2);
        // Lays out one page beyond the visible ones ahead of time.
        preCacheLayoutManager.setPreCacheCount(1);
        layoutManager = preCacheLayoutManager;
        recyclerView.setLayoutManager(layoutManager);
        // The flag is only ever added, and only here. Changing keepScreenOn after initViews does
        // not clear it.
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ReaderPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * Sets the reader up: the page adapter with its image controllers goes into the list.
     * Subclasses choose the adapter's mode after this.
     */
    protected void initAdapter() {
        // Starts empty. Pages arrive through appendPages and prependPages.
        adapter = new ReaderAdapter(new ArrayList<DataItemPlain>(), orientation == 1);
        adapter.setNormalController(new PipelineDraweeControllerBuilderSupplier(this));
        adapter.setLongImageController(new PipelineDraweeControllerBuilderSupplier(this));
        adapter.setTapListener(tapListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The "Comic" extra is required, because comic.comicId is read on the next line.
        comic = (Comic) intent.getSerializableExtra("Comic");
        // Without "OriginComicId", history is kept under this comic's own id.
        originComicId = intent.getIntExtra("OriginComicId", comic.comicId);
        readerMenu.setData(comic);
        // The adapter must exist before openComic, whose pages are added to it.
        initAdapter();
        presenter.openComic(comic, intent.getIntExtra("ChapterIndex", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // chapter stays null until showChapter first runs, so nothing is saved before then.
        if (chapter != null) {
            presenter.saveHistory(chapter, originComicId, chapter.index, currentPage);
        }
    }

    protected void updateProgress() {
        readerMenu.setPage(currentPage);
    }

    /**
     * The chapter being read changed: it is recorded in the history, and the intent remembers it
     * for a restart (a rotation opens the reader again).
     */
    @Override
    public void showChapter(Chapter chapter) {
        this.chapter = chapter;
        readerMenu.setChapter(chapter, currentPage);
        // "ChapterIndex" holds a position in comic.chapters, not chapter.index, so the index is
        // converted back. initData reads it again after recreate().
        getIntent().putExtra("ChapterIndex", comic.positionOfIndex(chapter.index));
        presenter.saveHistory(chapter, originComicId, chapter.index, currentPage);
        updateProgress();
    }

    @Override
    public void loadImage(ImageUrl imageUrl, Semaphore semaphore) {
        // -1 when the page is no longer in the adapter; no item is refreshed then.
        int position = adapter.findPositionById(imageUrl.getId());
        if (position != -1) {
            adapter.notifyItemChanged(position);
        }
        // Released on both paths, so a permit is returned even for a page that is gone.
        semaphore.release();
    }

    /**
     * The previous chapter's pages go before the ones shown.
     */
    @Override
    public void showPages(List<DataItemPlain> items) {
        prependPages(items);
    }

    @Override
    public void appendPages(List<DataItemPlain> items) {
        progressView.setVisibility(View.GONE);
        adapter.addData(items);
    }

    @Override
    public void prependPages(List<DataItemPlain> items) {
        progressView.setVisibility(View.GONE);
        // Inserting at 0 shifts the positions of every page already shown.
        adapter.addData(0, items);
    }

    // The presenter calls showLoading while the previous chapter loads, hideLoading when there is
    // none, showEmptyView while the next chapter loads, showRetryView when there is none, and
    // hideRetryView when a load failed.
    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        progressView.setVisibility(View.GONE);
        showToastResource(R.string.no_more_data);
    }

    @Override
    public void hideRetryView() {
        progressView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * The retry view opens the reader again at the chapter being read.
     */
    @Override
    public void onClick(View v) {
        if (v == retryView) {
            // recreate() runs initData on the same intent, which holds the "ChapterIndex" set by
            // showChapter.
            recreate();
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menuitem_rotation:
                // Any orientation other than landscape, including an undefined one, switches to
                // landscape.
                setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.hight_def:
            case R.id.normal_def:
                // High quality draws the pages through the long image controller.
                adapter.setLongImage(id == R.id.hight_def);
                // Rebinds every page so that the pages already shown switch controller too.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onMenuVisibilityChanged(boolean visible) {
        menuHiddenByTouch = !visible;
    }

    @Override
    public void onPageChanged(int page) {
        currentPage = page;
    }

    /**
     * Scrolls to that page of the chapter being read.
     */
    @Override
    public void onSeekTo(int page) {
        // The list can hold pages of several chapters, so both the chapter index and the page
        // number must match. chapter must already be set by showChapter. When no page matches, the
        // position and currentPage stay as they were.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object data = ((DataItemPlain) adapter.getItem(i)).getData();
            if (data instanceof ImageUrl && ((ImageUrl) data).getChapterIndex() == chapter.index
                    && ((ImageUrl) data).getNum() == page) {
                // Offset 0 puts the page at the start edge of the list.
                layoutManager.scrollToPositionWithOffset(i, 0);
                currentPage = page;
                updateProgress();
                return;
            }
        }
    }
}
