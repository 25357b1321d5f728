/*
 * Shows a swipeable pager of bundled asset photos and lets the user toggle captions, share the
 * current photo or set it as wallpaper. Each page is a PhotoViewerFragment built from three
 * parallel string arrays (file names, titles, captions) read at the same index. The caption state
 * lives in captionsShown, is saved and restored under the "CaptionState" key, and reaches
 * fragments through updateFragmentCaption and the adapter's weak fragment cache. Sharing copies
 * the asset into private storage and sends a provider URI through a chooser. Setting wallpaper
 * first checks the write-storage permission, then either exports the photo and offers an
 * attach-data chooser or streams the asset straight to WallpaperManager.
 */
package com.mivorio.dev736739.app832459;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

/**
 * The activity registers itself as the pager's page-change listener in onCreate, so the three
 * callbacks below run on every scroll and page selection.
 */
public class Gallery161580_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int startIndex = -1;
    /**
     * wallpaperEnabled is the negation of EmailSender.isWallpaperDisabled(), evaluated once when
     * the instance is built. It gates the wallpaper menu entries and both wallpaper methods.
     */
    private boolean useIntentIndex = true;    private boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Static, so one helper instance is shared by every instance of this activity.
     */
    private static ActivityHelper themeHelper = new ActivityHelper();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared by the receiver
     * or by a failed write. This way the success toast appears only for a change made while the
     * flag is up.
     */
    private boolean wallpaperPending = false;
    /**
     * Always set to 2 before a request; onRequestPermissionsResult matches the literal 2, so the
     * two values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * The initial value is overwritten in onCreate, either from the saved bundle or again from
     * captionsEnabled.
     */
    private boolean captionsShown = captionsEnabled;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    private ImageCache imageCache = null;

    /**
     * Reacts to ACTION_WALLPAPER_CHANGED. It shows the success toast and resets the flag, so a
     * later change made elsewhere does not toast again.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo file array. It also keeps a
     * position-to-fragment map so the caption toggle can reach pages already created.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let fragments the pager has discarded be collected instead of being held
         * by this map. The captions option walks this map and skips entries whose referent is
         * gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            final Resources res = getResources();
            // The page count is the length of the file array. The title and caption arrays must be
            // at least this long, or getItem will index past their end.
            return res.getStringArray(R.array.Gallery161580_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            // Stays null if resources or any array is missing, in which case the pager gets no
            // fragment for that position.
            Fragment content = null;
            final Resources res = getResources();            if (res != null) {
                final String[] imageFiles = res.getStringArray(R.array.Gallery161580_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery161580_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery161580_photo_captions);
                if (imageFiles != null && titles != null && captions != null) {
                    // Uses the same "Gallery161580/gallery_0/" prefix as getPhotoAssetPath. The
                    // current captionsShown value is passed in, so a newly built page starts in
                    // the current caption state.
                    content = PhotoViewerFragment.newInstance("Gallery161580/gallery_0/" + imageFiles[position], titles[position], captions[position], captionsShown, imageCache);                }
            }
            return content;
        }

        /**
         * super returns the fragment the pager already holds for this position or creates one
         * through getItem. Any older weak reference for the position is cleared before the new one
         * is stored, so the map holds at most one entry per position.
         */
        @Override        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;                WeakReference<Fragment> weakFragment = fragmentCache.get(position);                if (weakFragment != null) {                    weakFragment.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        /**
         * Clears the weak reference but leaves the key in the map. Later lookups for this position
         * then return a reference whose get() is null.
         */
        @Override        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakFragment = fragmentCache.get(position);            if (weakFragment != null) {                weakFragment.clear();            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates both the page being left and the next one, because during a drag both are partly
        // visible. At the last page, position + 1 equals the count and is rejected by the bounds
        // check.
        updateFragmentCaption(position, captionsShown, false);
        updateFragmentCaption(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // pendingState is a field of PhotoViewPager. It is reset on every page selection before
        // the selected page's caption is synced.
        pager.pendingState = null;
        updateFragmentCaption(position, captionsShown, false);
    }

    /**
     * Any position outside 0 to count minus 1 is ignored. instantiateItem is used as a lookup, so
     * it returns the existing fragment or builds one through getItem.
     */
    private void updateFragmentCaption(int position, boolean captionsShown, boolean animate) {        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsShown, animate);
            }
        }
    }

    /**
     * Looks for a MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI with the id appended, closing the cursor on both paths. With no match, it
     * inserts a new row holding only the path if the file exists. A missing file returns null.
     */
    private static Uri insertMediaStoreImage(Context context, File file) {        String columnPath = file.getAbsolutePath();        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,                new String[] {Media._ID},                Media.DATA + "=? ",                new String[] {columnPath}, null);        if (cursor != null && cursor.moveToFirst()) {            int id = cursor.getInt(cursor.getColumnIndex(Media._ID));            cursor.close();            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));        }        if (cursor != null) cursor.close();
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, columnPath);
            return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);        } else {            return null;        }
    }

    private static String uniqueFileUri(String directory, String fileNameBase, String extension) {        String fileName = fileNameBase + extension;        File checkFile = new File(directory, fileName);        int i = 0;        while (checkFile.exists()) {            fileName = fileNameBase + ++i + extension;            checkFile = new File(directory, fileName);        }        return "file://" + directory + File.separator + fileName;    }    private Uri exportPhotoToStorage(int photoIndex, boolean isWallpaper) {
        Uri fileUri = null;
        // The extension is the text from the last dot, e.g. "a.png" gives ".png". For wallpaper
        // the base becomes "wallpaper", so the saved file is "wallpaper.png" or a numbered
        // variant. Files go under the public Pictures directory from API 8 on, and under external
        // storage + "Pictures" before that. If the copy throws an IOException, it is printed and
        // shown, the partial copy is removed and the computed URI is still returned. An empty
        // asset path returns null.
        String assetFileName = getPhotoAssetPath(photoIndex);        if (assetFileName != "") {            fileUri = Uri.parse(assetFileName);            if (fileUri != null) {                String fileNameFromAsset = fileUri.getLastPathSegment();                String fileExtension = fileNameFromAsset.substring(fileNameFromAsset.lastIndexOf("."));                String fileNameBase = fileNameFromAsset;                if (isWallpaper) {                    if (fileNameFromAsset == null || "".equals(fileNameFromAsset)) {                        fileNameBase = "wallpaper";                        fileExtension = ".jpg";                    } else {                        fileNameBase = "wallpaper";                        fileExtension = fileNameFromAsset.substring(fileNameFromAsset.lastIndexOf("."));                    }                } else {                    if (fileNameFromAsset == null || "".equals(fileNameFromAsset)) {                        fileNameBase = "image";                        fileExtension = ".jpg";                    }                }                File fileOutput = null;                File pathDirectory;                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {                    pathDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");                } else {                    pathDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper");                }                if (!pathDirectory.exists()) {                    pathDirectory.mkdirs();                }                String fileOutputUri = pathDirectory.getAbsolutePath();                if (fileOutputUri != null) {                    fileOutputUri = uniqueFileUri(fileOutputUri, fileNameBase, fileExtension);                }                if (fileOutputUri != null) {                    fileUri = Uri.parse(fileOutputUri);                } else {                    fileUri = null;                }                if (fileUri != null) {                    fileOutput = new File(fileUri.getPath());                }                if (fileOutput != null) {                    try {                        copyAssetToFile(getResources().getAssets().openFd(assetFileName), fileOutput);                        if (isWallpaper) {                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);                            sendBroadcast(mediaScanIntent);                        } else {                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);                            sendBroadcast(mediaScanIntent);                        }                    } catch (IOException e) {                        e.printStackTrace();                        fileOutput.delete();                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Any IOException is printed and rethrown,
     * so callers see the failure; both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File fileOutput) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(assetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(fileOutput));
            while (true) {
                final int len = input.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);            }        } catch (IOException e) {            e.printStackTrace();            throw (e);        } finally {            try {                if (input != null) input.close();                if (output != null) output.close();            } catch (IOException e) {                e.printStackTrace();                throw (e);            }        }    }

    /**
     * When the permission is already granted, the wallpaper is set at once for the current page.
     * Otherwise a request is made, with a rationale dialog first if the system asks for one, and
     * the rest continues in onRequestPermissionsResult.
     */
    private void checkStoragePermissionThenSetWallpaper() {
        final String permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRequestCode = 2;
        int permissionCheckResult = ContextCompat.checkSelfPermission(this, permissionToRequest);
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionToRequest)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener is attached to both dialog buttons. This check
                                // makes Cancel dismiss without requesting anything.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery161580_Content.this, new String[]{permissionToRequest}, permissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permissionToRequest}, permissionRequestCode);
            }
        } else {
            setWallpaperFromAsset(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only one permission is requested, so only the first result is inspected. A
                // denial or an empty result, which happens when the request is interrupted, does
                // nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(pager.getCurrentItem());
                }                break;            }
            // Request codes other than 2 are passed to the superclass.
            default: {            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)                .setMessage(rationale)                .setPositiveButton(android.R.string.ok, listener)                .setNegativeButton(android.R.string.cancel, listener)                .create()                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery161580_activity_title);
        if (savedInstanceState != null) {
            // The key "CaptionState" must match onSaveInstanceState and onRestoreInstanceState. A
            // missing key defaults to showing captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
        // The cache is handed to every fragment created in getItem, so all pages share it.
        imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The adapter is created here, before the pager is looked up, and the receiver is paired
        // with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages. For example, a density of 2.0 gives
        // 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            int startIndex = -1;
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }
            // -1 means the intent carried no "index_position" extra, and the pager stays on page
            // 0. setCurrentItem is called with false, so the jump is not animated.
            if (startIndex != -1) {
                pager.setCurrentItem(startIndex, false);            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Reads the same "CaptionState" key as onCreate, again defaulting to true, before the
     * superclass restores view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {        if (inState != null) {        captionsShown = inState.getBoolean("CaptionState", true);        }        super.onRestoreInstanceState(inState);    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the caption state under the key read back in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery161580_activity_title);
    }

    /**
     * The parent chain comes from the activity_000_classes string array, not from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        final Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isParentReachable() {
        // The theme name "material" is passed through to the shared helper.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Remove variable options from menu
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than from the menu resource, using the R.id.share id that
        // onOptionsItemSelected switches on. It always shows as a toolbar action with the share
        // icon.
        if (shareEnabled) {
            final String shareString = getString(R.string.options_menu_share);
            final MenuItem shareItem = menu.add(0, R.id.share, 0, shareString);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        // The superclass is called last so it sees the menu after entries have been removed and
        // share has been added.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        final String wallpaperString = getString(R.string.photo_context_menu_wallpaper);
        final String shareString = getString(R.string.photo_context_menu_share);
        // Every context item has item id 0. onContextItemSelected tells them apart by group id: 1
        // for wallpaper and 3 for share.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, wallpaperString);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, shareString);
        }
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond-timestamp name
     * with the asset's extension, for example "123456.jpg". It then wraps the copy in a URI from
     * the "<package>.provider" authority with read permission granted. Any exception, including a
     * failed copy or URI lookup, returns null.
     */
    private Intent buildShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetFileName = getPhotoAssetPath(photoIndex);
            if (assetFileName != "") {
                String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String fileOutputName = String.valueOf(System.currentTimeMillis()) + fileExtension;
                File fileOutput = new File(getFilesDir(), fileOutputName);
                try (InputStream assetFileStream = getAssets().open(assetFileName);
                     FileOutputStream fileOutputStream = new FileOutputStream(fileOutput)) {
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    // The loop stops as soon as read returns 0 or -1.
                    while ((read = assetFileStream.read(buffer, 0, buffer.length)) > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    assetFileStream.close();
                    Uri imageFileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", fileOutput);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /**
     * Returns null when sharing is off or the share intent could not be built. Both callers check
     * for null before starting an activity.
     */
    private Intent createShareChooser(int photoIndex) {
        Intent chooser = null;
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(photoIndex);
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Returns "" for an out-of-range index or an empty array entry. Every caller checks for that
     * value before opening an asset.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String assetPath = "";
        String[] assetArray = getResources().getStringArray(R.array.Gallery161580_photo_files);
        if (photoIndex >= 0 && photoIndex < assetArray.length && !"".equals(assetArray[photoIndex])) {
            assetPath = "Gallery161580/gallery_0/" + assetArray[photoIndex];
        }
        return assetPath;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action always applies to the page showing now, not to the view the menu was opened
        // on.
        int photoIndex = pager.getCurrentItem();
        if (photoIndex != -1) {
            final int groupId = item.getGroupId();
            switch (groupId) {
                case 1: { // Set wallpaper option
                    if (wallpaperEnabled) {
                        checkStoragePermissionThenSetWallpaper();
                    }
                    return true;                }
                // Group 2 is consumed with no action. No menu item in this activity is added with
                // that group.
                case 2: {
                    return true;                }
                case 3: { // Share option
                    if (shareEnabled) {
                        final Intent chooserIntent = createShareChooser(photoIndex);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    return true;
                }
            }
        }
        // Selections from any other group fall through to the superclass.
        return super.onContextItemSelected(item);
    }

    /**
     * On API 9 and up, or when PermissionHelper.isChooserPreferred() is true, the attach-data
     * chooser path is used. Otherwise the asset is streamed directly into WallpaperManager. The
     * pending flag is raised first so the change broadcast shows success, and it is dropped again
     * if the write fails.
     */
    private void setWallpaperFromAsset(int photoIndex) {        if (wallpaperEnabled) {            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserPreferred()) {                setWallpaperViaAttach(photoIndex);            } else {                String assetPath = getPhotoAssetPath(photoIndex);                if (assetPath != "") {                    try {                        wallpaperPending = true;                        try (InputStream photoStream = getResources().getAssets().open(assetPath)) {                            WallpaperManager.getInstance(this).setStream(photoStream);                        }                        getActivityTitleForAnalytics();                    } catch (IOException e) {                        wallpaperPending = false;                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                    }                }
            }
        }
    }
    /**
     * Exports the photo under a wallpaper file name, registers it in MediaStore, and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants on the content URI. If no activity can
     * handle the chooser, PermissionHelper's fallback is shown when one exists. Otherwise the
     * asset is written directly with setStream, as in setWallpaperFromAsset.
     */
    private void setWallpaperViaAttach(int photoIndex) {        if (wallpaperEnabled) {            String assetPath = getPhotoAssetPath(photoIndex);            if (assetPath != "") {                Uri fileUri = exportPhotoToStorage(photoIndex, wallpaperEnabled);                Uri mediaStoreUri = insertMediaStoreImage(this, new File(fileUri.getPath()));                if (mediaStoreUri != null) {                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);                    intent.setDataAndType(mediaStoreUri, "image/*");                    intent.putExtra("mimeType", "image/*");                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);                    Intent attachIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));                    attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                    getActivityTitleForAnalytics();                    try {                        startActivity(attachIntent);                    } catch (ActivityNotFoundException exc) {                        if (PermissionHelper.hasFallback()) {                            PermissionHelper.showFallback(this);                        } else {                            try {                                if (assetPath != "") {                                    try {                                        wallpaperPending = true;                                        try (InputStream photoStream = getResources().getAssets().open(assetPath)) {                                            WallpaperManager.getInstance(this).setStream(photoStream);                                        }                                        getActivityTitleForAnalytics();                                    } catch (IOException e) {                                        wallpaperPending = false;                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                                    }                                }                            } catch (NullPointerException npe) {                            }                        }                    }                }            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.share: {
                    // Shares the page currently shown. Nothing happens when createShareChooser
                    // returns null.
                    Intent chooserIntent = createShareChooser(pager.getCurrentItem());                    if (chooserIntent != null) {                        startActivity(chooserIntent);                    }                    return true;                }
            case R.id.set_as_wallpaper: {
                    checkStoragePermissionThenSetWallpaper();                    return true;                }
            case R.id.captions: {
                // Only the current page animates. Other cached pages switch at once, and pages not
                // cached yet pick up the new value from getItem when they are built.
                captionsShown = !captionsShown;
                final int currentItemIndex = pager.getCurrentItem();
                updateFragmentCaption(currentItemIndex, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> weakFragment = pagerAdapter.fragmentCache.get(i);
                    if (weakFragment != null) {
                        cachedFragment = weakFragment.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentItemIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);    }
    /**
     * Maps each unpinned detail style to its pinned counterpart, keeping whether a background
     * image is used. Any other style is returned unchanged.
     */
    @Override    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load from onCreate into the same contentAdLayout when the superclass
        // signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }
}
