/*
 * Shows an alert dialog holding one text field, filled in from the arguments, with the title taken
 * from a string resource. Pressing the positive button sends the edited text, together with the
 * caller's request code, to a BundleListener. Subclasses build their arguments with newArguments.
 */
package com.drateza.comic.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.drateza.comic.callback.BundleListener;
import com.drateza.manga.R;

public class EditorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

  /**
   * Assigned in onCreateDialog and read in onClick to build the result.
   */
  protected EditText editText;

  /**
   * titleId must be a string resource; requestCode is stored under the request-code key and
   * returned unchanged in onResult.
   */
  protected static Bundle newArguments(@StringRes int titleId, String content, int requestCode) {
    Bundle bundle = new Bundle();
    bundle.putInt("cookacg.intent.extra.EXTRA_DIALOG_TITLE", titleId);
    bundle.putString("cookacg.intent.extra.EXTRA_DIALOG_CONTENT", content);
    bundle.putInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE", requestCode);
    return bundle;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // getInt gives 0 if the arguments were not built with a request code.
    int requestCode = getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE");

    Bundle bundle = new Bundle();
    // The result Bundle carries only the current text, under the result-value key.
    bundle.putString("cookacg.intent.extra.EXTRA_DIALOG_RESULT_VALUE", editText.getText().toString());

    // A target fragment takes precedence over the host activity, and whichever is chosen must
    // implement BundleListener or the cast throws ClassCastException.
    BundleListener listener = getTargetFragment() != null ? ((BundleListener) getTargetFragment()) :
            ((BundleListener) getActivity());
    listener.onResult(requestCode, bundle);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The parent is null because the AlertDialog supplies the container for this view.
    View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_editor, null);
    editText = ButterKnife.findById(root, R.id.dialog_editor_text);
    editText.setText(getArguments().getString("cookacg.intent.extra.EXTRA_DIALOG_CONTENT"));

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Only the positive button is wired to this listener, with a fixed label, so onClick runs only
    // when that button is pressed.
    builder.setTitle(getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_TITLE"))
            .setView(root)
            .setPositiveButton("确定", this);
    return builder.create();
  }

}
