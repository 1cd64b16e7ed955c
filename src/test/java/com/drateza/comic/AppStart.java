package com.drateza.comic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import server.AdServer;
import server.ComicServer;
import server.YouTubeServer;

/**
 * The start command (not part of the normal test run): {@code mvn -q test -Dtest=AppStart}.
 * It starts the comic server replacement, the ad stand-in and the YouTube search replacement on
 * free loopback ports, points the app at them and launches the manifest's launcher activity
 * through its MAIN/LAUNCHER intent, as a launcher does. The signing-certificate check stays in force: no build on this machine carries
 * the release certificate, so the check ends the app with System.exit(0). A security manager,
 * installed here only, turns that exit into an exception so that the start can report it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Thrown in place of the JVM's exit. */
    static class ExitCalled extends SecurityException {
        /**
         * The status given to System.exit; the start passes only when it is 0.
         */
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings({"removal", "deprecation"})
    public void start() throws Exception {
        // Port 0 lets each server take a free port; the app learns the chosen ports through
        // getBaseUrl.
        ComicServer comics = ComicServer.start(0);
        AdServer ads = AdServer.shared();
        YouTubeServer videos = YouTubeServer.start(0);
        // Set before the launcher activity is built, so its first requests go to these servers.
        AppConfig.setApiHost(comics.getBaseUrl());
        AppConfig.setYoutubeRootUrl(videos.getBaseUrl());
        System.out.println("Comic server: " + comics.getBaseUrl());
        System.out.println("Ad server: " + ads.getBaseUrl());
        System.out.println("YouTube search: " + videos.getBaseUrl());

        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest rather than a fixed class, so the start follows whatever the
        // manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has no MAIN/LAUNCHER activity", launch);
        String name = launch.getComponent().getClassName();
        System.out.println("Launching " + name + " (" + launch.getAction() + ", " + launch.getCategories() + ")");
        Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);

        // Kept so that the finally block can put it back for whatever runs after the start.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so that only exit is intercepted; the
            // default checks would apply the JVM policy to every operation of the run.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The exception unwinds through setup instead of ending the JVM.
                throw new ExitCalled(status);
            }
        });
        ExitCalled exit = null;
        try {
            Robolectric.buildActivity(launcher, launch).setup();
        } catch (Throwable t) {
            // The exit may arrive wrapped, so the cause chain is searched for the first
            // ExitCalled; any other failure is rethrown.
            for (Throwable c = t; c != null && exit == null; c = c.getCause()) {
                if (c instanceof ExitCalled) exit = (ExitCalled) c;
            }
            if (exit == null) throw t;
        } finally {
            // Restored, and the servers stopped, on every path, a rethrown failure included.
            System.setSecurityManager(previous);
            comics.stop();
            ads.stop();
            videos.stop();
        }
        String simple = launcher.getSimpleName();
        if (exit != null) {
            System.out.println(simple + " started the app; the signing-certificate check ended it (System.exit(" + exit.status + "))");
        } else {
            System.out.println(simple + " started and is showing");
        }
        // A launch that ends without the check's exit fails the start.
        assertTrue("the signing-certificate check must end an unsigned build", exit != null && exit.status == 0);
    }
}
