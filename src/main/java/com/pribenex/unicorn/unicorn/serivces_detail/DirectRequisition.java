/*
 * Builds a parts requisition from a downloaded stock list and sends it to the server together with
 * the device's location. On start it empties the local temp_req_table and runs StockDetailLoader,
 * which fills a name list for the part autocomplete and a map from each part name to a
 * "id<br>code<br>cost" summary. Picking a part fills the part id, cost and image. Confirm stores
 * one row in temp_req_table, and refreshDetailsList rebuilds the on-screen list and the
 * requisitionDetails payload from all stored rows. Submit works only after a confirm has set
 * isconfirmbtn; it refreshes the address and runs Save. Home, Back and a successful save all run
 * ComplaintDetailLoader, which leaves for the complaint screen. Handlers on the UI thread and the
 * AsyncTasks share plain fields such as partName, requisitionDetails, enquiryItem and
 * progressDialog.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import app.adapter.StringArrayAdapter;
import db.LocalDbHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import model.EnquiryItem;
import network.NetworkChecker;
import android.support.v4.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener for network-provider updates. The GoogleApiClient
 * connection callbacks below have empty bodies, so location data reaches this class only through
 * LocationManager.
 */
public class DirectRequisition extends android.support.v7.app.AppCompatActivity
implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Holds temp_req_table, the staging area for confirmed lines until Submit. It is created in
     * onCreate, so every handler that touches the database depends on onCreate having run first.
     */
    private LocalDbHelper database;

    /**
     * One dialog field is shared by all four loaders. Each onPreExecute replaces it, so
     * dismissProgress closes only the most recently built dialog.
     */
    private ProgressDialog progressDialog;
    private WebView webView;

    /**
     * Scratch state. itemCode, itemName, itemId, partCost and itemSummary are overwritten per row
     * by StockDetailLoader. partName, partId and quantity are written by the UI handlers.
     * requisitionDetails holds the "partId;quantity<br>" payload built by refreshDetailsList.
     */
    private String centerCode = "",itemCode= "", itemName= "",itemId = "",partCost = "",
            itemSummary= "", lastPartName = "",requisitionDetails = "",
            selectedItemCode = "", partName = "", selectedItemRef = "",
            partId = "", quantity = "", selectedItemSummary = "",requestUrl = "";

    /**
     * Replaced, not appended to, on every refreshDetailsList call with the list returned by
     * getTempRequisitions.
     */
    private List<EnquiryItem> savedItems = new ArrayList<EnquiryItem>();
    /**
     * Only the length of this array is ever read. It is sized to the row count of the last
     * complaint or status response. It stays null until one of those responses parses as a JSON
     * array.
     */
    private String[] serviceNames1;

    /**
     * Filled by both ComplaintDetailLoader and StatusDetailLoader, each of which clears it first.
     * It is then handed to the next screen as the "arraylist" extra.
     */
    private final ArrayList<EnquiryItem> complaintDetailsList = new ArrayList<EnquiryItem>();
    /**
     * Part names in server order. The autocomplete adapter is backed by this list.
     */
    private final List<String> stockDetailsName = new ArrayList<String>();
    /**
     * Maps a part name to its "itemId<br>itemCode<br>partCost" summary. If two rows share a name,
     * the later put wins, but both names stay in stockDetailsName.
     */
    private final HashMap<String, String> stockDetails = new HashMap<String, String>();
    /**
     * Maps a list position, as text, to the temp-table serial number of that row. It stays null
     * until refreshDetailsList first finds rows.
     */
    private HashMap<String, String> selectionSet = null;

    private Button homeBtn,exit_btn,confirmbtn, submitbtn,showImg,hideImg,statusBtn;

    /**
     * One instance is reused. StockDetailLoader overwrites its stock fields for every row, and
     * onConfirmPress overwrites its requisition fields before each insert. A stored row therefore
     * also carries the stock fields of the last stock row loaded.
     */
    private final EnquiryItem enquiryItem = new EnquiryItem();
    private EditText pId, qty,pRemarks,pCost;
    private ListView moreDetail;

    /**
     * Display strings for the moreDetail list, one per stored row.
     */
    private String[] parts = null;
    /**
     * A flat list of part ids and quantities, read in pairs when requisitionDetails is built.
     */
    private final ArrayList<String> detailValues = new ArrayList<String>();


    private AutoCompleteTextView txtViewPartName;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private Geocoder geocoder;
    private String locationAddress= "";
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * latitude and longitude stay 0.0 until onLocationChanged runs with a non-null location. Save
     * sends them as they are at that moment.
     */
    private double latitude;
    private double longitude;
    /**
     * A single Timer thread runs the 2-second delayed actions after "no records" and after a
     * successful save.
     */
    private final Timer timer = new Timer();

    private String source;
    private String msg;
    private String itemimageId="";
    private String reqsType="";
    private String rem="";

    private String baseUrl = "";
    private String userId = "";

    /**
     * isSubmit is taken from the server's RequisitionSave flag. isconfirmbtn gates Submit. It is
     * set by Confirm and by either button of the delete dialog, and cleared when a delete leaves
     * no payload.
     */
    private boolean isSubmit = false,isconfirmbtn=false;

    /**
     * This callback and the next are required by the GoogleApiClient interfaces. Neither one does
     * anything.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Asks before deleting one stored line. deleteRecordId is the serial number looked up in
     * selectionSet for the tapped position.
     */
    private void confirmDelete(final String deleteRecordId) {

        final android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(
                this);
        builder1.setTitle(R.string.app_name);
        builder1.setMessage("Do you want to Delete Selected Detail?");
        builder1.setCancelable(false);

        // The positive slot carries the "No" label. It only sets the confirm flag and leaves the
        // stored rows as they are.
        builder1.setPositiveButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        isconfirmbtn = true;
                        builder1.setCancelable(true);
                    }
                });
        // The negative slot carries "Yes" and performs the delete.
        builder1.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        isconfirmbtn = true;
                        // The id is spliced as text into the where clause. A true result means the
                        // row was removed, and the list is rebuilt from what remains.
                        if (database.deleteWhere("temp_req_table", " where sno='" + deleteRecordId + "'")) {

                        // Starts a fresh stock download behind a non-cancelable dialog. Because
                        // the download is asynchronous, refreshDetailsList runs before it
                        // finishes.
                        loadStockDetails();

                            refreshDetailsList();
                            // refreshDetailsList leaves requisitionDetails empty once no rows
                            // remain. The flag is then dropped, so Submit asks for a new confirm.
                            if(requisitionDetails.length() == 0)
                            {
                                isconfirmbtn = false;
                                requisitionDetails = "";
                                detailValues.clear();
                                moreDetail.clearAnimation();
                            }
                            txtViewPartName.setText("");
                            pId.setText("");
                            qty.setText("");
                        }

                    }
                });
        final android.support.v7.app.AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * "Yes" sits in the negative slot here too. It clears the launch intent's data, starts the
     * launcher home screen and finishes this activity. "No" only closes the dialog.
     */
    private void confirmExit()
    {
        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this);
        builder1.setTitle(R.string.app_name);
        builder1.setMessage("Do you want to exit ?");
        builder1.setCancelable(false);
        builder1.setPositiveButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        builder1.setCancelable(true);
                    }
                });

        builder1.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        getIntent().setData(null);
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();

                    }
                });
        final android.support.v7.app.AlertDialog alertDialog = builder1.create();
        alertDialog.show();

    }
    /**
     * Shown only from Submit. "Yes" opens the system location settings. Nothing resumes on return,
     * so the user has to press Submit again.
     */
    private void promptEnableGps() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( this );
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns true only when both the GPS and the network provider report disabled. An exception
     * from either check counts as that provider being off. Example: GPS off and network on gives
     * false, so the caller goes ahead.
     */
    private boolean isGpsDisabled() {

        android.content.Context context ;
        context = this;
        boolean isGPSEnabled = false;
        boolean isDisabled = false;
        final LocationManager locManager = (LocationManager) context.getSystemService( android.content.Context.LOCATION_SERVICE );
        try {
                isGPSEnabled = locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(!isGPSEnabled) {
            try {
                isGPSEnabled = locManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isGPSEnabled ) {
            isDisabled = true;
        }
        return isDisabled;
    }
    // Deletes every entry of the app's cache directory except "lib".
    private void clearAppFiles() {
        File applicationDirectory = getCacheDir();
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteRecursive(new File(applicationDirectory, fileName));

                    // The logged path is fixed text and does not name the real package.
                    Log.i("TAG", "**************** " +
                            "File /data/data/APP_PACKAGE/cache/" + fileName + " DELETED *******************");
                }
            }
        }
    }
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first child that cannot be deleted and returns false, leaving that child's remaining
     * siblings and the parent in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        }

        return fileOrDirectory.delete();
    }
    /**
     * Clears the table only when hasRows reports rows, so an empty table is left untouched.
     */
    private void clearTempTable() {
        final boolean isTempTableExists = database.hasRows("temp_req_table");
        if (isTempTableExists) {
            database.clearTable("temp_req_table");
        }
    }

    /**
     * Copies the values read by the Confirm handler into the shared enquiryItem and inserts it as
     * a new temp row. requisitionDetails is emptied first because refreshDetailsList rebuilds it
     * from every stored row, not only the new one.
     */
    private void onConfirmPress() {
        requisitionDetails = "";
        isconfirmbtn = true;
        enquiryItem.mainItemName = selectedItemCode;
        enquiryItem.partName = partName;
        enquiryItem.mainItemId = selectedItemRef;
        enquiryItem.partId = partId;
        enquiryItem.quantity = quantity;
        database.insertRecord(enquiryItem, "temp_req_table");
        refreshDetailsList();
    }

    /**
     * Interval values are in milliseconds: a 1 ms desired interval, a 1000 ms fastest interval and
     * high-accuracy priority. The request is kept in mLocationRequest.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The loader started here finishes by starting CustomerComplaintDetail and finishing this
     * activity, whether or not records are found, as long as a response was parsed.
     */
    private void loadComplaints() {
        new ComplaintDetailLoader(this).execute();
    }
    /**
     * Downloads the complaint list for the current center and user, turns each JSON row into an
     * EnquiryItem, then moves to the complaint screen. The constructor casts its context to
     * Activity, so a non-Activity context throws ClassCastException.
     */
    private class ComplaintDetailLoader extends AsyncTask<String, String, String> {

        private ComplaintDetailLoader(Context context) {
            final Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is configured here without a call to show. The dismissProgress in
            // onPostExecute therefore finds it not showing.
            progressDialog = new ProgressDialog(DirectRequisition.this,
                    R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
        }

        @Override
        protected String doInBackground(String... args) {

            // The query is joined as plain text. centerCode and userId go in unencoded, and flag
            // and clickcount are fixed values.
            final String urlSalesStep = baseUrl
                    + "enggcomplaint.jsp?flag=0&centcode=" + centerCode
                    + "&userid=" + userId + "&clickcount=1";
            String resultString = "";
            StringBuilder sb = new StringBuilder(); // Create the string holder
            try {

                URL url1 = new URL(urlSalesStep);
                HttpURLConnection urlConnection = (HttpURLConnection) url1
                        .openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                InputStreamReader irs = new InputStreamReader(in);
                BufferedReader rd = new BufferedReader(irs);
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before JSON parsing.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                in.close();
                irs.close();
                rd.close();
                resultString = sb.toString();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonMainNode = new JSONArray(resultString);
                // The array's contents are never filled. Only its length matters, as the record
                // count checked in onPostExecute.
                serviceNames1 = new String[jsonMainNode.length()];
                complaintDetailsList.clear();

                if (jsonMainNode.length() > 0) {
                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        JSONObject stepObj = jsonMainNode.getJSONObject(i);
                        EnquiryItem complaint = new EnquiryItem();

                        // Each key is copied only when it is present and not JSON null. Missing
                        // keys leave that EnquiryItem field at its default.
                        if (!stepObj.isNull("CompDate")) {
                            complaint.setCompDate(stepObj.getString("CompDate"));
                        }
                        if (!stepObj.isNull("Compunsn")) {
                            complaint.setCompUnsn(stepObj.getString("Compunsn"));
                        }
                        if (!stepObj.isNull("CompNo")) {
                            complaint.setCompNo(stepObj.getString("CompNo"));
                        }
                        if (!stepObj.isNull("CustName")) {
                            complaint.setCustName(stepObj.getString("CustName"));
                        }
                        if (!stepObj.isNull("City")) {
                            complaint.setCity(stepObj.getString("City"));
                        }
                        if (!stepObj.isNull("State")) {
                            complaint.setState(stepObj.getString("State"));
                        }
                        if (!stepObj.isNull("ContactPerson")) {
                            complaint.setContactPerson(stepObj.getString("ContactPerson"));
                        }
                        if (!stepObj.isNull("ContactPersonMobile")) {
                            complaint.setContactPersonMobile(stepObj.getString("ContactPersonMobile"));
                        }
                        if (!stepObj.isNull("Mobile")) {
                            complaint.setMobile(stepObj.getString("Mobile"));
                        }
                        if (!stepObj.isNull("Mobile2")) {
                            complaint.setMobile2(stepObj.getString("Mobile2"));
                        }
                        if (!stepObj.isNull("OffPh1")) {
                            complaint.setOffPh1(stepObj.getString("OffPh1"));
                        }
                        if (!stepObj.isNull("OffPh2")) {
                            complaint.setOffPh2(stepObj.getString("OffPh2"));
                        }
                        if (!stepObj.isNull("ItemName")) {
                            complaint.setItemName(stepObj.getString("ItemName"));
                        }
                        if (!stepObj.isNull("SHead")) {
                            complaint.setSHead(stepObj.getString("SHead"));
                        }
                        if (!stepObj.isNull("Complaint")) {
                            complaint.setComplaint(stepObj.getString("Complaint"));
                        }
                        if (!stepObj.isNull("CompType")) {
                            complaint.setCompType(stepObj.getString("CompType"));
                        }
                        if (!stepObj.isNull("CustCode")) {
                            complaint.setCustCode(stepObj.getString("CustCode"));
                        }
                        if (!stepObj.isNull("Itid")) {
                            complaint.setItId(stepObj.getString("Itid"));
                        }
                        if (!stepObj.isNull("CompAmount")) {
                            complaint.setCompAmount(stepObj.getString("CompAmount"));
                        }

                        complaintDetailsList.add(complaint);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Once the activity is finishing, nothing is dismissed or started.
            if (DirectRequisition.this.isFinishing()) {
                return;
            }
            dismissProgress();
            // Null here means no complaint or status array has been parsed during this activity's
            // life. In that case the screen stays as it is.
            if (serviceNames1 != null) {
                try {
                    // With at least one record, the list is handed over at once. With zero
                    // records, a snackbar is shown and the same screen opens 2000 ms later with
                    // the empty list.
                    if (serviceNames1.length > 0) {
                        final Intent iMain = new Intent(
                                DirectRequisition.this,
                                CustomerComplaintDetail.class);
                        iMain.putExtra("arraylist", complaintDetailsList);
                        startActivity(iMain);
                        finish();

                    } else {
                        final Snackbar snackBar = Snackbar.make(
                                findViewById(R.id.scrollView),
                                "Sorry No record FOUND",
                                Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000).show();
                        styleSnackbar(snackBar);
                        // Runs on the Timer's own thread, which is reused across tasks.
                        // Looper.prepare throws if the thread already has a looper, so the null
                        // check keeps a second scheduled task from failing.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }

                                final Intent iMain = new Intent(
                                        DirectRequisition.this,
                                        CustomerComplaintDetail.class);
                                iMain.putExtra("arraylist", complaintDetailsList);
                                startActivity(iMain);
                                finish();
                            }
                        }, 2000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(success);
        }

    }

    /**
     * Stops the network-provider updates registered in onCreate and closes any visible dialog so
     * its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(this);
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Guards against a dialog that was never built and against one that is already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Assigned in onCreate before the permission check. onDestroy relies on it being set.
     */
    private LocationManager locationManager;

    /**
     * Sets up the bars, resets the staging table, reads session values, wires every control,
     * starts the stock download and registers for network location. A missing location permission
     * ends onCreate early, after all listeners are wired.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_requisition);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        final View v = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(v);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        database = new LocalDbHelper(getApplicationContext());

        // Rows left from an earlier visit are removed, so each requisition starts from an empty
        // list.
        final boolean isTempTableExists = database.tableExists("temp_req_table");
        if (isTempTableExists) {
            clearTempTable();
        }

        userId = "";
        // Session values are copied once from static fields of the login and complaint screens.
        // Later changes there are not seen by this activity.
        userId = Login.userId;
        centerCode = "";
        centerCode = Login.centCode;
        reqsType = "";
        reqsType = CustomerComplaintDetail.selectedRequisitionType;
        baseUrl = "https://erp.example/app/mobileapp/";
        pId = findViewById(R.id.edttxtPartId);
        qty=findViewById(R.id.edttxtQuantity);
        pRemarks =findViewById(R.id.edttxt_remarks);
        pCost=findViewById(R.id.edttxtPartCost);

        txtViewPartName = findViewById(R.id.edttxtPartName);

        homeBtn = findViewById(R.id.homebutton);
        exit_btn=findViewById(R.id.exit);
        confirmbtn = findViewById(R.id.confirm);
        submitbtn = findViewById(R.id.submit);
        showImg = findViewById(R.id.showImg);
        hideImg = findViewById(R.id.hideImg);
        statusBtn = findViewById(R.id.status);

        webView = findViewById(R.id.imgWebView);
        // Holds the confirmed lines. It stays hidden until refreshDetailsList finds stored rows.
        moreDetail = findViewById(R.id.listCostconfirm);
        moreDetail.setVisibility(View.GONE);
        // Lets the list scroll inside the surrounding ScrollView. The listener passes each event
        // to the list's own onTouchEvent and reports it consumed, so item clicks still reach the
        // list.
        moreDetail.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }

        });


        // A tap on a confirmed line asks to delete it. selectionSet is always built before the
        // adapter is set, so it exists whenever the list has items.
        moreDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Keys are positions as text, for example "0". String.valueOf turns a missing
                // entry into the text "null".
                String serialNo = String.valueOf(selectionSet.get(""+position));
                confirmDelete(serialNo);

                moreDetail.setVisibility(View.VISIBLE);

            }
        });
        // The part id box stays hidden. Its text is still read back by Confirm.
        pId.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        // The stock download starts only when the part field is empty. lastPartName is read right
        // away, before the download returns, so it is the field's current text.
        if (txtViewPartName.length() == 0) {

            loadStockDetails();
            lastPartName = "";
            lastPartName = txtViewPartName.getText().toString().trim();

            // The click handler that restores the previous name is installed only when that name
            // is non-empty.
            if (lastPartName.length() > 0) {
                txtViewPartName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View arg0) {

                        txtViewPartName.setText(lastPartName);
                    }
                });
            }
        }

        // Picking a suggestion looks up the summary for the chosen name and fills the id, the cost
        // and the image from it.
        txtViewPartName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                partName = "";
                partName = txtViewPartName.getText().toString().trim();
                selectedItemSummary = "";
                // A name typed without matching a map key gives null, and then no field changes.
                selectedItemSummary = stockDetails.get(partName);

                if (selectedItemSummary != null) {

                    String[] summaryParts;
                    if (selectedItemSummary.length() > 0) {
                        // A limit of -1 keeps trailing empty pieces. "12<br>A7<br>" splits to
                        // ["12","A7",""], so index 2 exists even when the cost is empty.
                        summaryParts = selectedItemSummary.split("<br>", -1);
                    } else {
                        summaryParts = null;
                    }
                    pId.setText("" + (summaryParts != null ? summaryParts[0] : null));
                    pCost.setText("" + (summaryParts != null ? summaryParts[2] : null));
                    // Index 1 is the item code, so the image file is named by the item code, not
                    // by the id.
                    itemimageId = "" + summaryParts[1];

                    // The image loads now but stays hidden until Show Image is pressed.
                    webView.loadUrl("https://erp.example/app/images/crm/itemimg/" + itemimageId + ".jpg");
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setSupportZoom(true);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                }
            }
        });

        // Home discards any unsent lines and then goes to the complaint screen through
        // ComplaintDetailLoader.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(database.tableExists("temp_req_table"))
                {
                    clearTempTable();
                }
                loadComplaints();
            }
        });

        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmExit();
            }
        });

        showImg.setText("Show Image");
        hideImg.setText("Hide Image");
        hideImg.setVisibility(View.GONE);

        // Show and Hide swap visibility, so only one of the two buttons is visible at a time,
        // along with the image state.
        showImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImg.setVisibility(View.VISIBLE);
                showImg.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        hideImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImg.setVisibility(View.VISIBLE);
                hideImg.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);

            }
        });


        // Checks run in this order: connectivity, location provider, part name, quantity. The
        // first failing check shows a snackbar and stops.
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkChecker.getInstance(DirectRequisition.this).isConnected()) {

                    if(isGpsDisabled()){
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Sorry...GPS DISABLED", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        return;
                    }

                    partName = "";
                    partName = txtViewPartName.getText().toString().trim();
                    partId = "";
                    // pId is set only when a suggestion is picked. A name typed without picking
                    // keeps the id from the last pick, or "" if there was none.
                    partId = pId.getText().toString().trim();
                    quantity = "";
                    quantity = qty.getText().toString().trim();
                    rem = "";
                    rem = pRemarks.getText().toString().trim();

                    if (partName.length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Select the Part before Confirming", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        return;
                    }
                    if (quantity.length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Fill in the Quantity", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        return;
                    }


                    // The row is stored only when the table exists. Otherwise Confirm passes every
                    // check and then does nothing visible.
                    if (database.tableExists("temp_req_table")) {

                        onConfirmPress();

                    }
                }
                else
                {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                    return;
                }

            }
        });



        // Submit checks connectivity, then the location provider, then whether a confirm has
        // happened, and only then sends.
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkChecker.getInstance(DirectRequisition.this).isConnected())
                {
                    if(isGpsDisabled()){
                        promptEnableGps();
                        return;
                    }
                    if(isconfirmbtn)
                    {
                        rem = "";
                        // Remarks are read again here, so edits made after the last confirm are
                        // included.
                        rem = pRemarks.getText().toString().trim();

                        // The address and coordinates are refreshed from the cached location
                        // before Save reads them on its background thread.
                        refreshLocation();
                        saveRequisition();
                    }
                    else
                    {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Confirm the item before saving", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        return;
                    }
                }
                else
                {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                    return;
                }

            }

        });

        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadStatus();

            }

        });

        // Builds the location request object and keeps it in mLocationRequest.
        createLocationRequest();

        // Create an instance of GoogleAPIClient.
        new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)

                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        locationManager = (LocationManager) getSystemService(
                android.content.Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        try {
            // Without fine or coarse permission, onCreate returns here. mLastLocation and geocoder
            // then stay null, and the exception this causes in refreshLocation is caught, leaving
            // latitude and longitude at their previous values.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Asks for network-provider fixes at most every 1000 ms or after 1 m of movement. They
            // are delivered to onLocationChanged on the main thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            // This is the only place mLastLocation is assigned. It can be null when the provider
            // has no cached fix.
            mLastLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            geocoder = new Geocoder(DirectRequisition.this, Locale.getDefault());
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {

    }
    /**
     * Back never simply finishes. It discards any unsent lines and runs the complaint loader,
     * which starts CustomerComplaintDetail.
     */
    @Override
    public void onBackPressed() {

        if(database.tableExists("temp_req_table"))
        {
            clearTempTable();
        }
        loadComplaints();
    }
    /**
     * The hardware back key is routed to onBackPressed and reported handled, so the default key
     * handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent  event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives the snackbar white text, centred on API 17 and above, where setTextAlignment exists.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View snackBarView = snackbar.getView();
        TextView tv = snackBarView
                .findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Feeds the cached last-known fix through onLocationChanged. Live updates write latitude and
     * longitude but never mLastLocation, so this call moves the coordinates back to that cached
     * fix.
     */
    private void refreshLocation() {
        try {
                onLocationChanged(mLastLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the stock list for the center and user and fills stockDetailsName and stockDetails
     * for the part picker. A modal dialog blocks input until the load ends.
     */
    private class StockDetailLoader extends AsyncTask<String, String, String> {

        private StockDetailLoader(Context context) {
            final Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DirectRequisition.this,
                    R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            final String urlSalesStep = baseUrl
                    + "stock_master_spares.jsp?flag=0&centcode=" + centerCode
                    + "&userid=" + userId;
            String resultString = "";
            StringBuilder sb = new StringBuilder(); // Create the string holder
            try {

                // Spaces are the only characters escaped in this URL.
                final String urlEncode = urlSalesStep.replaceAll(" ", "%20");
                URL url1 = new URL(urlEncode);
                HttpURLConnection urlConnection = (HttpURLConnection) url1
                        .openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                InputStreamReader irs = new InputStreamReader(in);
                BufferedReader rd = new BufferedReader(irs);
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                in.close();
                irs.close();
                rd.close();
                resultString = sb.toString();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonMainNode = new JSONArray(resultString);

                int length = jsonMainNode.length();
                // The two collections are cleared only when the reply has rows. An empty or failed
                // reply keeps the previous stock list.
                if (length > 0) {
                    stockDetailsName.clear();
                    stockDetails.clear();

                    for (int i = 0; i < length; i++) {

                        final JSONObject stepObj = jsonMainNode.getJSONObject(i);


                        // Resetting these per row keeps a missing key from carrying the previous
                        // row's value into this row's summary. The enquiryItem fields are not
                        // reset, so a row with no ItName adds the previous row's name to the list,
                        // while stockDetails files it under "".
                        itemId = "";
                        itemName = "";
                        partCost = "";
                        itemCode = "";
                        if (!stepObj.isNull("ItCode")) {
                            enquiryItem.itCode = stepObj.getString("ItCode");
                            itemCode = stepObj.getString("ItCode");
                        }
                        if (!stepObj.isNull("ItName")) {
                            enquiryItem.itName = stepObj.getString("ItName");
                            itemName = stepObj.getString("ItName");
                        }
                        if (!stepObj.isNull("ItId")) {
                            enquiryItem.itId = stepObj.getString("ItId");
                            itemId = stepObj.getString("ItId");
                        }
                        if (!stepObj.isNull("PartCost")) {
                            enquiryItem.partCost = stepObj
                                    .getString("PartCost");
                            partCost = stepObj.getString("PartCost");
                        }

                        itemSummary = "";
                        // For example, ItId "12", ItCode "A7" and PartCost "350" give
                        // "12<br>A7<br>350", which the picker splits back into id, code and cost.
                        itemSummary =  itemId + "<br>" + itemCode + "<br>" + partCost;


                        stockDetailsName.add(enquiryItem.itName);
                        stockDetails.put(itemName, itemSummary);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The adapter is set before the finishing check, so the list is updated even when the
         * dialog is left alone.
         */
        @Override
        protected void onPostExecute(final String success) {

            if (stockDetailsName != null && stockDetailsName.size() > 0) {
                populatePartsAdapter();
            }

            if (DirectRequisition.this.isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(success);
        }

    }

    /**
     * Reverse-geocodes one result and joins its first three address lines with commas.
     * StringBuilder writes a missing line as "null". Only IOException is caught here, so a null
     * location or geocoder throws to the caller.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // getFromLocation blocks and runs on the calling thread, which is the main thread for
            // updates registered in onCreate.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (null != addresses && addresses.size() > 0) {
                final Address address = addresses.get(0);
                final StringBuilder addressBuilder = new StringBuilder();
                addressBuilder.append(address.getAddressLine(0)).append(",")
                        .append(address.getAddressLine(1)).append(",")
                        .append(address.getAddressLine(2));

                locationAddress = addressBuilder.toString();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider){

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){

    }



    /**
     * The task reads the fields as they stand when it runs.
     */
    private void saveRequisition() {
        new Save(this).execute();
    }

    /**
     * String.valueOf turns null into "null" before encoding. The encoding uses UTF-8 form rules,
     * so "a b" becomes "a+b" and "&" becomes "%26".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Sends the requisition and reads back a JSON verdict. On API levels above N_MR1 it uses a GET
     * with an encoded query. On lower levels it uses an Apache form POST. The location field
     * differs between them: the address text in the GET, and mLastLocation's toString in the POST.
     */
    private class Save extends AsyncTask<String, String, String> {

        private Save(Context context) {
            final Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DirectRequisition.this,
                    R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String resultString = "";

            source = "";
            source = "save";
            requestUrl = "";
            requestUrl = baseUrl
                    + "directrequisitionsave.jsp?";

            StringBuilder sb = new StringBuilder(); // Create the string holder
            try {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                    // Coordinates are appended as raw doubles, for example 12.5 and 0.0 before any
                    // fix. Every text value goes through encodeParam.
                    requestUrl = requestUrl + "centcode=" + encodeParam(centerCode)+"&userid="+encodeParam(userId)+"&reqtype="+encodeParam(reqsType) +"&remark="+encodeParam(rem)+"&latitude="+latitude+"&longitude="+longitude+"&location="+encodeParam(locationAddress)+"&reqitdetail="+encodeParam(requisitionDetails);
                    // The encoded values contain no literal spaces, so this replacement can only
                    // touch the fixed parts of the URL.
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL url1 = new URL(requestUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url1
                            .openConnection();
                    InputStream in = new BufferedInputStream(
                            urlConnection.getInputStream());
                    InputStreamReader irs = new InputStreamReader(in);
                    BufferedReader rd = new BufferedReader(irs);
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    in.close();
                    irs.close();
                    rd.close();
                    resultString = sb.toString();
                    urlConnection.disconnect();
                } else {


                    // On the older path the same keys go in the form body instead of the query
                    // string.
                    final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("centcode",
                            centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid",
                            userId));
                    nameValuePairs.add(new BasicNameValuePair("reqtype",
                            reqsType));
                    nameValuePairs.add(new BasicNameValuePair("remark",
                            rem));
                    nameValuePairs.add(new BasicNameValuePair("latitude",
                            latitude+""));
                    nameValuePairs.add(new BasicNameValuePair("longitude",
                            longitude+""));
                    nameValuePairs.add(new BasicNameValuePair("location",
                            mLastLocation+""));
                    nameValuePairs.add(new BasicNameValuePair("reqitdetail",
                            requisitionDetails+""));


                    // This URL ends in "?" with an empty query, because all values travel in the
                    // POST body.
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    // Create HTTP Client
                    HttpClient httpClient = new DefaultHttpClient();
                    // Create new HTTP Post
                    HttpPost httpPost = new HttpPost(requestUrl);
                    // Set HTTP Parameters to the Request
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    resultString = EntityUtils.toString(response.getEntity());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The reply must be a single JSON object. isSubmit and msg are reset only after it
                // parses, so an unreadable reply leaves isSubmit at its value from the previous
                // save.
                JSONObject jsonMainNode = new JSONObject(resultString);

                msg = "";
                isSubmit = false;
                if (!jsonMainNode.isNull("RequisitionSave")) {

                    isSubmit = jsonMainNode
                            .getBoolean("RequisitionSave");
                }
                if (!jsonMainNode.isNull("ShowMsg")) {
                    msg = jsonMainNode.getString("ShowMsg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block
            // immediately instead of posting it.
            DirectRequisition.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isSubmit && requisitionDetails!=null) {
                        Snackbar snackBar = Snackbar
                                .make(findViewById(R.id.scrollView),
                                        "Record Saved",
                                        Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000).show();
                        styleSnackbar(snackBar);

                        // After a successful save the cache directory is emptied. After 2000 ms
                        // the complaint loader runs from the Timer thread and leaves this screen.
                        clearAppFiles();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }

                                new ComplaintDetailLoader(DirectRequisition.this)
                                        .execute();
                                Looper.myLooper().quit();
                            }
                        }, 2000);

                    } else {

                        // A failed save keeps the screen, the stored lines and the confirm flag,
                        // so Submit can be pressed again.
                        Snackbar snackBar1 = Snackbar
                                .make(findViewById(R.id.scrollView),
                                        "Record Not Saved",
                                        Snackbar.LENGTH_LONG);
                        snackBar1.setDuration(4000).show();
                        styleSnackbar(snackBar1);

                    }
                }
            });

            // The dialog is closed only after the result snackbar has been shown.
            if (DirectRequisition.this.isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(result);
        }
    }


    /**
     * The adapter wraps stockDetailsName, which the autocomplete filters as the user types.
     */
    private void populatePartsAdapter() {

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item,
                stockDetailsName);
        txtViewPartName.setAdapter(arrayAdapter);

    }

    /**
     * Every call starts a new download and a new modal dialog.
     */
    private void loadStockDetails() {
        new StockDetailLoader(this).execute();
    }

    /**
     * Opens the requisition status screen once StatusDetailLoader has parsed a reply.
     */
    private void loadStatus() {
        new StatusDetailLoader(this).execute();
    }

    /**
     * Downloads requisition status rows and moves to the Status screen when there is at least one.
     * It reuses complaintDetailsList and serviceNames1, so a status load replaces any complaint
     * data held there.
     */
    private class StatusDetailLoader extends AsyncTask<String, String, String> {

        private StatusDetailLoader(Context context) {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DirectRequisition.this,
                    R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            // This dialog is cancelable, unlike the stock and save dialogs, so the user can close
            // it before the reply arrives.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            final String urlSalesStep = baseUrl
                    + "rptenggrequisition.jsp?flag=1&centcode=" + centerCode
                    + "&userid=" + userId + "&clickcount=1";
            String resultString = "";
            StringBuilder sb = new StringBuilder(); // Create the string holder
            try {

                URL url1 = new URL(urlSalesStep);
                HttpURLConnection urlConnection = (HttpURLConnection) url1
                        .openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                InputStreamReader irs = new InputStreamReader(in);
                BufferedReader rd = new BufferedReader(irs);
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                in.close();
                irs.close();
                rd.close();
                resultString = sb.toString();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonMainNode = new JSONArray(resultString);
                serviceNames1 = new String[jsonMainNode.length()];
                complaintDetailsList.clear();

                if (jsonMainNode.length() > 0) {
                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        JSONObject stepObj = jsonMainNode.getJSONObject(i);
                        EnquiryItem item = new EnquiryItem();

                        // getString throws on a missing key instead of returning null. A row
                        // missing any of these keys ends the loop through the catch, keeping the
                        // rows already added and dropping the rest.
                        if (stepObj.getString("ManagerApprQty") != null) {
                            item.setManagerApprQty(stepObj.getString("ManagerApprQty"));
                        }
                        if (stepObj.getString("ReqQty") != null) {
                            item.setReqQty(stepObj.getString("ReqQty"));
                        }
                        if (stepObj.getString("IssVNumb") != null) {
                            item.setIssueVoucherNo(stepObj.getString("IssVNumb"));
                        }
                        if (stepObj.getString("ReqNo") != null) {
                            item.setReqNo(stepObj.getString("ReqNo"));
                        }
                        if (stepObj.getString("ASIApprBY") != null) {
                            item.setAsiApprovedBy(stepObj.getString("ASIApprBY"));
                        }
                        if (stepObj.getString("ASIApprQty") != null) {
                            item.setAsiApprovedQty(stepObj.getString("ASIApprQty"));
                        }
                        if (stepObj.getString("PendingOn") != null) {
                            item.setPendingOn(stepObj.getString("PendingOn"));
                        }
                        if (stepObj.getString("CustName") != null) {
                            item.setCustName(stepObj.getString("CustName"));
                        }
                        if (stepObj.getString("Engineer") != null) {
                            item.setEngineer(stepObj.getString("Engineer"));
                        }
                        if (stepObj.getString("CompNo") != null) {
                            item.setCompNo(stepObj.getString("CompNo"));
                        }
                        if (stepObj.getString("PartName") != null) {
                            item.setPartName(stepObj.getString("PartName"));
                        }
                        if (stepObj.getString("ManagerApprBY") != null) {
                            item.setManagerApprovedBy(stepObj.getString("ManagerApprBY"));
                        }
                        if (stepObj.getString("MainItem") != null) {
                            item.setMainItem(stepObj.getString("MainItem"));
                        }
                        if (stepObj.getString("WAC") != null) {
                            item.setWac(stepObj.getString("WAC"));
                        }
                        if (stepObj.getString("ReqDate") != null) {
                            item.setReqDate(stepObj.getString("ReqDate"));
                        }
                        if (stepObj.getString("Reason") != null) {
                            item.setReason(stepObj.getString("Reason"));
                        }

                        complaintDetailsList.add(item);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            if (DirectRequisition.this.isFinishing()) {
                return;
            }
            dismissProgress();
            // Same decision as the complaint loader, except that an empty result only shows a
            // snackbar and stays on this screen.
            if (serviceNames1 != null) {
                try {
                    if (serviceNames1.length > 0) {
                        final Intent iMain = new Intent(
                                DirectRequisition.this,
                                com.pribenex.unicorn.unicorn.serivces_detail.Status.class);
                        iMain.putExtra("arraylist", complaintDetailsList);
                        startActivity(iMain);
                        finish();

                    } else {
                        final Snackbar snackBar = Snackbar
                                .make(findViewById(R.id.scrollView),
                                        "Sorry No record FOUND",
                                        Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000).show();
                        styleSnackbar(snackBar);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(success);
        }

    }

    /**
     * Rebuilds everything derived from temp_req_table: the display strings, the position-to-serial
     * map, the id and quantity pairs, and the requisitionDetails payload. It then clears the
     * inputs for the next part.
     */
    private void refreshDetailsList() {
        savedItems.clear();
        savedItems = database.getTempRequisitions();
        if (savedItems == null) {
            savedItems.clear();
        }

        if (savedItems.size() > 0) {
            parts = new String[savedItems.size()];
            detailValues.clear();
            selectionSet = new HashMap<String, String>();
            selectionSet.clear();
            for (int i = 0; i < savedItems.size(); i++) {

                // A row without a part name contributes no part line.
                String partLine = (savedItems.get(i).partName == null) ? ""
                        : "\nPart           :  " + savedItems.get(i).partName;

                // An id is added only when present, and a quantity only when present. The pair
                // walk below assumes every row supplied both.
                if(savedItems.get(i).partId != null) {
                    detailValues.add(savedItems.get(i).partId);
                }
                String quantityLine = "";
                if(savedItems.get(i).quantity == null)
                {
                    quantityLine = null;
                }
                else
                {
                    quantityLine = "\nQuantity   : " + savedItems.get(i).quantity;
                    detailValues.add(savedItems.get(i).quantity);
                }

                String serialNo = "";
                // A serial number of 0 is stored as "", so deleting that line matches sno=''.
                if(savedItems.get(i).sno == 0)
                {
                    serialNo = "";
                }
                else
                {
                   serialNo = ""+savedItems.get(i).sno;
                }

                // For example, the third row maps "2" to its serial number, which the item-click
                // handler passes to confirmDelete.
                selectionSet.put(""+i,""+serialNo);
                parts[i] = partLine + quantityLine;
            }

            requisitionDetails = "";

            if(detailValues == null)
            {
                detailValues.clear();
                moreDetail.setVisibility(View.GONE);
            }
            // detailValues holds part id and quantity in consecutive pairs
            for (int j = 0; j < detailValues.size()/2; j++) {
                // With rows (P1,2) and (P2,5), detailValues is [P1,2,P2,5] and the result is
                // "P1;2<br>P2;5<br>". An odd count leaves the last value out.
                int q = 2*j;
                String partIdText = detailValues.get(q);
                String quantityText = detailValues.get(q+1);
                requisitionDetails += partIdText+";"+quantityText + "<br>";
            }

            // The list is shown as soon as rows exist, whatever its previous visibility.
            StringArrayAdapter adapter = new StringArrayAdapter(
                    DirectRequisition.this, parts);
            moreDetail.setAdapter(adapter);
            moreDetail.setVisibility(View.VISIBLE);

            // Only the part, id and quantity boxes are cleared. Cost and remarks keep their text.
            txtViewPartName.setText("");
            pId.setText("");
            qty.setText("");
        }else
        {
            // With no stored rows, the payload is empty and the list has no adapter, but its
            // visibility is left unchanged.
            requisitionDetails = "";
            moreDetail.setAdapter(null);
        }
    }
}
