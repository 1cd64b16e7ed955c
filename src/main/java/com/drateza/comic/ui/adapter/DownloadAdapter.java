/*
 * Binds Download records into rows with a title and a cover. bindDownload loads the cover through
 * Glide, center-cropped and disk-cached, then sets the title text.
 */
package com.drateza.comic.ui.adapter;

import android.widget.ImageView;

import com.drateza.comic.dao.Download;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;

public class DownloadAdapter extends BaseClearableAdapter {

    public DownloadAdapter() {
        super(R.layout.download_item);
    }

    protected void bindDownload(BaseViewHolder helper,Download download){
        ImageView view = helper.getView(R.id.cover);

        // Each time Glide asks for headers, it gets a new map whose Referer is the download's
        // track URL.
        com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(download.getCover(), () -> {
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Referer",download.getTrackUrl());
            return headers;
        });
        Glide.with(view.getContext())
                .load(glideUrl)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .crossFade()
                .into(view);

        helper.setText(R.id.title,download.getTitle());
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindDownload(baseViewHolder,(Download)item);
    }
}
