/*
 * Robolectric tests of SettingsActivity as the note editor. A new note is requested with code 21
 * and no extras, an existing one with EditExisted true, and the result comes back through
 * App.returnResult. press sends DOWN, lets the main looper run for the hold time and sends UP,
 * which drives the rotate buttons' repeat; openPopup clicks a button and returns the content of
 * the latest PopupWindow. The tests check the zoom and angle ranges, that colour seek bars,
 * transparency, fonts and styles reach both the editor's item and the saved note, and that tapping
 * a note edits that same note.
 */
package net.mivira.android.graffitinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.time.Duration;

import net.mivira.android.graffitinotes.activity.GraffitiNotesMainActivity;
import net.mivira.android.graffitinotes.activity.SettingsActivity;
import net.mivira.android.graffitinotes.model.TextItem;
import net.mivira.android.graffitinotes.utils.CustomFontsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The note editor, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /**
     * The font buttons in layout order; font3 maps to CustomFontsLoader index 2, as the colours
     * test checks.
     */
    private static final int[] FONT_BUTTONS = {R.id.font1, R.id.font2, R.id.font3, R.id.font4, R.id.font5, R.id.font6, R.id.font7};

    /**
     * The UP carries downTime now and eventTime now + holdMillis, so the button sees a hold of
     * holdMillis; with 0 it is a plain tap.
     */
    private static void press(SettingsActivity editor, int button, long holdMillis) {
        View view = editor.findViewById(button);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Robolectric records popups on the application, so the latest popup is the one this click
     * just opened.
     */
    private static View openPopup(SettingsActivity editor, int button) {
        editor.findViewById(button).performClick();
        PopupWindow popup = shadowOf(App.context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void stickerButtonAddsCentredReadOnlyNote() {
        GraffitiNotesMainActivity main = App.launch(true);
        main.findViewById(R.id.main_sticker_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(21, request.requestCode);
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        // A null extras bundle shows a new note is requested without EditExisted.
        assertNull(request.intent.getExtras());

        SettingsActivity editor = App.openEditor(request.intent);
        ((EditText) editor.findViewById(R.id.sticker_text)).setText("Buy milk");
        App.settle();
        editor.findViewById(R.id.text_edit_ok).performClick();
        assertTrue(editor.isFinishing());
        // The default of true makes this fail if the extra is missing, so the editor must report
        // EditExisted false outright.
        assertFalse(shadowOf(editor).getResultIntent().getBooleanExtra("EditExisted", true));
        App.returnResult(main, request.intent, editor);

        TextItem note = App.notes(main).get(0);
        View root = main.findViewById(R.id.root);
        assertEquals("Buy milk", note.getItemText());
        // The note's centre must match the root's centre within 1 pixel, allowing for integer
        // halving.
        assertEquals(root.getWidth() / 2, note.getLeft() + note.getWidth() / 2, 1);
        assertEquals(root.getHeight() / 2, note.getTop() + note.getHeight() / 2, 1);
        // The text field on the main screen is disabled, yet the note still consumes the touch, so
        // taps reach the note and not the text.
        assertFalse(note.findViewById(R.id.sticker_text).isEnabled());
        assertTrue(note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void zoomAndRotateStayInRangeAndRepeatWhileHeld() {
        GraffitiNotesMainActivity main = App.launch(true);
        main.findViewById(R.id.main_sticker_button).performClick();
        SettingsActivity editor = App.openEditor(shadowOf(main).getNextStartedActivityForResult().intent);
        TextItem item = editor.findViewById(R.id.text_item);
        EditText text = item.findViewById(R.id.sticker_text);

        int size = item.getZoom();
        editor.findViewById(R.id.zoom_in_btn).performClick();
        assertEquals(size + 5, item.getZoom());
        // from the text's own size, one step is 5 sp, 10 px at this density
        assertEquals(new EditText(editor).getTextSize() + 10, text.getTextSize(), 2);
        // Zoom steps by 5 and stays within 10 to 100: the span is 90, or 18 steps, so 20 presses
        // either way must stop at the limit.
        for (int i = 0; i < 20; i++) {
            editor.findViewById(R.id.zoom_in_btn).performClick();
        }
        assertEquals(100, item.getZoom());
        for (int i = 0; i < 20; i++) {
            editor.findViewById(R.id.zoom_out_btn).performClick();
        }
        assertEquals(10, item.getZoom());

        // A tap on the right button turns by -5 and wraps 0 to 355; a tap on the left turns by +5,
        // back to 0.
        press(editor, R.id.rotate_right_btn, 0);
        assertEquals(355, item.getTextAngle());
        press(editor, R.id.rotate_left_btn, 0);
        assertEquals(0, item.getTextAngle());
        // held 900 ms: repeats at 500, 700 and 900 ms, then one more step on release
        press(editor, R.id.rotate_left_btn, 900);
        // Four steps of 5 give 20, and the view's own rotation follows the angle.
        assertEquals(20, item.getTextAngle());
        assertEquals(20f, item.getRotation(), 0f);

        // a cancelled hold, or one cut off by the editor closing, stops repeating
        View right = editor.findViewById(R.id.rotate_right_btn);
        // DOWN then CANCEL on the first editor's right button must not leave a repeat running.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // A second editor, built with no intent, gets a DOWN on its right button and is destroyed
        // while the button is still held.
        ActivityController<SettingsActivity> closing = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextItem closingItem = closing.get().findViewById(R.id.text_item);
        closing.get().findViewById(R.id.rotate_right_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        closing.pause().stop().destroy();
        // Letting 900 ms pass would fire any leftover repeat; both angles staying put shows
        // neither hold kept running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(20, item.getTextAngle());
        assertEquals(0, closingItem.getTextAngle());
    }

    @Test
    public void coloursFontsAndStylesReachTheNote() {
        GraffitiNotesMainActivity main = App.launch(true);
        main.findViewById(R.id.main_sticker_button).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity editor = App.openEditor(request);
        TextItem item = editor.findViewById(R.id.text_item);
        EditText text = item.findViewById(R.id.sticker_text);
        // Colours are read from resources so the expectations follow them; seek positions are
        // indices into these arrays.
        int[] textColours = editor.getResources().getIntArray(R.array.text_colors_arr);
        int[] backColours = editor.getResources().getIntArray(R.array.back_colors_arr);

        SeekBar textSeek = openPopup(editor, R.id.text_color_btn).findViewById(R.id.color_seek);
        // The text seek bar spans every colour index and starts at 25 for a new note.
        assertEquals(textColours.length - 1, textSeek.getMax());
        assertEquals(25, textSeek.getProgress());
        textSeek.setProgress(6);
        assertEquals(textColours[6], text.getCurrentTextColor());

        View backPopup = openPopup(editor, R.id.text_bg_color);
        SeekBar backSeek = backPopup.findViewById(R.id.color_back_seek);
        assertEquals(backColours.length - 1, backSeek.getMax());
        // Progress 11 colours sticker_back with entry 11 of the array; checking transparent then
        // hides that view with GONE.
        backSeek.setProgress(11);
        assertEquals(backColours[11], ((ColorDrawable) item.findViewById(R.id.sticker_back).getBackground()).getColor());
        ((CheckBox) backPopup.findViewById(R.id.transparent_check)).setChecked(true);
        assertEquals(View.GONE, item.findViewById(R.id.sticker_back).getVisibility());

        View fontPopup = openPopup(editor, R.id.text_font_btn);
        // font3 selects index 2, and the loader caches its Typefaces, so the text must hold that
        // same object.
        fontPopup.findViewById(R.id.font3).performClick();
        Typeface font = text.getTypeface();
        assertSame(CustomFontsLoader.getTypeface(editor, 2), font);
        ((CheckBox) fontPopup.findViewById(R.id.italic_check)).setChecked(true);
        ((CheckBox) fontPopup.findViewById(R.id.bold_check)).setChecked(true);
        // Bold and italic together give BOLD_ITALIC, on the text and on each of the seven font
        // buttons.
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        for (int button : FONT_BUTTONS) {
            assertEquals(Typeface.BOLD_ITALIC, ((Button) fontPopup.findViewById(button)).getTypeface().getStyle());
        }
        ((CheckBox) fontPopup.findViewById(R.id.bold_check)).setChecked(false);
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());

        // After OK the note on the main screen holds indices, not colour values, and applies them
        // to its own text field.
        editor.findViewById(R.id.text_edit_ok).performClick();
        App.returnResult(main, request, editor);
        TextItem note = App.notes(main).get(0);
        EditText noteText = note.findViewById(R.id.sticker_text);
        assertEquals(6, note.getTextColor());
        assertEquals(11, note.getBackColor());
        assertTrue(note.getTransparency());
        assertEquals(2, note.getFont());
        assertTrue(note.getItalic());
        assertFalse(note.getBold());
        assertEquals(textColours[6], noteText.getCurrentTextColor());
        assertEquals(Typeface.ITALIC, noteText.getTypeface().getStyle());
    }

    @Test
    public void tapOnNoteEditsThatNoteInPlace() {
        GraffitiNotesMainActivity main = App.launch(true);
        App.addNote(main, "first");
        TextItem note = App.addNote(main, "second");
        // A zoom set on the main screen's note must carry over into the editor.
        note.zoomIn();
        int[] centre = App.centre(note);
        // A DOWN and UP at the same point count as a tap, which opens the editor for that note
        // instead of dragging it.
        App.touch(main, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        App.touch(main, MotionEvent.ACTION_UP, centre[0], centre[1]);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(21, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("EditExisted", false));
        SettingsActivity editor = App.openEditor(request.intent);
        TextItem item = editor.findViewById(R.id.text_item);
        assertEquals("second", item.getItemText());
        assertEquals(note.getZoom(), item.getZoom());

        ((EditText) editor.findViewById(R.id.sticker_text)).setText("second, changed");

        App.settle();
        editor.findViewById(R.id.zoom_in_btn).performClick();
        editor.findViewById(R.id.text_edit_ok).performClick();
        App.returnResult(main, request.intent, editor);

        // The same TextItem object stays second with the new text and zoom; no note is added and
        // the first is untouched.
        assertEquals(2, App.notes(main).size());
        assertSame(note, App.notes(main).get(1));
        assertEquals("second, changed", note.getItemText());
        assertEquals(item.getZoom(), note.getZoom());
        assertEquals("first", App.notes(main).get(0).getItemText());
    }
}
