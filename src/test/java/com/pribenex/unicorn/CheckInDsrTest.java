/*
 * Drives the sales check-in and daily sales report screens under Robolectric against ErpServer.
 * Each test checks the intents a screen starts, the messages it shows and the rows the server
 * stores. Screens are chained by opening the next activity from the intent the previous one
 * produced, so the extras passed between screens are checked along the way. Stored rows are read
 * back with last, and expected dates come from the two today helpers, one per format the screens
 * use.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.CheckIn;
import com.pribenex.unicorn.unicorn.sale.CheckInList;
import com.pribenex.unicorn.unicorn.sale.Dsr_Entry;
import com.pribenex.unicorn.unicorn.sale.Dsr_Report;
import com.pribenex.unicorn.unicorn.sale.Dsr_datselect;
import com.pribenex.unicorn.unicorn.sale.Enquiry;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import erp.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the day's check-ins, the check-in at a customer, the DSR entry and the DSR report. */
@RunWith(RobolectricTestRunner.class)
public class CheckInDsrTest {

    /**
     * JUnit creates a new instance of the class for each test, so these fields are fresh for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The location service whose shadow lets tests switch providers, inject fixes and inspect the
     * registered listeners.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Started before each test so the screens have a server to reach; tests that need a
        // failing request stop it partway through.
        ErpServer.start();
        // Location access is granted by default; the permission test revokes it itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // All providers start enabled, so check-in only shows its GPS prompt when a test turns
        // them off.
        location(true);
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that failed partway.
        ErpServer.stop();
    }

    @Test
    public void dsrEntryTileListsTodaysCheckInsAndLeadsOnToCheckIn() {
        // Logging in through the dashboard gives the test the grid that holds the DSR tiles.
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 2, 2); // DSR Entry
        // The DSR Entry tile must lead to the day's check-in list rather than straight to the DSR
        // form.
        Intent toList = TestApp.next(dashboard);
        assertEquals(CheckInList.class.getName(), toList.getComponent().getClassName());
        CheckInList list = TestApp.open(CheckInList.class, toList);
        RecyclerView rows = list.findViewById(R.id.checkInRecyclerView);
        // Exactly one row is expected, and its customer, code and time-in are joined into one
        // string so a mismatch shows all three.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("Sunrise Dental Care|CU02|09:30", TestApp.text(row, R.id.customer_name) + "|" + TestApp.text(row, R.id.cust_code)
                + "|" + TestApp.text(row, R.id.time_in));
        // A long press on the second mobile field must open the dialer with the number rather than
        // place a call.
        row.findViewById(R.id.mobileNo2).performLongClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:9800000012", dial.getAction() + " " + dial.getDataString());
        list.findViewById(R.id.checkinbtn).performClick();
        assertEquals(CheckIn.class.getName(), TestApp.next(list).getComponent().getClassName());
    }

    @Test
    public void checkInAtAFoundCustomerSendsTheLocationAndOpensTheDsrEntry() throws Exception {
        // Only a login is needed here, because CheckIn is opened directly with its extras.
        TestApp.login("1", "ben", "ben123");
        CheckIn checkIn = TestApp.open(CheckIn.class, new Intent().putExtra("code", "ben").putExtra("centcode", "udlcrm"));
        ((TextView) checkIn.findViewById(R.id.edttxt_enq_search)).setText("green");
        checkIn.findViewById(R.id.enq_searchbtn).performClick();
        Intent toSearch = TestApp.next(checkIn);
        // The search must carry flag 6, and tapping its first result must lead back to CheckIn
        // with the customer filled in.
        assertEquals("6", toSearch.getStringExtra("flag"));
        Search_Enquiry search = TestApp.open(Search_Enquiry.class, toSearch);
        TestApp.tap(search.findViewById(R.id.recyclerView1), 0);
        CheckIn picked = TestApp.open(CheckIn.class, TestApp.next(search));
        // Searching "green" must find exactly the customer whose four fields are checked here.
        assertEquals("Green Leaf Clinic|CU01|9800000001|Pune", TestApp.text(picked, R.id.edttxt_enq_cust) + "|"
                + TestApp.text(picked, R.id.edttxt_enq_code) + "|" + TestApp.text(picked, R.id.edttxt_enq_mobile) + "|"
                + TestApp.text(picked, R.id.edttxt_enq_city));

        // The fix is injected through the passive provider and the main looper is idled so the
        // listener has a position before Next is pressed; the saved row must then hold these
        // coordinates.
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        picked.findViewById(R.id.enq_nxtbttn).performClick();
        // The success message must appear before the screen moves on to the DSR entry.
        TestApp.waitForMessage(picked, "Checked In Successfully");
        Intent toDsr = TestApp.next(picked);
        assertEquals(Dsr_Entry.class.getName(), toDsr.getComponent().getClassName());
        assertEquals("CU01|Green Leaf Clinic|Ravi Das|9800000101", toDsr.getStringExtra("sledcode") + "|"
                + toDsr.getStringExtra("sledname") + "|" + toDsr.getStringExtra("cont_person") + "|"
                + toDsr.getStringExtra("mob"));
        // The newest stored check-in must hold the user, the customer code, the injected
        // coordinates and today's date in day-month-year form.
        JSONObject saved = last("checkIns");
        assertEquals("ben|CU01|18.52|73.85|" + today("dd-MM-yyyy"), saved.getString("userid") + "|"
                + saved.getString("custCode") + "|" + saved.getString("latitude") + "|" + saved.getString("longitude")
                + "|" + saved.getString("date"));
    }

    @Test
    public void checkInChecksTheSearchTheCustomerAndTheLocation() throws Exception {
        TestApp.login("1", "ben", "ben123");
        // An empty intent means no search text and no customer, so both buttons must refuse to go
        // on.
        CheckIn checkIn = TestApp.open(CheckIn.class, new Intent());
        checkIn.findViewById(R.id.enq_searchbtn).performClick();
        TestApp.waitForMessage(checkIn, "Please Input Searching Element");
        checkIn.findViewById(R.id.enq_nxtbttn).performClick();
        TestApp.waitForMessage(checkIn, "Please Fill in the MANDATORY FIELDS by SEARCHING the customer");

        // With every provider off, Next must ask to enable GPS instead of saving.
        location(false);
        CheckIn gpsOff = TestApp.open(CheckIn.class, checkInIntent("CU01", "Green Leaf Clinic", "Pune", "9800000001"));
        gpsOff.findViewById(R.id.enq_nxtbttn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the failed attempts above ran in this test, so a count of one shows the table is
        // unchanged and nothing was saved while GPS was off.
        assertEquals(1, ErpServer.data().getJSONArray("checkIns").length());

        location(true);
        // CU99 is a code the server does not know, so the check-in is refused and no next screen
        // starts.
        CheckIn unknown = TestApp.open(CheckIn.class, checkInIntent("CU99", "Nobody", "Pune", "9800000099"));
        unknown.findViewById(R.id.enq_nxtbttn).performClick();
        TestApp.waitForMessage(unknown, "Invalid Customer");
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void checkInStopsItsLocationUpdatesWhenClosed() {
        // setup runs create, start and resume, and after that the screen must be a registered
        // location listener.
        ActivityController<CheckIn> checkIn = Robolectric.buildActivity(CheckIn.class, new Intent()).setup();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(checkIn.get()));
        // Going through pause, stop and destroy must unregister it, or the location service would
        // keep a reference to a destroyed activity.
        checkIn.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(checkIn.get()));
    }

    @Test
    public void dsrEntrySavesTheVisitAndGoesOnToCreateTheEnquiry() throws Exception {
        TestApp.dashboard("ben", "ben123");
        Dsr_Entry dsr = TestApp.open(Dsr_Entry.class, checkInIntent("CU01", "Green Leaf Clinic", "Pune", "9800000001"));
        AutoCompleteTextView product = dsr.findViewById(R.id.edttxt_enq_pro_code);
        // The product suggestions arrive asynchronously, so the test waits until the adapter is
        // set before counting its three entries.
        TestApp.waitFor(() -> product.getAdapter() != null);
        assertEquals(3, product.getAdapter().getCount());
        ((Spinner) dsr.findViewById(R.id.spin_division)).setSelection(2);
        Spinner visit = dsr.findViewById(R.id.spin_vdetail);
        visit.setSelection(1);
        // Idling lets the spinner selection listeners run, which is when a demo visit makes the
        // product field visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sterilisation|For Demo|" + View.VISIBLE, ((Spinner) dsr.findViewById(R.id.spin_division))
                .getSelectedItem() + "|" + visit.getSelectedItem() + "|" + product.getVisibility());
        dsr.findViewById(R.id.submitbtn).performClick(); // a demo visit needs its product
        TestApp.waitForMessage(dsr, "Please fill in the MANDATORY FIELDS");
        product.setText("Autoclave AC-5");
        // The item-click listener is called directly, as a tap on the second suggestion, and must
        // copy the product name into its own field.
        product.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Autoclave AC-5", TestApp.text(dsr, R.id.edttxt_enq_pro_name));
        ((TextView) dsr.findViewById(R.id.edttxt_remarks)).setText("Wants a trial unit");
        ((CheckBox) dsr.findViewById(R.id.chk_dsr_enq)).setChecked(true);
        // With the enquiry box ticked, a successful save must go on to Enquiry for the same
        // customer.
        dsr.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(dsr, "DSR Saved Successfully");
        Intent toEnquiry = TestApp.next(dsr);
        assertEquals(Enquiry.class.getName(), toEnquiry.getComponent().getClassName());
        assertEquals("CU01|Green Leaf Clinic", toEnquiry.getStringExtra("sledcode") + "|" + toEnquiry.getStringExtra("sledname"));
        // The stored row must hold the picked product's item id, and 1 for the ticked enquiry box.
        JSONObject saved = last("dsrs");
        assertEquals("ben|CU01|" + today("dd-MM-yyyy") + "|Sterilisation|For Demo|Wants a trial unit|102|1",
                saved.getString("userid") + "|" + saved.getString("custCode") + "|" + saved.getString("date") + "|"
                        + saved.getString("division") + "|" + saved.getString("visitDetail") + "|"
                        + saved.getString("remarks") + "|" + saved.getString("itemId") + "|" + saved.getString("createEnq"));
        // The unsn the server stored must equal the value Dsr_Entry keeps in its static field
        // after saving.
        assertEquals(saved.getString("unsn"), Dsr_Entry.savedUnsn);
    }

    @Test
    public void dsrReportShowsTheDsrJustSavedPagesDialsAndMails() throws Exception {
        // With two rows per page, the three visits in range split into a page of two and a page of
        // one.
        ErpServer.data().put("pageSize", 2);
        TestApp.dashboard("ben", "ben123");
        // Position 3 for division and position 2 for visit detail, with the enquiry box left
        // unticked, give the third visit in the range; page two shows it as a courtesy visit with
        // no enquiry.
        Dsr_Entry dsr = TestApp.open(Dsr_Entry.class, checkInIntent("CU03", "City Care Hospital", "Indore", "9800000003"));
        ((Spinner) dsr.findViewById(R.id.spin_division)).setSelection(3);
        ((Spinner) dsr.findViewById(R.id.spin_vdetail)).setSelection(2);
        dsr.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(dsr, "DSR Saved Successfully");
        // Without the enquiry box ticked, saving returns to the dashboard instead of Enquiry.
        Udl_Dashboard dashboard = TestApp.open(Udl_Dashboard.class, TestApp.next(dsr));
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 5, 5); // DSR Report
        Dsr_datselect dates = TestApp.open(Dsr_datselect.class, TestApp.next(dashboard));
        // Waits until the latest dialog has closed before the dates are filled in.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // For this user the sales executive spinner is hidden.
        assertEquals(View.GONE, dates.findViewById(R.id.spin_sale_executive).getVisibility());
        ((TextView) dates.findViewById(R.id.from_date)).setText(today(-3));
        ((TextView) dates.findViewById(R.id.to_date)).setText(today(0));
        dates.findViewById(R.id.submitbtn).performClick();

        Dsr_Report report = TestApp.open(Dsr_Report.class, TestApp.next(dates));
        RecyclerView rows = report.findViewById(R.id.recyclerView1);
        // The first page holds two rows, and its first row is Green Leaf Clinic.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Green Leaf Clinic", TestApp.text(rows.getChildAt(0), R.id.cust_name));
        report.findViewById(R.id.fabnext).performClick();
        // fabnext starts a new Dsr_Report for the next page instead of refreshing this one.
        Dsr_Report page2 = TestApp.open(Dsr_Report.class, TestApp.next(report));
        rows = page2.findViewById(R.id.recyclerView1);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // The visit just saved is the one row on the last page, with No for enquiry and the
        // submitter's full name.
        assertEquals("City Care Hospital|Courtesy Visit|No|Ben Thomas", TestApp.text(row, R.id.cust_name) + "|"
                + TestApp.text(row, R.id.v_detail) + "|" + TestApp.text(row, R.id.enqCreate) + "|" + TestApp.text(row, R.id.subby));
        row.findViewById(R.id.mobileNo).performLongClick();
        assertEquals("tel:9800000003", shadowOf(page2).getNextStartedActivity().getDataString());
        // The previous-page intent must carry clickcount 1 and page one's two rows as a
        // serializable list.
        page2.findViewById(R.id.fabprevious).performClick();
        Intent page1 = TestApp.next(page2);
        assertEquals(1, page1.getIntExtra("clickcount", 0));
        assertEquals(2, ((List<?>) page1.getSerializableExtra("arraylist")).size());
        Dsr_Report again = TestApp.open(Dsr_Report.class, page1);
        again.findViewById(R.id.fabemail).performClick();
        // Mailing from page one reports all 3 visits in the date range, not only the 2 shown.
        TestApp.waitForMessage(again, "DSR Report of 3 Visit(s) Mailed Successfully");
    }

    @Test
    public void dsrReportAsksForTheDates() {
        TestApp.login("1", "ben", "ben123");
        // A cleared from-date must be refused before any screen is started.
        Dsr_datselect dates = TestApp.open(Dsr_datselect.class, new Intent());
        ((TextView) dates.findViewById(R.id.from_date)).setText("");
        dates.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(dates, "Please Select DATE");
        assertNull(shadowOf(dates).getNextStartedActivity());
    }

    @Test
    public void dsrEntrySendsTheLocationReceivedAfterItOpened() throws Exception {
        TestApp.dashboard("ben", "ben123");
        // The fix arrives only after Dsr_Entry has opened, so the saved row shows whether the
        // screen keeps listening after it starts.
        Dsr_Entry dsr = TestApp.open(Dsr_Entry.class, checkInIntent("CU03", "City Care Hospital", "Indore", "9800000003"));
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(22.71);
        fix.setLongitude(75.85);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) dsr.findViewById(R.id.spin_division)).setSelection(3);
        ((Spinner) dsr.findViewById(R.id.spin_vdetail)).setSelection(2);
        dsr.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(dsr, "DSR Saved Successfully");
        assertEquals("22.71|75.85", last("dsrs").getString("latitude") + "|" + last("dsrs").getString("longitude"));
    }

    @Test
    public void dsrEntryOpenedBeforeLocationIsAllowedWorksOnceTheUserAllowsIt() {
        // Permissions are revoked before the screen is built, so setup must send the user to the
        // app's settings page.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Dsr_Entry> dsr = Robolectric.buildActivity(Dsr_Entry.class,
                checkInIntent("CU01", "Green Leaf Clinic", "Pune", "9800000001")).setup();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dsr.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission now granted, coming back must start a new Dsr_Entry for the same
        // customer.
        dsr.pause().stop().start().resume(); // back from the app's settings
        assertEquals("CU01", TestApp.text(TestApp.open(Dsr_Entry.class, TestApp.next(dsr.get())), R.id.edttxt_code));
    }

    @Test
    public void dsrEntryStopsItsLocationUpdatesWhenClosed() {
        ActivityController<Dsr_Entry> dsr = Robolectric.buildActivity(Dsr_Entry.class,
                checkInIntent("CU01", "Green Leaf Clinic", "Pune", "9800000001")).setup();
        // The DSR form, like CheckIn, must register on setup and unregister when destroyed.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(dsr.get()));
        dsr.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(dsr.get()));
    }

    @Test
    public void dsrReportOfAnotherExecutiveMailsThatExecutivesVisits() throws Exception {
        // Another user opens the report for one executive's code, and mailing must send that
        // executive's single visit.
        TestApp.login("1", "nina", "nina123");
        Dsr_Report report = TestApp.open(Dsr_Report.class, reportIntent().putExtra("saleexecode", "asha"));
        report.findViewById(R.id.fabemail).performClick();
        TestApp.waitForMessage(report, "DSR Report of 1 Visit(s) Mailed Successfully");
        // With the server stopped, the second mail request fails.
        ErpServer.stop();
        report.findViewById(R.id.fabemail).performClick();
        TestApp.waitForMessage(report, ""); // the failed mail, not the last one's success
    }

    @Test
    public void dsrReportBackGoesToTheDashboardOnce() {
        TestApp.login("1", "ben", "ben123");
        // Back from the report must pass the current customer code on to the dashboard.
        Dsr_Report report = TestApp.open(Dsr_Report.class, reportIntent().putExtra("sledcode", "CU01"));
        report.onBackPressed();
        assertEquals("CU01", TestApp.next(report).getStringExtra("sledcode"));
        // Nothing else may be started, so one Back press opens the dashboard only once.
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    /** The intent Dsr_datselect sends to Dsr_Report for the last days. */
    private static Intent reportIntent() {
        // The range runs from three days back to today in the date picker's format, with an empty
        // list as the rows.
        return new Intent().putExtra("arraylist", new ArrayList<>()).putExtra("fromdate", today(-3)).putExtra("todate", today(0));
    }

