/*
 * For the host only: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its
 * method signatures, and SDK 35 lacks it, so WallpaperManager could not load in the tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
