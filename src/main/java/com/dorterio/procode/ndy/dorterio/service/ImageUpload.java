package com.dorterio.procode.ndy.dorterio.service;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorterio.procode.ndy.dorterio.activity.Config;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;

/**
 * Uploads pictures into the user's folder of the storage bucket Config.FB_STORAGE names.
 */
public class ImageUpload {

    /**
     * The longer side of a thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 200;

    /**
     * Stores the file as <userId>/<the file's last path segment>, the name kept in its ImageBean.
     */
    public static UploadTask uploadImage(Uri file, String userId) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(Config.FB_STORAGE);
        return storageRef.child(userId + "/" + file.getLastPathSegment()).putFile(file);
    }

    /**
     * Stores the bitmap scaled down to at most THUMB_SIZE pixels a side, as a JPEG under a new name
     * in the user's folder.
     */
    public static UploadTask uploadImageThumb(Bitmap bitmap, String userId) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);

        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(Config.FB_STORAGE);
        return storageRef.child(userId + "/thumb_" + System.currentTimeMillis() + ".jpg").putBytes(out.toByteArray());
    }
}
