/*
 * Starts SearchActivity with a "query" extra. searchByName wraps a URL-encoded name in a
 * name-contains filter, while searchByQuery passes its query through unchanged.
 */
package com.drateza.comic.presenter;

import android.content.Context;
import android.content.Intent;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.ui.activity.SearchActivity;
import com.drateza.comic.ui.view.PlaceholderView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchPresenter extends BasePresenter<PlaceholderView>{
	public void searchByName(Context context, String name){
        try {
            // Example: "one piece" becomes "one+piece", giving comics?q[name_cont]=one+piece.
            // Every Java platform supports UTF-8, so the catch branch is not reached for this
            // charset.
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		String q = "comics?q[name_cont]=" + name;
		Intent intent = new Intent();
		intent.putExtra("query", q);
		intent.setClass(context, SearchActivity.class);
        ComicApplication.startActivitySafely(context, intent);
	}

	/**
	 * No encoding is done, so the caller supplies a finished query string.
	 */
	public void searchByQuery(Context context, String query){
		Intent intent = new Intent();
		intent.putExtra("query", query);
		intent.setClass(context, SearchActivity.class);
        ComicApplication.startActivitySafely(context, intent);
	}
}
