/*
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which
 * the SDK 35 android-all jar lacks, so every WallpaperManager call fails without an empty one.
 */
package android.app.wallpaper;

/**
 * Sits in package android.app.wallpaper, so its name matches the one the shadow looks up.
 */
public class WallpaperDescription
{
}
