/*
 * Connects BillingFragment's three plan views to the ids one_month, six_month and one_year in
 * source, and unbind nulls them. findRequiredView checks only that each id exists, not its view
 * type.
 */
package com.drateza.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  @UiThread
  public BillingFragment_ViewBinding(BillingFragment target, View source) {
    this.target = target;

    target.oneMonth = Utils.findRequiredView(source, R.id.one_month, "field 'oneMonth'");
    target.six_month = Utils.findRequiredView(source, R.id.six_month, "field 'six_month'");
    target.one_year = Utils.findRequiredView(source, R.id.one_year, "field 'one_year'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BillingFragment target = this.target;
    // Throws if unbind is called again, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oneMonth = null;
    target.six_month = null;
    target.one_year = null;
  }
}
