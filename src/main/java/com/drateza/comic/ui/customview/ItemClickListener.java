/*
 * Callback that reports a clicked view together with its int position.
 */
package com.drateza.comic.ui.customview;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View v, int pos);
}
