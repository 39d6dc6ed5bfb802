/*
 * Launches the app as the launcher would and saves a picture of the first screen it reaches. The
 * launcher activity is found through the package manager, built, and followed to the activity it
 * starts; once the backend has been asked for cities or vehicle positions and two more seconds of
 * looper time have run, the window's decor view is drawn into a bitmap and written as a PNG.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.taltaro.cityss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the backend stand-in, a location, the launcher activity through the
 * real Application, then the first screen it opens, printed and saved as target/start.png.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        setLocation(37.3886, -5.9953);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the intent's component, so the launcher activity is not named here;
        // setup takes it through create, start and resume.
        Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Waits until the launcher activity has started its successor, then takes that intent.
        waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("ciudades") || r.contains("posicionvehiculos")));
        settle(2000);
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + screen.getClass().getName() + " (screenshot target/start.png)");
        System.out.println("Requests: " + server.requests());
    }
}
