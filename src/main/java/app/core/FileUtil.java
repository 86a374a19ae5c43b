/*
 * Turns a Uri chosen for a chat attachment into a local file path, copying content Uris into the
 * app's cache directory when needed.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for chat attachments.
 */
public class FileUtil {

    /**
     * A file path for a picked Uri: the path itself for file:// Uris, else a copy of the content
     * in the cache directory. Null when the Uri is null or cannot be read.
     */
    public static String getLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is also treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Fallback file name, built from the current milliseconds, for when the provider gives no
        // display name.
        String name = "file_" + System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // The display name becomes the cache file name, so a second pick with the same name
            // overwrites the earlier copy.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure returns null instead of a path to a partial copy, including a provider
            // SecurityException or an IOException during the copy.
            return null;
        }
        return out.getPath();
    }
}
