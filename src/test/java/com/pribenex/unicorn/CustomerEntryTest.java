/*
 * Exercises the customer master screen under Robolectric: searching and paging through customers,
 * saving a new customer with a photo, the Add, Home and Back buttons, and the form's validation
 * messages. Before each test it starts ErpServer, logs in, grants camera and storage access and
 * writes city, state, branch, area and ledger rows into the local database, so the city lookup and
 * the spinners have data to show. Helpers fill the text fields, pick a city through its suggestion
 * listener, choose the spinners and run a camera capture followed by Upload. Saved customers are
 * checked by reading the server's customers table.
 */
package com.pribenex.unicorn;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Customer_Module;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;
import com.pribenex.unicorn.unicorn.searching.Search_CustMst_DsrEntry;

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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import db.LocalDbHelper;
import erp.ErpServer;
import model.EnquiryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer entry: find a customer, save a new one with a photo, Add, Home and Back, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class CustomerEntryTest {

    @Before
    public void setUp() throws Exception {
        ErpServer.start();
        // Logging in directly skips the dashboard's sync, so the masters below are written by
        // hand.
        TestApp.login("1", "ben", "ben123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the local masters as the dashboard's sync stores them
        LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication());
        // Pune is the only city written to city_master; it maps to Maharashtra, the Pune West
        // branch and the West zone, the values a saved customer must carry.
        master(db, "city_master", "Pune", "Maharashtra", "Pune West", "West");
        master(db, "state_master", null, "Maharashtra", null, "West");
        master(db, "branch_master", null, "Maharashtra", "Pune West", "West");
        master(db, "area_master", null, null, null, "West");
        // Each ledger gets its name's length as its code, which gives 4, 4 and 14.
        for (String ledger : new String[]{"Cash", "Bank", "Sundry Debtors"}) {
            EnquiryItem row = new EnquiryItem();
            row.accountName = ledger;
            row.accountCode = ledger.length();
            db.insertRecord(row, "main_ledger");
        }
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void findCustomerPagesAndFillsTheForm() throws Exception {
        // With two rows per page, the search on a shared mobile prefix returns two rows and then
        // one.
        ErpServer.data().put("pageSize", 2);
        Customer_Module form = openForm();
        text(form, R.id.edttxt_search, "98000000");
        form.findViewById(R.id.searchbtn).performClick();
        // The results open in their own screen, built from the intent the form started.
        Search_CustMst_DsrEntry results = TestApp.open(Search_CustMst_DsrEntry.class, TestApp.next(form));
        assertEquals(2, ((RecyclerView) results.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());

        // fabnext opens a new results screen for page two instead of updating this one.
        results.findViewById(R.id.fabnext).performClick();
        results = TestApp.open(Search_CustMst_DsrEntry.class, TestApp.next(results));
        RecyclerView list = results.findViewById(R.id.recyclerView1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("City Care Hospital", ((TextView) list.getChildAt(0).findViewById(R.id.sled_name)).getText().toString());

        // Tapping the only row must return to Customer_Module with that customer's details in the
        // form.
        TestApp.tap(list, 0);
        Customer_Module picked = TestApp.open(Customer_Module.class, TestApp.next(results));
        assertEquals("City Care Hospital", TestApp.text(picked, R.id.cust_name));
        assertEquals("Indore", TestApp.text(picked, R.id.city));
        assertEquals("9800000003", TestApp.text(picked, R.id.edttxt_mobile));
        assertEquals("Omar Khan", TestApp.text(picked, R.id.cont_per));
        // The contact person and contact mobile must be filled along with the customer's own
        // mobile.
        assertEquals("9800000103", TestApp.text(picked, R.id.edttxt_mobile_no));

        // Home must pass the picked customer's code and contact person back to the dashboard.
        picked.findViewById(R.id.homebutton).performClick();
        Intent home = TestApp.next(picked);
        assertEquals(Udl_Dashboard.class.getName(), home.getComponent().getClassName());
        assertEquals("CU03", home.getStringExtra("sledcode"));
        assertEquals("Omar Khan", home.getStringExtra("cont_person"));
    }

    @Test
    public void saveNewCustomerWithPhoto() throws Exception {
        Customer_Module form = openForm();
        // fill sets only the text fields; city, state, branch, area and the photo still need their
        // own steps.
        fill(form, "9811122233");
        pickCity(form, "Pune");
        // Picking Pune fills the state spinner, with the prompt at position 0 and Maharashtra at
        // position 1.
        assertEquals("Maharashtra", ((Spinner) form.findViewById(R.id.spin_state)).getAdapter().getItem(1));
        selectSecond(form);
        takePhotoAndUpload(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.Imageprev).getVisibility());

        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Customer Saved Successfully");
        // Index 3 is the fourth row: saveChecks shows the table holds three customers when no save
        // succeeds.
        JSONObject saved = ErpServer.data().getJSONArray("customers").getJSONObject(3);
        assertEquals("CU04", saved.getString("code"));
        assertEquals("Hill View Clinic", saved.getString("clinicName"));
        assertEquals("Pune West", saved.getString("branch"));
        assertEquals("West", saved.getString("area"));
        assertEquals("9811122233", saved.getString("contactMobile"));
        // Only checks that some photo data was stored, not what it contains.
        assertTrue(saved.getString("photo").length() > 0);

        // Back must carry the new customer's code, so it becomes the current customer.
        form.onBackPressed();
        assertEquals("CU04", TestApp.next(form).getStringExtra("sledcode"));

        // A fresh form must find the new customer by name, so the save must have reached the data
        // that search reads.
        Customer_Module again = openForm();
        text(again, R.id.edttxt_search, "hill view");
        again.findViewById(R.id.searchbtn).performClick();
        @SuppressWarnings("unchecked")
        List<EnquiryItem> found = (ArrayList<EnquiryItem>) TestApp.next(again).getSerializableExtra("arraylist");
        assertEquals("CU04", found.get(0).sledCode);
    }

    @Test
    public void addClearsTheFormAndTheCurrentCustomer() throws Exception {
        // Opened with a current customer, so Add has fields and a customer to clear.
        Customer_Module form = TestApp.open(Customer_Module.class, new Intent()
                .putExtra("sledcode", "CU01").putExtra("sledname", "Green Leaf Clinic").putExtra("cont_person", "Ravi Das"));
        takePhotoAndUpload(form);
        // Add must empty the fields and hide Submit even after a photo has been uploaded.
        form.findViewById(R.id.addbtn).performClick();
        assertEquals("", TestApp.text(form, R.id.cust_name));
        assertEquals("", TestApp.text(form, R.id.cont_per));
        assertEquals(View.GONE, form.findViewById(R.id.submitbtn).getVisibility());
        form.onBackPressed();
        // Back must then send an empty customer code, not the code the form was opened with.
        assertEquals("", TestApp.next(form).getStringExtra("sledcode"));
    }

    @Test
    public void searchAndCityChecks() {
        Customer_Module form = openForm();
        // Each check uses a fresh form, so a message from an earlier check cannot satisfy the next
        // wait.
        form.findViewById(R.id.searchbtn).performClick();
        TestApp.waitForMessage(form, "Please in put the SEARCHING ELEMENT");

        form = openForm();
        text(form, R.id.edttxt_search, "nobody");
        form.findViewById(R.id.searchbtn).performClick();
        TestApp.waitForMessage(form, "No Record Found");

        form = openForm();
        // A city that is not in city_master must be rejected as soon as it is picked.
        pickCity(form, "Atlantis");
        TestApp.waitForMessage(form, "INVALID CITY");
    }

    @Test
    public void saveChecks() throws Exception {
        Customer_Module form = openForm();
        fill(form, "9811122233");
        pickCity(form, "Pune");
        selectSecond(form);
        // Everything except the photo is filled in, so the missing image is what blocks this save.
        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Image Not Found");

        takePhotoAndUpload(form);
        // Five digits fail the contact mobile rule, which needs exactly 10.
        text(form, R.id.edttxt_mobile_no, "98111");
        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Mobile No. Should have 10 digits");

        form = openForm();
        takePhotoAndUpload(form);
        // Photo and text are present but city, state, branch and area are not, so the
        // mandatory-fields message appears.
        fill(form, "9811122233");
        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Please fill in MANDATROY FIELDS");
        // The table still holds three customers, so none of the refused saves reached the server.
        assertEquals(3, ErpServer.data().getJSONArray("customers").length());
    }

    @Test
    public void saveThatFailsAfterASavedCustomerKeepsTheSavedOne() throws Exception {
        Customer_Module form = openForm();
        fill(form, "9811122233");
        pickCity(form, "Pune");
        selectSecond(form);
        takePhotoAndUpload(form);
        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Customer Saved Successfully");
        // The name is changed after a successful save, and the second save fails because the
        // server is stopped.
        text(form, R.id.cust_name, "Hill Top Clinic");
        ErpServer.stop();
        form.findViewById(R.id.submitbtn).performClick();
        TestApp.waitForMessage(form, "Record Not Saved");
        form.onBackPressed();
        // The failed save must leave the first saved customer as the current one, so Back still
        // reports its name.
        assertEquals("Hill View Clinic", TestApp.next(form).getStringExtra("sledname"));
    }

    @Test
    @Config(shadows = TestApp.ReleaseActivityManager.class)
    public void photoTakenWhileMemoryIsLowKeepsTheAppData() throws Exception {
        Customer_Module form = openForm();
        // The shadowed ActivityManager reports low memory while the photo is taken.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        ActivityManager manager = (ActivityManager) form.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(low);
        takePhotoAndUpload(form);
        // Taking a photo under low memory must not clear the app's user data, and the form must
        // stay ready to submit.
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());
        assertEquals(View.VISIBLE, form.findViewById(R.id.submitbtn).getVisibility());
    }

    @Test
    public void closedFormStopsItsLocationUpdates() {
        // setup must register the form as a location listener, and destroying it must remove that
        // registration.
        ActivityController<Customer_Module> form = Robolectric.buildActivity(Customer_Module.class, new Intent()).setup();
        LocationManager locations = (LocationManager) form.get().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(form.get()));
        form.pause().stop().destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(form.get()));
    }

    /** Customer_Module opened from the dashboard's "Customer Entry" tile, with no current customer. */
    private static Customer_Module openForm() {
        // Only the user code and centcode are passed, so the form opens with no customer selected.
        return TestApp.open(Customer_Module.class, new Intent().putExtra("code", "ben").putExtra("centcode", "udlcrm"));
    }

    /**
     * Fills every free-text field with one customer; contactMobile goes into the contact mobile
     * field, which must have 10 digits.
     */
    private static void fill(Activity a, String contactMobile) {
        text(a, R.id.cust_name, "Hill View Clinic");
        text(a, R.id.clinic_name, "Hill View Clinic");
        text(a, R.id.cont_per, "Tara Sen");
        text(a, R.id.edttxt_mobile_no, contactMobile);
        text(a, R.id.edttxt_mobile, "9811100000");
        text(a, R.id.edttxt_email, "hill@example.com");
        text(a, R.id.edttxt_address1, "5 Ridge Road");
        text(a, R.id.edttxt_address2, "Kothrud");
        text(a, R.id.edttxt_pin_code, "411038");
    }

    /** Types a city and picks it from the suggestions. */
    private static void pickCity(Activity a, String name) {
        // The click goes straight to the listener with a one-entry list as its parent, so position
        // 0 holds the typed name whether or not that city exists.
        AutoCompleteTextView city = a.findViewById(R.id.city);
        city.setText(name);
        ListView suggestions = new ListView(a);
        suggestions.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[]{name}));
        city.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    /** Chooses the city's state, branch and area (the entry after the prompt) in their spinners. */
    private static void selectSecond(Activity a) {
        for (int id : new int[]{R.id.spin_state, R.id.spin_branch, R.id.spin_area}) {
            ((Spinner) a.findViewById(id)).setSelection(1);
        }
    }

    /** The camera button, a camera that writes its photo to the FileProvider's uri, the preview and Upload. */
    private static void takePhotoAndUpload(Activity a) throws Exception {
        // Makes a camera app available before the capture button is pressed.
        TestApp.installCamera(a);
        a.findViewById(R.id.cap).performClick();
        // The form reads the photo from the EXTRA_OUTPUT uri in this capture request.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity(); // the same capture, also kept as a started screen
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a small 40 by 30 JPEG to that uri, because the result below carries no data and
        // the form has only the file to read.
        try (OutputStream out = a.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data is how a camera that wrote to EXTRA_OUTPUT replies; the Upload
        // click then sends the photo.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        a.findViewById(R.id.up).performClick();
    }

    /** Inserts a row into one of the master tables that the customer screen's spinners and city lookup read. */
    private static void master(LocalDbHelper db, String table, String city, String state, String branch, String zone) {
        EnquiryItem row = new EnquiryItem();
        row.city = city;
        row.state = state;
        row.branch = branch;
        row.zone = zone;
        db.insertRecord(row, table);
    }

    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }
}
