// Stands in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
// which Android's desugaring adds to an app at build time and no registry serves as a library.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    /**
     * Prints the throwable and its causes to standard error.
     */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
