/*
 * Runs a content provider query synchronously: it builds a CursorLoader and calls loadInBackground
 * on the calling thread, returning its Cursor.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class CursorQueryExecutor implements ContentQuery {
    @Override
    public Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder).loadInBackground();
    }
}
