/*
 * Shows a grid of photo thumbnails taken from bundled assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square thumbnails from the display and builds a
 * RecyclerView backed by PhotoAdapter. Its view holders report taps to onItemClick and build a
 * long-press context menu keyed by adapter position. onContextItemSelected sends the wallpaper
 * action through a storage-permission check to setWallpaper. That method either streams the asset
 * straight to WallpaperManager or copies it to public Pictures, registers it with MediaStore and
 * offers a "set as" chooser. The wallpaperPending flag is shared between these paths and the
 * receiver that confirms a wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gallery161592 - Gallery Style
 *
 */
public class Gallery161592 extends MivorioActivity implements ItemClickListener {

    /**
     * Read once when the class loads and shared by every instance and by the static view holder.
     * It decides whether the wallpaper menu entry is added and whether the wallpaper methods do
     * anything.
     */
    private static boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
    /**
     * Together with wallpaperEnabled this decides whether a long-press opens a context menu at
     * all.
     */
    private static boolean shareEnabled = true;
    /**
     * -1 means no theme has been resolved yet, and onCreate asks ThemeResolver only in that case.
     */
    int themeId = -1;
    private int lastPosition = -1;

    /**
     * Set to true just before an asset is streamed to WallpaperManager and reset on failure, so
     * the receiver announces only a change this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Handles the system wallpaper-changed broadcast and turns it into a success toast when a
     * change from this screen is pending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery161592.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after the toast so a later wallpaper change made elsewhere does not
                // repeat the message.
                Gallery161592.this.wallpaperPending = false;
            }
        }
    }

    /* Parent activity reachable? */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    /**
     * Binds one grid cell per entry of the photo index string array. The array is read once in the
     * constructor, so the item count is fixed for the adapter's life.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery161592_photo_index_files;
        private ImageCache imageLoader = null;
        Resources resources;

        private ItemClickListener clickListener;
        private int thumbSize;

        /**
         * thumbSize is the square edge in pixels computed by the activity, and clickListener
         * receives the adapter position of tapped cells.
         */
        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BitmapDrawable bitmap;

            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Paths are relative to the assets folder: an entry "a.jpg" becomes
                // Gallery161592/gallery_3/a.jpg, which is also the cache key.
                String fileName = "Gallery161592/gallery_3/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, fileName);

                // The tag records which file this possibly recycled view asked for. When
                // loadDrawable returns a drawable at once, it is shown directly and the tag is
                // cleared. Otherwise the view keeps the tag, and the callback holds the view and
                // the name.
                holder.thumbnail.setTag(fileName);
                if ((bitmap = imageLoader.loadDrawable(fileName, callback)) != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // attachToRoot is false because RecyclerView attaches the cell itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        /**
         * Being static, it reads only the outer class's static flags and reaches the activity
         * through the listener it is given.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int thumbSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;

                view.setOnClickListener(this);
                // With neither action enabled there is nothing to offer, so a long-press then
                // shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail into a square of thumbSize, so the computed columns
                    // fill the display width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return -1 while a layout is pending, and that value
                    // is passed on unchanged.
                    int pos = getAdapterPosition();
                    clickListener.onItemClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id names the action
                // (1 for wallpaper, 3 for share). onContextItemSelected decodes both.
                int pos = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid; 0 or any other value selects a vertical list. It is not changed anywhere
     * here, so the grid is used.
     */
    private int layoutType = 1;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Registered at creation so any wallpaper change started later from this screen is seen
        // while the activity lives.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.getThemeResId(this);
        }
        setToolbarTitle(R.string.Gallery161592_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display;

            display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side, e.g. 1080x1920 portrait gives min(360, 640)
            // = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // If there's enough room to fit additional columns without shrinking the thumbnail size that much, add another one.
            columnCount = display.getWidth() / thumbnailSize;
            // A column is added only when the width is not an exact multiple. Portrait 1080/360 is
            // exactly 3, giving 3 columns of 360. Landscape 1920x1080 gives a size of 360, and
            // 1920/360 = 5 against the real 5.33, so 6 columns, each 1920/6 = 320 wide.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }

            // Use remaining size of display to determine exact thumbnail size
            thumbnailSize = display.getWidth() / columnCount;

            // Valid because the size of the list view does not depend on the adapter's content.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing is added only for the grid, with 4.0F passed to the decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The same container is filled again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery161592_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label reported as the activity type for analytics.
        return "Photo Index";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu) {
        return super.onCreateOptionsMenu(theMenu);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Class activity;
            Intent intent;

            // The detail class is resolved by name at run time. If it cannot be found, the
            // exception is swallowed and the tap does nothing.
            activity = Class.forName("com.mivorio.dev736739.app832459.Gallery161592_Content");
            intent = new Intent(this, activity);
            // With CLEAR_TOP, if the detail screen is already in the task, the activities above it
            // are closed. index_position tells it which photo was tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException exc) {
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Maps a file on external storage to a MediaStore content URI. It first looks up a row whose
     * DATA column equals the absolute path, then inserts one if the file exists. It returns null
     * when neither step yields a URI.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath;
        Uri mediaUri;
        ContentResolver resolver;
        Cursor cursor;

        filePath = file.getAbsolutePath();
        mediaUri = null;
        resolver = context.getContentResolver();
        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id;
            int idIndex;

            idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            id = cursor.getInt(idIndex);
            cursor.close();
            // E.g. row id 42 gives the external images content URI with /42 appended.
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            // The cursor is closed on this branch too, before any insert.
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values;

                values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // Only the path is stored. insert returns the new row's URI, or null if the row
                // could not be added.
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        return mediaUri;
    }

