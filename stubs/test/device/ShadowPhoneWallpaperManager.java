/*
 * Device stand-in, test class path only (named in robolectric.properties): a phone has a wallpaper
 * and a desired wallpaper size, which Robolectric's WallpaperManager lacks. The wallpaper is the
 * bitmap last set, else a plain default one of the display's size; the desired size is the display's.
 */
package device;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class ShadowPhoneWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper == null) {
            DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
            wallpaper = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.rgb(40, 90, 140));
        }
        return new BitmapDrawable(Resources.getSystem(), wallpaper);
    }

    /**
     * Ignores suggestDesiredDimensions, which sets this value on a real device.
     */
    @Implementation
    protected int getDesiredMinimumWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
