/*
 * Shows a grid of sales functions and, before that, fills a set of local lookup tables from the
 * server. onCreate wipes the fields, reads the customer context from the launching intent, takes
 * the user and centre codes from Login's static fields, and may empty the local tables. It then
 * calls syncMasterTables, which starts one AsyncTask loader per table through downloadMaster. Each
 * loader builds a URL from baseUrl, the page name, centCode and userCode, reads the whole reply,
 * parses it as a JSON array and inserts one row per element. Tapping a grid cell opens another
 * screen and passes the shared customer fields along as extras, except "DSR Entry", which first
 * runs CheckInLoader. The loaders and onDestroy share one progressDialog field: some loaders show
 * it and others dismiss it.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.selectuser.FirstActivity;

import app.adapter.MenuAdapter;
import db.LocalDbHelper;
import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every inner loader is a non-static inner class, so it reads and writes this activity's fields
 * directly. A field changed by one task, such as sledName in CheckInLoader, is what the next
 * intent built here carries.
 */
public class Udl_Dashboard extends AppCompatActivity {

    /**
     * The grid adapter and the click handler both use this list, so a cell's position is also its
     * index here. Entries must not be added or reordered after the adapter is set unless the
     * adapter is told.
     */
    private final ArrayList<EnquiryItem> menuItems = new ArrayList<>();
    private GridView gridView;
    private MenuAdapter menuAdapter;
    private Button exitButton;
    /**
     * There is only one dialog reference. Whichever onPreExecute ran last owns it, and
     * dismissProgress only ever closes the dialog this field points to at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * These start as empty strings, but readIntentExtras replaces each one with getStringExtra's
     * result, which is null when the launching intent lacks that key. Later code forwards them as
     * extras without any null check.
     */
    private String userCode = "",centCode="",sledCode="",sledName="",clinicName="",mobile1="",mobile2="",phone1= "",phone2="",
    email="",address1 = "",address2 = "",address3= "",pin="",fax="",website="",tinNo="",panNo="",
    area="",state= "",branch = "",city= "",dealer="",baseUrl="";
    /**
     * This is a boxed Boolean that syncMasterTables sets before reading it, so it is never unboxed
     * while still null.
     */
    private Boolean cityTableReady;
    /**
     * Filled from the "time_in" and "time_in_date" extras, then overwritten by CheckInLoader rows.
     * These values go out only in the intent sent to CheckInList.
     */
    private String timeIn="",timeInDate="";
    /**
     * CheckInLoader fills this on its background thread, and its onPostExecute hands the list to
     * CheckInList under the "arraylist" key.
     */
    private final ArrayList<EnquiryItem> checkInList = new ArrayList<>();
    /**
     * This is created in onCreate before syncMasterTables runs, so every loader started from there
     * finds it non-null when doInBackground inserts rows.
     */
    private LocalDbHelper dbHelper = null;
    /**
     * A copy of Login.userNotify. The value "0" (or null, which is treated as "0") makes onCreate
     * empty the local tables before syncing.
     */
    private String userNotify="";

