/*
 * Overlay for the reading screen: a top bar and a bottom bar that slide in and out, holding the
 * title, a page seek bar and action buttons. It inflates R.layout.readermenu into itself and acts
 * as the listener for the buttons, the title, the seek bar and the quality popup, reporting to an
 * optional Callback. setData has to run before show or a favourite click, because both query the
 * favourites table by comic.comicId. The visible flag is saved with the instance state and
 * restored as plain visibility without animation. Touches near the top or bottom edge are consumed
 * for the whole gesture.
 */
package com.drateza.comic.ui.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.FavoriteDao;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.manga.R;

import java.util.Locale;

public class ReaderMenu extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * onMenuItemSelected receives a view id or a quality menu item id. onPageChanged comes from
     * setPage, and onSeekTo comes only from user drags on the seek bar.
     */
    public interface Callback {
        void onMenuItemSelected(int id);
        void onMenuVisibilityChanged(boolean visible);
        void onPageChanged(int page);
        void onSeekTo(int page);
    }

    private TextView titleView;
    private AppCompatSeekBar pageSeekBar;

    /**
     * show and hide check this first, so repeated calls neither re-animate nor re-notify. It
     * changes at once, before any animation ends.
     */
    private boolean menuVisible;
    /**
     * Pixel size of activity_vertical_margin. The top edge zone is one margin tall and the bottom
     * zone two.
     */
    private int margin;
    /**
     * Set by an ACTION_DOWN inside an edge zone and kept until UP or CANCEL, so the rest of that
     * gesture is consumed here.
     */
    private boolean touchInMargin;
    private PopupMenu qualityMenu;
    /**
     * Order matters: index 1 is the favourite button whose icon updateFavoriteIcon swaps, and
     * index 4 anchors the quality popup.
     */
    private ImageView[] actionButtons;

    @Nullable
    private Callback callback;

    /**
     * Index 0 is the top bar, which slides upward out of view, and index 1 is the bottom bar,
     * which slides downward.
     */
    private View[] bars;

    private Chapter chapter;
    private Comic comic;

    /**
     * Example: formatPageCount(3, 20) returns "3/20", using the default locale.
     */
    public static String formatPageCount(int current, int total) {
        return formatString("%d/%d", current, total);
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Used as the start action in show, so the bars become visible as soon as they begin sliding
     * in.
     */
    private final Runnable showBarsAction = new Runnable() {
        @Override
        public void run() {
            bars[0].setVisibility(VISIBLE);
            bars[1].setVisibility(VISIBLE);
        }
    };
    /**
     * Used as the end action in hide, so the bars stay visible while sliding out. INVISIBLE keeps
     * their size for the next show's starting offsets.
     */
    private final Runnable hideBarsAction = new Runnable() {
        @Override
        public void run() {
            bars[0].setVisibility(INVISIBLE);
            bars[1].setVisibility(INVISIBLE);
        }
    };

    public ReaderMenu(Context context) {
        super(context);
        init(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        menuVisible = false;
        // Attaching to this layout adds the inflated views as direct children. Every findViewById
        // below expects the layout to provide that id.
        LayoutInflater.from(context).inflate(R.layout.readermenu, this, true);
        margin = getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);

        titleView = (TextView) findViewById(android.R.id.title);
        pageSeekBar = (AppCompatSeekBar) findViewById(R.id.progressBar);
        pageSeekBar.setOnSeekBarChangeListener(this);
        bars = new View[] { findViewById(R.id.menu_top), findViewById(R.id.menu_bottom) };

        actionButtons = new ImageView[] {
                (ImageView) findViewById(android.R.id.home),
                (ImageView) findViewById(R.id.menuitem_unfavourite),
                (ImageView) findViewById(R.id.menuitem_rotation),
                (ImageView) findViewById(R.id.menuitem_settings),
                (ImageView) findViewById(R.id.menuitem_change_quality)
        };

        for (ImageView button : actionButtons) {
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
        }

        titleView.setOnClickListener(this);
        // The popup is anchored to actionButtons[4], the change-quality button that opens it.
        qualityMenu = new PopupMenu(context, actionButtons[4]);
        qualityMenu.inflate(R.menu.change_quality);
        qualityMenu.setOnMenuItemClickListener(this);
        // Closing the quality popup, by choosing an item or otherwise, hides the whole menu.
        qualityMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                hide();
            }
        });

        Menu menu = qualityMenu.getMenu();
        // Normal quality starts checked. onMenuItemClick keeps exactly one of the two options
        // checked after that.
        menu.findItem(R.id.normal_def).setChecked(true);
    }

    /**
     * Looks up the favourite row for comic.comicId, where null means there is none. If missing, it
     * inserts a row copied from the comic's fields with score 0 and the current time. If present,
     * it deletes the row. Either way it shows a short toast.
     */
    private void toggleFavorite() {
        DatabaseMaster master = DatabaseMaster.instance();
        FavoriteDao dao = master.getFavoriteDao();
        Favorite favorite = dao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(comic.comicId)).unique();
        if (favorite == null) {
            favorite = new Favorite();
            favorite.setComicId(comic.comicId);
            favorite.setCoverUrl(comic.cover);
            favorite.setTitle(comic.name);
            favorite.setAuthor(comic.author);
            favorite.setDesc(comic.description);
            favorite.setGenre(comic.genre);
            favorite.setStatus(comic.status);
            favorite.setTrackUrl(comic.trackUrl);
            favorite.setScore(0);
            favorite.setCreateTime(System.currentTimeMillis());
            dao.insert(favorite);
            Toast.makeText(ComicApplication.instance, "收藏成功", Toast.LENGTH_SHORT).show();
        }
        else {
            dao.delete(favorite);
            Toast.makeText(ComicApplication.instance, "从收藏列表中移除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the query again on each call, so the icon follows the database even if the row changed
     * elsewhere. A filled icon means a row exists and an outline means none.
     */
    public void updateFavoriteIcon() {
        DatabaseMaster master = DatabaseMaster.instance();
        FavoriteDao dao = master.getFavoriteDao();
        Favorite favorite = dao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(comic.comicId)).unique();
        actionButtons[1].setImageResource(favorite != null ? R.drawable.ic_favorite_light : R.drawable.ic_favorite_outline_light);
    }

    public void setPage(int page) {
        // The callback hears about the page before the title and seek bar change.
        if (callback != null)
            callback.onPageChanged(page);

        String title = "";
        int count = 0;
        // Without a chapter, or with null pages, count stays 0 and the title is empty. For
        // example, page 5 shows "5/0  " with a seek bar max of 0. A 20-page chapter at page 3
        // shows "3/20  " plus the full name, with max 20 and progress 3.
        if (chapter != null) {
            title = chapter.getFullName();
            if (chapter.pages != null)
                count = chapter.pages.size();
        }
        titleView.setText(formatPageCount(page, count) + "  " + title);
        pageSeekBar.setMax(count);
        // A programmatic change reports fromUser false to onProgressChanged, so it does not fire
        // onSeekTo back.
        pageSeekBar.setProgress(page);
    }

    public void setChapter(Chapter chapter, int page) {
        // Only stores the chapter. The title and seek bar change on the next setPage.
        this.chapter = chapter;
    }

    public void show() {
        // The favourite icon is refreshed even when the menu is already visible, because this runs
        // before the visibility check.
        updateFavoriteIcon();
        if (menuVisible) return;
        menuVisible = true;
        requestLayout();
        if (callback != null)
            callback.onMenuVisibilityChanged(true);

        final long duration = 250;
        // Each bar starts off screen by its own height, the top one above and the bottom one
        // below, then slides to 0 over 250 ms. Both animations share the start action, so both
        // bars are set visible twice.
        bars[0].setTranslationY(-bars[0].getHeight());
        bars[1].setTranslationY(bars[1].getHeight());
        ViewPropertyAnimatorCompat anim[] = {
                ViewCompat.animate(bars[0]).translationY(0f).setDuration(duration).withStartAction(showBarsAction),
                ViewCompat.animate(bars[1]).translationY(0f).setDuration(duration).withStartAction(showBarsAction)
        };
        anim[0].start();
        anim[1].start();
    }

    public void hide() {
        // The flag and the callback change at once. The bars turn invisible only when their 250 ms
        // slide back off screen ends.
        if (!menuVisible) return;
        menuVisible = false;
        if (callback != null)
            callback.onMenuVisibilityChanged(false);

        final long duration = 250;
        ViewPropertyAnimatorCompat anim[] = {
                ViewCompat.animate(bars[0]).translationY(-bars[0].getHeight()).setDuration(duration).withEndAction(hideBarsAction),
                ViewCompat.animate(bars[1]).translationY(bars[1].getHeight()).setDuration(duration).withEndAction(hideBarsAction)
        };
        anim[0].start();
        anim[1].start();
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    @Override
    public void onClick(View v) {
        // Only the change-quality case opens the popup, and the favourite button works locally
        // without notifying the callback. Home, rotation, settings and the title all reach
        // onMenuItemSelected with the view id.
        switch (v.getId()) {
            case R.id.menuitem_settings:
                if (callback != null)
                    callback.onMenuItemSelected(v.getId());
                break;
            case R.id.menuitem_change_quality:
                qualityMenu.show();
                if (callback != null)
                    callback.onMenuItemSelected(v.getId());
                break;
            case R.id.menuitem_unfavourite:
                // The toggle writes first and the icon is then read back from the database, so it
                // shows the stored result.
                toggleFavorite();
                updateFavoriteIcon();
                break;
            default:
                if (callback != null)
                    callback.onMenuItemSelected(v.getId());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof ImageView) {
            CharSequence line = v.getContentDescription();
            Toast toast = Toast.makeText(v.getContext(), line, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Menu menu = qualityMenu.getMenu();
        MenuItem target = menu.findItem(item.getItemId());
        switch (item.getItemId()) {
            case R.id.hight_def:
                menu.findItem(R.id.normal_def).setCheckable(false).setChecked(false);
                if (target.isChecked())
                    return true;
                target.setCheckable(true).setChecked(true);
                break;
            case R.id.normal_def:
                menu.findItem(R.id.hight_def).setCheckable(false).setChecked(false);
                if (target.isChecked())
                    return true;

                target.setCheckable(true).setChecked(true);
                break;
        }
        if (callback != null)
            callback.onMenuItemSelected(item.getItemId());
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded, which keeps the setProgress call in setPage from turning
        // into a seek.
        if (fromUser) {
            progress = pageSeekBar.getProgress();
            if (callback != null)
                callback.onSeekTo(progress);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A parcel that is not a SavedState goes to the superclass only.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Visibility is set directly, with no animation and no callback. Hidden bars become GONE
        // rather than INVISIBLE here.
        menuVisible = savedState.menuVisible;
        bars[0].setVisibility(menuVisible ? VISIBLE : View.GONE);
        bars[1].setVisibility(menuVisible ? VISIBLE : View.GONE);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only menuVisible is stored, on top of the superclass state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.menuVisible = menuVisible;
        return state;
    }

    /**
     * menuVisible is written as one byte after the superclass fields, 1 for true and 0 for false.
     * The Parcel constructor reads them back in the same order.
     */
    static class SavedState extends BaseSavedState {
        boolean menuVisible;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            menuVisible = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte)(menuVisible ? 1 : 0));
        }

        /**
         * Parcelable uses this field to rebuild saved states. createFromParcel and newArray
         * delegate to the two helper methods.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createSavedState(Parcel in) {
                return new SavedState(in);
            }
            public SavedState[] newSavedStateArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return createSavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return newSavedStateArray(size);
            }
        };
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            // Any DOWN hides a visible menu first. Example with margin 16 and height 1000: y = 10
            // is in the top zone; y = 975 leaves 25 < 32, so it is in the bottom zone; y = 500 is
            // in neither and falls through.
            case MotionEvent.ACTION_DOWN:
                if (menuVisible) hide();
                // touches near the top or bottom edge are consumed here
                if (event.getY() < margin || getHeight() - event.getY() < margin * 2) {
                    touchInMargin = true;
                    return true;
                }
                // fall through
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                // Once set, MOVE and HOVER_MOVE events are consumed. A DOWN outside the zones
                // reaches here with the flag cleared, so it goes to the superclass.
                if (touchInMargin) return true;
                touchInMargin = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is cleared before the return, so UP and CANCEL themselves go to the
                // superclass.
                touchInMargin = false;
                break;
        }
        return touchInMargin || super.onTouchEvent(event);
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public void setData(Comic comic) {
        // Has to run before show, updateFavoriteIcon or a favourite click, since they read
        // comic.comicId. The title shows only the comic name until the next setPage.
        this.comic = comic;
        titleView.setText(comic.name);
    }
}
