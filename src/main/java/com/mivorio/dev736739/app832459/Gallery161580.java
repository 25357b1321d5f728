/*
 * Shows a grid of square image thumbnails built from a string-array of asset file names, and lets
 * the user open an item, set it as the wallpaper or share it. Tapping a thumbnail starts a content
 * activity with the item index. A long press builds a context menu whose group id picks the action
 * and whose item id carries the adapter position; onContextItemSelected reads both. The wallpaper
 * route checks the storage write permission, keeps the position in pendingItemPosition for the
 * permission callback, then either copies the asset to public Pictures and offers it through an
 * attach-data chooser, or streams it into WallpaperManager. The receiver registered in onCreate
 * and unregistered in onDestroy uses the wallpaperPending flag to toast success.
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

public class Gallery161580 extends MivorioActivity
  implements ItemClickListener
{
  /**
   * Created in onCreate only when the layout holds the recycler view, so it stays null otherwise.
   */
  GalleryAdapter adapter;

  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  /**
   * -1 means the theme is not resolved yet; onCreate fills it in once.
   */
  int themeResId = -1;
  private int lastPosition = -1;
  /**
   * True from the start of a direct WallpaperManager write until the next wallpaper-changed
   * broadcast; it is cleared by WallpaperChangeReceiver or when the write throws IOException.
   */
  private boolean wallpaperPending = false;
  /**
   * Final, so the same instance that onCreate registers is the one onDestroy unregisters.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * Position kept across the asynchronous permission request; onRequestPermissionsResult and the
   * direct path both apply the wallpaper to it.
   */
  private int pendingItemPosition;
  /**
   * Set to 2 before the rationale dialog, whose positive button passes it to requestPermissions;
   * onRequestPermissionsResult handles code 2.
   */
  int permissionRequestCode;

  /**
   * Side length of each square thumbnail in pixels, computed in onCreate from the display size.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
   */
  private int layoutType = 1;

  /**
   * Static flags read by ThumbnailHolder to decide whether a context menu is attached and which
   * entries it gets; wallpaperEnabled is evaluated once, when the class loads.
   */
  private static boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
  private static boolean shareEnabled = true;
  private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

  /**
   * Copies the asset at the given position into a public Pictures subfolder and asks the media
   * scanner to index it. It returns the file URI, or null when the position has no asset. When the
   * copy fails, the failure is shown, the partial copy is removed and the URI is still returned.
   */
  private Uri saveAssetToGallery(int position, boolean makeWallpaper)
  {
    String temp = assetPath(position);
    if (temp == "") return null;

    Uri assetUri = Uri.parse(temp);
    if (assetUri == null) return null;

    String filename = assetUri.getLastPathSegment();
    // The extension keeps its dot, e.g. "rose.png" gives ".png".
    String extension = filename.substring(filename.lastIndexOf("."));

    // For a wallpaper the base name becomes "wallpaper" but the asset's extension is kept, so
    // uniqueFilePath yields wallpaper.png, wallpaper1.png and so on.
    if (makeWallpaper) {
      if ((filename == null) || ("".equals(filename))) {
        filename = "wallpaper";
        extension = ".jpg";
      } else {
        extension = filename.substring(filename.lastIndexOf("."));
        filename = "wallpaper";
      }
    } else if ((filename == null) || ("".equals(filename))) {
      filename = "image";
      extension = ".jpg";
    }
    File file = null;
    File targetDir;
    // Both branches end in the same subfolder under Pictures; API 8 and later ask the platform for
    // the public Pictures directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
    }
    else
    {
      targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper");
    }
    if (!targetDir.exists()) targetDir.mkdirs();
    String path = targetDir.getAbsolutePath();
    if (path != null) path = uniqueFilePath(path, filename, extension);
    Uri returnUri = null;
    if (path != null) {
      returnUri = Uri.parse(path);
      if (returnUri != null)
        file = new File(returnUri.getPath());
    }

    if (file != null) {
      try {
        AssetFileDescriptor assetFD = getResources().getAssets().openFd(temp);
        copyAsset(assetFD, file);
        // The scan broadcast lets the media store index the new file, which findMediaUri later
        // looks up.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri));
      } catch (IOException e) {
        e.printStackTrace();
        // A partial copy is removed, so it is not registered and offered as the wallpaper.
        file.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }

    return returnUri;
  }

  /**
   * Finds the image's MediaStore row by matching its absolute path in the _data column and returns
   * a content URI ending in the row id, e.g. row 42 gives the external images URI plus "/42".
   * Without a row, an existing file is inserted with only its path and the insert's URI is
   * returned; a missing file gives null. The cursor is closed on both paths.
   */
  private static Uri findMediaUri(Context context, File f)
  {
    String filePath = f.getAbsolutePath();

    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
    if ((cursor != null) && (cursor.moveToFirst())) {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) cursor.close();
    // Not yet in the media store: register the file so it gets a content URI
    if (f.exists()) {
      ContentValues values = new ContentValues();
      values.put("_data", filePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }

  // Appends a counter to the base name until no file with that name exists
  private static String uniqueFilePath(String path, String basename, String extension)
  {
    String filename = basename + extension;
    File file = new File(path, filename);
    int i = 0;

    while (file.exists()) {
      filename = basename + (++i) + extension;
      file = new File(path, filename);
    }

    return "file://" + path + File.separator + filename;
  }

  /**
   * Streams the asset through an 8 KB buffer into the file, overwriting it; read returns -1 at the
   * end of the asset. An IOException is printed and rethrown, so saveAssetToGallery can delete the
   * file and show the failure.
   */
  private static void copyAsset(AssetFileDescriptor assetFD, File file) throws IOException
  {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    byte[] buffer = new byte[8192];
    int n;
    try
    {
      in = new BufferedInputStream(assetFD.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));

      while ((n = in.read(buffer)) != -1)
        out.write(buffer, 0, n);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Maps a grid position to an asset path under Gallery161580/gallery_0/. Callers pass adapter
   * positions, so the same index is used for this array and for the adapter's photo_index_files
   * array. An empty entry gives "", which callers treat as no asset, and an out-of-range position
   * throws ArrayIndexOutOfBoundsException.
   */
  private String assetPath(int itemPosition)
  {
    String[] fileNameArray = getResources().getStringArray(R.array.Gallery161580_photo_files);
    return !"".equals(fileNameArray[itemPosition]) ? "Gallery161580/gallery_0/" + fileNameArray[itemPosition] : "";
  }

  /**
   * Does nothing when wallpapers are disabled. From Gingerbread on, or when PermissionHelper
   * prefers a chooser, the image goes through openWallpaperChooser; otherwise the asset is
   * streamed straight into WallpaperManager.
   */
  private void applyWallpaper(int itemPosition) {
    if (!wallpaperEnabled) {
      return;
    }

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (PermissionHelper.isChooserPreferred())) {
      openWallpaperChooser(itemPosition);
    } else {
      String assetPath = assetPath(itemPosition);
      if (assetPath != "") {
        try {
          // Set before the write, so the receiver sees it when the write's wallpaper-changed
          // broadcast arrives and shows the success toast.
          this.wallpaperPending = true;
          // try-with-resources closes the asset stream once setStream returns or throws.
          try (InputStream in = getResources().getAssets().open(assetPath)) {
            WallpaperManager.getInstance(this).setStream(in);
          }
          getActivityTitleForAnalytics();
        }
        catch (IOException ioe) {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Saves a copy of the asset, resolves its MediaStore content URI, and offers it through a
   * chooser for ACTION_ATTACH_DATA, which lets the user pick the app that sets it. When no
   * activity can take the chooser, it uses PermissionHelper's fallback if there is one, else
   * writes the wallpaper directly.
   */
  private void openWallpaperChooser(int itemPosition) {
    if (!wallpaperEnabled) {
      return;
    }

    String assetPath = assetPath(itemPosition);
    if (assetPath == "") return;

    // wallpaperEnabled is always true here because of the early return, so the copy is named
    // "wallpaper" plus a counter.
    Uri imageUri = saveAssetToGallery(itemPosition, wallpaperEnabled);
    // findMediaUri may insert a new MediaStore row when the scan has not indexed the file yet.
    Uri mediaUri = findMediaUri(this, new File(imageUri.getPath()));

    if (mediaUri != null) {
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

      intent.setDataAndType(mediaUri, "image/*");
      intent.putExtra("mimeType", "image/*");
      // Read and write access to the content URI, so the receiving app can open the image.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

      Intent wrappingIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
      // NEW_TASK lets the chooser start as its own task.
      wrappingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      getActivityTitleForAnalytics();
      try {
        startActivity(wrappingIntent);
      }
      catch (ActivityNotFoundException e) {
        if (PermissionHelper.hasFallback())
          PermissionHelper.showFallback(this);
        else
          try {
            // No activity handles "set as": set the wallpaper directly
            if (assetPath != "") {
              try {
                this.wallpaperPending = true;
                try (InputStream in = getResources().getAssets().open(assetPath)) {
                  WallpaperManager.getInstance(this).setStream(in);
                }
                getActivityTitleForAnalytics();
              }
              catch (IOException ioe) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              }
            }
          }
          catch (NullPointerException nullEx)
          {
          }
      }
    }
  }

  /**
   * Loads the content activity by name and passes the tapped position as "index_position".
   * CLEAR_TOP finishes activities above an existing instance in the task. When the class cannot be
   * found the tap does nothing.
   */
  @Override
  public final void onItemClick(int itemPosition)
  {
    try {
      Class<?> clazz = Class.forName("com.mivorio.dev736739.app832459.Gallery161580_Content");
      Intent intent = new Intent(this, clazz);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("index_position", itemPosition);
      ActivityLauncher.launch(this, intent);
    } catch (ClassNotFoundException e) {
    }
  }

  /**
   * Title string used for analytics, the same resource as the toolbar title.
   */
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery161580_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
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

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * The item id is the adapter position stored by onCreateContextMenu, and the group id selects
   * the action: 1 wallpaper, 2 none, 3 share. A position of -1 or an unknown group goes to the
   * superclass; the handled groups return true.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int photoPosition = item.getItemId();

    if (photoPosition != -1) {
      switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          // Code and position are stored before any branch, so the dialog listener and
          // onRequestPermissionsResult both find them.
          this.permissionRequestCode = 2;
          this.pendingItemPosition = photoPosition;
          // Saving the wallpaper copy needs write access to external storage.
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          {
            // The rationale is true after an earlier denial, so the user sees an explanation
            // before the system dialog comes back.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
              String message = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                  // Only the positive button triggers the permission request. Any other button
                  // leaves the wallpaper unset.
                  if (which == DialogInterface.BUTTON_POSITIVE)
                    ActivityCompat.requestPermissions(Gallery161580.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery161580.this.permissionRequestCode);
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
            }
            else {
              // The literal 2 matches permissionRequestCode and the case in
              // onRequestPermissionsResult.
              ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
          }
          else {
            applyWallpaper(this.pendingItemPosition);
          }
        } break;
      // Group 2 is consumed with no action; onCreateContextMenu adds no entries to it.
      case 2:
        break;
      case 3:
        if (shareEnabled) {
          Intent sendIntent = null;
          if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String assetPath = assetPath(photoPosition);
            if (assetPath != "") {
              // The stream is a content URI made from the provider authority plus the asset path,
              // e.g. file "a.jpg" gives ".../FileAssetProvider/Gallery161580/gallery_0/a.jpg"; an
              // empty entry leaves sendIntent null, so nothing is started.
              sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev736739.app832459.provider.FileAssetProvider/" + assetPath));
              sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            } else {
              sendIntent = null;
            }
          }
          if (sendIntent != null) {
            startActivity(sendIntent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
    }
    else return super.onContextItemSelected(item);

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
    if (this.themeResId == -1) {
      this.themeResId = ThemeResolver.getThemeResId(this);
    }
    setToolbarTitle(R.string.Gallery161580_activity_title);

    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    if (this.recyclerView != null) {
      // The columns are the ceiling of width over a third of the shorter side, and the size is
      // then width over columns. For 1000x1920: min(333, 640) = 333, 1000 / 333 = 3, 3 < 3.003 so
      // 4 columns, size 1000 / 4 = 250. For 1080x1920: 360, 3 columns, 3 is not less than 3.0,
      // size 360.
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      this.columnCount = (display.getWidth() / this.thumbnailSize);
      if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) this.columnCount += 1;
      this.thumbnailSize = (display.getWidth() / this.columnCount);

      this.recyclerView.setHasFixedSize(true);
      switch (this.layoutType) {
      case 0:
        this.layoutManager = new LinearLayoutManager(this);
        break;
      case 1:
        this.layoutManager = new GridLayoutManager(this, this.columnCount);
        break;
      default:
        this.layoutManager = new LinearLayoutManager(this);
      }

      this.recyclerView.setLayoutManager(this.layoutManager);
      this.adapter = new GalleryAdapter(this, this.thumbnailSize, this);
      // The spacing decoration is added only for the grid layout.
      if (this.layoutType == 1) this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      this.recyclerView.setAdapter(this.adapter);
    }
    // The ad goes into contentAdLayout here and again in onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Unregistering matches the registration in onCreate; the receiver is not registered anywhere
   * else.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Code 2 applies the wallpaper to the remembered position only when the first result is a grant;
   * a denial or an empty result array does nothing. Other codes go to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        applyWallpaper(this.pendingItemPosition);
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  /**
   * The layout must contain R.id.recycler, or onCreate skips building the grid.
   */
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Binds each entry of photo_index_files to a square thumbnail loaded through the shared
   * ImageCache, using the size computed by the activity, and routes taps to the given listener.
   */
  public static final class GalleryAdapter extends RecyclerView.Adapter
  {
    private ImageCache imageCache = null;
    private final LayoutInflater inflater;
    Resources resources;
    int photoFilesArrayId = R.array.Gallery161580_photo_index_files;
    String[] photoFiles;
    private int thumbnailSize;
    private ItemClickListener clickListener;

    public GalleryAdapter(Context context, int galleryThumbnailSize, ItemClickListener clickListener)
    {
      this.inflater = LayoutInflater.from(context);
      this.imageCache = ImageCache.getInstance(context);
      this.resources = context.getResources();
      // The file list is read once, so the item count is fixed for the adapter's lifetime.
      this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
      this.thumbnailSize = galleryThumbnailSize;
      this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount()
    {
      return this.photoFiles.length;
    }

    /**
     * The view is tagged with the requested path before loading, and the tag is cleared when the
     * cache hands back a drawable at once; otherwise the drawable comes later through
     * loadedCallback.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      ThumbnailHolder photoHolder = (ThumbnailHolder)holder;
      String photoFilePath = "";
      if ((photoHolder != null) && (photoHolder.thumbnail != null)) {
        photoFilePath = "Gallery161580/gallery_0/" + this.photoFiles[position];
        ImageLoadCallback loadedCallback = new ImageLoadCallback(photoHolder.thumbnail, photoFilePath);
        photoHolder.thumbnail.setTag(photoFilePath);

        BitmapDrawable drawable = this.imageCache.loadDrawable(photoFilePath, loadedCallback);
        if (drawable != null) {
          photoHolder.thumbnail.setImageDrawable(drawable);
          photoHolder.thumbnail.setTag(null);
        }
      }
    }

    /**
     * Inflates index_grid_entry for each row; the holder makes the thumbnail a square of
     * thumbnailSize.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(view, this.thumbnailSize, this.clickListener);
    }

    /**
     * Holds one thumbnail view, forwards taps as adapter positions and builds the long-press menu.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;

      private ItemClickListener clickListener = null;

      public ThumbnailHolder(View itemView, int galleryThumbnailSize, ItemClickListener clickListener)
      {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        // The context menu listener is attached only when at least one of its two actions is
        // enabled, so a menu with no entries never opens.
        if ((Gallery161580.wallpaperEnabled) || (Gallery161580.shareEnabled)) {
          itemView.setOnCreateContextMenuListener(this);
        }
        this.thumbnail = ((ImageView)itemView.findViewById(R.id.thumbnail));
        if (this.thumbnail != null)
          this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(galleryThumbnailSize, galleryThumbnailSize));
      }

      @Override
      public final void onClick(View v)
      {
        if (this.clickListener != null) {
          int position = getAdapterPosition();
          this.clickListener.onItemClick(position);
        }
      }

      /**
       * The group ids 1 and 3 match the cases in onContextItemSelected, and the item id carries
       * the position so the activity knows which photo was pressed.
       */
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int photoPosition = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Gallery161580.wallpaperEnabled) {
          menu.add(1, photoPosition, 0, R.string.photo_context_menu_wallpaper);
        }
        if (Gallery161580.shareEnabled)
          menu.add(3, photoPosition, 0, R.string.photo_context_menu_share);
      }
    }
  }

  /**
   * Inner class, so it can read and clear the activity's wallpaperPending flag. It shows one
   * success toast per pending direct write, then clears the flag so later broadcasts stay silent.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    private WallpaperChangeReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery161580.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery161580.this.wallpaperPending = false;
      }
    }
  }
}
