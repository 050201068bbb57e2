/*
 * Checks FileUtils.getPathByUri when the media provider has no row for a content URI. NoMedia
 * answers every query with an empty cursor, and the path falls back to the URI's own string.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dl.Game;
import com.dl.core.tool.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The core utilities that no other job's test reaches. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** A media store that finds nothing, as for an item deleted or not indexed yet. */
    public static class NoMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A MatrixCursor built on the caller's projection has the requested columns but no rows.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContentUriThatFindsNothingGivesTheUriItself() {
        Game.create();
        Robolectric.setupContentProvider(NoMedia.class, "media");
        Uri gone = Uri.parse("content://media/external/images/media/7");
        assertEquals(gone.toString(), FileUtils.getPathByUri(gone));
    }
}
