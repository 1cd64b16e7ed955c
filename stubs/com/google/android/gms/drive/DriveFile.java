// Stand-in for the Google Drive Android API's DriveFile (com.google.android.gms:play-services-drive,
// not served by any registry): a file of the stand-in's folder.
package com.google.android.gms.drive;

public class DriveFile {
    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }
}
