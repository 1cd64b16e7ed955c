/*
 * Checks the main screen's fab against the reading history. With no rows it shows a toast and
 * starts nothing. With several rows it opens the detail screen for the row with the latest update
 * time. launch writes two settings and builds the activity from the package's launch intent, and
 * history inserts minimal rows.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.drateza.comic.AppTest;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.History;
import com.drateza.comic.model.Comic;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12: the main screen's fab continues with the newest history entry. */
public class ContinueReadingTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // The lock hash is cleared and feedback is marked as shown before the activity is built
        // and set up.
        AppSettings settings = AppSettings.getInstance(app);
        settings.setLockHash(null);
        settings.setFeedbackShown(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(main).clearNextStartedActivities(); // only what the fab starts counts
        return main;
    }

    private static void history(int comicId, long updateTime) {
        // Only comic id, title, index and the two time fields are set. The title "Comic <id>" is
        // what the detail intent's Comic carries as its name.
        History history = new History();
        history.setComicId(comicId);
        history.setTitle("Comic " + comicId);
        history.setIndex(1);
        history.setComicUpdateTime(0L);
        history.setUpdateTime(updateTime);
        DatabaseMaster.instance().getHistoryDao().insert(history);
    }

    @Test
    public void fabWithoutHistorySaysThereIsNone() {
        MainActivity main = launch();
        main.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.has_no_history), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fabOpensTheNewestHistoryEntrysDetail() {
        // Times 1000, 3000 and 2000 make comic 5 the newest even though it is neither the first
        // nor the last row inserted, so the fab must pick by update time rather than by row order.
        history(2, 1000L);
        history(5, 3000L);
        history(7, 2000L);
        MainActivity main = launch();
        main.findViewById(R.id.fab).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the comic as a Serializable extra under the key "Comic".
        Comic comic = (Comic) detail.getSerializableExtra("Comic");
        assertEquals(5, comic.comicId);
        assertEquals("Comic 5", comic.name);
    }
}
