/*
 * Runs the same checks against each of four gallery grid activities, one run per row of
 * galleries(). Before each test, openGrid registers the in-memory MediaStoreStandIn for the
 * "media" authority and builds and sets up the grid, keeping its RecyclerView in cells. The tests
 * cover the thumbnail grid and the interstitial that comes before a tapped photo opens, sharing
 * from the long-press menu, and the wallpaper flow with its permission request and fallbacks.
 * photo() turns a grid position into the asset path that shared streams and wallpaper copies are
 * compared against.
 */
package com.mivorio.dev736739.app832459;

import static com.mivorio.dev736739.app832459.TestSupport.assertAttachChooser;
import static com.mivorio.dev736739.app832459.TestSupport.assertWallpaperFallbacks;
import static com.mivorio.dev736739.app832459.TestSupport.asset;
import static com.mivorio.dev736739.app832459.TestSupport.contextMenu;
import static com.mivorio.dev736739.app832459.TestSupport.idle;
import static com.mivorio.dev736739.app832459.TestSupport.itemOfGroup;
import static com.mivorio.dev736739.app832459.TestSupport.read;
import static com.mivorio.dev736739.app832459.TestSupport.streamOf;
import static com.mivorio.dev736739.app832459.TestSupport.waitForImage;
import static com.mivorio.dev736739.app832459.TestSupport.wallpaperCopies;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The four gallery grids. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * The grid activity under test; its name plus "_Content" is the class expected to start when a
     * cell is tapped.
     */
    private final Class<? extends MivorioActivity> gallery;
    /**
     * Asset folder prefix ending in a slash, so photo() can append a file name to it directly.
     */
    private final String folder;
    /**
     * Array resource whose length is the number of cells the grid must lay out.
     */
    private final int indexFiles;
    /**
     * Array resource of photo file names, indexed by grid position in photo().
     */
    private final int photoFiles;
    /**
     * String resource that the action bar title must equal.
     */
    private final int title;
    /**
     * Rebuilt by openGrid before every test, so no test sees another's activity state.
     */
    private MivorioActivity grid;
    private RecyclerView cells;

    /**
     * "{0}" labels each run with its first parameter, the activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // Each row must hold the constructor's five arguments in order: activity class, asset
        // folder, index array, photo array, title string.
        return Arrays.asList(new Object[][] {
                {Gallery161580.class, "Gallery161580/gallery_0/", R.array.Gallery161580_photo_index_files,
                        R.array.Gallery161580_photo_files, R.string.Gallery161580_activity_title},
                {Gallery161587.class, "Gallery161587/gallery_1/", R.array.Gallery161587_photo_index_files,
                        R.array.Gallery161587_photo_files, R.string.Gallery161587_activity_title},
                {Gallery161590.class, "Gallery161590/gallery_2/", R.array.Gallery161590_photo_index_files,
                        R.array.Gallery161590_photo_files, R.string.Gallery161590_activity_title},
                {Gallery161592.class, "Gallery161592/gallery_3/", R.array.Gallery161592_photo_index_files,
                        R.array.Gallery161592_photo_files, R.string.Gallery161592_activity_title}});
    }

    /**
     * The parameterized runner calls this once per row of galleries() and runs every test on that
     * instance.
     */
    public GalleryGridTest(Class<? extends MivorioActivity> gallery, String folder, int indexFiles, int photoFiles, int title) {
        this.gallery = gallery;
        this.folder = folder;
        this.indexFiles = indexFiles;
        this.photoFiles = photoFiles;
        this.title = title;
    }

    @Before
    public void openGrid() {
        // The provider is registered before the activity is set up, so any media store call under
        // "media" reaches the in-memory rows instead of Robolectric's own provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // setup() takes the activity through create, start and resume, so the grid is laid out
        // when the tests read it.
        grid = Robolectric.buildActivity(gallery).setup().get();
        cells = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    /**
     * Example: photo(2) is folder plus the third name in the photo array, such as
     * "Gallery161580/gallery_0/" followed by that name.
     */
    private String photo(int position) {
        return folder + grid.getResources().getStringArray(photoFiles)[position];
    }

    /**
     * getChildAt indexes the laid-out children, so this only works for positions that are on
     * screen; the first test shows that every entry is laid out.
     */
    private ContextMenu longPress(int position) {
        return contextMenu(cells.getChildAt(position));
    }

    @Test
    public void gridShowsThumbnailsAndOpensTappedPhotoAfterTheInterstitial() throws Exception {
        assertEquals(grid.getString(title), grid.getSupportActionBar().getTitle());
        int entries = grid.getResources().getStringArray(indexFiles).length;
        // Every entry of the index array must be laid out as a child at once, with none left off
        // screen.
        assertEquals(entries, cells.getChildCount());
        // The 320 px wide test display: a third of its shorter side fits 3.02 times, so 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        // Each thumbnail must be exactly one column wide, and waitForImage fails the test if no
        // image loads within its polling limit.
        for (int i = 0; i < entries; i++) {
            ImageView thumbnail = (ImageView) cells.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            waitForImage(thumbnail);
        }
        LinearLayout ads = (LinearLayout) grid.findViewById(R.id.contentAdLayout);
        // The first child is the banner, whose label AdNetwork.banner builds as "Ad: " plus the
        // placement.
        assertEquals("Ad: CONTENT", ((TextView) ads.getChildAt(0)).getText().toString());
        // A second delayed load must not add another banner, so the layout keeps exactly one
        // child.
        grid.onDelayedAdLoad();
        assertEquals(1, ads.getChildCount());

        // Tapping cell 1 shows the interstitial first, so nothing may be started until its dialog
        // is dismissed.
        cells.getChildAt(1).performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Dismissing runs the interstitial's on-dismiss listener, and idle runs any main-looper
        // work that it posted before the start is checked.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(gallery.getName() + "_Content", opened.getComponent().getClassName());
        // The index_position extra must carry the tapped position, 1.
        assertEquals(1, opened.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressShareHandsOutTheAssetThroughFileAssetProvider() throws Exception {
        // Group 1 of the long-press menu is the wallpaper item and group 3 is the share item;
        // items are found by group, not by order.
        ContextMenu menu = longPress(2);
        assertEquals(grid.getString(R.string.photo_context_menu_wallpaper), itemOfGroup(menu, 1).getTitle());
        assertEquals(grid.getString(R.string.photo_context_menu_share), itemOfGroup(menu, 3).getTitle());
        grid.onContextItemSelected(itemOfGroup(menu, 3));
        // The share chooser wraps a send intent, and its EXTRA_STREAM must be a FileAssetProvider
        // URI whose path is the asset path itself.
        Uri stream = streamOf(shadowOf(grid).getNextStartedActivity());
        assertEquals("content://" + TestSupport.PACKAGE + ".provider.FileAssetProvider/" + photo(2), stream.toString());
        // Reading the URI through the content resolver must give back the asset's exact bytes.
        assertArrayEquals(asset(photo(2)), read(grid.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionThenOffersTheCopy() throws Exception {
        // With no rationale to show, the first attempt asks for the permission directly with
        // request code 2 and shows no dialog.
        grid.onContextItemSelected(itemOfGroup(longPress(1), 1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Starts recorded so far are cleared, so the later null check after a denial sees only
        // what the denial started.
        shadowOf(grid).clearNextStartedActivities();

        // Once a rationale is due, choosing the wallpaper shows the explanation dialog instead of
        // asking straight away.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The folder is snapshotted before the copy, so assertAttachChooser can find exactly the
        // one new file.
        Set<String> copiesBefore = wallpaperCopies();
        grid.onContextItemSelected(itemOfGroup(longPress(1), 1));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The positive button asks for the permission, and idle lets that request go out before it
        // is read.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(grid).clearNextStartedActivities();

        // A denied result must start nothing.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());

        // The permission is granted in the shadow application before the granted result is
        // delivered, so the permission state and the callback agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertAttachChooser(grid, copiesBefore, photo(1));
    }

    @Test
    public void setAsWallpaperFallsBackWhenNoAppTakesThePhoto() {
        // The helper runs this choice twice, first with no wallpaper picker installed and then
        // with one; here it long-presses cell 0 and picks the wallpaper item.
        assertWallpaperFallbacks(grid, new Runnable() {
            @Override
            public void run() {
                grid.onContextItemSelected(itemOfGroup(longPress(0), 1));
            }
        });
    }
}
