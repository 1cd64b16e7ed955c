package com.drateza.comic.core;

import android.support.v4.provider.DocumentFile;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.model.Chapter;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.Page;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Finds, reads and deletes the downloaded chapters. They lie in the storage folder as
 * comic id / source id / chapter index / page files named by their number.
 */
public class ComicLoader {

    /**
     * The folder of the comic's downloads, or null when it has none.
     */
    public static DocumentFile findComicFile(int comicId) {
        return StorageUtils.getStorageRoot(ComicApplication.instance).findFile(String.valueOf(comicId));
    }

    /**
     * The folder of one chapter; missing folders are made when create is set, else null is
     * returned for them.
     */
    public static DocumentFile findChapterFile(int comicId, int sourceId, int index, boolean create) {
        DocumentFile file = StorageUtils.getStorageRoot(ComicApplication.instance);
        // Walks comic id, then source id, then chapter index. For example, (12, 3, 7) resolves to
        // root/12/3/7.
        for (int id : new int[]{comicId, sourceId, index}) {
            DocumentFile child = file.findFile(String.valueOf(id));
            if (child == null && create) {
                // createDirectory can still return null, and that ends the walk with null.
                child = file.createDirectory(String.valueOf(id));
            }
            if (child == null) {
                return null;
            }
            file = child;
        }
        return file;
    }

    /**
     * The deletion of one downloaded chapter's files, done by delete().
     */
    public static DeleteQuery buildDeleteQuery(int comicId, int sourceId, int index) {
        return new DeleteQuery(comicId, sourceId, index);
    }

    /**
     * The downloaded chapter with its pages pointing at the stored files, in page order. The
     * chapter's comicId is its source id.
     */
    public static Observable<Chapter> fetchCompleteChapter(final Comic comic, final Chapter chapter) {
        return Observable.fromCallable(new Callable<Chapter>() {
            @Override
            public Chapter call() throws Exception {
                // The second level is the chapter's comicId, which here is its source id.
                DocumentFile dir = findChapterFile(comic.comicId, chapter.comicId, chapter.index, false);
                if (dir == null) {
                    throw new FileNotFoundException("chapter " + chapter.index + " is not downloaded");
                }
                // An empty folder gives a chapter with no pages.
                DocumentFile[] files = dir.listFiles();
                // Names are compared as text, so "10" sorts before "2". Pages come out in number
                // order only when the names have equal length.
                Arrays.sort(files, new Comparator<DocumentFile>() {
                    @Override
                    public int compare(DocumentFile left, DocumentFile right) {
                        return left.getName().compareTo(right.getName());
                    }
                });
                Chapter result = new Chapter();
                result.comicId = chapter.comicId;
                result.name = chapter.name;
                result.index = chapter.index;
                result.trackUrl = chapter.trackUrl;
                result.isDownload = true;
                result.isComplete = true;
                result.pages = new ArrayList<>(files.length);
                // Page numbers are 1-based positions in the sorted list, not the numbers in the
                // file names.
                for (int i = 0; i < files.length; i++) {
                    Page page = new Page(files[i].getUri().toString());
                    page.index = i + 1;
                    result.pages.add(page);
                }
                return result;
            }
        });
    }

    public static class DeleteQuery {
        private final int comicId;
        private final int sourceId;
        private final int index;

        DeleteQuery(int comicId, int sourceId, int index) {
            this.comicId = comicId;
            this.sourceId = sourceId;
            this.index = index;
        }

        /**
         * Deletes the chapter's folder with its pages; false when there was none.
         */
        public boolean delete() {
            DocumentFile dir = findChapterFile(comicId, sourceId, index, false);
            // False also when the folder exists but could not be deleted.
            return dir != null && dir.delete();
        }
    }
}
