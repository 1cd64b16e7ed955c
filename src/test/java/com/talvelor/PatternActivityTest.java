/*
 * Robolectric tests that drive PatternActivity with simulated finger drags on its PatternView.
 * After each drag they check the tip text, the fragment shown, whether the activity finishes, and
 * the lock hash and passed flag read through AppSettings. restart, run before every test by
 * noLock, clears the AppSettings and LockManager singletons so the next getInstance builds fresh
 * ones. One test sets a pattern from settings and then unlocks MainActivity with it. The other
 * starts from a saved pattern, changes it, and checks the stored hash.
 */
package com.talvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drateza.comic.AppTest;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.activity.SettingsActivity;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.eftimoff.patternview.PatternView;
import com.talvelor.ui.fragment.PasswordFragment;
import com.talvelor.ui.fragment.PatternSetFragment;
import com.talvelor.ui.fragment.PatternUnlockFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** J26: set a pattern, the unlock gate of MainActivity after a restart, changing the pattern. */
public class PatternActivityTest extends AppTest {
    static final int[] FIRST = {0, 1, 2, 5};
    static final int[] SECOND = {6, 4, 2, 5, 8};

    /** A new process: the singletons and the in-process "passed" flag are gone, the preferences stay. */
    static void restart() throws Exception {
        // Reflection writes null into each class's static "instance" field, so the next
        // getInstance call builds a new object.
        for (Class<?> c : new Class<?>[]{AppSettings.class, LockManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // This runs after the reset, so the flag is cleared on the freshly built AppSettings.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setPatternPassed(false);
    }

    @Before
    public void noLock() throws Exception {
        restart();
        // Each test starts with no stored lock, which is why the first test expects
        // PatternSetFragment.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setLockHash(null);
    }

    /** The lock screen that the settings' pattern entry opens. */
    static PatternActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_pattern_lock).performClick();
        return Robolectric.buildActivity(PatternActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Drags a finger over the cells (row * 3 + column) of the activity's pattern grid. */
    static void draw(Activity activity, int... cells) {
        // Runs pending main-looper work, such as the layout pass, so the view has a size; the
        // assertion below fails if it is still zero.
        ShadowLooper.idleMainLooper();
        PatternView view = activity.findViewById(R.id.patternView);
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue(size > 0);
        // The grid is taken as a centred square of 3x3 equal cells. For a 300x600 view, size is
        // 100, left is 0 and top is 150, so cell 5 (row 1, column 2) is touched at x 250, y 300.
        float left = (view.getWidth() - 3 * size) / 2, top = (view.getHeight() - 3 * size) / 2;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: DOWN on the first cell, MOVE on each later one,
        // then UP repeating the last. For {0,1,2} that is DOWN 0, MOVE 1, MOVE 2, UP 2, with event
        // times t to t+3.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + (cell % 3 + 0.5f) * size, top + (cell / 3 + 0.5f) * size, 0));
        }
    }

    static void assertTips(Activity activity, int text) {
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.tips)).getText().toString());
    }

    static Fragment content(PatternActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void patternSetOnceGuardsTheAppAfterARestart() throws Exception {
        PatternActivity set = openFromSettings();
        assertTrue(content(set) instanceof PatternSetFragment);
        assertTips(set, R.string.lock_init);
        // A three-cell pattern draws the node-count tip, while FIRST, with four cells, is
        // accepted.
        draw(set, 0, 1, 2);
        assertTips(set, R.string.verify_path_node_count);
        draw(set, FIRST);
        assertTips(set, R.string.input_again_confirm_pwd);
        draw(set, SECOND);
        assertTips(set, R.string.input_inconsistencies);
        assertNull(AppSettings.getInstance(set).getLockHash());
        // After the mismatch, two more drags of FIRST (a new entry and its confirmation) finish
        // the activity.
        draw(set, FIRST);
        draw(set, FIRST);
        assertTrue(set.isFinishing());
        assertNotNull(AppSettings.getInstance(set).getLockHash());

        restart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent lock = null;
        // Drains every started intent and keeps the last one aimed at PatternActivity; other
        // started activities are ignored.
        for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && PatternActivity.class.getName().equals(i.getComponent().getClassName())) lock = i;
        }
        assertNotNull("MainActivity.onResume opens the lock", lock);
        PatternActivity unlock = Robolectric.buildActivity(PatternActivity.class, lock).setup().get();
        assertTrue(content(unlock) instanceof PatternUnlockFragment);
        assertTips(unlock, R.string.input_pwd);
        draw(unlock, SECOND);
        assertTips(unlock, R.string.pwd_error_retry);
        assertFalse(unlock.isFinishing());
        assertFalse(AppSettings.getInstance(unlock).isPatternPassed());
        draw(unlock, FIRST);
        assertTrue(unlock.isFinishing());
        assertTrue(AppSettings.getInstance(unlock).isPatternPassed());

        // Pausing and resuming reruns MainActivity.onResume; with the passed flag set, no new lock
        // screen should start.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void changingThePatternTakesTheOldOneThenTheNewOneTwice() throws Exception {
        HashedLockStore store = new HashedLockStore();
        // Cells are written as row-column joined by "&", so this is FIRST: cells 0, 1, 2 and 5
        // become 0-0, 0-1, 0-2 and 1-2.
        store.setPassword("0-0&0-1&0-2&1-2");
        LockManager.getInstance().setStore(store);
        // restart comes after setStore, so the activity sees only saved state and not the
        // LockManager object that held this store.
        restart();

        PatternActivity change = openFromSettings();
        assertTrue(content(change) instanceof PasswordFragment);
        assertTips(change, R.string.input_pwd);
        draw(change, SECOND);
        assertTips(change, R.string.pwd_error_retry);
        draw(change, FIRST);
        assertTips(change, R.string.lock_init);
        // The old pattern has been accepted; a two-cell drag is then rejected like any short new
        // pattern.
        draw(change, 6, 4);
        assertTips(change, R.string.verify_path_node_count);
        draw(change, SECOND);
        assertTips(change, R.string.input_again_confirm_pwd);
        draw(change, FIRST);
        assertTips(change, R.string.input_inconsistencies);
        // After this mismatch, only two drags of SECOND are needed; the first leaves the activity
        // open.
        draw(change, SECOND);
        assertFalse(change.isFinishing());
        draw(change, SECOND);
        assertTrue(change.isFinishing());

        restart();
        HashedLockStore saved = new HashedLockStore(AppSettings.getInstance(RuntimeEnvironment.getApplication()).getLockHash());
        // SECOND (cells 6, 4, 2, 5, 8) written the same way; the saved hash must match it and no
        // longer the old pattern.
        assertTrue(saved.matches("2-0&1-1&0-2&1-2&2-2"));
        assertFalse(saved.matches("0-0&0-1&0-2&1-2"));
    }
}
