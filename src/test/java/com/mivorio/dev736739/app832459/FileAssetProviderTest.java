/*
 * Reads a real asset through the content resolver at BASE and compares it with the same file read
 * directly. The checks cover the MIME type, the display name, the size column and the bytes. For a
 * missing asset, the query has no _size column and opening it throws FileNotFoundException with
 * the formatted message.
 */
package com.mivorio.dev736739.app832459;

import static com.mivorio.dev736739.app832459.TestSupport.asset;
import static com.mivorio.dev736739.app832459.TestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/** The asset provider behind the grids' Share. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The authority is the package plus ".provider.FileAssetProvider"; everything after the slash
     * is the asset path.
     */
    private static final String BASE = "content://" + TestSupport.PACKAGE + ".provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesAnAssetAndRefusesAnUnknownOne() throws Exception {
        String path = "Gallery161590/gallery_2/photo_3.jpg";
        Uri uri = Uri.parse(BASE + path);
        byte[] photo = asset(path);
        assertEquals("image/jpeg", resolver.getType(uri));
        Cursor row = resolver.query(uri, null, null, null, null);
        row.moveToFirst();
        assertEquals("photo_3.jpg", row.getString(row.getColumnIndex("_display_name")));
        // The reported size must equal the byte length of the asset read directly.
        assertEquals(photo.length, row.getLong(row.getColumnIndex("_size")));
        row.close();
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));

        Uri unknown = Uri.parse(BASE + "Gallery161590/gallery_2/missing.jpg");
        Cursor noSize = resolver.query(unknown, null, null, null, null);
        // An index of -1 means the cursor has no _size column at all.
        assertEquals(-1, noSize.getColumnIndex("_size"));
        noSize.close();
        try {
            resolver.openInputStream(unknown);
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the requested URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, unknown), e.getMessage());
        }
    }
}
