/*
 * Serves packaged assets through content URIs, where the URI path minus its leading slash names
 * the asset. query answers with a one-row cursor of name, optional size, MIME type and data, while
 * openAssetFile and openTypedAssetFile hand back the asset's descriptor. All three share the
 * AssetManager field that onCreate sets, so it must run first. Every URI is typed image/jpeg, and
 * insert, delete, update and openFile change nothing.
 */
package com.mivorio.dev736739.app832459;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private static String errorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        this.assets = getContext().getAssets();
        return true;
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        long fileSize = 0;
        // Strips the leading slash, so a path of "/img/a.jpg" becomes the asset path "img/a.jpg".
        final String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // openFd throws IOException for a missing asset or one stored compressed, which
                // leaves fileSize at 0, so the cursor then omits the size column.
                final AssetFileDescriptor afd = this.assets.openFd(assetPath);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        // The descriptor is opened only to read its length, and a failure to close
                        // it is ignored.
                        afd.close();
                    } catch (IOException ignore) {
                    }
                }
            } catch (IOException ignore) {
            }
        }
        // The size column is only reported when the asset length is known
        final String[] columns = (fileSize == 0) ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"};
        final MatrixCursor cursor = new MatrixCursor(columns);
        // Row values must line up with the chosen columns, and both _display_name and _data get
        // the last path segment, for example "a.jpg".
        cursor.addRow((fileSize == 0) ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    /**
     * The type is fixed and does not depend on the asset's extension.
     */
    public String getType(final Uri uri) {
        return "image/jpeg";
    }

    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    /**
     * Because openAssetFile is overridden, reads go through that method rather than this one.
     */
    public ParcelFileDescriptor openFile(final Uri uri, final String s) {
        return null;
    }

    public AssetFileDescriptor openAssetFile(final Uri uri, final String s) throws FileNotFoundException {
        final String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // The caller owns the returned descriptor and must close it.
                return this.assets.openFd(assetPath);
            } catch (IOException ignore) {
            }
        }
        // Reached when the asset cannot be opened, with a message built from a string resource
        // that includes the URI.
        throw new FileNotFoundException(errorMessage(uri));
    }

    /**
     * The mode and options are ignored, and the lookup is the same as in openAssetFile.
     */
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String s, final Bundle bundle) throws FileNotFoundException {
        final String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return this.assets.openFd(assetPath);
            } catch (IOException ignore) {
            }
        }
        throw new FileNotFoundException(errorMessage(uri));
    }

    /**
     * Null until onCreate runs.
     */
    private AssetManager assets;
}
