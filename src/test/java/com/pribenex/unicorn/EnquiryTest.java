/*
 * Drives the enquiry screens under Robolectric against ErpServer. A customer is picked through
 * Search_Enquiry, and the Enquiry header is filled and handed on as intent extras to
 * Enquiry_Product, which saves its confirmed lines to the server. Enquiry_Report then pages the
 * saved enquiries into Enquiry_Report_Detail. Each test starts with the server running, the GPS
 * and passive providers on, and Dsr_Entry's static division and UNSN cleared. Those statics
 * outlive a test and would change the header's defaults. Helpers build the picked-customer intent,
 * fill the header, add product lines and read report pages, and assertions read back the server's
 * JSON data.
 */
package com.pribenex.unicorn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Dsr_Entry;
import com.pribenex.unicorn.unicorn.sale.Enquiry;
import com.pribenex.unicorn.unicorn.sale.Enquiry_Product;
import com.pribenex.unicorn.unicorn.sale.Enquiry_Report;
import com.pribenex.unicorn.unicorn.sale.Enquiry_Report_Detail;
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

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import db.LocalDbHelper;
import model.EnquiryItem;

import erp.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the enquiry entry with its products and save, and the enquiry report. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

    /** The stand-in server runs and the device's GPS is on. */
    @Before
    public void setUp() throws Exception {
        ErpServer.start();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so that Enquiry_Product does not stop a submit with its
        // enable-GPS prompt; productsAskToTurnTheLocationOnAndStopListeningWhenClosed turns them
        // off to see that prompt.
        shadowOf(locations).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // These fields are static, so a value left by one test would carry into the next; with
        // both empty the division and source spinners keep their normal choices instead of taking
        // a DSR's.
        Dsr_Entry.savedDivision = ""; // no DSR before the enquiry
        Dsr_Entry.savedUnsn = "";
    }

    @After
    public void tearDown() {
        // The statics are cleared again after each test so that nothing run later in the same JVM
        // starts as if a DSR had just been saved.
        ErpServer.stop();
        Dsr_Entry.savedDivision = "";
        Dsr_Entry.savedUnsn = "";
    }

    /**
     * Walks the header path from the dashboard: tile 3, a customer search sent with flag 1, the
     * first result tapped, and the return to Enquiry with code, name, city, mobile and today's
     * date filled in.
     */
    @Test
    public void enquiryTileSearchesTheCustomerFetchesTheManagerAndGoesOnToTheProducts() {
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 3, 3); // Enquiry Entry
        Enquiry blank = TestApp.open(Enquiry.class, TestApp.next(dashboard));
        AutoCompleteTextView referBy = blank.findViewById(R.id.edttxt_refer_by);
        // The refer-by suggestions arrive after the screen opens, so the adapter is awaited before
        // items 0 and 2 are compared.
        TestApp.waitFor(() -> referBy.getAdapter() != null);
        assertEquals("Green Leaf Clinic|City Care Hospital", referBy.getAdapter().getItem(0) + "|"
                + referBy.getAdapter().getItem(2));
        ((TextView) blank.findViewById(R.id.edttxt_enq_search)).setText("sunrise");
        blank.findViewById(R.id.enq_searchbtn).performClick();
        Intent toSearch = TestApp.next(blank);
        // Flag 1 tells Search_Enquiry the search came from enquiry entry; pickedCustomer builds
        // the same reply without the search.
        assertEquals("1", toSearch.getStringExtra("flag"));
        Search_Enquiry search = TestApp.open(Search_Enquiry.class, toSearch);
        TestApp.tap(search.findViewById(R.id.recyclerView1), 0);
        Intent back = TestApp.next(search);
        // The picked row leads back to Enquiry, so a fresh Enquiry is opened with that reply
        // intent to see the filled fields.
        assertEquals(Enquiry.class.getName(), back.getComponent().getClassName());

        Enquiry enquiry = TestApp.open(Enquiry.class, back);
        // The date field uses the two-digit dd-MM-yyyy form, so today() is called with that
        // pattern, not the d-M-yyyy form of the pickers.
        assertEquals("CU02|Sunrise Dental Care|Nashik|9800000002|" + today("dd-MM-yyyy"),
                TestApp.text(enquiry, R.id.edttxt_enq_code) + "|" + TestApp.text(enquiry, R.id.edttxt_enq_cust) + "|"
                        + TestApp.text(enquiry, R.id.edttxt_enq_city) + "|" + TestApp.text(enquiry, R.id.edttxt_enq_mobile) + "|"
                        + TestApp.text(enquiry, R.id.edttxt_enq_date));
        Spinner enquiryFor = enquiry.findViewById(R.id.spin_enq_for), hod = enquiry.findViewById(R.id.spin_enq_hod_mng);
        // The manager spinner is filled from the server after the customer is set, so the test
        // waits for the expected manager; asserting at once would race that load.
        TestApp.waitFor(() -> "Nina Kapoor".equals(hod.getSelectedItem()));
        // Enquiry-for is preselected with the logged-in user's code.
        assertEquals("ben", enquiryFor.getSelectedItem());
        Intent toProducts = fillAndNext(enquiry);
        assertEquals(Enquiry_Product.class.getName(), toProducts.getComponent().getClassName());
        // The quotation tick made in fillAndNext travels as the int 1, while every other choice is
        // a string extra; sledcode, cont_person and mob are passed through from the search result.
        assertEquals("CU02|Open|ben|Reference|Nina Kapoor|Sterilisation|1|Green Leaf Clinic|Lena Roy|9800000102",
                toProducts.getStringExtra("sledcode") + "|" + toProducts.getStringExtra("enquirystatus") + "|"
                        + toProducts.getStringExtra("enquiryfor") + "|" + toProducts.getStringExtra("enquirysource") + "|"
                        + toProducts.getStringExtra("hodmanager") + "|" + toProducts.getStringExtra("division") + "|"
                        + toProducts.getIntExtra("quotation", 0) + "|" + toProducts.getStringExtra("refer_by") + "|"
                        + toProducts.getStringExtra("cont_person") + "|" + toProducts.getStringExtra("mob"));
    }

    /**
     * Adds two lines, deletes the second through its confirm dialog, adds a third and saves. The
     * server then holds one new enquiry per remaining line, each carrying the header's values.
     */
    @Test
    public void productsAreListedDeletedAndSavedWithTheHeader() throws Exception {
        Enquiry_Product products = productsOfTheHeader();
        AutoCompleteTextView product = products.findViewById(R.id.edttxt_enq_pro_code);
        TestApp.waitFor(() -> product.getAdapter() != null);
        // The position must match the product's place in the suggestion list, because addLine
        // hands that position to the click listener; 1 is the autoclave here.
        addLine(products, "Autoclave AC-5", 1, "2", "Two units");
        addLine(products, "Dental Chair DC-20", 0, "1", "");
        ListView lines = products.findViewById(R.id.confirm);
        assertEquals(2, lines.getAdapter().getCount());
        // Each list row is a multi-line summary, and both dates show today because no date was
        // picked.
        assertEquals("Pro.Code   : Autoclave AC-5\nPro.Name  : Autoclave AC-5\nQty              : 2\nRemarks    : Two units"
                + "\nNextFDate : " + today("dd-MM-yyyy") + "\nE.CloseDate : " + today("dd-MM-yyyy"), lines.getAdapter().getItem(0));
        // A tap opens a confirm dialog whose negative button is the Yes, so the deletion goes
        // through BUTTON_NEGATIVE.
        lines.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
        // Idling the main looper lets the deletion reach the list adapter before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lines.getAdapter().getCount());
        addLine(products, "X-Ray Unit XR-1", 2, "1", "Budget later");
        products.findViewById(R.id.enq_submitbtn).performClick();
        // A successful save shows this message and then goes back to the dashboard.
        TestApp.waitForMessage(products, "Record Saved");
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(products).getComponent().getClassName());

        JSONArray enquiries = ErpServer.data().getJSONArray("enquiries");
        // The server starts with five enquiries, so the two surviving lines become entries 5 and
        // 6, numbered EN1006 and EN1007; the deleted chair line left nothing behind.
        assertEquals(7, enquiries.length());
        JSONObject first = enquiries.getJSONObject(5), second = enquiries.getJSONObject(6);
        // Item id 102 comes from the chosen suggestion, and the first follow-up's next date is
        // today because no date was picked.
        assertEquals("EN1006|" + today("dd-MM-yyyy") + "|ben|CU02|102|2|Two units|Open|ben|Reference|Nina Kapoor|Sterilisation|1"
                + "|Green Leaf Clinic|" + today("dd-MM-yyyy"), first.getString("no") + "|" + first.getString("date") + "|"
                + first.getString("salesExec") + "|" + first.getString("custCode") + "|" + first.getString("itemId") + "|"
                + first.getString("qty") + "|" + first.getString("remarks") + "|" + first.getString("status") + "|"
                + first.getString("for") + "|" + first.getString("source") + "|" + first.getString("hodManager") + "|"
                + first.getString("division") + "|" + first.getString("quotation") + "|" + first.getString("referBy") + "|"
                + first.getJSONArray("followUps").getJSONObject(0).getString("next"));
        assertEquals("EN1007|103|1|Budget later", second.getString("no") + "|" + second.getString("itemId") + "|"
                + second.getString("qty") + "|" + second.getString("remarks"));
    }

    /**
     * Saves two more lines straight through the save URL, so three enquiries (EN1005, EN1006,
     * EN1007) match the range. A page size of 2 then splits them into a page of two and a page of
     * one.
     */
    @Test
    public void enquiryReportListsTheSavedEnquiryAndPages() throws Exception {
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        // Lines end with <br>. Each line holds item id, quantity, remarks, next follow-up date and
        // a later date, split by semicolons, with dates in the picker's d-M-yyyy form.
        save("102;2;Two units;" + today(3) + ";" + today(30) + "<br>103;1;Budget later;" + today(5) + ";" + today(60) + "<br>");
        ErpServer.data().put("pageSize", 2);
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 6, 6); // Enquiry Report
        Enquiry_Report report = TestApp.open(Enquiry_Report.class, TestApp.next(dashboard));
        ((TextView) report.findViewById(R.id.from_date)).setText(today(-10));
        ((TextView) report.findViewById(R.id.to_date)).setText(today(0));
        // The report range runs from ten days back to today, which covers the enquiries saved
        // today.
        report.findViewById(R.id.apply).performClick();
        Enquiry_Report_Detail page1 = TestApp.open(Enquiry_Report_Detail.class, TestApp.next(report));
        assertEquals("EN1005,EN1006", numbers(page1));
        page1.findViewById(R.id.fabnext).performClick();
        Intent next = TestApp.next(page1);
        // The intent for the next page carries clickcount 2, the number of the page it opens.
        assertEquals(2, next.getIntExtra("clickcount", 0));
        Enquiry_Report_Detail page2 = TestApp.open(Enquiry_Report_Detail.class, next);
        assertEquals("EN1007", numbers(page2));
        View row = ((RecyclerView) page2.findViewById(R.id.recyclerView1)).getChildAt(0);
        // This is the X-Ray line saved above: division Imaging from the save URL, and the next
        // follow-up date five days out from the line's fourth field.
        assertEquals(today("dd-MM-yyyy") + "|Open|Sunrise Dental Care|X-Ray Unit XR-1|Ben Thomas|Budget later|"
                        + day("dd-MM-yyyy", 5) + "|Nina Kapoor|Imaging",
                TestApp.text(row, R.id.enquiry_date) + "|" + TestApp.text(row, R.id.enquiry_status) + "|" + TestApp.text(row, R.id.customer) + "|"
                        + TestApp.text(row, R.id.product) + "|" + TestApp.text(row, R.id.enquiry_by) + "|" + TestApp.text(row, R.id.enquiry_remarks)
                        + "|" + TestApp.text(row, R.id.next_f_date) + "|" + TestApp.text(row, R.id.hod_manager) + "|"
                        + TestApp.text(row, R.id.division));
        // A page past the last one stays on the current screen with a message instead of opening
        // an empty page.
        page2.findViewById(R.id.fabnext).performClick(); // past the last page
        TestApp.waitForMessage(page2, "Sorry No Enquiries");
        // Previous from page two reopens page one with the same two numbers.
        page2.findViewById(R.id.fabprevious).performClick();
        Enquiry_Report_Detail back = TestApp.open(Enquiry_Report_Detail.class, TestApp.next(page2));
        assertEquals("EN1005,EN1006", numbers(back));
        // With the server stopped, the next page request fails with the connectivity message, not
        // the empty-page one.
        ErpServer.stop();
        back.findViewById(R.id.fabnext).performClick();
        TestApp.waitForMessage(back, "No INTERNET CONNECTIVITY");
    }

    /**
     * When a DSR save has set Dsr_Entry's statics, the enquiry takes its division from them, shows
     * DSR as the source, and sends the DSR's UNSN with the saved enquiry.
     */
    @Test
    public void enquiryAfterADsrTakesItsDivisionAndSourceAndIsSavedWithTheDsr() throws Exception {
        TestApp.dashboard("ben", "ben123");
        Dsr_Entry.savedDivision = "Dental"; // as the DSR save with "create enquiry" leaves them
        Dsr_Entry.savedUnsn = "5002";
        Enquiry enquiry = TestApp.open(Enquiry.class, pickedCustomer());
        assertEquals("Dental|DSR", ((Spinner) enquiry.findViewById(R.id.spin_enq_division)).getSelectedItem() + "|"
                + ((Spinner) enquiry.findViewById(R.id.spin_enq_source)).getSelectedItem());
        TestApp.waitFor(() -> "Nina Kapoor".equals(((Spinner) enquiry.findViewById(R.id.spin_enq_hod_mng)).getSelectedItem()));
        // Only the status is picked, so division and source must still be the values the DSR set.
        select(enquiry, R.id.spin_enq_status, "Open");
        enquiry.findViewById(R.id.enq_nxtbttn).performClick();
        Enquiry_Product products = TestApp.open(Enquiry_Product.class, TestApp.next(enquiry));
        TestApp.waitFor(() -> ((AutoCompleteTextView) products.findViewById(R.id.edttxt_enq_pro_code)).getAdapter() != null);
        addLine(products, "Dental Chair DC-20", 0, "1", "After the demo");
        products.findViewById(R.id.enq_submitbtn).performClick();
        TestApp.waitForMessage(products, "Record Saved");
        JSONArray enquiries = ErpServer.data().getJSONArray("enquiries");
        // The new enquiry is the last in the array: EN1006, since the server starts with five.
        JSONObject saved = enquiries.getJSONObject(enquiries.length() - 1);
        // Item 101 is the dental chair at suggestion position 0.
        assertEquals("EN1006|101|Dental|DSR|5002", saved.getString("no") + "|" + saved.getString("itemId") + "|"
                + saved.getString("division") + "|" + saved.getString("source") + "|" + saved.getString("dsrUnsn"));
    }

    /**
     * A failed save keeps the lines in the local temporary table, so the same screen can submit
     * again once the server is back. Only the line left after the delete is sent.
     */
    @Test
    public void aLineLeftAfterADeleteIsSavedAndKeptWhileTheSaveFails() throws Exception {
        Enquiry_Product products = productsOfTheHeader();
        TestApp.waitFor(() -> ((AutoCompleteTextView) products.findViewById(R.id.edttxt_enq_pro_code)).getAdapter() != null);
        addLine(products, "Autoclave AC-5", 1, "2", "Two units");
        addLine(products, "Dental Chair DC-20", 0, "1", "");
        ((ListView) products.findViewById(R.id.confirm)).performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server before submit makes this save attempt fail with Record Not Saved.
        ErpServer.stop();
        products.findViewById(R.id.enq_submitbtn).performClick();
        TestApp.waitForMessage(products, "Record Not Saved");
        // After the failure, the one remaining line is still in LocalDbHelper's temporary enquiry
        // details, and the retry below sends it.
        assertEquals(1, new LocalDbHelper(RuntimeEnvironment.getApplication()).getTempEnquiryDetails().size());
        ErpServer.start();
        products.findViewById(R.id.enq_submitbtn).performClick();
        TestApp.waitForMessage(products, "Record Saved");
        JSONArray enquiries = ErpServer.data().getJSONArray("enquiries");
        // There is exactly one new enquiry, so the failed attempt saved nothing and the deleted
        // line did not come back.
        assertEquals(6, enquiries.length());
        assertEquals("EN1006|102|2", enquiries.getJSONObject(5).getString("no") + "|"
                + enquiries.getJSONObject(5).getString("itemId") + "|" + enquiries.getJSONObject(5).getString("qty"));
    }

    /**
     * With GPS off, submit shows the enable-GPS prompt. The screen holds one location listener
     * while open and none after it is destroyed.
     */
    @Test
    public void productsAskToTurnTheLocationOnAndStopListeningWhenClosed() {
        LocationManager locations = TestApp.locationOff();
        // An empty intent is enough, because the GPS prompt comes before the confirmed-lines check
        // that enquiryChecksTheSearchAndTheMandatoryFields sees with GPS on.
        ActivityController<Enquiry_Product> screen = Robolectric.buildActivity(Enquiry_Product.class, new Intent()).setup();
        screen.get().findViewById(R.id.enq_submitbtn).performClick();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // The lifecycle is driven through pause, stop and destroy, and after that the listener
        // must be gone.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    /**
     * With the server down, each screen reports no connectivity in its own wording, and the header
     * still goes on to products with the picks made. Enquiry-for travels as an empty string.
     */
    @Test
    public void withTheServerDownTheEnquiryScreensSaySoAndKeepThePickedChoices() {
        TestApp.dashboard("ben", "ben123");
        ErpServer.stop();
        Enquiry_Report report = TestApp.open(Enquiry_Report.class, new Intent());
        ((TextView) report.findViewById(R.id.enq_num_from)).setText("1001");
        ((TextView) report.findViewById(R.id.enq_num_to)).setText("1005");
        report.findViewById(R.id.apply).performClick();
        // The report's wording differs in case from Enquiry's, and waitForMessage needs the exact
        // text.
        TestApp.waitForMessage(report, "NO Internet Connectivity");
        Enquiry enquiry = TestApp.open(Enquiry.class, pickedCustomer());
        ((TextView) enquiry.findViewById(R.id.edttxt_enq_search)).setText("sunrise");
        enquiry.findViewById(R.id.enq_searchbtn).performClick();
        TestApp.waitForMessage(enquiry, "No INTERNET CONNECTIVITY");
        // The manager is picked by hand here instead of being awaited.
        select(enquiry, R.id.spin_enq_hod_mng, "Nina Kapoor"); // enquiry-for left unpicked
        Intent toProducts = fillAndNext(enquiry);
        assertEquals("Open||Reference|Nina Kapoor", toProducts.getStringExtra("enquirystatus") + "|"
                + toProducts.getStringExtra("enquiryfor") + "|" + toProducts.getStringExtra("enquirysource") + "|"
                + toProducts.getStringExtra("hodmanager"));
    }

    /**
     * Checks the guards in turn: an empty search, Next with nothing filled, a search with no
     * match, Next without a division, the quotation toggle, then the product screen's own two
     * checks.
     */
    @Test
    public void enquiryChecksTheSearchAndTheMandatoryFields() {
        TestApp.dashboard("ben", "ben123");
        Enquiry enquiry = TestApp.open(Enquiry.class, new Intent().putExtra("code", "ben").putExtra("centcode", "udlcrm"));
        enquiry.findViewById(R.id.enq_searchbtn).performClick();
        TestApp.waitForMessage(enquiry, "Please Input Searching Element");
        enquiry.findViewById(R.id.enq_nxtbttn).performClick();
        TestApp.waitForMessage(enquiry, "Please fill in MANDATROY FIELDS");
        ((TextView) enquiry.findViewById(R.id.edttxt_enq_search)).setText("nobody");
        enquiry.findViewById(R.id.enq_searchbtn).performClick();
        // A term that matches no customer gets this message.
        TestApp.waitForMessage(enquiry, "Sorry No Enquiries Found");

        Enquiry picked = TestApp.open(Enquiry.class, pickedCustomer());
        picked.findViewById(R.id.enq_nxtbttn).performClick(); // no division
        TestApp.waitForMessage(picked, "Please fill in MANDATROY FIELDS");
        // The failed mandatory check must not start Enquiry_Product.
        assertNull(shadowOf(picked).getNextStartedActivity());
        TestApp.waitFor(() -> "Nina Kapoor".equals(((Spinner) picked.findViewById(R.id.spin_enq_hod_mng)).getSelectedItem()));
        select(picked, R.id.spin_enq_division, "Dental");
        // The quotation box flips on each click, so two clicks leave it unticked and the extra is
        // 0; reading with default -1 shows the extra is really there.
        picked.findViewById(R.id.edttxt_enq_quo).performClick();
        picked.findViewById(R.id.edttxt_enq_quo).performClick(); // ticked, then unticked again
        picked.findViewById(R.id.enq_nxtbttn).performClick();
        assertEquals(0, TestApp.next(picked).getIntExtra("quotation", -1));

        Enquiry_Product products = TestApp.open(Enquiry_Product.class, new Intent());
        products.findViewById(R.id.enq_confirmbtn).performClick();
        TestApp.waitForMessage(products, "Please fill in MANDATROY FIELDS");
        products.findViewById(R.id.enq_submitbtn).performClick();
        // Submit with no confirmed lines refuses to save.
        TestApp.waitForMessage(products, "Please Confirm the details before saving");
    }

    /**
     * The report needs either a date range or a number range and lists only the user's own
     * enquiries. 1001 to 1004 belong to another sales executive, so widening the range to 1005
     * finds just EN1005.
     */
    @Test
    public void enquiryReportChecksTheFilterAndFindsByNumber() {
        TestApp.login("1", "ben", "ben123");
        Enquiry_Report report = TestApp.open(Enquiry_Report.class, new Intent());
        report.findViewById(R.id.apply).performClick();
        TestApp.waitForMessage(report, "Please Select Either DATE or ENQUIRY NO.");
        ((TextView) report.findViewById(R.id.enq_num_from)).setText("1001");
        ((TextView) report.findViewById(R.id.enq_num_to)).setText("1004");
        report.findViewById(R.id.apply).performClick();
        TestApp.waitForMessage(report, "Sorry No Enquiries"); // those are asha's
        ((TextView) report.findViewById(R.id.enq_num_to)).setText("1005");
        report.findViewById(R.id.apply).performClick();
        assertEquals("EN1005", numbers(TestApp.open(Enquiry_Report_Detail.class, TestApp.next(report))));
    }

    /** Enquiry_Product after the header of a picked customer's enquiry is filled in on Enquiry. */
    private static Enquiry_Product productsOfTheHeader() {
        // Waits for the manager spinner to load before filling, so the header sent on to the
        // products screen carries the manager.
        TestApp.dashboard("ben", "ben123");
        Enquiry enquiry = TestApp.open(Enquiry.class, pickedCustomer());
        TestApp.waitFor(() -> "Nina Kapoor".equals(((Spinner) enquiry.findViewById(R.id.spin_enq_hod_mng)).getSelectedItem()));
        return TestApp.open(Enquiry_Product.class, fillAndNext(enquiry));
    }

    /** The intent Search_Enquiry (flag 1) sends for a picked customer. */
    private static Intent pickedCustomer() {
        // These extras mirror the search reply for flag 1. locTrue is the string "false", not a
        // boolean, and the customer name goes under both sledname and ClinicName.
        return new Intent().putExtra("code", "ben").putExtra("centcode", "udlcrm").putExtra("sledcode", "CU02")
                .putExtra("sledname", "Sunrise Dental Care").putExtra("ClinicName", "Sunrise Dental Care")
                .putExtra("city", "Nashik").putExtra("mob1", "9800000002").putExtra("locTrue", "false")
                .putExtra("cont_person", "Lena Roy").putExtra("mob", "9800000102");
    }

    /** Picks the division, status and source, a refer-by name and the quotation, then Next. */
    private static Intent fillAndNext(Enquiry enquiry) {
        // Picks the three spinners, types the refer-by name, and clicks the quotation box once,
        // which ticks it from its unticked start.
        select(enquiry, R.id.spin_enq_division, "Sterilisation");
        select(enquiry, R.id.spin_enq_status, "Open");
        select(enquiry, R.id.spin_enq_source, "Reference");
        ((TextView) enquiry.findViewById(R.id.edttxt_refer_by)).setText("Green Leaf Clinic");
        enquiry.findViewById(R.id.edttxt_enq_quo).performClick();
        enquiry.findViewById(R.id.enq_nxtbttn).performClick();
        return TestApp.next(enquiry);
    }

    private static void select(Enquiry enquiry, int id, String item) {
        // Every position whose item equals the text is selected, so with duplicates the last one
        // wins; if none matches, the selection stays and the assertion fails.
        Spinner spinner = enquiry.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // check and before the next field is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /** Picks the product from the suggestions, types the quantity and remarks and confirms the line. */
    private static void addLine(Enquiry_Product products, String name, int position, String qty, String remarks) {
        AutoCompleteTextView product = products.findViewById(R.id.edttxt_enq_pro_code);
        product.setText(name);
        // The listener is called directly with the position, as no dropdown is shown to tap. The
        // parent and row views are passed as null, so this works only while the screen's listener
        // does not read them.
        product.getOnItemClickListener().onItemClick(null, null, position, position);
        ((TextView) products.findViewById(R.id.edttxt_enq_qty)).setText(qty);
        ((TextView) products.findViewById(R.id.edttxt_enq_remarks)).setText(remarks);
        // Confirm adds the typed product, quantity and remarks as a new row in the confirm list.
        products.findViewById(R.id.enq_confirmbtn).performClick();
    }

    /** Saves an enquiry of CU02 for ben as Enquiry_Product sends it. */
    private static void save(String lines) throws Exception {
        // Header fields are query parameters and the lines go in enqitemdet. URLEncoder writes
        // spaces as +, so they become %20 afterwards, and a literal + was already %2B and is
        // untouched.
        String url = "https://erp.example/mobileapp/enquirysave.jsp?flag=0&centcode=udlcrm&userid=ben&sledcode=CU02&enqdate="
                + today("dd-MM-yyyy") + "&enqstatus=Open&hodmanager=Nina%20Kapoor&enqfor=ben&enqsource=Reference&quotreq=1"
                + "&division=Imaging&enqitemdet=" + java.net.URLEncoder.encode(lines, "UTF-8").replace("+", "%20")
                + "&latitude=0.0&longitude=0.0&location=&dsrunsn=&refer_by=";
        try (InputStream in = new URL(url).openStream()) {
            // Success is the exact body {"EnqSave":true}, and any other reply fails the helper.
            assertEquals("{\"EnqSave\":true}", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** The enquiry numbers of the page's rows, the first as shown. */
    private static String numbers(Enquiry_Report_Detail page) {
        RecyclerView rows = page.findViewById(R.id.recyclerView1);
        // Only the first number is read from a laid-out row; the rest come from the serializable
        // arraylist extra the page was opened with.
        StringBuilder out = new StringBuilder(TestApp.text(rows.getChildAt(0), R.id.enquiry_num));
        List<EnquiryItem> items = (List<EnquiryItem>) page.getIntent().getSerializableExtra("arraylist");
        for (int i = 1; i < items.size(); i++) out.append(",").append(items.get(i).getEnqNo());
        // The adapter's count must equal the extra's length, which ties the list of numbers to
        // what the page displays.
        assertEquals(items.size(), rows.getAdapter().getItemCount());
        return out.toString();
    }

    private static String today(String pattern) {
        // Formats the current time in the default time zone, so the strings match the app only
        // when both format dates in the same run.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The day so many days from today, as the date pickers write it. */
    private static String today(int days) {
        // The d-M-yyyy pattern writes a single-digit day or month without a leading zero, matching
        // what the date fields hold after a pick.
        return day("d-M-yyyy", days);
    }

    private static String day(String pattern, int days) {
        // The multiplication is done in long: 30 days is 2,592,000,000 ms, above int's limit of
        // about 2.1 billion. Negative days go back in time.
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
