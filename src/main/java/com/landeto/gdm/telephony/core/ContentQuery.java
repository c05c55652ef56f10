/*
 * Declares one method that returns a Cursor for a content URI, projection, selection, selection
 * arguments and sort order.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public interface ContentQuery {
    Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
}
