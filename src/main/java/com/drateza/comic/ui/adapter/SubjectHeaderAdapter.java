/*
 * Binds Subject items into the home header carousel: a title, a slogan and a cover sized as a
 * fraction of the screen width. The fraction comes from the header_rio string resource, parsed as
 * a float. The height is fixed at 16:9 of that width, so a factor of 0.8 on a 1080 px screen gives
 * 864x486.
 */
package com.drateza.comic.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateza.comic.model.Subject;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

public class SubjectHeaderAdapter extends BaseClearableAdapter {
    public SubjectHeaderAdapter() {
        super(R.layout.header_item);
    }

    protected void bindSubject(BaseViewHolder helper, Subject item) {

        helper.setText(R.id.title, item.title).setText(R.id.slogen, item.subTitle);

        ImageView view = helper.getView(R.id.cover);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        float factor = Float.parseFloat(view.getResources().getString(R.string.header_rio));
        lp.width = (int)(AppUtils.getScreenWidth(view.getContext())*factor);
        // Integer math truncates any remainder: 9*864/16 = 486.
        lp.height = 9*lp.width/16;

        Glide.with(view.getContext())
                .load(item.cover)
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).crossFade().into(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSubject(helper,(Subject)item);
    }
}
