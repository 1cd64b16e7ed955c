/*
 * Binds Category items into rows that show a name and a cover. convert casts each item and calls
 * bindCategory. bindCategory loads a non-empty cover through Glide, center-cropped and crossfaded,
 * with both source and result cached on disk.
 */
package com.drateza.comic.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.drateza.comic.model.Category;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

public class CategoryAdapter extends BaseClearableAdapter {

    public CategoryAdapter() {
        super(R.layout.category_item);
    }

    protected void bindCategory(BaseViewHolder helper, Category category){
        helper.setText(R.id.title,category.name);
        ImageView view = helper.getView(R.id.cover);
        // An empty cover clears the ImageView, so a recycled holder drops the previous image.
        if(!TextUtils.isEmpty(category.cover)){
            // The header factory returns an empty map, so the request carries no extra HTTP
            // headers.
            com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(category.cover, () -> new HashMap<>());
            Glide.with(view.getContext())
                    .load(glideUrl)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(view);
        }else{
            Glide.clear(view);
        }
    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindCategory(helper,(Category)item);
    }
}
