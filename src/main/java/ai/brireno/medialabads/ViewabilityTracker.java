/*
 * Reports when an Android view has been visible enough, for long enough, by calling a listener
 * once. A single shared tracker bound to the main looper keeps each tracked view in one of two
 * sets, sufficiently or insufficiently visible, and re-checks both after layout or scroll changes.
 * Layout and scroll listeners are attached once per ViewTreeObserver and counted across the views
 * that share it. Entering the visible set schedules the view's viewed runnable after a delay, and
 * leaving the set cancels it. A run that reaches a non-null listener fires it and then removes the
 * view.
 */
package ai.brireno.medialabads;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

class ViewabilityTracker {

    interface ViewTrackedListener {
        void onViewTracked(View view);
    }

    /**
     * Static and shared by every tracked view; a change affects only delays scheduled after it.
     */
    static void setVisibilityDelay(long ms) {
        visibilityDelayMs = ms;
    }

    private static final ViewabilityTracker instance = new ViewabilityTracker();
    private static long visibilityDelayMs = 500;

    /**
     * Counts how many tracked views share each observer. Listeners are added when a count starts
     * and removed when it drops to zero.
     */
    private HashMap<ViewTreeObserver, Integer> observerRefCounts = new HashMap<>();
    private HashSet<TrackedView> insufficientlyVisibleViews = new HashSet<>();
    private HashSet<TrackedView> sufficientlyVisibleViews = new HashSet<>();
    private Handler handler;

    static ViewabilityTracker getInstance() {
        return instance;
    }

