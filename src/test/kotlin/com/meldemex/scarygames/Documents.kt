/*
 * Serves as a documents provider in the tests: each document is a file in one folder under the JVM
 * temp directory, named by the last path segment of its content URI. install registers the
 * provider under AUTHORITY with Robolectric, and address builds the URI that a picker result
 * carries. openFile opens the named file in the mode asked for, and call deletes it on a delete
 * request. The plain query, insert, update and delete methods do nothing.
 */
package com.meldemex.scarygames

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import org.robolectric.Robolectric
import java.io.File

/**
 * The phone's documents app, behind the file picker: a document is a file of [folder], its
 * address content://[AUTHORITY]/name.
 */
class Documents : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.meldemex.scarygames.test.documents"
        /**
         * mkdirs runs once, when the companion is first used, so the folder exists before any test
         * creates files in it; if it exists already, nothing changes.
         */
        val folder: File = File(System.getProperty("java.io.tmpdir"), "documents").apply { mkdirs() }

        fun install() {
            Robolectric.buildContentProvider(Documents::class.java).create(AUTHORITY)
        }

        fun address(name: String): Uri = Uri.parse("content://$AUTHORITY/$name")
    }

    /**
     * parseMode turns a mode string such as "w" into open flags; a URI with no path segment fails
     * on the !! with a NullPointerException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // This is the method name that DocumentsContract.deleteDocument sends through call, with
        // the document's URI under EXTRA_URI in the extras.
        if (method == "android:deleteDocument") {
            @Suppress("DEPRECATION")
            File(folder, extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!.lastPathSegment!!).delete()
        }
        return null
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    /**
     * Every address reports the zip type, whatever its name.
     */
    override fun getType(uri: Uri): String = "application/zip"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
