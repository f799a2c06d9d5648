// Stand-in for Firebase Storage's StorageReference, written for this project.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** A file in a bucket: bucket folder / path, under the storage folder. */
public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder();
        for (String part : (path + "/" + pathString).split("/")) {
            if (!part.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(part);
            }
        }
        return new StorageReference(bucket, joined.toString());
    }

    /** Stores the bytes of a file:// URI. */
    public UploadTask putFile(Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            return new UploadTask(new IllegalArgumentException("Only file URIs can be uploaded: " + uri));
        }
        // The file is read and stored during this call, unlike Firebase, which uploads in the
        // background.
        try {
            InputStream in = new FileInputStream(uri.getPath());
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return putBytes(bytes.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), bytes);
    }

    /** Removes the file; fails when there is none. */
    public Task<Void> delete() {
        StorageTask<Void> task = new StorageTask<>();
        File file = file();
        if (file.isFile() && file.delete()) {
            task.succeed(null);
        } else {
            task.fail(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return task;
    }

    private File file() {
        return new File(new File(FirebaseStorage.root(), bucket), path);
    }
}
