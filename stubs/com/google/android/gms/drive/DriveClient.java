// Stand-in for the Google Drive Android API's DriveClient (com.google.android.gms:play-services-drive,
// not served by any registry): the file creator and picker flows over the stand-in's folder (see
// Drive). There is no Drive UI: the creator writes the file as its flow starts, the picker picks the
// newest file that passes its filter, and the flow's intent (sent through the IntentSender) carries
// the file's DriveId under "response_drive_id", as the flow's result does.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DriveClient {
    private static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    /** File name to MIME type of each file in the folder. */
    private static final String MIME_TYPES_FILE = ".mimetypes.properties";

    private final Context context;

    DriveClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        TaskCompletionSource<IntentSender> source = new TaskCompletionSource<>();
        try {
            File folder = Drive.folder(context);
            Properties mimeTypes = loadMimeTypes(folder);
            File picked = null;
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (!file.isFile() || file.getName().startsWith(".")) {
                    continue;
                }
                Map<String, String> metadata = new HashMap<>();
                metadata.put("mimeType", mimeTypes.getProperty(file.getName()));
                if ((options.selectionFilter == null || options.selectionFilter.matches(metadata))
                        && (picked == null || file.lastModified() >= picked.lastModified())) {
                    picked = file;
                }
            }
            Intent intent = new Intent("com.google.android.gms.drive.OPEN_FILE").setPackage(context.getPackageName());
            if (picked != null) {
                intent.putExtra(EXTRA_RESPONSE_DRIVE_ID, new DriveId(picked.getName()));
            }
            source.setResult(intentSender(intent));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        TaskCompletionSource<IntentSender> source = new TaskCompletionSource<>();
        try {
            File folder = Drive.folder(context);
            MetadataChangeSet metadata = options.metadata;
            // A second file with the same title overwrites the first here, whereas Drive keeps
            // files with equal titles apart under distinct ids.
            String title = metadata == null || metadata.title == null ? "Untitled" : metadata.title.replace('/', '_');
            OutputStream out = new FileOutputStream(new File(folder, title));
            try {
                out.write(options.contents.written());
            } finally {
                out.close();
            }
            Properties mimeTypes = loadMimeTypes(folder);
            if (metadata != null && metadata.mimeType != null) {
                mimeTypes.setProperty(title, metadata.mimeType);
            } else {
                mimeTypes.remove(title);
            }
            OutputStream propsOut = new FileOutputStream(new File(folder, MIME_TYPES_FILE));
            try {
                mimeTypes.store(propsOut, null);
            } finally {
                propsOut.close();
            }
            Intent intent = new Intent("com.google.android.gms.drive.CREATE_FILE").setPackage(context.getPackageName())
                    .putExtra(EXTRA_RESPONSE_DRIVE_ID, new DriveId(title));
            source.setResult(intentSender(intent));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private IntentSender intentSender(Intent intent) {
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }

    private static Properties loadMimeTypes(File folder) throws IOException {
        Properties mimeTypes = new Properties();
        File file = new File(folder, MIME_TYPES_FILE);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                mimeTypes.load(in);
            } finally {
                in.close();
            }
        }
        return mimeTypes;
    }
}
