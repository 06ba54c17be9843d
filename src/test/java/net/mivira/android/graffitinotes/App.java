package net.mivira.android.graffitinotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.mivira.android.graffitinotes.activity.GraffitiNotesMainActivity;
import net.mivira.android.graffitinotes.activity.SettingsActivity;
import net.mivira.android.graffitinotes.model.TextItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the phone does, from the manifest's launcher entry. */
final class App {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the launcher activity, with or without the storage permission, and lets it settle. */
    static GraffitiNotesMainActivity launch(boolean storagePermission) {
        Application app = context();
        if (storagePermission) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Runs AsyncTask work inline on the calling thread, so it finishes inside the call that
        // starts it rather than on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher component is read from the manifest, so the test starts whatever the phone
        // would start. The cast below still requires that class to be GraffitiNotesMainActivity.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded fails the test rather than surfacing as a
            // checked exception.
            throw new AssertionError(e);
        }
        // setup() drives create, start, resume and makes the window visible, so views have been
        // measured before settle.
        GraffitiNotesMainActivity main = (GraffitiNotesMainActivity) Robolectric.buildActivity(launcher, start).setup().get();
        settle();
        return main;
    }

    /** Runs what the main looper has queued, layout passes included. */
    static void settle() {
        // Advances the paused main looper 100 ms, running every task that is due within that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the editor that the main screen asked for with its last startActivityForResult. */
    static SettingsActivity openEditor(Intent request) {
        SettingsActivity editor = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        settle();
        return editor;
    }

    /** Hands the editor's result back to the main screen, as the phone does after OK. */
    static void returnResult(GraffitiNotesMainActivity main, Intent request, SettingsActivity editor) {
        // Passes back the result code and intent the editor set before finishing, under the main
        // screen's original request.
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
    }

    /** Adds a note through the sticker button and the editor, and returns it. */
    static TextItem addNote(GraffitiNotesMainActivity main, String text) {
        main.findViewById(R.id.main_sticker_button).performClick();
        // The editor gets the intent the main screen itself built, so its request code and extras
        // reach it unchanged.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity editor = openEditor(request);
        ((EditText) editor.findViewById(R.id.sticker_text)).setText(text);
        // Lets any work posted by the text change run before OK is pressed.
        settle();
        editor.findViewById(R.id.text_edit_ok).performClick();
        returnResult(main, request, editor);
        List<TextItem> notes = notes(main);
        // Assumes the new note is the last TextItem child of root.
        return notes.get(notes.size() - 1);
    }

    /** The notes on the main screen. */
    static List<TextItem> notes(GraffitiNotesMainActivity main) {
        ViewGroup root = main.findViewById(R.id.root);
        List<TextItem> notes = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Root also holds views that are not notes. Only TextItems are kept, in child order.
            if (root.getChildAt(i) instanceof TextItem) {
                notes.add((TextItem) root.getChildAt(i));
            }
        }
        return notes;
    }

    /** The bitmap the main screen shows as its background, or null when none is shown. */
    static Bitmap background(GraffitiNotesMainActivity main) {
        ImageView image = main.findViewById(R.id.image);
        // Any drawable shown must be a BitmapDrawable; any other kind throws ClassCastException
        // here.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A finger event at a point of the main screen's window. */
    static void touch(GraffitiNotesMainActivity main, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        main.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be touched after this.
        event.recycle();
        settle();
    }

    /** The middle of a view, in window coordinates. */
    static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer halves round down. For example, a view at (100, 200) that is 81 by 40 gives
        // (140, 220).
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }
}
