/*
 * Shows a non-cancelable dialog without a title: an indeterminate progress bar tinted with the
 * theme accent color and a message line. The message is replaced by the first argument of each bus
 * event of type 101. The subscription is opened in onCreateView and closed in onDestroyView before
 * the views are unbound.
 */
package com.drateza.comic.ui.fragment;

import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;

import rx.subscriptions.CompositeSubscription;

public class ProgressDialogFragment extends DialogFragment {

  public static ProgressDialogFragment newInstance() {
    return new ProgressDialogFragment();
  }

  /**
   * Holds the bus subscription for the life of the view.
   */
  private CompositeSubscription subscription;
  /**
   * Returned by ButterKnife.bind and used to clear the bound views in onDestroyView.
   */
  private Unbinder unbinder;
  @BindView(R.id.dialog_progress_bar)
  ProgressBar mProgressBar;
  @BindView(R.id.dialog_progress_text)
  TextView mTextView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.dialog_progress, container, false);
    unbinder = ButterKnife.bind(this, root);
    getDialog().requestWindowFeature(STYLE_NO_TITLE);
    // Back presses and outside taps do not dismiss the dialog, so the caller must dismiss it.
    setCancelable(false);

    // The theme attribute is resolved to a color resource id and then to a color; SRC_ATOP tints
    // the spinner while keeping its shape.
    int accentColorResId = AppUtils.resolveThemeAttrId(getActivity(), R.attr.colorAccent);
    mProgressBar.getIndeterminateDrawable().setColorFilter(
            ContextCompat.getColor(getActivity(), accentColorResId),
            PorterDuff.Mode.SRC_ATOP
    );

    subscription = new CompositeSubscription();
    subscription.add(RxBus.getInstance().observeType(101)
            .subscribe(new rx.functions.Action1<BusEvent>() {
              @Override
              public void call(BusEvent event) {
                // The event's first argument must be a String, or the cast throws
                // ClassCastException.
                mTextView.setText((String) event.getFirstArg());
              }
            }));

    return root;
  }

  @Override
  public void onDestroyView() {
    // Unsubscribing before unbind means no bus event can reach mTextView after it has been set to
    // null.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    super.onDestroyView();
    unbinder.unbind();
  }
}
