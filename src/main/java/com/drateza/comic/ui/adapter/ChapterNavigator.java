/*
 * Walks a chapter array outward from a start position. takeNext and takePrevious hand out chapters
 * and widen a taken range, and the peek methods return the chapter each would hand out, or null at
 * an array edge. The move methods step the current position only inside that taken range.
 */
package com.drateza.comic.ui.adapter;

import com.drateza.comic.model.Chapter;

public class ChapterNavigator {
    private Chapter[] chapters;
    private int position;
    private int nextIndex;
    private int prevIndex;

    public ChapterNavigator(Chapter[] chapters, int pos) {
        this.chapters = chapters;
        position = pos;
        nextIndex = pos+1;
        // prevIndex starts at pos itself, so the first takePrevious returns chapters[pos]; with
        // pos 5, takePrevious gives 5 and then 4.
        prevIndex = pos;
    }

    public Chapter peekNext() {
        if (nextIndex < chapters.length) {
            return chapters[nextIndex];
        }
        return null;
    }

    public Chapter peekPrevious() {
        if (prevIndex >= 0) {
            return chapters[prevIndex];
        }
        return null;
    }

    public Chapter moveNext() {
        if (position+1<nextIndex){
            return chapters[++position];
        }
        return null;
    }

    public Chapter movePrevious(){
        if (position-1>prevIndex){
            return chapters[--position];
        }
        return null;
    }

    public Chapter takeNext() {
        return chapters[nextIndex++];
    }

    public Chapter takePrevious() {
        return chapters[prevIndex--];
    }




}
