package com.drateza.comic;

import static org.mockito.ArgumentMatchers.any;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;

import server.ComicServer;

/**
 * Base of the app's tests: points the API at the comic server replacement on a free loopback port
 * and, inside the test alone, answers the signing-certificate check with the release value so that
 * the test begins behind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * What the mocked getSignatureMd5 returns in every test built on this base.
     */
    public static final String RELEASE_SIGNATURE = "abf5f3c86df625ef6e43f1ad8a82066d";
    /**
     * Static: started by the first test and reused by later ones; each test only points AppConfig
     * at it again.
     */
    protected static ComicServer server;
    private MockedStatic<AppUtils> signature;

    @Before
    public void behindSignatureCheck() {
        if (server == null) {
            try {
                server = ComicServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        AppConfig.setApiHost(server.getBaseUrl());
        AppConfig.setYoutubeRootUrl(server.getBaseUrl());   // no search leaves this machine; HomeBrowseTest serves one
        // data.json's promotion was closed with "do not show"; PremiumTest opens it anew
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).putInt("promo_year", -1);
        // CALLS_REAL_METHODS keeps every other AppUtils static working; only getSignatureMd5 is
        // stubbed, for any argument.
        signature = Mockito.mockStatic(AppUtils.class, Mockito.CALLS_REAL_METHODS);
        signature.when(() -> AppUtils.getSignatureMd5(any())).thenReturn(RELEASE_SIGNATURE);
    }

    @After
    public void closeSignature() {
        // The static mock is bound to this thread; left open, the next test's mockStatic of
        // AppUtils fails.
        signature.close();
    }

    /** Runs the main looper until the background work that the screen started has answered. */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        // At most 10 seconds; on timeout it returns quietly and the caller's assertion reports the
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One more idle so that work posted by the last answer runs before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** A finger down and up at the centre of a view, dispatched through its window. */
    protected static void tapThroughWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: a 100x40 view at (10, 20) is tapped at (60,
        // 40).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Dispatched through the root so hit testing and the parents' interception apply; the up
        // follows the down by 50 ms, a short tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
