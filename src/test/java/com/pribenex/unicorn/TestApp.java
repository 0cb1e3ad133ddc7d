/*
 * Helpers that drive the app's screens through Robolectric the way a user would. open clears
 * FileProvider's cached roots, grants permissions and builds an activity. login fills Login's
 * fields and clicks, and next collects the screen that follows. dashboard chains these and then
 * waits for the master data in the local database. Because the app's work runs on real threads,
 * its results reach the views only through the main looper, so waitFor's polling loop underlies
 * every wait.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import db.LocalDbHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's screens against the stand-in server (stubs/), as a user goes through them. */
public final class TestApp {

    /**
     * Only static helpers; never instantiated.
     */
    private TestApp() {
    }

    /** The ActivityManager of a phone, where the app is not debuggable: clearing a heap watch limit is refused. */
    @Implements(ActivityManager.class)
    public static class ReleaseActivityManager extends ShadowActivityManager {
        /**
         * Throws on every call, so code under test that clears the heap watch limit meets the
         * refusal; a test gets this behaviour only by naming the class among its shadows.
         */
        @Implementation
        protected void clearWatchHeapLimit() {
            throw new SecurityException("Not running a debuggable build");
        }
    }

    /** Idles the main looper until the condition holds: the app's AsyncTasks and Timers run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline is wall-clock time, counted from the call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what the worker threads posted to the main looper before checking, so a
            // condition that is already true returns after one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so the last poll before it passes still
            // counts.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of continuing to poll.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a screen with the intent its caller sends, the user having granted the permissions the app asks for. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        try {
            // FileProvider keeps its roots in a static cache that outlives a test's temporary folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // The field is private, so reflection must open it first.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field makes the test fail here instead of running with stale roots.
            throw new AssertionError(e);
        }
        // Granted before the activity is built, so permission checks made during its start already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CLEAR_APP_CACHE);
        // setup takes the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen that the activity starts, waiting for it. */
    public static Intent next(Activity activity) {
        // A one-element array lets the lambda store the intent it found. getNextStartedActivity
        // removes the intent from the queue, so successive calls return successive screens.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in through Login (flag "1" sales, "2" service) and returns the screen it goes on to. */
    public static Intent login(String flag, String user, String passcode) {
        Login login = open(Login.class, new Intent().putExtra("flag", flag));
        ((TextView) login.findViewById(R.id.edtlogin)).setText(user);
        ((TextView) login.findViewById(R.id.edtpassword)).setText(passcode);
        login.findViewById(R.id.loginbtn).performClick();
        return next(login);
    }

    /** Logs in as a sales user whom Login sends to the dashboard, opens it and waits for its master download. */
    public static Udl_Dashboard dashboard(String user, String passcode) {
        // The class is fixed here, so even if Login started another screen, its intent, with its
        // extras, would open the dashboard.
        Udl_Dashboard dashboard = open(Udl_Dashboard.class, login("1", user, passcode));
        LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication());
        waitFor(() -> !db.getLeadProgressNames().isEmpty()); // the last of the masters
        return dashboard;
    }

    /** A tap on a row of the list. */
    public static void tap(RecyclerView list, int position) {
        // getChildAt counts the laid-out children, not adapter positions; after a scroll, 0 is the
        // first row on screen, and a position past the last child gives null.
        View row = list.getChildAt(position);
        // The centre of the row in the list's coordinates: a row at left 0, width 480, top 96,
        // height 48 gives (240, 120).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the list sees a tap with no movement
        // instead of a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text that a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text that a view of a row (or any view group) shows. */
    public static String text(View view, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The device's GPS and network location turned off, with the location permission granted. */
    public static LocationManager locationOff() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return locations;
    }

    /** A camera app on the device, which answers the screen's ACTION_IMAGE_CAPTURE. */
    public static void installCamera(Activity screen) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registered so that resolving the capture intent finds an activity instead of none.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The text of the snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        // Searched from the decor view, since the snackbar is added somewhere inside the window's
        // view tree.
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a snackbar or toast with that text. */
    public static void waitForMessage(Activity activity, String message) {
        // The message is the receiver of equals, so a missing snackbar or toast gives false
        // instead of a NullPointerException; only the latest toast is compared.
        waitFor(() -> message.equals(snackbar(activity)) || message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static TextView find(View view, int id) {
        // Both id and type must match; a view with the id that is not a TextView is passed over
        // and its children are still searched.
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        // Depth-first in child order; the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
