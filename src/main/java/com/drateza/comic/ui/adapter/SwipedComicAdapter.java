/*
 * Binds a list that mixes comic rows with ads, keyed by item type: 1 is a comic, 3 a product-style
 * ad model, 2 a ready-made ad View, and 4 a native ad layout. Comic rows show a title, a
 * description, a cover fetched with a Referer header, up to four tags and an update badge. The
 * badge compares the row's comic with a fresher copy, looked up by comic id in a separately
 * supplied SparseArray. getComicItems and removeAds filter the shared data list by the same type
 * numbers.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.util.DensityUtils;
import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwipedComicAdapter extends DecoratedMultiAdapter<DataItem, BaseViewHolder> {
    /**
     * Latest known comic data keyed by comic id, read by getComic and by the badge check;
     * setComics replaces it wholesale rather than merging.
     */
    private SparseArray<Comic> comics = new SparseArray<>();

    public SwipedComicAdapter() {
        super(new ArrayList<DataItem>());
        // These type numbers must match the switch in convertItem and the filters in getComicItems
        // and removeAds.
        addItemType(1, R.layout.comic_item_horiz);
        addItemType(3, R.layout.ad_item);
        addItemType(2, R.layout.ad);
        addItemType(4, R.layout.facebook_native_item);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // d is 4dp in pixels. Neighbouring rows each add d/2, so inner gaps total d while
                // the first row's top and the last row's bottom get the full d; with d=8px the
                // edges get 8px and each gap 4+4.
                int pos = parent.getChildAdapterPosition(view);
                int d = DensityUtils.dpToPx(view.getContext(), 4);
                // A single-row list takes this first branch, so its bottom gets only d/2.
                if (pos == 0) {
                    outRect.set(d, d, d, d / 2);
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(d, d / 2, d, d);
                } else {
                    outRect.set(d, d / 2, d, d / 2);
                }
            }
        };
    }

    public Comic getComic(int comicId) {
        return comics.get(comicId);
    }


    /**
     * Only swaps the lookup map without notifying, so rows already bound keep their badge until
     * they are rebound.
     */
    public void setComics(SparseArray<Comic> comics) {
        this.comics = comics;
    }

    protected void convertItem(BaseViewHolder helper, DataItem dataItem) {
        switch (helper.getItemViewType()) {
            case 1:
                // comic
                final Comic comic = (Comic) (dataItem.getData());
                ImageView cover = helper.getView(R.id.cover);
                helper.setText(R.id.title, comic.name)
                        .setText(R.id.desc, TextUtils.isEmpty(comic.description) ? mContext.getString(R.string.default_desc) : comic.description);
                // load img.
                if (!TextUtils.isEmpty(comic.cover)) {
                    // Headers are computed when Glide asks for them: the comic's trackUrl if set,
                    // else a default referrer for its source, else one derived from the cover URL
                    // itself.
                    GlideUrl glideUrl = new GlideUrl(comic.cover, new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            String url;
                            if (TextUtils.isEmpty(comic.trackUrl)) {
                                url = Comic.defaultReferrer(comic.source);
                            } else {
                                url = comic.trackUrl;
                            }
                            headers.put("Referer", TextUtils.isEmpty(url) ? Comic.referrerFromUrl(comic.cover) : url);
                            return headers;
                        }
                    });
                    // DiskCacheStrategy.ALL caches both the source and the transformed image on
                    // disk.
                    Glide.with(cover.getContext()).load(glideUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(cover);
                } else {
                    // Clears any pending request or image left in a recycled row when this comic
                    // has no cover.
                    Glide.clear(cover);
                }
                // render tags
                ViewGroup tagsContainer = helper.getView(R.id.tags_container);
                // Tag views are rebuilt on every bind because the holder may still carry a
                // previous comic's tags.
                tagsContainer.removeAllViews();
                // A single LayoutParams instance is shared by every tag label and always gets the
                // same 4dp side margins.
                ViewGroup.LayoutParams tagLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = DensityUtils.dpToPx(ComicApplication.instance, 4);
                if (comic.tags != null && comic.tags.length > 0) {
                    int i = 0;
                    for (String tag : comic.tags) {
                        // Empty tags are skipped without counting, so at most four non-empty tags
                        // show; tags [a, "", b, c, d, e] render a, b, c and d.
                        if (!TextUtils.isEmpty(tag) && i < 4) {
                            View tagView = LayoutInflater.from(tagsContainer.getContext()).inflate(R.layout.tag, null);
                            TextView tagTextView = tagView.findViewById(R.id.tag);
                            tagTextView.setText((tag));
                            ((LinearLayout.LayoutParams) tagLayout).setMargins(margin, 0, margin, 0);
                            tagTextView.setLayoutParams(tagLayout);
                            tagsContainer.addView(tagView);
                            i++;
                        }
                    }
                } else {
                    // With no tags, a non-empty genre becomes the single tag.
                    if (!TextUtils.isEmpty(comic.genre)) {
                        View tagView = LayoutInflater.from(tagsContainer.getContext()).inflate(R.layout.tag, null);
                        TextView tagTextView = tagView.findViewById(R.id.tag);
                        ((LinearLayout.LayoutParams) tagLayout).setMargins(margin, 0, margin, 0);
                        tagTextView.setLayoutParams(tagLayout);
                        tagTextView.setText(comic.genre);
                        tagsContainer.addView(tagView);
                    }
                }
                // Every branch below sets update_tips visibility, so a recycled row never keeps
                // another comic's badge.
                Comic refreshData = comics.get(comic.comicId);
                Logger.debug("SwipedComicHorizAdapter", "refreshData = %s", refreshData != null ? String.valueOf(refreshData.hashCode()) : "null");
                if (refreshData != null) {
                    Logger.debug("SwipedComicHorizAdapter", "Update tag = %s,pos = %s,id = %s", refreshData.updateAt > comic.updateAt, helper.getAdapterPosition(), comic.comicId);
                    // an item without update time never shows the tip
                    if (refreshData.updateAt > comic.updateAt && comic.updateAt != 0) {
                        // For example, a bound updateAt of 100 with a fresh 150 shows the tip,
                        // while a fresh 100 hides it.
                        helper.setVisible(R.id.update_tips, true);
                    } else {
                        helper.setVisible(R.id.update_tips, false);
                    }
                } else {
                    helper.setVisible(R.id.update_tips, false);
                }
                break;
            case 3:
                // ad item
                final Ad ad = (Ad) dataItem.getData();
                helper.setText(R.id.title, ad.title)
                        .setText(R.id.price, String.format(mContext.getString(R.string.price), String.valueOf(ad.price)))
                        .setText(R.id.sales, String.format(mContext.getString(R.string.sales), String.valueOf(ad.sales)));
                // A zero price or sales count is hidden and any other is shown, so a recycled row
                // never keeps the previous ad's visibility.
                helper.setVisible(R.id.price, ad.price != 0);
                helper.setVisible(R.id.sales, ad.sales != 0);
                cover = helper.getView(R.id.cover);
                // Ad covers load from a plain path, with no custom headers.
                String coverPath = ad.hCover();
                Glide.with(cover.getContext()).load(coverPath).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(cover);
                break;
            case 2:
                // ready-made ad view
                ViewGroup adContainer = helper.getView(R.id.ad_container);
                // The container is emptied and the ad View's old parent is cleared entirely,
                // because a View has one parent and addView throws if it already has one.
                adContainer.removeAllViews();
                View googleAdView = (View) dataItem.getData();
                if (googleAdView.getParent() != null) {
                    ((ViewGroup) (googleAdView.getParent())).removeAllViews();
                }
                adContainer.addView(googleAdView);
                break;
        }
    }

    /**
     * Returns a new list of only type-1 rows in display order, holding the adapter's own item
     * objects.
     */
    public List<DataItem> getComicItems() {
        List<DataItem> comics = new ArrayList<>();
        for (DataItem item : getData()) {
            if (item.getItemType() == 1) {
                comics.add(item);
            }
        }
        return comics;
    }

    public void removeAds() {
        // After each removal i steps back, so the row that shifted into slot i is checked next;
        // adjacent ads at 1 and 2 are both removed.
        for (int i = 0; i < getItemCount(); i++) {
            DataItem item = getItem(i);
            if (item.getItemType() == 3 || item.getItemType() == 2 || item.getItemType() == 4) {
                remove(i);
                i--;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, DataItem item) {
        convertItem(helper, item);
    }
}
