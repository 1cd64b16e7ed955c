package com.drateza.comic.fresco.listener;

import com.drateza.comic.log.Logger;
import com.drateza.comic.model.ImageUrl;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.listener.BaseRequestListener;

/**
 * Follows the request of one reader page: the page stops counting as loading once its request
 * ends, either way. The flags say how the adapter asked for the page and are reported with it.
 */
public class ImageRequestListener extends BaseRequestListener {
    private final ImageUrl image;
    private boolean preloadEnabled;
    private boolean cacheEnabled;

    public ImageRequestListener(ImageUrl image) {
        this.image = image;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        image.setLoading(false);
        Logger.debug("ImageRequestListener", "page %d loaded, preload = %s, cache = %s", image.getNum(), preloadEnabled, cacheEnabled);
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        image.setLoading(false);
        Logger.warn("ImageRequestListener", "page %d failed: %s", image.getNum(), throwable);
    }
}