    /**
     * Maps an adapter position to the asset path at the same index of the photo files array. An
     * empty entry yields "", which callers treat as no image.
     */
    private String getAssetPath(int position) {
        String assetPath;
        String[] assetList;

        assetPath = "";
        assetList = getResources().getStringArray(R.array.Gallery161592_photo_files);
        if (!"".equals(assetList[position])) {
            assetPath = "Gallery161592/gallery_3/" + assetList[position];
        }

        return assetPath;
    }

    private static String uniqueFileName(String path, String file, String extension) {
        String fileName;
        File testFile;
        int index;

        index = 0;
        fileName = file + extension;
        testFile = new File(path, fileName);
        while (testFile.exists()) {
            index++;
            fileName = file + index + extension;
            testFile = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the asset into destination in 8 KB blocks. I/O errors are printed and rethrown so
     * the caller can delete the target and report the failure.
     */
    private static void copyAsset(AssetFileDescriptor asset, File destination) throws IOException {
        InputStream in;
        OutputStream out;

        in = null;
        out = null;
        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException exc1) {
            exc1.printStackTrace();
            throw exc1;
        }
        finally {
            // The streams are closed whether or not copying succeeded. An exception thrown from
            // this block replaces any exception thrown by the copy.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException exc2) {
                exc2.printStackTrace();
                throw exc2;
            }
        }
    }

