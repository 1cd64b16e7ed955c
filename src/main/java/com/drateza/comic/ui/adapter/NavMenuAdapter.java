/*
 * Renders a menu list whose rows are plain text, checkbox, check-mark, radio or divider, chosen by
 * each IndexedDataItem's item type. Each row's payload is read by type: a String for types 1 and
 * 2, a CycleItem for 3, whose state picks an up arrow, a down arrow or a blank icon, and a
 * ToggleItem for 4, whose checked flag sets the view. updateOthers keeps a choice exclusive by
 * resetting or unchecking the other rows of the same subtype.
 */
package com.drateza.comic.ui.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drateza.comic.ui.adapter.item.IndexedDataItem;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class NavMenuAdapter extends DecoratedMultiAdapter<IndexedDataItem, BaseViewHolder> {
    public NavMenuAdapter() {
        super(new ArrayList<IndexedDataItem>());
        // These type numbers must match the cases in convertItem, which casts getData by the same
        // numbers.
        addItemType(1, R.layout.simple_item);
        addItemType(2, R.layout.simple_item_checkbox);
        addItemType(3, R.layout.simple_item_checkedmark);
        addItemType(4, R.layout.simple_item_radio);
        addItemType(5, R.layout.simple_item_divider);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * Every row except skip is checked. Subtype 0 rows hold a CycleItem and are reset, subtype 1
     * rows hold a ToggleItem and are unchecked, and other subtypes are left alone. For example,
     * skip=2 with type=1 unchecks every subtype-1 toggle except row 2.
     */
    public void updateOthers(int skip, int type) {
        for (int i = 0; i < getItemCount(); i++) {
            if (i != skip) {
                IndexedDataItem item = getItem(i);
                if (type == item.getSubType()) {
                    if (type == 0) {
                        ((IndexedDataItem.CycleItem) item.getData()).reset();
                    } else if (type == 1) {
                        ((IndexedDataItem.ToggleItem) item.getData()).uncheck();
                    }
                }
            }
        }
    }

    protected void convertItem(BaseViewHolder helper, IndexedDataItem item) {
        switch (item.getItemType()) {
            case 1:
            case 2:
                helper.setText(R.id.nav_view_item, (String) item.getData());
                break;
            case 5:
                // nothing to render.
                break;
            case 3:
                IndexedDataItem.CycleItem cycleItem = (IndexedDataItem.CycleItem) item.getData();
                helper.setText(R.id.nav_view_item, cycleItem.label);
                int state = cycleItem.getState();
                Drawable navIcon;
                TextView textView = helper.getView(R.id.nav_view_item);
                int color = textView.getResources().getColor(R.color.colorAccent);
                // Arrows are inflated as vectors with VectorDrawableCompat against the text view's
                // theme, while the blank state uses an ordinary 32dp drawable.
                if (state == 1) {
                    navIcon = VectorDrawableCompat.create(textView.getResources(), R.drawable.ic_keyboard_arrow_up_black_32dp, textView.getContext().getTheme());
                } else if (state == 2) {
                    navIcon = VectorDrawableCompat.create(textView.getResources(), R.drawable.ic_keyboard_arrow_down_black_32dp, textView.getContext().getTheme());
                } else if (state == 0) {
                    navIcon = ContextCompat.getDrawable(textView.getContext(), R.drawable.empty_drawable_32dp);
                } else {
                    navIcon = null;
                }
                // Drawable.setTint exists only from Lollipop on, so on older platforms the icon
                // keeps its own color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    navIcon.setTint(color);
                }
                // Places the icon before the label at its intrinsic size, replacing any icon left
                // over from a recycled row.
                textView.setCompoundDrawablesWithIntrinsicBounds(navIcon, null, null, null);
                break;
            case 4:
                IndexedDataItem.ToggleItem toggleItem = (IndexedDataItem.ToggleItem) item.getData();
                helper.setText(R.id.nav_view_item, toggleItem.label);
                // For type 4 the label view itself carries the checked state.
                helper.setChecked(R.id.nav_view_item, toggleItem.checked);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexedDataItem item) {
        convertItem(helper, item);
    }
}
