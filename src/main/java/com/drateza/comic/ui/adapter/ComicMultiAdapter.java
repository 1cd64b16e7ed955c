/*
 * Multi-type feed adapter whose items are DataItem wrappers. Type 1 is a comic card, type 2 is a
 * ready-made ad view placed into a holder, and type 3 is an Ad drawn from data. bindFeedItem fills
 * the text for each type and, for types 1 and 3, prepares a Glide request. That request is
 * finished in one place at the end with shared center-crop, disk-cache and crossfade settings.
 * createItemDecoration supplies the vertical spacing between list rows.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComicMultiAdapter extends DecoratedMultiAdapter {
    public ComicMultiAdapter(){
        super(new ArrayList<>());
        addItemType(1, R.layout.comic_item);
        addItemType(2, R.layout.ad);//holder only
        addItemType(3, R.layout.ad_item); //data

    }
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // With a space of 4 dp, the first item gets a full top gap and the last item a full bottom
        // gap. Every inner edge gets half, so two neighbours' halves add up to one full gap
        // between rows. For example, at 2x density the space is 8 px and inner rows sit 4+4 = 8 px
        // apart.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int space = DensityUtils.dpToPx(view.getContext(),4.f);
                if (position == 0) {
                    outRect.set(space, space, space, space/2);
                }else if(position == parent.getAdapter().getItemCount() - 1){
                    outRect.set(space, space/2, space, space);
                }else{
                    outRect.set(space, space/2, space, space/2);
                }

            }
        };

    }
    protected void bindFeedItem(BaseViewHolder helper,DataItem item){
        ImageView view = null;
        // Stays null when there is nothing to load, either a comic with no cover or the type-2
        // case. A null value skips the shared Glide chain below.
        com.bumptech.glide.DrawableTypeRequest glide = null;
        switch (helper.getItemViewType()){
            case 1:
                Comic comic = (Comic)item.getData();
                String chapterString = ComicApplication.instance.getResources().getString(R.string.comic_chapter);
                helper.setText(R.id.title, comic.name)
                        .setText(R.id.chapter_count,String.format(chapterString, comic.chaptersCount));

                view = helper.getView(R.id.cover);
                if(!TextUtils.isEmpty(comic.cover)){
                    com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(comic.cover, new com.bumptech.glide.load.model.Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String,String> headers = new HashMap<>();
                            String ref = null;
                            if(TextUtils.isEmpty(comic.trackUrl)){
                                ref = Comic.defaultReferrer(comic.source);
                            }else{
                                ref = comic.trackUrl;
                            }
                            headers.put("Referer",TextUtils.isEmpty(ref)?Comic.referrerFromUrl(comic.cover):ref);
                            return headers;
                        }
                    });
                    glide = Glide.with(view.getContext()).load(glideUrl);
                }
                break;
            case 2:
                ViewGroup container = helper.getView(R.id.ad_container);
                container.removeAllViews();
                View adLayout = (View)item.getData();
                // A View can have only one parent, and addView throws while it still has one. The
                // ad view is therefore detached by clearing whichever container last held it.
                if(adLayout.getParent()!= null){
                    ViewGroup parent = (ViewGroup)adLayout.getParent();
                    parent.removeAllViews();
                }

                container.addView(adLayout);

                break;
            case 3:
                Ad ad = (Ad)item.getData();
                helper.setText(R.id.title, ad.title).setText(R.id.price, "\u00a5" + ad.price)
                        .setText(R.id.sales,"\u9500\u91cf"+String.valueOf(ad.sales));

                view = helper.getView(R.id.cover);
                // Uses the first image, so images must hold at least one entry.
                String cover = ad.images.get(0);
                glide = Glide.with(view.getContext()).load(cover);
        }
        if(glide!=null){
            glide.centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).crossFade().into(view);
        }

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindFeedItem(baseViewHolder,(DataItem) item);
    }
}
