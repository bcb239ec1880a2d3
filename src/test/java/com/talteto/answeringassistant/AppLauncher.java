package com.talteto.answeringassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README), the host's part only: Robolectric stands in for Android. The app's process is
 * TestApplication (the real AssistantApplication, its WEBSITE setting pointed at the backend stand-in); the
 * manifest's launcher activity starts, then each activity the app asks for, the app runs for launch.seconds
 * (default 10) and what the screen shows is written to target/launch/screen.txt and screen.png.
 * As the user on a first launch, it agrees to the privacy terms once so that the home screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // This is null when no dialog was ever shown, for example when the terms were already
        // agreed to. Only a showing dialog is answered.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("launch: agreeing to the privacy terms");
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The app runs in 50 ms steps. With the default launch.seconds of 10, that is 200 steps. A
        // non-numeric property falls back to 10.
        for (long t = 0; t < Long.getLong("launch.seconds", 10) * 1000; t += 50) {
            TestSupport.runFor(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Each newly started activity replaces the one captured at the end. Intents without a
            // component are skipped, since start needs an explicit class.
            if (next != null && next.getComponent() != null) activity = start(next);
        }
        File out = new File("target/launch");
        out.mkdirs();
        // Only the last started activity's window is saved, both as text and as an image.
        View screen = activity.getWindow().getDecorView();
        String texts = activity.getClass().getSimpleName() + "\n" + TestSupport.texts(screen);
        Files.write(new File(out, "screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        // createBitmap throws if the decor view has zero width or height, so the view must be laid
        // out by now.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("launch: the screen shows\n" + texts + "written to " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("launch: starting " + type.getSimpleName());
        // setup drives create, start, postCreate, resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
