/*
 * Exposes a URI builder for product rows, while every data operation of this provider itself
 * throws a RuntimeException. onCreate reports success so the provider still loads.
 */
package com.prilano.talkingkote.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class TalkingKoteContentProvider extends ContentProvider {
    private static final String CONTENT_URI_PREFIX = "content://com.prilano.talkingkote/";
    public static final String PRODUCTS = "product";

    /**
     * The table is appended to the fixed prefix and the id is added as an encoded path segment, so
     * buildUri(PRODUCTS, "a b") ends in product/a%20b.
     */
    public static Uri buildUri(String table, String id) {
        Uri uri = Uri.parse(CONTENT_URI_PREFIX + table);
        return uri.buildUpon().appendPath(id).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new RuntimeException("NOT implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new RuntimeException("NOT implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("NOT implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("NOT implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("NOT implemented");
    }
}
