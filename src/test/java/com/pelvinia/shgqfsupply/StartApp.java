/*
 * Boots the app the way a launcher tap would and records the first screen it shows.
 */
package com.pelvinia.shgqfsupply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as a device would: the stand-in server first, then Robolectric builds
 * ProjectApplication and the activity the manifest's launcher filter names, and this writes a
 * picture of that screen to target/start.png and prints the texts on it. The README's start command runs it; it is not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The server comes first so requests the first screen makes while being set up find it
        // listening.
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up from the manifest, so this follows whichever one the
        // filter names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs main-thread work posted during setup, such as answers already delivered, before
        // drawing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // setup() lays the window out; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getSimpleName() + " shown, picture in target/start.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Buttons and text fields are TextViews too; hidden or empty ones print nothing, and a
        // TextView is a leaf, so the walk stops there.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
