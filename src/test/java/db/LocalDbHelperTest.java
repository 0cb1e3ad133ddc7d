package db;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.EnquiryItem;

/** LocalDbHelper as the screens use it: master rows in, spinner names out; temp rows listed and deleted by SNO. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbHelperTest {

    private final LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication());

    /** The rows the dashboard's loaders build from the master JSON, as it inserts them. */
    private void insertCity(String city, String state, String branch) {
        EnquiryItem row = new EnquiryItem();
        row.city = city;
        row.state = state;
        row.branch = branch;
        row.zone = "West";
        row.active = 1;
        db.insertRecord(row, "city_master");
        db.insertRecord(row, "state_master");
        db.insertRecord(row, "branch_master");
    }

    @Test
    public void masterTablesGiveBackTheirNames() {
        insertCity("Pune", "Maharashtra", "Pune West");
        insertCity("Surat", "Gujarat", "Surat");
        EnquiryItem status = new EnquiryItem();
        status.enqStatus = "Open";
        db.insertRecord(status, "enquiry_status_list");
        EnquiryItem source = new EnquiryItem();
        source.enqSource = "Exhibition";
        db.insertRecord(source, "enquiry_source");
        EnquiryItem ledger = new EnquiryItem();
        ledger.accountName = "Sundry Debtors";
        ledger.accountCode = 1201;
        db.insertRecord(ledger, "main_ledger");

        // Customer_Module's spinners
        assertEquals(Arrays.asList("Pune", "Surat"), db.getCityNames());
        assertEquals(Arrays.asList("Maharashtra", "Gujarat"), db.getStateNames());
        assertEquals(Arrays.asList("Pune West", "Surat"), db.getBranchNames());
        assertEquals(Arrays.asList("Sundry Debtors"), db.getLedgerAccountNames());
        // Enquiry's spinners
        assertEquals(Arrays.asList("Open"), db.getEnquiryStatusNames());
        assertEquals(Arrays.asList("Exhibition"), db.getEnquirySourceNames());
    }

    @Test
    public void tempRowsAreListedAndDeletedBySno() {
        for (String part : new String[] {"Filter", "Pump"}) {
            EnquiryItem row = new EnquiryItem();
            row.mainItemName = "RO Plant";
            row.mainItemId = "7";
            row.partName = part;
            row.partId = part.equals("Filter") ? "11" : "12";
            row.quantity = "2";
            db.insertRecord(row, "temp_req_table");
        }
        List<EnquiryItem> rows = db.getTempRequisitions();
        assertEquals(2, rows.size());
        assertEquals("Filter", rows.get(0).partName);
        assertEquals("2", rows.get(0).quantity);
        assertEquals("RO Plant", rows.get(1).mainItemName);

        // as Requisition deletes the row the user picked
        db.deleteWhere("temp_req_table", " where sno='" + rows.get(0).sno + "'");
        rows = db.getTempRequisitions();
        assertEquals(1, rows.size());
        assertEquals("Pump", rows.get(0).partName);
        assertEquals("12", rows.get(0).partId);
    }
}
