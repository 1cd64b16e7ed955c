package com.drateza.comic.util;

/**
 * Text of a download's progress.
 */
public class ProgressUtil {

    /**
     * "progress/max", e.g. "3/20".
     */
    public static String formatProgress(int progress, int max) {
        // Neither value is checked, so (5, 0) gives "5/0".
        return progress + "/" + max;
    }
}
