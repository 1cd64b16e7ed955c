/*
 * Binds the cells of a subject's wallpaper grid, where each TypedContentItemAlt's type picks the
 * cell: a wallpaper tile (1), a hosted native ad view (2) or an ad product card (3). Wallpaper
 * tiles show a view count with an eye icon, a tag for paid items and a cover loaded through Glide.
 * The decoration spaces items 4dp at the sides, with full spacing at the list's outer ends and
 * half spacing between neighbours.
 */
package com.ralmevia.ui.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateza.comic.model.Ad;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.ui.item.TypedContentItemAlt;

import java.util.ArrayList;

public class WallpaperAdapter extends DecoratedMultiAdapter {

    public WallpaperAdapter() {
        super(new ArrayList<>());
        addItemType(1, R.layout.wallpaper_item);
        addItemType(3, R.layout.ad_item);
        addItemType(2, R.layout.ad);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int space = DensityUtils.dpToPx(view.getContext(), 4);
                // Half gaps on two neighbours add up to one full gap. Example: at 8px per 4dp, the
                // first item gets top 8 and bottom 4, middle items get 4 and 4, and the last gets
                // 4 and 8. A single item matches position 0 first, so its bottom is 4.
                if (position == 0) {
                    outRect.set(space, space, space, space / 2);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(space, space / 2, space, space);
                } else {
                    outRect.set(space, space / 2, space, space / 2);
                }
            }
        };
    }

    protected void bindItem(BaseViewHolder holder, TypedContentItemAlt item) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1:
                Wallpaper wallpaper = (Wallpaper) item.getData();
                // Tiles never show the title, though its text is still set.
                holder.setVisible(R.id.title, false);
                // A price of 0 leaves the price label empty, and any other price shows vip.
                holder.setText(R.id.title, wallpaper.title).setText(R.id.hot, String.valueOf(wallpaper.hot)).setText(R.id.price, wallpaper.price == 0 ? "" : "vip");
                TextView hot = (TextView) holder.getView(R.id.hot);
                hot.setCompoundDrawablePadding(4);
                Drawable drawable = hot.getResources().getDrawable(R.drawable.ic_eye);
                // setCompoundDrawables draws nothing without bounds, so the icon gets its
                // intrinsic size; the padding of 4 is in pixels.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                hot.setCompoundDrawables(drawable, null, null, null);
                ImageView cover = (ImageView) holder.getView(R.id.cover);

                // An empty cover skips loading and clears what a reused row last had.
                if (!TextUtils.isEmpty(wallpaper.cover)) {

                    GlideUrl glideUrl = new GlideUrl(wallpaper.cover);

                    Glide.with(cover.getContext()).load(glideUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(cover);

                } else {
                    Glide.clear(cover);
                }
                break;

            case 3: {
                Ad ad = (Ad) item.getData();
                // Unlike AdGridAdapter, ad cards show price and sales even when they are zero.
                holder.setText(R.id.title, ad.title).setText(R.id.price, "¥" + String.valueOf(ad.price)).setText(R.id.sales, "销量" + String.valueOf(ad.sales));
                ImageView adCover = (ImageView) holder.getView(R.id.cover);
                // Only the first image is used; an empty list makes get(0) throw.
                String coverUrl = ad.images.get(0);
                Glide.with(adCover.getContext()).load(coverUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(adCover);
                break;
            }

            case 2:
                ViewGroup adContainer = (ViewGroup) holder.getView(R.id.ad_container);
                // Emptying the container drops the view a reused holder held. The native ad view
                // is then detached from any earlier container, because a view can have only one
                // parent.
                adContainer.removeAllViews();

                View nativeAdView = (View) item.getData();
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeAllViews();
                }

                adContainer.addView(nativeAdView);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (TypedContentItemAlt) item);
    }
}
