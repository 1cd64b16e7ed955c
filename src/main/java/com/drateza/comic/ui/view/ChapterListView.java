/*
 * View that receives a list of chapters to display, on top of BaseView.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.Chapter;

import java.util.ArrayList;

public interface ChapterListView extends BaseView {

  void showChapters(ArrayList<Chapter> chapters);
}
