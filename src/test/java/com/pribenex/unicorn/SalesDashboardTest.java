/*
 * Covers the sales side, each test against a freshly started ErpServer. That is the dashboard's
 * tile grid and the screens and extras each tile starts, the master tables the login downloads
 * into LocalDbHelper, and the Products, PriceList and Target_summary screens. The tests log in
 * through TestApp, wait for asynchronous loads, then check views, the web views' last loaded page
 * and the next started intent.
 */
package com.pribenex.unicorn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pribenex.unicorn.unicorn.sale.CheckInList;
import com.pribenex.unicorn.unicorn.sale.Customer_Module;
import com.pribenex.unicorn.unicorn.sale.Dsr_datselect;
import com.pribenex.unicorn.unicorn.sale.Enquiry;
import com.pribenex.unicorn.unicorn.sale.Enquiry_Report;
import com.pribenex.unicorn.unicorn.sale.Follow_up_detail;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Pending_Follow_Up;
import com.pribenex.unicorn.unicorn.sale.PriceList;
import com.pribenex.unicorn.unicorn.sale.Products;
import com.pribenex.unicorn.unicorn.sale.Target_summary;
import com.pribenex.unicorn.unicorn.sale.Todays_Follow_Up;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import db.LocalDbHelper;
import erp.ErpServer;
import model.EnquiryItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the sales dashboard, its master data download, products, price list and target summary. */
@RunWith(RobolectricTestRunner.class)
public class SalesDashboardTest {

    @Before
    public void setUp() throws Exception {
        ErpServer.start();
    }

    @After
    public void tearDown() {
        ErpServer.stop();
    }

