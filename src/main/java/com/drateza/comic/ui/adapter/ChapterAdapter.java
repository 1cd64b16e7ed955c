/*
 * Shows a comic's chapters as cards and marks one of them as selected. selectedIndex holds a
 * chapter's own index field, not a list position, so every lookup goes through
 * findPositionOfChapter, which scans the loaded items for a match. setSelectedIndex and
 * setHighlightColor refresh only the rows they affect. bindChapter paints the matching row with
 * the highlight color and white text, and shortens each title against the value last passed to
 * setComicTitle.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.model.Chapter;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class ChapterAdapter extends BaseClearableAdapter {
    private int highlightColor;
    /**
     * -1 means nothing is selected, as long as no chapter carries index -1.
     */
    private int selectedIndex = -1;
    private String comicTitle;
    public ChapterAdapter() {
        super(R.layout.chapter_item);

    }
    /**
     * Gives every card a 3 dp margin on all four sides, so neighbouring cards sit 6 dp apart.
     */
    public RecyclerView.ItemDecoration createSpacingDecoration(){
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int space = DensityUtils.dpToPx(view.getContext(),3);
                outRect.set(space, space, space, space);
            }
        };
        return itemDecoration;
    }
    public void setSelectedIndex(int index){
        if(index != selectedIndex){
            int oldIndex = selectedIndex;
            this.selectedIndex = index;
            // Both the new row and the old row are rebound, so the highlight moves without
            // refreshing the whole list.
            notifyItemChanged(findPositionOfChapter(selectedIndex));
            notifyItemChanged(findPositionOfChapter(oldIndex));
        }
    }
    protected void bindChapter(BaseViewHolder helper, Chapter item) {

        CardView container = helper.getView(R.id.card);
        TextView title = helper.getView(R.id.title);


        title.setText(item.getShortName(comicTitle));

        if(helper.getAdapterPosition() == findPositionOfChapter(selectedIndex)){
            // A highlight color of 0 counts as unset and falls back to the default card
            // background, while the text still turns white.
            container.setCardBackgroundColor((highlightColor != 0)? highlightColor :
                            container.getResources().getColor(R.color.chapter_item_default_bg));
            title.setTextColor(container.getResources().getColor(R.color.white));
        }else{
            container.setCardBackgroundColor(container.getResources().getColor(R.color.chapter_item_default_bg));
            title.setTextColor(container.getResources().getColor(R.color.black_87));
        }

    }

    public void setComicTitle(String title){
        this.comicTitle = title;
    }
    public void setHighlightColor(int color){
        this.highlightColor = color;
        notifyItemChanged(findPositionOfChapter(selectedIndex));
    }
    /**
     * Scans from the top, so the first item with a matching index wins, and the cost grows with
     * the list size. It returns Integer.MIN_VALUE when no item matches or when a cast or lookup
     * throws; no adapter position equals that value.
     */
    public int findPositionOfChapter(int chapterIndex){
        try {
            for(int i=0;i<getItemCount();i++){
                Chapter data = (Chapter) getItem(i);
                if(data.index == chapterIndex){
                    return i;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return Integer.MIN_VALUE;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChapter(helper,(Chapter)item);
    }
}
