/*
 * Test-only stand-in for android.app.wallpaper.WallpaperDescription, a class of Android SDK 36 that
 * the SDK 35 android-all jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in its
 * method signatures, so without it WallpaperManager fails to initialize on SDK 35
 * (NoClassDefFoundError) and no screen can set a wallpaper under test. Nothing calls into it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
