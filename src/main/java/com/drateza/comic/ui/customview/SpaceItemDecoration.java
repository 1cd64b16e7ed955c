/*
 * Item decoration that gives every RecyclerView item the same top offset in pixels, the first item
 * included. The other sides of the rectangle are not touched.
 */
package com.drateza.comic.ui.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;

    public SpaceItemDecoration(int topOffset){
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.top = topOffset;
    }
}
