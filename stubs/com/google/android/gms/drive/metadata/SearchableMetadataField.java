// Stand-in for the Google Drive Android API's SearchableMetadataField
// (com.google.android.gms:play-services-drive, not served by any registry): a metadata field by name.
package com.google.android.gms.drive.metadata;

public class SearchableMetadataField<T> {
    private final String name;

    public SearchableMetadataField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
