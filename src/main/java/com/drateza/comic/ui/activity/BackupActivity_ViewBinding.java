/*
 * Binds BackupActivity's nine view fields from a root view and sets each back to null on unbind.
 * Every lookup is required, so a missing id in the layout fails at bind time with the field name
 * in the message. The typed lookups cast to Button, TextView, ImageView, SwitchCompat,
 * FloatingActionButton and ProgressBar.
 */
package com.drateza.comic.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drateza.manga.R;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  @UiThread
  public BackupActivity_ViewBinding(BackupActivity target, View source) {
    this.target = target;

    target.restoring = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.restoring, "field 'restoring'", Button.class);
    target.displayName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.display_name, "field 'displayName'", TextView.class);
    target.provider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.provider, "field 'provider'", TextView.class);
    target.avatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    // The backup row is looked up without a type because its field is declared as a plain View, so
    // any view class in the layout is accepted.
    target.backup = butterknife.internal.Utils.findRequiredView(source, R.id.backup, "field 'backup'");
    target.historySwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.history, "field 'historySwitch'", SwitchCompat.class);
    target.favoriteSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.favorite, "field 'favoriteSwitch'", SwitchCompat.class);
    target.fab = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.progress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  /**
   * Clearing target before the fields means a second unbind finds null and throws
   * IllegalStateException. Code running after unbind must not read these fields, because they are
   * null by then.
   */
  @Override
  @CallSuper
  public void unbind() {
    BackupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restoring = null;
    target.displayName = null;
    target.provider = null;
    target.avatar = null;
    target.backup = null;
    target.historySwitch = null;
    target.favoriteSwitch = null;
    target.fab = null;
    target.progress = null;
  }
}
