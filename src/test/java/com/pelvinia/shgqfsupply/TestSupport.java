/*
 * Helpers for tests that drive the whole app against the local PlatformServer. Answers arrive on
 * other threads, so waitFor idles the main looper and polls a condition for up to ten seconds, and
 * answered, toast and started build on it. open, type, click and text act on screens as a user
 * would; answerPicture with MediaScanner plays the camera, gallery and crop screens; post sends
 * forms straight to the server to prepare data.
 */
package com.pelvinia.shgqfsupply;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.model.common.Config;
import com.soundcloud.android.crop.CropImageActivity;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the tests share: the stand-in server, waiting for answers, and playing the user. */
public class TestSupport {

    /** Starts the stand-in server once, at the port of the app's server setting. */
    public static void startServer() {
        // The port is read from COMMON_HEAD, so Config.init must already have run; an address
        // without a port gives -1.
        PlatformServer.start(URI.create(Config.COMMON_HEAD).getPort());
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; the deadline is checked only after the condition fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks the network threads posted, so the check sees their
            // effects.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Short sleeps let other threads work between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the request under way has its answer: its loading dialog has closed. */
    public static void answered() {
        // Works only for requests started with their loading dialog shown, as ProjectAjaxCallBack
        // closes it on success or failure; the latest dialog must be that one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for a toast and returns its text, clearing it for the next one. */
    public static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next call waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    /** Waits for the app to start this activity and returns its intent, passing over others. */
    public static Intent started(Class<? extends Activity> cls) {
        // Intents with no component, such as implicit ones, never match.
        return started(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(cls.getName()));
    }

    /** Waits for the app to start an activity with such an intent, passing over others. */
    public static Intent started(Predicate<Intent> wanted) {
        // A one-slot array, since the lambda cannot assign a captured local.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started intent off the queue, so unwanted ones are dropped
            // for good.
            next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && wanted.test(next[0]);
        });
        return next[0];
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent lets the screen read its extras; setup() runs create, start and
            // resume.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a screen with a default intent carrying no extras.
     */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Sets the text directly with no key events; text watchers still see the change.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles afterwards so work the click posted runs before the test goes on.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the camera (or the gallery) and then the crop screen for a screen that has just asked
     * for a picture, answering their results with picture files.
     */
    public static void answerPicture(Activity screen, boolean camera) throws IOException {
        // The camera writes red to the file the screen named in EXTRA_OUTPUT and answers with an
        // empty intent; the gallery writes blue to a temp file and answers with its Uri. The crop
        // screen then writes green, so the color shows which file the app ended up using.
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent pick = nextForResult(shadow, camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK);
        if (camera) {
            Uri photo = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writePicture(new File(photo.getPath()), Color.RED);
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        } else {
            File chosen = File.createTempFile("gallery", ".jpg");
            writePicture(chosen, Color.BLUE);
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        }
        Intent crop = nextForResult(shadow, null);
        // The second request, found by its null action, must be the crop screen.
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), Color.GREEN);
        // The crop result carries the output Uri back as EXTRA_OUTPUT.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** The next intent the screen started for a result with this action, passing over the others. */
    private static Intent nextForResult(ShadowActivity shadow, String action) {
        while (true) {
            // Takes started intents in order, dropping any whose action differs; a null action
            // matches only a null.
            Intent intent = shadow.getNextStartedActivityForResult().intent;
            if (intent.getAction() == null ? action == null : intent.getAction().equals(action)) {
                return intent;
            }
        }
    }

    /**
     * The device's media scanner, which the system asks for a Uri of a camera's file:// output
     * when the app targets an old SDK: it answers the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /** A device with a mounted SD card and its media scanner, as the camera screens need. */
        public static void install() {
            // Mounted storage plus a provider registered at MediaStore.AUTHORITY give the camera
            // screens the device they expect.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every method name gets the same answer: arg read as a file path, its file Uri put
            // under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // true marks the provider as loaded; the query and change methods below answer null or
            // 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Posts a form to the stand-in server, as the platform's other clients would, and returns the
     * data of its answer, which must be a success.
     */
    public static String post(String url, AjaxParams params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // The content type and the body both come from AjaxParams, so they match.
        c.setRequestProperty("Content-Type", params.getContentType());
        try (OutputStream out = c.getOutputStream()) {
            params.writeBody(out);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        // The whole answer is read as UTF-8 JSON; a status other than 1 fails with the answer as
        // message, and a missing data gives an empty string.
        JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer.optString("data");
    }

    public static String post(String url, String... keysAndValues) throws Exception {
        AjaxParams params = new AjaxParams();
        // Arguments pair up as key, value: post(url, "a", "1", "b", "2") puts two fields, and an
        // odd count indexes past the end and throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return post(url, params);
    }

    /** Writes a picture, as a camera or the crop screen would. */
    public static void writePicture(File file, int color) throws IOException {
        // A 200x200 image in one solid color, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
