// Stand-in for the Google Drive Android API's Drive (com.google.android.gms:play-services-drive, not
// served by any registry; Drive's server can't be had). Its clients keep files on this machine's disk:
// in the folder named by the system property "gms.drive.standin.dir", or else in the app's files
// dir under "drive".
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private static final String DIR_PROPERTY = "gms.drive.standin.dir";

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        // The account is ignored here, so every account shares one local folder.
        return new DriveClient(context);
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(context);
    }

    /** The folder that holds the stand-in's files. */
    static File folder(Context context) {
        String dir = System.getProperty(DIR_PROPERTY);
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }
}
