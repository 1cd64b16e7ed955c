/*
 * Robolectric tests of AdvancedSearchActivity. A name typed into the search box, or a status and
 * genre chosen in its list, starts SearchActivity with a query path; results() checks that path
 * and then opens SearchActivity to read the comic names the fake server returned. The genre rows
 * come from the static AppConfig.tags, refilled with three tags before each test, so their
 * positions in the list are fixed.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.Tag;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.manga.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8: advanced search by name or by tags and status, results in SearchActivity. */
public class SearchActivityTest extends AppTest {
    private AdvancedSearchActivity activity;

    @Before
    public void openSearch() {
        // Replaced before the screen is built, because the screen builds its genre rows from this
        // static list.
        AppConfig.tags = new ArrayList<>();
        for (String name : new String[]{"Action", "Comedy", "Drama"}) {
            Tag tag = new Tag();
            tag.name = name;
            AppConfig.tags.add(tag);
        }
        activity = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the results screen the search started and returns the comic names it lists. */
    private List<String> results(String expectedQuery) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedQuery, intent.getStringExtra("query"));
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Stops at the first result or at a toast, so a search that finds nothing still returns,
        // with an empty list.
        waitFor(() -> results.adapter.getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        List<String> names = new ArrayList<>();
        for (DataItem item : results.adapter.getData()) {
            names.add(((Comic) item.getData()).name);
        }
        return names;
    }

    private void searchByName(String name) {
        activity.search.setText(name);
        // Runs the same editor action as the search key on the soft keyboard.
        activity.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void byName() {
        searchByName("piece");
        assertEquals(Arrays.asList("One Piece of Cake"), results("comics?q[name_cont]=piece"));
    }

    @Test
    public void byTagWithStatus() {
        // Rows: "Status" header, status radios, "Search by genres" header, Action, Comedy, Drama.
        activity.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        ((RadioGroup) activity.recyclerView.findViewById(R.id.status)).check(R.id.completed);
        // The fab starts the search from the chosen genre and status.
        activity.fab.performClick();

        assertEquals(Arrays.asList("Cafe at the Corner", "Foxfire Detective", "Kite Runner Club"),
                results("comics?q[status_eq]=Completed&q[tags_name_in][]=Comedy"));
    }

    @Test
    public void findsNothing() {
        searchByName("no such comic");
        // The spaces in the name are encoded as "+" in the query.
        assertEquals(Arrays.asList(), results("comics?q[name_cont]=no+such+comic"));
        assertEquals(activity.getString(R.string.no_fount), ShadowToast.getTextOfLatestToast());
    }
}
