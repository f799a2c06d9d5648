// Stand-in for Firebase Storage's UploadTask, written for this project.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Stores bytes as the file of a storage reference; ends with a snapshot naming its URL. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(File target, byte[] data) {
        try {
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create folder " + folder);
            }
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            TaskSnapshot snapshot = new TaskSnapshot(Uri.fromFile(target));
            progress(snapshot);
            succeed(snapshot);
        } catch (IOException e) {
            fail(e);
        }
    }

    UploadTask(Exception failure) {
        fail(failure);
    }

    /** The state of an upload; once done, where the stored file can be read. */
    public static class TaskSnapshot {

        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
