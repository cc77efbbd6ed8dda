/*
 * Runs the app outside a device: main passes the MP3 folder to the one test method through a
 * system property and runs it under JUnit, so Robolectric supplies the Android side. The test
 * fills the media provider before it creates the activity, renders the decor view to a PNG, then
 * prints the visible texts depth-first.
 */
package com.dallavan.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.host.MediaHost;
import com.dallavan.host.ServiceHost;
import com.dallavan.musicplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test; surefire does not pick it up): runs the app under Robolectric as Android
 * would create it, with the host's media provider filled from the MP3 folder given as the first
 * argument, then writes target/start.png of the window and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore creates the test class itself and passes it no arguments, so the folder
        // travels as a property; with no argument the property is the empty string.
        System.setProperty("start.music", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Must come before buildActivity, since the provider and the media info have to exist when
        // the activity first queries or plays.
        MediaHost.install(RuntimeEnvironment.getApplication(), new File(System.getProperty("start.music")));
        ServiceHost services = new ServiceHost(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        services.deliver();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // A decor view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if no target folder exists there, the
        // stream fails with FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or gone view's whole subtree is skipped, its children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
