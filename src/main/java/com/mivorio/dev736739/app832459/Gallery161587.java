/*
 * Shows a grid of square photo thumbnails whose file names come from a string array and whose
 * images load from an assets folder. Tapping a tile opens a detail activity at that position, and
 * a long press offers Set as wallpaper and Share. Setting a wallpaper first checks the external
 * storage write permission and stores the tapped position in pendingPosition, so the permission
 * callback can resume with the same photo. It then either copies the asset into the public
 * Pictures folder and offers it through an attach-data chooser, or streams it straight into
 * WallpaperManager. The direct path raises wallpaperPending, and a receiver for the
 * wallpaper-changed broadcast turns that flag into a success toast.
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

public class Gallery161587 extends MivorioActivity implements ItemClickListener
{
    /**
     * Set once when the class loads and shared by every instance and view holder; it decides both
     * the menu entry and every wallpaper path.
     */
    private static boolean wallpaperSupported = !EmailSender.isWallpaperDisabled();
    private static boolean shareSupported = true;

	/**
	 * Static, so one helper serves every instance of this activity when isParentReachable is
	 * asked.
	 */
	private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();
    PhotoAdapter adapter;
    /**
     * Holds the request code passed to the permission request; it is always 2 when set here, which
     * matches the case in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet resolved; onCreate fills it on first use.
     */
    int themeResId = -1;
    /**
     * Position of the photo awaiting the storage permission, so onRequestPermissionsResult can
     * apply the same photo after the grant.
     */
    private int pendingPosition;
    private int savedPosition = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast; WallpaperReceiver reads and clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout with spacing; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The broadcast that confirms a wallpaper change arrives here through WallpaperReceiver,
        // and it only shows a toast when wallpaperPending is set.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeResId == -1)
        {
            themeResId = ThemeResolver.getThemeResId(this);
        }

        setToolbarTitle(R.string.Gallery161587_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Tiles start at a third of the shorter screen side and then shrink so whole columns
            // fill the width. For example, on a 1000x1920 screen: min(333, 640) = 333, 1000/333 =
            // 3, 3 < 3.003 so four columns, and the width becomes 1000/4 = 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;

            // Integer division drops the remainder, so comparing with the exact quotient adds one
            // more column whenever the width is not an exact multiple. The tiles then shrink
            // instead of leaving an empty strip.
            if (columnCount < (double) display.getWidth() / columnWidth)
            {
                columnCount++;
            }

            // Recomputed from the final count so that columnCount tiles exactly fill the display
            // width; this is the value the adapter uses for square thumbnails.
            columnWidth = display.getWidth() / columnCount;

            // Item size does not depend on the content, because every tile gets the same fixed
            // width from PhotoViewHolder.
            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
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

            adapter = new PhotoAdapter(this, columnWidth, this);

            // Spacing is added only in grid mode, matching the layout manager chosen above.
            if (layoutType == 1)
            {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The same container is filled again by onDelayedAdLoad.
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
	protected void setContentView()
	{
        // Supplies the layout that holds R.id.recycler and R.id.contentAdLayout, which onCreate
        // and onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
	}

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery161587_activity_title);
    }

	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
	}

    @Override
    protected boolean isParentReachable()
    {
		return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names from this array are what the base activity receives as possible parents.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
    	return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action. A position of -1 skips all actions and goes to the superclass.
        final int position = item.getItemId();
        if (position != -1)
        {
            Intent intent = null;
            switch (item.getGroupId())
            {
            case 1: // wallpaper
                if (Gallery161587.wallpaperSupported)
                {
                    // Request code and position are stored before any permission request, so both
                    // the dialog's delayed request and the result callback see the same values.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String message = this.getString(R.string.file_save_permission_request);
                            // The positive button makes the real request with
                            // permissionRequestCode. Cancel does nothing, so the wallpaper is not
                            // applied and pendingPosition simply waits for the next attempt.
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                            {
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery161587.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // nothing to do for cancel
                                        break;
                                    }
                                }
                            };
                    	    new AlertDialog.Builder(this)
                    	        .setMessage(message)
                    	         .setPositiveButton(android.R.string.ok, onClickListener)
                    	          .setNegativeButton(android.R.string.cancel, onClickListener)
                    	           .create()
                    	            .show();
                        }
                        else
                        {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else
                    {
                        // The permission is already held, so the wallpaper is applied at once
                        // without a round trip through onRequestPermissionsResult.
                        applyWallpaper(pendingPosition);
                    }
                }
                return true;
            case 2:
                return true;
            case 3: // share
                if (Gallery161587.shareSupported)
                {
			        if (Gallery161587.shareSupported)
			        {
				        intent = new Intent(Intent.ACTION_SEND);
				        intent.setType("image/jpeg");

                        // An empty path means the photo array has a blank entry at this position.
                        // In that case the intent is cleared and nothing is started.
                        String path = getPhotoPath(position);
                        if (path != "")
                        {
                            // The shared stream is a content URI built from the asset-relative
                            // path, so the receiving app reads the image through a content
                            // provider rather than from a file.
                            Uri uri = Uri.parse("content://com.mivorio.dev736739.app832459.provider.FileAssetProvider/" + path);
					        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        else
                        {
                            intent = null;
                        }

				        if (intent != null)
				        {
					        // Wrapping in a chooser shows the app picker each time instead of
					        // letting a default handler take over.
					        intent = Intent.createChooser(intent, getString(R.string.share_using));
				        }
			        }
			        if (intent != null)
			        {
                        startActivity(intent);
			        }
                }
                return true;
            }
        }
        // Items that are not handled, including those with position -1 or unknown groups, fall
        // back to the base class.
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onItemClick(int position)
    {
		// The detail activity is resolved by name at run time; if the class cannot be loaded, the
		// tap does nothing.
		String detailClassName = "com.mivorio.dev736739.app832459.Gallery161587_Content";
    	try
    	{
	    	Class<?> detailClass = Class.forName(detailClassName );
    		Intent intent = new Intent(this, detailClass);
    		// CLEAR_TOP brings an existing detail activity to the front with this intent instead
    		// of stacking another copy.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // The detail screen reads the tapped grid position from this extra.
	        intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
    	}
    	catch (ClassNotFoundException e)
    	{
    	}
    }

    /**
     * Feeds the grid from the thumbnail name array, which is read once in the constructor. Each
     * bound view gets a square of the width passed in.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private int itemWidth;
        private ItemClickListener listener;
        private ImageCache imageLoader = null;

        Resources resources;

        String[] photoFiles;

        /**
         * Thumbnails come from this array, while getPhotoPath reads a separate full-size array by
         * the same position. The two arrays must line up index for index.
         */
        int arrayResId = R.array.Gallery161587_photo_index_files;

        public PhotoAdapter(Context context, int width, ItemClickListener listenerParam)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            itemWidth = width;
            listener = listenerParam;
        }

        @Override
        public final int getItemCount()
        {
            // One tile per entry in the thumbnail array; an empty array gives an empty grid.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
        {
            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;

            if (holder != null && holder.thumbnail != null)
            {
                // Names are joined to the same assets folder that getPhotoPath uses. For example,
                // an entry "a.jpg" becomes "Gallery161587/gallery_1/a.jpg".
                String filename = "Gallery161587/gallery_1/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, filename);
                // The tag records which file this recycled view is waiting for while the cache may
                // still be loading it.
                holder.thumbnail.setTag(filename);
        	    BitmapDrawable drawable = imageLoader.loadDrawable(filename, callback);
                // A non-null drawable means the cache could answer right away, so the image is set
                // now and the pending tag is cleared. Otherwise the image is left to the callback,
                // which holds the view and the file name.
                if (drawable != null)
                {
                	holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // Every holder gets the same width and listener, taken from the adapter.
            return new PhotoViewHolder(view, itemWidth, listener);
        }

        /**
         * Sends taps to the listener and builds the long-press menu whose group ids
         * onContextItemSelected switches on.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            private ItemClickListener listener;

            public PhotoViewHolder(final View itemView, int width, ItemClickListener listenerParam)
            {
                super(itemView);
                listener = listenerParam;
                itemView.setOnClickListener(this);
                // The context menu is wired only if at least one of its two entries would appear.
                if (Gallery161587.wallpaperSupported || Gallery161587.shareSupported)
                {
                	itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Width is used for both sides, so every thumbnail is square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (listener != null)
                {
                    // getAdapterPosition can be -1 when the holder is not bound, and that value is
                    // passed to the listener unchanged.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery161587.wallpaperSupported)
                {
                	// Group 1 means wallpaper and group 3 means share, and the item id is the
                	// position. onContextItemSelected decodes both.
                	menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery161587.shareSupported)
                {
                	menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    
    /**
     * Maps a grid position to an asset path by reading the full-size photo array. It returns an
     * empty string when that entry is blank.
     */
    private String getPhotoPath(int position)
    {
        String path = "";

        Resources resources = getResources();

        String[] photoArray = resources.getStringArray(R.array.Gallery161587_photo_files);
        if (!"".equals(photoArray[position]))
        {
            path = "Gallery161587/gallery_1/" + photoArray[position];
        }
        return path;
    }

    private void applyWallpaper(final int position)
    {
        // Guards direct callers as well, since this also runs from onRequestPermissionsResult.
        if (!Gallery161587.wallpaperSupported)
        {
            return;
        }

        boolean canUseWallpaperChooser = true;
        // The chooser is always used from Gingerbread onward; below that it is used only if
        // PermissionHelper prefers it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            if (!PermissionHelper.isChooserPreferred())
            {
                canUseWallpaperChooser = false;
            }
        }

        if (canUseWallpaperChooser)
        {
            setWallpaperWithChooser(position);
        }
        else
        {
            String path = getPhotoPath(position);
            if (path != "")
            {
                try
                {
                    // Set before setStream, so the wallpaper-changed broadcast that follows shows
                    // the success toast.
                    wallpaperPending = true;
                    try (InputStream fis = this.getResources().getAssets().open(path)) {
                        WallpaperManager.getInstance(this).setStream(fis);
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException ex)
                {
                    // Cleared on failure, so a later wallpaper change from elsewhere does not
                    // produce a false success toast.
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

	/**
	 * Streams an asset into a file through an 8 KiB buffer until read returns -1. Both streams are
	 * closed in finally, and IO errors are printed and then thrown again to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File exportFile) throws IOException
	{
		int bufferSize = 8 * 1024;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[bufferSize];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(exportFile));
			for (int read = 0; (read = in.read(buffer)) != -1; )
            {
				out.write(buffer, 0, read);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

    private Uri exportPhoto(int position, boolean dataForWallpaperChooser)
    {
        Uri returnUri = null;
        String path = getPhotoPath(position);
        if (path != "")
        {
            Uri sourceUri = Uri.parse(path);
            if (sourceUri != null)
            {
                String name = sourceUri.getLastPathSegment();

                // Keeps everything from the last dot, so "rose.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                String prefix = name;
                // For the chooser, the file is named "wallpaper" plus the original extension.
                // uniqueFileUri then numbers it when needed.
                if (dataForWallpaperChooser)
                {
                    if (name != null && !"".equals(name))
                    {
                        extension = name.substring(name.lastIndexOf("."));
                        prefix = "wallpaper";
                    }
                    else
                    {
                        extension = ".jpg";
                        prefix = "wallpaper";
                    }
                }
                else
                {
                    if (name != null && !"".equals(name))
                    {
                        // we'll use the existing name
                    }
                    else
                    {
                        extension = ".jpg";
                        prefix = "image";
                    }

                }

                File dir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper");
                }
                // Creates the folder tree on first export so the copy below has somewhere to go.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                String exportUriString = null;
                String exportDir = dir.getAbsolutePath();
                if (exportDir != null)
                {
                    exportUriString = uniqueFileUri(exportDir, prefix, extension);
                }

                File exportFile = null;
                if (exportUriString != null)
                {
                    returnUri = Uri.parse(exportUriString);
                    if (returnUri != null)
                    {
                        exportFile = new File(returnUri.getPath());
                    }
                }

                if (exportFile != null)
                {
                    try
                    {
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(sourceUri.toString());
                        copyAsset(assetFileDescriptor, exportFile);

                        // The scan broadcast lets the media store index the new file, so
                        // findMediaUri can later find it by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
                        sendBroadcast(intent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is removed, so it is not registered and offered as the
                        // wallpaper.
                        exportFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return returnUri;
    }

    /**
     * Returns a MediaStore content Uri for the file. It uses the existing row matched by absolute
     * path, or inserts a new row if the file exists, and returns null if it does not.
     */
    private static Uri findMediaUri(Context context, File imageFile)
    {
        ContentResolver contentResolver = context.getContentResolver();
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The Uri is the images collection Uri with the row id appended as its last segment.
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        else
        {
            if (cursor != null) cursor.close();
            if (imageFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String exportDir, String prefix, String extension)
    {
        String filename = prefix + extension;
        File nextFile = new File(exportDir, filename);
        int count = 0;
        while (nextFile.exists())
        {
            count++;
            filename = prefix + count + extension;
            nextFile = new File(exportDir, filename);
        }

        return "file://" + exportDir + File.separator + filename;
    }

    /**
     * Offers the exported copy to other apps through an ACTION_ATTACH_DATA chooser. If no app can
     * take it, it uses the PermissionHelper fallback or sets the wallpaper directly.
     */
    private void setWallpaperWithChooser(int position)
    {
        if (!Gallery161587.wallpaperSupported)
        {
            return;
        }

        String path = getPhotoPath(position);
        if (path != "")
        {
            // wallpaperSupported is always true here because of the early return, so the copy is
            // always named with the "wallpaper" prefix.
            Uri uri = exportPhoto(position, Gallery161587.wallpaperSupported);
            File file = new File(uri.getPath());

            uri = findMediaUri(this, file);
            if (uri != null)
            {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // Needed because the chooser intent is started with a flag set that also suits a
                // non-activity context; it starts the chooser in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try
                {
                    startActivity(intent);
                    return;
                }
                catch (ActivityNotFoundException e)
                {
                    if (PermissionHelper.hasFallback())
                    {
                        PermissionHelper.showFallback(this);
                        return;
                    }
                    else
                    {
                        try
                        {
                            if (path != "")
                            {
                                try
                                {
                                    // Same direct path as in applyWallpaper: the flag goes up
                                    // before setStream so the broadcast can confirm success.
                                    wallpaperPending = true;
                                    try (InputStream fis = this.getResources().getAssets().open(path)) {
                                        WallpaperManager.getInstance(this).setStream(fis);
                                    }

                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException ex)
                                {
                                    wallpaperPending = false;
                                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                        catch (NullPointerException ex)
                        {
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending. It toasts only
     * after the direct setStream paths, because the chooser path never sets the flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver
    {
		@Override
		public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
    
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches the code used by both permission request paths in onContextItemSelected.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Resumes the wallpaper action with the position saved before the request was
                    // made.
                    applyWallpaper(pendingPosition);
                }

                // Returns here, so handled results are not passed on to the superclass.
                return;
            }
        }
    
        // Report to the super class, so that Android can find out about the request results
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
