/*
 * Shows the photos bundled in the app's assets in a swipeable pager, with one fragment for each
 * entry of a photo-file string array, and lets the user toggle captions, share the current photo
 * or set it as wallpaper. The shared captionsShown flag reaches fragments in two ways: through
 * getItem when a fragment is created, and through updateFragment or the adapter's weak-reference
 * cache when it is already live. Each wallpaper request first passes through
 * checkStoragePermission. Once write access is held, setWallpaper either copies the asset into the
 * public Pictures folder and offers an attach-data chooser, or streams it straight to
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy reports
 * success only when wallpaperPending was set by this activity.
 */
package com.mivorio.dev736739.app832459;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev736739.app832459.AdConfig.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery161590_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    /**
     * Set to 2 by checkStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the literal 2, so both values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once when the activity is constructed. It gates the wallpaper menu items and both
     * wallpaper methods.
     */
    private boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * One final instance, so the object that is unregistered in onDestroy is the same one
     * registered in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a stream is handed to WallpaperManager. It is cleared either by the
     * receiver after its toast or on IOException, so the success toast shows only for wallpaper
     * changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled, is then overwritten from saved state in onCreate and
     * onRestoreInstanceState, and is read by getItem for each new fragment.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Obtained in onCreate and passed to every fragment the adapter creates.
     */
    private ImageCache imageCache = null;

    private Uri copyAssetToGallery(int position, boolean isWallpaper) {

        String assetPath = getPhotoPath(position);
        if (assetPath == "")
            return null;
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }

        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, so "a.jpg" gives ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File picturesDirectory;
        // getExternalStoragePublicDirectory exists from API 8, so older builds compose the same
        // Pictures path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
        } else {
            picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "Sakura Cute Wallpaper");
        }

        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs();
        }

        String uniqueFileName = null;
        String path = picturesDirectory.getAbsolutePath();
        if (path != null) {
            // Build the file path
            uniqueFileName = uniqueFileName(path, fileName, extension);
        }

        Uri imageFile = null;
        File uniqueFile = null;
        if (uniqueFileName != null) {
            imageFile = Uri.parse(uniqueFileName);
            if (imageFile != null) {
                uniqueFile = new File(imageFile.getPath());
            }
        }

        if (uniqueFile != null) {
            try {
                AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                copyStream(fd, uniqueFile);

                // The media scanner indexes files asynchronously, so findOrInsertMediaUri must
                // also cope with a file that is not indexed yet.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFile);
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so it is not registered and offered as the wallpaper.
                uniqueFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return imageFile;
    }

    private static Uri findOrInsertMediaUri(Context context, File file) {

        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Images.ImageColumns._ID
                }, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {
                    path
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int id = cursor.getInt(columnId);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileName(String parent, String fileName, String extension) {

        String uniqueName = fileName + extension;
        File uniqueFile = new File(parent, uniqueName);
        int appendix = 0;
        while (uniqueFile.exists()) {
            appendix++;
            uniqueName = fileName + appendix + extension;
            uniqueFile = new File(parent, uniqueName);
        }
        return "file://" + parent + File.separator + uniqueName;
    }

    /**
     * If write access is already granted, it sets the current page as wallpaper at once. Otherwise
     * it requests the permission with code 2, showing a rationale dialog first when the platform
     * asks for one. The result arrives in onRequestPermissionsResult. Both the options menu and
     * the context menu route wallpaper requests through here.
     */
    private void checkStoragePermission() {

        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The same listener serves both OK and Cancel, so only the
                                // positive button leads to a request; Cancel just dismisses the
                                // dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery161590_Content.this, new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * For a FragmentStatePagerAdapter, instantiateItem returns the existing fragment for the
     * position or creates one through getItem. The bounds check keeps onPageScrolled's position +
     * 1 on the last page from reaching past the end.
     */
    private void updateFragment(int position, boolean showCaptions, boolean animate) {

        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks. An IOException is logged and rethrown, so copyAssetToGallery can
     * delete the partial file. Both streams are closed in finally.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File outputFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * One listener is wired to both buttons, so the listener itself must check which button was
     * pressed.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener ok) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, ok).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name of the current
     * milliseconds plus the original extension, such as <millis>.png. It then exposes the copy
     * through a FileProvider with authority packageName + ".provider", which must match a provider
     * declared for the app. It returns null when sharing is off, when the position has no photo,
     * or on any exception.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File outputFile = new File(getFilesDir(), fileName);
                try (InputStream is = getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    // The loop stops when read returns 0 or -1.
                    while ((readBytes = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, readBytes);
                    }
                    fos.close();
                    is.close();
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
                    // The read grant lets the receiving app open the content Uri without any
                    // storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null result passes through, and
     * both callers then skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for any position outside the photo array or an empty entry. Otherwise the asset
     * path is prefixed with the gallery folder. getItem builds the same prefix, so the two must
     * stay in step.
     */
    private String getPhotoPath(int position) {
        String[] photoPaths = getResources().getStringArray(R.array.Gallery161590_photo_files);
        if (position < 0 || position >= photoPaths.length || "".equals(photoPaths[position])) {
            return "";
        }
        // For example, the entry "a.jpg" gives "Gallery161590/gallery_2/a.jpg", which can be
        // opened through the AssetManager.
        return "Gallery161590/gallery_2/" + photoPaths[position];
    }

    /**
     * From GINGERBREAD onward, or when the chooser is preferred, it delegates to setAsWallpaper.
     * Otherwise it reads the asset directly into WallpaperManager.setStream and raises
     * wallpaperPending beforehand, so the broadcast that follows produces the success toast.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserPreferred()) {
                setAsWallpaper(position);
            } else {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream ins = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(Gallery161590_Content.this).setStream(ins);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery161590_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset to the gallery, resolves its MediaStore content Uri and offers an
     * ACTION_ATTACH_DATA chooser, which lists the "set as" targets on the device. If no activity
     * can take the intent, it shows PermissionHelper's fallback when there is one; otherwise it
     * streams the asset to WallpaperManager the same way setWallpaper does.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {

                Uri wallpaper = copyAssetToGallery(position, wallpaperEnabled);
                File wallpaperFile = new File(wallpaper.getPath());

                Uri wallpaperUri = findOrInsertMediaUri(Gallery161590_Content.this, wallpaperFile);
                if (wallpaperUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The chosen app gets read and write grants on the media content Uri so it can
                    // open the image.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (PermissionHelper.hasFallback()) {
                            PermissionHelper.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream ins = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(Gallery161590_Content.this).setStream(ins);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery161590_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // During a drag both the current page and the next one are visible, so both get the
        // current caption state, without animation.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {

        // Clears the pager's pendingState once a page is settled on, then syncs that page's
        // captions.
        pager.pendingState = null;
        updateFragment(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery161590_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and leaves any other style
     * unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return true;
    }

    @Override
    protected boolean isParentReachable() {

        return parentChecker.isParentReachable(Gallery161590_Content.this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids set in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
     * 2 is consumed with no action. These groups return true even when their feature is off, so
     * the base class never sees them.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        int position = pager.getCurrentItem();
        if (position != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: //wallpaper
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3: //share
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * captionsShown must be set before the adapter is attached, because getItem reads it for every
     * fragment it builds. A missing saved key defaults to true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery161590_activity_title);

        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        imageCache = ImageCache.getInstance(this);
        IntentFilter bcIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, bcIntentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels; at density 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // Jumps without smooth scrolling. Without the extra, the pager stays on page 0.
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content ad now; onDelayedAdLoad repeats the same load later.
        LinearLayout adPlaceholder = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adPlaceholder, AdPlacements.CONTENT);
    }

    /**
     * The group ids 1 and 3 used here are what onContextItemSelected switches on, so both places
     * must change together.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the inflated items whose feature is off. The share item is added in code with id
     * R.id.share, which onOptionsItemSelected matches, and is always shown as an action with an
     * icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            android.view.MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adPlaceholder = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adPlaceholder, AdPlacements.CONTENT);
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle animates only the current page, then applies the new state without
     * animation to every other fragment still reachable through the weak cache. Fragments created
     * later pick the state up from captionsShown in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                captionsShown = !captionsShown;
                int currentIndex = pager.getCurrentItem();

                updateFragment(currentIndex, captionsShown, true);

                for (int i=0; i < pagerAdapter.getCount(); ++i) {
                    PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.getCachedFragment(i);
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Code 2 matches the request made by checkStoragePermission. When the permission is granted,
     * the current page becomes the wallpaper; a denial or an empty result is silently ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2:  //Wallpaper
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onCreate already read the same key; reading it again here keeps the flag in step with the
     * restored state before the view hierarchy is restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * "CaptionState" is the key that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * The photo_main layout must contain the pager and contentAdLayout ids that onCreate looks up.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_main);
    }

    /**
     * An inner class, so it reads and clears the enclosing activity's wallpaperPending. Wallpaper
     * changes made elsewhere find the flag false and produce no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Fragment state is saved and restored by FragmentStatePagerAdapter. fragmentCache maps each
     * position to a weak reference, so the activity can reach live fragments without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference makes getCachedFragment return null for a destroyed page even
            // before garbage collection; the map entry itself stays.
            WeakReference<Fragment> cached = fragmentCache.get(position);
            if (cached != null) {
                cached.clear();
            }
        }

        @Override
        public int getCount() {
            // The count is read from resources on each call and equals the length of the
            // photo-file array.
            return getResources().getStringArray(R.array.Gallery161590_photo_files).length;
        }

        /**
         * Builds the path with the same prefix as getPhotoPath. The titles and captions arrays are
         * indexed by the same position, so each must be at least as long as the photo-file array.
         * It returns null if resources are unavailable.
         */
        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photos = res.getStringArray(R.array.Gallery161590_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery161590_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery161590_photo_captions);
                if (photos != null && titles != null && captions != null) {

                    String path = "Gallery161590/gallery_2/" + photos[pos];

                    fragment = PhotoViewerFragment.newInstance(path, titles[pos], captions[pos], captionsShown, imageCache);
                }
            }
            return fragment;
        }

        /**
         * Any older reference for the same position is cleared and replaced with one to the
         * fragment now in place.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> cached = fragmentCache.get(position);
                if (cached != null) {
                    cached.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        /**
         * Returns null for a position that was never instantiated, was destroyed, or whose
         * fragment has been garbage-collected.
         */
        public Fragment getCachedFragment(int position) {
            Fragment fragment = null;
            WeakReference<Fragment> cachedRef = fragmentCache.get(position);
            if (cachedRef != null) {
                fragment = cachedRef.get();
            }
            return fragment;
        }

    }

}
