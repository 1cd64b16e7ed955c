/*
 * Full-screen image viewer that pages through a list of URLs. initData reads the "urlList" and
 * "selectedIndex" extras from the launching intent, and setupPager attaches an ImagePagerAdapter
 * and jumps to the chosen page, setting no adapter when the list is missing or empty. Each page is
 * a SimpleDraweeView filled through Fresco by loadImage, and tapping any page closes the activity.
 * Immersive mode is switched on in onCreate, and setImmersive receives the focus state whenever
 * the window's focus changes.
 */
package com.drateza.comic.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.ArrayList;

public class ImageShowActivity extends BaseActivity {


    /**
     * Null until initData runs; getCount can rely on it because the adapter is only created after
     * setupPager checks for null or empty.
     */
    private ArrayList<String> imageUrls;

    /**
     * 显示图片的 adapter
     */
    class ImagePagerAdapter extends PagerAdapter {

        LayoutInflater layoutInflater = LayoutInflater.from(ImageShowActivity.this);

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent; the view is attached to the container by hand before it is
            // returned.
            SimpleDraweeView image = (SimpleDraweeView) layoutInflater.inflate(R.layout.image_show_item, null);
            loadImage(image, imageUrls.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with the addView in instantiateItem, detaching a page when the pager releases
            // it.
            container.removeView((View) object);
        }
    }

    public void loadImage(SimpleDraweeView simpleDraweeView, String url) {

        Logger.debug(ImageShowActivity.class.getSimpleName(), "img url = %s", url);

        // Progressive rendering shows partial scans while the image downloads, and the resize
        // options cap the decode size at 2048 by 2048 pixels.
        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(2048, 2048)).build();

        // Both callbacks are empty, so this listener has no effect on loading.
        com.facebook.drawee.controller.BaseControllerListener controllerListener = new com.facebook.drawee.controller.BaseControllerListener<Object>() {

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {

            }

            @Override
            public void onRelease(String id) {

            }
        };

        // Passing the view's current controller lets Fresco reuse it, a failed load keeps the last
        // image on screen, and animated images start playing on their own.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(simpleDraweeView.getController()).setRetainImageOnFailure(true).setAutoPlayAnimations(true);
        simpleDraweeView.setController(controllerBuilder.setControllerListener(controllerListener).build());
    }

    ViewPager viewPager;

    /**
     * Defaults to the first page; initData overwrites it with the "selectedIndex" extra, which
     * also falls back to 0.
     */
    private int selectedIndex = 0;

    private ImagePagerAdapter adapter;

    private void setupPager() {
        if(imageUrls==null||imageUrls.size()==0){
            return;
        }
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to select; ViewPager clamps an index past
        // the end to the last page.
        viewPager.setCurrentItem(selectedIndex);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.pager_image_show);
        // Every callback of this listener is empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("urlList");
        selectedIndex = intent.getIntExtra("selectedIndex",0);
        setupPager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the base setup runs before immersive mode is enabled.
        enableImmersiveMode();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change so that regaining focus, for example after a dialog
        // closes, restores the mode.
        setImmersive(hasFocus);
    }
}
