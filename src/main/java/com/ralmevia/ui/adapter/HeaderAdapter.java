/*
 * Binds Subject items into header cards: title and subtitle text, each hidden when empty, and a
 * cover sized from the screen width. The card width is the screen width times the header_rio
 * string resource, and its height follows at 16:9.
 */
package com.ralmevia.ui.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateza.comic.model.Subject;
import com.drateza.comic.ui.adapter.BaseClearableAdapter;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;

public class HeaderAdapter extends BaseClearableAdapter {

    public HeaderAdapter() {
        super(R.layout.header_item);
    }

    protected void bindSubject(BaseViewHolder holder, Subject subject) {
        holder.setText(R.id.title, subject.title).setText(R.id.slogen, subject.subTitle);
        holder.setVisible(R.id.title, !TextUtils.isEmpty(subject.title));
        holder.setVisible(R.id.slogen, !TextUtils.isEmpty(subject.subTitle));

        ImageView imageView = (ImageView) holder.getView(R.id.cover);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // header_rio is parsed as a float on every bind, and a value that is not a number throws
        // NumberFormatException. Example: a 1080-pixel screen and 0.8 give 864 wide.
        layoutParams.width = (int) (AppUtils.getScreenWidth(imageView.getContext()) * Float.parseFloat(imageView.getResources().getString(R.string.header_rio)));
        // 864 wide gives 864*9/16 = 486 tall, with integer division rounding down.
        layoutParams.height = layoutParams.width * 9 / 16;

        Glide.with(imageView.getContext()).load(subject.cover).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindSubject(helper, (Subject) item);
    }
}
