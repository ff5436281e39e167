package com.lorbefen.chatapp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

// SHELL (lead): compile-only placeholder, to be replaced by the real class.
public class ImageFileWrapper {
    public ImageFileWrapper(Context context, String path) throws IOException { }
    public ImageFileWrapper(Activity activity, char prefix) throws IOException { }
    public File getImageFile() { return null; }
    public Uri getImageUri() { return null; }
}
