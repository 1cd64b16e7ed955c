/*
 * View for a tag list, where showTags sets the list and appendTags adds more.
 */
package com.drateza.comic.ui.view;

import com.drateza.comic.model.Tag;

import java.util.List;

public interface TagView extends BaseView {
  void showError(Throwable e);

  void showTags(List<Tag> tags);

  void appendTags(List<Tag> tags);
}
