package com.drateza.comic.util;

import android.content.Context;
import android.util.TypedValue;

import com.drateza.manga.R;

/**
 * Screen density and theme helpers.
 */
public class DensityUtils {

    /**
     * Pixels for the given dp, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Math.round rounds halves up, so 1.5 dp at density 3 gives 4.5 and then 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The colorPrimary of the context's theme.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // data holds the resolved colour value, not a resource id. It stays 0 when the theme lacks
        // colorPrimary.
        return value.data;
    }
}