    /** The intent CheckIn sends to Dsr_Entry (and Search_Enquiry to CheckIn) for a customer. */
    private static Intent checkInIntent(String code, String name, String city, String mobile) {
        // The customer name goes under both sledname and ClinicName, so one intent serves both
        // receiving screens.
        return new Intent().putExtra("code", "ben").putExtra("centcode", "udlcrm").putExtra("sledcode", code)
                .putExtra("sledname", name).putExtra("ClinicName", name).putExtra("city", city).putExtra("mob1", mobile);
    }

    /**
     * Switches the passive, network and GPS providers together, so no single provider is left on
     * or off on its own.
     */
    private void location(boolean on) {
        for (String provider : new String[]{LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.GPS_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, on);
        }
    }

    /**
     * Returns the newest row of a server table; an empty table gives index -1, which throws.
     */
    private static JSONObject last(String table) throws Exception {
        JSONArray rows = ErpServer.data().getJSONArray(table);
        return rows.getJSONObject(rows.length() - 1);
    }

    /**
     * Formats the current time with the default locale and time zone.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The day so many days from today, as the date picker writes it. */
    private static String today(int days) {
        // The offset is multiplied as a long, so large offsets cannot overflow int; for example -3
        // subtracts 259200000 ms, and the result prints day and month without leading zeros.
        return new SimpleDateFormat("d-M-yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