    // Downloads all master tables when the city table exists but holds no rows yet.
    private void syncMasterTables() {
        // Reset first so a stale true from an earlier call can never skip the checks below.
        cityTableReady = false;
        // If city_master does not exist at all, the method does nothing and no table is
        // downloaded.
        cityTableReady = dbHelper.tableExists("city_master");

        if(cityTableReady){
            // Only city_master is checked. If it already holds rows, none of the other tables are
            // fetched, even if they are empty.
            cityTableReady = dbHelper.hasRows("city_master");

            if(!cityTableReady) {
                try {

                    // Each call only queues an AsyncTask and returns at once, so this try block
                    // can catch failures to start a task but not download errors. Those are caught
                    // inside each loader. With execute() the tasks run one after another in this
                    // order on AsyncTask's default serial executor.
                    downloadMaster("city_master");
                    downloadMaster("state_master");
                    downloadMaster("branch_master");
                    downloadMaster("area_master");
                    downloadMaster("dsrvisit_detail");
                    downloadMaster("main_ledger");
                    downloadMaster("dsr_division");
                    downloadMaster("enquiry_status_list");
                    downloadMaster("enquiry_source");
                    downloadMaster("hod_manager");
                    downloadMaster("lead_progress_master");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showExitDialog(){

        // The dialog cannot be dismissed by touching outside or pressing back, so the user must
        // pick one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(Udl_Dashboard.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // The positive slot is labelled "No". An AlertDialog closes itself on any button click, so
        // this choice just returns to the dashboard.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.setCancelable(true);
            }
        });
        // The negative slot is labelled "Yes": it starts the launcher home screen and finishes
        // this activity.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // The data URI on this activity's intent is cleared before leaving.
                Udl_Dashboard.this.getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    private void dismissProgress(){

        // The null check covers the case where no loader has run onPreExecute yet, and isShowing
        // avoids dismissing twice. Several loaders call this one after another, so the later calls
        // do nothing.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void readIntentExtras(){

        // Every key is read with getStringExtra, so a missing key sets that field to null rather
        // than keeping the empty string set by clearFields. The keys are case-sensitive and mixed,
        // for example "ClinicName" and "State" but "city" and "branch".
        Intent intent = getIntent();
        sledName =  intent.getStringExtra("sledname");
        sledCode =  intent.getStringExtra("sledcode");
        clinicName =  intent.getStringExtra("ClinicName");
        state =  intent.getStringExtra("State");
        city =  intent.getStringExtra("city");
        address1 =  intent.getStringExtra("add1");
        address2 =  intent.getStringExtra("add2");
        address3 =  intent.getStringExtra("add3");
        mobile1 =  intent.getStringExtra("mob1");
        branch =  intent.getStringExtra("branch");
        area =  intent.getStringExtra("area");
        mobile2 =  intent.getStringExtra("mob2");
        email =  intent.getStringExtra("email");
        phone1 =  intent.getStringExtra("phone1");
        phone2 =  intent.getStringExtra("phone2");
        email =  intent.getStringExtra("email");
        website =  intent.getStringExtra("website");
        tinNo =  intent.getStringExtra("tinno");
        panNo =  intent.getStringExtra("panno");
        pin =  intent.getStringExtra("pin");
        fax =  intent.getStringExtra("fax");
        dealer =  intent.getStringExtra("dealer");
        timeIn =  intent.getStringExtra("time_in");
        timeInDate =  intent.getStringExtra("time_in_date");
    }

    private void clearFields(){

        // onCreate runs this before readIntentExtras, so every field starts empty. userCode and
        // centCode stay empty until onCreate copies them from Login.
        userCode =  "";
        centCode =  "";
        sledCode =  "";
        sledName = "";
        clinicName =  "";
        mobile1 = "";
        mobile2 =  "";
        phone1=  "";
        phone2 = "";
        email =  "";
        address1 =  "";
        address2 =  "";
        address3=  "";
        pin = "";
        fax = "";
        website = "";
        tinNo = "";
        panNo =  "";
        area = "";
        state=  "";
        branch = "";
        city =  "";
        dealer = "";
        timeIn = "";
        timeInDate = "";
    }

    private void downloadMaster(String tableName) {
        // Names are matched ignoring case, so "CITY_MASTER" works too. A name with no branch here
        // starts nothing and gives no error.
        if(tableName.equalsIgnoreCase("city_master")) {
            // Every loader gets the activity itself rather than the application context, because
            // their constructors cast the argument to Activity.
            new CityLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("state_master")){
            new StateLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("branch_master")){
            new BranchLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("area_master")){
            // The area_master table is filled by ZoneLoader, whose rows carry only a zone and an
            // active flag.
            new ZoneLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("dsrvisit_detail")){
            new DsrVisitDetailLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("main_ledger")){
            new MainLedgerLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("dsr_division")){
            new DivisionLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("enquiry_status_list")){
            new EnquiryStatusLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("enquiry_source")){
            new EnquirySourceLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("hod_manager")){
            new HodManagerLoader(Udl_Dashboard.this).execute();
        }else if(tableName.equalsIgnoreCase("lead_progress_master")){
            new LeadProgressLoader(Udl_Dashboard.this).execute();
        }
    }


    @Override
    public void onBackPressed() {
        // The codes are blanked before being sent back to FirstActivity.
        userCode = "";
        centCode = "";

        // This activity is replaced by FirstActivity and finished rather than left on the back
        // stack. onKeyDown sends the hardware back key here as well.
        Intent intent = new Intent(Udl_Dashboard.this, FirstActivity.class);
        intent.putExtra("", userCode);
        intent.putExtra("", centCode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_udl_dash);
        // The order matters: clearFields must run before readIntentExtras, or the intent values
        // would be wiped.
        clearFields();
        readIntentExtras();

        // The application context is used so the helper is not tied to this activity's window.
        dbHelper = new LocalDbHelper(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(viewActionBar);

        // Setting the status bar colour needs API 21 or later, so older devices keep the theme's
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Udl_Dashboard.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        Button btnHome = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        gridView = findViewById(R.id.gridView);

        // The user, centre and notify values come from static fields on Login rather than from
        // this activity's intent. A null userId or centCode would appear in every loader URL as
        // the text "null".
        userCode = Login.userId;
        centCode = Login.centCode;
        userNotify = Login.userNotify;
        // Every loader URL is this base plus a page name and query string.
        baseUrl = "https://erp.example/sales/mobileapp/";

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        // A missing notify value is treated the same as "0", so the first dashboard after a fresh
        // Login takes the reset path.
        if(userNotify==null){
            userNotify = "0";
        }

        // On the "0" path, the local tables are emptied, the helper's onUpgrade is run with
        // versions 0 and 0, and then the master tables are synced again. Afterwards the flag is
        // set to "1" in both places, so recreating this screen in the same process only syncs.
        if(userNotify.equalsIgnoreCase("0")){

            dbHelper.clearTable("city_master");
            dbHelper.clearTable("state_master");
            dbHelper.clearTable("branch_master");
            dbHelper.clearTable("area_master");
            dbHelper.clearTable("dsrvisit_detail");
            dbHelper.clearTable("main_ledger");
            dbHelper.clearTable("dsr_division");
            dbHelper.clearTable("enquiry_status_list");
            dbHelper.clearTable("enquiry_source");
            dbHelper.clearTable("hod_manager");
            dbHelper.clearTable("lead_progress_master");
            // temp_enq_det is emptied along with the master tables but is never downloaded again
            // here.
            dbHelper.clearTable("temp_enq_det");

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.compileStatement("drop table temp_enq_det");
            dbHelper.onUpgrade(db, 0, 0);

            // This relies on clearTable leaving city_master present but with no rows. That is the
            // only state in which syncMasterTables downloads anything.
            syncMasterTables();

            // The static copy is updated too, so a later onCreate reading Login.userNotify skips
            // the reset.
            Login.userNotify = "1";
            userNotify = "1";
        }else{
            // The sync still runs on this path, so a city table that is empty but present is
            // refilled on any visit.
            syncMasterTables();
        }

        // These titles are also the keys the click handler matches against, ignoring case.
        // Renaming a title here without changing its branch below makes that cell do nothing.
        menuItems.add(new EnquiryItem(R.mipmap.customer, "Customer Entry"));
        menuItems.add(new EnquiryItem(R.mipmap.follow_up_action, "Follow Up Entry"));
        menuItems.add(new EnquiryItem(R.mipmap.dsr_entry, "DSR Entry"));
        menuItems.add(new EnquiryItem(R.mipmap.enquiry, "Enquiry Entry"));
        menuItems.add(new EnquiryItem(R.mipmap.todays_report, "Follow Up Report"));
        menuItems.add(new EnquiryItem(R.mipmap.dsr_report, "DSR Report"));
        menuItems.add(new EnquiryItem(R.mipmap.enquiry_report, "Enquiry Report"));
        menuItems.add(new EnquiryItem(R.mipmap.pending_report, "Pending Follow Up"));
        menuItems.add(new EnquiryItem(R.mipmap.products, "Products"));
        menuItems.add(new EnquiryItem(R.mipmap.pricelist, "Price List"));
        menuItems.add(new EnquiryItem(R.mipmap.targetsummary, "Target Summary"));

        // The adapter gets the same list instance, so the grid and menuItems.get(i) below always
        // agree.
        menuAdapter = new MenuAdapter(Udl_Dashboard.this, menuItems);
        gridView.setAdapter(menuAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {

                // The position from the grid indexes menuItems directly, for example position 2
                // gives "DSR Entry".
                EnquiryItem clickedItem = menuItems.get(i);

                // It stays null only on paths that return before the shared extras block, so that
                // block never sees a null intent.
                Intent intent = null;

                if (clickedItem.getTitle().equalsIgnoreCase("Customer Entry")) {
                    intent = new Intent(Udl_Dashboard.this, Customer_Module.class);
                } else if (clickedItem.getTitle().equalsIgnoreCase("DSR Entry")) {
                    // No intent is started here. CheckInLoader opens CheckInList from its
                    // onPostExecute once the check-in list has loaded, or shows a toast if loading
                    // failed.
                    new CheckInLoader(getApplicationContext()).execute();
                    return;
                } else if (clickedItem.getTitle().equalsIgnoreCase("Enquiry Entry")) {
                    intent = new Intent(Udl_Dashboard.this, Enquiry.class);
                } else if (clickedItem.getTitle().equalsIgnoreCase("Follow Up Entry")) {
                    intent = new Intent(Udl_Dashboard.this, Follow_up_detail.class);
                } else if(clickedItem.getTitle().equalsIgnoreCase("DSR Report")){
                    intent = new Intent(Udl_Dashboard.this, Dsr_datselect.class);
                }else if(clickedItem.getTitle().equalsIgnoreCase("Enquiry Report")){
                    intent = new Intent(Udl_Dashboard.this, Enquiry_Report.class);
                }else if(clickedItem.getTitle().equalsIgnoreCase("Follow Up Report")){
                    intent = new Intent(Udl_Dashboard.this, Todays_Follow_Up.class);
                }else if(clickedItem.getTitle().equalsIgnoreCase("Pending Follow Up")){
                    // This branch sets a subset of extras and then falls through to the shared
                    // block, which writes the same keys again with the same values and adds the
                    // rest.
                    intent = new Intent(Udl_Dashboard.this, Pending_Follow_Up.class);
                    intent.putExtra("code", userCode);
                    intent.putExtra("centcode", centCode);
                    intent.putExtra("sledname", sledName);
                    intent.putExtra("sledcode", sledCode);
                    intent.putExtra("ClinicName", clinicName);
                    intent.putExtra("State", state);
                    intent.putExtra("city", city);
                    intent.putExtra("branch", branch);
                    intent.putExtra("area", area);
                    intent.putExtra("add1", address1);
                    intent.putExtra("add2", address2);
                    intent.putExtra("add3", address3);
                    intent.putExtra("mob1", mobile1);
                    intent.putExtra("mob2", mobile2);
                }else if(clickedItem.getTitle().equalsIgnoreCase("Products")){
                    // Products, Price List and Target Summary start their screens without any
                    // customer extras and return before the shared block.
                    intent = new Intent(Udl_Dashboard.this, Products.class);
                   startActivity(intent);
                   return;
                }else if(clickedItem.getTitle().equalsIgnoreCase("Price List")){
                    intent = new Intent(Udl_Dashboard.this, PriceList.class);
                    startActivity(intent);
                    return;
                }else if(clickedItem.getTitle().equalsIgnoreCase("Target Summary")){
                    intent = new Intent(Udl_Dashboard.this, Target_summary.class);
                    startActivity(intent);
                    return;
                }else{
                    // A title with no matching branch does nothing.
                    return;
                }

                // All screens that reach here get the same full set of customer extras. Some of
                // these may be null if the launching intent lacked the key, and CheckInLoader may
                // have replaced others.
                intent.putExtra("code", userCode);
                intent.putExtra("centcode", centCode);
                intent.putExtra("sledname", sledName);
                intent.putExtra("sledcode", sledCode);
                intent.putExtra("ClinicName", clinicName);
                intent.putExtra("State", state);
                intent.putExtra("city", city);
                intent.putExtra("branch", branch);
                intent.putExtra("area", area);
                intent.putExtra("add1", address1);
                intent.putExtra("add2", address2);
                intent.putExtra("add3", address3);
                intent.putExtra("mob1", mobile1);
                intent.putExtra("mob2", mobile2);
                intent.putExtra("phone1", phone1);
                intent.putExtra("phone2", phone2);
                intent.putExtra("email", email);
                intent.putExtra("pin", pin);
                intent.putExtra("fax", fax);
                intent.putExtra("website",website);
                intent.putExtra("tinno", tinNo);
                intent.putExtra("panno", panNo);
                intent.putExtra("dealer", dealer);
                // The dashboard stays on the back stack for these screens, unlike the DSR path,
                // which finishes it.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed before the superclass tears down.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here and routed to onBackPressed, so it goes to FirstActivity
        // instead of using the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the user's check-ins for the "DSR Entry" cell. It writes the list and several
     * customer fields on the background thread, then starts CheckInList on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckInLoader extends AsyncTask<String, String, String> {

        private CheckInLoader(Context context) {

        }

        @Override
        protected String doInBackground(String... params) {

            // If the request fails, this stays as the empty string, and parsing it below throws
            // JSONException, which turns into the "failed" result.
            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // flag=2 selects the check-in query. centCode and userCode are appended as they
                // are, with no URL encoding.
                mLoginUrl = baseUrl + "check_in.jsp?flag=2&centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                // An HTTP error status makes getInputStream throw, and the catch below swallows
                // it, which leaves response empty.
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                // Lines are joined with no separator. This is harmless for JSON but would merge
                // tokens split across lines.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArray = new JSONArray(response);

                // The list is cleared only after the reply has parsed as an array, so a failed
                // request leaves the previous contents in place. It is not sent, though, because
                // the failure path returns early.
                checkInList.clear();

                if(jsonArray!=null && jsonArray.length()>0){

                    for (int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem enquiry = new EnquiryItem();

                        // Each present key overwrites the activity's field as well as the item.
                        // After the loop, each field holds the value from the last row that had
                        // that key. For example, with rows A and B both carrying SledName,
                        // sledName ends up as B's; if B lacks SledCode, sledCode keeps A's.
                        if (!jsonObject.isNull("SledName")) {
                            sledName = jsonObject.getString("SledName");
                            enquiry.sledName = sledName;
                        }

                        if (!jsonObject.isNull("TimeIn")) {
                            timeIn = jsonObject.getString("TimeIn");
                            enquiry.timeIn = timeIn;
                        }

                        if (!jsonObject.isNull("Mobile1")) {
                            mobile1 = jsonObject.getString("Mobile1");
                            enquiry.mobile1 = mobile1;
                        }

                        if (!jsonObject.isNull("Mobile2")) {
                            mobile2 = jsonObject.getString("Mobile2");
                            enquiry.mobile2 = mobile2;
                        }

                        if (!jsonObject.isNull("ClinicName")) {
                            clinicName =  jsonObject.getString("ClinicName");
                            enquiry.clinicName = clinicName;
                        }

                        if (!jsonObject.isNull("SledCode")) {
                            sledCode =  jsonObject.getString("SledCode");
                            enquiry.sledCode = sledCode;
                        }

                        if (!jsonObject.isNull("time_in_date")) {
                            timeInDate =  jsonObject.getString("time_in_date");
                            enquiry.timeInDate = timeInDate;
                        }

                        // A row is added even when none of the keys were present, so it can carry
                        // only default values.
                        checkInList.add(enquiry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "failed"; // no list came: the request failed or the server is unreachable
            }

            // Null signals success. An empty array also returns null, so CheckInList still opens,
            // with an empty list.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Any non-null result here is the failure marker. The dialog is closed and the user
            // stays on the dashboard.
            if (response != null) {
                dismissProgress();
                Toast.makeText(Udl_Dashboard.this, "Failed to load", Toast.LENGTH_SHORT).show();
                return;
            }

            // On success the dialog is not closed here. finish() below leads to onDestroy, whose
            // dismissProgress closes it.
            Intent intent = new Intent(Udl_Dashboard.this, CheckInList.class);
            // The whole check-in list goes out under "arraylist", next to the fields this task
            // just overwrote from the reply.
            intent.putExtra("arraylist",  checkInList);
            intent.putExtra("code", userCode);
            intent.putExtra("centcode", centCode);
            intent.putExtra("sledname", sledName);
            intent.putExtra("sledcode", sledCode);
            intent.putExtra("ClinicName", clinicName);
            intent.putExtra("State", state);
            intent.putExtra("city", city);
            intent.putExtra("branch", branch);
            intent.putExtra("area", area);
            intent.putExtra("add1", address1);
            intent.putExtra("add2", address2);
            intent.putExtra("add3", address3);
            intent.putExtra("mob1", mobile1);
            intent.putExtra("mob2", mobile2);
            intent.putExtra("phone1", phone1);
            intent.putExtra("phone2", phone2);
            intent.putExtra("email", email);
            intent.putExtra("pin", pin);
            intent.putExtra("fax", fax);
            intent.putExtra("website",website);
            intent.putExtra("tinno", tinNo);
            intent.putExtra("panno", panNo);
            intent.putExtra("dealer", dealer);
            intent.putExtra("time_in", timeIn);
            intent.putExtra("time_in_date", timeInDate);
            startActivity(intent);
            // The dashboard is finished, so going back from CheckInList does not return to this
            // instance.
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. It replaces the shared dialog reference,
            // so any earlier dialog no longer reachable through the field stays open.
            progressDialog = new ProgressDialog(Udl_Dashboard.this,R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Fills city_master. It is the first loader queued and the one that shows the sync progress
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class CityLoader extends AsyncTask<String, String, String> {

        /**
         * This cast succeeds because downloadMaster always passes Udl_Dashboard.this. Passing an
         * application context would throw ClassCastException here.
         */
        private CityLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // The same reply handling as CheckInLoader: any network failure leaves response
                // empty, and the parse below then fails quietly.
                mLoginUrl = baseUrl + "citymaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // An empty or invalid reply throws here, so no rows are inserted and the task ends
                // with no visible error.
                JSONArray jsonArray = new JSONArray(response);

                // An empty array skips the loop, which leaves city_master empty, so the next
                // syncMasterTables call downloads all tables again.
                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem city = new EnquiryItem();

                        // Keys that are absent or JSON null are skipped, so that column keeps
                        // whatever default EnquiryItem holds.
                        if (!jsonObject.isNull("City")) {
                            city.city = jsonObject.getString("City");
                        }

                        if (!jsonObject.isNull("State")) {
                            city.state = jsonObject.getString("State");
                        }

                        if (!jsonObject.isNull("Branch")) {
                            city.branch = jsonObject.getString("Branch");
                        }

                        if (!jsonObject.isNull("Zone")) {
                            city.zone = jsonObject.getString("Zone");
                        }

                        // getInt accepts a JSON number or a numeric string. Anything else throws,
                        // which ends the loop, and rows already inserted stay.
                        if (!jsonObject.isNull("Active")) {
                            city.active = jsonObject.getInt("Active");
                        }
                        // Rows are inserted one by one from the background thread, so a failure
                        // part-way leaves a partly filled table.
                        dbHelper.insertRecord(city,"city_master");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is always null and onPostExecute ignores it, so success and failure look
            // the same to the caller.
            return null;
        }

        /**
         * Nothing is done when this finishes. The dialog shown by onPreExecute stays up until
         * DivisionLoader or a later loader closes it.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            // The dialog has no message and cannot be cancelled. It stays visible while the state,
            // branch, area, visit and ledger loaders that follow in the queue run.
            progressDialog = new ProgressDialog(Udl_Dashboard.this,R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Fills state_master with state, zone and active flag. It has no onPreExecute, so it relies on
     * the dialog CityLoader showed.
     */
    @SuppressLint("StaticFieldLeak")
    private class StateLoader extends AsyncTask<String, String, String> {

        private StateLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // statemaster.jsp is queried with the same centre and user parameters as every
                // other master page.
                mLoginUrl = baseUrl + "statemaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // A failed or non-array reply throws here, so state_master stays empty with no
                // visible error.
                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem state = new EnquiryItem();

                        // The state name and zone are both optional per row. A row missing both is
                        // still inserted with defaults.
                        if (!jsonObject.isNull("State")) {
                            state.state = jsonObject.getString("State");
                        }

                        if (!jsonObject.isNull("Zone")) {
                            state.zone = jsonObject.getString("Zone");
                        }

                        if (!jsonObject.isNull("Active")) {
                            state.active = jsonObject.getInt("Active");
                        }
                        // Written to state_master. syncMasterTables never checks this table
                        // itself, so it is refilled only when city_master is empty.
                        dbHelper.insertRecord(state,"state_master");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Ends without touching the dialog, so it stays open for the loaders still queued.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Fills branch_master. Each row links a branch to its state and zone.
     */
    @SuppressLint("StaticFieldLeak")
    private class BranchLoader extends AsyncTask<String, String, String> {

        private BranchLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // The reply is read in full before any parsing starts. A slow server blocks every
                // loader queued after this one, because they run one at a time.
                mLoginUrl = baseUrl + "branchmaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem branch = new EnquiryItem();

                        // Branch, State, Zone and Active are each read only when present and
                        // non-null.
                        if (!jsonObject.isNull("Branch")) {
                            branch.branch = jsonObject.getString("Branch");
                        }

                        if (!jsonObject.isNull("State")) {
                            branch.state = jsonObject.getString("State");
                        }

                        if (!jsonObject.isNull("Zone")) {
                            branch.zone = jsonObject.getString("Zone");
                        }

                        if (!jsonObject.isNull("Active")) {
                            branch.active = jsonObject.getInt("Active");
                        }
                        // One insert per array element, in the server's order.
                        dbHelper.insertRecord(branch,"branch_master");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Despite its name, this loader fills area_master, as downloadMaster maps it, with zone and
     * active values only.
     */
    @SuppressLint("StaticFieldLeak")
    private class ZoneLoader extends AsyncTask<String, String, String> {

        private ZoneLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // zonemaster.jsp supplies the rows for the area_master table.
                mLoginUrl = baseUrl + "zonemaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem zone = new EnquiryItem();

                        // A row without "Zone" is inserted with only its active flag, or with
                        // nothing set if both keys are missing.
                        if (!jsonObject.isNull("Zone")) {
                            zone.zone = jsonObject.getString("Zone");
                        }

                        if (!jsonObject.isNull("Active")) {
                            zone.active = jsonObject.getInt("Active");
                        }
                        // area_master rows come from the zone fields of EnquiryItem.
                        dbHelper.insertRecord(zone,"area_master");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Fills main_ledger with account names and numeric account codes.
     */
    @SuppressLint("StaticFieldLeak")
    private class MainLedgerLoader extends AsyncTask<String, String, String> {

        private MainLedgerLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // mainledgermaster.jsp is queried. Unlike most master pages, no flag parameter is
                // sent.
                mLoginUrl = baseUrl + "mainledgermaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem mainLedger = new EnquiryItem();

                        // Rows here carry no "Active" field, so only the name and code are copied.
                        if (!jsonObject.isNull("AcctName")) {
                            mainLedger.accountName = jsonObject.getString("AcctName");
                        }

                        // The account code is read with getInt, so a non-numeric code throws
                        // JSONException and stops the whole loop at that row.
                        if (!jsonObject.isNull("AcctCode")) {
                            mainLedger.accountCode = jsonObject.getInt("AcctCode");
                        }

                        // Rows already inserted before a failing row remain in main_ledger.
                        dbHelper.insertRecord(mainLedger,"main_ledger");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Fills dsrvisit_detail with visit-detail labels and their active flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class DsrVisitDetailLoader extends AsyncTask<String, String, String> {

        private DsrVisitDetailLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // dsrvisitdetail.jsp is queried with the usual centre and user parameters.
                mLoginUrl = baseUrl + "dsrvisitdetail.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The local is named state but holds a visit-detail row, filling only
                        // visitDetail and active.
                        EnquiryItem state = new EnquiryItem();

                        if (!jsonObject.isNull("VisitDetail")) {
                            state.visitDetail = jsonObject.getString("VisitDetail");
                        }

                        if (!jsonObject.isNull("Active")) {
                            state.active = jsonObject.getInt("Active");
                        }
                        // Each parsed row goes to dsrvisit_detail.
                        dbHelper.insertRecord(state,"dsrvisit_detail");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Fills dsr_division. It is the first loader in the queue that closes the shared progress
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class DivisionLoader extends AsyncTask<String, String, String> {

        private DivisionLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // divisionmaster.jsp returns code, name and active for each division.
                mLoginUrl = baseUrl + "divisionmaster.jsp?centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem division = new EnquiryItem();

                        if (!jsonObject.isNull("Active")) {
                            division.active = jsonObject.getInt("Active");
                        }

                        // The division code is kept as a string, unlike the numeric ledger code.
                        if (!jsonObject.isNull("Code")) {
                            division.code = jsonObject.getString("Code");
                        }

                        if (!jsonObject.isNull("Name")) {
                            division.divisionName = jsonObject.getString("Name");
                        }

                        // The division name is stored in the divisionName field, so readers of
                        // dsr_division must use that field, not hodManager or enqStatus.
                        dbHelper.insertRecord(division,"dsr_division");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // If the activity is already finishing, the dialog is left to onDestroy, so it is not
            // touched on a window that is closing.
            if (isFinishing()) {
                return;
            }
            // With the serial queue, this closes the dialog CityLoader opened once city, state,
            // branch, area, visit, ledger and division data are loaded. The status, source,
            // manager and lead loaders then run with no dialog.
            dismissProgress();
            super.onPostExecute(response);
        }
    }

    /**
     * Fills enquiry_status_list from the "Name" and "Active" values of each row.
     */
    @SuppressLint("StaticFieldLeak")
    private class EnquiryStatusLoader extends AsyncTask<String, String, String> {

        private EnquiryStatusLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // flag=0 is sent to enquirystatus.jsp, as with the other enquiry lookup pages.
                mLoginUrl = baseUrl + "enquirystatus.jsp?flag=0&centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem status = new EnquiryItem();

                        if (!jsonObject.isNull("Active")) {
                            status.active = jsonObject.getInt("Active");
                        }

                        if (!jsonObject.isNull("Name")) {
                            // The status text comes from the "Name" key, the same key the source,
                            // manager and lead pages use for their labels.
                            status.enqStatus = jsonObject.getString("Name");
                        }

                        // Each row is written to enquiry_status_list, even if it has no name.
                        dbHelper.insertRecord(status,"enquiry_status_list");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Same finishing guard as DivisionLoader. By now the dialog has usually been closed
            // already, so dismissProgress below does nothing.
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(response);
        }
    }

    /**
     * Fills enquiry_source with source names and their active flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class EnquirySourceLoader extends AsyncTask<String, String, String> {

        private EnquirySourceLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // enquirysource.jsp is queried with flag=0 and the same codes as the other
                // loaders.
                mLoginUrl = baseUrl + "enquirysource.jsp?flag=0&centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem source = new EnquiryItem();

                        if (!jsonObject.isNull("Active")) {
                            source.active = jsonObject.getInt("Active");
                        }

                        if (!jsonObject.isNull("Name")) {
                            // The source label is copied from "Name" into enqSource.
                            source.enqSource = jsonObject.getString("Name");
                        }

                        // Inserted into enquiry_source, one row per array element.
                        dbHelper.insertRecord(source,"enquiry_source");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(response);
        }
    }

    /**
     * Fills hod_manager with a code, name and active flag for each manager.
     */
    @SuppressLint("StaticFieldLeak")
    private class HodManagerLoader extends AsyncTask<String, String, String> {

        private HodManagerLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // hodmanager.jsp is queried with flag=0.
                mLoginUrl = baseUrl + "hodmanager.jsp?flag=0&centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

                try {

                    // As in the other loaders, an unparseable reply leaves hod_manager empty
                    // without telling the user.
                    JSONArray jsonArray = new JSONArray(response);

                    if(jsonArray!=null && jsonArray.length()>0){

                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            EnquiryItem hodManager = new EnquiryItem();

                            if (!jsonObject.isNull("Active")) {
                                hodManager.active = jsonObject.getInt("Active");
                            }

                            if (!jsonObject.isNull("Code")) {
                                hodManager.code = jsonObject.getString("Code");
                            }

                            if (!jsonObject.isNull("Name")) {
                                // The manager's display name comes from "Name" and is kept apart
                                // from the "Code" string set above.
                                hodManager.hodManager = jsonObject.getString("Name");
                            }
                            // Each manager row is written to hod_manager.
                            dbHelper.insertRecord(hodManager,"hod_manager");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Same finishing guard, so nothing touches the dialog once the activity is on its way
            // out.
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(response);
        }
    }

    /**
     * Fills lead_progress_master. It is the last loader queued by syncMasterTables.
     */
    @SuppressLint("StaticFieldLeak")
    private class LeadProgressLoader extends AsyncTask<String, String, String> {

        private LeadProgressLoader(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {

                StringBuilder sb = null;
                InputStream is = null;

                sb = new StringBuilder();
                String mLoginUrl="";

                // leadprogressmaster.jsp is queried with flag=0.
                mLoginUrl = baseUrl + "leadprogressmaster.jsp?flag=0&centcode="+centCode+"&userid="+ userCode;
                URL mLoginUrlObject = new URL(mLoginUrl);
                HttpURLConnection mLoginUrlConnection = (HttpURLConnection)  mLoginUrlObject.openConnection();
                is = new BufferedInputStream(mLoginUrlConnection.getInputStream());

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                is.close();
                is.close();
                isr.close();
                reader.close();

                response = sb.toString();
                mLoginUrlConnection.disconnect();
                mLoginUrlConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                JSONArray jsonArray = new JSONArray(response);

                if(jsonArray!=null && jsonArray.length()>0){

                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        EnquiryItem leadProgress = new EnquiryItem();

                        if (!jsonObject.isNull("Active")) {
                            leadProgress.active = jsonObject.getInt("Active");
                        }

                        if (!jsonObject.isNull("Name")) {
                            // The stage label comes from "Name" and is stored in leadProgress.
                            leadProgress.leadProgress = jsonObject.getString("Name");
                        }

                        // Each row goes to lead_progress_master, the last table the sync fills.
                        dbHelper.insertRecord(leadProgress,"lead_progress_master");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Same finishing guard as the other dismissing loaders.
            if (isFinishing()) {
                return;
            }
            // As the last task in the queue, this is the final chance to close a dialog still
            // showing from an earlier onPreExecute.
            dismissProgress();
            super.onPostExecute(response);
        }
    }
}
