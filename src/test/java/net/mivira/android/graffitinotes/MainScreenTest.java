/*
 * Robolectric tests of the main screen, driven through real touch events and clicks. App.addNote
 * creates notes through the editor, drag sends DOWN then MOVE, and dropInTrash ends with UP in the
 * bottom-right corner and returns the confirmation dialog. A note's layout margins are read as its
 * position, and the trash button's pixel colour shows whether a note is over it. The tests cover
 * keeping notes inside the screen and out of the button corners, deleting or sparing a note,
 * picking a background, setting the wallpaper on OK and restoring saved notes on the next launch.
 */
package net.mivira.android.graffitinotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import net.mivira.android.graffitinotes.activity.GraffitiNotesMainActivity;
import net.mivira.android.graffitinotes.activity.MyFullScreenAdsActivity;
import net.mivira.android.graffitinotes.model.GraffitinotesDatabase;
import net.mivira.android.graffitinotes.model.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Moving and deleting notes, the background, the wallpaper and the restore. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Notes are placed by RelativeLayout margins, so leftMargin and topMargin are the note's
     * position inside the root.
     */
    private static RelativeLayout.LayoutParams place(View note) {
        return (RelativeLayout.LayoutParams) note.getLayoutParams();
    }

    /**
     * Samples the trash button's background bitmap at (8, 8); the tests read white as idle and
     * 0xFFD32F2F as a note hovering over the trash.
     */
    private static int trashColour(GraffitiNotesMainActivity main) {
        return ((BitmapDrawable) main.findViewById(R.id.main_trash_button).getBackground()).getBitmap().getPixel(8, 8);
    }

    /** Drags a note by (dx, dy) from its middle, without releasing it. */
    private static void drag(GraffitiNotesMainActivity main, View note, int dx, int dy) {
        int[] from = App.centre(note);
        App.touch(main, MotionEvent.ACTION_DOWN, from[0], from[1]);
        App.touch(main, MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy);
    }

    /** Drags a note into the trash corner and lets it go there. */
    private static AlertDialog dropInTrash(GraffitiNotesMainActivity main, View note) {
        View root = main.findViewById(R.id.root);
        // A move of the root's full width and height would carry the note past the bottom-right
        // edge; the move is clamped, so the note ends up in the trash corner.
        drag(main, note, root.getWidth(), root.getHeight());
        assertEquals(0xFFD32F2F, trashColour(main));
        int[] at = App.centre(note);
        // Releasing where the note now sits triggers the drop, and the dialog shown must ask the
        // are_you_sure question.
        App.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.are_you_sure), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void dragMovesNoteWithinScreenAndOutOfButtonCorners() {
        GraffitiNotesMainActivity main = App.launch(true);
        View root = main.findViewById(R.id.root);
        TextItem note = App.addNote(main, "move me");
        int left = place(note).leftMargin;
        int top = place(note).topMargin;

        // Moving the finger by (-30, 20) shifts both margins by the same amounts; getLeft matching
        // the new margin shows that layout ran after the change.
        drag(main, note, -30, 20);
        assertEquals(left - 30, place(note).leftMargin);
        assertEquals(top + 20, place(note).topMargin);
        assertEquals(left - 30, note.getLeft());

        // A push of a full root width to the right clamps leftMargin at root width minus note
        // width; the trash stays white because only x reached the edge, not the bottom corner.
        App.touch(main, MotionEvent.ACTION_MOVE, App.centre(note)[0] + root.getWidth(), App.centre(note)[1]);
        assertEquals(root.getWidth() - note.getWidth(), place(note).leftMargin);
        assertEquals(Color.WHITE, trashColour(main));

        // into the top-left button corner: the note stays where it last was allowed
        App.touch(main, MotionEvent.ACTION_MOVE, -root.getWidth(), -root.getHeight());
        // Both margins keep their last values, the right edge and top + 20, so a move into the
        // top-left button corner is ignored rather than clamped.
        assertEquals(root.getWidth() - note.getWidth(), place(note).leftMargin);
        assertEquals(top + 20, place(note).topMargin);
    }

    @Test
    public void trashAsksAndYesDeletesTheNote() {
        GraffitiNotesMainActivity main = App.launch(true);
        App.addNote(main, "keep");
        TextItem note = App.addNote(main, "throw away");

        // BUTTON_POSITIVE answers yes; only the dropped note goes, and the trash returns to white.
        dropInTrash(main, note).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals(1, App.notes(main).size());
        assertEquals("keep", App.notes(main).get(0).getItemText());
        assertEquals(Color.WHITE, trashColour(main));

        // OK saves the screen's notes, so one row in the database shows the deleted note was not
        // saved.
        main.findViewById(R.id.main_ok_button).performClick();
        App.settle();
        assertEquals(1, GraffitinotesDatabase.readDBToList(main).size());
    }

    @Test
    public void trashNoPutsTheNoteBesideIt() {
        GraffitiNotesMainActivity main = App.launch(true);
        View root = main.findViewById(R.id.root);
        TextItem note = App.addNote(main, "not yet");
        // The button size comes from dimens, so the expected resting spot follows the resources.
        int buttonW = main.getResources().getDimensionPixelSize(R.dimen.main_screen_button_width);
        int buttonH = main.getResources().getDimensionPixelSize(R.dimen.main_screen_button_height);

        // Answering no keeps the note and moves it out of the corner by one button size: with a
        // 480 px root, a 100 px note and a 64 px button, leftMargin becomes 480 - 100 - 64 = 316.
        dropInTrash(main, note).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertEquals(1, App.notes(main).size());
        assertEquals(root.getWidth() - note.getWidth() - buttonW, place(note).leftMargin);
        assertEquals(root.getHeight() - note.getHeight() - buttonH, place(note).topMargin);
        assertEquals(Color.WHITE, trashColour(main));
    }

    @Test
    public void pickedBackgroundIsShownAndKept() throws Exception {
        // Marks external storage as mounted, so the pick request can name a file there as its
        // output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GraffitiNotesMainActivity main = App.launch(true);
        Bitmap wallpaper = App.background(main);
        WallpaperManager wallpapers = WallpaperManager.getInstance(main);

        // The image button must start ACTION_PICK with request code 20, asking for a crop sized to
        // the wallpaper's desired minimum width and height and for output to temporary_holder.jpg
        // on external storage.
        main.findViewById(R.id.main_image_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("true", pick.intent.getStringExtra("crop"));
        assertEquals(wallpapers.getDesiredMinimumWidth(), pick.intent.getIntExtra("outputX", 0));
        assertEquals(wallpapers.getDesiredMinimumHeight(), pick.intent.getIntExtra("aspectY", 0));
        Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg").getPath(), output.getPath());

        // A cancelled pick must leave the shown background unchanged.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wallpaper.sameAs(App.background(main)));

        // The picture is written where the pick asked for output before RESULT_OK arrives; the
        // main screen must then show it and copy its bytes unchanged into its files directory.
        Bitmap picture = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Color.MAGENTA, App.background(main).getPixel(3, 3));
        File kept = new File(main.getFilesDir(), "temporary_holder.jpg");
        assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()), Files.readAllBytes(kept.toPath()));

        // A later launch shows the kept copy instead of the wallpaper.
        assertEquals(Color.MAGENTA, App.background(App.launch(true)).getPixel(3, 3));
    }

    @Test
    public void okSetsWallpaperWithNotesAndOpensPromo() {
        GraffitiNotesMainActivity main = App.launch(true);
        Bitmap plain = App.background(main);
        App.addNote(main, "on the wall");

        // OK shows the wait form at once; the wallpaper is only checked after settle has run the
        // main looper's queue.
        main.findViewById(R.id.main_ok_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wait_form).getVisibility());
        App.settle();

        WallpaperManager wallpapers = WallpaperManager.getInstance(main);
        Bitmap wall = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper must have the desired minimum size and differ from the plain background.
        assertEquals(wallpapers.getDesiredMinimumWidth(), wall.getWidth());
        assertEquals(wallpapers.getDesiredMinimumHeight(), wall.getHeight());
        assertFalse(wall.sameAs(plain));
        // Entry 17 of back_colors_arr is taken as a new note's background colour; more than 100
        // such pixels in the wallpaper, and none in the plain background, show the note was drawn
        // into it.
        int noteColour = main.getResources().getIntArray(R.array.back_colors_arr)[17];
        assertTrue(count(wall, noteColour) > 100);
        assertEquals(0, count(plain, noteColour));

        // OK also finishes the main screen, starts the promo activity and saves the one note.
        assertTrue(main.isFinishing());
        assertEquals(MyFullScreenAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, GraffitinotesDatabase.readDBToList(main).size());
    }

    /**
     * Counts pixels exactly equal to colour by visiting every x and y; a 480 by 800 bitmap costs
     * 384000 getPixel calls.
     */
    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void nextLaunchRestoresSavedNotes() {
        GraffitiNotesMainActivity main = App.launch(true);
        TextItem note = App.addNote(main, "remember me");
        // The note is moved and restyled before saving so the restore must carry set values:
        // position, colour index 3, rotation 30, italic and font 4.
        drag(main, note, 10, -40);
        note.setBGColor(3);
        note.rotate(30);
        note.setItalic(true);
        note.setFont(4);
        int left = place(note).leftMargin;
        int top = place(note).topMargin;
        main.findViewById(R.id.main_ok_button).performClick();
        App.settle();

        // A second launch reads the database and rebuilds the note; its background view must not
        // be GONE, since transparency was never set.
        GraffitiNotesMainActivity next = App.launch(true);
        assertEquals(1, App.notes(next).size());
        TextItem back = App.notes(next).get(0);
        assertEquals("remember me", back.getItemText());
        assertEquals(left, back.getLeft());
        assertEquals(top, back.getTop());
        assertEquals(3, back.getBackColor());
        assertEquals(30f, back.getRotation(), 0f);
        assertTrue(back.getItalic());
        assertEquals(4, back.getFont());
        assertNotEquals(View.GONE, back.findViewById(R.id.sticker_back).getVisibility());

        // Saving again from the restored screen must replace the rows rather than append to them,
        // leaving one.
        next.findViewById(R.id.main_ok_button).performClick();
        App.settle();
        assertEquals(1, GraffitinotesDatabase.readDBToList(next).size());

        // a list that fails to save part way leaves the saved notes as they were
        assertThrows(ClassCastException.class,
                () -> GraffitinotesDatabase.addAllNotesToDB(next, Collections.singletonList(new View(next))));
        // readDBToList returns Views, so the one row is cast back to TextItem to read its text.
        assertEquals("remember me", ((TextItem) GraffitinotesDatabase.readDBToList(next).get(0)).getItemText());
    }
}
