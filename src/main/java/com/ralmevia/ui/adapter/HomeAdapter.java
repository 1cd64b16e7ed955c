/*
 * Builds the home feed as a multi-type list, where each TypedContentItem's type picks its layout
 * and binding. The types are a horizontal header strip of subjects (1), a subject row of
 * wallpapers (2), a subject row of ads (3), a hosted native ad view (4), a row that binds nothing
 * (5) and an AppLovin native ad (6). onCreateViewHolder sets up layout managers and decorations on
 * the nested RecyclerViews once per holder, and bindItem gives them a fresh inner adapter on every
 * bind. Header and wallpaper clicks are posted on RxBus, ad clicks open a browser or the ad's
 * click target, and removeAdItems strips types 3 to 6.
 */
package com.ralmevia.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Subject;
import com.drateza.comic.ui.adapter.DecoratedMultiAdapter;
import com.drateza.comic.ui.customview.SpaceItemDecoration;
import com.drateza.comic.util.AppUtils;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.ui.item.TypedContentItem;
import com.ralmevia.ui.item.TypedContentItemAlt;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends DecoratedMultiAdapter {

    public HomeAdapter() {
        super(new ArrayList<>());

        // These type numbers must match the cases in bindItem, onCreateViewHolder and
        // removeAdItems. Types 2 and 3 share one layout and differ only in binding.
        addItemType(1, R.layout.header);
        addItemType(2, R.layout.subject);
        addItemType(3, R.layout.subject);

        addItemType(4, R.layout.ad);
        addItemType(5, R.layout.facebook_native_item);

        addItemType(6, R.layout.native_ad_item_for_reader);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Only the last item gets offsets: 4dp on the left and right and half of that above and
        // below. Every other item keeps the zero offsets RecyclerView starts with.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                int space = DensityUtils.dpToPx(view.getContext(), 4);

                if (position == count - 1) {
                    outRect.set(space, space / 2, space, space / 2);
                }

            }
        };
    }

    protected void bindItem(BaseViewHolder holder, TypedContentItem item) {
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 1: {
                RecyclerView header = (RecyclerView) holder.getView(R.id.header);
                List<Subject> data = (ArrayList<Subject>) item.getData();
                // A new HeaderAdapter is built on each bind, so the strip always shows this item's
                // subject list.
                HeaderAdapter headerAdapter = new HeaderAdapter();

                // Inserts the whole list at the start of the new, empty adapter.
                headerAdapter.addData(0, data);
                headerAdapter.setOnItemClickListener((adapter, view, i) -> {
                    // i indexes the same list handed to the adapter, so event 136 carries the
                    // tapped subject.
                    BusEvent event = new BusEvent(136, data.get(i));
                    RxBus.getInstance().post(event);
                });
                header.setAdapter(headerAdapter);
                break;
            }
            case 2: {
                RecyclerView subjects = (RecyclerView) holder.getView(R.id.subItems);
                Subject subject = (Subject) item.getData();
                // The more button shows only when the subject has a query. Its clicks reach the
                // outer adapter through the child click registered in onCreateViewHolder.
                holder.setVisible(R.id.more, !TextUtils.isEmpty(subject.query));
                WallpaperAdapter wallpaperAdapter = new WallpaperAdapter();
                // Each wallpaper is wrapped as type 1, the wallpaper tile in WallpaperAdapter.
                List<TypedContentItemAlt> data = new ArrayList<TypedContentItemAlt>(subject.wallpapers.size());
                for (Wallpaper wallpaper : subject.wallpapers) {
                    data.add(new TypedContentItemAlt(1, wallpaper));
                }
                wallpaperAdapter.addData(data);
                subjects.setAdapter(wallpaperAdapter);
                holder.setText(R.id.label, subject.name);

                wallpaperAdapter.setOnItemClickListener((adapter, view, i) -> {
                    try {
                        // Only items whose data is a Wallpaper post event 135; a bad index or cast
                        // is caught and printed.
                        TypedContentItemAlt wp = (TypedContentItemAlt) wallpaperAdapter.getItem(i);
                        if (wp.getData() instanceof Wallpaper) {
                            BusEvent event = new BusEvent(135, wp.getData());
                            RxBus.getInstance().post(event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;
            }

            case 3: {
                RecyclerView subjects = (RecyclerView) holder.getView(R.id.subItems);
                Subject subject = (Subject) item.getData();
                holder.setVisible(R.id.more, !TextUtils.isEmpty(subject.query));
                // The cast relies on onCreateViewHolder having installed a GridLayoutManager for
                // type 3.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) subjects.getLayoutManager();
                // Fewer than three ads shrink the span so they fill the row; no ads keeps one
                // span, the least that GridLayoutManager takes.
                if (subject.ads.size() < 3) {
                    gridLayoutManager.setSpanCount(Math.max(1, subject.ads.size()));
                } else {
                    // Three or more ads cap the span at 3, so five ads wrap as a row of 3 and a
                    // row of 2, while two ads get span 2.
                    gridLayoutManager.setSpanCount(3);
                }
                // The span is read back after it is set, so AdGridAdapter picks the horizontal
                // cover exactly when there is one column.
                AdGridAdapter adapter = new AdGridAdapter(R.layout.ad_item, gridLayoutManager.getSpanCount());
                adapter.addData(subject.ads);
                subjects.setAdapter(adapter);
                holder.setText(R.id.label, subject.name);

                adapter.setOnItemClickListener((clickedAdapter, view, i) -> {

                    try {

                        Ad ad = (Ad) adapter.getItem(i);
                        // Ad taps open the ad's trackUrl in a browser. Any exception is printed
                        // and otherwise ignored.
                        AppUtils.openInBrowser(view.getContext(), ad.trackUrl);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                break;

            }
            case 4: {
                ViewGroup adContainer = (ViewGroup) holder.getView(R.id.ad_container);
                // Emptying the container drops whatever view a reused holder held before.
                adContainer.removeAllViews();

                View nativeAdView = (View) item.getData();
                // A view can have only one parent, so the ad view is detached by emptying its
                // earlier container before it is added here.
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeAllViews();
                }

                adContainer.addView(nativeAdView);

                break;

            }

            case 5:
                break;

            case 6: {
                AppLovinNativeAd appLovinNativeAd = (AppLovinNativeAd) item.getData();
                holder.setText(R.id.title, appLovinNativeAd.getTitle()).setText(R.id.desc, appLovinNativeAd.getDescriptionText()).setText(R.id.native_ad_call_to_action, appLovinNativeAd.getCtaText());

                // The social-context view is always hidden, and the call-to-action shows only when
                // the ad gives CTA text.
                holder.setVisible(R.id.native_ad_social_context, false);
                holder.setVisible(R.id.native_ad_call_to_action, appLovinNativeAd.getCtaText() != null);

                ImageView cover = (ImageView) holder.getView(R.id.cover);
                ImageView coverIcon = (ImageView) holder.getView(R.id.native_ad_icon);
                String coverUrl = appLovinNativeAd.getImageUrl();
                Glide.with(cover.getContext()).load(coverUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(cover);
                Glide.with(cover.getContext()).load(appLovinNativeAd.getIconUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(coverIcon);

                // The click target is launched with the application instance, not the view's
                // context.
                holder.getView(R.id.native_ad_container).setOnClickListener(view -> appLovinNativeAd.launchClickTarget(ComicApplication.instance));

                break;
            }

        }

    }

    public void removeAdItems() {
        for (int position = 0; position < getItemCount(); position++) {
            TypedContentItem item = (TypedContentItem) getItem(position);
            // Types 3 to 6 count as ads, and types 1 and 2 stay. Example: types [1,3,2,4] leave
            // [1,2]; getItemCount is re-read each pass, so the loop follows the shrinking list.
            if (item.getItemType() == 3 || item.getItemType() == 4 || item.getItemType() == 5 || item.getItemType() == 6) {
                remove(position);
                // the next item has moved into this position
                position--;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs once per created holder, so setup here persists across binds. Decorations added in
        // bindItem would stack up on reused holders.
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case 1: {
                RecyclerView header = (RecyclerView) baseViewHolder.getView(R.id.header);
                header.setHasFixedSize(true);
                LinearLayoutManager lm = new LinearLayoutManager(parent.getContext());
                lm.setOrientation(OrientationHelper.HORIZONTAL);

                header.setLayoutManager(lm);
                int space = header.getResources().getDimensionPixelOffset(R.dimen.space);
                // Puts the space dimension between header cards.
                header.addItemDecoration(new SpaceItemDecoration(space));
                break;
            }

            case 2:
            case 3: {
                RecyclerView subjects = (RecyclerView) baseViewHolder.getView(R.id.subItems);
                subjects.setHasFixedSize(true);
                // Starts at three columns; bindItem narrows it for type 3 rows with fewer ads.
                GridLayoutManager lm = new GridLayoutManager(parent.getContext(), 3);
                lm.setOrientation(OrientationHelper.VERTICAL);
                subjects.setLayoutManager(lm);

                // Registers more as a child click, so the outer adapter's child-click listener
                // receives it.
                baseViewHolder.addOnClickListener(R.id.more);
                break;
            }

        }
        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (TypedContentItem) item);
    }
}
