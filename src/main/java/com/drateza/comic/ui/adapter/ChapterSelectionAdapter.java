/*
 * Shows a list of chapters, each paired with a selection flag, as ChapterButton cells; convert
 * passes every bound item to bindChapter, which labels the button with the chapter's short name
 * relative to comicName and draws downloaded chapters differently from selectable ones.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Pair;
import com.drateza.comic.ui.customview.ChapterButton;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class ChapterSelectionAdapter extends BaseClearableAdapter<Pair<Chapter, Boolean>, BaseViewHolder> {

  /**
   * Stays empty until setComicName is called; short names are built from it, so set it before
   * items are bound.
   */
  private String comicName = "";

  public ChapterSelectionAdapter() {
    super(R.layout.item_chapter);
  }

  public RecyclerView.ItemDecoration getItemDecoration() {
    return new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(
          Rect outRect,
          View view,
          RecyclerView parent, RecyclerView.State state) {
        // Three dp on every side gives six dp between neighbouring cells, because each cell adds
        // its own margin.
        int spaceDp = DensityUtils.dpToPx(view.getContext(), 3.0F);
        outRect.set(spaceDp, spaceDp, spaceDp, spaceDp);
      }
    };
  }

  protected void bindChapter(
      BaseViewHolder holder,
      Pair<Chapter, Boolean> item
  ) {
    ChapterButton button = holder.getView(R.id.title);
    button.setText(item.first.getShortName(comicName));
    // A downloaded chapter is always drawn unselected, whatever its flag in item.second says.
    if (item.first.isDownload) {
      button.setDownload(true);
      button.setSelected(false);
    } else {
      button.setDownload(false);
      button.setSelected(item.second);
    }
  }

  public void setComicName(String title) {
    this.comicName = title;
  }

  @Override
  protected void convert(BaseViewHolder holder, Pair<Chapter, Boolean> item) {
    bindChapter(holder, item);
  }

}
