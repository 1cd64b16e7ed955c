// Stand-in for the Google Drive Android API's SearchableField (com.google.android.gms:play-services-drive,
// not served by any registry): the metadata fields a filter can name.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {
    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<>("mimeType");

    private SearchableField() {
    }
}
