/*
 * Drives the two payment screens through Robolectric: the direct payment that is reached from the
 * engineer's complaint list, and the payment received against a complaint. Each test starts a
 * fresh ErpServer. It reaches the screen through the real log-in and taps, and it then checks what
 * the server stored in its payments table, not only what the screen shows. The worked totals
 * follow the questionnaire's visit cost of 1000 and tax of 180, to which the costs of the
 * confirmed parts are added.
 */
package com.pribenex.unicorn;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.Payment;
import com.pribenex.unicorn.unicorn.serivces_detail.PaymentReceived;
import com.pribenex.unicorn.unicorn.serivces_detail.Questionare;
import com.pribenex.unicorn.unicorn.serivces_detail.ServicesDashboard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import erp.ErpServer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payments: a direct payment of a searched customer, and a payment received against the complaint with its parts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void startServer() throws Exception {
        ErpServer.start();
        // The network location provider is switched on, so the screens that look for a location
        // find one enabled.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // These fields are static, so they keep their values from one test to the next. Payment
        // takes the picked customer from them, so they are cleared before each test.
        Search_Enquiry.selectedSledCode = Search_Enquiry.selectedSledName = Search_Enquiry.selectedMobile = ""; // a fresh start
    }

    @After
    public void stopServer() {
        ErpServer.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the i-th record the server stored, which means the assertions check the data the app
     * actually sent.
     */
    private static JSONObject payment(int i) throws Exception {
        return ErpServer.table("payments").getJSONObject(i);
    }

    /** Payment as the complaint list of the engineer's login opens it. */
    private static Payment directPayment() {
        // The engineer's log-in intent opens the complaint list, and its direct payment button
        // starts Payment.
        CustomerComplaintDetail list = TestApp.open(CustomerComplaintDetail.class, TestApp.login("2", "dev", "dev123"));
        list.findViewById(R.id.directPayment).performClick();
        return TestApp.open(Payment.class, TestApp.next(list));
    }

    @Test
    public void directPaymentOfASearchedCustomerIsSaved() throws Exception {
        Payment pay = directPayment();
        // A search term makes the search button open Search_Enquiry with flag "5". A tap on its
        // first row returns to Payment with that customer filled in.
        type(pay, R.id.edttxtSearch, "green");
        pay.findViewById(R.id.btnSearch).performClick();
        Intent found = TestApp.next(pay);
        assertEquals("5", found.getStringExtra("flag"));
        Search_Enquiry search = TestApp.open(Search_Enquiry.class, found);
        TestApp.tap((RecyclerView) search.findViewById(R.id.recyclerView1), 0);
        pay = TestApp.open(Payment.class, TestApp.next(search));
        assertEquals("CU01", TestApp.text(pay, R.id.edttxtCustCode));
        assertEquals("Green Leaf Clinic", TestApp.text(pay, R.id.edttxtCustName));
        assertEquals("9800000001", TestApp.text(pay, R.id.edttxtMobile));
        // A long click on the mobile field starts a dial intent for the customer's number.
        pay.findViewById(R.id.mobileNo).performLongClick();
        assertEquals("tel:9800000001", shadowOf(pay).getNextStartedActivity().getDataString());

        type(pay, R.id.edttxtPaymentTowards, "Service Charges");
        // The "both" mode needs the cash amount and all the cheque details.
        pay.findViewById(R.id.chkBtnBoth).performClick();
        type(pay, R.id.edttxtCash, "2000");
        type(pay, R.id.edttxtChequeAmt, "15000");
        type(pay, R.id.edttxtChequeNo, "004512");
        type(pay, R.id.edttxtDrawnBank, "State Bank");
        pay.findViewById(R.id.imgBtnCheqDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based: 0 is January, so the date shows as "15-1-2030", with
        // day, month and year unpadded.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lambda below needs an effectively final variable, and pay was reassigned when the
        // screen reopened.
        Payment form = pay;
        TestApp.waitFor(() -> TestApp.text(form, R.id.edttxtChequeDate).equals("15-1-2030"));
        pay.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitForMessage(pay, "Record Saved");
        JSONObject saved = payment(0);
        // The stored fields are joined into one string, so a single failure shows every value at
        // once.
        assertEquals("CU01 dev both Service Charges 2000 15000 004512 15-1-2030 State Bank",
                String.join(" ", saved.getString("custcode"), saved.getString("userid"), saved.getString("paymentmode"),
                        saved.getString("towards"), saved.getString("cashamount"), saved.getString("chequeamount"),
                        saved.getString("chequeno"), saved.getString("chequedate"), saved.getString("drawnbank")));
        // After the save, Payment returns to the complaint list.
        assertEquals(CustomerComplaintDetail.class.getName(), TestApp.next(pay).getComponent().getClassName());
    }

    @Test
    public void directPaymentAsksForTheMandatoryFields() throws Exception {
        Payment pay = directPayment();
        // Each message appears only after the checks before it pass: the search term, a match, the
        // purpose, a mode, the amount, the cash limit, the cheque details, and the full set of
        // fields for "both".
        pay.findViewById(R.id.btnSearch).performClick();
        TestApp.waitForMessage(pay, "Please Input Searching Element");
        type(pay, R.id.edttxtSearch, "nobody");
        pay.findViewById(R.id.btnSearch).performClick();
        TestApp.waitForMessage(pay, "No Record Found");

        View submit = pay.findViewById(R.id.btnSubmit);
        submit.performClick();
        TestApp.waitForMessage(pay, "Fill in Payment towards ");
        type(pay, R.id.edttxtPaymentTowards, "Service Charges");
        submit.performClick();
        TestApp.waitForMessage(pay, "Select Mode of Payment");
        pay.findViewById(R.id.chkBtnCash).performClick();
        submit.performClick();
        TestApp.waitForMessage(pay, "Please Fill in the Amount");
        type(pay, R.id.edttxtCash, "6000");
        submit.performClick();
        // 6000 is over the cash limit of 5000 that the message states, so the amount is refused.
        TestApp.waitForMessage(pay, "Cash Amount should less than or equal to 5000");
        pay.findViewById(R.id.chkBtnCash).performClick();
        pay.findViewById(R.id.chkBtnCheque).performClick();
        submit.performClick();
        TestApp.waitForMessage(pay, "Please Fill in the Cheque Details");
        pay.findViewById(R.id.chkBtnCheque).performClick();
        pay.findViewById(R.id.chkBtnBoth).performClick();
        type(pay, R.id.edttxtCash, "100");
        submit.performClick();
        TestApp.waitForMessage(pay, "Please Fill in the Mandatory Fields");

        // all filled but no customer picked: the server refuses it
        type(pay, R.id.edttxtChequeAmt, "900");
        type(pay, R.id.edttxtChequeNo, "77");
        type(pay, R.id.edttxtDrawnBank, "State Bank");
        submit.performClick();
        // No customer has been picked, so the server refuses the record and the payments table
        // stays empty.
        TestApp.waitForMessage(pay, "Record Not Saved");
        assertEquals(0, ErpServer.table("payments").length());
    }

    @Test
    public void savedCashPaymentKeepsItsTextAndTheAppData() throws Exception {
        // Setting the static field here takes the place of a pick from a search, because
        // directPayment does not go through the search screen.
        Search_Enquiry.selectedSledCode = "CU01"; // the customer that a search picked
        Payment pay = directPayment();
        // A file made before the save must still exist afterwards, so saving leaves the app's
        // files in place.
        File kept = new File(pay.getFilesDir(), "kept");
        assertTrue(kept.createNewFile());
        // The "&" and "#" must reach the server unchanged, which needs the request to encode them.
        type(pay, R.id.edttxtPaymentTowards, "Parts & Service #2");
        pay.findViewById(R.id.chkBtnCash).performClick();
        type(pay, R.id.edttxtCash, "2000");
        pay.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitForMessage(pay, "Record Saved");
        assertEquals("Parts & Service #2", payment(0).getString("towards"));
        assertTrue(kept.exists());
        // This consumes the intent back to the list. No dialog may stay open after the save.
        TestApp.next(pay); // the complaint list loaded again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** PaymentReceived as the service dashboard opens it, after a tap on CP2002 and its questionnaire (visit cost 1000 + 180 tax). */
    private static PaymentReceived paymentReceived() {
        CustomerComplaintDetail list = TestApp.open(CustomerComplaintDetail.class, TestApp.login("2", "dev", "dev123"));
        // Scrolling lays out the row at adapter position 1. The tap then takes that row's place
        // among the children that are laid out, which is not always 1.
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView1);
        rows.scrollToPosition(1);
        TestApp.waitFor(() -> rows.getChildCount() > 0);
        TestApp.tap(rows, rows.indexOfChild(rows.getLayoutManager().findViewByPosition(1)));
        Questionare q = TestApp.open(Questionare.class, TestApp.next(list));
        // The questionnaire gets a visit cost of 1000 at 18% tax, and 180 is 18% of 1000.
        type(q, R.id.visit_cost, "1000");
        type(q, R.id.service_tax_per, "18");
        type(q, R.id.service_tax_amt, "180");
        q.findViewById(R.id.submit).performClick();
        ServicesDashboard dash = TestApp.open(ServicesDashboard.class, TestApp.next(q));
        ((GridView) dash.findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        return TestApp.open(PaymentReceived.class, TestApp.next(dash));
    }

    /** Picks the part from the part field's suggestions. */
    private static void pickPart(PaymentReceived pr, String name) {
        AutoCompleteTextView part = (AutoCompleteTextView) pr.findViewById(R.id.edttxtPartName);
        part.setText(name);
        // Calling the listener with position 0 acts as a tap on the first suggestion that matches
        // the typed name. No views are passed to it.
        part.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static String totals(PaymentReceived pr) {
        // The order is visit cost without tax, tax, visit cost with tax, total part cost, and
        // estimated amount.
        return TestApp.text(pr, R.id.edttxtVisitCostExcTax) + " " + TestApp.text(pr, R.id.edttxtServiceTaxAmt) + " "
                + TestApp.text(pr, R.id.edttxtVisitCostIncTax) + " " + TestApp.text(pr, R.id.edttxtTotalPartCost) + " "
                + TestApp.text(pr, R.id.edttxtEstimatedAmt);
    }

    @Test
    public void paymentAgainstTheComplaintWithItsPartsIsSaved() throws Exception {
        PaymentReceived pr = paymentReceived();
        Spinner towards = (Spinner) pr.findViewById(R.id.spinPaymentTowards), items = (Spinner) pr.findViewById(R.id.spinMainItem);
        AutoCompleteTextView part = (AutoCompleteTextView) pr.findViewById(R.id.edttxtPartName);
        // The spinners and the part suggestions load separately, so the test waits for all three:
        // 4 purposes, 3 main items and the part adapter.
        TestApp.waitFor(() -> towards.getCount() == 4 && items.getCount() == 3 && part.getAdapter() != null);
        assertEquals("Green Leaf Clinic CP2002 Service AMC", TestApp.text(pr, R.id.edttxtCustomerName) + " "
                + TestApp.text(pr, R.id.edttxtComplaintNumber) + " " + TestApp.text(pr, R.id.edttxtComplaintType) + " " + TestApp.text(pr, R.id.edttxtServiceHead));
        assertEquals(6, part.getAdapter().getCount());

        pickPart(pr, "Foot Switch");
        // Picking the part fills its cost before anything is confirmed.
        assertEquals("1200.00", TestApp.text(pr, R.id.edttxtTotalPartCost));
        // The image button shows the web view and loads the image of part 201.
        pr.findViewById(R.id.showImg).performClick();
        WebView image = (WebView) pr.findViewById(R.id.imgWebView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals("https://erp.example/portal/images/crm/itemimg/201.jpg", shadowOf(image).getLastLoadedUrl());
        // Main item position 0 counts as no item, so the confirm is refused.
        pr.findViewById(R.id.confirm).performClick();
        TestApp.waitForMessage(pr, "Select the Item before Confirming");
        items.setSelection(1);
        pr.findViewById(R.id.confirm).performClick();
        // 1000 + 180 = 1180.0 with tax. Adding the Foot Switch at 1200.0 gives an estimate of 1180
        // + 1200 = 2380.0.
        assertEquals("1000 180 1180.0 1200.0 2380.0", totals(pr));

        pickPart(pr, "Door Gasket");
        items.setSelection(2);
        pr.findViewById(R.id.confirm).performClick();
        ListView lines = (ListView) pr.findViewById(R.id.listItemConfirm);
        assertEquals(2, lines.getAdapter().getCount());
        // The gasket adds 650, so the parts come to 1200 + 650 = 1850.0 and the estimate to 1180 +
        // 1850 = 3030.0.
        assertEquals("1000 180 1180.0 1850.0 3030.0", totals(pr));

        lines.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(() -> lines.getAdapter().getCount() == 1 && items.getCount() == 3);
        // Parts drop to 1850 − 1200 = 650.0, and the estimate drops to 1180 + 650 = 1830.0.
        assertEquals("1000 180 1180.0 650.0 1830.0", totals(pr));

        // Position 2 is the purpose stored as "Spare Parts". The cash amount of 1830 matches the
        // estimate.
        towards.setSelection(2);
        pr.findViewById(R.id.chkBtnCash).performClick();
        type(pr, R.id.edttxtCash, "1830");
        File kept = new File(pr.getFilesDir(), "kept");
        assertTrue(kept.createNewFile());
        pr.findViewById(R.id.submit).performClick();
        // The receipt number comes from the server's reply.
        TestApp.waitForMessage(pr, "Payment Saved, Receipt No PR0001");
        assertTrue(kept.exists());
        JSONObject saved = payment(0);
        assertEquals("CP2002 CU01 Spare Parts cash 1830 650.0 1000 180 1180.0 1830.0",
                String.join(" ", saved.getString("compno"), saved.getString("custcode"), saved.getString("towards"),
                        saved.getString("paymentmode"), saved.getString("cashamount"), saved.getString("totalpartcost"),
                        saved.getString("visitcost"), saved.getString("servicetaxamt"),
                        saved.getString("visitcostinctax"), saved.getString("estimatedamount")));
        JSONArray savedLines = saved.getJSONArray("lines");
        assertEquals(1, savedLines.length());
        // Only the gasket line remains: main item 102 (position 2), part 202, cost 650.
        assertEquals("102 202 650", savedLines.getJSONObject(0).getString("mainItemId") + " "
                + savedLines.getJSONObject(0).getString("partId") + " " + savedLines.getJSONObject(0).getString("partCost"));
        // After the save, the screen returns to the service dashboard.
        assertEquals(ServicesDashboard.class.getName(), TestApp.next(pr).getComponent().getClassName());
    }

    @Test
    public void deletingTheOnlyLineAsksToConfirmAgain() throws Exception {
        PaymentReceived pr = paymentReceived();
        Spinner towards = (Spinner) pr.findViewById(R.id.spinPaymentTowards), items = (Spinner) pr.findViewById(R.id.spinMainItem);
        TestApp.waitFor(() -> towards.getCount() == 4 && items.getCount() == 3 && ((AutoCompleteTextView) pr.findViewById(R.id.edttxtPartName)).getAdapter() != null);
        pickPart(pr, "Foot Switch");
        items.setSelection(1);
        pr.findViewById(R.id.confirm).performClick();
        ListView lines = (ListView) pr.findViewById(R.id.listItemConfirm);
        lines.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deleting the only line leaves the list with no adapter at all.
        TestApp.waitFor(() -> lines.getAdapter() == null);
        towards.setSelection(2);
        pr.findViewById(R.id.chkBtnCash).performClick();
        type(pr, R.id.edttxtCash, "1180");
        // With no confirmed line left, the save is refused even though the cash equals the visit
        // cost with tax. Nothing is stored.
        pr.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(pr, "Confirm the details before saving");
        assertEquals(0, ErpServer.table("payments").length());
    }

    @Test
    public void aPartWithoutItemCodeIsPicked() throws Exception {
        // Part 201 is given an empty item code before the screen loads. Picking it must still fill
        // its cost.
        ErpServer.find("items", "id", "201").put("code", "");
        PaymentReceived pr = paymentReceived();
        TestApp.waitFor(() -> ((AutoCompleteTextView) pr.findViewById(R.id.edttxtPartName)).getAdapter() != null);
        pickPart(pr, "Foot Switch");
        assertEquals("1200.00", TestApp.text(pr, R.id.edttxtTotalPartCost));
    }
}
