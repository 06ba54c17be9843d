/*
 * Host stand-in, test class path only: Robolectric's wallpaper shadow names this SDK 36 class, which
 * the SDK 35 runtime lacks. Empty on purpose.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
