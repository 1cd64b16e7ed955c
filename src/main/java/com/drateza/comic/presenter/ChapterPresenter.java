/*
 * Relays event-bus messages to a DownloadView, one view call per registered event type. Some
 * events carry data in their first argument, which is cast to the type the view call needs: a
 * Comic, a Throwable, an Integer colour or an ArrayList of download tasks. Other events only
 * trigger an action: continue reading, pick chapters to download or reverse the order. Several
 * handlers log the presenter's hash code, so the creation, attach and event lines of one instance
 * can be matched up.
 */
package com.drateza.comic.presenter;

import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.view.DownloadView;

import rx.functions.Action1;

import java.util.ArrayList;

public class ChapterPresenter extends BasePresenter<DownloadView>{

    @Override
    protected void subscribeEvents() {
        // The base class's registrations run first; leaving out this call would drop them and keep
        // only the handlers below.
        super.subscribeEvents();
        Logger.debug("SectionPresenter", "SectionPresenter attach instance =%s", hashCode());
        registerEvent(123, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                Logger.debug("SectionPresenter","data load type = %d,instance = %s", busEvent.getType(),
                        ChapterPresenter.this.hashCode());
                // The first argument must be a Comic, or the cast throws ClassCastException before
                // the view is touched.
                Comic comic = (Comic) busEvent.getFirstArg();
                view.showComic(comic);
            }
        });
        registerEvent(124, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                // Failures arrive as data on event 124; the Throwable is shown, not rethrown.
                Throwable error = (Throwable) busEvent.getFirstArg();
                view.showError(error);
            }
        });
        registerEvent(125, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                Logger.debug("SectionPresenter",
                        "type = %d,instance = %s,Thread = %s",
                        busEvent.getType(),
                        ChapterPresenter.this.hashCode(),
                        Thread.currentThread());
                view.continueReading();
            }
        });
        registerEvent(128, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                view.pickChaptersToDownload();
            }
        });
        registerEvent(126, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                Logger.debug("SectionPresenter","Reverse type = %d,instance = %s", busEvent.getType(),
                        ChapterPresenter.this.hashCode());
                view.reverseOrder();
            }
        });
        registerEvent(127, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                Logger.debug("SectionPresenter",
                        "Set Color type = %d,instance = %s",
                        busEvent.getType(),
                        ChapterPresenter.this.hashCode());
                // The colour travels boxed as an Integer in the first argument.
                Integer color = (Integer) busEvent.getFirstArg();
                view.setHighlightColor(color);
            }
        });
        registerEvent(130, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                // The list is raw, so its element type is not checked here; the view receives
                // whatever the sender put in.
                ArrayList downloadTasks = (ArrayList) busEvent.getFirstArg();
                view.showTasks(downloadTasks);
            }
        });
    }

    public ChapterPresenter() {
        Logger.debug("SectionPresenter", "SectionPresenter init instance =%s", hashCode());
    }
}
