// Stand-in for Firebase Storage's FirebaseStorage, written for this project.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/**
 * Storage kept in a folder of this machine: the system property storage.dir names it (default
 * "storage" in the temporary folder), with a sub-folder per bucket.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Takes a gs://bucket/path URL. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null || uri.getAuthority().isEmpty()) {
            throw new IllegalArgumentException("Not a gs:// storage URL: " + url);
        }
        return new StorageReference(uri.getAuthority(), "").child(uri.getPath() == null ? "" : uri.getPath());
    }

    static File root() {
        String dir = System.getProperty("storage.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "storage");
    }
}
