/*
 * Extends the base query binding by also binding banner_container into MoreActivity's adContainer.
 * Unbind clears that field before the base unbind runs, and a second unbind throws
 * IllegalStateException.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.drateza.manga.R;

public class MoreActivity_ViewBinding extends BaseQueryActivity_ViewBinding {
  private MoreActivity target;

  @UiThread
  public MoreActivity_ViewBinding(MoreActivity target, View source) {
    super(target, source);

    this.target = target;

    target.adContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'adContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;

    super.unbind();
  }
}
