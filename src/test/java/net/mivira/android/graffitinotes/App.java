package net.mivira.android.graffitinotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.mivira.android.graffitinotes.activity.GraffitiNotesMainActivity;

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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        GraffitiNotesMainActivity main = (GraffitiNotesMainActivity) Robolectric.buildActivity(launcher, start).setup().get();
        settle();
        return main;
    }

    /** Runs what the main looper has queued, layout passes included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
