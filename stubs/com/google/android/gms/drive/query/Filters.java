// Stand-in for the Google Drive Android API's query Filters (com.google.android.gms:play-services-drive,
// not served by any registry).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Filter(field.getName(), value);
    }
}
