// Stand-in for the Google Drive Android API's MetadataChangeSet (com.google.android.gms:play-services-drive,
// not served by any registry): a new file's title and MIME type (the starred flag is kept, unused).
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    String title;
    String mimeType;
    boolean starred;

    private MetadataChangeSet() {
    }

    public static class Builder {
        private final MetadataChangeSet changeSet = new MetadataChangeSet();

        public Builder setTitle(String title) {
            changeSet.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            changeSet.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            changeSet.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return changeSet;
        }
    }
}
