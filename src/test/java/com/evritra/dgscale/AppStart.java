/*
 * Launches the app in Robolectric the way the home-screen launcher would, then reports what the
 * first real screen shows. launch resolves the MAIN/LAUNCHER intent for the app's own package and
 * builds that activity. It answers any permission request with a grant, runs the main looper
 * briefly and builds the activity started last, through startNext. start prints that screen's
 * class name and its visible texts through the recursive printTexts. It then draws the decor view
 * into a bitmap and writes it as a PNG, or prints why native graphics could not draw it.
 */
package com.evritra.dgscale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does: MyApplication, then the manifest's MAIN/LAUNCHER activity, then
 * the first real screen it opens. Run it alone to see that screen's texts and a PNG of it:
 * mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        try {
            // The bitmap takes the decor view's laid-out size. A zero width or height makes
            // createBitmap throw, and the catch below reports that instead of failing the test.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/start-screen.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No PNG: native graphics can't draw here (" + e + ")");
        }
    }

    /** Opens the launcher activity, grants the location permission when it asks for it, and follows it to the next screen. */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Setting the explicit component gives the built activity the same intent a launcher would
        // deliver.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // Class.forName loads the class the manifest names, and asSubclass throws
        // ClassCastException if it is not an Activity. setup drives it through create, start and
        // resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // The last requested permission is non-null only if the activity asked during setup.
        // Robolectric shows no system dialog, so the grant is recorded on the shadow and the
        // result callback is delivered by hand with request code 0.
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            shadowOf(splash).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Ten milliseconds of looper time runs work posted with short delays. startNext then needs
        // the splash to have called startActivity, or it has no intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return startNext(splash);
    }

    /**
     * Walks the view tree depth first, printing each shown TextView that has text, indented two
     * spaces. Buttons and edit fields print too, since they extend TextView.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
