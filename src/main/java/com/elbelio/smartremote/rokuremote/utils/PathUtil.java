package com.elbelio.smartremote.rokuremote.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files behind picked content URIs: copies them into the app's folder, reads their display name,
 * and removes a saved copy.
 */
public class PathUtil {

    private final Context context;

    public PathUtil(Context context) {
        this.context = context;
    }

    /** Copies the content into destDir under its display name and returns the copy's path. */
    public String copyFileToInternalStorage(Uri uri, String destDir) {
        // getName() keeps only the last segment, so a display name holding "/" still lands
        // directly in destDir.
        File output = new File(destDir, new File(getDisplayName(uri)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(output)) {
            // FileOutputStream truncates, so an existing file of the same name is overwritten.
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.getAbsolutePath();
    }

    /** The provider's display name; a file URI has none, so its last path segment is used. */
    public String getDisplayName(Uri uri) {
        // The cursor is null when no provider answers; try-with-resources skips closing a null
        // resource.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Deletes the saved file and the folder its pages were unpacked into, which sits beside it
     * under its name with every "." replaced by "_".
     */
    public void removePath(String path) {
        File file = new File(path);
        delete(file);
        // For example, "book.pdf" also removes the folder "book_pdf" beside it.
        delete(new File(file.getParentFile(), file.getName().replace(".", "_")));
    }

    private void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
