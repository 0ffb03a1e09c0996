// Stand-in base for the phone's system providers that Robolectric lacks (contacts, call log, SMS):
// a ContentProvider over an in-memory SQLite database. Each URI pattern names the table or view it
// reads, the table it writes, and fixed column values that both filter its rows and are put into
// its inserts (e.g. content://sms/inbox is type=1). Projection, selection, selectionArgs and
// sortOrder go to SQLite as given. A column nobody created reads as NULL and is added to the
// table when a caller stores a value in it.
package com.letv.euitransfer.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

abstract class SqliteProvider extends ContentProvider {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** What one URI pattern reads and writes. */
    static final class Target {
        final String view;
        final String table;
        final String type;
        final String idColumn;
        final String defaultSort;
        final ContentValues fixed = new ContentValues();

        /**
         * @param view     table or view that queries read
         * @param table    table that inserts, updates and deletes change
         * @param type     MIME type for getType, null for the row's mimetype column
         * @param idColumn column the URI's '#' segment matches, null when it has none
         */
        Target(String view, String table, String type, String idColumn, String defaultSort) {
            this.view = view;
            this.table = table;
            this.type = type;
            this.idColumn = idColumn;
            this.defaultSort = defaultSort;
        }

        Target fix(String column, Object value) {
            fixed.put(column, String.valueOf(value));
            return this;
        }
    }

    final String authority;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Target> targets = new ArrayList<Target>();
    private SQLiteOpenHelper helper;

    SqliteProvider(String authority) {
        this.authority = authority;
    }

    /** The statements that create the tables, views and triggers. */
    abstract String[] schema();

    /** Registers a URI path ("" for the root; '#' stands for the id segment). */
    Target add(String path, Target target) {
        matcher.addURI(authority, path.isEmpty() ? null : path, targets.size());
        targets.add(target);
        return target;
    }

    /** The URI returned for a row inserted into table. */
    Uri rowUri(String table, long id) {
        return ContentUris.withAppendedId(Uri.parse("content://" + authority + "/" + table), id);
    }

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory for as long as this provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // never called: a database in memory is created fresh at version 1
            }
        };
        return true;
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private Target target(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return targets.get(code);
    }

    /** The condition of the URI (fixed values, id) AND the caller's selection; args are added to args. */
    private String where(Target t, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String column : t.fixed.keySet()) {
            sb.append(sb.length() > 0 ? " AND " : "").append(column).append("=?");
            args.add(t.fixed.getAsString(column));
        }
        if (t.idColumn != null) {
            sb.append(sb.length() > 0 ? " AND " : "").append(t.idColumn).append("=?");
            args.add(idSegment(uri));
        }
        if (selection != null && !selection.isEmpty()) {
            sb.append(sb.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** The numeric path segment that '#' matched (the first one: contacts/5/data is 5). */
    private static String idSegment(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            if (segment.matches("\\d+")) {
                return segment;
            }
        }
        throw new IllegalArgumentException("No id in " + uri);
    }

    /** The column names of a table or view, in lower case (SQLite ignores their case). */
    private Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        } finally {
            c.close();
        }
        return columns;
    }

    /** Adds to table the columns of values that it lacks. */
    private void addMissingColumns(SQLiteDatabase db, String table, ContentValues values) {
        Set<String> columns = columns(db, table);
        for (String key : values.keySet()) {
            if (!columns.contains(key.toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        SQLiteDatabase db = db();
        String[] columns = projection;
        if (projection != null) {
            Set<String> known = columns(db, t.view);
            columns = projection.clone();
            for (int i = 0; i < columns.length; i++) {
                if (IDENTIFIER.matcher(columns[i]).matches()
                        && !known.contains(columns[i].toLowerCase(Locale.ROOT))) {
                    columns[i] = "NULL AS " + columns[i];
                }
            }
        }
        List<String> args = new ArrayList<String>();
        String where = where(t, uri, selection, selectionArgs, args);
        Cursor c = db.query(t.view, columns, where, args.toArray(new String[0]), null, null,
                sortOrder != null ? sortOrder : t.defaultSort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(values);
        row.putAll(t.fixed);
        if (t.idColumn != null) {
            row.put(t.idColumn, idSegment(uri));
        }
        SQLiteDatabase db = db();
        addMissingColumns(db, t.table, row);
        long id = db.insertOrThrow(t.table, "_id", row);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowUri(t.table, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                insert(uri, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** Rows of the view that the URI and selection pick, as a condition on the written table's _id. */
    private String rowsOf(Target t, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where = where(t, uri, selection, selectionArgs, args);
        return "_id IN (SELECT _id FROM " + t.view + (where != null ? " WHERE " + where : "") + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        SQLiteDatabase db = db();
        addMissingColumns(db, t.table, values);
        List<String> args = new ArrayList<String>();
        String where = rowsOf(t, uri, selection, selectionArgs, args);
        int count = db.update(t.table, values, where, args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        List<String> args = new ArrayList<String>();
        String where = rowsOf(t, uri, selection, selectionArgs, args);
        int count = db().delete(t.table, where, args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** The pattern's MIME type; a pattern without one (contacts' data/#) answers its row's mimetype. */
    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        if (t.type != null) {
            return t.type;
        }
        Cursor c = query(uri, new String[]{"mimetype"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Creates the provider for authority and makes Robolectric's ContentResolver route to it. */
    static void register(Context context, ContentProvider provider, String authority) {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = authority;
        info.name = provider.getClass().getName();
        info.packageName = context.getPackageName();
        provider.attachInfo(context, info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, provider);
    }
}
