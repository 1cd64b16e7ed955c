package com.drateza.comic.callback;

import com.drateza.comic.ComicApplication;

/**
 * Gives the views the application object.
 */
public interface ApplicationProvider {
    /**
     * Views use this to reach the state the application holds.
     */
    ComicApplication getComicApplication();
}
