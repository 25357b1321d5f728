/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share a photo or set it as wallpaper. PhotoPagerAdapter builds
 * the pages from three parallel string arrays and keeps weak references to them, so caption
 * changes can reach pages that were already created. Sharing copies the asset into app storage and
 * hands out a FileProvider URI. Setting wallpaper first checks storage write permission, then
 * either streams the asset to WallpaperManager or copies it into the public Pictures folder and
 * launches an ATTACH_DATA chooser. captionsShown is the caption state shared by all pages and is
 * saved across recreation under "CaptionState".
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery161592_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy. It shows
	 * the toast only while wallpaperPending is set, which happens just before this activity calls
	 * WallpaperManager.setStream, so wallpaper changes made by other apps produce no toast;
	 * clearing the flag keeps it to one toast per request.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,	Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Pages are counted from Gallery161592_photo_files, and Gallery161592_photo_titles and
	 * Gallery161592_photo_captions are read at the same index, so all three arrays must have the
	 * same length or getItem throws for a missing title or caption.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Holds a weak reference to the fragment last instantiated at each position.
		 * onOptionsItemSelected walks this map to update captions on pages other than the current
		 * one; a missing or cleared entry means there is no live fragment to update.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		/**
		 * Clears the weak reference for a destroyed page so later caption updates skip it. The map
		 * entry itself stays and is replaced when the page is instantiated again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
			{
				fragmentRef.clear();
			}
		}

		@Override
		public int getCount()
		{
			return getResources().getStringArray(R.array.Gallery161592_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = resources.getStringArray(R.array.Gallery161592_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery161592_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery161592_photo_captions);

				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
				{
					// Asset paths are relative to the assets root, e.g. the entry "rose.png"
					// becomes "Gallery161592/gallery_3/rose.png". The current captionsShown value
					// is passed in so that a newly created page starts in the right caption state.
					String filename = ASSET_BASE_PATH + photoFiles[position];
					return PhotoViewerFragment.newInstance(filename, photoTitles[position], photoCaptions[position], captionsShown, imageCache);
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment it already holds for this position or creates
			// one through getItem. Either way the result is recorded in fragmentRefs, replacing
			// any earlier reference; the cast holds because getItem only creates
			// PhotoViewerFragment instances.
			Object instance = super.instantiateItem(container, position);
			if (instance != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null)
				{ // Clear the old one if there is one
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return instance;
		}
	}

	/**
	 * Prefix joined to each entry of Gallery161592_photo_files to form an asset path; both getItem
	 * and getPhotoAssetPath use it.
	 */
	final static String ASSET_BASE_PATH = "Gallery161592/gallery_3/";

	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	private boolean useIntentIndex = true;
	/**
	 * Wallpaper actions are offered only when EmailSender.isWallpaperDisabled() reports false, and
	 * the value is fixed when the activity is constructed.
	 */
	private boolean wallpaperEnabled = !EmailSender.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and reset if that call throws
	 * IOException; WallpaperSetReceiver reads the flag and clears it.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Current caption visibility shared by every page. It starts from captionsEnabled, is replaced
	 * from saved state in onCreate and onRestoreInstanceState, and is flipped by the captions menu
	 * item.
	 */
	private boolean captionsShown = captionsEnabled;
	/**
	 * ImageCache instance obtained in onCreate and handed to every page fragment; it is null until
	 * onCreate runs.
	 */
	private ImageCache imageCache = null;

	/**
	 * Copy a photo asset to the pictures folder
	 * 
	 * @param index
	 *            The index of the photo to copy
	 * @param isWallpaper
	 *            Whether or not the file is for wallpaper usage
	 * @return The URI of the copied file or null on failure
	 */
	private Uri copyPhotoToPictures(int index, boolean isWallpaper)
	{

		// Get or create the target file location
		File pathRoot = null;

		String assetFileName = getPhotoAssetPath(index);
		if (assetFileName != "")
		{
			Uri assetFileUri = Uri.parse(assetFileName);
			if (assetFileUri != null)
			{

				String extension = null;
				// The extension is taken from the last dot of the asset's last path segment, e.g.
				// "Gallery161592/gallery_3/rose.png" gives filename "rose.png" and extension
				// ".png".
				String filename = assetFileUri.getLastPathSegment();
				extension = filename.substring(filename.lastIndexOf("."));

				// For wallpaper the name is replaced by "wallpaper" and the extension is kept, so
				// the file becomes wallpaper.png, or wallpaper1.png and so on once uniqueFileUri
				// finds earlier copies.
				if (isWallpaper)
				{
					if ((filename == null) || "".equals(filename))
					{
						filename = "wallpaper";
						extension = ".jpg";
					} else
					{
						// Get a file extension for the file
						extension = filename.substring(filename.lastIndexOf("."));

						// If it's for wallpaper, start the file with "wallpaper"
						filename = "wallpaper";
					}
				} else
				{
					if ((filename == null) || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				File dir;
				// API 8 and later use the public Pictures directory; older versions build the same
				// Pictures path under external storage by hand. The subfolder is created on first
				// use.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sakura Cute Wallpaper");
				else
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sakura Cute Wallpaper");

				if (!dir.exists())
				{
					dir.mkdirs();
				}
				String parentPath = dir.getAbsolutePath();
				if (parentPath != null)
				{
					// Construct an initial URI to test with
					parentPath = uniqueFileUri(parentPath, filename, extension);
				}

				// Finish instantiating the target asset file
				Uri targetFileUri = null;
				if (parentPath != null)
				{
					targetFileUri = Uri.parse(parentPath);
					if (targetFileUri != null)
					{
						pathRoot = new File(targetFileUri.getPath());
					}
				}

				// Copy the image to the new file and update the default Gallery
				if (pathRoot != null)
				{
					try
					{
						// Copies the asset bytes, then broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE
						// with the file URI so the media scanner indexes the new picture. An
						// IOException is printed and shown, and the partial copy is removed; it is
						// not passed on, so the caller still receives targetFileUri.
						AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetFileName);
						copyAssetToFile(assetFD, pathRoot);

						// Tell the MediaScanner about the new file so it
						// will immediately be available to the user.
						Intent scanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri);
						sendBroadcast(scanFile);
					} catch (IOException e)
					{
						e.printStackTrace();
						pathRoot.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return targetFileUri;
			}
		}
		return null;
	}

	/**
	 * Finds the media store URI of an image file, adding the file to the media store if it isn't there yet.
	 *
	 * @param context
	 * @param imageFile
	 * @return The media store URI, or null if the file doesn't exist
	 */
	private static Uri findOrInsertMediaUri(Context context, File imageFile)
	{
		ContentResolver cr = context.getContentResolver();
		String filename = imageFile.getAbsolutePath();
		// Looks up the MediaStore row whose DATA column equals the file's absolute path. On a
		// match the content URI is built by appending the _ID to EXTERNAL_CONTENT_URI, e.g. id 42
		// gives EXTERNAL_CONTENT_URI/42.
		Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=? ", new String[] { filename }, null);
		if (c != null && c.moveToFirst())
		{
			int id = c.getInt(c.getColumnIndex(Media._ID));
			c.close();
			return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (c != null) c.close();
		// When no row exists yet, one holding only the path is inserted, but only if the file
		// exists, and the URI the resolver assigns is returned; a missing file yields null.
		if (imageFile.exists())
		{
			ContentValues values = new ContentValues();
			values.put(Media.DATA, filename);
			return cr.insert(Media.EXTERNAL_CONTENT_URI, values);
		}

		return null;
	}

	/**
	 * Generate a file URI in the given directory that doesn't point to an existing file
	 *
	 * @return The file URI
	 */
	private static String uniqueFileUri(String baseDirectory, String filename, String extension)
	{
		// Append a counter to the name until the file doesn't exist
		String nextTest = filename + extension;
		File nextTestFile = new File(baseDirectory, nextTest);
		int counter = 0;
		// The counter is appended before the extension: if wallpaper.jpg and wallpaper1.jpg both
		// exist, the loop stops at wallpaper2.jpg.
		while (nextTestFile.exists())
		{
			counter++;
			nextTest = filename + counter + extension;
			nextTestFile = new File(baseDirectory, nextTest);
		}
		return ContentResolver.SCHEME_FILE + "://" + baseDirectory + File.separator + nextTest;
	}

	/**
	 * Request code sent with the storage permission request; onRequestPermissionsResult matches it
	 * in case 2 to resume setting the wallpaper.
	 */
	private int permissionRequestCode;

	/** Checks for storage write permission and sets the wallpaper */
	private void checkStoragePermissionAndSet()
	{
		permissionRequestCode = 2;
		// Check for the external storage permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{

			// If you shouldn't show an explanation, just request
			// permission
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
				return;
			}

			// The dialog listener requests the permission only for BUTTON_POSITIVE; any other
			// button leaves the permission ungranted and no wallpaper is set.
			showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						ActivityCompat.requestPermissions(Gallery161592_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
					}

				}
			});
			return;
		}

		// Permission is granted, so set the wallpaper
		setWallpaperFromAsset(viewPager.getCurrentItem());
	}

	/**
	 * The index is range-checked against getCount, so callers may pass a neighbour such as
	 * position + 1 past the last page. instantiateItem returns the existing fragment or creates
	 * one, and in both cases records it in fragmentRefs.
	 */
	private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate) {
		if ((index >= 0) && (index < pagerAdapter.getCount())) {
			PhotoViewerFragment curFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if (curFragment != null) {
				curFragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	private static void copyAssetToFile(AssetFileDescriptor fileFromAssets, File targetFile) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			// Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and
			// an IOException from copying or closing is printed and rethrown to the caller.
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(fileFromAssets.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		} finally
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
			} catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Custom wallpaper request rationale with a custom message and handler
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener rationaleHandler)
	{
		// Show an explanation to the user *asynchronously* -- don't block
		// this thread waiting for the user's response! After the user
		// sees the explanation, try again to request the permission.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, rationaleHandler).setNegativeButton(android.R.string.cancel, rationaleHandler).create().show();
	}

	/**
	 * Creates the sharing intent for this photo.
	 */
	private Intent createShareIntent(int index)
	{
		// Returns null when sharing is disabled, when the index has no photo, or when any step of
		// the copy or URI lookup throws.
		if (shareEnabled)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String assetFileName = getPhotoAssetPath(index);
			if (assetFileName != "")
			{
				// Copy the image to a shared location so it can be accessed by
				// other apps.
				String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
				// The copy goes into getFilesDir() and is named after the current time in
				// milliseconds plus the asset's extension, e.g. 1234567.png, so a new file is
				// written for each share.
				String filename = System.currentTimeMillis() + extension;
				File shareFile = new File(getFilesDir(), filename);

				try (InputStream in = getAssets().open(assetFileName);
						FileOutputStream out = new FileOutputStream(shareFile))
				{
					byte[] buffer = new byte[1024];
					int read = -1;
					// Copies in 1 KB chunks and stops when read returns 0 or -1; both streams are
					// closed before the share URI is built.
					while ((read = in.read(buffer, 0, buffer.length)) > 0)
					{
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();

					// The authority is the package name plus ".provider".
					// FLAG_GRANT_READ_URI_PERMISSION lets the app the user picks read the
					// resulting content URI.
					String authority = getPackageName() + ".provider";
					Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, shareFile);

					// Set the share URI as the extra stream and ensure it is
					// set as readable
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, shareUri);
				} catch (Exception e)
				{
					return null;
				}
			} else
			{
				return null;
			}
			return intent;
		}
		return null;
	}

	/** Creates a chooser intent for sharing this photo. */
	private Intent createShareChooser(int index)
	{
		if (shareEnabled)
		{
			Intent intent = createShareIntent(index);
			if (intent != null)
			{
				// Wraps the share intent in a system chooser titled share_using; a null share
				// intent gives null, so callers skip startActivity.
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * @param index
	 *            The index of the photo to get a source file for
	 * @return The asset path to use for the photo or an empty string if a photo cannot be found for the index
	 */
	private String getPhotoAssetPath(int index)
	{
		Resources resources = getResources();
		String[] assetFileNames = resources.getStringArray(R.array.Gallery161592_photo_files);
		// Only indexes with 0 <= index < array length produce a path; every other index gives the
		// empty result that all callers test for before using the path.
		if ((index >= 0) && (index < assetFileNames.length) && !"".equals(assetFileNames[index]))
		{
			return ASSET_BASE_PATH + assetFileNames[index];
		}
		return "";
	}

	private void setWallpaperFromAsset(int index)
	{
		if (wallpaperEnabled)
		{
			// Set the wallpaper directly from the asset stream on Froyo or less,
			// unless PermissionHelper reports a denial.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isChooserPreferred())
			{
				String assetFileName = getPhotoAssetPath(index);
				if (assetFileName != "")
				{
					try
					{
						// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
						// caused by it finds the flag and shows the success toast; it is reset if
						// opening or setting the stream throws.
						wallpaperPending = true;
						try (InputStream photoStream = getResources().getAssets()
								.open(assetFileName))
						{
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(photoStream);
						}

						getActivityTitleForAnalytics();

					} catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else
			{
				setWallpaperViaAttach(index);
			}
		}
	}

	/**
	 * Attempt to set the wallpaper via ATTACH_DATA.
	 */
	private void setWallpaperViaAttach(int index)
	{
		if (wallpaperEnabled)
		{
			String assetFileName = getPhotoAssetPath(index);
			if (assetFileName != "")
			{

				// Copy the image to the pictures directory. Attach data must be a file or media URI.
				Uri wallpaperFileUri = copyPhotoToPictures(index, wallpaperEnabled);

				// Find or insert the media URI
				Uri wallpaperUri = findOrInsertMediaUri(this, new File(wallpaperFileUri.getPath()));
				if (wallpaperUri != null)
				{
					// Construct the attach data intent
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(wallpaperUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					// Launch the intent
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try
					{
						startActivity(chooserIntent);

						// The attach data intent succeeded
						return;

					} catch (ActivityNotFoundException e)
					{
						// Let PermissionHelper handle the failure if it can
						if (PermissionHelper.hasFallback())
						{
							// Reached when no activity accepts the chooser and
							// PermissionHelper.hasFallback() is true; the stream fallback below is
							// then skipped.
							PermissionHelper.showFallback(this);
							return;
						}
						// If the ATTACH_DATA activity isn't found, attempt
						// to set the wallpaper from the asset stream
						try
						{
							// Fallback when PermissionHelper declines: streams the asset to
							// WallpaperManager exactly as setWallpaperFromAsset does, with the
							// same pending flag and failure toast; a NullPointerException here is
							// swallowed.
							if (assetFileName != "")
							{
								try
								{
									wallpaperPending = true;
									try (InputStream stream = getResources().getAssets().open(assetFileName))
									{
										WallpaperManager wallpaperManager = WallpaperManager
												.getInstance(this);
										wallpaperManager.setStream(stream);
									}

									getActivityTitleForAnalytics();
								} catch (IOException e2)
								{
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException e1)
						{
							// Do nothing
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery161592_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();
		// Swaps the unpinned detail styles for their pinned counterparts, both with and without
		// background image; any other style from the superclass passes through unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else
		{
			if (result == R.style.DetailOverrides_UnpinnedNoImage)
			{
				return R.style.DetailOverrides_PinnedNoImage;
			}
		}
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Fired when a context menu option is chosen.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Acts on the page currently shown. Group ids match those added in onCreateContextMenu: 1
		// sets wallpaper after the permission check and 3 opens the share chooser, while group 2
		// is consumed with no action; all three return true even when nothing is started.
		int index = viewPager.getCurrentItem();
		if (index != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperEnabled)
				{
					checkStoragePermissionAndSet();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled)
				{
					Intent shareChooser = createShareChooser(index);
					if (shareChooser != null)
					{
						startActivity(shareChooser);
						return true;
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery161592_activity_title);

		if (savedInstanceState != null)
		{
			// Saved caption state takes priority and defaults to shown if the key is missing; a
			// fresh start uses captionsEnabled.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else
		{
			captionsShown = captionsEnabled;
		}

		// The image cache that every page loads its photo through
		imageCache = ImageCache.getInstance(this);

		// Be ready to respond to wallpaper changed events from the system
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
		// whole activity lifetime, including while it is paused.
		registerReceiver(wallpaperChangedReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// 16 dp is converted to pixels for the current density, e.g. 32 px at density 2.0, and
		// used as the gap between pages.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);

		viewPager.setAdapter(pagerAdapter);
		// This activity is registered as the pager's page-change listener.
		viewPager.setOnPageChangeListener(this);

		int index = -1;
		if (useIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// Opens the pager at index_position from the launching intent when that extra is
				// present; -1, the default, leaves the pager where it starts.
				index = extras.getInt("index_position", -1);
			} else
			{
				index = -1;
			}
			if (index != -1)
			{
				viewPager.setCurrentItem(index, false);
			}
		}

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The banner is loaded into contentAdLayout here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Group ids 1 and 3 are what onContextItemSelected switches on; every item id is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{

			// The inflated menu carries the captions and set_as_wallpaper items, and each is
			// removed when its feature flag is off.
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			// Share is added in code rather than inflated, and is always shown as a toolbar action
			// with the share icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperChangedReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.set_as_wallpaper:
			checkStoragePermissionAndSet();
			return true;
		case R.id.captions:
			// Toggles the shared state and animates the change on the current page, then updates
			// every other live page without animation through fragmentRefs, skipping positions
			// whose weak reference is missing or cleared.
			captionsShown = !captionsShown;

			int curPosition = viewPager.getCurrentItem();

			updateFragmentCaptions(curPosition, captionsShown, true);

			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				PhotoViewerFragment fragment = 
						(PhotoViewerFragment) ((pagerAdapter.fragmentRefs.get(i) != null) ? 
						pagerAdapter.fragmentRefs.get(i).get() : null);
				if (i != curPosition && fragment != null)
				{
					fragment.setCaptionsVisible(captionsShown, false);
				}
			}
			return true;
		case R.id.share:
			// Share chooser for the current page; nothing starts if the copy or URI step returned
			// null.
			Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
			if (shareChooser != null)
			{
				startActivity(shareChooser);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Do nothing
	}

	/**
	 * Re-applies captionsShown without animation to the page at position and to the page after it;
	 * a position + 1 past the end is dropped by the range check in updateFragmentCaptions.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updateFragmentCaptions(position, captionsShown, false);
		updateFragmentCaptions(position + 1, captionsShown, false);
	}

	/**
	 * Clears viewPager.pendingState every time before re-applying captionsShown to the page at
	 * position without animation.
	 */
	@Override
	public void onPageSelected(int position)
	{
		viewPager.pendingState = null;
		updateFragmentCaptions(position, captionsShown, false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/*
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		switch (requestCode)
		{
		// Matches permissionRequestCode. A non-empty result whose first entry is granted resumes
		// setWallpaperFromAsset for the page current now; other codes go to the superclass.
		case 2:
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setWallpaperFromAsset(viewPager.getCurrentItem());
			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Caption state is read before super.onRestoreInstanceState runs and defaults to true if
		// the key is absent.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Key read back by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsShown);
		}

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

	@Override
	protected void setContentView()
	{
		// photo_main must contain the views that onCreate looks up: R.id.pager as a PhotoViewPager
		// and R.id.contentAdLayout as a LinearLayout.
		setContentView(R.layout.photo_main);
	}

}
