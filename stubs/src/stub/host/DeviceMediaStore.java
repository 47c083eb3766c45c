package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host set-up: the device's media store (authority "media"), as far as a gallery app's answer
 * and a camera app's output need it. A picture the gallery hands back is a content Uri of this
 * store; a query for it answers the file's path in the DATA column, as on a device. The framework
 * scans a file Uri that an app hands to the camera into the store ("scan_file"); the camera
 * writes its photo through the store's Uri into that file.
 */
public class DeviceMediaStore extends ContentProvider {
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static long lastId;

    /** Files the picture into the store; its Uri, as the gallery app would return it. */
    public static Uri add(File picture) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file(picture));
    }

    private static synchronized long file(File f) {
        paths.put(++lastId, f.getAbsolutePath());
        return lastId;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = paths.get(ContentUris.parseId(uri));
        String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media.DATA};
        MatrixCursor c = new MatrixCursor(columns);
        if (path != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? path : null;
            }
            c.addRow(row);
        }
        return c;
    }

    /** MediaStore.scanFile: files the file at the path; its Uri in the store. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                file(new File(arg))));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = paths.get(ContentUris.parseId(uri));
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
