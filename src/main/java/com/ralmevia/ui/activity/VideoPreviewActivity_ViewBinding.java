/*
 * Looks up VideoPreviewActivity's five bound views in the inflated layout, assigns them to its
 * package-private fields, and nulls them on unbind. findRequiredViewAsType also casts, failing
 * with the quoted field name when a view is missing or of the wrong type.
 */
package com.ralmevia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drateza.manga.R;

import mbanje.kurt.fabbutton.FabButton;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  @UiThread
  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_button, "field 'fab'", FabButton.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'nativeAdContainer'", ViewGroup.class);
    // closeAd is only used as a click target, so it is bound as a plain View without a type check.
    target.closeAd = Utils.findRequiredView(source, R.id.close_ad, "field 'closeAd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPreviewActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.progressBar = null;
    target.fab = null;
    target.nativeAdContainer = null;
    target.closeAd = null;
  }
}
