// Stand-in for the Google Drive Android API's DriveResourceClient (com.google.android.gms:play-services-drive,
// not served by any registry): contents of files in the stand-in's folder (see Drive). Tasks are
// complete when returned.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class DriveResourceClient {
    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** New, empty contents to write, for a file the creator flow makes. */
    public Task<DriveContents> createContents() {
        TaskCompletionSource<DriveContents> source = new TaskCompletionSource<>();
        source.setResult(new DriveContents(null));
        return source.getTask();
    }

    /** Opens a file's contents; the stand-in opens them for reading whatever the mode. */
    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        TaskCompletionSource<DriveContents> source = new TaskCompletionSource<>();
        File onDisk = new File(Drive.folder(context), file.driveId.resourceId);
        if (onDisk.isFile()) {
            source.setResult(new DriveContents(onDisk));
        } else {
            source.setException(new FileNotFoundException(onDisk.getPath()));
        }
        return source.getTask();
    }

    public Task<Void> discardContents(DriveContents contents) {
        contents.close();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
