/*
 * Binds each annotated view field of PromotionActivity by its id from a source view, and nulls
 * those fields again on unbind. The constructor must run before the activity uses its views, and
 * unbind may run only once per binding.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class PromotionActivity_ViewBinding implements Unbinder {
    private PromotionActivity target;

    @UiThread
    public PromotionActivity_ViewBinding(PromotionActivity target, View source) {
        this.target = target;

        // The required lookups throw if an id is missing or, for the typed ones, if the view has
        // the wrong class, so a layout without these ids fails at binding time.
        target.premiumPlan = Utils.findRequiredView(source, R.id.premium_plan, "field 'premiumPlan'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
        target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
        target.doNotShow = Utils.findRequiredViewAsType(source, R.id.do_not_show, "field 'doNotShow'", CheckBox.class);
        target.close = Utils.findRequiredView(source, R.id.close, "field 'close'");
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionActivity target = this.target;
        // A second unbind finds target null and throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the bindings as released before the fields are nulled.
        this.target = null;

        target.premiumPlan = null;
        target.title = null;
        target.desc = null;
        target.action = null;
        target.doNotShow = null;
        target.close = null;
    }
}
