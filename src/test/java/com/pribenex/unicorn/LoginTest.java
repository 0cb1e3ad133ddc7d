/*
 * Drives the app's first screens through Robolectric against an ErpServer that is started before
 * each test and stopped after it. A test can change the server's data before it opens a screen, so
 * that screen reads the changed data. Each test taps real views, then checks the intent the screen
 * started, or the toast, snackbar or message it shows. Every check on a started intent takes the
 * next queued one, so the order of taps and checks must match.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Change_password;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Pending_Follow_Up_Report;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;
import com.pribenex.unicorn.unicorn.selectuser.FirstActivity;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.RequisitionList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import erp.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the version check, the log-in by flag and role, and the change of passcode. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() throws Exception {
        // It starts before every test, so a test that stops the server itself still begins with it
        // running.
        ErpServer.start();
    }

    @After
    public void stopServer() {
        ErpServer.stop();
    }

    /**
     * The launcher's MAIN intent starts the version check. The check shows a dialog, and waiting
     * for that dialog to close means its result (version text, snackbar or stored version) is in
     * place before any tap.
     */
    private static FirstActivity startApp() {
        FirstActivity first = TestApp.open(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return first;
    }

    @Test
    public void sameVersionLetsTheUserOnToLoginByFlag() {
        FirstActivity first = startApp();
        // The sales button leads to Login with flag "1", and the service button leads to it with
        // flag "2".
        first.findViewById(R.id.udlbtn).performClick();
        Intent sales = shadowOf(first).getNextStartedActivity();
        assertEquals(Login.class.getName(), sales.getComponent().getClassName());
        assertEquals("1", sales.getStringExtra("flag"));
        first.findViewById(R.id.servicebtn).performClick();
        // getNextStartedActivity consumes the queue, so this call sees only the second click's
        // intent.
        assertEquals("2", shadowOf(first).getNextStartedActivity().getStringExtra("flag"));
    }

    @Test
    public void otherVersionOnTheServerAsksForAnUpdate() throws Exception {
        // The first centre's version is changed before the app opens, so the check finds a version
        // that differs from the app's own.
        ErpServer.data().getJSONArray("centres").getJSONObject(0).put("appVersion", "2.0");
        FirstActivity first = startApp();
        assertTrue(((TextView) first.findViewById(R.id.textview_version_info)).getText().toString()
                .contains("Play Store Version = 2.0"));
        // With a newer version known, the tap shows a toast and opens the store page for this
        // package, not Login.
        first.findViewById(R.id.udlbtn).performClick();
        assertEquals("Update Available, Kindly Update", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.pribenex.unicorn"));
    }

    @Test
    public void unreachableVersionServerIsSaidAndCheckedAgainOnTheTap() throws Exception {
        // With the server down before the screen opens, the version check fails.
        ErpServer.stop();
        FirstActivity first = startApp();
        assertEquals("Unable to check the app version", TestApp.snackbar(first));
        // The server is back up, so the retry on the next tap can succeed.
        ErpServer.start();
        first.findViewById(R.id.udlbtn).performClick();
        // The first tap after a failed check runs the check again and does not open Login.
        assertNull(shadowOf(first).getNextStartedActivity());
        // The tap waits for the dialog of the repeated check, so that the second tap sees its
        // result.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        first.findViewById(R.id.udlbtn).performClick();
        assertEquals(Login.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogLeavesForTheHomeScreen() {
        FirstActivity first = startApp();
        first.findViewById(R.id.exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that leaves: it starts the home screen and finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestApp.next(first).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(first.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsAndThePasscode() {
        Login login = TestApp.open(Login.class, new Intent().putExtra("flag", "1"));
        TextView user = login.findViewById(R.id.edtlogin);
        TextView passcode = login.findViewById(R.id.edtpassword);
        // Both fields are empty, so the screen does not ask the server.
        login.findViewById(R.id.loginbtn).performClick();
        TestApp.waitForMessage(login, "Please Fill In the Mandatory FIELDS");

        user.setText("ben");
        passcode.setText("wrong");
        login.findViewById(R.id.loginbtn).performClick();
        // A refused log-in clears only the passcode, keeps the user id and starts no screen.
        TestApp.waitForMessage(login, "Invalid Login");
        assertEquals("", passcode.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        passcode.setText("x");
        // Reset empties both fields.
        login.findViewById(R.id.resetbtn).performClick();
        assertEquals("", user.getText().toString());
        assertEquals("", passcode.getText().toString());
    }

    @Test
    public void salesLoginGoesToTheDueFollowUpsOrTheDashboard() {
        // The sales flag leads to two screens. A user with due follow-ups gets the report, with
        // those follow-ups (two here) in the arraylist extra. A user without them gets the
        // dashboard.
        Intent report = TestApp.login("1", "asha", "asha123");
        assertEquals(Pending_Follow_Up_Report.class.getName(), report.getComponent().getClassName());
        assertEquals(2, ((List<?>) report.getSerializableExtra("arraylist")).size());

        Intent dashboard = TestApp.login("1", "ben", "ben123");
        assertEquals(Udl_Dashboard.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void serviceLoginGoesByRole() {
        // With the service flag, the role decides the screen. The approver gets the requisition
        // list with its two requisitions, and the engineer gets the complaint list with its three
        // complaints.
        Intent approvals = TestApp.login("2", "mira", "mira123");
        assertEquals(RequisitionList.class.getName(), approvals.getComponent().getClassName());
        assertEquals(2, ((List<?>) approvals.getSerializableExtra("arraylist")).size());

        Intent complaints = TestApp.login("2", "dev", "dev123");
        assertEquals(CustomerComplaintDetail.class.getName(), complaints.getComponent().getClassName());
        assertEquals(3, ((List<?>) complaints.getSerializableExtra("arraylist")).size());
    }

    @Test
    public void approverWithoutRequisitionsIsToldSo() throws Exception {
        // The requisitions table is emptied before the log-in, so the approver's log-in stops at a
        // message and opens no list.
        ErpServer.data().put("requisitions", new JSONArray());
        Login login = TestApp.open(Login.class, new Intent().putExtra("flag", "2"));
        ((TextView) login.findViewById(R.id.edtlogin)).setText("mira");
        ((TextView) login.findViewById(R.id.edtpassword)).setText("mira123");
        login.findViewById(R.id.loginbtn).performClick();
        TestApp.waitForMessage(login, "Sorry No Dispatch Status");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWorksOnceTheLocationIsAllowedInTheSettings() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions are denied before the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        // setup() runs create, start and resume. A screen that lacks the permissions sends the
        // user to this app's details page in the settings.
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class, new Intent().putExtra("flag", "1")).setup();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Here the permissions are granted and the screen is moved through the lifecycle, as it
        // would be when the user comes back from the settings.
        screen.pause().stop().restart().resume(); // back from the settings
        // Idling the main looper runs the work that the return posted, before the fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        Login login = screen.get();
        ((TextView) login.findViewById(R.id.edtlogin)).setText("ben");
        ((TextView) login.findViewById(R.id.edtpassword)).setText("ben123");
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(login).getComponent().getClassName());
    }

    @Test
    public void passcodeDChangesThePasscodeForTheNextLogin() {
        // The passcode "d" opens the change screen, not a dashboard. The user id and centre code
        // are handed on as extras.
        Intent change = TestApp.login("1", "carl", "d");
        assertEquals(Change_password.class.getName(), change.getComponent().getClassName());
        assertEquals("carl", change.getStringExtra("userid"));
        assertEquals("udlcrm", change.getStringExtra("centcode"));

        Change_password screen = TestApp.open(Change_password.class, change);
        ((TextView) screen.findViewById(R.id.edtnewpassword)).setText("carl456");
        // A saved change leads back to Login with the user id, and Login fills the user field with
        // it.
        screen.findViewById(R.id.changebtn).performClick();
        Intent back = TestApp.next(screen);
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        assertEquals("carl", back.getStringExtra("userid"));

        Login login = TestApp.open(Login.class, back);
        assertEquals("carl", ((TextView) login.findViewById(R.id.edtlogin)).getText().toString());
        ((TextView) login.findViewById(R.id.edtpassword)).setText("carl456");
        // Only the new passcode is typed here, so reaching the dashboard shows that the server
        // keeps the change.
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(login).getComponent().getClassName());
    }
}
