// Stand-in for the Google Drive Android API's OpenFileActivityOptions
// (com.google.android.gms:play-services-drive, not served by any registry): the picker flow's filter
// (and title, kept, unused: the stand-in has no picker UI).
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public final class OpenFileActivityOptions {
    Filter selectionFilter;
    String activityTitle;

    private OpenFileActivityOptions() {
    }

    public static class Builder {
        private final OpenFileActivityOptions options = new OpenFileActivityOptions();

        public Builder setSelectionFilter(Filter filter) {
            options.selectionFilter = filter;
            return this;
        }

        public Builder setActivityTitle(String title) {
            options.activityTitle = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return options;
        }
    }
}
