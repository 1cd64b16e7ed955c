package com.drateza.comic.api;

import com.drateza.comic.model.Category;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.ComicPage;
import com.drateza.comic.model.FeaturePage;
import com.drateza.comic.model.Tag;
import com.ralmevia.model.WallpaperPage;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The comic backend: a Rails-style JSON API. Lists take Ransack queries
 * (q[name_cont], q[status_eq], q[tags_name_in][], q[sorts]) and a 1-based page number, and answer
 * a page of entries. Paths are relative to the base URL, AppConfig.getApiHost().
 */
public interface ComicService {

    /**
     * All comics, in the server's default order.
     */
    @GET("comics")
    Observable<ComicPage> getPage(@Query("page") int page);

    /**
     * A relative list URL with its query, e.g. "comics?q[sorts]=updated_date%20desc".
     */
    @GET
    Observable<ComicPage> getComicPage(@Url String url, @Query("page") int page);

    /**
     * Same as getComicPage, for the queries handed over by categories, subjects and search.
     */
    @GET
    Observable<ComicPage> queryComics(@Url String query, @Query("page") int page);

    /**
     * The comics with these ids, as q[id_in][].
     */
    @GET("comics")
    Observable<ComicPage> getComics(@Query("q[id_in][]") int[] ids);

    /**
     * One comic with its chapter list and mirrors.
     */
    @GET("comics/{id}")
    Observable<Comic> getComic(@Path("id") int comicId);

    /**
     * One chapter of a comic (of a source) with its pages.
     */
    @GET("comics/{comic_id}/chapters/{index}")
    Observable<Chapter> chapter(@Path("comic_id") int comicId, @Path("index") int index);

    /**
     * A plain list, not a page. All categories come in one answer.
     */
    @GET("categories")
    Observable<List<Category>> getCategories();

    /**
     * Unpaged: every tag arrives in one answer.
     */
    @GET("tags")
    Observable<List<Tag>> getTags();

    /**
     * Shares FeaturePage with wallpapers/feature, so both answers must fit its shape.
     */
    @GET("feature")
    Observable<FeaturePage> getFeaturePage();

    /**
     * The wallpaper home feed: subjects with their wallpapers, and ad subjects.
     */
    @GET("wallpapers/feature")
    Observable<FeaturePage> getWallpaperFeaturePage();

    /**
     * A relative wallpaper list URL with its query, e.g. "wallpapers?q[tags_name_in][]=City".
     */
    @GET
    Observable<WallpaperPage> queryWallpapers(@Url String query, @Query("page") int page);
}
