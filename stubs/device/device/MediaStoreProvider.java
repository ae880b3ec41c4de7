// Stand-in for the phone's media store (authority "media", as android.provider.MediaStore names it) for local runs
// under Robolectric, which has no system content providers: there a picked or saved file gets no content Uri, no
// MIME type and no _data path. Rows are kept in memory and point at real files. Registered by the device at boot
// and by tests: Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY). add() is what a
// gallery pick answers.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long lastId;

    /** The file as the phone's gallery hands it on: a row under images or video by its type. */
    public static Uri add(Context context, File file) {
        String type = mime(file.getPath());
        Uri table = type.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(table, values);
    }

    private static String mime(String path) {
        switch (path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mov":
                return "video/quicktime";
            case "webm":
                return "video/webm";
            default:
                return "application/octet-stream";
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        row.put(MediaStore.MediaColumns._ID, ++lastId);
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) row.put(MediaStore.MediaColumns.MIME_TYPE, mime(file.getPath()));
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        rows.put(lastId, row);
        return ContentUris.withAppendedId(uri, lastId);
    }

    private ContentValues row(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? rows.get(Long.parseLong(last)) : null;
    }

    /** One row by its Uri, or the rows whose column (the selection "<column>=?") equals the argument. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String id = uri.getLastPathSegment();
        String column = selection == null ? null : selection.replace("=?", "").trim();
        for (ContentValues row : rows.values()) {
            boolean match = id != null && id.matches("\\d+") ? id.equals(row.getAsString(MediaStore.MediaColumns._ID))
                    : column == null || (args != null && args.length > 0 && args[0].equals(row.getAsString(column)));
            if (!match) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        ContentValues row = row(uri);
        return row != null && rows.remove(row.getAsLong(MediaStore.MediaColumns._ID)) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