    private ViewabilityTracker() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Layout and scroll events both debounce: each one cancels any pending check and reschedules
     * it 100 ms later, so a burst of scrolling leads to one check after it stops.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            handler.removeCallbacks(visibilityCheckRunnable);
            handler.postDelayed(visibilityCheckRunnable, 100);
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            handler.removeCallbacks(visibilityCheckRunnable);
            handler.postDelayed(visibilityCheckRunnable, 100);
        }
    };

    private View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            // Relies on the tag set in addView; the cast fails if the view's tag has since been
            // replaced by another type.
            TrackedView trackedView = (TrackedView)view.getTag();
            Logger.verbose("AnaAdsViewabilityTracker", "onViewAttached - " + trackedView);
            startTrackingView(trackedView);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            TrackedView trackedView = (TrackedView)view.getTag();
            Logger.verbose("AnaAdsViewabilityTracker", "onViewDetached - " + trackedView);
            stopTrackingView(trackedView);
        }
    };

    private Runnable visibilityCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.verbose("AnaAdsViewabilityTracker", "mVisibilityCheckRunnable");

            // The first pass demotes views that dropped below their ratio and cancels their
            // pending callback. Views that are still visible are left alone, so their timer keeps
            // running.
            Iterator<TrackedView> sufficientIterator = sufficientlyVisibleViews.iterator();
            while (sufficientIterator.hasNext()) {
                TrackedView tracked = sufficientIterator.next();
                if (!isSufficientlyVisible(tracked)) {
                    Logger.verbose("AnaAdsViewabilityTracker", "Removing previously visible view: " + tracked);
                    sufficientIterator.remove();
                    handleViewInsufficientlyVisible(tracked);
                }
            }

            // The second pass promotes views that became visible. Each pass adds only to the other
            // set, so removing through the iterator keeps both loops clear of concurrent
            // modification. Views demoted above are re-checked here in the same run.
            Iterator<TrackedView> insufficientIterator = insufficientlyVisibleViews.iterator();
            while (insufficientIterator.hasNext()) {
                TrackedView tracked = insufficientIterator.next();
                if (isSufficientlyVisible(tracked)) {
                    Logger.verbose("AnaAdsViewabilityTracker", "Found visible view: " + tracked);
                    insufficientIterator.remove();
                    handleViewSufficientlyVisible(tracked);
                }
            }
        }
    };

    private void removeInvalidObservers() {
        // Iterates over a copy of the key set so that dead observers can be removed from the map
        // during the loop.
        for (ViewTreeObserver vto : new HashSet<>(observerRefCounts.keySet())) {
            if (!vto.isAlive()) {
                Logger.verbose("AnaAdsViewabilityTracker", "Removing invalid VTO - " + vto);
                observerRefCounts.remove(vto);
            }
        }
    }

    private void cleanUpViewTreeObservers() {
        Logger.verbose("AnaAdsViewabilityTracker", "cleanUpViewTreeObservers");
        // Observers are dropped only when neither set tracks a view; otherwise the counts stay as
        // they are.
        if (insufficientlyVisibleViews.isEmpty() && sufficientlyVisibleViews.isEmpty()) {
            Logger.verbose("AnaAdsViewabilityTracker", "Not tracking any views. Clearing all VTOs.");
            for (ViewTreeObserver vto : observerRefCounts.keySet()) {
                if (vto.isAlive()) {
                    Logger.verbose("AnaAdsViewabilityTracker", "VTO is alive. Clearing listeners.");
                    vto.removeOnGlobalLayoutListener(globalLayoutListener);
                    vto.removeOnScrollChangedListener(scrollChangedListener);
                }
            }
            observerRefCounts.clear();
        }
    }

    private void startTrackingView(TrackedView trackedView) {
        Logger.verbose("AnaAdsViewabilityTracker", "startTrackingView - " + trackedView);

        // Dead observers are pruned first so that a replaced observer cannot keep a stale count.
        removeInvalidObservers();
        ViewTreeObserver vto = trackedView.getView().getViewTreeObserver();

        Integer refCount = observerRefCounts.get(vto);
        // A new count of one means the listeners were just attached. Later views on the same
        // observer only raise the count, so each listener is registered once per observer.
        if (refCount == null || refCount == 0) {
            Logger.verbose("AnaAdsViewabilityTracker", "startTrackignView - Adding new VTO - " + vto);
            observerRefCounts.put(vto, 1);
            vto.addOnGlobalLayoutListener(globalLayoutListener);
            vto.addOnScrollChangedListener(scrollChangedListener);
        } else {
            observerRefCounts.put(vto, refCount+1);
        }
        Logger.verbose("AnaAdsViewabilityTracker", "startTrackignView - Views for VTO: " + observerRefCounts.get(vto));

        // Checks at once instead of waiting for the next layout or scroll event.
        if (isSufficientlyVisible(trackedView)) {
            handleViewSufficientlyVisible(trackedView);
        } else {
            handleViewInsufficientlyVisible(trackedView);
        }
    }

    /**
     * Decrements the count for the view's current observer. If that observer was replaced since
     * start, the lookup misses and nothing is removed from the map. The view always leaves both
     * visibility sets, and its pending viewed callback is cancelled.
     */
    private void stopTrackingView(TrackedView trackedView) {
        Logger.verbose("AnaAdsViewabilityTracker", "stopTrackingView - " + trackedView);

        ViewTreeObserver vto = trackedView.getView().getViewTreeObserver();

        Integer refCount = observerRefCounts.get(vto);
        if (refCount != null) {
            Logger.verbose("AnaAdsViewabilityTracker", "stopTrackingView - vto - " + vto);
            if (--refCount == 0) {
                observerRefCounts.remove(vto);
                vto.removeOnGlobalLayoutListener(globalLayoutListener);
                vto.removeOnScrollChangedListener(scrollChangedListener);
            } else {
                observerRefCounts.put(vto, refCount);
            }
            Logger.verbose("AnaAdsViewabilityTracker", "stopTrackingView - Views for VTO: " + observerRefCounts.get(vto));
        }
        handler.removeCallbacks(trackedView.getViewedRunnable());
        sufficientlyVisibleViews.remove(trackedView);
        insufficientlyVisibleViews.remove(trackedView);
    }

    private boolean isSufficientlyVisible(TrackedView trackedView) {
        boolean result = false;
        View view = trackedView.getView();
        Rect visibleRect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen. A zero height
        // or width is skipped to avoid dividing by zero. Both cases leave the result false.
        boolean isVisible = view.getGlobalVisibleRect(visibleRect);
        if (isVisible) {
            if (view.getHeight() > 0 && view.getWidth() > 0) {
                Logger.verbose("AnaAdsViewabilityTracker", "isSufficientlyVisible - visibleRect: " + visibleRect.left + ", " + visibleRect.top + ", " + visibleRect.right + ", " + visibleRect.bottom);
                int visibleArea = visibleRect.height() * visibleRect.width();
                int totalArea = view.getHeight() * view.getWidth();
                // Example: a 200x100 view with a 100x100 visible rect gives 10000 / 20000 = 0.5,
                // which passes a ratio of 0.5 and fails one of 0.6.
                float percent = ((float)visibleArea / (float)totalArea);
                result = percent >= trackedView.getMinVisibleRatio();
                Logger.verbose("AnaAdsViewabilityTracker", "isSufficientlyVisible - visibleArea = " + visibleArea + " totalArea = " + totalArea + " percent = " + percent);
            }
        }

        Logger.verbose("AnaAdsViewabilityTracker", "isSufficientlyVisible: " + result + " - " + trackedView);
        return result;
    }

    private void handleViewSufficientlyVisible(TrackedView trackedView) {
        // Wait the required duration to be viewed.
        long trackingDelay = trackedView.getRequiredDuration();
        // If the view hasn't been viewed yet, add the minimum visibility delay.
        if (!trackedView.isViewed()) {
            // Example: a required duration of 1000 ms plus the default 500 ms delay schedules the
            // callback at 1500 ms. Once setViewed(true) has been applied, the delay is 1000 ms.
            trackingDelay += visibilityDelayMs;
        }

        Logger.verbose("AnaAdsViewabilityTracker", "handleViewSufficientlyVisible - viewed tracking delay: " + trackingDelay);
        // The view joins the visible set after scheduling, so the next check can cancel the
        // callback through handleViewInsufficientlyVisible.
        handler.postDelayed(trackedView.getViewedRunnable(), trackingDelay);
        sufficientlyVisibleViews.add(trackedView);
    }

    private void handleViewInsufficientlyVisible(TrackedView trackedView) {
        Logger.verbose("AnaAdsViewabilityTracker", "handleViewInsufficientlyVisible");
        handler.removeCallbacks(trackedView.getViewedRunnable());
        insufficientlyVisibleViews.add(trackedView);
    }

    void addView(final TrackedView trackedView) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.verbose("AnaAdsViewabilityTracker", "addView - " + trackedView);
                View view = trackedView.getView();
                // The tag lets the shared attach listener find this TrackedView from the bare View
                // it receives.
                view.setTag(trackedView);
                view.addOnAttachStateChangeListener(attachStateListener);

                // A view that is not yet attached starts tracking from onViewAttachedToWindow
                // instead.
                if (view.isAttachedToWindow()) {
                    startTrackingView(trackedView);
                }
            }
        };

        // Runs inline on the main thread and is posted from any other thread, so all set and count
        // changes happen on the main thread.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    void removeView(final TrackedView trackedView) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.verbose("AnaAdsViewabilityTracker", "removeView - " + trackedView);
                // The attach listener is removed first so a later detach cannot run
                // stopTrackingView again. Cleanup runs last so it sees the view gone from both
                // sets.
                trackedView.getView().removeOnAttachStateChangeListener(attachStateListener);
                handler.removeCallbacks(trackedView.getViewedRunnable());
                stopTrackingView(trackedView);
                cleanUpViewTreeObservers();
            }
        };

        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    class TrackedView {
        private final View view;
        /**
         * Compared with >= against the visible-to-total area fraction worked out in
         * isSufficientlyVisible.
         */
        private final float minVisibleRatio;
        private final long requiredDuration;
        private final ViewTrackedListener viewedListener;
        /**
         * Changed only through setViewed; when it is true, the extra visibility delay is skipped.
         */
        private boolean viewed;

        private final Runnable viewedRunnable = new Runnable() {
            @Override
            public void run() {
                // With a null listener the runnable does nothing and the view stays tracked.
                // Otherwise the listener fires once and removeView ends tracking.
                if (viewedListener != null) {
                    Logger.verbose("AnaAdsViewabilityTracker", "mTrackViewedRunnable - " + TrackedView.this);
                    viewedListener.onViewTracked(view);
                    removeView(TrackedView.this);
                }
            }
        };

        TrackedView(View view, float minVisibleRatio, long requiredDuration, ViewTrackedListener viewedListener) {
            this.view = view;
            this.minVisibleRatio = minVisibleRatio;
            this.requiredDuration = requiredDuration;
            this.viewedListener = viewedListener;
        }

        View getView() {
            return view;
        }

        void setViewed(boolean viewed) {
            this.viewed = viewed;
        }

        float getMinVisibleRatio() {
            return minVisibleRatio;
        }

        long getRequiredDuration() {
            return requiredDuration;
        }

        Runnable getViewedRunnable() {
            return viewedRunnable;
        }

        boolean isViewed() {
            return viewed;
        }
    }
}
