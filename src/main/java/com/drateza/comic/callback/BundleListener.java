package com.drateza.comic.callback;

import android.os.Bundle;

/**
 * Receives the result of a dialog; result may be null.
 */
public interface BundleListener {
    /**
     * requestCode tells which dialog answered when one listener serves several.
     */
    void onResult(int requestCode, Bundle result);
}
