/*
 * Drives the service-side requisition screens under Robolectric against an in-process ErpServer,
 * which is started before and stopped after every test. Each test first edits the server's tables
 * (visits, items, requisitions, dispatches, page size), then walks the screens the way a user
 * does. It taps a row or button, takes the intent that was started with TestApp.next and opens the
 * target screen with that intent, so each screen gets the extras the one before it put. Loads and
 * saves are asynchronous, so assertions come only after TestApp.waitFor or waitForMessage. Every
 * save test expects the next requisition number, RQ3003, because RQ3001 and RQ3002 are already in
 * the server data.
 */
package com.pribenex.unicorn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.DirectRequisition;
import com.pribenex.unicorn.unicorn.serivces_detail.ItemReceived;
import com.pribenex.unicorn.unicorn.serivces_detail.ItemReceivedSave;
import com.pribenex.unicorn.unicorn.serivces_detail.Requisition;
import com.pribenex.unicorn.unicorn.serivces_detail.RequisitionApproval;
import com.pribenex.unicorn.unicorn.serivces_detail.RequisitionList;
import com.pribenex.unicorn.unicorn.serivces_detail.ServicesDashboard;
import com.pribenex.unicorn.unicorn.serivces_detail.Status;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import erp.ErpServer;
import model.EnquiryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requisitions: against a complaint, direct, their approval, and the receipt of the dispatched material. */
@RunWith(RobolectricTestRunner.class)
public class RequisitionTest {

    /**
     * Starting the server per test gives each test the same seeded tables, which is why a saved
     * requisition is always numbered RQ3003.
     */
    @Before
    public void startServer() throws Exception {
        // Must run before any screen opens, because the screens begin loading from the server in
        // their creation.
        ErpServer.start();
    }

