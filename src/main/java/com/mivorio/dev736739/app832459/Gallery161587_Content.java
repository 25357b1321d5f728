/*
 * Shows a set of bundled photos in a swipeable full-screen pager and lets the user toggle
 * captions, share a photo or set it as wallpaper. The adapter builds one viewer fragment per entry
 * of three parallel resource arrays (files, titles, captions) and keeps weak references so a
 * caption toggle can reach every live page. Wallpaper requests go through a storage-permission
 * check, then either export the asset to a public Pictures folder and offer it to other apps
 * through an ATTACH_DATA chooser, or stream it straight into WallpaperManager. Sharing copies the
 * asset into private storage and exposes it through a FileProvider URI. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, confirms a direct wallpaper change with a
 * toast.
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
 * Detail activity that hosts the photo pager; it also listens to its own pager's page changes so
 * caption visibility follows the visible pages.
 */
public class Gallery161587_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  // -----------------------------------------------
  // ActivityHelper for determination of parent
  // -----------------------------------------------
  private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

  // -----------------------------------------------
  // Pager adapter
  // -----------------------------------------------
  PhotoPagerAdapter pagerAdapter;

  // -----------------------------------------------
  // Pager widget
  // -----------------------------------------------
  PhotoViewPager viewPager;
  /**
   * Creates the pager pages on demand and records each created page by position, so code outside
   * the pager can reach fragments that are still alive.
   */
  public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Position to fragment, held weakly so that the map never keeps a destroyed page in memory;
     * entries are cleared rather than removed, so a lookup may return a reference whose get() is
     * null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The map entry stays in place but is emptied, so the caption loop in onOptionsItemSelected
      // skips this position until the page is instantiated again.
      WeakReference<Fragment> myWeakReference = this.fragmentRefs.get(position);
      if (myWeakReference != null) {
        myWeakReference.clear();
      }
    }

    @Override
    public int getCount() {
      Resources r = getResources();
      // The page count equals the number of entries in the photo file array and is read from
      // resources on each call.
      return r.getStringArray(R.array.Gallery161587_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment result = null;
      Resources r = getResources();
      if (r != null) {
        // The three arrays are parallel: titles and captions must hold an entry at every index the
        // file array has, since all three are read with the same position.
        String[] paths = r.getStringArray(R.array.Gallery161587_photo_files);
        String[] titles = r.getStringArray(R.array.Gallery161587_photo_titles);
        String[] captions = r.getStringArray(R.array.Gallery161587_photo_captions);
        if (paths != null &&  titles != null && captions != null) {
          // Asset paths are relative to the assets folder, e.g. position 2 with file entry "c.jpg"
          // becomes "Gallery161587/gallery_1/c.jpg"; the current caption state and the shared
          // image cache are handed to each new page.
          result = PhotoViewerFragment.newInstance("Gallery161587/gallery_1/" + paths[position], titles[position], captions[position], captionState, imageCache);
        }
      }
      return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The base adapter returns a fragment the FragmentManager already holds for this position,
      // or builds a new one through getItem.
      Object createdFragment = super.instantiateItem(container, position);

      if (null != createdFragment) {
        // The cast holds because getItem only ever returns PhotoViewerFragment instances.
        PhotoViewerFragment currentItem = (PhotoViewerFragment) createdFragment;
        WeakReference<Fragment> myWeakReference = this.fragmentRefs.get(position);
        if (null != myWeakReference) {
          myWeakReference.clear();
        }
        // Any older reference for this position is cleared first, so the map always points at the
        // fragment the pager is currently using.
        this.fragmentRefs.put(position, new WeakReference<Fragment>(currentItem));
      }

      return createdFragment;
    }

  }

  int pendingIndex = -1;
  /**
   * When true, onCreate jumps to the page given by the "index_position" extra of the launching
   * intent.
   */
  private boolean useIndexExtra = true;

  // -----------------------------------------------
  // Wallpaper
  // -----------------------------------------------
  private boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
  /**
   * Gates the share entries in both menus and the share intent builders.
   */
  private boolean shareEnabled = true;

  // -----------------------------------------------
  // Wallpaper receiver
  // -----------------------------------------------
  final class WallpaperReceiver extends BroadcastReceiver {
    // ****************************
    // Constructor
    // ****************************
    private WallpaperReceiver() {
    }

    // ****************************
    // Event handlers
    // ****************************
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Only a change started by the direct WallpaperManager path sets this flag, so wallpaper
      // changes made by other apps or through the chooser produce no toast.
      if (wallpaperPending) {
        /* The wallpaper was set successfully. Tell the user. */
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Cleared so that a second change broadcast does not show the toast again.
        wallpaperPending = false;
      }
    }
  }

  /**
   * Request code 2 is stored here before any permission request and matched by case 2 in
   * onRequestPermissionsResult.
   */
  private int permissionRequestCode;

  // -----------------------------------------------
  // Private variables
  // -----------------------------------------------
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /**
   * Set just before a direct setStream call and reset on failure; read and cleared by the
   * receiver.
   */
  private boolean wallpaperPending = false;

  private boolean captionsEnabled = true;
  /**
   * Live caption visibility; starts from captionsEnabled and is overwritten in onCreate from saved
   * state when there is one.
   */
  private boolean captionState = captionsEnabled;
  /**
   * Shared with every page through getItem; obtained in onCreate, so getItem must not run before
   * onCreate.
   */
  private ImageCache imageCache = null;

  private Uri exportPhotoToGallery(int position, boolean forWallpaper)
  {
    Uri result = null;

    String assetPath = getPhotoAssetPath(position);
    if (assetPath != "")
    {
        // Copy the image to the Pictures folder
      Uri localFileUri = Uri.parse(assetPath);
      File localFile = null;
      if (localFileUri != null)
      {
        // Extract the file name and default extension from the selected file
        String fileName = localFileUri.getLastPathSegment();
        // The extension keeps its dot, e.g. "sunset.png" gives ".png".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));

        // Wallpaper exports always use the base name "wallpaper" with the original extension, e.g.
        // "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that exists.
        if (forWallpaper == true)
        {
          if (fileName == null || "".equals(fileName))
          {
            fileName = "wallpaper";
            fileExt = ".jpg";
          }
          else
          {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        }
        else
        {
          // Ordinary exports keep the asset's own file name.
          if (fileName == null || "".equals(fileName))
          {
            fileName = "image";
            fileExt = ".jpg";
          }
        }

        File extDir;
        // The public Pictures directory API exists from API 8; older devices build the same path
        // from the storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          extDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
        }
        else
        {
          extDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper");
        }
        if (!extDir.exists()) {
          extDir.mkdirs();
        }

        String outputFile = extDir.getAbsolutePath();

        if (outputFile != null) {
          outputFile = makeUniqueFileUrl(outputFile, fileName, fileExt);
        }

        if (outputFile != null) {
          result = Uri.parse(outputFile);
          if (result != null) {
            localFile = new File(result.getPath());
          }
        }

        if (localFile != null)
        {
          // Copy asset to local file
          try {
            // openFd only succeeds for assets stored uncompressed in the package; a compressed
            // asset throws FileNotFoundException, which is an IOException and lands in the catch
            // below.
            copyAssetToFile(this.getResources().getAssets().openFd(assetPath), localFile);

            // The scan broadcast makes the new copy show up in gallery apps. result is assigned
            // before the copy, so it is returned even if the copy throws; the partial copy is then
            // removed and the failure shown.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            // Unable to open the file
            e.printStackTrace();
            // The partly written file is removed so it does not show up as a broken image in the
            // folder.
            localFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return result;
  }

  /**
   * Positions outside the adapter's range are ignored, which makes the position + 1 call in
   * onPageScrolled harmless on the last page.
   */
  private void updateFragmentCaption(int fragmentNumber, boolean visible, boolean showType) {
    if (fragmentNumber >= 0 && fragmentNumber < pagerAdapter.getCount()) {
      // instantiateItem returns the fragment already attached for this position, or builds one, so
      // the caption change reaches the real page.
      PhotoViewerFragment currentItem = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragmentNumber);
      if (currentItem != null) {
        currentItem.setCaptionsVisible(visible, showType);
      }
    }
  }

  private static Uri findOrInsertMediaUri(Context context, File file) {
    String local_path = file.getAbsolutePath();

    ContentResolver resolver = context.getContentResolver();

    int media_id;

    Cursor cursor = null;
        /*
         * prevent if already scanned/inserted
         */
    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{local_path}, null);
    if (cursor != null && cursor.moveToFirst()) {
      media_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
      cursor.close();
      // The row id is appended to the images collection, e.g. id 57 gives the collection Uri
      // followed by "/57".
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(media_id));
    }
    if (cursor != null) cursor.close();
    if (file.exists()) {
      //insert
      ContentValues image = new ContentValues();
      image.put(MediaStore.Images.ImageColumns.DATA, local_path);
      return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }
    return null;
  }

  /**
   * Streams the asset into dest through an 8 KB buffer; read and write errors are logged and
   * rethrown so the caller can delete the partial file, and both streams are closed in the finally
   * block.
   */
  private static void copyAssetToFile(AssetFileDescriptor file, File dest) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8 * 1024];

      in = new BufferedInputStream(file.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dest));

      for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
        out.write(buffer, 0, len);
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
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  private static String makeUniqueFileUrl(String folderUrl, String prefix, String suffix) {
    String output = prefix + suffix;
    int count = 0;
    File current = new File(folderUrl, output);
    while (current.exists()) {
      count++;
      output = prefix + count + suffix;
      current = new File(folderUrl, output);
    }

    return "file://" + folderUrl + File.separator + output;
  }

  /**
   * Starts the wallpaper flow for the current page: with storage permission granted it applies the
   * wallpaper now, otherwise it requests the permission, after a rationale dialog if the system
   * asks for one, and onRequestPermissionsResult resumes the flow.
   */
  private void setWallpaperWithPermission() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {

      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int button) {
            switch (button) {
              case DialogInterface.BUTTON_POSITIVE:
                // Only the OK button leads to a request; Cancel ends the flow with no wallpaper
                // change.
                ActivityCompat.requestPermissions(Gallery161587_Content.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
                break;
            }
          }
        });

      } else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2);
      }
    } else {
      // Permission already held, so the current page is applied at once.
      applyWallpaper(viewPager.getCurrentItem());
    }
  }

  /**
   * The same listener serves both buttons, so it must check which button was pressed, as the
   * switch in setWallpaperWithPermission does.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
  }

  /**
   * Builds an ACTION_SEND intent for the photo at the given position, or returns null when sharing
   * is off, the position has no asset, or copying fails.
   */
  private Intent buildShareIntent(int position) {
    Intent result = null;

    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");

      String assetPath = getPhotoAssetPath(position);
      if (assetPath != "") {
        String extension = assetPath.substring(assetPath.lastIndexOf("."));
        /* Use a unique file name, but keep the extension the same. */
        String displayName = System.currentTimeMillis() + extension;
        // The copy goes to the app's private files directory, which other apps can read only
        // through the provider Uri built below.
        File output = new File(this.getFilesDir(), displayName);

        try (InputStream is = getAssets().open(assetPath);
             FileOutputStream os = new FileOutputStream(output)) {
          byte[] buffer = new byte[1024];
          int len;
          while ((len = is.read(buffer, 0, buffer.length)) > 0) {
            os.write(buffer, 0, len);
          }

          os.close();
          is.close();

          /* Wrap with FileProvider */
          Uri fileUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(),
              this.getPackageName() + ".provider",
              output);

          // Lets the receiving app read the provider Uri without holding a storage permission.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

          // Result is only set after the copy and Uri step succeed; any exception leaves it null
          // and the callers then skip starting an activity.
          result = shareIntent;
        } catch (Exception e) {
        }
      }
    }

    return result;
  }

  /**
   * Wraps the share intent in the system chooser titled with the "share using" string, or returns
   * null when there is nothing to share.
   */
  private Intent createShareChooser(int position) {
    Intent result = null;

    if (shareEnabled) {
      Intent shareIntent = buildShareIntent(position);
      if (shareIntent != null) {
        CharSequence title = getString(R.string.share_using);
        result = Intent.createChooser(shareIntent, title);
      }
    }

    return result;
  }

  /**
   * Positions outside the array, or empty entries, give back the empty literal that callers
   * compare against to skip the action.
   */
  private String getPhotoAssetPath(int position) {
    String result = "";

    String[] paths = getResources().getStringArray(R.array.Gallery161587_photo_files);
    if (position >= 0 && position < paths.length && !"".equals(paths[position])) {
      // Same path layout as PhotoPagerAdapter.getItem, so both resolve the same asset for a
      // position.
      result = "Gallery161587/gallery_1/" + paths[position];
    }

    return result;
  }

  /**
   * Chooses how to apply the wallpaper: from API 9, or when PermissionHelper prefers the chooser,
   * it hands the photo to another app; otherwise it writes the asset straight into
   * WallpaperManager.
   */
  private void applyWallpaper(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserPreferred()) {
        setAsWallpaper(position); // Use the system chooser
      } else {
        // Set the wallpaper directly
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
          try {
            // The flag is raised before setStream so that the change broadcast finds it set and
            // the receiver can show the success toast.
            wallpaperPending = true;
            try (InputStream is = this.getResources().getAssets().open(assetPath)) {
              WallpaperManager.getInstance(this).setStream(is);
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            // Reset on failure so a later, unrelated wallpaper change shows no success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Exports the photo to the public Pictures folder, resolves its media store Uri and offers it
   * through an ATTACH_DATA chooser so the user picks the app that sets the wallpaper.
   */
  private void setAsWallpaper(int position) {
    if (wallpaperEnabled) {
      String assetPath = getPhotoAssetPath(position);
      if (assetPath != "") {
        // wallpaperEnabled is true inside this branch, so the export always uses the "wallpaper"
        // base name.
        Uri exportedPhotoUri = exportPhotoToGallery(position, wallpaperEnabled);
        File file = new File(exportedPhotoUri.getPath());
        // A media store content Uri is handed to the target app rather than the raw file path.
        Uri mediaUri = findOrInsertMediaUri(this, file);
        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the picked app run in its own task instead of on top of this activity's
          // stack.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);

          } catch (ActivityNotFoundException he) {
            // With no app able to handle the chooser, PermissionHelper's fallback is shown if it
            // has one; otherwise the asset is written directly, as in applyWallpaper.
            if (PermissionHelper.hasFallback()) {
              PermissionHelper.showFallback(Gallery161587_Content.this);
            } else {
              try {
                if (assetPath != "") {
                  try {
                    wallpaperPending = true;
                    try (InputStream is = this.getResources().getAssets().open(assetPath)) {
                      WallpaperManager.getInstance(this).setStream(is);
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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


  // -----------------------------------------------
  // ViewPager.OnPageChangeListener
  // -----------------------------------------------
  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
    // While dragging, both the current page and the one coming into view are visible, so both
    // receive the caption state; updateFragmentCaption ignores the position past the last page.
    updateFragmentCaption(position, captionState, false);
    updateFragmentCaption(position + 1, captionState, false);
  }

  @Override
  public final void onPageSelected(int position) {
    viewPager.pendingState = null;
    updateFragmentCaption(position, captionState, false);
  }


  // -----------------------------------------------
  // Overridden MivorioActivity functions
  // -----------------------------------------------
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery161587_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    int result = super.getDetailOverridesResId();
    // Unpinned detail styles are swapped for their pinned counterparts; any other style from the
    // parent is returned unchanged.
    if (result ==  R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result ==  R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Class names of activities that may act as this activity's parent, read from a resource
    // array.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static helper with the "material" argument.
    return parentChecker.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
    // is consumed with no action.
    boolean result = false;

    // Use currently selected fragment
    int selectedFragmentIndex = viewPager.getCurrentItem();

    if (selectedFragmentIndex != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            setWallpaperWithPermission();
          }
          result = true;
          break;

        case 2:
          result = true;
          break;

        case 3:
          if (shareEnabled) {
            Intent intent = createShareChooser(selectedFragmentIndex);
            if (intent != null) {
              startActivity(intent);
            }
          }
          result = true;
          break;

        default:
          result = super.onContextItemSelected(item);
      }
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Caption state is settled before the adapter is created, so the first pages built by getItem
    // get the restored value.
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery161587_activity_title);

    if (savedInstanceState != null) {
      // A missing key in the saved bundle defaults to captions shown.
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionState = captionsEnabled;
    }

    imageCache = ImageCache.getInstance(this);

    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as this
    // activity instance.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    // Create an adapter for the viewpager
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    // Set up the view pager
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Set margins between pages
    viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        16, getResources().getDisplayMetrics()));
    // The layout must provide a PhotoViewPager with id pager; the page margin is 16dp converted to
    // pixels, e.g. 32 px at density 2.0.
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    // Scroll to the requested index
    if (useIndexExtra) {
      Bundle indexExtra = getIntent().getExtras();
      int pos = -1;
      if (indexExtra != null) {
        // A missing extras bundle or key leaves pos at -1 and the pager stays on its first page.
        pos = indexExtra.getInt("index_position", -1);
      }
      if (pos != -1) {
        // false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(pos, false);
      }
    }

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // The layout must provide a LinearLayout with id contentAdLayout; the same placement is loaded
    // again in onDelayedAdLoad.
    AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View anchor, ContextMenu.ContextMenuInfo info) {
    super.onCreateContextMenu(menu, anchor, info);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Add wallpaper if possible
    if (wallpaperEnabled) {
      // Group id 1 routes the item to setWallpaperWithPermission in onContextItemSelected.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      // Group id 3 routes the item to the share chooser in onContextItemSelected.
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      /* Hide the captions item when captions are disabled */
      if (!captionsEnabled) {
        // Items defined in the menu resource are removed when their feature is off, so a disabled
        // action never appears.
        menu.removeItem(R.id.captions);
      }

      /* Hide the wallpaper item when setting wallpapers is disabled */
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // The share item is added at runtime with the R.id.share id handled in
      // onOptionsItemSelected, always shown as an action with a share icon.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate; without it the receiver would outlive the activity.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        setWallpaperWithPermission();
        result = true;
        break;

      case R.id.captions:
        // The current page is updated with showType true; every other page still alive is reached
        // through the adapter's weak references and updated with showType false.
        captionState = !captionState;

        int selectedFragmentIndex = viewPager.getCurrentItem();
        // Update current fragment
        updateFragmentCaption(selectedFragmentIndex, captionState, true);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
          // Destroyed pages have cleared references and are skipped; when rebuilt, getItem passes
          // them the current captionState.
          Fragment cachedFragment = weakRef != null ? weakRef.get() : null;
          PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
          if (i != selectedFragmentIndex &&
              fragment != null) {
            fragment.setCaptionsVisible(captionState, false);
          }
        }

        result = true;
        break;

      case R.id.share:
        Intent intent = createShareChooser(viewPager.getCurrentItem());
        if (intent != null) {
          startActivity(intent);
        }
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          // Permission was granted, set the wallpaper.
          applyWallpaper(viewPager.getCurrentItem());

        }
        return;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Uses the same key and default as onCreate so both restore paths agree.
      captionState = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saves only the caption toggle; the pager position is left to the framework's own state
      // saving.
      outState.putBoolean("CaptionState", captionState);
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

  @Override
  protected void setContentView() {
    // This layout must contain the pager and ad container that onCreate looks up and casts.
    setContentView(R.layout.photo_main);
  }

}
