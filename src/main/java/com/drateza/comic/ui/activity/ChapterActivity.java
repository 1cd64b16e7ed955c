/*
 * Lets the user pick chapters to download from the list passed in the "CHAPTERS" extra, and hands
 * the picked ones back to the caller as the activity result. initData wraps each chapter in a Pair
 * whose flag starts false and shows the pairs in a four-column grid. Taps and the select-all menu
 * item flip flags, but only for chapters not yet downloaded. The floating button passes the
 * adapter's pairs to ChapterSelectionPresenter. showChapters then either warns about an empty list
 * or asks for storage permission and returns the list.
 */
package com.drateza.comic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Pair;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.presenter.ChapterSelectionPresenter;
import com.drateza.comic.ui.adapter.ChapterSelectionAdapter;
import com.drateza.comic.ui.view.ChapterListView;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterActivity extends BaseActivity implements ChapterListView, BaseQuickAdapter.OnItemClickListener {

    private ChapterSelectionAdapter adapter;
    private List<Chapter> chapters;

    /**
     * Keeps input order and size, so position n in the adapter is chapter n of the extra list.
     */
    private List<Pair<Chapter, Boolean>> toPairs(List<Chapter> src) {
        List<Pair<Chapter, Boolean>> target = new ArrayList<>(src.size());
        for (Chapter chapter : src) {
            target.add(Pair.create(chapter, false));
        }
        return target;
    }

    private RecyclerView recycler;

    /**
     * Overwrites any component already set on the intent. The caller fills the "CHAPTERS" and
     * "COMIC_NAME" extras and gets the picked chapters back through requestCode.
     */
    public static final void start(Activity context, Intent intent, int requestCode) {
        intent.setClass(context, ChapterActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    private void submitSelection() {
        // Sends the adapter's current pairs with their live flags, so a reversed order or toggled
        // selection is what gets filtered.
        selectionPresenter.filterSelectedChapters(adapter.getData());
    }

    /**
     * Set only in createPresenter, so it is null until that has run.
     */
    ChapterSelectionPresenter selectionPresenter;

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    // 读写权限
    public void requestStoragePermission(com.tbruyelle.rxpermissions.RxPermissions rxPermissions, rx.functions.Action1<Boolean> receiver) {
        // RxPermissions emits true only when the permission is granted.
        rxPermissions.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(receiver);
    }

    @Override
    public void showChapters(final ArrayList<Chapter> list) {
        // An empty list means nothing was selected. The toast asks the user to pick chapters, and
        // the activity stays open.
        if (list.size() == 0) {
            Toast.makeText(ComicApplication.instance, "请选择需要下载的章节", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查存储权限后，将所有需要下载的章节反馈到外部
        finishWithChapters(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter_select;
    }

    /**
     * The result is set only after permission is granted. On denial a toast is shown and the
     * activity stays open, so tapping the button again retries the request.
     */
    void finishWithChapters(final ArrayList<Chapter> chapters) {
        requestStoragePermission(new com.tbruyelle.rxpermissions.RxPermissions(this), new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("CHAPTERS", chapters);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    showToast("请授权开启外部设备读写权限");
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        FloatingActionButton fab = findViewById(R.id.fab);
        // 按钮点击事件
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.umeng.analytics.MobclickAgent.onEvent(ComicApplication.instance, "Action_Download");
                submitSelection();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        selectionPresenter = new ChapterSelectionPresenter();
        selectionPresenter.attachView(this);

        return selectionPresenter;
    }

    @Override
    protected void initData() {
        super.initData();
        // 得到页面数据
        chapters = getIntent().getParcelableArrayListExtra("CHAPTERS");
        recycler = findViewById(R.id.recycler);
        // 4列
        GridLayoutManager glm = new GridLayoutManager(getApplication(), 4);
        recycler.setLayoutManager(glm);
        adapter = new ChapterSelectionAdapter();
        adapter.setComicName(getIntent().getStringExtra("COMIC_NAME"));
        // Every pair starts unselected, since toPairs sets each flag to false.
        adapter.addData(0, toPairs(chapters));
        adapter.setOnItemClickListener(this);
        recycler.setAdapter(adapter);
        // 设置分隔线
        recycler.addItemDecoration(adapter.getItemDecoration());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chapter_select, menu);

        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Pair<Chapter, Boolean> pair = this.adapter.getItem(position);
        // 已下载的章节不允许重复下载
        if (!pair.first.isDownload) {
            // Tapping the same undownloaded chapter twice goes false, then true, then false.
            pair.second = !pair.second;
            this.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.selected_all) {
            // 切换所有未下载章节的选中状态
            for (Pair<Chapter, Boolean> pair : this.adapter.getData()) {
                if (!pair.first.isDownload) {
                    // Each flag is inverted rather than set to true. With five undownloaded
                    // chapters of which two are selected, the two become unselected and the other
                    // three become selected.
                    pair.second = !pair.second;
                }
            }
            // A full refresh is used because any number of rows may have changed.
            this.adapter.notifyDataSetChanged();
            return true;

        } else if (id == R.id.sort) {
            this.adapter.reverseData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
