/*
 * Shows the app's bundled image assets as a grid, opens a detail screen when a cell is tapped, and
 * offers a long-press menu to set an image as wallpaper or to share it. onCreate sizes square
 * cells from the display and installs PhotoAdapter, whose view holders report taps to onItemClick
 * and build the context menu whose group id picks the action in onContextItemSelected. Setting a
 * wallpaper first checks the storage permission, keeping the chosen position in pendingPosition
 * until onRequestPermissionsResult. It then copies the asset into the public Pictures folder,
 * registers it with MediaStore and offers it to other apps, or streams the asset straight to
 * WallpaperManager. wallpaperSetPending is shared with WallpaperSetReceiver, so the success toast
 * follows only a direct set started here.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery161590
extends MivorioActivity
implements ItemClickListener {
    /**
     * A value of -1 means no theme has been chosen yet; onCreate asks ThemeResolver only in that
     * case, so a value set before onCreate is kept.
     */
    int themeResId = -1;
    private int lastIndex = -1;
    /**
     * Raised just before a direct WallpaperManager.setStream call, and cleared on IOException or
     * once the receiver has shown the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Static and computed once when the class is initialised; it gates the wallpaper menu entry,
     * the group 1 menu handler and both wallpaper methods.
     */
    private static boolean wallpaperFeatureEnabled = !EmailSender.isWallpaperDisabled();
    /**
     * Gates the share menu entry and, together with the wallpaper flag, whether cells get a
     * context menu at all.
     */
    private static boolean shareFeatureEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for as long as the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Cell side in pixels; onCreate computes it and hands it to PhotoAdapter as the thumbnail
     * size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * A value of 1 selects a grid with spacing; 0 or any other value selects a single-column list.
     */
    private int layoutType = 1;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery161590_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set to 2 before the rationale dialog runs, so the dialog's own permission request uses the
     * code that onRequestPermissionsResult checks for.
     */
    int pendingRequestCode;

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id carries the adapter position that PhotoViewHolder put in when it built the
        // menu; -1 is RecyclerView's NO_POSITION and is passed to the superclass.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group 1 sets a wallpaper and group 2 is consumed with no action. Group 3 leaves the
        // switch and runs the share code below, and any other group goes to the superclass.
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 1: {
                if (wallpaperFeatureEnabled) {
                    this.pendingRequestCode = 2;
                    // Stored before the permission check so that onRequestPermissionsResult can
                    // finish the same item after the user answers.
                    this.pendingPosition = position;
                    // Without the grant the public Pictures folder cannot be written yet, so the
                    // copy in setWallpaperWithChooser must wait for a grant.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale is due, a dialog explains the need
                        // first, and the permission request is made only if the user taps OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = this.getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    // Any button but the positive one returns without asking for
                                    // the permission.
                                    switch (which) {
                                        default: {
                                            return;
                                        }
                                        case DialogInterface.BUTTON_POSITIVE: 
                                    }
                                    ActivityCompat.requestPermissions(Gallery161590.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery161590.this.pendingRequestCode);
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            return true;
                        }
                        // Request code 2 sends the user's answer to the matching branch in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already held, so the wallpaper is set at once.
                    this.setWallpaper(position);
                }
                return true;
            }
            case 2: {
                return true;
            }
            case 3:
        }
        if (shareFeatureEnabled) {
            Intent intent = null;
            if (shareFeatureEnabled) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                // An empty path means the array entry for this position is blank, and then no
                // chooser is started.
                String assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    // The stream is a content URI built from the provider authority plus the asset
                    // path, so an entry "a.jpg" is shared as
                    // ".../provider.FileAssetProvider/Gallery161590/gallery_2/a.jpg".
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev736739.app832459.provider.FileAssetProvider/" + assetPath));
                    intent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                }
            }
            if (intent != null) {
                this.startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is undone in onDestroy.
        this.registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.getThemeResId(this);
        }
        this.setToolbarTitle(R.string.Gallery161590_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The target cell is a third of the shorter screen side. On a 1080x1920 display this
            // gives min(360, 640) = 360 and 1080 / 360 = 3 columns.
            this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.columnWidth;
            // Rounds the column count up when the width does not divide evenly. On a 1000x1920
            // display, 1000 / 333 = 3 but 3 < 3.003, so 4 columns are used.
            if (this.columnCount < (double)display.getWidth() / this.columnWidth) {
                this.columnCount = 1 + this.columnCount;
            }
            // Shrinks cells so the columns fill the width. In the 1000-pixel example each cell
            // becomes 1000 / 4 = 250 pixels.
            this.columnWidth = display.getWidth() / this.columnCount;
            // The item count comes from a fixed string array, so item changes never resize the
            // RecyclerView itself.
            this.recyclerView.setHasFixedSize(true);
            // Typed as LinearLayoutManager so it can also hold the GridLayoutManager, which
            // extends it.
            LinearLayoutManager linearLayoutManager = null;
            switch (this.layoutType) {
                default: {
                    linearLayoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    linearLayoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                case 0: {
                    linearLayoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.layoutManager = linearLayoutManager;
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter gets the final cell width as its square thumbnail size, and this
            // activity as the listener for taps.
            this.adapter = new PhotoAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the wallpaper request, is handled here; any other code goes to the
        // superclass.
        if (requestCode == 2) {
            // A denied or cancelled request (empty results) leaves the wallpaper unset and shows
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingPosition was stored by onContextItemSelected before the permission was
                // requested.
                this.setWallpaper(this.pendingPosition);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public final void onItemClick(int position) {
        try {
            // The detail class is looked up by name at runtime; if it is absent, the tap does
            // nothing.
            Class<?> clazz = Class.forName("com.mivorio.dev736739.app832459.Gallery161590_Content");
            Intent intent = new Intent(this, clazz);
            // An existing detail screen on the stack is reused rather than a second one being
            // stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position reaches the detail screen under the key
            // "index_position".
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
            return;
        }
        catch (ClassNotFoundException classNotFoundException) {
            return;
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Assigned in onCreate only when the layout contains the recycler view.
     */
    PhotoAdapter adapter;
    /**
     * The grid position waiting for the storage permission answer.
     */
    private int pendingPosition;


    private String getAssetPath(int position) {
        // Read from resources on every call; position must be a valid index into this array or the
        // lookup throws. Thumbnails come from a different array (photo_index_files) under the same
        // folder, and a grid position picks the same index here.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery161590_photo_files);
        if (!"".equals(photoFiles[position])) {
            // An entry "b.png" yields "Gallery161590/gallery_2/b.png", and an empty entry yields
            // "".
            return "Gallery161590/gallery_2/" + photoFiles[position];
        }
        return "";
    }

    private void setWallpaper(int position) {
        if (!wallpaperFeatureEnabled) {
            return;
        }
        // On Gingerbread or later, or when PermissionHelper prefers a chooser, the chooser path is
        // taken; otherwise the asset is streamed straight to WallpaperManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserPreferred()) {
            this.setWallpaperWithChooser(position);
            return;
        }
        String assetPath = this.getAssetPath(position);
        if (assetPath == "") return;
        try {
            // Raised before setStream so that the wallpaper-changed broadcast which follows finds
            // it set and shows the success toast.
            this.wallpaperSetPending = true;
            try (InputStream inputStream = this.getResources().getAssets().open(assetPath)) {
                WallpaperManager.getInstance(this).setStream(inputStream);
            }
            this.getActivityTitleForAnalytics();
            return;
        }
        catch (IOException e) {
            // Clearing the flag on failure keeps a later, unrelated wallpaper change from showing
            // a success toast.
            this.wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
    }

    private void setWallpaperWithChooser(int position) {
        if (!wallpaperFeatureEnabled) {
            return;
        }
        String assetPath = this.getAssetPath(position);
        if (assetPath == "") return;
        // The copy's file URI is turned into a MediaStore content URI, which is what the chooser
        // hands to other apps.
        Uri fileUri = this.copyAssetToPictures(position, wallpaperFeatureEnabled);
        Uri contentUri = Gallery161590.getMediaStoreUri(this, new File(fileUri.getPath()));
        // Null means the file is neither indexed nor on disk, and then nothing is offered.
        if (contentUri == null) return;
        // ACTION_ATTACH_DATA with an image type lists the apps that can use the picture, such as
        // wallpaper setters.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Read and write grants for the chosen app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
        // Flagged to start in a new task.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getActivityTitleForAnalytics();
        try {
            this.startActivity(chooserIntent);
            return;
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // When no app can take the intent, PermissionHelper's fallback is shown if it has one,
            // and the wallpaper is set directly only when it does not.
            if (PermissionHelper.hasFallback()) {
                PermissionHelper.showFallback(this);
                return;
            }
            // No app handles the chooser: set the wallpaper directly
            try {
                if (assetPath != "") {
                    try {
                        // This is the same direct set as in setWallpaper, with the same flag
                        // handling.
                        this.wallpaperSetPending = true;
                        try (InputStream inputStream = this.getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    }
                    catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            catch (NullPointerException nullPointerException) {
                // A NullPointerException in this fallback is swallowed and nothing is shown.
                return;
            }
        }
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        String assetPath = this.getAssetPath(position);
        if (assetPath == "") return null;
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) return null;
        String fileName = assetUri.getLastPathSegment();
        // The extension runs from the last dot, so "flower.jpg" gives ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                // For example, an asset "gallery_2/flower.png" is saved as "wallpaper.png".
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                extension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
        }
        String path = null;
        File directory = null;
        // On Froyo and later the public Pictures directory comes from the platform API; older
        // builds assemble the same location from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
        } else {
            String directoryPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper";
            directory = new File(directoryPath);
        }
        if (!directory.exists()) {
            // The result of mkdirs is ignored; if the folder cannot be made, the copy below fails
            // with IOException, the failure is shown and the Uri is still returned.
            directory.mkdirs();
        }
        if ((path = directory.getAbsolutePath()) != null) {
            // Picks a free name so that an earlier copy is never overwritten.
            path = Gallery161590.buildUniqueFileUri(path, fileName, extension);
        }
        Uri fileUri = null;
        if (path != null) {
            fileUri = Uri.parse(path);
        }
        File targetFile = null;
        if (fileUri != null) {
            targetFile = new File(fileUri.getPath());
        }
        if (targetFile == null) return fileUri;
        try {
            // openFd works only for assets stored uncompressed in the package; a compressed one
            // throws an IOException, which the catch below handles.
            Gallery161590.copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
            // The media scanner broadcast gets the new file indexed; getMediaStoreUri also inserts
            // a row itself if no index entry is there yet.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            this.sendBroadcast(intent);
            return fileUri;
        }
        catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so it is not registered and offered as the wallpaper.
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
        return fileUri;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, closes both streams in finally and
     * rethrows any IOException to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            int read;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        int counter = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            fileName = baseName + (counter + 1) + extension;
            file = new File(directory, fileName);
            ++counter;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Looks up an image row whose DATA column equals the file's absolute path. If one is found,
     * its id is appended to the images URI, so id 42 gives ".../images/media/42"; otherwise a new
     * row is inserted for the file.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            // A missing file gives null rather than a row that points at nothing.
            if (!file.exists()) return null;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Shows the success toast for a wallpaper-changed broadcast only while a direct set is
     * pending, then clears the flag so that later changes stay silent.
     */
    final class WallpaperSetReceiver
    extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery161590.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery161590.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Supplies one square cell per entry of photo_index_files, loading each thumbnail from the
     * assets folder through the shared ImageCache.
     */
    public static final class PhotoAdapter
    extends RecyclerView.Adapter {
        int photoFilesResId = R.array.Gallery161590_photo_index_files;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;
        Resources resources;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast holds.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder == null) return;
            if (photoViewHolder.thumbnail == null) return;
            String assetPath = "Gallery161590/gallery_2/" + this.photoFiles[position];
            ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
            // The view is tagged with the requested path while a load may still be pending; when a
            // drawable is returned at once, it is set directly and the tag is cleared.
            photoViewHolder.thumbnail.setTag(assetPath);
            BitmapDrawable bitmapDrawable = this.imageLoader.loadDrawable(assetPath, imageLoadCallback);
            // Null means no drawable is ready yet, and the view keeps its current image for now.
            if (bitmapDrawable == null) return;
            photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
            photoViewHolder.thumbnail.setTag(null);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            // Passes the cell size so that the holder can make its thumbnail square.
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        public static final class PhotoViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        View.OnCreateContextMenuListener {
            private ItemClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int size, ItemClickListener itemClickListener) {
                super(view);
                this.listener = itemClickListener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its two actions is
                // enabled.
                if (wallpaperFeatureEnabled || shareFeatureEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (this.thumbnail == null) return;
                // The thumbnail is made size by size pixels, so every cell is square.
                this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            }

            @Override
            public final void onClick(View view) {
                if (this.listener == null) return;
                int position = this.getAdapterPosition();
                // The adapter position is passed to the activity, which opens the detail screen
                // for it.
                this.listener.onItemClick(position);
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperFeatureEnabled) {
                    // Group 1 with the position as item id matches the wallpaper case in
                    // onContextItemSelected.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (!shareFeatureEnabled) return;
                // Group 3 matches the share code that onContextItemSelected runs after its switch.
                contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

    }

}
