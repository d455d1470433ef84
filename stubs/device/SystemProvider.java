// Stand-in for the phone's system content providers (media, sms, mms, contacts, call log,
// calendar), which the device has and Robolectric lacks: one SQLite table per URI path.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.CrossProcessCursor;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

public class SystemProvider extends ContentProvider {
    private static final Pattern MISSING =
            Pattern.compile("(no such table|no such column|has no column named):? (\\w+)");
    private static final List<SystemProvider> INSTALLED = new ArrayList<>();
    private SQLiteDatabase db;

    /** Registers a fresh provider for each authority, closing the databases of the last ones. */
    public static void install() {
        for (SystemProvider p : INSTALLED) p.db.close();
        INSTALLED.clear();
        for (String a : new String[]{"media", "sms", "mms", "mms-sms", "com.android.contacts",
                "call_log", "com.android.calendar"})
            INSTALLED.add(Robolectric.setupContentProvider(SystemProvider.class, a));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        List<String> s = new ArrayList<>(uri.getPathSegments());
        if (!s.isEmpty() && s.get(s.size() - 1).matches("\\d+")) s.remove(s.size() - 1);
        String t = s.isEmpty() ? uri.getAuthority() : String.join("_", s);
        return "\"" + t.replaceAll("[^A-Za-z0-9_]", "_") + "\"";
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private void create(String t) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    /**
     * In a transaction, so that the connection's statement cache forgets the old columns. A column
     * first given a number is numeric, as on a device, so that string selection args match it.
     */
    private void addColumn(String t, String column, ContentValues values) {
        String type = values != null && values.get(column) instanceof Number ? " NUMERIC" : "";
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE " + t + " ADD COLUMN \"" + column + "\"" + type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Runs the statement, creating the table or column SQLite says is missing and retrying. */
    private synchronized <T> T retry(String t, ContentValues values, Callable<T> op) {
        for (int i = 0; ; i++) {
            try {
                return op.call();
            } catch (SQLiteException e) {
                Matcher m = MISSING.matcher(String.valueOf(e.getMessage()));
                if (i > 50 || !m.find()) throw e;
                if (m.group(1).endsWith("table")) create(t);
                else addColumn(t, m.group(2), values);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private String where(Uri uri, String selection) {
        if (rowId(uri) == null) return selection;
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private String[] args(Uri uri, String[] args) {
        String id = rowId(uri);
        if (id == null) return args;
        String[] a = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        a[a.length - 1] = id;
        return a;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String t = table(uri);
        final Cursor c = retry(t, null, () -> db.query(t, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder));
        c.getCount();
        // Robolectric's CursorWrapper keeps the wrapped cursor to itself: pass getWindow on
        return new CrossProcessCursorWrapper(c) {
            @Override
            public CursorWindow getWindow() {
                return ((CrossProcessCursor) c).getWindow();
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device's providers report a MIME type for their URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        if (t.equals("\"sms\"") && !values.containsKey("thread_id") && values.containsKey("address"))
            values.put("thread_id", threadId(values.getAsString("address")));
        long id = retry(t, values, () -> db.insertOrThrow(t, "_id", values));
        return ContentUris.withAppendedId(uri, id);
    }

    /** As the phone's SMS provider does: one thread per address, numbered as they come. */
    private long threadId(String address) {
        Cursor c = query(Uri.parse("content://sms"), new String[]{"thread_id", "address"}, null, null, null);
        long next = 1;
        try {
            while (c.moveToNext()) {
                if (String.valueOf(address).equals(c.getString(1))) return c.getLong(0);
                next = Math.max(next, c.getLong(0) + 1);
            }
            return next;
        } finally {
            c.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String t = table(uri);
        return retry(t, null, () -> db.delete(t, where(uri, selection), args(uri, selectionArgs)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String t = table(uri);
        String[] a = args(uri, selectionArgs);
        return retry(t, values, () -> db.update(t, values, where(uri, selection), a));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null || !new File(path).isFile())
            throw new FileNotFoundException(uri.toString());
        // Opens read-only whatever mode is requested, while a provider such as the device's media
        // provider can also give writable descriptors.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
