/*
 * View contract the home presenter calls to show the feature page, errors and loading, and to open
 * wallpapers or subjects.
 */
package com.ralmevia.ui.view;

import com.drateza.comic.model.Subject;
import com.drateza.comic.ui.view.BaseView;
import com.drateza.comic.model.FeaturePage;
import com.ralmevia.model.Wallpaper;

public interface HomeView extends BaseView {

    void showFeaturePage(FeaturePage featurePage);

    void openWallpaper(Wallpaper wallpaper);

    void openSubject(Subject subject);

    void showError(Throwable e);

    void showLoading();
}
