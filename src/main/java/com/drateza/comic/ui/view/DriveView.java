/*
 * View that gives presenters Google Drive clients and a task resolving to a DriveId, and can start
 * a Drive connection.
 */
package com.drateza.comic.ui.view;

import com.google.android.gms.drive.DriveId;

public interface DriveView extends BaseView {

  void showError(Throwable e);

  /**
   * Kept apart from showError so a failed save can be reported differently from a failed load.
   */
  void showSaveError(Throwable e);

  com.google.android.gms.tasks.Task<DriveId> getDriveIdTask();

  void connectDrive();

  com.google.android.gms.drive.DriveClient getDriveClient();

  com.google.android.gms.drive.DriveResourceClient getDriveResourceClient();
}