    @After
    public void stopServer() {
        // The server is stopped first, so that no background call still in flight reaches it while
        // the loopers are quit.
        ErpServer.stop();
        // a screen's timer that prepares a looper on its thread may leave it: quit it, so that the loopers reset
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped because Android refuses to quit the main thread's looper.
            if (looper != Looper.getMainLooper()) looper.quit();
        }
    }

    /** The engineer's complaint list after a service login. */
    private static CustomerComplaintDetail complaints() {
        // Logs in with the service role and opens the complaint list with the intent the login
        // produced, so the list gets the login's extras.
        return TestApp.open(CustomerComplaintDetail.class, TestApp.login("2", "dev", "dev123"));
    }

    /** The requisition screen for the first complaint of the list (CP2001), as the dashboard opens it. */
    private static Requisition requisition() {
        CustomerComplaintDetail list = complaints();
        // Tapping row 0 starts the next screen's intent; TestApp.next only takes it off the queue
        // so that later next() calls see the requisition screen's own intents.
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerView1), 0);
        TestApp.next(list);
        // Opened with an empty Intent, yet it shows CP2001's data, so the complaint reaches this
        // screen through what the tap left behind and not through extras.
        return TestApp.open(Requisition.class, new Intent());
    }

    /** Picks a part of the spares list and fills in the quantity. */
    private static void part(AutoCompleteTextView part, EditText qty, String name, String quantity) {
        // The text is set first because the pick listener is invoked directly with position 0 and
        // null views, so the screen must resolve the part from the typed name.
        part.setText(name);
        // Position 0 is passed for every part: Heating Element picked this way is saved as item
        // 203, Foot Switch as 201, which shows the lookup goes by the text.
        part.getOnItemClickListener().onItemClick(null, null, 0, 0);
        qty.setText(quantity);
    }

    @SuppressWarnings("unchecked")
    private static String rows(Intent list) {
        StringBuilder s = new StringBuilder();
        for (EnquiryItem e : (ArrayList<EnquiryItem>) list.getSerializableExtra("arraylist")) {
            s.append(e.getReqNo()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void requisitionAfterTheVisitIsSavedForApproval() throws Exception {
        // A visit recorded against CP2001 lets the screen proceed; without one it redirects to the
        // visit detail, as the next test shows.
        ErpServer.table("visits").put(new JSONObject().put("compNo", "CP2001").put("visitDetail", "Element checked"));
        Requisition req = requisition();
        assertEquals("Sunrise Dental Care", TestApp.text(req, R.id.edttxtCustomerName));
        assertEquals("CP2001", TestApp.text(req, R.id.edttxtComplaintNumber));
        assertEquals("Breakdown", TestApp.text(req, R.id.edttxtComplaintType));
        assertEquals("Warranty", TestApp.text(req, R.id.edttxtServiceHead));
        Spinner main = (Spinner) req.findViewById(R.id.spinMainItem);
        AutoCompleteTextView part = (AutoCompleteTextView) req.findViewById(R.id.edttxtPartName);
        EditText qty = (EditText) req.findViewById(R.id.edttxtQuantity);
        // The main items and the spares arrive asynchronously, so the picks below must wait until
        // one main item and all three spares are loaded.
        TestApp.waitFor(() -> main.getCount() == 1 && part.getAdapter() != null && part.getAdapter().getCount() == 3);

        ListView lines = (ListView) req.findViewById(R.id.listCostconfirm);
        for (String[] line : new String[][] {{"Heating Element", "1"}, {"Door Gasket", "2"}}) {
            // Checked before each confirm so that the line is built with the selected main item,
            // 102.
            TestApp.waitFor(() -> TestApp.text(req, R.id.edttxtMainItemId).equals("102"));
            part(part, qty, line[0], line[1]);
            req.findViewById(R.id.confirm).performClick();
        }
        assertEquals(2, lines.getAdapter().getCount());
        // The list rows are preformatted strings, with the spacing exactly as the screen builds
        // them; index 1 is the second confirmed line.
        assertEquals("Main Item :  Autoclave AC-5\nPart           :  Door Gasket\nQuantity   : 2",
                lines.getAdapter().getItem(1));
        // Clicking a line opens a dialog whose negative button deletes it, so here Door Gasket is
        // removed and only Heating Element (item 203, quantity 1) is left.
        lines.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(() -> lines.getAdapter().getCount() == 1);

        req.findViewById(R.id.submit).performClick();
        // RQ3003 is the next number after the seeded RQ3001 and RQ3002.
        TestApp.waitForMessage(req, "Requisition RQ3003 Saved");
        JSONObject saved = ErpServer.find("requisitions", "no", "RQ3003");
        assertEquals("dev CP2001 Pending",
                saved.getString("engineer") + " " + saved.getString("compNo") + " " + saved.getString("approved"));
        // Only the line still listed is sent: quantity as the typed string, disPer as the number
        // 0.
        assertEquals("[{\"itemId\":\"203\",\"qty\":\"1\",\"disPer\":0}]", saved.getJSONArray("parts").toString());
        // After a successful save the screen moves on to the services dashboard.
        assertEquals(ServicesDashboard.class.getName(), TestApp.next(req).getComponent().getClassName());
    }

    @Test
    public void requisitionBeforeTheVisitSendsTheEngineerToTheVisitDetail() throws Exception {
        // A file in the app's files directory is made before opening, to check that the redirect
        // clears only the cache.
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept");
        assertTrue(kept.createNewFile());
        Requisition req = requisition();
        // No visit is seeded for CP2001 here, so the screen refuses the requisition and sends the
        // engineer to VisitDetail.
        TestApp.waitForMessage(req, "First Enter the Visit Detail");
        assertTrue(kept.exists()); // only the cache is cleared
        assertEquals(VisitDetail.class.getName(), TestApp.next(req).getComponent().getClassName());
    }

    @Test
    public void visitCheckWithoutTheServerSaysSo() {
        CustomerComplaintDetail list = complaints();
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerView1), 0);
        TestApp.next(list);
        // The server is stopped after the complaint list has loaded but before the requisition
        // screen runs its visit check, so that check fails while the device network is still up
        // and reports the connectivity message.
        ErpServer.stop();
        TestApp.waitForMessage(TestApp.open(Requisition.class, new Intent()), "No INTERNET CONNECTIVITY");
    }

    @Test
    public void partsWithoutACostShowNone() throws Exception {
        // Removing the rate leaves the item without a cost, so the cost field must stay empty.
        ErpServer.find("items", "id", "201").remove("rate"); // the first spare
        ErpServer.find("items", "id", "203").remove("rate"); // after Door Gasket, which has one
        Requisition req = requisition();
        AutoCompleteTextView part = (AutoCompleteTextView) req.findViewById(R.id.edttxtPartName);
        TestApp.waitFor(() -> part.getAdapter() != null && part.getAdapter().getCount() == 3);
        part(part, (EditText) req.findViewById(R.id.edttxtQuantity), "Foot Switch", "1");
        // Foot Switch has no rate, so the field is empty rather than showing zero.
        assertEquals("", TestApp.text(req, R.id.edttxtPartCost));
        part(part, (EditText) req.findViewById(R.id.edttxtQuantity), "Heating Element", "1");
        // Heating Element also has none; an empty field here shows the screen does not reuse the
        // cost of the spare next to it in the list.
        assertEquals("", TestApp.text(req, R.id.edttxtPartCost));
        // The direct requisition screen loads the same spares and must treat a missing rate the
        // same way.
        DirectRequisition direct = TestApp.open(DirectRequisition.class, new Intent());
        AutoCompleteTextView directPart = (AutoCompleteTextView) direct.findViewById(R.id.edttxtPartName);
        TestApp.waitFor(() -> directPart.getAdapter() != null && directPart.getAdapter().getCount() == 3);
        part(directPart, (EditText) direct.findViewById(R.id.edttxtQuantity), "Foot Switch", "1");
        assertEquals("", TestApp.text(direct, R.id.edttxtPartCost));
    }

    @Test
    public void requisitionsAskForTheGpsAndStopListeningWhenClosed() {
        // TestApp.locationOff returns the location manager in the state this test needs; both
        // screens below are built with it.
        LocationManager locations = TestApp.locationOff();
        // setup() runs the whole create-start-resume cycle, so the location listener is registered
        // before submit is clicked.
        ActivityController<Requisition> req = Robolectric.buildActivity(Requisition.class, new Intent()).setup();
        ActivityController<DirectRequisition> direct = Robolectric.buildActivity(DirectRequisition.class, new Intent()).setup();
        // Submitting with location off prompts for GPS before anything is sent.
        req.get().findViewById(R.id.submit).performClick();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // One listener per open screen, two in all.
        assertEquals(2, shadowOf(locations).getLocationUpdateListeners().size());
        req.destroy();
        direct.destroy();
        // Destroying both screens must unregister both listeners; a leftover one would still count
        // here.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void directRequisitionIsSavedAndItsStatusOpens() throws Exception {
        CustomerComplaintDetail list = complaints();
        // The spare requisition button opens the direct requisition; its intent is kept so the
        // same screen can be reopened further down.
        list.findViewById(R.id.requisitonSpare).performClick();
        Intent direct = TestApp.next(list);
        DirectRequisition req = TestApp.open(DirectRequisition.class, direct);
        AutoCompleteTextView part = (AutoCompleteTextView) req.findViewById(R.id.edttxtPartName);
        TestApp.waitFor(() -> part.getAdapter() != null && part.getAdapter().getCount() == 3);
        part(part, (EditText) req.findViewById(R.id.edttxtQuantity), "Foot Switch", "4");
        // The cost shown for the picked part is formatted with two decimals.
        assertEquals("1200.00", TestApp.text(req, R.id.edttxtPartCost));
        req.findViewById(R.id.confirm).performClick();
        assertEquals(1, ((ListView) req.findViewById(R.id.listCostconfirm)).getAdapter().getCount());
        ((EditText) req.findViewById(R.id.edttxt_remarks)).setText("Stock for the van");
        File kept = new File(req.getFilesDir(), "kept");
        assertTrue(kept.createNewFile());
        req.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(req, "Record Saved");
        assertTrue(kept.exists()); // only the cache is cleared
        // The direct requisition takes the same numbering, RQ3003, and the type "Spares".
        JSONObject saved = ErpServer.find("requisitions", "no", "RQ3003");
        assertEquals("Spares Stock for the van Pending",
                saved.getString("type") + " " + saved.getString("remarks") + " " + saved.getString("approved"));
        assertEquals("[{\"itemId\":\"201\",\"qty\":\"4\",\"disPer\":0}]", saved.getJSONArray("parts").toString());

        // Reopened with the same intent, because the first screen instance has already moved on
        // after saving.
        req = TestApp.open(DirectRequisition.class, direct);
        req.findViewById(R.id.status).performClick();
        Intent status = TestApp.next(req);
        assertEquals(Status.class.getName(), status.getComponent().getClassName());
        // The status screen receives the list in its "arraylist" extra, and the new requisition is
        // the last entry.
        assertTrue(rows(status).endsWith("RQ3003"));
    }

    /** Confirms the part, deletes its line again and submits. */
    private static void confirmDeleteSubmit(Activity req, String name) {
        AutoCompleteTextView part = (AutoCompleteTextView) req.findViewById(R.id.edttxtPartName);
        TestApp.waitFor(() -> part.getAdapter() != null && part.getAdapter().getCount() == 3);
        part(part, (EditText) req.findViewById(R.id.edttxtQuantity), name, "1");
        req.findViewById(R.id.confirm).performClick();
        ListView lines = (ListView) req.findViewById(R.id.listCostconfirm);
        lines.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With no line left the list's adapter is null rather than empty, which is the state the
        // submit check refuses.
        TestApp.waitFor(() -> lines.getAdapter() == null);
        req.findViewById(R.id.submit).performClick();
        TestApp.waitForMessage(req, "Confirm the item before saving");
    }

    @Test
    public void aDeletedLastPartIsNotSent() throws Exception {
        CustomerComplaintDetail list = complaints();
        list.findViewById(R.id.requisitonSpare).performClick();
        confirmDeleteSubmit(TestApp.open(DirectRequisition.class, TestApp.next(list)), "Foot Switch");
        ErpServer.table("visits").put(new JSONObject().put("compNo", "CP2001").put("visitDetail", "Element checked"));
        Requisition req = requisition();
        TestApp.waitFor(() -> TestApp.text(req, R.id.edttxtMainItemId).equals("102"));
        confirmDeleteSubmit(req, "Door Gasket");
        // find returns an empty object when no row matches, so length 0 means neither screen sent
        // the deleted part.
        assertEquals(0, ErpServer.find("requisitions", "no", "RQ3003").length());
    }

    /** The first requisition of the manager's list (RQ3001), opened from the list. */
    private static RequisitionApproval approval(Intent requisitions) {
        // Opens the manager's requisition list with the given intent, taps its first card and
        // opens the approval screen with the intent that tap started.
        RequisitionList list = TestApp.open(RequisitionList.class, requisitions);
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerViewreq), 0);
        return TestApp.open(RequisitionApproval.class, TestApp.next(list));
    }

    @Test
    public void managerPagesTheRequisitionsAndApprovesOne() throws Exception {
        // A page size of 1 puts each requisition on its own page: next shows RQ3002 with
        // clickcount 2, and previous goes back to RQ3001.
        ErpServer.data().put("pageSize", 1);
        // A part name containing a comma must still be shown whole on the approval screen.
        ErpServer.find("items", "id", "202").put("name", "Gasket, Door");
        RequisitionList list = TestApp.open(RequisitionList.class, TestApp.login("2", "mira", "mira123"));
        list.findViewById(R.id.fabnext).performClick();
        Intent page2 = TestApp.next(list);
        assertEquals("RQ3002", rows(page2));
        assertEquals(2, page2.getIntExtra("clickcount", 0));
        list = TestApp.open(RequisitionList.class, page2);
        list.findViewById(R.id.fabprevious).performClick();
        Intent page1 = TestApp.next(list);
        assertEquals("RQ3001", rows(page1));

        // page1 carries the list of the first page, so the approval opened from it is RQ3001.
        RequisitionApproval approval = approval(page1);
        assertEquals("RQ3001 CP2001 Sunrise Dental Care Autoclave AC-5 Pending", TestApp.text(approval, R.id.txtReqNo) + " "
                + TestApp.text(approval, R.id.txtcomp_num) + " " + TestApp.text(approval, R.id.txtCustomerName) + " "
                + TestApp.text(approval, R.id.txtMainItem) + " " + TestApp.text(approval, R.id.asiapporved));
        ViewGroup parts = (ViewGroup) approval.findViewById(R.id.layout_chart_main_item);
        // The parts grid is a flat layout: child 1 is the first part's name and child 15 the
        // second part's.
        assertEquals("Heating Element", ((TextView) parts.getChildAt(1)).getText().toString());
        assertEquals("Gasket, Door", ((TextView) parts.getChildAt(15)).getText().toString());
        approval.findViewById(R.id.approve).performClick();
        TestApp.waitForMessage(approval, "Requisition RQ3001 Approved");
        JSONObject decided = ErpServer.find("requisitions", "no", "RQ3001");
        assertEquals("Yes mira", decided.getString("approved") + " " + decided.getString("approvedBy"));
        // Once approved, RQ3001 leaves the list, and the list that is opened next holds only
        // RQ3002.
        assertEquals("RQ3002", rows(TestApp.next(approval)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the list's progress, dismissed
    }

    @Test
    public void rejectionNeedsAReason() throws Exception {
        // The login intent is passed straight to the list, which loads its first page.
        RequisitionApproval approval = approval(TestApp.login("2", "mira", "mira123"));
        approval.findViewById(R.id.reject).performClick();
        // An empty reason is refused before anything is sent, so the stored requisition stays
        // Pending.
        TestApp.waitForMessage(approval, "Reject Reason found empty");
        assertEquals("Pending", ErpServer.find("requisitions", "no", "RQ3001").getString("approved"));
        ((EditText) approval.findViewById(R.id.rejectreason)).setText("Covered by the AMC kit");
        approval.findViewById(R.id.reject).performClick();
        TestApp.waitForMessage(approval, "Requisition RQ3001 Rejected");
        JSONObject decided = ErpServer.find("requisitions", "no", "RQ3001");
        // A rejection stores approved "No" together with the typed reason.
        assertEquals("No Covered by the AMC kit", decided.getString("approved") + " " + decided.getString("reason"));
        assertEquals("RQ3002", rows(TestApp.next(approval)));
    }

    @Test
    public void dispatchCardWithoutPartsKeepsNoPartsOfTheCardBefore() throws Exception {
        // A dispatch with an empty parts array is added for RQ3000, after its DS4001 card.
        ErpServer.table("dispatches").put(new JSONObject("{no: DS4003, reqNo: RQ3000, date: '01-01-2030', through: 'Hand',"
                + " courier: '', trackingNo: '', received: '', parts: []}"));
        CustomerComplaintDetail complaints = complaints();
        complaints.findViewById(R.id.itemRec).performClick();
        RecyclerView cards = (RecyclerView) TestApp.open(ItemReceived.class, TestApp.next(complaints)).findViewById(R.id.recyclerView1);
        // One holder is bound twice to check that binding resets the part names and does not keep
        // the card before.
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(card, 0);
        assertEquals("DS4001 [Door Gasket]", TestApp.text(card.itemView, R.id.disno) + " " + TestApp.text(card.itemView, R.id.part_name));
        cards.getAdapter().bindViewHolder(card, 1);
        // DS4003 has no parts, so its part text must be empty rather than DS4001's "[Door
        // Gasket]".
        assertEquals("DS4003 ", TestApp.text(card.itemView, R.id.disno) + " " + TestApp.text(card.itemView, R.id.part_name));
    }

    @Test
    public void approvalWithoutTheServerSaysItIsNotSaved() {
        RequisitionApproval approval = approval(TestApp.login("2", "mira", "mira123"));
        // The server is stopped after the approval screen has loaded, so only the save fails.
        ErpServer.stop();
        approval.findViewById(R.id.approve).performClick();
        TestApp.waitForMessage(approval, "Record Not Saved");
    }

    @Test
    public void receivedMaterialOfADispatchIsSaved() throws Exception {
        // One dispatch per page; RQ3001 is approved so that its dispatch DS4002 appears, on page 2
        // after RQ3000's.
        ErpServer.data().put("pageSize", 1);
        ErpServer.find("items", "id", "202").put("name", "Gasket, Door");
        ErpServer.find("requisitions", "no", "RQ3001").put("approved", "Yes");
        ErpServer.table("dispatches").put(new JSONObject("{no: DS4002, reqNo: RQ3001, date: '01-01-2030', through: 'Hand',"
                + " courier: '', trackingNo: '', received: '', parts: [{itemId: 203, qty: '1'}, {itemId: 202, qty: '2'}]}"));
        CustomerComplaintDetail complaints = complaints();
        complaints.findViewById(R.id.itemRec).performClick();
        ItemReceived list = TestApp.open(ItemReceived.class, TestApp.next(complaints));
        // Page 1 holds RQ3000's DS4001; next shows RQ3001.
        list.findViewById(R.id.fabnext).performClick();
        Intent page2 = TestApp.next(list);
        assertEquals("RQ3001", rows(page2));
        list = TestApp.open(ItemReceived.class, page2);
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerView1), 0);
        ItemReceivedSave save = TestApp.open(ItemReceivedSave.class, TestApp.next(list));
        assertEquals("RQ3001 DS4002", TestApp.text(save, R.id.txtReqNo) + " " + TestApp.text(save, R.id.txtDispatchNo));
        ViewGroup parts = (ViewGroup) save.findViewById(R.id.layout_chart_part_name);
        // Child 7 is the second line's part name and child 11 its received quantity input, the
        // line dispatched with quantity 2.
        assertEquals("Gasket, Door", ((TextView) parts.getChildAt(7)).getText().toString().trim());
        ((EditText) parts.getChildAt(11)).setText("1");
        save.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitForMessage(save, "Material Received against RQ3001");
        JSONObject received = ErpServer.find("dispatches", "no", "DS4002");
        // Only the second line was edited, to 1; the untouched first line is saved as 1, the same
        // as the quantity dispatched for it.
        assertEquals("1 1", received.getJSONArray("parts").getJSONObject(0).getString("receivedQty") + " "
                + received.getJSONArray("parts").getJSONObject(1).getString("receivedQty"));

        Intent left = TestApp.next(save); // the list again, without the received dispatch
        assertEquals("RQ3000", rows(left));
        list = TestApp.open(ItemReceived.class, left);
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerView1), 0);
        save = TestApp.open(ItemReceivedSave.class, TestApp.next(list));
        save.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitForMessage(save, "Material Received against RQ3000");
        // After the last open dispatch is received the list reload finds none, reports so and
        // returns to the complaints.
        TestApp.waitForMessage(save, "Sorry No record FOUND");
        assertEquals(CustomerComplaintDetail.class.getName(), TestApp.next(save).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the complaints' progress, dismissed
    }

    /** The receipt screen of the engineer's open dispatch (DS4001 of RQ3000). */
    private static ItemReceivedSave receipt() {
        // Opens the complaint list, then the received items list, and taps its first card, which
        // is DS4001 of RQ3000 when nothing else is seeded.
        CustomerComplaintDetail complaints = complaints();
        complaints.findViewById(R.id.itemRec).performClick();
        ItemReceived list = TestApp.open(ItemReceived.class, TestApp.next(complaints));
        TestApp.tap((RecyclerView) list.findViewById(R.id.recyclerView1), 0);
        return TestApp.open(ItemReceivedSave.class, TestApp.next(list));
    }

    @Test
    public void receiptWithoutTheServerSaysItIsNotSaved() {
        ItemReceivedSave save = receipt();
        ErpServer.stop();
        save.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitForMessage(save, "Record Not Saved");
    }

    @Test
    public void homeWithoutOpenComplaintsGoesToTheDashboard() throws Exception {
        ItemReceivedSave save = receipt();
        // Emptying the complaints makes the home button's lookup come back empty.
        ErpServer.data().put("complaints", new JSONArray());
        save.findViewById(R.id.homebutton).performClick();
        TestApp.waitForMessage(save, "Sorry No record FOUND");
        // With no open complaints, home leads to the sales dashboard instead of the complaint
        // list.
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(save).getComponent().getClassName());
    }
}
