/*
 * Runs the app outside a device from the command line. main starts the BackendServer, hands its
 * base URL to the app through the "pp.api.base" system property, and then runs the nested Launch
 * test through JUnitCore so that Robolectric sets up the Android environment. Launch resolves the
 * manifest's launcher activity, starts it, prints the visible view tree and writes a PNG of the
 * decor view. The server is stopped after the run, and the exit code tells whether the run
 * succeeded.
 */
package com.elmetia.pp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.pp.server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test-compile exec:java [-Dshot=path.png]`. Starts the backend replacement, launches the
 * manifest's launcher activity under Robolectric, prints its views and saves a screenshot.
 */
public class RunApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        // The property is set before runClasses so the value already exists when Robolectric
        // starts the app.
        System.setProperty("pp.api.base", server.start());
        Result result = JUnitCore.runClasses(Launch.class);
        // Failures are only printed, not rethrown, so the server is still stopped and the exit
        // code still set.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Limiting the launcher intent to this package makes resolveActivity return the app's
            // own entry activity.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            // setup takes the activity through create, start and resume, with the launcher intent
            // as its starting intent.
            Activity activity = Robolectric.buildActivity(cls, main).setup().get();
            // Runs the tasks queued on the main looper during startup, so their effects show in
            // the printout and screenshot.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + cls.getName());
            print(root, "  ");
            // Each side is at least 1 pixel, because createBitmap rejects a zero width or height
            // when the view was never laid out.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Defaults to target/screen.png unless -Dshot gives another path.
            File file = new File(System.getProperty("shot", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }

        private static void print(View v, String indent) {
            // Invisible and gone views are skipped together with their whole subtree.
            if (v.getVisibility() != View.VISIBLE)
                return;
            String id = "";
            try {
                // Ids of 0 or below, such as View.NO_ID, print nothing. An id missing from the
                // resources makes getResourceEntryName throw a RuntimeException, which is caught
                // below.
                id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (RuntimeException unnamed) {
                // an id made in code has no name
            }
            // Text is appended in quotes only for a TextView whose text is not empty.
            String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            // Each level of children is indented by two more spaces.
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
