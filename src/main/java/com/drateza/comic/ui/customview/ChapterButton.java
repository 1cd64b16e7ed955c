/*
 * Text button for a chapter whose text and background change with the selected state and with
 * whether the chapter is downloaded. The strokeColor attribute, black by default, is read once at
 * construction. setDownload updates the downloaded flag and rebuilds both the text colour list and
 * the background drawable, and does nothing when the flag is unchanged.
 */
package com.drateza.comic.ui.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;

public class ChapterButton extends TextView {
    /**
     * The negated attribute id matches any state set that lacks selected, so the two arrays split
     * every state into exactly one of the two cases.
     */
    private static final int[] stateUnselected = { -android.R.attr.state_selected };
    private static final int[] stateSelected = { android.R.attr.state_selected };
    private static final int[] stateActive = { android.R.attr.state_active };
    private int strokeColor;
    /**
     * Read only as the unselected text colour while downloaded. setDownload keeps it equal to
     * strokeColor then and to 0x8A000000 otherwise.
     */
    private int backgroundColor;
    private boolean downloaded;

    public ChapterButton(Context context) {
        this(context, null);
    }

    public ChapterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void updateTextColor() {
        int normalColor = backgroundColor;
        // Chapters that are not downloaded use the black_87 resource instead, so the 0x8A000000
        // value is never used as a text colour.
        if (!downloaded) normalColor = getResources().getColor(R.color.black_87);
        ColorStateList list = new ColorStateList(
                new int[][] { stateUnselected, stateSelected },
                new int[] { normalColor, Color.WHITE });
        setTextColor(list);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Only strokeColor is read from the styled attributes, and the array is recycled right
        // after.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChapterButton, 0, 0);
        strokeColor = array.getColor(R.styleable.ChapterButton_strokeColor, Color.BLACK);
        array.recycle();
        backgroundColor = 0x8A000000;
        setClickable(true);
        // Starting at false means the first setDownload(true) passes the change check and rebuilds
        // both drawables with strokeColor.
        downloaded = false;
        updateTextColor();
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable gd_default = new GradientDrawable();
        gd_default.setCornerRadius(DensityUtils.dpToPx(getContext(), 2));
        // The unselected background always uses this resource colour, whatever the download state;
        // only the text colour reflects downloading.
        int color = getResources().getColor(R.color.chapter_item_default_bg);
        gd_default.setColor(color);

        GradientDrawable gd_activated = new GradientDrawable();
        // Stroke and fill both use strokeColor, so the 1 dp stroke does not show as a separate
        // border. Both shapes get a 2 dp corner radius converted to pixels.
        gd_activated.setStroke(DensityUtils.dpToPx(getContext(), 1), strokeColor);
        gd_activated.setCornerRadius(DensityUtils.dpToPx(getContext(), 2));
        gd_activated.setColor(strokeColor);

        gd_default.setColor(color);

        StateListDrawable background = new StateListDrawable();
        background.addState(stateUnselected, gd_default);
        background.addState(stateSelected, gd_activated);
        // Replaces any background, including one set from XML, each time it runs.
        setBackgroundDrawable(background);
    }

    public void setDownload(boolean downloaded) {
        if (this.downloaded != downloaded) {
            this.downloaded = downloaded;
            // Example: setDownload(true) with strokeColor red makes unselected text red.
            // setDownload(false) brings back the black_87 text colour.
            backgroundColor = downloaded ? strokeColor : 0x8A000000;
            updateTextColor();
            updateBackground();
        }
    }
}
