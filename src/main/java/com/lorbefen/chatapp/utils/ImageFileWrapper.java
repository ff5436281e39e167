package com.lorbefen.chatapp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An image file of the app: an existing one by its path, or a new empty one (for the camera or the
 * crop to write into) in the app's picture storage.
 */
public class ImageFileWrapper {

    private File imageFile;

    public ImageFileWrapper(Context context, String path) throws IOException {
        imageFile = new File(path);
        // Only an existing regular file is accepted; a directory or missing path throws
        // FileNotFoundException.
        if (!imageFile.isFile()) {
            throw new FileNotFoundException(path);
        }
    }

    /**
     * @param prefix starts the file name, e.g. 'o' for a photo taken, 'c' for a cropped one
     */
    public ImageFileWrapper(Activity activity, char prefix) throws IOException {
        // getExternalFilesDir can return null when storage is unavailable; createTempFile then
        // uses the system temporary directory.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random digits before ".jpg", so two files in the same millisecond
        // still get distinct names.
        imageFile = File.createTempFile(prefix + "_" + System.currentTimeMillis() + "_", ".jpg", storageDir);
    }

    public File getImageFile() {
        return imageFile;
    }

    public Uri getImageUri() {
        return Uri.fromFile(imageFile);
    }
}
