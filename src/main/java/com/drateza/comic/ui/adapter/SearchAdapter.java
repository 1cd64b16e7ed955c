/*
 * Shows search results as cards; YouTube results are bound from their snippet title and
 * high-resolution thumbnail. Items are SearchItem values whose type picks the layout, and convert
 * passes each one to bindSearchItem. createItemDecoration spaces the cards evenly, with a fuller
 * margin at both ends of the list.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drateza.comic.model.SearchItem;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;

public class SearchAdapter extends DecoratedMultiAdapter {

    public SearchAdapter() {
        super(new ArrayList<>());
        addItemType(SearchItem.YOUTUBE_RESULT, R.layout.youtube_item);
        addItemType(SearchItem.FACEBOOK_NATIVE_AD, R.layout.facebook_native_item);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int spaceDp = DensityUtils.dpToPx(view.getContext(), 4.0F);
                // Cards get 4 dp at the sides, and between two cards each one gives half, so the
                // gap matches the outer margin. If dpToPx returns 12, the first card gets 12 above
                // and 6 below, middle cards 6 and 6, and the last 6 and 12. A lone item counts as
                // first, so it gets only half at the bottom. Integer division trims odd values, so
                // 9 gives 4 for each half.
                if (pos == 0) {
                    outRect.set(spaceDp, spaceDp, spaceDp, spaceDp / 2);
                } else if (pos == parent.getAdapter().getItemCount() - 1){
                    outRect.set(spaceDp, spaceDp / 2, spaceDp, spaceDp);
                } else{
                    outRect.set(spaceDp, spaceDp / 2, spaceDp, spaceDp / 2);
                }
            }
        };
    }

    protected void bindSearchItem(BaseViewHolder holder, SearchItem item) {
        switch (holder.getItemViewType()) {
            case SearchItem.YOUTUBE_RESULT:
                // For this view type, getContent must hold a YouTube SearchResult, or the cast
                // throws.
                SearchResult result = (SearchResult) item.getContent();
                holder.setText(R.id.title, result.getSnippet().getTitle())
                        .setText(R.id.chapter_count, "Youtube");
                ImageView imageView = holder.getView(R.id.cover);
                // The high thumbnail is center-cropped into the cover and cached on disk.
                Glide.with(imageView.getContext())
                        .load(result.getSnippet().getThumbnails().getHigh().getUrl())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(imageView);
                break;
            case SearchItem.FACEBOOK_NATIVE_AD:
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object obj) {
        bindSearchItem(holder, (SearchItem) obj);
    }
}
