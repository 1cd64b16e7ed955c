/*
 * Binds Ad items into rows showing a title, a price, a sales count and a cover image loaded with
 * Glide. convert casts each item to Ad and passes it to bindAd. bindAd picks the horizontal cover
 * when the grid has one column and the vertical cover otherwise. Rows built from the
 * staged_ad_item layout go through loadFittedCover, which sizes the view from the bitmap's own
 * proportions; every other layout gets a plain center-cropped load. spanCount is fixed at
 * construction and drives both the cover choice and the fitted width.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Ad;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.chad.library.adapter.base.BaseViewHolder;

public class AdAdapter extends BaseClearableAdapter {
    /**
     * Number of grid columns the list is shown in. A value of 1 switches to the horizontal cover,
     * and fitted rows divide the screen width by it.
     */
    private int spanCount;

    public AdAdapter(int layout, int spanCount) {
        super(layout);
        this.spanCount = spanCount;
    }
    /**
     * Scales x and y by separate factors, so the aspect ratio changes when the target does not
     * match it. For a 400x600 bitmap and a 200x300 target, both factors are 0.5. The filter flag
     * smooths the resampled pixels.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    void loadImage(ImageView view, String cover){
        Glide.with(view.getContext())
                .load(cover)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .crossFade()
                .into(view);
    }

    protected void bindAd(BaseViewHolder helper, Ad item) {

        helper.setText(R.id.title, item.title)
                .setText(R.id.price, String.format(mContext.getString(R.string.price),String.valueOf(item.price)))
                .setText(R.id.sales, String.format(mContext.getString(R.string.sales),String.valueOf(item.sales)));
        // A zero price or sales count hides the view, and any other shows it, so a recycled
        // holder gets fresh text and visibility.
        helper.setVisible(R.id.price,item.price!=0);
        helper.setVisible(R.id.sales,item.sales!=0);
        ImageView view = helper.getView(R.id.cover);
        String cover  = item.vCover();

        // With a single column the row spans the full width, so the horizontal cover replaces the
        // vertical one.
        if(spanCount ==1){
            cover = item.hCover();
        }
        // Only the staged layout gets per-image heights. Returning here keeps the plain load below
        // from replacing the fitted bitmap.
        if(mLayoutResId  == R.layout.staged_ad_item){
            loadFittedCover(view,cover);
            return;
        }
        loadImage(view,cover);

    }

    // Loads the cover as a bitmap and sizes the view to the column width, keeping the image's aspect ratio
    void loadFittedCover(ImageView view,String cover){
        try {
            Glide.with(view.getContext())
                    .load(cover)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    // A target on the view itself, so a new load into a reused row cancels the earlier one.
                    .into(new com.bumptech.glide.request.target.ViewTarget<ImageView, Bitmap>(view) {

                        // Reporting Integer.MIN_VALUE for both sides asks Glide for the bitmap at
                        // its original size instead of measuring the view. That way the real
                        // proportions reach onResourceReady.
                        @Override
                        public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                            callback.onSizeReady(Integer.MIN_VALUE,Integer.MIN_VALUE);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap,GlideAnimation glideAnimation) {

                            // The cast requires the cover's parent to be a RelativeLayout. The
                            // height keeps the bitmap's ratio at column width: a 300x450 bitmap on
                            // a 1080 px screen with 2 columns gives width 540 and height 1.5*540 =
                            // 810.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            float fittedHeight = (float) bitmap.getHeight()/(float) bitmap.getWidth() * AppUtils.getScreenWidth(ComicApplication.instance) /spanCount;
                            lp.height = (int)fittedHeight;
                            lp.width = AppUtils.getScreenWidth(ComicApplication.instance)/ spanCount;
                            view.setLayoutParams(lp);

                            Bitmap scaledBitmap = scaleBitmap(bitmap,lp.width,lp.height);
                            view.setImageBitmap(scaledBitmap);
                        }
                    });
        }catch (Exception e){
            // If building the request throws, the row falls back to the ordinary center-cropped
            // load.
            e.printStackTrace();
            loadImage(view,cover);
        }


    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindAd(helper,(Ad)item);

    }

}