    /**
     * Copies the asset at position into a folder under the public Pictures directory using a free
     * name, then asks the media scanner to index it. forWallpaper selects the base name
     * "wallpaper" and keeps the source extension.
     */
    private Uri copyImageToGallery(int position, boolean forWallpaper) {
        String assetPath;
        Uri sourceUri;
        String sourcePath;
        String fileBase;
        String fileExt;
        Uri targetUri;
        File targetFile;
        File galleryDir;
        String galleryPath;

        /* Default return value */
        targetUri = null;

        assetPath = getAssetPath(position);
        if (assetPath != "") {
            sourceUri = Uri.parse(assetPath);

            if (sourceUri != null) {
                sourcePath = sourceUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "a.png" gives ".png".
                fileExt = sourcePath.substring(sourcePath.lastIndexOf("."));

                if (forWallpaper) {
                    if (sourcePath == null || "".equals(sourcePath)) {
                        fileBase = "wallpaper";
                        fileExt = ".jpg";
                    }
                    else {
                        fileBase = "wallpaper";
                        fileExt = sourcePath.substring(sourcePath.lastIndexOf("."));
                    }
                }
                else {
                    if (sourcePath == null || "".equals(sourcePath)) {
                        fileBase = "image";
                        fileExt = ".jpg";
                    }
                    else {
                        fileBase = sourcePath;
                    }
                }
                // getExternalStoragePublicDirectory exists from Froyo on; older versions build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Sakura Cute Wallpaper");
                }
                else {
                    galleryDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                            + "Sakura Cute Wallpaper");
                }
                if (!galleryDir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    galleryDir.mkdirs();
                }

                galleryPath = galleryDir.getAbsolutePath();

                if (galleryPath != null) {
                    galleryPath = uniqueFileName(galleryPath, fileBase, fileExt);
                }
                if (galleryPath != null) {
                    targetUri = Uri.parse(galleryPath);
                }

                targetFile = null;
                if (targetUri != null) {
                    targetFile = new File(targetUri.getPath());
                }

                if (targetFile != null) {
                    AssetFileDescriptor fd;

                    try {
                        fd = getResources().getAssets().openFd(assetPath);
                        copyAsset(fd, targetFile);

                        // The scan broadcast lets the media store index the new file so it appears
                        // in galleries.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is not registered and offered as the
                        // wallpaper.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        // Returns the planned URI even when the copy failed, after the failure is shown, so
        // callers may get a URI for a file that does not exist.
        return targetUri;
    }

    /**
     * Wallpaper path for Gingerbread and later: it copies the asset to the gallery, resolves a
     * MediaStore URI for the copy and offers an ATTACH_DATA chooser. If no app can take the
     * chooser, it falls back to the helper or sets the wallpaper itself.
     */
    private void showSetAsChooser(int position) {
        String assetPath;

        if (wallpaperEnabled) {
            assetPath = getAssetPath(position);
            if (assetPath != "") {
                Uri imageUri = copyImageToGallery(position, wallpaperEnabled);
                Uri galleryUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

                if (galleryUri != null) {

                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(galleryUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // The grants let whichever app is chosen open the content URI.
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    
                    } catch (ActivityNotFoundException e) {

                        // A fallback from PermissionHelper takes priority. The wallpaper is set
                        // directly only when the helper has none.
                        if (PermissionHelper.hasFallback()) {
                            PermissionHelper.showFallback(this);
                            return;
                        }

                        // No chooser target available: set the wallpaper directly
                        try {
                            if (assetPath != "") {
                                try {
                                    // Raised before streaming so the wallpaper-changed broadcast
                                    // that follows a successful setStream is announced. It is
                                    // lowered again if the asset cannot be read or set.
                                    wallpaperPending = true;
                                    // try-with-resources closes the asset stream after setStream,
                                    // whether or not it throws.
                                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(inputStream);
                                    }

                                    getActivityTitleForAnalytics();

                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once storage permission is held. Below Gingerbread, unless PermissionHelper prefers a
     * chooser, the asset is streamed straight to WallpaperManager. Every other case goes through
     * showSetAsChooser.
     */
    private void setWallpaper(int position) {
        String imagePath;

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserPreferred()) {
                imagePath = getAssetPath(position);
                if (imagePath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(imagePath)) {
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(inputStream);
                        }

                        // Same direct path as the chooser fallback: the flag goes up before
                        // setStream and is reset with a toast on failure.
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                showSetAsChooser(position);
            }
        }
    }

    /* Remembered for use after returning from a permission request */
    private int pendingPosition;
    /**
     * Set to 2 before any request, matching the only code onRequestPermissionsResult handles
     * itself.
     */
    int permissionRequestCode;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int position;

        // The item id holds the adapter position set in onCreateContextMenu. -1 means the holder
        // had no position, so the item is left to the superclass.
        position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 and 3 match the holder's menu and group 2 is consumed without action. Handled
        // groups return true; unknown ones go to the superclass.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Stored before asking so onRequestPermissionsResult can continue with the
                    // same photo.
                    pendingPosition = position;
                    permissionRequestCode = 2;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog and no request is made, so
                                    // nothing further happens for this selection.
                                    if(which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery161592.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        }
                        else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                    else {
                        // Permission is already held, so the wallpaper is set right away.
                        setWallpaper(position);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    intent = null;
                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        // The type is image/jpeg whatever the asset's extension.
                        intent.setType("image/jpeg");
                        String selected = getAssetPath(position);
                        if (selected != "") {
                            // The stream URI is the provider authority followed by the asset path,
                            // e.g. .../FileAssetProvider/Gallery161592/gallery_3/a.jpg.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev736739.app832459.provider.FileAssetProvider/" + selected));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; dropping it would leak the receiver registered
        // with this activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad load from onCreate when the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty result array means the request was interrupted. Only an explicit grant
            // continues with the stored position; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(pendingPosition);
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
