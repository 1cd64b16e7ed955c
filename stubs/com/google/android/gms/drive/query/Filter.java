// Stand-in for the Google Drive Android API's query Filter (com.google.android.gms:play-services-drive,
// not served by any registry): one field equal to one value (Filters.eq).
package com.google.android.gms.drive.query;

import java.util.Map;

public class Filter {
    private final String field;
    private final Object value;

    Filter(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    /** Whether a file with this metadata (field name to value) passes; used by the stand-in's picker. */
    public boolean matches(Map<String, String> metadata) {
        Object actual = metadata.get(field);
        return value == null ? actual == null : value.equals(actual);
    }
}
