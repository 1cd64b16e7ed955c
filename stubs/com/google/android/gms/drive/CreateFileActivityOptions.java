// Stand-in for the Google Drive Android API's CreateFileActivityOptions
// (com.google.android.gms:play-services-drive, not served by any registry): what the file creator flow
// stores.
package com.google.android.gms.drive;

public final class CreateFileActivityOptions {
    DriveContents contents;
    MetadataChangeSet metadata;

    private CreateFileActivityOptions() {
    }

    public static class Builder {
        private final CreateFileActivityOptions options = new CreateFileActivityOptions();

        public Builder setInitialDriveContents(DriveContents contents) {
            options.contents = contents;
            return this;
        }

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            options.metadata = metadata;
            return this;
        }

        public CreateFileActivityOptions build() {
            if (options.contents == null) {
                throw new IllegalStateException("Must provide initial contents to CreateFileActivityBuilder.");
            }
            return options;
        }
    }
}
