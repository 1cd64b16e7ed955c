/*
 * Shows the editor dialog with a read-only text field and replaces its positive button with one
 * that starts the system folder picker. The request code saved in the arguments travels with the
 * picker result, which goes to the hosting activity. If no picker exists, the activity's
 * BundleListener gets that code with null.
 */
package com.drateza.comic.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.drateza.comic.callback.BundleListener;
import com.drateza.manga.R;

public class StorageDirDialogFragment extends EditorDialogFragment {
    /**
     * Builds its arguments with the parent's helper, so the request code is stored under the key
     * read later in the click handler.
     */
    public static StorageDirDialogFragment newInstance(int title, String value, int requestCode) {
        StorageDirDialogFragment fragment = new StorageDirDialogFragment();
        fragment.setArguments(EditorDialogFragment.newArguments(title, value, requestCode));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The field only displays the value; a new folder can be chosen only through the picker.
        editText.setEnabled(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.settings_other_storage_edit_neutral), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int requestCode = getArguments().getInt("cookacg.intent.extra.EXTRA_DIALOG_REQUEST_CODE");
                // ACTION_OPEN_DOCUMENT_TREE needs API 21; older devices only get a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // The host activity must implement BundleListener, because the
                        // missing-picker case casts it and calls onResult.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // Started from the activity, so the activity's onActivityResult receives
                        // the result, not this fragment.
                        getActivity().startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        ((BundleListener) getActivity()).onResult(requestCode, null);
                    }
                } else {
                    Toast.makeText(getActivity(), "暂时不支持5.0以下机型修改下载路径，我正在努力写代码中", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog;
    }
}
