/*
 * Finds the download folder and copies its tree elsewhere. getStorageRoot picks the folder from
 * the stored setting. exportFile walks a source tree through copyFolder, which recurses into
 * subfolders and streams each file through copyStream. The subscriber gets one relative path per
 * copied file, and the first IOException ends the walk with onError.
 */
package com.drateza.comic.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The download folder and the copying of its files.
 */
public class StorageUtils {
    private static final String DEFAULT_FOLDER = "Comic";

    /**
     * The folder chosen in the settings (a file or a picked document tree), else "Comic" on the
     * external storage.
     */
    public static DocumentFile getStorageRoot(Context context) {
        String uri = AppSettings.getInstance(context).getStorageUri();
        if (!TextUtils.isEmpty(uri)) {
            Uri storageUri = Uri.parse(uri);
            if (ContentResolver.SCHEME_FILE.equals(storageUri.getScheme())) {
                return DocumentFile.fromFile(new File(storageUri.getPath()));
            }
            return DocumentFile.fromTreeUri(context, storageUri);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), DEFAULT_FOLDER);
        // Creates the default folder and any missing parents on first use; an existing folder is
        // left as it is.
        dir.mkdirs();
        return DocumentFile.fromFile(dir);
    }

    /**
     * Copies every file under root into dest, keeping the folders, on the io scheduler. Emits the
     * path of each file copied, relative to root.
     */
    public static Observable<String> exportFile(final ContentResolver resolver, final DocumentFile root,
                                                final DocumentFile dest) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // The walk starts from an empty relative path, so a page three folders down is
                    // emitted as, e.g., "12/3/1/001.jpg".
                    copyFolder(resolver, root, dest, "", subscriber);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private static void copyFolder(ContentResolver resolver, DocumentFile src, DocumentFile dest, String path,
                                   Subscriber<? super String> subscriber) throws IOException {
        for (DocumentFile file : src.listFiles()) {
            String name = file.getName();
            // Looking the name up first lets a repeated export reuse existing folders and replace
            // existing files.
            DocumentFile target = dest.findFile(name);
            if (file.isDirectory()) {
                if (target == null) {
                    target = dest.createDirectory(name);
                }
                if (target == null) {
                    throw new IOException("can not create " + path + name);
                }
                copyFolder(resolver, file, target, path + name + "/", subscriber);
            } else {
                if (target != null) {
                    // The old copy is deleted first so the new file can take its name.
                    target.delete();
                }
                // createFile appends the extension of the type itself
                int dot = name.lastIndexOf('.');
                // The name is cut at the last dot, so "001.jpg" becomes "001". A name whose only
                // dot is its first character, such as ".nomedia", is kept whole because dot is 0.
                target = dest.createFile(file.getType(), dot > 0 ? name.substring(0, dot) : name);
                if (target == null) {
                    throw new IOException("can not create " + path + name);
                }
                copyStream(resolver.openInputStream(file.getUri()), resolver.openOutputStream(target.getUri()));
                // The path is emitted only after the file's bytes are fully copied.
                subscriber.onNext(path + name);
            }
        }
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when a read or write throws, and that IOException still
            // reaches the caller.
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }
}
