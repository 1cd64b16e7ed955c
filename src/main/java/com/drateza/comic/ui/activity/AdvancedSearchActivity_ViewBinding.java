/*
 * Binds AdvancedSearchActivity's three view fields from a root view and sets them back to null on
 * unbind. Each lookup is required, so a layout missing one of the ids fails at bind time with the
 * quoted field description in the error.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.drateza.manga.R;

public class AdvancedSearchActivity_ViewBinding implements Unbinder {
  private AdvancedSearchActivity target;

  @UiThread
  public AdvancedSearchActivity_ViewBinding(AdvancedSearchActivity target, View source) {
    this.target = target;

    target.search = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.fab = butterknife.internal.Utils.findRequiredView(source, R.id.fab, "field 'fab'");
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  /**
   * target is cleared before the fields are reset, so a second unbind call finds null and throws
   * IllegalStateException instead of silently repeating.
   */
  @Override
  @CallSuper
  public void unbind() {
    AdvancedSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search = null;
    target.fab = null;
    target.recyclerView = null;
  }
}