    @Test
    public void menuGridShowsElevenTilesAndOpensTheirScreens() {
        // TestApp.dashboard logs in and opens the dashboard, whose grid is filled with the fixed
        // menu tiles.
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        GridView grid = dashboard.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        String[] titles = {"Customer Entry", "Follow Up Entry", "DSR Entry", "Enquiry Entry", "Follow Up Report",
                "DSR Report", "Enquiry Report", "Pending Follow Up", "Products", "Price List", "Target Summary"};
        int[] icons = {R.mipmap.customer, R.mipmap.follow_up_action, R.mipmap.dsr_entry, R.mipmap.enquiry,
                R.mipmap.todays_report, R.mipmap.dsr_report, R.mipmap.enquiry_report, R.mipmap.pending_report,
                R.mipmap.products, R.mipmap.pricelist, R.mipmap.targetsummary};
        Class<?>[] screens = {Customer_Module.class, Follow_up_detail.class, CheckInList.class, Enquiry.class,
                Todays_Follow_Up.class, Dsr_datselect.class, Enquiry_Report.class, Pending_Follow_Up.class,
                Products.class, PriceList.class, Target_summary.class};
        assertEquals(11, adapter.getCount());
        for (int i = 0; i < 11; i++) {
            // Each tile is built by the adapter without a recycled view, so every title and icon
            // comes from the adapter's own data.
            View tile = adapter.getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.menuTitle)).getText().toString());
            ImageView icon = tile.findViewById(R.id.menuIcon);
            // The shadow reports which resource the drawable was created from, so the icon is
            // checked by resource id.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        for (int i : new int[]{0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 2}) { // DSR Entry last: it finishes the dashboard
            grid.performItemClick(null, i, i);
            Intent intent = TestApp.next(dashboard);
            assertEquals(titles[i], screens[i].getName(), intent.getComponent().getClassName());
            // Only the first eight tiles pass the user code and centcode extras; Products, Price
            // List and Target Summary (8 to 10) pass none.
            assertEquals(titles[i], i < 8 ? "ben" : null, intent.getStringExtra("code"));
            assertEquals(titles[i], i < 8 ? "udlcrm" : null, intent.getStringExtra("centcode"));
        }
        // True only because DSR Entry, clicked last, finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void clientDetailIsStoredLocally() {
        LocalDbHelper db = new LocalDbHelper(RuntimeEnvironment.getApplication());
        EnquiryItem client = new EnquiryItem();
        client.clinicName = "Smile Dental";
        // insertRecord writes the EnquiryItem's fields into the named table, and hasRows then sees
        // at least one row.
        db.insertRecord(client, "my_detail");
        assertTrue(db.hasRows("my_detail"));
    }

    @Test
    public void notifyZeroLoginReplacesTheMasterTables() {
        Context app = RuntimeEnvironment.getApplication();
        LocalDbHelper db = new LocalDbHelper(app);
        // A stale city is written first; after the login's download it is gone, so the tables are
        // replaced, not added to.
        db.getWritableDatabase().execSQL("INSERT INTO city_master (NAME) VALUES (?)", new Object[]{"Old Town"});
        TestApp.dashboard("ben", "ben123");
        // The download is asynchronous; all five lead progress names are taken as the sign that it
        // has finished.
        TestApp.waitFor(() -> db.getLeadProgressNames().size() == 5);
        // After the download Login.userNotify holds "1".
        assertEquals("1", Login.userNotify);
        assertEquals(Arrays.asList("Pune", "Nashik", "Indore"), db.getCityNames());
        assertEquals(Arrays.asList("Maharashtra", "Madhya Pradesh"), db.getStateNames());
        assertEquals(Arrays.asList("Pune", "Indore"), db.getBranchNames());
        assertEquals(Arrays.asList("West", "Central"), db.getAreaNames());
        assertEquals(Arrays.asList("For Demo", "Courtesy Visit", "Payment Follow Up"), db.getVisitNames());
        assertEquals(Arrays.asList("Cash Sales", "Dealers", "Sundry Debtors", "Hospitals"), db.getLedgerAccountNames());
        assertEquals(Arrays.asList("Dental", "Sterilisation", "Imaging", "Spares"), db.getDivisionCodes());
        assertEquals(Arrays.asList("Open", "Closed"), db.getEnquiryStatusNames());
        assertEquals(Arrays.asList("DSR", "Exhibition", "Phone Call", "Reference", "Walk In", "Website"),
                db.getEnquirySourceNames());
        assertEquals(Arrays.asList("Nina Kapoor"), db.getHodManagerCodes());
        assertEquals(Arrays.asList("Hot", "Warm", "Cold", "Won", "Lost"), db.getLeadProgressNames());
        // the customer screen's city lookup and ledger code read these columns
        Cursor city = db.getWritableDatabase().rawQuery("SELECT STATE,BRANCH,ZONE FROM city_master WHERE NAME=?",
                new String[]{"Nashik"});
        assertTrue(city.moveToFirst());
        // Nashik's row carries its state, branch and zone, e.g. Maharashtra, Pune, West.
        assertEquals("Maharashtra|Pune|West", city.getString(0) + "|" + city.getString(1) + "|" + city.getString(2));
        city.close();
        Cursor ledger = db.getWritableDatabase().rawQuery("SELECT ACCTCODE FROM main_ledger WHERE ACCTNAME=?",
                new String[]{"Sundry Debtors"});
        assertTrue(ledger.moveToFirst());
        assertEquals("1003", ledger.getString(0));
        ledger.close();
    }

    @Test
    public void productsShowsTheCatalogueAndReturnsToTheDashboard() {
        TestApp.login("1", "ben", "ben123");
        Products products = TestApp.open(Products.class, new Intent());
        // Products shows the catalogue page in a web view that is the content's first child.
        assertEquals("https://www.retailer.example/our-products/", shadowOf(webView(products)).getLastLoadedUrl());
        products.findViewById(R.id.homebutton).performClick();
        // The home button starts the dashboard and finishes Products; the back key below leads to
        // the same place.
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(products).getComponent().getClassName());
        assertTrue(products.isFinishing());
        Products again = TestApp.open(Products.class, new Intent());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Udl_Dashboard.class.getName(), TestApp.next(again).getComponent().getClassName());
    }

    @Test
    public void priceListShowsTheCostAndImageOfThePickedPart() {
        TestApp.login("1", "ben", "ben123");
        PriceList priceList = TestApp.open(PriceList.class, new Intent());
        AutoCompleteTextView part = priceList.findViewById(R.id.edttxtPartName);
        // The spares come from the server, so the adapter exists only after that load.
        TestApp.waitFor(() -> part.getAdapter() != null);
        assertEquals(6, part.getAdapter().getCount());
        assertEquals("Door Gasket", part.getAdapter().getItem(4));
        part.setText("Door Gasket");
        // Picking Door Gasket fills its cost, 650.00, and loads its image by item id, 202.
        part.getOnItemClickListener().onItemClick(null, null, 4, 4);
        assertEquals("650.00", ((TextView) priceList.findViewById(R.id.edttxtPartCost)).getText().toString());
        WebView image = priceList.findViewById(R.id.imgWebView);
        assertEquals("https://erp.vendor.example/udl/images/udlcrm/itemimg/202.jpg", shadowOf(image).getLastLoadedUrl());
        View show = priceList.findViewById(R.id.showImg), hide = priceList.findViewById(R.id.hideImg);
        // The image stays hidden until show is clicked; show and hide swap visibility with each
        // other and with the image.
        assertEquals(View.GONE, image.getVisibility());
        show.performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(show.getVisibility(), hide.getVisibility(), image.getVisibility()));
        hide.performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE),
                Arrays.asList(show.getVisibility(), hide.getVisibility(), image.getVisibility()));
    }

    @Test
    public void priceListTakesEachPartsOwnFields() throws Exception {
        // Index 1 is given a null rate and index 4 a name padded with spaces, to check that each
        // pick reads the fields of its own item.
        ErpServer.data().getJSONArray("items").getJSONObject(1).put("rate", JSONObject.NULL); // Autoclave AC-5
        ErpServer.data().getJSONArray("items").getJSONObject(4).put("name", " Door Gasket ");
        TestApp.login("1", "ben", "ben123");
        PriceList priceList = TestApp.open(PriceList.class, new Intent());
        AutoCompleteTextView part = priceList.findViewById(R.id.edttxtPartName);
        TextView cost = priceList.findViewById(R.id.edttxtPartCost);
        TestApp.waitFor(() -> part.getAdapter() != null);
        part.setText("Autoclave AC-5"); // no cost of its own
        part.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // A null rate leaves the cost empty instead of showing the rate of another item.
        assertEquals("", cost.getText().toString());
        part.setText(" Door Gasket ");
        part.getOnItemClickListener().onItemClick(null, null, 4, 4);
        // The padded name, typed as it is stored, still finds its own rate.
        assertEquals("650.00", cost.getText().toString());
    }

    @Test
    public void priceListOfflineSaysNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screen report offline instead of loading the spares.
        shadowOf(cm).setActiveNetworkInfo(null);
        PriceList priceList = TestApp.open(PriceList.class, new Intent());
        TestApp.waitForMessage(priceList, "No INTERNET CONNECTIVITY");
        AutoCompleteTextView part = priceList.findViewById(R.id.edttxtPartName);
        // Nothing was loaded, so the part field has no adapter.
        assertNull(part.getAdapter());
        part.setText("Door Gasket"); // a pick while offline: the same message, no price, no image
        // A pick while offline shows the message again and leaves the cost and the image
        // untouched.
        part.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("No INTERNET CONNECTIVITY", TestApp.snackbar(priceList));
        assertEquals("", ((TextView) priceList.findViewById(R.id.edttxtPartCost)).getText().toString());
        assertNull(shadowOf((WebView) priceList.findViewById(R.id.imgWebView)).getLastLoadedUrl());
    }

    @Test
    public void targetSummaryLoadsTheUsersTargetPage() {
        TestApp.login("1", "asha", "asha123");
        Target_summary summary = TestApp.open(Target_summary.class, new Intent());
        // The target page is loaded with the user's centcode and user id as query parameters.
        assertEquals("https://erp.vendor.example/udl/mobileapp/execwisetargetsummary.jsp?centcode=udlcrm&userid=asha",
                shadowOf(webView(summary)).getLastLoadedUrl());
    }

    @Test
    public void targetSummarySendsTheUserIdEncoded() throws Exception {
        // A user id containing "&" is added to the server's users so that the login succeeds.
        ErpServer.data().getJSONArray("users").put(new JSONObject().put("userid", "r&d").put("passcode", "rd123")
                .put("centcode", "udlcrm").put("role", "1").put("notify", "0"));
        TestApp.login("1", "r&d", "rd123");
        Target_summary summary = TestApp.open(Target_summary.class, new Intent());
        // The "&" is sent as %26, so it is not read as the start of another parameter.
        assertEquals("https://erp.vendor.example/udl/mobileapp/execwisetargetsummary.jsp?centcode=udlcrm&userid=r%26d",
                shadowOf(webView(summary)).getLastLoadedUrl());
    }

    @Test
    public void dsrEntryTileSaysWhenTheCheckInsCannotBeLoaded() {
        Udl_Dashboard dashboard = TestApp.dashboard("ben", "ben123");
        // The server stops after the dashboard has loaded, so only the DSR tile's load of
        // check-ins fails.
        ErpServer.stop();
        ((GridView) dashboard.findViewById(R.id.gridView)).performItemClick(null, 2, 2); // DSR Entry
        TestApp.waitForMessage(dashboard, "Failed to load");
        // On that failure nothing is started and the progress dialog is dismissed.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static WebView webView(Activity activity) {
        // The screens' web view is the first child of the content frame, which the cast relies on.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
