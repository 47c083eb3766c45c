/* Host stand-in (tests and start, not app code): the device's media store that a gallery's answer points into. */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host set-up: the device's media store (authority "media"), as far as a gallery app's answer
 * needs it. A picture the gallery hands back is a content Uri of this store; a query for it
 * answers the file's path in the DATA column, as on a device.
 */
public class DeviceMediaStore extends ContentProvider {
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static long lastId;

    /** Files the picture into the store; its Uri, as the gallery app would return it. */
    public static synchronized Uri add(File picture) {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        paths.put(++lastId, picture.getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastId);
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
