/*
 * Runs the same checks against each of four photo pager detail activities, one run per row of
 * pagers(). open() builds the activity with or without an index_position extra and keeps its
 * controller, so a test can recreate it and then fetch the new instance. page() asks the pager's
 * adapter for the fragment at a position and returns its view, which lets tests reach the pages
 * beside the current one. Resource arrays are found by names built from the gallery prefix,
 * because each row carries only names. The tests cover the opening position, page content, theme,
 * caption toggling that survives recreation, sharing through FileProvider, a copy that fails, and
 * the wallpaper flow.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The four photo pagers. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoPagerTest {
    /**
     * The detail activity under test.
     */
    private final Class<? extends MivorioActivity> screenClass;
    /**
     * Prefix of this gallery's resource names, and the first part of its asset folder.
     */
    private final String gallery;
    /**
     * Asset folder prefix ending in a slash, built in the constructor.
     */
    private final String folder;
    /**
     * Kept so a test can call recreate(); it always refers to the activity most recently opened.
     */
    private ActivityController<? extends MivorioActivity> controller;
    /**
     * Must be fetched again from controller after recreate(), because the old instance is gone.
     */
    private MivorioActivity screen;

    /**
     * Each row holds the constructor's three arguments: activity class, gallery prefix and folder
     * name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> pagers() {
        return Arrays.asList(new Object[][] {
                {Gallery161580_Content.class, "Gallery161580", "gallery_0"},
                {Gallery161587_Content.class, "Gallery161587", "gallery_1"},
                {Gallery161590_Content.class, "Gallery161590", "gallery_2"},
                {Gallery161592_Content.class, "Gallery161592", "gallery_3"}});
    }

    public PhotoPagerTest(Class<? extends MivorioActivity> screenClass, String gallery, String folder) {
        this.screenClass = screenClass;
        this.gallery = gallery;
        // Example: "Gallery161580" and "gallery_0" give "Gallery161580/gallery_0/".
        this.folder = gallery + "/" + folder + "/";
    }

    @Before
    public void registerMediaStore() {
        // Runs before every test, before any activity is built, so media store calls reach the
        // in-memory rows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // FileProvider keeps its paths in a static map, and each test has a new files directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * A null index leaves the extra out entirely, so the activity's own default position applies.
     */
    private void open(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        // setup() takes the activity through create, start and resume; the controller is kept for
        // recreation.
        controller = Robolectric.buildActivity(screenClass, intent).setup();
        screen = controller.get();
    }

    private ViewPager pager() {
        return (ViewPager) screen.findViewById(R.id.pager);
    }

    /**
     * instantiateItem returns the fragment the adapter holds for that position and builds one if
     * none is held yet, so pages beside the current one can be read too.
     */
    private View page(int position) {
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager().getAdapter();
        return ((PhotoViewerFragment) pages.instantiateItem(pager(), position)).getView();
    }

    /**
     * Example: array("photo_titles") looks up the array named "Gallery161580_photo_titles" in the
     * app package; an unknown name gives id 0, and getStringArray then throws.
     */
    private String[] array(String name) {
        return screen.getResources().getStringArray(screen.getResources().getIdentifier(gallery + "_" + name, "array", TestSupport.PACKAGE));
    }

    private int captionVisibility(int position) {
        return page(position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void opensAtTheGivenPhotoWithTitleCaptionAndImage() throws Exception {
        // Opening with no extra must land on position 0; the second open replaces screen and
        // controller.
        open(null);
        assertEquals(0, pager().getCurrentItem());
        open(2);
        assertEquals(2, pager().getCurrentItem());
        // The pager holds one page per entry of the photo_files array.
        assertEquals(array("photo_files").length, pager().getAdapter().getCount());
        View page = page(2);
        // Page 2's title and caption must be the third entries of this gallery's title and caption
        // arrays.
        assertEquals(array("photo_titles")[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array("photo_captions")[2], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        waitForImage((ImageView) page.findViewById(R.id.photo));

        // The toolbar menu must hold the captions and wallpaper items, and a share item that has
        // an icon.
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share).getIcon());
        LinearLayout ads = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
        assertEquals("Ad: CONTENT", ((TextView) ads.getChildAt(0)).getText().toString());
        // A repeated delayed ad load must still leave exactly one banner.
        screen.onDelayedAdLoad();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void detailScreenRunsWithThePinnedStyle() {
        open(0);
        TypedValue background = new TypedValue();
        // With resolveRefs true, data holds the resolved color value, which must equal the
        // detail_pinned color.
        screen.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(screen.getResources().getColor(R.color.detail_pinned), background.data);
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsOnLivePagesAcrossRecreation() {
        open(1);
        // One click on the captions item must hide captions on the current page and on the pages
        // on either side of it.
        shadowOf(screen).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(1));
        assertEquals(View.GONE, captionVisibility(0));
        assertEquals(View.GONE, captionVisibility(2));

        // recreate() replaces the activity; screen is fetched again and idle runs posted work, so
        // the pages read afterwards belong to the new instance.
        controller.recreate();
        screen = controller.get();
        idle();
        // The hidden state must survive recreation, and a second click must show captions on the
        // pages again.
        assertEquals(View.GONE, captionVisibility(1));
        shadowOf(screen).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(1));
        assertEquals(View.VISIBLE, captionVisibility(2));
    }

    @Test
    public void shareFromMenuAndLongPressHandsOutACopyThroughFileProvider() throws Exception {
        open(1);
        // Expected bytes for photo 1, read once and compared against both the menu share and the
        // long-press share.
        byte[] photo = asset(folder + array("photo_files")[1]);
        shadowOf(screen).clickMenuItem(R.id.share);
        Uri stream = streamOf(shadowOf(screen).getNextStartedActivity());
        assertEquals("content", stream.getScheme());
        // Unlike the grid's share, this URI comes from the app's FileProvider authority and must
        // read back as an exact copy of the asset.
        assertEquals(TestSupport.PACKAGE + ".provider", stream.getAuthority());
        assertArrayEquals(photo, read(screen.getContentResolver().openInputStream(stream)));

        // Group 3 of the photo's long-press menu is share, and it must hand out the same bytes.
        screen.onContextItemSelected(itemOfGroup(contextMenu(page(1).findViewById(R.id.photo)), 3));
        assertArrayEquals(photo, read(screen.getContentResolver().openInputStream(streamOf(shadowOf(screen).getNextStartedActivity()))));

        // A plain file where the files directory was: the copy fails, and nothing is started.
        File files = screen.getFilesDir();
        // File.delete fails on a directory that is not empty, so its entries are removed before
        // the directory itself.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        files.delete();
        // A plain file now stands at the files directory's path, so a copy into that directory
        // cannot succeed.
        files.createNewFile();
        shadowOf(screen).clickMenuItem(R.id.share);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionThenOffersTheCurrentPhoto() throws Exception {
        open(2);
        // With a rationale due, the menu click opens the explanation dialog, and its positive
        // button makes the permission request.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Set<String> copiesBefore = wallpaperCopies();
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Earlier starts are cleared, so the chooser that assertAttachChooser reads is the one
        // started by the granted result.
        shadowOf(screen).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The copy must match the photo at the opening position, 2.
        assertAttachChooser(screen, copiesBefore, folder + array("photo_files")[2]);
    }

    @Test
    public void setAsWallpaperFallsBackWhenNoAppTakesThePhoto() {
        open(0);
        assertWallpaperFallbacks(screen, new Runnable() {
            @Override
            public void run() {
                // Long-presses the photo on page 0 and picks group 1, the wallpaper item; the
                // helper runs this twice.
                screen.onContextItemSelected(itemOfGroup(contextMenu(page(0).findViewById(R.id.photo)), 1));
            }
        });
    }
}
