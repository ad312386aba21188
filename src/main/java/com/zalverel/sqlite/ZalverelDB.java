/*
 * Keeps favorite posts in a single table of id plus the post's JSON text, using one open helper
 * per process. addFavorite and removeFavorite write, isFavorite and getFavorites read, and
 * getFavorites rebuilds Post objects from the stored JSON.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalverel.object.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database: the posts marked as favorites, kept as the JSON the site sent.
 */
public class ZalverelDB extends SQLiteOpenHelper {
    private static ZalverelDB instance;

    /**
     * synchronized so only one helper is created. It holds the application context, never the
     * calling activity.
     */
    public static synchronized ZalverelDB getInstance(Context context) {
        if (instance == null)
            instance = new ZalverelDB(context.getApplicationContext());
        return instance;
    }

    private ZalverelDB(Context context) {
        // Database version 1. onUpgrade does nothing, so raising the version would keep the
        // existing table as it is.
        super(context, "zalverel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so it is also the rowid and a post can be stored only once.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFavorite(Post post) {
        ContentValues values = new ContentValues();
        values.put("id", post.id);
        values.put("json", post.toJSON().toString());
        // CONFLICT_REPLACE means adding a stored post again overwrites its JSON instead of
        // failing.
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(int postId) {
        getWritableDatabase().delete("favorites", "id = ?", new String[]{String.valueOf(postId)});
    }

    public boolean isFavorite(int postId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM favorites WHERE id = ?", new String[]{String.valueOf(postId)});
        try {
            // moveToFirst is true only when a row with that id exists.
            return c.moveToFirst();
        } finally {
            // Closed in finally so the cursor is released even if the read throws.
            c.close();
        }
    }

    public List<Post> getFavorites(Context context) {
        List<Post> posts = new ArrayList<Post>();
        // Because id is the rowid, ORDER BY rowid sorts by post id, e.g. posts 7, 12, 40 whatever
        // order they were added in.
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM favorites ORDER BY rowid", null);
        try {
            while (c.moveToNext())
                posts.add(new Post(new JSONObject(c.getString(0)), context));
        } catch (JSONException e) {
            // A row whose JSON no longer parses or lacks a required field fails the whole call.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return posts;
    }

    public void clearDB() {
        // Deletes every favorite but keeps the table.
        getWritableDatabase().delete("favorites", null, null);
    }
}
