/*
 * Seek bar that colours its progress and indeterminate drawables with the theme colour from
 * DensityUtils.getThemeColor, but only on devices below API 21. Construction builds one SRC_IN
 * colour filter and applies it to the drawables the superclass has already installed. The two
 * setter overrides apply the same filter to any drawable passed in later, before handing it on.
 */
package com.drateza.comic.ui.customview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.drateza.comic.util.DensityUtils;

public class AppCompatProgressBar extends AppCompatSeekBar {
    /**
     * Built once in init and shared by every drawable tinted afterwards. SRC_IN keeps each
     * drawable's alpha and replaces its colour with the theme colour.
     */
    private PorterDuffColorFilter tintFilter;

    public AppCompatProgressBar(Context context) {
        super(context);
        init(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tintFilter = new PorterDuffColorFilter(DensityUtils.getThemeColor(context), PorterDuff.Mode.SRC_IN);
        // Re-tints whatever drawables the superclass constructor installed, since those were set
        // before this filter existed.
        applyTint(getProgressDrawable());
        applyTint(getIndeterminateDrawable());
    }

    // Only tints manually below API 21
    private void applyTint(@Nullable Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null)
            drawable.setColorFilter(tintFilter);
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        // A null drawable passes through untinted. On API 21 and above the drawable is handed on
        // unchanged.
        applyTint(d);
        super.setIndeterminateDrawable(d);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        applyTint(d);
        super.setProgressDrawable(d);
    }
}
