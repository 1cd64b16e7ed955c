/*
 * Binds a reader page list that mixes comic page images with several kinds of ad items, each
 * DataItemPlain carrying a view type from 1 to 5. convert sends every item through convertByType
 * to the matching bind method. Pages go through bindReaderImage, which builds a Fresco controller
 * from one of two injected builder suppliers and the page's candidate urls. Orientation,
 * decoration type, long-image mode and the preload and cache flags are plain fields read at bind
 * time, so a change only shows on rows bound afterwards. The matching controller supplier must be
 * set before a non-lazy page is bound, because get() is called on it unconditionally.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.fresco.listener.ImageRequestListener;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.ImageUrl;
import com.drateza.comic.ui.adapter.item.DataItemPlain;
import com.drateza.comic.ui.customview.DragListener;
import com.drateza.comic.ui.customview.photo.PhotoDraweeView;
import com.drateza.manga.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public class ReaderAdapter extends DecoratedMultiAdapter {

    /**
     * When true, each page controller is built from longImageController instead of
     * normalController.
     */
    private boolean longImage;
    /**
     * True for a vertically scrolling reader; it decides the scroll mode, the resize direction and
     * which axis gets decoration spacing.
     */
    private boolean vertical;
    private com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier normalController;
    private com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier longImageController;
    /**
     * Called for lazy pages that are not already loading; with no listener set, lazy pages stay
     * unbound.
     */
    private LazyLoadListener loadListener;
    private DragListener tapListener;
    private boolean preloadEnabled;
    private boolean cacheEnabled;
    /**
     * 0 gives no gaps and 1 gives 10 px gaps; the same value also picks the controller listener in
     * bindReaderImage.
     */
    private int decorationType;

    public ReaderAdapter(List<DataItemPlain> items, boolean vertical) {
        super(items);
        // Types 2 and 3 share one layout, as do 4 and 5; convertByType binds each type
        // differently.
        addItemType(1, R.layout.item_picture);
        addItemType(2, R.layout.facebook_native_item);
        addItemType(3, R.layout.facebook_native_item);
        addItemType(4, R.layout.native_ad_item_for_reader);
        addItemType(5, R.layout.native_ad_item_for_reader);
        this.vertical = vertical;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        switch (decorationType) {
            case 0:
                return new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.set(0, 0, 0, 0);
                    }
                };
            case 1:
                return new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        if (vertical) {
                            // Vertical readers get 10 px above and below each page, so adjacent
                            // pages sit 20 px apart; horizontal readers get the same spacing left
                            // and right.
                            outRect.set(0, 10, 0, 10);
                        } else {
                            outRect.set(10, 0, 10, 0);
                        }
                    }
                };
        }
        return null;
    }

    public void setDecorationType(int type) {
        this.decorationType = type;
    }

    public void setTapListener(DragListener tapListener) {
        this.tapListener = tapListener;
    }

    public void bindReaderImage(final BaseViewHolder holder, final ImageUrl image) {
        // A lazy page has no urls to show yet. The first bind marks it loading and asks
        // loadListener to resolve it, and later binds return early while the flag stays set, so
        // the view keeps whatever it last showed.
        if (image.isLazy()) {
            if (!image.isLoading()) {
                if (loadListener != null) {
                    image.setLoading(true);
                    loadListener.onLazyLoad(image);
                }
            }
            return;
        }
        final PhotoDraweeView photoView = holder.getView(R.id.reader_image_view);
        // Scroll mode 0 is used for a vertical reader and 1 for a horizontal one.
        photoView.setScrollMode(vertical ? 0 : 1);
        final com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder;
        if (longImage) {
            builder = longImageController.get();
            Logger.debug(TAG, "Long Image...");
        } else {
            builder = normalController.get();
            Logger.debug(TAG, "Normal Image...");
        }
        photoView.setTapListener(tapListener);
        // With decoration type 0 the view is given the page id once the image is set; with type 1
        // it resizes itself to the image's aspect ratio.
        switch (decorationType) {
            case 0:
                photoView.setScrollMode(vertical ? 0 : 1);
                builder.setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            photoView.update(image.getId());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        Logger.debug(ReaderAdapter.class.getSimpleName(), "failure = %s", id);
                    }
                });
                break;
            case 1:
                builder.setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            if (vertical) {
                                // Releasing the size along the scroll axis lets the aspect ratio
                                // set it. An 800 by 1200 image gives 0.667, so in a vertical
                                // reader the height becomes 1.5 times the width.
                                photoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                photoView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            photoView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        Logger.debug(ReaderAdapter.class.getSimpleName(), "failure = %s", id);
                    }
                });
                break;
        }

        // Each url gets its own request, and all of them report to listeners built on this page's
        // ImageUrl.
        String[] urls = image.getUrl();
        ImageRequest[] requests = new ImageRequest[urls.length];

        for (int i = 0; i != urls.length; ++i) {
            final String url = urls[i];
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            ImageRequestListener imageRequestListener = new ImageRequestListener(image);
            imageRequestListener.setPreloadEnabled(preloadEnabled);
            imageRequestListener.setCacheEnabled(cacheEnabled);
            requestBuilder.setRequestListener(imageRequestListener);

            // Pages larger than pixelCount are scaled down to the screen size, with width and
            // height swapped for a horizontal reader.
            if (image.getSize() > ComicApplication.pixelCount) {
                requestBuilder.setResizeOptions(vertical ? new ResizeOptions(ComicApplication.screenWidth,
                        ComicApplication.screenHeight) : new ResizeOptions(ComicApplication.screenHeight,
                        ComicApplication.screenWidth));
            }

            // remember the url that actually loaded; imageRequestListener keeps hearing too
            requestBuilder.setRequestListener(new com.facebook.imagepipeline.listener.ForwardingRequestListener(imageRequestListener, new com.facebook.imagepipeline.listener.BaseRequestListener() {
                @Override
                public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                    image.setUrl(url);
                }
            }));

            // The forwarding listener replaces the one set above, so imageRequestListener is
            // reached only through it.
            requests[i] = requestBuilder.build();
        }
        // Passing the old controller lets Fresco reuse it for a recycled view; tap-to-retry lets
        // the user reload a failed page.
        builder.setOldController(photoView.getController())
                .setTapToRetryEnabled(true);
        // Fresco tries the requests in order and shows the first one that is available.
        photoView.setController(builder.setFirstAvailableImageRequests(requests).build());
    }

    /**
     * Binds an item according to its view type.
     */
    protected void convertByType(BaseViewHolder holder, DataItemPlain item) {
        // Dispatches on the holder's view type, so the data must match: type 1 must carry an
        // ImageUrl, 3 a View, 4 an Ad and 5 an AppLovinNativeAd, or the casts throw.
        switch (holder.getItemViewType()) {
            case 1:
                bindReaderImage(holder, (ImageUrl) item.getData());
                break;
            case 2:
                bindFacebookAd(holder, item);
                break;
            case 3:
                bindCustomView(holder, item);
                break;
            case 4:
                bindNativeAd(holder, item);
                break;
            case 5:
                bindAppLovinAd(holder, item);
                break;
        }
    }

    public void setNormalController(com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier normalController) {
        this.normalController = normalController;
    }

    public void setLongImage(Boolean longImage) {
        this.longImage = longImage;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Scans items in adapter order and returns the first page whose ImageUrl id matches, skipping
     * ad items; returns -1 when none does.
     */
    public int findPositionById(int id) {
        for (int i = 0, n = getItemCount(); i != n; ++i) {
            if (((DataItemPlain) getItem(i)).getData() instanceof  ImageUrl
                    && ((ImageUrl) ((DataItemPlain) getItem(i)).getData()).getId() == id) {
                return i; // return position in adapter
            }
        }
        return -1;
    }

    public void bindFacebookAd(BaseViewHolder holder, DataItemPlain item) {
    }

    public void setLongImageController(com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier longImageController) {
        this.longImageController = longImageController;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    /**
     * Removes every item of types 2 to 5 and reports whether anything was removed. For items
     * [page, ad, ad, page], the ad at 1 is removed, i steps back, and the next pass checks the
     * second ad, which is now at 1.
     */
    public boolean removeAdItems() {
        boolean modified = false;
        for (int i = 0; i < getItemCount(); ++i) {
            DataItemPlain item = (DataItemPlain) getItem(i);
            if (item.getItemType() == 2
                    || item.getItemType() == 3
                    || item.getItemType() == 4
                    || item.getItemType() == 5) {
                modified = true;
                remove(i);
                // the next item has moved into this position
                i--;
            }
        }
        return modified;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object obj) {
        convertByType(holder, (DataItemPlain) obj);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only type 4 rows register child clicks, on the container and the call-to-action button;
        // the base adapter reports those through its child click listener.
        switch (viewType) {
            default:
                return holder;
            case 4:
                holder.addOnClickListener(R.id.native_ad_container);
                holder.addOnClickListener(R.id.native_ad_call_to_action);
                return holder;
        }
    }

    /**
     * Binds a native {@link Ad} item.
     */
    private void bindNativeAd(BaseViewHolder holder, DataItemPlain item) {
        LinearLayout nativeAdContainer = holder.getView(R.id.native_ad_container);
        // In a vertical reader the ad takes its natural height; in a horizontal reader it
        // stretches to the page height.
        nativeAdContainer.getLayoutParams().height = vertical ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
        Ad ad = (Ad) item.getData();
        holder.setText(R.id.title, ad.title)
                .setText(R.id.desc, ad.description)
                .setText(R.id.native_ad_social_context, ad.socialContent)
                .setText(R.id.native_ad_call_to_action, ad.callToAction);
        // The social context and call-to-action views are hidden when the ad has no such text.
        holder.setVisible(R.id.native_ad_social_context, ad.socialContent != null);
        holder.setVisible(R.id.native_ad_call_to_action, ad.callToAction != null);
        ImageView cover = holder.getView(R.id.cover);
        ImageView coverIcon = holder.getView(R.id.native_ad_icon);
        String coverUrl = ad.hCover();
        // The cover and the icon both load with center crop, full disk caching and a cross-fade.
        Glide.with(cover.getContext())
                .load(coverUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(cover);
        Glide.with(cover.getContext())
                .load(ad.icon)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(coverIcon);
    }

    /**
     * Handle app-lovin native ad.
     */
    private void bindAppLovinAd(BaseViewHolder holder, DataItemPlain item) {
        AppLovinNativeAd ad = (AppLovinNativeAd) item.getData();

        holder.setText(R.id.title, ad.getTitle())
                .setText(R.id.desc, ad.getDescriptionText())
                .setText(R.id.native_ad_call_to_action, ad.getCtaText());
        // This ad type carries no social context, so that view is always hidden.
        holder.setVisible(R.id.native_ad_social_context, false);
        holder.setVisible(R.id.native_ad_call_to_action, ad.getCtaText() != null);

        ImageView cover = holder.getView(R.id.cover);
        ImageView coverIcon = holder.getView(R.id.native_ad_icon);
        String coverUrl = ad.getImageUrl();
        Glide.with(cover.getContext())
                .load(coverUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(cover);
        Glide.with(cover.getContext())
                .load(ad.getIconUrl())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(coverIcon);

        // Tapping anywhere on the container opens the ad's click target, using the application
        // context.
        holder.getView(R.id.native_ad_container).setOnClickListener(
                (view) -> ad.launchClickTarget( ComicApplication.instance)
        );
    }

    /**
     * Bind custom view into reader item.
     */
    private void bindCustomView(BaseViewHolder holder, DataItemPlain item) {
        // use container fill the space, then replace custom view into.
        ViewGroup container = holder.getView(R.id.native_ad_container);
        container.removeAllViews();
        View adView = (View) item.getData();
        // detach the view from its previous parent.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        // A View can have only one parent, so adding one that is still attached elsewhere would
        // throw; the detach above prevents that when the same ad view is rebound into another row.
        container.addView(adView);
    }

    /**
     * bindReaderImage sets the page's loading flag before calling this, so repeated binds do not
     * call it again while that flag stays set.
     */
    public interface LazyLoadListener {
        void onLazyLoad(ImageUrl image);
    }
}
