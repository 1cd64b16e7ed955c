/*
 * Lists YouTube video results as cards, showing each result's title and high-resolution thumbnail
 * but not the count label. Items are SearchItem values whose type picks a layout, and convert
 * hands each one to bindSearchItem. The item decoration gives full 4 dp margins at the ends of the
 * list and half margins between neighbours.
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

public class VideoAdapter extends DecoratedMultiAdapter {

    public VideoAdapter() {
        super(new ArrayList<>());
        addItemType(SearchItem.YOUTUBE_RESULT, R.layout.youtube_item);
        addItemType(SearchItem.FACEBOOK_NATIVE_AD, R.layout.facebook_native_item);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The position decides the vertical margins; the horizontal ones are always the
                // full 4 dp.
                int pos = parent.getChildAdapterPosition(view);
                int spaceDp = DensityUtils.dpToPx(view.getContext(), 4.0F);
                // The halves on both sides of a gap add up to the full spacing. If dpToPx gives 8,
                // the first card gets 8 above and 4 below, inner cards 4 and 4, and the last 4 and
                // 8, so every gap is 8. A list of one card takes the first branch.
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
                // The content is cast to a YouTube SearchResult, so items of this type must carry
                // one.
                SearchResult result = (SearchResult) item.getContent();
                holder.setText(R.id.title, result.getSnippet().getTitle());
                // The chapter_count view in the shared card layout is hidden, so this list shows
                // only the title and thumbnail.
                holder.setVisible(R.id.chapter_count, false);
                ImageView imageView = holder.getView(R.id.cover);
                // Glide center-crops the thumbnail into the cover, caches it on disk and fades it
                // in.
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
