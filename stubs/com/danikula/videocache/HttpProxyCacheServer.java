// Stands in for danikula AndroidVideoCache's HttpProxyCacheServer, which no registry serves.
// Instead of a local proxy it keeps a plain file cache: getProxyUrl starts (once per URL) a
// download with HttpURLConnection on a background thread into <cacheDir>/video-cache and, until
// the copy is complete, hands back the original URL so playback streams it meanwhile; once the
// file is complete it hands back its file:// URI (when allowed). Registered CacheListeners get the
// percentage on the main thread as it grows.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        this.cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (isCached(url)) {
            // For a complete copy with allowCachedFileUri false this gives back the remote URL
            // itself, unlike the library, which hands out its local proxy URL. The library also
            // updates the file's modification time before returning a file URI, which keeps the
            // file in its size-limited cache; this stub neither updates the time nor limits the
            // cache's size.
            return allowCachedFileUri ? Uri.fromFile(cacheFile(url)).toString() : url;
        }
        startDownload(url);
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String name = String.format("%032x", new BigInteger(1, digest));
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return new File(cacheRoot, dot < 0 ? name : name + path.substring(dot));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void startDownload(final String url) {
        if (!downloading.add(url)) {
            return;
        }
        new Thread(() -> {
            File target = cacheFile(url);
            File partial = new File(target.getPath() + ".download");
            try {
                cacheRoot.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                long total = connection.getContentLength();
                long done = 0;
                int reported = -1;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != reported && percent < 100) {
                            reported = percent;
                            notifyListeners(partial, url, percent);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (partial.renameTo(target)) {
                    notifyListeners(target, url, 100);
                }
            } catch (Exception e) {
                partial.delete();
            } finally {
                synchronized (HttpProxyCacheServer.this) {
                    downloading.remove(url);
                }
            }
        }, "video-cache").start();
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> list;
        synchronized (this) {
            list = listeners.get(url);
        }
        if (list == null) {
            return;
        }
        mainHandler.post(() -> {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percent);
            }
        });
    }
}
