/*
 * Static helpers shared by the grid and pager tests. idle and waitForImage drive the main looper;
 * read and asset turn streams into byte arrays for exact comparison; contextMenu and itemOfGroup
 * rebuild a long-press menu and pick its entries by group; chosen and streamOf unwrap chooser
 * intents. wallpaperFolder and wallpaperCopies let assertAttachChooser find the one file a copy
 * created, and assertWallpaperFallbacks drives the two paths taken when no app accepts
 * ATTACH_DATA.
 */
package com.mivorio.dev736739.app832459;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** What the tests share: idling, reading, menus and the wallpaper flow's checks. */
final class TestSupport {
    /**
     * The app's package name, used to build provider authorities and to look up resources by name.
     */
    static final String PACKAGE = "com.mivorio.dev736739.app832459";

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Image loads finish on a background thread: idle until the view shows one, or fail. */
    static void waitForImage(android.widget.ImageView view) throws InterruptedException {
        // Polls at most 500 times, sleeping 10 ms before each round, so about 5 seconds pass
        // before the assertion fails.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("no image appeared", view.getDrawable());
    }

    /**
     * Reads the whole stream in 4096-byte chunks until read returns -1, then closes it.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The path is relative to the assets root, for example a gallery folder followed by a file
     * name.
     */
    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** Builds the context menu as a long-press does. */
    static ContextMenu contextMenu(View view) {
        // View.createContextMenu fills the builder through the view's own handler, its listener
        // and its parents, as a real long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item whose group id matches, and throws AssertionError so the test fails
     * with the missing group named.
     */
    static MenuItem itemOfGroup(ContextMenu menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item in group " + groupId);
    }

    /** The intent that a chooser offers. */
    static Intent chosen(Intent chooser) {
        // The chooser's action is checked first, so an intent that is not a chooser fails here
        // instead of yielding a null inner intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static File wallpaperFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sakura Cute Wallpaper");
    }

    static Set<String> wallpaperCopies() {
        // list() returns null while the folder does not exist yet, which counts as no copies.
        String[] names = wallpaperFolder().list();
        // A fresh HashSet is returned, so callers can call removeAll on it.
        return new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    /**
     * After chooseWallpaper ran with the permission held: the photo was copied into the
     * wallpaper folder, the copy got a media store row and an ATTACH_DATA chooser offers it.
     */
    static void assertAttachChooser(Activity screen, Set<String> copiesBefore, String assetPath) throws IOException {
        // The next started activity must be the chooser, and the intent inside it must be
        // ATTACH_DATA.
        Intent attach = chosen(shadowOf(screen).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // With MediaStoreStandIn, the id at the end of this URI is the new row's position plus
        // one.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        Set<String> copies = wallpaperCopies();
        // Taking away the snapshot leaves only files created since, and exactly one must remain.
        copies.removeAll(copiesBefore);
        assertEquals(1, copies.size());
        File copy = new File(wallpaperFolder(), copies.iterator().next());
        assertTrue(copy.getName().startsWith("wallpaper"));
        assertArrayEquals(asset(assetPath), read(new FileInputStream(copy)));
    }

    /**
     * With no app for ATTACH_DATA: without a wallpaper picker the photo becomes the wallpaper at
     * once and the change is confirmed by a toast; with one, the picker is opened.
     */
    static void assertWallpaperFallbacks(Activity screen, Runnable chooseWallpaper) {
        // Both permissions are granted first, so the choice runs as with the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which is how "no app for ATTACH_DATA" comes about here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseWallpaper.run();
        // In the first round no picker exists, so nothing may be started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The change broadcast is sent by the test itself, and idle delivers it, so the screen's
        // receiver can show the confirming toast.
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("android.wallpaper", "android.wallpaper.Picker");
        // A picker activity is registered for SET_WALLPAPER with the default category, which
        // implicit activity starts need, so the second run finds it.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pickerFilter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        pickerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(picker, pickerFilter);
        chooseWallpaper.run();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    static Uri streamOf(Intent chooser) {
        // The stream is read from the intent inside the chooser, not from the chooser itself.
        return chosen(chooser).getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
