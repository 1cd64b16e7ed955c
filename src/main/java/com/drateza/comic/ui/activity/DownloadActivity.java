/*
 * Shows the stored download records in a three-column grid and lets the user open or delete one.
 * initData reads every Download row from the DAO into a DownloadAdapter and registers the activity
 * for both tap and long press. A tap copies the record's fields into a Comic and starts
 * TaskActivity with it under the "COMIC" extra. A long press asks for confirmation, then removes
 * the download record, its tasks, its comic file and the grid row. The floating action button logs
 * an analytics event but is hidden.
 */
package com.drateza.comic.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Download;
import com.drateza.comic.data.DownloadRepository;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.adapter.DownloadAdapter;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DownloadActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener ,BaseQuickAdapter.OnItemLongClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    private DownloadAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void initViews() {
        super.initViews();
        // The click handler only logs the analytics event and starts nothing; it cannot fire while
        // the button stays GONE.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ComicApplication.instance,"Action_Download");
            }
        });
        fab.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        recyclerView = findViewById(R.id.recycler);
        // The third argument is the span count, so each row of the grid holds three downloads.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplication(),3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter();
        List<Download> downloadList = DatabaseMaster.instance().getDownloadDao().loadAll();
        // Rows are inserted at position 0 of the new, empty adapter, so they appear in the order
        // the DAO returned them.
        adapter.addData(0,downloadList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        // Reads through the field, which holds the same adapter that was registered as the
        // listener source.
        Download download = (Download) this.adapter.getItem(position);
        Comic comic = new Comic();
        comic.comicId = download.getComicId();
        comic.cover = download.getCover();
        comic.trackUrl = download.getTrackUrl();
        comic.name = download.getTitle();
        comic.description = download.getDesc();
        comic.author = download.getAuthor();
        comic.status = download.getStatus();
        comic.ratings = download.getScore();
        comic.genre = download.getGenre();
        // Tags are stored as one comma-joined string; for example "action,comedy" becomes
        // {"action", "comedy"}, and an empty string yields a one-element array holding "".
        comic.tags = download.getTags().split(",");
        intent.putExtra("COMIC",comic);
        intent.setClass(this,TaskActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // The negative button has an empty handler, so Cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.confirm_to_delete).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position was captured when the item was long-pressed and is looked up again
                // only after Confirm; a null item means nothing is deleted.
                Download download = (Download) DownloadActivity.this.adapter.getItem(position);
                if(download != null){
                    DownloadRepository.getInstance().delete(download);
                    // Tasks are removed by comic id, so every task of that comic goes along with
                    // the download record.
                    TaskRepository.getInstance().deleteByComicId(download.getComicId());
                    // A null result means no file exists for the comic, and the storage step is
                    // skipped.
                    DocumentFile docFile = ComicLoader.findComicFile(download.getComicId());
                    if(docFile != null){
                        docFile.delete();
                    }
                    DownloadActivity.this.adapter.remove(position);
                }
            }
        }).show();
        // Returning true marks the long press as handled.
        return true;
    }
}
