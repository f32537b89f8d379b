/*
 * Test tools seed the fake media store with install followed by add, and the picker then reads
 * those rows through ContentResolver. install clears the rows shared by all instances and
 * registers the provider under MediaStore.AUTHORITY. query builds a cursor with only the requested
 * columns. The write methods do nothing.
 */
package com.priberix.media.picker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/**
 * The device's media store for the picker tests: rows the test puts in, per media kind (the uri's
 * "images", "video" or "audio" segment), returned for every query of that kind.
 */
class FakeMediaStore : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        // A null projection gives a cursor with no columns, though each stored row still adds an
        // empty row.
        val columns = projection ?: arrayOf()
        val cursor = MatrixCursor(columns)
        for (row in rows[kind(uri)].orEmpty()) {
            // A requested column that is missing from the row comes back as null.
            cursor.addRow(columns.map { row[it] })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Kept in the companion, so rows outlive provider instances; install clears them between
         * tests.
         */
        private val rows = mutableMapOf<String, MutableList<Map<String, Any?>>>()

        /**
         * Uris without one of the three segments all map to the empty kind.
         */
        private fun kind(uri: Uri) = uri.pathSegments.firstOrNull { it == "images" || it == "video" || it == "audio" } ?: ""

        fun install() {
            rows.clear()
            // Registers the provider for the media authority, so queries on MediaStore uris reach
            // this class.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        }

        fun add(uri: Uri, row: Map<String, Any?>) {
            rows.getOrPut(kind(uri)) { mutableListOf() }.add(row)
        }
    }
}
