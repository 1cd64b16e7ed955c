/*
 * Connects LeadingActivity's two view fields to views found in the inflated layout and clears them
 * again on unbind. findRequiredView fails, naming the quoted field, if an id is absent.
 */
package com.ralmevia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class LeadingActivity_ViewBinding implements Unbinder {
  private LeadingActivity target;

  @UiThread
  public LeadingActivity_ViewBinding(LeadingActivity target, View source) {
    this.target = target;

    target.install = Utils.findRequiredView(source, R.id.install, "field 'install'");
    target.premiumPlan = Utils.findRequiredView(source, R.id.premium_plan, "field 'premiumPlan'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LeadingActivity target = this.target;
    // A second unbind throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.install = null;
    target.premiumPlan = null;
  }
}
