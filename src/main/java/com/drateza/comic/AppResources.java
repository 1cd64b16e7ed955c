package com.drateza.comic;

import com.drateza.manga.R;

/**
 * The attribute sets that the app's custom views read.
 */
public final class AppResources {

    public static final class StyleableAttrs {
        public static final int[] ChapterButton = R.styleable.ChapterButton;
    }
}
