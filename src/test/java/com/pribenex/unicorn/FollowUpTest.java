/*
 * Drives the follow-up screens under Robolectric against ErpServer. An enquiry is found through
 * Follow_up_detail and Search_Enquiry, chosen on Follow_up_product, and saved on Follow_up_action.
 * The pending and today's follow-up filters then page their results into report screens.
 * Follow_up_action needs rows in the lead progress table and a location fix, so fillLeadProgress
 * and openAction prepare both where no dashboard download has filled the table. The connectivity
 * tests stop the server early to check each screen's own failure message.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Follow_up_action;
import com.pribenex.unicorn.unicorn.sale.Follow_up_detail;
import com.pribenex.unicorn.unicorn.sale.Follow_up_product;
import com.pribenex.unicorn.unicorn.sale.Pending_Follow_Up;
import com.pribenex.unicorn.unicorn.sale.Pending_Follow_Up_Report;
import com.pribenex.unicorn.unicorn.sale.Todays_Follow_Up;
import com.pribenex.unicorn.unicorn.sale.Todays_Follow_Up_Report;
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import db.LocalDbHelper;
import erp.ErpServer;
import model.EnquiryItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the follow-up entry, the pending follow-ups and today's follow-up report, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /**
     * Used to compare the saved follow-up's date and next date, which the server stores in
     * dd-MM-yyyy form.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Before
    public void setUp() throws Exception {
        ErpServer.start();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    /**
     * Tile 1 leads through search and pick back to a filled Follow_up_detail. Next lists that
     * customer's enquiries, and the chosen one opens Follow_up_action. Saving appends a follow-up
     * with user, progress, remarks, division and latitude, then returns to the dashboard with the
     * customer's code.
     */
    @Test
    public void followUpEntrySavesTheFollowUpOnTheEnquiry() throws Exception {
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 1, 1); // Follow Up Entry
        Follow_up_detail detail = TestApp.open(Follow_up_detail.class, TestApp.next(dashboard));
        text(detail, R.id.edttxt_enq_search, "green");
        detail.findViewById(R.id.enq_searchbtn).performClick();
        Search_Enquiry found = TestApp.open(Search_Enquiry.class, TestApp.next(detail));
        TestApp.tap(found.findViewById(R.id.recyclerView1), 0);

        detail = TestApp.open(Follow_up_detail.class, TestApp.next(found));
        assertEquals("CU01 Green Leaf Clinic 9800000001 Pune", TestApp.text(detail, R.id.edttxt_enq_code) + " "
                + TestApp.text(detail, R.id.edttxt_enq_cust) + " " + TestApp.text(detail, R.id.edttxt_enq_mobile) + " "
                + TestApp.text(detail, R.id.edttxt_enq_city));
        detail.findViewById(R.id.enq_nxtbttn).performClick();
        Follow_up_product product = TestApp.open(Follow_up_product.class, TestApp.next(detail));
        RecyclerView list = product.findViewById(R.id.recyclerView2);
        // The customer's only listed enquiry is EN1005, shown in the first row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("EN1005", TestApp.text(list.getChildAt(0), R.id.enq_no));
        TestApp.tap(list, 0);

        Follow_up_action action = openAction(TestApp.next(product));
        assertEquals("EN1005 Autoclave AC-5", TestApp.text(action, R.id.edttxt_enq_no) + " " + TestApp.text(action, R.id.edttxt_pro_desp));
        // The next follow-up date is three days out, set through the button's date picker.
        LocalDate next = LocalDate.now().plusDays(3);
        pickDate(action, R.id.date_cal_1, next);
        Intent home = save(action, "Hot", "Demo fixed");
        assertEquals(Udl_Dashboard.class.getName(), home.getComponent().getClassName());
        assertEquals("CU01", home.getStringExtra("sledcode"));

        JSONObject saved = lastFollowUp("EN1005");
        // The latitude is the 18.52 fix that openAction simulated.
        assertEquals("ben Hot Demo fixed Sterilisation 18.52", saved.getString("by") + " " + saved.getString("progress")
                + " " + saved.getString("remarks") + " " + saved.getString("division") + " " + saved.getString("latitude"));
        assertEquals(DAY.format(LocalDate.now()) + " " + DAY.format(next), saved.getString("date") + " " + saved.getString("next"));
    }

    /**
     * An empty search, and Next without a searched customer, are both refused. A submit with
     * nothing picked is refused and leaves EN1005 with its single follow-up.
     */
    @Test
    public void followUpEntryChecks() throws Exception {
        TestApp.login("1", "ben", "ben123");
        Follow_up_detail detail = TestApp.open(Follow_up_detail.class, new Intent().putExtra("code", "ben"));
        detail.findViewById(R.id.enq_searchbtn).performClick();
        TestApp.waitForMessage(detail, "Please Input Searching Element");
        detail.findViewById(R.id.enq_nxtbttn).performClick();
        TestApp.waitForMessage(detail, "Please Fill in the MANDATORY FIELDS by SEARCHING the customer");

        Follow_up_action action = openAction(new Intent().putExtra("sledname", "Green Leaf Clinic")
                .putExtra("sledcode", "CU01").putExtra("EnqNo", "EN1005"));
        action.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(action, "Please fill in MANDATORY FIELDS");
        // EN1005 starts with one follow-up, so a length of 1 shows the refused submit saved
        // nothing.
        assertEquals(1, ErpServer.find("enquiries", "no", "EN1005").getJSONArray("followUps").length());
    }

    /**
     * A manager must pick a sales executive first; the spinner becomes visible once its list has
     * loaded, with a placeholder at position 0. With one row per page, Next and Previous step
     * between EN1001 and EN1002.
     */
    @Test
    public void pendingFollowUpsPageFromTheFilter() throws Exception {
        TestApp.login("1", "nina", "nina123"); // a manager: picks one of her sales executives
        ErpServer.data().put("pageSize", 1);
        Pending_Follow_Up filter = TestApp.open(Pending_Follow_Up.class,
                new Intent().putExtra("code", "nina").putExtra("centcode", "udlcrm"));
        Spinner execs = filter.findViewById(R.id.spin_sale_executive);
        TestApp.waitFor(() -> execs.getVisibility() == View.VISIBLE);
        assertEquals("Select Sales Executive", execs.getItemAtPosition(0));
        execs.setSelection(1); // Asha Verma
        filter.findViewById(R.id.apply).performClick();
        Pending_Follow_Up_Report report = TestApp.open(Pending_Follow_Up_Report.class, TestApp.next(filter));
        // With one row per page, page one shows only the executive's first pending enquiry.
        assertEquals("EN1001", row(report, R.id.enquiry_num));

        report.findViewById(R.id.fabnext).performClick();
        report = TestApp.open(Pending_Follow_Up_Report.class, TestApp.next(report));
        assertEquals("EN1002 City Care Hospital Hot", row(report, R.id.enquiry_num) + " " + row(report, R.id.customer)
                + " " + row(report, R.id.lead_progress));
        report.findViewById(R.id.fabprevious).performClick();
        report = TestApp.open(Pending_Follow_Up_Report.class, TestApp.next(report));
        assertEquals("EN1001", row(report, R.id.enquiry_num));
    }

    @Test
    public void dueFollowUpsAfterLoginDialAndOpenTheFollowUp() throws Exception {
        // The login returns the intent of the screen it opens, here the pending report with this
        // user's two due follow-ups.
        Pending_Follow_Up_Report report = TestApp.open(Pending_Follow_Up_Report.class, TestApp.login("1", "asha", "asha123"));
        RecyclerView list = report.findViewById(R.id.recyclerView1);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.mobileNo).performLongClick();
        // A long press on the mobile number starts a tel: intent with the number as shown.
        assertEquals("tel:9800000001", shadowOf(report).getNextStartedActivity().getDataString());

        TestApp.tap(list, 0);
        // The lead progress table is filled before the action screen opens, as no dashboard
        // download has run here.
        fillLeadProgress();
        Follow_up_action action = openAction(TestApp.next(report));
        assertEquals("CU01 Green Leaf Clinic EN1001", TestApp.text(action, R.id.cust_id) + " "
                + TestApp.text(action, R.id.edttxt_cust_name) + " " + TestApp.text(action, R.id.edttxt_enq_no));
        save(action, "Won", "Order expected");
        JSONObject saved = lastFollowUp("EN1001");
        assertEquals("asha Won Order expected Dental", saved.getString("by") + " " + saved.getString("progress")
                + " " + saved.getString("remarks") + " " + saved.getString("division"));
    }

    @Test
    public void pendingFollowUpChecks() {
        TestApp.login("1", "asha", "asha123");
        Pending_Follow_Up filter = TestApp.open(Pending_Follow_Up.class, new Intent().putExtra("code", "asha"));
        text(filter, R.id.from_date, "");
        filter.findViewById(R.id.apply).performClick();
        // An empty from date is refused.
        TestApp.waitForMessage(filter, "Please Select DATE");
    }

    @Test
    public void pendingFollowUpsReportKeepsTheCustomer() {
        TestApp.login("1", "asha", "asha123");
        Pending_Follow_Up filter = TestApp.open(Pending_Follow_Up.class, new Intent().putExtra("code", "asha")
                .putExtra("sledcode", "CU01").putExtra("sledname", "Green Leaf Clinic").putExtra("city", "Pune")
                .putExtra("mob1", "9800000001"));
        // Customer extras given to the filter are passed on unchanged in the report screen's
        // intent.
        filter.findViewById(R.id.apply).performClick();
        Intent report = TestApp.next(filter);
        assertEquals("CU01 Green Leaf Clinic Pune 9800000001", report.getStringExtra("sledcode") + " "
                + report.getStringExtra("sledname") + " " + report.getStringExtra("city") + " " + report.getStringExtra("mob1"));
    }

    /**
     * Saves a follow-up on EN1005, then reads today's report two ways. By follow-up date from
     * yesterday, with one row per page, an existing follow-up is on page one and the new one on
     * page two. By next follow-up date, only the new one shows.
     */
    @Test
    public void todaysReportShowsTheFollowUpJustSaved() throws Exception {
        TestApp.login("1", "ben", "ben123");
        fillLeadProgress();
        save(openAction(new Intent().putExtra("sledname", "Green Leaf Clinic").putExtra("sledcode", "CU01")
                .putExtra("EnqNo", "EN1005").putExtra("ItId", "102").putExtra("Division", "Sterilisation")), "Hot", "Sent the quote");

        ErpServer.data().put("pageSize", 1);
        Todays_Follow_Up filter = TestApp.open(Todays_Follow_Up.class, new Intent().putExtra("code", "ben"));
        pickDate(filter, R.id.fromdate, LocalDate.now().minusDays(1));
        filter.findViewById(R.id.apply).performClick(); // by follow-up date
        Todays_Follow_Up_Report report = TestApp.open(Todays_Follow_Up_Report.class, TestApp.next(filter));
        // Page one holds a follow-up that was on the server before this test.
        assertEquals("Wants a discount", row(report, R.id.enquiry_remarks));
        report.findViewById(R.id.fabnext).performClick();
        report = TestApp.open(Todays_Follow_Up_Report.class, TestApp.next(report));
        assertEquals("EN1005 Sent the quote Hot Sterilisation", row(report, R.id.enquiry_num) + " "
                + row(report, R.id.enquiry_remarks) + " " + row(report, R.id.lead_progress) + " " + row(report, R.id.division));
        report.findViewById(R.id.fabprevious).performClick();
        report = TestApp.open(Todays_Follow_Up_Report.class, TestApp.next(report));
        assertEquals("Wants a discount", row(report, R.id.enquiry_remarks));

        filter = TestApp.open(Todays_Follow_Up.class, new Intent().putExtra("code", "ben"));
        ((Spinner) filter.findViewById(R.id.spin_criteria)).setSelection(2); // by next follow-up date: today
        filter.findViewById(R.id.apply).performClick();
        report = TestApp.open(Todays_Follow_Up_Report.class, TestApp.next(filter));
        // By next follow-up date of today, exactly one follow-up matches: the one saved above.
        assertEquals(1, ((RecyclerView) report.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        assertEquals("Sent the quote", row(report, R.id.enquiry_remarks));
    }

    @Test
    public void todaysFollowUpChecks() {
        TestApp.login("1", "ben", "ben123");
        Todays_Follow_Up filter = TestApp.open(Todays_Follow_Up.class, new Intent().putExtra("code", "ben"));
        ((Spinner) filter.findViewById(R.id.spin_criteria)).setSelection(0);
        filter.findViewById(R.id.apply).performClick();
        // Criteria position 0 picks no field, so apply is refused.
        TestApp.waitForMessage(filter, "Please Select Fields");
    }

    @Test
    public void followUpSearchSaysWhenTheServerIsUnreachable() {
        ErpServer.stop();
        Follow_up_detail detail = TestApp.open(Follow_up_detail.class, new Intent().putExtra("code", "ben"));
        text(detail, R.id.edttxt_enq_search, "green");
        detail.findViewById(R.id.enq_searchbtn).performClick();
        TestApp.waitForMessage(detail, "No INTERNET CONNECTIVITY");
    }

    @Test
    public void followUpSaveSaysWhenTheServerIsUnreachable() {
        // The table is filled so the progress spinner has an item to pick at position 1.
        fillLeadProgress();
        Follow_up_action action = openAction(new Intent().putExtra("sledname", "Green Leaf Clinic")
                .putExtra("sledcode", "CU01").putExtra("EnqNo", "EN1005"));
        // The server is stopped after the screen opens, so only the submit finds it gone.
        ErpServer.stop();
        ((Spinner) action.findViewById(R.id.lead_progress)).setSelection(1);
        action.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(action, "No INTERNET CONNECTIVITY");
    }

    @Test
    public void followUpReportsSayWhenTheServerIsUnreachable() {
        ErpServer.stop();
        Todays_Follow_Up filter = TestApp.open(Todays_Follow_Up.class, new Intent().putExtra("code", "ben"));
        filter.findViewById(R.id.apply).performClick();
        TestApp.waitForMessage(filter, "NO Internet Connectivity");
        // An empty list extra lets the report open without an earlier query, and Next then asks
        // the server for more.
        Todays_Follow_Up_Report report = TestApp.open(Todays_Follow_Up_Report.class,
                new Intent().putExtra("arraylist", new ArrayList<EnquiryItem>()));
        report.findViewById(R.id.fabnext).performClick();
        TestApp.waitForMessage(report, "No INTERNET CONNECTIVITY");
        Pending_Follow_Up pending = TestApp.open(Pending_Follow_Up.class, new Intent().putExtra("code", "ben"));
        pending.findViewById(R.id.apply).performClick();
        TestApp.waitForMessage(pending, "NO Internet Connectivity");
    }

    @Test
    public void closedFollowUpActionStopsItsLocationUpdates() {
        // With the permission granted, the screen registers for location updates while open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Follow_up_action> screen = Robolectric.buildActivity(Follow_up_action.class, new Intent()).setup();
        LocationManager lm = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        // Only destroy is driven here, and that alone must leave no listeners registered.
        screen.destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /** Follow_up_action with a location: the permission granted and a fix from the passive provider. */
    private static Follow_up_action openAction(Intent intent) {
        // The permission is granted before the screen is created, so it can register for updates
        // while starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Follow_up_action action = TestApp.open(Follow_up_action.class, intent);
        LocationManager lm = (LocationManager) action.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // The fix is simulated on the passive provider, and its 18.52 latitude is what a save
        // sends.
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the screen before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return action;
    }

    /** Picks a date with the date button's picker. */
    private static void pickDate(Activity a, int button, LocalDate date) {
        a.findViewById(button).performClick();
        // The latest dialog is the picker that the button click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months are zero-based, so getMonthValue() - 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the lead progress, types the remarks, submits and returns the screen it goes on to. */
    private static Intent save(Follow_up_action action, String progress, String remarks) {
        Spinner spinner = action.findViewById(R.id.lead_progress);
        // As in EnquiryTest's select, every matching position is selected and the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (progress.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        text(action, R.id.edttxt_remarks, remarks);
        action.findViewById(R.id.submitbtn).performClick();
        // The success message is awaited before reading the next intent, so the save has finished
        // and the screen has moved on.
        TestApp.waitForMessage(action, "Follow Up Saved Successfully");
        return TestApp.next(action);
    }

    /** The lead progress table, as the dashboard's master download fills it. */
    private static void fillLeadProgress() {
        LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication());
        // Five progress names are inserted, each marked active, for Follow_up_action's progress
        // spinner.
        for (String name : new String[]{"Hot", "Warm", "Cold", "Won", "Lost"}) {
            EnquiryItem row = new EnquiryItem();
            row.leadProgress = name;
            row.active = 1;
            db.insertRecord(row, "lead_progress_master");
        }
    }

    private static JSONObject lastFollowUp(String enqNo) throws Exception {
        // The last element is the newest follow-up; getJSONObject(-1) throws when the enquiry has
        // none.
        JSONArray f = ErpServer.find("enquiries", "no", enqNo).getJSONArray("followUps");
        return f.getJSONObject(f.length() - 1);
    }

    /** The text of a view in the first row of the report. */
    private static String row(Activity report, int id) {
        // Reads child 0 of the report's list, which is the first row laid out.
        return TestApp.text(((RecyclerView) report.findViewById(R.id.recyclerView1)).getChildAt(0), id);
    }

    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }
}
