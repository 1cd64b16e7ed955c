/*
 * Fills ProgressDialogFragment's progress bar and text view from the inflated view, and sets both
 * back to null on unbind.
 */
package com.drateza.comic.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

public class ProgressDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind, which makes a second unbind fail.
   */
  private ProgressDialogFragment target;

  @UiThread
  public ProgressDialogFragment_ViewBinding(ProgressDialogFragment target, View source) {
    this.target = target;

    // Throws if an id is missing from the layout or the view has a different type, naming the
    // field in the message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.dialog_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.dialog_progress_text, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressDialogFragment target = this.target;
    // A second unbind throws IllegalStateException instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mTextView = null;
  }
}
