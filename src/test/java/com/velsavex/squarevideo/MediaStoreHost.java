/*
 * Acts as the device's media provider: install registers it under the media authority over an
 * in-memory SQLite database, add inserts rows through the content resolver, and query reads them
 * back with the table taken from the URI path. waitFor and views serve tests that wait on
 * background loaders and then look up the rows those loaders drew.
 */
package com.velsavex.squarevideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part for the pickers: the device's MediaStore as a "media" provider over SQLite
 * (images, video and audio tables under content://media/external/...), storage permission, and
 * waiting for the loaders' background threads.
 */
public class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so each installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, orientation INTEGER DEFAULT 0, date_modified INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, date_modified INTEGER)");
        // Column names follow the MediaStore columns the pickers read; rows added without
        // orientation or is_music get 0 and 1.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, duration INTEGER, is_music INTEGER DEFAULT 1)");
        return true;
    }

    /** Registers the provider and grants storage, as a device with media would. */
    public static void install() {
        Robolectric.buildContentProvider(MediaStoreHost.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static Uri add(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Arguments come in column, value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException. Every value is stored as text, and SQLite's INTEGER
            // affinity turns a numeric string such as 125000 back into a number.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Idles the main looper until the condition holds, giving background tasks time to post. */
    public static void waitFor(BooleanSupplier condition) {
        // The 5 s deadline is measured on the wall clock, not on looper time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling first runs any result a background thread has posted, so the condition sees
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met late still
            // passes once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping briefly gives the background threads real time to progress between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The laid-out views under root that match, in order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // The walk is depth-first, root before children, so matches come in child order.
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // As the platform's provider, it takes no clause smuggled into the selection.
        builder.setStrict(true);
        builder.setStrictGrammar(true);
        builder.setTables(table(uri));
        // More than three segments means an item URI such as .../audio/media/7, so the query is
        // limited to _id '7', quoted by appendWhereEscapeString.
        if (uri.getPathSegments().size() > 3) {
            builder.appendWhere("_id=");
            builder.appendWhereEscapeString(uri.getLastPathSegment());
        }
        return builder.query(db, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which would end the returned URI in -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are never deleted or updated; both calls report zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
