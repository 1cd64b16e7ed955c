/*
 * Screen that runs a comic search either from typed text or from selected status and genre rows.
 * initData fills a TagAdapter with header rows, a status row and one row per tag from
 * AppConfig.tags, and row clicks toggle selections inside that adapter. Both the fab and the
 * keyboard search action reach search(). search() sends non-empty text to
 * searchPresenter.searchByName; with no text it builds a "comics?" query string from the adapter's
 * status and selected tags and passes it to searchByQuery. searchPresenter is only assigned in
 * createPresenter, so search relies on that hook having run.
 */
package com.drateza.comic.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Tag;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.SearchPresenter;
import com.drateza.comic.ui.adapter.TagAdapter;
import com.drateza.comic.ui.adapter.item.DataItemPackage;
import com.drateza.comic.ui.view.PlaceholderView;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

public class AdvancedSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, PlaceholderView, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.search) EditText search;
    @BindView(R.id.fab) View fab;
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    private SearchPresenter searchPresenter;
    private TagAdapter adapter;

    @Override protected int getLayoutId() {
        return R.layout.activity_advanced_search;
    }

    @Override protected BasePresenter createPresenter() {
        searchPresenter = new SearchPresenter();
        searchPresenter.attachView(this);
        return searchPresenter;
    }

    @Override protected void initViews() {
        super.initViews();

        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(this);

        search.setOnEditorActionListener(this);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getApplication());
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(0);
        recyclerView.setLayoutManager(flexboxLayoutManager);

        // The adapter is created empty here and is only attached to recyclerView in initData,
        // after its rows are added.
        adapter = new TagAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Override protected void initData() {
        // Header rows use type 1 and the status row uses type 2 with null data; tag rows below use
        // type 0. TagAdapter reads these types to decide how each row behaves.
        adapter.addData(new DataItemPackage(1, "Status"));
        adapter.addData(new DataItemPackage(2, null));

        final List<Tag> tags = AppConfig.tags;
        // The genre header and the tag rows are added only when AppConfig.tags is non-null and
        // non-empty; otherwise just the status section is shown.
        if (tags != null && tags.size() > 0) {
            adapter.addData(new DataItemPackage(1, "Search by genres"));
            for (Tag tag : tags) {
                adapter.addData(new DataItemPackage(0, tag));
            }
        }
        // Attaching after every addData call means the RecyclerView sees the full list on its
        // first layout.
        recyclerView.setAdapter(adapter);
    }

    @Override public void onClick(View v) {
        search(search.getText().toString());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        // Drops the editor listener before the activity is torn down, so no further search action
        // reaches this instance.
        search.setOnEditorActionListener(null);
        super.onDestroy();
    }

    /**
     * Typed text takes priority, and when it is non-empty the selected status and tags are
     * ignored. Otherwise each selected tag is URL-encoded and appended. For example, status
     * "ongoing" with tags {"Action", "Slice of Life"} gives
     * "comics?q[status_eq]=ongoing&q[tags_name_in][]=Action&q[tags_name_in][]=Slice+of+Life". With
     * no status the string starts "comics?&q..."; with neither status nor tags it is just
     * "comics?". The status value is inserted without encoding.
     */
    private void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchPresenter.searchByName(this, keyword);
        } else {
            final Set<String> tags = adapter.getSelectedTags();
            String status = adapter.getStatusParam();

            String url = TextUtils.isEmpty(status) ? "comics?" : String.format("comics?q[status_eq]=%s", status);
            StringBuilder builder = new StringBuilder(url);
            // UTF-8 is a charset every Java platform must support. If the exception were thrown,
            // the tags appended so far would be kept and the query would still be sent.
            try {
                for (String tag : tags) {
                    builder.append("&q[tags_name_in][]=" + URLEncoder.encode(tag, "UTF-8"));

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            searchPresenter.searchByQuery(this, builder.toString());
        }
    }

    /**
     * Returns true only for the IME search action, which marks it as consumed; any other editor
     * action returns false and keeps its default handling.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 判断动作是否是搜索
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(v.getText().toString());
            return true;
        }
        return false;
    }

    @Override public ComicApplication getComicApplication() {
        return null;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position is the adapter position of the clicked row; the TagAdapter field is
        // used, not the parameter.
        this.adapter.toggleTag(position);
        Logger.debug(AdvancedSearchActivity.class.getSimpleName(), "position = %s, view = %s", position, view.toString());
    }
}
