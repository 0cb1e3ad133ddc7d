/*
 * Starts ErpServer, finds the app's launcher activity through the package manager, builds it with
 * Robolectric and waits for its background work. It then walks the window's view tree, printing
 * the visible non-empty texts, and renders the tree into a PNG. The server is stopped in the
 * finally block, so it stops even when the launch or the drawing throws.
 */
package com.pribenex.unicorn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import erp.ErpServer;

/**
 * The start: the stand-in ERP server, then the manifest's launcher activity as the device would start it. Prints the
 * texts that the first screen shows and writes a PNG of it to target/start.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ErpServer.start();
        try {
            // setPackage keeps the query to this app, so launcher activities of other installed
            // packages never match.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            // The first match is taken; with no launcher activity, get(0) throws and the test
            // fails.
            launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            // asSubclass throws ClassCastException when the resolved class is not an Activity.
            Class<? extends Activity> screen = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            Thread.sleep(1000); // the version check runs on a background thread
            // A condition that is always true makes waitFor idle the main looper once, delivering
            // what the background thread posted back during the sleep before the screen is read.
            TestApp.waitFor(() -> true);
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + screen.getName() + "; the screen shows:");
            print(root);
            // Uses the decor view's laid-out size; a zero width or height makes createBitmap throw
            // IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws when the
            // target folder is missing; PNG is lossless, so the quality of 100 has no effect.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            ErpServer.stop();
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, parent before children, so texts print in the order of the view tree;
        // buttons and edit fields are TextViews and print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
