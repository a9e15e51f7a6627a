/*
 * Runs the app's start screen headless and reports what it shows. The launcher activity's class
 * comes from the manifest's launch intent, so the code never names it. After setup, the main
 * looper is idled so posted work shows up before the visible view tree is printed depth first. The
 * window is then laid out and drawn at a fixed size into a PNG, and any failure in that step is
 * reported without failing the run.
 */
package com.evberix.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command (not part of the test run): starts the
 * manifest's launcher activity in Robolectric, prints what its screen shows and saves a
 * screenshot to target/home.png where the machine can draw one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenExample {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and then the next statement throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Runs work posted during setup, so text filled in after creation is present when the
        // screen is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + launch.getComponent().getShortClassName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        try {
            // Exact measure specs force the window to 1080×1920 whatever its content wants, the
            // same size as the bitmap, so the drawing fills the image.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and its folder must already exist or
            // FileOutputStream throws, which the catch below reports.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as a missing native graphics library, so
            // the run still passes without an image.
            System.out.println("no screenshot on this machine: " + e);
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so children of a gone layout are
        // never printed, even when they are marked visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so it has to be checked first; buttons are tagged and printed
        // even with empty text.
        if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
