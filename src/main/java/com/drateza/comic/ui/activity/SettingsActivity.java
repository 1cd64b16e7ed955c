/*
 * Lets the user move the download folder and change the pattern lock. Moving the folder takes two
 * steps. The folder dialog opens a picker, and its result reaches onActivityResult. That method
 * keeps the picked tree Uri, takes lasting access to it, shows a progress dialog and asks
 * ImportPresenter to export into the tree. The presenter answers through showContent, which stores
 * the new folder, or showNoNetwork, which keeps the old one.
 */
package com.drateza.comic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.callback.BundleListener;
import com.drateza.comic.core.StorageUtils;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ImportPresenter;
import com.drateza.comic.ui.fragment.AuditFragment;
import com.drateza.comic.ui.fragment.ProgressDialogFragment;
import com.drateza.comic.ui.fragment.StorageDirDialogFragment;
import com.drateza.comic.ui.view.StateView;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.talvelor.PatternActivity;

/**
 * Settings: the download folder (picked in StorageDirDialogFragment; the downloads are copied into
 * the new folder before it is used) and the pattern lock. While the home page shows its review
 * content, the robot-defense gate (AuditFragment) stands in front of them.
 */
public class SettingsActivity extends BaseActivity implements StateView, BundleListener {
  /**
   * Request code shared by the folder dialog and the picker result, so onResult and
   * onActivityResult can both match it.
   */
  static final int REQUEST_STORAGE_DIR = 1;

  private ImportPresenter importPresenter;
  private ProgressDialogFragment progressDialog;
  /**
   * Set only in onActivityResult and read by showContent; after a failed copy it keeps the
   * rejected Uri until the next pick.
   */
  private Uri pendingStorageUri;
  private TextView storageSummary;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override
  protected void initViews() {
    storageSummary = findViewById(R.id.settings_other_storage_summary);
    storageSummary.setText(getStorageRoot().getUri().toString());
    findViewById(R.id.settings_other_storage).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog gets the current root to show, and the request code comes back through
        // onResult or as the picker's activity result.
        StorageDirDialogFragment.newInstance(R.string.settings_other_storage,
            getStorageRoot().getUri().toString(), REQUEST_STORAGE_DIR).show(getFragmentManager(), null);
      }
    });
    findViewById(R.id.settings_pattern_lock).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, PatternActivity.class);
        intent.putExtra(PatternActivity.EXTRA_CHANGE, true);
        ComicApplication.startActivitySafely(SettingsActivity.this, intent);
      }
    });
    // AppConfig.adsEnabled is set while the home page shows its review content
    if (AppConfig.adsEnabled && !AppSettings.getInstance(this).isAuditPassed()) {
      // The settings list stays hidden and AuditFragment stands in its place until the audit is
      // passed; with adsEnabled false the list always shows.
      findViewById(R.id.settings_list).setVisibility(View.GONE);
      replaceFragment(AuditFragment.class, null);
    }
  }

  @Override
  protected BasePresenter createPresenter() {
    importPresenter = new ImportPresenter();
    // Attaching this activity as the presenter's StateView is what routes the export outcome to
    // showContent or showNoNetwork.
    importPresenter.attachView(this);
    return importPresenter;
  }

  public DocumentFile getStorageRoot() {
    return StorageUtils.getStorageRoot(this);
  }

  @Override
  public SettingsActivity getActivity() {
    return this;
  }

  @Override
  public ComicApplication getComicApplication() {
    return ComicApplication.instance;
  }

  @Override
  public void onResult(int requestCode, Bundle result) {
    // StorageDirDialogFragment sends no result when the device has no folder picker
    if (requestCode == REQUEST_STORAGE_DIR && result == null) {
      showToastResource(R.string.settings_other_storage_not_found);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // All four checks must hold: a cancelled pick or an empty result does nothing, and the old
    // folder stays.
    if (requestCode == REQUEST_STORAGE_DIR && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      pendingStorageUri = data.getData();
      // Taking persisted read and write grants keeps the picked tree usable after a restart, not
      // just for this session.
      getContentResolver().takePersistableUriPermission(pendingStorageUri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      progressDialog = ProgressDialogFragment.newInstance();
      progressDialog.show(getFragmentManager(), null);
      // The setting is not changed here; it changes only when showContent reports that the copy
      // finished.
      importPresenter.exportFile(DocumentFile.fromTreeUri(this, pendingStorageUri));
    }
  }

  /**
   * The downloads are in the new folder: it becomes the download folder.
   */
  @Override
  public void showContent() {
    // Relies on onActivityResult having set pendingStorageUri and progressDialog first; without a
    // pick, either dereference would throw a NullPointerException.
    AppSettings.getInstance(this).setStorageUri(pendingStorageUri.toString());
    storageSummary.setText(getStorageRoot().getUri().toString());
    progressDialog.dismiss();
    showToastResource(R.string.settings_other_storage_move_success);
  }

  /**
   * The copy failed: the old folder stays.
   */
  @Override
  public void showNoNetwork() {
    // pendingStorageUri is never stored on this path, so the download folder setting keeps its old
    // value.
    progressDialog.dismiss();
    showToastResource(R.string.settings_other_storage_move_fail);
  }
}
