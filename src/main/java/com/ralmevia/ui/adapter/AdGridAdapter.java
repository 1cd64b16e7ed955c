/*
 * Binds Ad items into grid cells. Each cell gets title, price and sales text, plus a cover image
 * chosen by the grid's span count. The span count passed to the constructor decides which cover is
 * used: hCover for a single column and vCover otherwise. For the staged_ad_item layout it also
 * sets the width the cover is scaled to. Covers load through Glide, either as a centre-cropped
 * cross-faded image or as a bitmap resized to one column of the screen, and convert hands each
 * item to bindAd.
 */
package com.ralmevia.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Ad;
import com.drateza.comic.ui.adapter.BaseClearableAdapter;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.chad.library.adapter.base.BaseViewHolder;

public class AdGridAdapter extends BaseClearableAdapter {

    /**
     * Columns in the hosting grid. It divides the screen width in loadScaledImage and selects the
     * horizontal cover when it is 1, so it must be positive.
     */
    private int spanCount;

    public AdGridAdapter(int layoutResId, int spanCount) {
        super(layoutResId);
        this.spanCount = spanCount;
    }


    /**
     * Returns a new bitmap stretched to newW by newH. The matrix scales each axis on its own, so
     * the aspect ratio is kept only if the caller's sizes keep it. Example: a 400x600 source asked
     * for 200x300 gets factors 0.5 and 0.5. The true argument turns on filtering while resampling.
     */
    public static Bitmap scaleBitmap(Bitmap src, int newW, int newH) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newW / (float) w, (float) newH
                / (float) h);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);

    }

    /**
     * Plain load that crops to fill the view and caches both source and transformed images on
     * disk.
     */
    void loadImage(final ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    /**
     * Price and sales are hidden when zero and shown otherwise, so a reused row shows each field
     * as its own ad has it.
     */
    protected void bindAd(BaseViewHolder holder, Ad item) {
        holder.setText(R.id.title, item.title).setText(R.id.price, String.format(mContext.getString(R.string.price), String.valueOf(item.price))).setText(R.id.sales, String.format(mContext.getString(R.string.sales), String.valueOf(item.sales)));
        holder.setVisible(R.id.price, item.price != 0);
        holder.setVisible(R.id.sales, item.sales != 0);

        ImageView imageView = (ImageView) holder.getView(R.id.cover);
        String cover = item.vCover();
        // A single-column grid uses the horizontal cover, and two or more columns use the vertical
        // one.
        if (spanCount == 1) {
            cover = item.hCover();
        }

        // Only the staged layout sizes each cover from its own bitmap; every other layout uses the
        // cropped load.
        if (mLayoutResId == R.layout.staged_ad_item) {
            loadScaledImage(imageView, cover);
        } else {
            loadImage(imageView, cover);
        }
    }

    // Sizes the cover to one column of the screen width, keeping the bitmap's aspect ratio
    void loadScaledImage(final ImageView imageView, String url) {

        try {
            // A target on the view itself, so a new load into a reused row cancels the earlier one.
            Glide.with(imageView.getContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new ViewTarget<ImageView, Bitmap>(imageView) {
                @Override
                public void getSize(SizeReadyCallback callback) {
                    // Asking for the original size makes Glide decode the full bitmap, so
                    // onResourceReady sees the true aspect ratio rather than one fitted to the
                    // view.
                    callback.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    // The cast needs the cover's parent to be a RelativeLayout; otherwise it
                    // throws inside this callback.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    int orgHeight = resource.getHeight();
                    int orgWidth = resource.getWidth();
                    // rio is height over width. Example: a 600x900 bitmap gives 1.5, and on a
                    // 1080-pixel screen with 3 columns the view becomes 360 wide and 540 tall.
                    float rio = (float) orgHeight / (float) orgWidth;
                    layoutParams.height = (int) (rio * AppUtils.getScreenWidth(ComicApplication.instance) / spanCount);
                    layoutParams.width = AppUtils.getScreenWidth(ComicApplication.instance) / spanCount;
                    imageView.setLayoutParams(layoutParams);

                    // The bitmap is rescaled to exactly the computed cell size.
                    Bitmap newBitmap = scaleBitmap(resource, layoutParams.width, layoutParams.height);
                    imageView.setImageBitmap(newBitmap);

                }
            });
        } catch (Exception e) {
            // A failure while starting the bitmap request falls back to the plain cropped load;
            // anything thrown later inside onResourceReady is not caught here.
            e.printStackTrace();
            loadImage(imageView, url);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindAd(helper, (Ad) item);
    }

}
