/*
 * Drives the service engineer's screens end to end under Robolectric against a local ErpServer,
 * which each test starts and stops. Because of this, a test can change the server's tables, page
 * size or reachability partway through. Helpers open the complaint list through a service login,
 * tap a complaint row, press a dashboard tile by grid position, answer the latest dialog and read
 * a complaint's visit row back from the server. Most tests follow one path: list, tap, dashboard,
 * then a tile's screen, asserting on started intents, toasts and the rows the server stored.
 * Static fields on CustomerComplaintDetail and Questionare hold the selected complaint and are
 * checked directly.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.serivces_detail.AMC_CMC;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.PaymentReceived;
import com.pribenex.unicorn.unicorn.serivces_detail.Questionare;
import com.pribenex.unicorn.unicorn.serivces_detail.Requisition;
import com.pribenex.unicorn.unicorn.serivces_detail.ServicesDashboard;
import com.pribenex.unicorn.unicorn.serivces_detail.Status;
import com.pribenex.unicorn.unicorn.serivces_detail.UploadImage;
import com.pribenex.unicorn.unicorn.serivces_detail.VisitDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import erp.ErpServer;
import model.EnquiryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engineer's service jobs: complaint list, questionnaire, service dashboard, visit detail, upload, AMC/CMC, status. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void startServer() throws Exception {
        // Started for every test so that a test can stop it to cut the connection and start it
        // again later.
        ErpServer.start();
    }

    @After
    public void stopServer() {
        ErpServer.stop();
    }

    /** The complaint list that a service login opens. */
    private static CustomerComplaintDetail complaintList(String user, String passcode) {
        // The intent produced by a login of type "2" is handed to open, which builds the complaint
        // list screen from it.
        return TestApp.open(CustomerComplaintDetail.class, TestApp.login("2", user, passcode));
    }

    /** Taps the row of the complaint in the list (a tap reaches the list's touch listener) and returns the next screen. */
    private static Intent tapComplaint(CustomerComplaintDetail list, String compNo) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView1);
        // Walks adapter positions rather than attached children, because a RecyclerView only lays
        // out rows near the visible area; scrolling to i and running the looper puts row i on
        // screen so findViewByPosition can return it.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            TestApp.waitFor(() -> true);
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (compNo.equals(((TextView) row.findViewById(R.id.complaint_num)).getText().toString())) {
                // The tap goes by child index, since the touch listener works on attached views;
                // the activity it starts is the screen chosen for that complaint.
                TestApp.tap(rows, rows.indexOfChild(row));
                return TestApp.next(list);
            }
        }
        // Reached only when no laid-out row shows that complaint number.
        throw new AssertionError("no row " + compNo);
    }

    @SuppressWarnings("unchecked")
    private static String compNos(Intent listIntent) {
        StringBuilder s = new StringBuilder();
        for (EnquiryItem e : (ArrayList<EnquiryItem>) listIntent.getSerializableExtra("arraylist")) {
            s.append(e.getCompNo()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void complaintListPagesAndDials() throws Exception {
        CustomerComplaintDetail list = complaintList("dev", "dev123");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView1);
        // With the default page size, the dev login sees three complaints.
        assertEquals(3, rows.getAdapter().getItemCount());
        // A long click on the mobile number starts an ACTION_DIAL intent, which only opens the
        // dialer with the number filled in.
        rows.getChildAt(0).findViewById(R.id.mobileNo1).performLongClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000002", dial.getDataString());

        // A page size of 2 splits the three complaints into CP2001 CP2002 on page 1 and CP2003 on
        // page 2; clickcount carries the one-based page number in the intent.
        ErpServer.data().put("pageSize", 2);
        list.findViewById(R.id.fabnext).performClick();
        Intent page2 = TestApp.next(list);
        assertEquals(2, page2.getIntExtra("clickcount", 0));
        assertEquals("CP2003", compNos(page2));
        // Each page is a new activity built from its intent, so previous and next are each tried
        // from a fresh copy of page 2.
        list = TestApp.open(CustomerComplaintDetail.class, page2);
        list.findViewById(R.id.fabprevious).performClick();
        assertEquals("CP2001 CP2002", compNos(TestApp.next(list)));
        list = TestApp.open(CustomerComplaintDetail.class, page2);
        // Page 3 would start at a fourth complaint that does not exist, so the list shows a
        // message instead of starting a screen.
        list.findViewById(R.id.fabnext).performClick();
        TestApp.waitForMessage(list, "Sorry No Complaints");
    }

    @Test
    public void unfilledQuestionnaireIsAskedAndSavedThenTheDashboardOpens() throws Exception {
        CustomerComplaintDetail list = complaintList("dev", "dev123");
        // CP2001 already has a questionnaire on the server, so the tap goes straight to the
        // dashboard.
        assertEquals(ServicesDashboard.class.getName(), tapComplaint(list, "CP2001").getComponent().getClassName());

        list = complaintList("dev", "dev123");
        // CP2002 has none, so the questionnaire comes first; the tap has also copied that
        // complaint's fields into static selected fields of the list class.
        Intent ask = tapComplaint(list, "CP2002");
        assertEquals(Questionare.class.getName(), ask.getComponent().getClassName());
        assertEquals("CU01", CustomerComplaintDetail.selectedCustCode);
        assertEquals("Green Leaf Clinic", CustomerComplaintDetail.selectedCustName);
        assertEquals("9800000001", CustomerComplaintDetail.selectedMobile);
        assertEquals("Pune", CustomerComplaintDetail.selectedCity);
        assertEquals("Service", CustomerComplaintDetail.selectedCompType);
        assertEquals("AMC", CustomerComplaintDetail.selectedServiceHead);
        assertEquals("SN-1204", CustomerComplaintDetail.selectedCompUnsn);
        assertEquals(101, CustomerComplaintDetail.selectedItId);

        Questionare q = TestApp.open(Questionare.class, ask);
        assertEquals("CP2002", ((TextView) q.findViewById(R.id.complaint_num)).getText().toString());
        ((TextView) q.findViewById(R.id.visit_cost)).setText("1000");
        ((TextView) q.findViewById(R.id.service_tax_per)).setText("18");
        ((TextView) q.findViewById(R.id.service_tax_amt)).setText("180");
        // Submitting stores the form on the server and moves on to the dashboard; the tax percent
        // is also kept in a static field.
        q.findViewById(R.id.submit).performClick();
        assertEquals(ServicesDashboard.class.getName(), TestApp.next(q).getComponent().getClassName());
        JSONObject saved = ErpServer.find("questionnaires", "compNo", "CP2002");
        assertEquals("1000", saved.getString("visitCost"));
        assertEquals("180", saved.getString("serviceTaxAmt"));
        assertEquals("18", Questionare.sharedServiceTaxPercent);

        // Once the questionnaire is saved, the same complaint opens the dashboard directly.
        list = complaintList("dev", "dev123");
        assertEquals(ServicesDashboard.class.getName(), tapComplaint(list, "CP2002").getComponent().getClassName());
    }

    /** The service dashboard of the complaint, reached by a tap in the complaint list, with the location allowed. */
    private static ServicesDashboard dashboard(String compNo) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, an enabled network provider and a last known fix at 18.52, 73.85 are set
        // before the screen is built, so a location is already there when the dashboard starts;
        // check-in sends this latitude unless a newer fix arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Intent intent = tapComplaint(complaintList("dev", "dev123"), compNo);
        assertEquals(ServicesDashboard.class.getName(), intent.getComponent().getClassName());
        return TestApp.open(ServicesDashboard.class, intent);
    }

    /**
     * Clicks the grid item at the position, with no view and an id equal to the position, and
     * returns the activity it started. It returns null when the tile acts in place, as check-in
     * (0) and complete (5) do.
     */
    private static Intent tile(ServicesDashboard dash, int position) {
        GridView grid = (GridView) dash.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        return shadowOf(dash).getNextStartedActivity();
    }

    private static void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Maps the label to a button: "No" presses BUTTON_POSITIVE and any other label presses
        // BUTTON_NEGATIVE, so a mistyped label acts as "Yes".
        dialog.getButton(button.equals("No") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Wraps the checked exception so the lookup can be used inside waitFor lambdas; tests poll its
     * length until the check-in row appears.
     */
    private static JSONObject visit(String compNo) {
        try {
            return ErpServer.find("visits", "compNo", compNo);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dashboardChecksInOpensTheTilesAndCompletesTheVisit() throws Exception {
        ServicesDashboard dash = dashboard("CP2001");
        // With the server down, completing the visit (tile 5, then Yes) reports lost connectivity.
        ErpServer.stop();
        tile(dash, 5);
        answer("Yes");
        TestApp.waitForMessage(dash, "No INTERNET CONNECTIVITY");
        ErpServer.start();
        // Tile 0 checks in by posting a visit row with the unit serial and the last known
        // latitude; the post is asynchronous, hence the wait.
        tile(dash, 0);
        TestApp.waitFor(() -> visit("CP2001").length() > 0);
        assertEquals("SN-7781", visit("CP2001").getString("compUnsn"));
        assertEquals("18.52", visit("CP2001").getString("latitude"));
        // Tiles 1 to 4 each start their own screen.
        assertEquals(VisitDetail.class.getName(), tile(dash, 1).getComponent().getClassName());
        assertEquals(Requisition.class.getName(), tile(dash, 2).getComponent().getClassName());
        assertEquals(PaymentReceived.class.getName(), tile(dash, 3).getComponent().getClassName());
        assertEquals(UploadImage.class.getName(), tile(dash, 4).getComponent().getClassName());

        // Completing the visit before any visit detail is stored is refused.
        tile(dash, 5);
        answer("Yes");
        TestApp.waitForMessage(dash, "First Enter the Visit Detail");
        // The visit row is edited on the server instead of through the form; after this, the same
        // completion succeeds.
        visit("CP2001").put("visitDetail", "Element replaced").put("compStatus", "Closed");
        // Back answered with Yes completes the visit, closes the complaint on the server and
        // reopens the list without CP2001.
        dash.onBackPressed();
        answer("Yes");
        TestApp.waitForMessage(dash, "Visit of Complaint No CP2001 Completed");
        assertEquals("Closed", ErpServer.find("complaints", "no", "CP2001").getString("status"));
        assertEquals("CP2002 CP2003", compNos(TestApp.next(dash)));

        // A dashboard built from an empty intent still offers the home button, and answering No
        // leads back to the complaint list.
        dash = TestApp.open(ServicesDashboard.class, new Intent());
        dash.findViewById(R.id.homebutton).performClick();
        answer("No");
        assertEquals(CustomerComplaintDetail.class.getName(), TestApp.next(dash).getComponent().getClassName());
    }

    @Test
    public void checkInSendsTheLatestPlaceWithItsWholeAddress() throws Exception {
        ServicesDashboard dash = dashboard("CP2001");
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Plot 4 & 5");
        address.setAddressLine(1, "Lane #2");
        address.setAddressLine(2, "Nashik");
        // The geocoder is a private field of the dashboard, so reflection is used to give its
        // shadow a canned address.
        Field geocoder = ServicesDashboard.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(dash)).setFromLocation(Collections.singletonList(address));
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(19.99);
        moved.setLongitude(73.78);
        // A location update at 19.99 replaces the last known fix, and running the looper delivers
        // it before check-in.
        shadowOf((LocationManager) dash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        TestApp.waitFor(() -> true);
        tile(dash, 0);
        TestApp.waitFor(() -> visit("CP2001").length() > 0);
        assertEquals("19.99", visit("CP2001").getString("latitude"));
        // The address lines arrive joined by commas with & and # intact, characters that split or
        // end parts of a URL, so this guards how the location travels to the server.
        assertEquals("Plot 4 & 5,Lane #2,Nashik", visit("CP2001").getString("location"));
    }

    @Test
    public void emptyComplaintListIsAskedForAgainUntilItHasRows() throws Exception {
        ServicesDashboard dash = dashboard("CP2001");
        // Keeps the real table to put back once the empty replies have been seen.
        JSONArray complaints = ErpServer.table("complaints");
        ErpServer.data().put("complaints", new JSONArray());
        // Back answered with No asks the server for the complaint list again instead of completing
        // the visit.
        dash.onBackPressed();
        answer("No");
        TestApp.waitForMessage(dash, "Sorry No record FOUND");
        int asked = ShadowDialog.getShownDialogs().size(); // each request shows its progress dialog
        // Two more progress dialogs mean the screen asked again at least twice on its own after
        // the empty answer.
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().size() >= asked + 2);
        // With the rows back, a later retry gets them and starts the list.
        ErpServer.data().put("complaints", complaints);
        assertEquals(CustomerComplaintDetail.class.getName(), TestApp.next(dash).getComponent().getClassName());
    }

    @Test
    public void closedScreensStopTheirLocationUpdatesAndRetries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A VisitDetail is built and destroyed first, so any location listener it registered must
        // also be gone by the later check.
        Robolectric.buildActivity(VisitDetail.class).setup().destroy();
        // The dashboard is built without an intent, and the empty complaints table makes it keep
        // retrying.
        ActivityController<ServicesDashboard> screen = Robolectric.buildActivity(ServicesDashboard.class).setup();
        ErpServer.data().put("complaints", new JSONArray());
        screen.get().onBackPressed();
        answer("No");
        TestApp.waitForMessage(screen.get(), "Sorry No record FOUND");
        int shown = ShadowDialog.getShownDialogs().size();
        // After destroy, no location listener may remain; the sleep lets any scheduled retry come
        // due, and an unchanged dialog count shows none ran.
        screen.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Thread.sleep(3000);
        TestApp.waitFor(() -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void visitDetailAfterTheCheckInSavesTheVisitWithItsItems() throws Exception {
        // A questionnaire row for CP2002 makes the tap go to the dashboard instead of the
        // questionnaire.
        ErpServer.table("questionnaires").put(new JSONObject().put("compNo", "CP2002").put("userid", "dev"));
        ErpServer.find("installations", "unsn", "SN-7002").put("unsn", ""); // a unit without a serial
        ServicesDashboard dash = dashboard("CP2002");
        VisitDetail vd = TestApp.open(VisitDetail.class, tile(dash, 1));
        // Before check-in the form refuses to go on, yet its local database named unicorn already
        // exists.
        TestApp.waitForMessage(vd, "Please Check In First");
        assertTrue(vd.getDatabasePath("unicorn").exists());

        tile(dash, 0);
        TestApp.waitFor(() -> visit("CP2002").length() > 0);
        vd = TestApp.open(VisitDetail.class, tile(dash, 1));
        Spinner items = (Spinner) vd.findViewById(R.id.spin_item_detail);
        Spinner compStatus = (Spinner) vd.findViewById(R.id.spin_complaint_status);
        Spinner serviceStatus = (Spinner) vd.findViewById(R.id.spin_service_status);
        // The spinners fill asynchronously: three items, and four choices in each status list.
        TestApp.waitFor(() -> items.getCount() == 3 && compStatus.getCount() == 4 && serviceStatus.getCount() == 4);
        assertEquals("Green Leaf Clinic", TestApp.text(vd, R.id.customer_name));
        assertEquals("CU01", TestApp.text(vd, R.id.customer_code));
        assertEquals("Service", TestApp.text(vd, R.id.complaint_type));
        // Confirming with position 2 selected is refused with a prompt to select an item.
        items.setSelection(2);
        vd.findViewById(R.id.sr_confirm).performClick();
        TestApp.waitForMessage(vd, "Select the item before confirming");

        ((TextView) vd.findViewById(R.id.visit_detail)).setText("Recline motor checked");
        ((TextView) vd.findViewById(R.id.root_cause)).setText("Worn gear");
        // With corrective action and both statuses still unset, saving is refused as incomplete.
        vd.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(vd, "Please Fill in the MANDATORY FIELDS");
        ((TextView) vd.findViewById(R.id.corrective_action)).setText("Gear replaced & oiled");
        // Position 3 in each status spinner is the choice stored as Closed and Completed.
        compStatus.setSelection(3);
        serviceStatus.setSelection(3);
        // All fields are filled but no item is confirmed, so saving asks for a confirmation first.
        vd.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(vd, "Please Confirm the details before saving");

        // Selecting item 1 fills its serial number field asynchronously; confirming then adds
        // exactly one row to the confirmed list.
        items.setSelection(1);
        VisitDetail form = vd;
        TestApp.waitFor(() -> TestApp.text(form, R.id.serial_number).equals("DC20-0042"));
        vd.findViewById(R.id.sr_confirm).performClick();
        assertEquals(1, ((ListView) vd.findViewById(R.id.sr_no_confirm)).getAdapter().getCount());
        // A save that cannot reach the server reports Record Not Saved, and the same form is used
        // again afterwards.
        ErpServer.stop();
        vd.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(vd, "Record Not Saved");
        ErpServer.start();
        ErpServer.table("visits").put(new JSONObject().put("compNo", "CP2002")); // the check-in, again
        vd.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(vd, "Record Saved");
        // The stored visit carries the confirmed item with its item id, the complaint's unit
        // serial and the serial filled in by the selection.
        JSONObject saved = visit("CP2002");
        assertEquals("Gear replaced & oiled", saved.getString("corrAction"));
        assertEquals("Closed", saved.getString("compStatus"));
        assertEquals("Completed", saved.getString("serviceStatus"));
        JSONObject item = saved.getJSONArray("items").getJSONObject(0);
        assertEquals("101", item.getString("itemId"));
        assertEquals("SN-1204", item.getString("unsn"));
        assertEquals("DC20-0042", item.getString("srNo"));
    }

    @Test
    public void visitDetailSaysWhenTheServerCannotBeReached() throws Exception {
        // The intent is taken while the server is up; stopping the server before the screen opens
        // makes the form's first load fail.
        Intent form = tile(dashboard("CP2001"), 1);
        ErpServer.stop();
        TestApp.waitForMessage(TestApp.open(VisitDetail.class, form), "No INTERNET CONNECTIVITY");
    }

    @Test
    @Config(shadows = TestApp.ReleaseActivityManager.class)
    public void uploadNeedsAPhotoOfTheChosenDocumentAndTellsAFailedUpload() throws Exception {
        UploadImage up = TestApp.open(UploadImage.class, tile(dashboard("CP2001"), 4));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.installCamera(up);
        // A cancelled capture for the sales invoice leaves no photo, so uploading is refused.
        up.findViewById(R.id.salesInvoice).performClick();
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        up.findViewById(R.id.up).performClick();
        TestApp.waitForMessage(up, "Click the image before uploading");

        // Low memory is reported before the service report capture; the later assertion checks
        // that the app's user data is not cleared in that state.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        ActivityManager am = (ActivityManager) up.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(low);
        up.findViewById(R.id.serviceReport).performClick();
        Intent shot = shadowOf(up).getNextStartedActivityForResult().intent;
        // The screen has created the capture's target file before starting the camera; every file
        // in the pictures folder is overwritten with a small real JPEG, as a camera would do.
        for (File photo : up.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(up).receiveResult(shot, Activity.RESULT_OK, null);
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        // With a photo taken but no server, the upload fails with a message.
        ErpServer.stop();
        up.findViewById(R.id.up).performClick();
        TestApp.waitForMessage(up, "Image Not Uploaded");
    }

    @Test
    public void uploadImageSendsThePhotoOfTheChosenDocument() throws Exception {
        ServicesDashboard dash = dashboard("CP2001");
        UploadImage up = TestApp.open(UploadImage.class, tile(dash, 4));
        // The header fields show the customer of the tapped complaint.
        assertEquals("Sunrise Dental Care", TestApp.text(up, R.id.customer_name));
        assertEquals("CU02", TestApp.text(up, R.id.customer_code));
        assertEquals("9800000002", TestApp.text(up, R.id.mobile_num));
        assertEquals("Nashik", TestApp.text(up, R.id.city));
        assertEquals("Breakdown", TestApp.text(up, R.id.complaint_type));
        // Uploading before any photo is taken is refused.
        up.findViewById(R.id.up).performClick();
        TestApp.waitForMessage(up, "Click the image before uploading");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestApp.installCamera(up);
        up.findViewById(R.id.serviceReport).performClick();
        Intent shot = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The target file exists once the capture intent is started, so photos[0] is where the
        // camera would write.
        File[] photos = up.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(up).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        // The toast names the file from the customer code, the complaint number and a numeric
        // part; the server stores flag "2" and a byte count above zero.
        up.findViewById(R.id.up).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Image CU02_CP2001_\\d+\\.jpg Uploaded Successfully"));
        JSONObject image = ErpServer.table("images").getJSONObject(0);
        assertEquals("2", image.getString("flag"));
        assertTrue(image.getInt("bytes") > 0);
    }

    @Test
    public void amcCmcPageLoadsAndItsLinksReachTheApp() throws Exception {
        CustomerComplaintDetail list = complaintList("dev", "dev123");
        list.findViewById(R.id.amc).performClick();
        // The AMC/CMC screen puts a WebView as the first child of its content view.
        AMC_CMC amc = TestApp.open(AMC_CMC.class, TestApp.next(list));
        WebView web = (WebView) ((ViewGroup) amc.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL carries flag 0, the centre code and the logged-in user.
        assertTrue(url.contains("amccmccontract.jsp?flag=0&centrecode=udlcrm&userid=dev"));
        String page;
        // The page is fetched from the test server over HTTP and read whole, since the \A
        // delimiter matches only at the start of input.
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            page = in.next();
        }
        // Page links call methods of the object exposed to JavaScript as Android; the regex finds
        // each call with its two quoted arguments and replays them in page order through
        // reflection.
        Object android = shadowOf(web).getJavascriptInterface("Android");
        Matcher link = Pattern.compile("Android\\.(addToContact|sendEmail)\\('([^']*)', '([^']*)'\\)").matcher(page);
        assertTrue(link.find());
        // The first link starts a VIEW intent to the WhatsApp send address, with the phone number
        // prefixed by 91 and the contract in the text.
        call(android, link.group(1), link.group(2), link.group(3));
        Intent whatsApp = shadowOf(amc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertTrue(whatsApp.getDataString().startsWith("http://api.whatsapp.com/send?phone=919800000001&text=AMC AMC501"));
        assertTrue(link.find());
        // The second link starts an ACTION_SEND mail with the customer's address as the first
        // recipient.
        call(android, link.group(1), link.group(2), link.group(3));
        Intent mail = shadowOf(amc).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("care@cu01.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Even when the refreshed list is empty, the home button shows the message and still
        // starts the complaint list.
        ErpServer.data().put("complaints", new JSONArray());
        amc.findViewById(R.id.homebutton).performClick();
        TestApp.waitForMessage(amc, "Sorry No record FOUND");
        assertEquals(CustomerComplaintDetail.class.getName(), TestApp.next(amc).getComponent().getClassName());
    }

    /**
     * getMethod finds only a public method taking two Strings; setAccessible lets invoke reach it
     * even when the declaring class is not public.
     */
    private static void call(Object target, String method, String a, String b) throws Exception {
        Method m = target.getClass().getMethod(method, String.class, String.class);
        m.setAccessible(true);
        m.invoke(target, a, b);
    }

    @Test
    public void requisitionStatusListsTheEngineersRequisitionsByPage() throws Exception {
        // A login with no requisitions gets a message and no new screen.
        CustomerComplaintDetail list = complaintList("eli", "eli123");
        list.findViewById(R.id.reqStatus).performClick();
        TestApp.waitForMessage(list, "Sorry No Requisition Status");

        // A page size of 3 over four requisitions leaves one for page 2; RQ3002 is marked approved
        // so that its approved quantity shows.
        ErpServer.data().put("pageSize", 3);
        ErpServer.find("requisitions", "no", "RQ3002").put("approved", "Yes").put("approvedBy", "mira");
        list = complaintList("dev", "dev123");
        list.findViewById(R.id.reqStatus).performClick();
        Status status = TestApp.open(Status.class, TestApp.next(list));
        RecyclerView rows = (RecyclerView) status.findViewById(R.id.recyclerView1);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Each row shows the requisition number, the part and who it is pending on.
        View first = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("RQ3001", ((TextView) first.findViewById(R.id.req_no)).getText().toString());
        assertEquals("Heating Element", ((TextView) first.findViewById(R.id.part_name)).getText().toString());
        assertEquals("Mira Shah", ((TextView) first.findViewById(R.id.pending_on)).getText().toString());
        // Position 2 may be off screen, so it is scrolled into view and laid out before it is
        // read.
        rows.scrollToPosition(2);
        TestApp.waitFor(() -> true);
        View third = rows.getLayoutManager().findViewByPosition(2);
        assertEquals("RQ3002 1", ((TextView) third.findViewById(R.id.req_no)).getText() + " "
                + ((TextView) third.findViewById(R.id.manager_appr_qty)).getText());

        // Next starts page 2 with clickcount 2, which holds only RQ3000 with both approved
        // quantities and its approver.
        status.findViewById(R.id.fabnext).performClick();
        Intent page2 = TestApp.next(status);
        assertEquals(2, page2.getIntExtra("clickcount", 0));
        status = TestApp.open(Status.class, page2);
        rows = (RecyclerView) status.findViewById(R.id.recyclerView1);
        assertEquals(1, rows.getAdapter().getItemCount());
        View approved = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("RQ3000", ((TextView) approved.findViewById(R.id.req_no)).getText().toString());
        assertEquals("1", ((TextView) approved.findViewById(R.id.asi_appr_qty)).getText().toString());
        assertEquals("1|Mira Shah", ((TextView) approved.findViewById(R.id.manager_appr_qty)).getText() + "|"
                + ((TextView) approved.findViewById(R.id.manager_appr_by)).getText());
        // A third page has no rows and yields a message.
        status.findViewById(R.id.fabnext).performClick();
        TestApp.waitForMessage(status, "Sorry No record FOUND");
    }
}
