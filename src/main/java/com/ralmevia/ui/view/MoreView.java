/*
 * View contract for delivering paged wallpaper results and load errors.
 */
package com.ralmevia.ui.view;

import com.drateza.comic.ui.view.BaseView;
import com.ralmevia.model.WallpaperPage;

public interface MoreView extends BaseView {

    void showWallpaperPage(WallpaperPage wallpaperPage, boolean isReset);

    void showError(Throwable e);
}
