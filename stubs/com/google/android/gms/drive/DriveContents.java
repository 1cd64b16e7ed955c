// Stand-in for the Google Drive Android API's DriveContents (com.google.android.gms:play-services-drive,
// not served by any registry): a file's bytes, read from the stand-in's folder, or new bytes written in
// memory until the creator flow stores them.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    /** The file read from; null for new contents. */
    private final File file;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private InputStream input;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        if (file == null) {
            throw new IllegalStateException("Contents are not opened for reading");
        }
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return input;
    }

    public OutputStream getOutputStream() {
        if (file != null) {
            throw new IllegalStateException("Contents are not opened for writing");
        }
        return written;
    }

    byte[] written() {
        return written.toByteArray();
    }

    void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }
}
