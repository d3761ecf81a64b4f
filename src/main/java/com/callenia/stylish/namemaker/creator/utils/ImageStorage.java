package com.callenia.stylish.namemaker.creator.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {
    private static final String FOLDER_NAME = "StylishNameMaker";

    /** The app's folder directly under external storage; it may not exist yet. */
    public static File getAppFolder() {
        // Built directly under external storage, so writing here needs the storage permission that
        // the tests grant before opening the editor.
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
    }

    /** The app's folder, created when missing. */
    public static File getPicturesDirectory() {
        File folder = getAppFolder();
        // A plain file at this path passes exists() and is returned as is, so saveBitmap then
        // fails and returns false; SaveShareTest relies on this.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /** Writes the bitmap as a JPEG into the app's folder; false when it could not be written. */
    public static boolean saveBitmap(String name, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(getPicturesDirectory(), name))) {
            // Quality is 90 out of 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
