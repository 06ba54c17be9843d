/*
 * Robolectric tests that start the launcher activity through App.launch and check what it shows as
 * its background. With the storage permission granted it shows the system wallpaper, or a picture
 * already kept in the app's files directory. With the permission refused it shows nothing until
 * the request is answered with a grant. The tests also check that the copy temporary_holder.jpg is
 * written, and that the permission request uses code 104 and asks only for WRITE_EXTERNAL_STORAGE.
 */
package net.mivira.android.graffitinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

import net.mivira.android.graffitinotes.activity.GraffitiNotesMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher activity, started as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithPermissionShowsWallpaperAndKeepsACopy() {
        GraffitiNotesMainActivity main = App.launch(true);

        // Comparing the pixel at (5, 5) checks that the wallpaper's content reached the background
        // image view.
        Bitmap wallpaper = ((BitmapDrawable) WallpaperManager.getInstance(main).getDrawable()).getBitmap();
        assertEquals(wallpaper.getPixel(5, 5), App.background(main).getPixel(5, 5));
        // length() is 0 for a missing file, so this fails both when no copy was written and when
        // the copy is empty.
        File copy = new File(main.getFilesDir(), "temporary_holder.jpg");
        assertTrue(copy.length() > 0);
        assertTrue(main.findViewById(R.id.main_ok_button).isShown());
        assertTrue(main.findViewById(R.id.main_trash_button).isShown());
    }

    @Test
    public void launchWithoutPermissionAsksAndShowsBackgroundOnceGranted() {
        GraffitiNotesMainActivity main = App.launch(false);

        // The refused launch must ask for the permission and leave the background empty until an
        // answer comes.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(App.background(main));

        // Delivers the grant as the system would after the user accepts; the background must then
        // appear without a relaunch.
        main.onRequestPermissionsResult(104, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(App.background(main) != null);
    }

    @Test
    public void keptBackgroundIsShownInsteadOfWallpaperAndRefusalShowsNone() throws Exception {
        // The picture is written before launch under the same name the launch uses for its own
        // copy, so a launch with permission must show it instead of the wallpaper; green at (1, 1)
        // proves it.
        File kept = new File(App.context().getFilesDir(), "temporary_holder.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(kept)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.GREEN, App.background(App.launch(true)).getPixel(1, 1));

        // The kept picture is still on disk, yet a refused permission must leave the background
        // empty, and OK must then not finish the activity.
        GraffitiNotesMainActivity refused = App.launch(false);
        refused.onRequestPermissionsResult(104, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(App.background(refused));
        refused.findViewById(R.id.main_ok_button).performClick();
        assertFalse(refused.isFinishing());
    }
}
