/*
 * Builds the home feed from DataItemAlt wrappers across six view types. They are a horizontal
 * header of subjects (1), a subject row of comics (2), a subject row of ads (3), a pre-built ad
 * view (4), a placeholder with no binding (5) and an AppLovin native ad (6). Types 2 and 3 share
 * one layout. onCreateViewHolder sets up the nested RecyclerViews and their layout managers once
 * per holder. bindHomeItem then gives them a new child adapter with click handling on every bind.
 * removeAdItems strips types 3 to 6 from the list.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.Subject;
import com.drateza.comic.ui.activity.DetailActivity;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.adapter.item.DataItemAlt;
import com.drateza.comic.ui.customview.SpaceItemDecoration;
import com.drateza.comic.util.AppUtils;
import com.drateza.comic.util.DensityUtils;
import com.drateza.manga.R;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeMultiAdapter extends DecoratedMultiAdapter {
    public HomeMultiAdapter(){
        super(new ArrayList<>());
        addItemType(1, R.layout.header);
        addItemType(2, R.layout.subject);
        addItemType(3, R.layout.subject);
        addItemType(4, R.layout.ad);
        addItemType(5, R.layout.facebook_native_item);
        addItemType(6, R.layout.native_ad_item_for_reader);

    }
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Only the last item gets offsets: half of 4 dp at top and bottom and the full amount at
        // the sides. All other items rely on their own layouts for spacing.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                int space = DensityUtils.dpToPx(view.getContext(),4.f);
                if(position == count - 1){
                    outRect.set(space, space/2, space, space/2);
                }
            }
        };

    }

    protected void bindHomeItem(BaseViewHolder helper, DataItemAlt item){
        switch (helper.getItemViewType()){
            case 1:
                RecyclerView recyclerView = helper.getView(R.id.header);
                ArrayList<Subject> subjectArrayList =  (ArrayList<Subject>) item.getData();

                // A new header adapter is created on each bind, so the listener below reads the
                // subjects of the current item.
                SubjectHeaderAdapter headerAdapter = new SubjectHeaderAdapter();
                headerAdapter.addData(0,subjectArrayList);
                headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            Subject subject = (Subject)headerAdapter.getItem(position);
                            // A subject without an action URL opens its first comic, shown with
                            // the subject's cover. An empty or missing comics list throws here,
                            // and the catch below swallows the error, so the tap does nothing.
                            if(TextUtils.isEmpty(subject.actionUrl)){
                                Comic comic = subject.comics.get(0);
                                comic.cover = subject.cover;
                                DetailActivity.start(view.getContext(),comic );
                            }else{
                                AppUtils.openInBrowser(view.getContext(), subject.actionUrl);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                recyclerView.setAdapter(headerAdapter);
                break;
            case 2:
                RecyclerView subRecycler = helper.getView(R.id.subItems);
                Subject subject =(Subject)item.getData();
                String label = subject.callToAction;
                // The call-to-action text labels the more button and falls back to the generic
                // more string when it is empty.
                helper.setText(R.id.more, TextUtils.isEmpty(label)? ComicApplication.instance.getString(R.string.more) : label);

                final ComicMultiAdapter comicAdapter = new ComicMultiAdapter();
                List<DataItem> subList = new ArrayList<>(subject.comics.size());
                for(Comic comic : subject.comics){
                    // Each comic is wrapped as type 1, the comic card type of ComicMultiAdapter.
                    subList.add(new DataItem(1,comic));
                }
                comicAdapter.addData(subList);

                subRecycler.setAdapter(comicAdapter);

                helper.setText(R.id.label, subject.name);

                comicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            DataItem dataItem = (DataItem)comicAdapter.getItem(position);
                            // Only Comic payloads react to a tap. An action URL opens in the
                            // browser; otherwise the detail screen opens.
                            if(dataItem.getData() instanceof Comic){
                                Comic comic = (Comic)dataItem.getData();
                                if(!TextUtils.isEmpty(comic.actionUrl)){
                                    AppUtils.openInBrowser(view.getContext(), comic.actionUrl);
                                }else{
                                    DetailActivity.start(view.getContext(),comic );
                                }

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 3:
                RecyclerView subItemView = helper.getView(R.id.subItems);
                Subject adSubject =(Subject)item.getData();
                // Unlike type 2, an empty call-to-action here hides the more button instead of
                // showing a default label.
                helper.setVisible(R.id.more,!TextUtils.isEmpty(adSubject.callToAction));
                if(!TextUtils.isEmpty(adSubject.callToAction)){
                    helper.setText(R.id.more,adSubject.callToAction);
                }
                GridLayoutManager lm =  (GridLayoutManager) subItemView.getLayoutManager();

                // The column count is capped at 3 and shrinks to the number of ads, so one ad
                // fills the row. With zero ads it stays at 1, as GridLayoutManager rejects 0.
                if(adSubject.ads.size()<3){
                    lm.setSpanCount(Math.max(1, adSubject.ads.size()));
                }else{
                    lm.setSpanCount(3);
                }

                // Receives the span count just chosen, so a lone ad (span 1) is bound with its
                // horizontal cover.
                final AdAdapter adAdapter = new AdAdapter(R.layout.ad_item,lm.getSpanCount() );
                adAdapter.addData(adSubject.ads);

                subItemView.setAdapter(adAdapter);

                helper.setText(R.id.label, adSubject.name);

                adAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            Ad ad = (Ad) adAdapter.getItem(position);
                            AppUtils.openInBrowser(view.getContext(), ad.trackUrl);
                            // Each ad tap is also logged to analytics as the Featured_Ad_Click
                            // event.
                            MobclickAgent.onEvent(ComicApplication.instance,"Featured_Ad_Click");

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case 4:
                ViewGroup container = helper.getView(R.id.ad_container);
                container.removeAllViews();
                View adLayout = (View)item.getData();
                // As in the comic feed, the shared ad view is first detached from its previous
                // container, because a View can have only one parent.
                if(adLayout.getParent()!= null){
                    ViewGroup parent = (ViewGroup)adLayout.getParent();
                    parent.removeAllViews();
                }

                container.addView(adLayout);
                break;
            case 5:
                break;
            case 6:
                AppLovinNativeAd nativeAd = (AppLovinNativeAd)item.getData();
                helper.setText(R.id.title,nativeAd.getTitle())
                        .setText(R.id.desc,nativeAd.getDescriptionText())
                        .setText(R.id.native_ad_call_to_action,nativeAd.getCtaText());
                // The social context view is always hidden. The call-to-action button shows only
                // when the ad provides CTA text.
                helper.setVisible(R.id.native_ad_social_context, false);

                helper.setVisible(R.id.native_ad_call_to_action, nativeAd.getCtaText() != null);

                ImageView cover = helper.getView(R.id.cover);

                ImageView icon = helper.getView(R.id.native_ad_icon);

                String imageUrl = nativeAd.getImageUrl();
                Glide.with(cover.getContext()).load(imageUrl).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).crossFade().into(cover);
                Glide.with(cover.getContext()).load(nativeAd.getIconUrl()).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).crossFade().into(icon);

                View cta = helper.getView(R.id.native_ad_container);
                // The click listener sits on the whole ad container and launches the ad's target
                // with the application context.
                cta.setOnClickListener(view -> nativeAd.launchClickTarget(ComicApplication.instance));

                break;
        }
    }
    public void removeAdItems() {
        for (int i=0;i< getItemCount();i++ ){
            DataItemAlt item = (DataItemAlt) getItem(i);
            // Types 3 to 6 are removed. For example, with ads at 2 and 3, removing the one at 2
            // shifts the other into 2, and the loop checks position 2 again before moving on.
            if(item.getItemType() == 3 || item.getItemType() == 4 || item.getItemType() == 5 || item.getItemType() == 6
                    ){
                remove(i);
                // the next item has moved into this position
                i--;
            }
        }

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {

        bindHomeItem(baseViewHolder,(DataItemAlt) o);
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 5 gets no extra setup. Type 1 falls through into default and returns once its
        // header list is horizontal, fixed-size and spaced. Types 2 and 3 start with a 3-column
        // vertical grid, which the type-3 bind may narrow. They also register the more button, so
        // taps on it reach the adapter's child click listener.
        BaseViewHolder viewHolder = super.onCreateViewHolder(parent,viewType);
        switch (viewType){
            case 5:
                return viewHolder;
            case 1 :
                RecyclerView recyclerView = viewHolder.getView(R.id.header);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager =new LinearLayoutManager(parent.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                int spacing = recyclerView.getResources().getDimensionPixelOffset(R.dimen.space);
                recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
            default:
                return viewHolder;
            case 2:
            case 3:
                RecyclerView subRecycler = viewHolder.getView(R.id.subItems);
                subRecycler.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(parent.getContext(),3);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                subRecycler.setLayoutManager(gridLayoutManager);
                viewHolder.addOnClickListener(R.id.more);
        }
        return viewHolder;
    }
}
