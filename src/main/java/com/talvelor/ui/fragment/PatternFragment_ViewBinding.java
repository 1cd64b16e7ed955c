/*
 * View binder for PatternFragment: the constructor looks up each of the fragment's six bound views
 * by id in the inflated root and assigns them to its fields, and unbind clears those fields again.
 * ButterKnife.bind finds this class by name for PatternFragment and its subclasses, and
 * LockBaseFragment keeps the returned Unbinder for onDestroyView.
 */
package com.talvelor.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drateza.manga.R;
import com.eftimoff.patternview.PatternView;

public class PatternFragment_ViewBinding implements Unbinder {
    private PatternFragment target;

    @UiThread
    public PatternFragment_ViewBinding(PatternFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type, and the quoted field name is used in that message.
        target.patternView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.patternView, "field 'patternView'", PatternView.class);
        target.root = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.tips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
        target.howToUse = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.howToUse, "field 'howToUse'", TextView.class);
        target.settings = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PatternFragment target = this.target;
        // A second unbind of the same binding throws, because target is nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to views of the destroyed layout.
        target.patternView = null;
        target.root = null;
        target.icon = null;
        target.tips = null;
        target.howToUse = null;
        target.settings = null;
    }
}
