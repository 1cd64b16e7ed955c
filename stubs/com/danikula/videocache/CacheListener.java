// Stands in for danikula AndroidVideoCache's CacheListener, which no registry serves: told on the
// main thread how far the cached copy of a URL has got.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
