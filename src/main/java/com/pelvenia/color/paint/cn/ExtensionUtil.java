/*
 * Publishes a local file through MediaStore. It guesses a MIME type from the file name and inserts
 * a row into the shared Images or Video collection, under Pictures or Movies. It then streams the
 * file's bytes into that row and hands back the row's content URI as a string.
 */
package com.pelvenia.color.paint.cn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class ExtensionUtil {

    /**
     * Copies the file into the public album (API 29+): an image into Pictures, anything else as a
     * video into Movies. Returns the new item's content URI as a string.
     */
    public static String insert2Album(Context context, String path) throws IOException {
        File file = new File(path);
        // The guess looks only at the name's extension, so cat.png gives image/png. An extension
        // it does not know gives null, which counts as not an image, so that file goes to the
        // Video collection with a null MIME type.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        boolean isImage = mimeType != null && mimeType.startsWith("image/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the output stream even when Files.copy throws; the IOException
        // then propagates to the caller.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        return uri.toString();
    }
}
