/*
 * Builds a list of product lines for a sales enquiry and sends it, with the enquiry header, to a
 * server. On creation it reads header values from the launching intent and from static fields of
 * other screens, and it empties the local temp_enq_det table. It then fetches the product list in
 * the background to feed the autocomplete, and it starts passive location updates. Confirm writes
 * the typed line into temp_enq_det and rebuilds the on-screen list and a packed summary string;
 * tapping a row offers to delete it by its sno. Submit checks connectivity, location providers and
 * the pendingSave flag, then runs a background save whose JSON reply decides whether the table is
 * cleared and the dashboard reopened.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationRequest;
import com.pribenex.unicorn.R;

import app.adapter.StringArrayAdapter;
import db.LocalDbHelper;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * The activity is its own LocationListener, so the location manager calls onLocationChanged here
 * directly. The GoogleApiClient callbacks further down are empty.
 */
public class Enquiry_Product extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private String userCode = "";
    private int currentDay;
    private int currentMonth;
    private int currentYear;
    private Button exitButton;
    private Button homeButton;
    private EditText quantityInput, nextFollowDateInput, remarksInput, expectedClosingDateInput;
    private LocalDbHelper dbHelper;
    private String sledCode = "";
    private ProgressDialog progressDialog;
    private String enquiryDate = "";
    private String division = "";
    private String productCode = "";
    private String enquiryFor = "";
    private String enquiryStatus = "";
    private String enquirySource = "";
    private String productName = "";
    private EditText productNameInput;
    private EditText productIdInput;
    private Button confirmButton;
    private Button submitButton;
    private String productDetails = "";
    private ListView confirmList;
    private String quantityValue = "";
    private String productIdValue = "";
    private String itemId = "";
    private String productCodeText = "";
    private String remarksValue = "", nextFollowDateValue = "";
    private String[] productNames;
    private String selectedProductName = "";
    private Geocoder geocoder;
    private int quotation;
    private Calendar calendar;
    private String centreCode = "";
    private String requestUrl = "";
    /**
     * One shared instance plays two roles. ProductLoadTask overwrites it for every parsed product
     * row, and saveTempEnquiry fills it and inserts it into temp_enq_det.
     */
    private final EnquiryItem enquiryItem = new EnquiryItem();
    /**
     * Labels for the product autocomplete. ProductLoadTask appends one ItNameBill per reply row on
     * its background thread, and the list is bound to the adapter only after that thread finishes.
     */
    private final ArrayList productLabels = new ArrayList();
    private String itemCode;
    private String productNameBill = "";
    private String productDisplay = "";
    /**
     * Flat list rebuilt by refreshDetailList with exactly five entries per detail row: id,
     * quantity, remarks, next follow date and closing date. The summary loop reads it in steps of
     * five.
     */
    private final ArrayList itemValues = new ArrayList();
    /**
     * Maps a list position, as a string, to the sno of the temp_enq_det row shown there. The row
     * click handler uses it to find which row to delete.
     */
    private HashMap snoByPosition = null;
    private List<EnquiryItem> enquiryItems = new ArrayList<EnquiryItem>();
    private ImageButton dateButton;
    private ImageButton expectedClosingDateButton;
    private AutoCompleteTextView productCodeInput;
    /**
     * Key is an item's ItNameBill; value is that name and its ItId joined by "<br>". The
     * autocomplete selection handler splits the value to fill the name and id fields.
     */
    private final HashMap<String, String> productDetailMap = new HashMap<String, String>();
    /**
     * Gate for the submit button. Confirm sets it, a deletion that leaves rows keeps it, a started
     * save clears it and a failed save sets it again.
     */
    private boolean pendingSave = false;
    private String mobile1 = "";
    private String mobile2 = "";
    private String phone1 = "";
    private String phone2 = "";
    private String email = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String pin = "";
    private String fax = "";
    private String dealer = "";
    private String website = "";
    private String tinNumber = "";
    private String panNumber = "";
    private String area = "";
    private String state = "";
    private String branch = "";
    private String city = "";
    private String clinicName = "";
    private String sledName = "";
    /**
     * Rows of the form id;qty;remarks;nextDate;closeDate, each followed by "<br>". It is sent to
     * the server as enqitemdet.
     */
    private String enquiryItemsSummary = "";
    private String dsrUnsn = "";
    private String hodManager = "";
    private List<Address> addresses = new ArrayList<Address>();
    private String locationAddress = "";
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    private double latitude;
    private double longitude;
    private Location lastLocation;
    /**
     * Delays the return to the dashboard after a successful save, so the "Record Saved" message
     * can be seen first.
     */
    private final Timer timer = new Timer();
    private String operation;
    /**
     * Set from the EnqSave field of the save reply and read by EnquirySaveTask.onPostExecute to
     * choose between the success and failure paths.
     */
    private boolean saved = false;
    private String baseUrl = "";
    private String contactPerson = "";
    private String mobile = "";
    private String referredBy = "";
    private String closingDateValue = "";

    /**
     * Cannot be dismissed by back or outside touch. Yes opens the system location settings; after
     * the user returns, Submit must be tapped again.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * URLEncoder encodes a space as '+', which a query string may read back as a literal plus, so
     * every '+' is turned into %20. For example "a b&c" becomes "a%20b%26c". Taking an Object lets
     * the int quotation and the double coordinates pass through String.valueOf.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
    }

    /**
     * Clears the table only when hasRows reports that rows exist.
     */
    private void clearTempEnquiry() {
        boolean hasTempRows = dbHelper.hasRows("temp_enq_det");
        if (hasTempRows)
            dbHelper.clearTable("temp_enq_det");
    }

    /**
     * Marks that there is something to submit, then stores the form values as one temp_enq_det row
     * and redraws the list. Empty id and quantity become "0" because Integer.parseInt throws
     * NumberFormatException on an empty string. Any other non-digit text in these fields would
     * still throw. A stored 0 is later shown as a blank in the list.
     */
    private void saveTempEnquiry() {
        pendingSave = true;
        if ("".equalsIgnoreCase(productIdValue)) {
            productIdValue = "0";
        }
        if ("".equalsIgnoreCase(quantityValue)) {
            quantityValue = "0";
        }
        enquiryItem.productCode = productCode;
        enquiryItem.productName = productName;
        enquiryItem.productId = Integer.parseInt(productIdValue);
        enquiryItem.itemQty = Integer.parseInt(quantityValue);
        enquiryItem.nextFollowDate = nextFollowDateValue;
        enquiryItem.remarks = remarksValue;
        enquiryItem.expectedClosingDate = closingDateValue;
        dbHelper.insertRecord(enquiryItem, "temp_enq_det");
        refreshDetailList();
    }

    private void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * This is an inner class, so its background thread writes directly into productLabels,
     * productDetailMap, enquiryItem, itemCode, itemId and productNameBill. Only onPostExecute,
     * which runs on the UI thread, touches views.
     */
    @SuppressLint("StaticFieldLeak")
    public class ProductLoadTask extends android.os.AsyncTask<String, String, String> {
        public ProductLoadTask(Context context) {
            Activity activity = (Activity) context;
        }

        /**
         * Shows a progress dialog that cannot be cancelled; only hideProgress, called from
         * onPostExecute or onDestroy, removes it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Enquiry_Product.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String requestUrl = baseUrl + "stock_master_equipment.jsp";
            try {
                // On API levels above N_MR1 (26 and up) the parameters go out as an encoded GET
                // query through HttpURLConnection. On older levels they are sent as a form-encoded
                // POST through the Apache client.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl += "?flag=0&centcode=" + encodeParam(centreCode) + "&userid=" + encodeParam(userCode);
                    StringBuilder sb = new StringBuilder();
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL url = new URL(requestUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isw);
                    String line = null;
                    // readLine drops the line breaks, which the JSON parser does not need.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    in.close();
                    isw.close();
                    reader.close();
                    result = sb.toString();
                    con.disconnect();
                } else {
                    List params2 = new ArrayList();
                    params2.add(new BasicNameValuePair("centcode", centreCode));
                    params2.add(new BasicNameValuePair("userid", userCode));
                    params2.add(new BasicNameValuePair("flag", "0"));
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(requestUrl);
                    post.setEntity(new UrlEncodedFormEntity(params2));
                    HttpResponse response = client.execute(post);
                    HttpEntity httpEntity = response.getEntity();
                    result = EntityUtils.toString(httpEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply is expected to be an array of objects, each optionally carrying
                // ItCode, ItName, ItId and ItNameBill.
                JSONArray jArray = new JSONArray(result);
                int len = jArray.length();
                productNames = new String[len];
                // The map is cleared only when the reply has rows, so an empty reply leaves the
                // previous entries in place.
                if (len > 0) {
                    productDetailMap.clear();
                    for (int i = 0; i < len; i++) {
                        JSONObject businessObj = jArray.getJSONObject(i);
                        if (!businessObj.isNull("ItCode")) {
                            enquiryItem.itCode = businessObj.getString("ItCode");
                            itemCode = businessObj.getString("ItCode");
                        }
                        if (!businessObj.isNull("ItName"))
                            enquiryItem.itName = businessObj.getString("ItName");
                        if (!businessObj.isNull("ItId")) {
                            enquiryItem.itId = businessObj.getString("ItId");
                            itemId = businessObj.getString("ItId");
                        }
                        if (!businessObj.isNull("ItNameBill")) {
                            enquiryItem.itemNameBill = businessObj.getString("ItNameBill");
                            productNameBill = businessObj.getString("ItNameBill");
                        }

                        // Example: ItNameBill "Probe X" and ItId "42" store the key "Probe X" with
                        // the value "Probe X<br>42". The autocomplete handler later splits this
                        // back into name and id.
                        productDisplay = productNameBill + "<br>" + itemId;
                        productLabels.add(enquiryItem.itemNameBill);
                        productDetailMap.put(productNameBill, productDisplay);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The result is not used; the work is shared through the activity's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Skips UI work if the activity is already finishing when the fetch returns.
            if (isFinishing())
                return;
            hideProgress();
            // Binds the suggestions only when at least one label arrived; otherwise the field has
            // no dropdown.
            if (productLabels != null && productLabels.size() > 0) {
                showProductSuggestions();
            }
        }
    }

    /**
     * The button labels are swapped: the positive button reads "No" and the negative button reads
     * "Yes". "No" only closes the dialog, as any button click does. "Yes" clears the intent data,
     * brings up the home screen and finishes this activity.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reloads every row from temp_enq_det and rebuilds four things from them: the display strings,
     * itemValues, snoByPosition and enquiryItemsSummary. Example: a row with id 42, qty 3, remarks
     * "ok", next date N and closing date C shows as code, name, "Qty 3", remarks and both dates.
     * It adds "42;3;ok;N;C<br>" to the summary.
     */
    private void refreshDetailList() {
        // Clears the old list object before it is replaced. A null result from the helper is
        // turned into an empty list so size() can be called safely.
        enquiryItems.clear();
        enquiryItems = dbHelper.getTempEnquiryDetails();
        if (enquiryItems == null) {
            enquiryItems = new ArrayList<EnquiryItem>();
        }
        final String[] tempArray1;
        StringArrayAdapter stringArrayAdapter;
        // With no rows the adapter is set to null, which empties the on-screen list.
        if (enquiryItems.size() > 0) {
            tempArray1 = new String[enquiryItems.size()];
            itemValues.clear();
            // A fresh map for each rebuild, so positions left over from deleted rows cannot point
            // at stale sno values.
            snoByPosition = new HashMap();
            snoByPosition.clear();
            for (int itm = 0; itm < enquiryItems.size(); itm++) {
                String itCode = "";
                if (enquiryItems.get(itm).productCode == null) {
                    itCode = "";
                } else {
                    itCode = "Pro.Code   : " + enquiryItems.get(itm).productCode;
                }

                String itName = "";
                if (enquiryItems.get(itm).productName == null) {
                    itName = "";
                } else {
                    itName = "\nPro.Name  : " + enquiryItems.get(itm).productName;
                }

                String itemid = "";
                // An id of 0, which is what saveTempEnquiry stores for an empty id, shows as blank
                // and is sent as blank.
                if (enquiryItems.get(itm).productId == 0) {
                    itemid = "";
                    itemValues.add(itemid);
                } else {
                    itemid = String.valueOf(enquiryItems.get(itm).productId);
                    itemValues.add(String.valueOf(enquiryItems.get(itm).productId));
                }

                String itQty = "";
                // Same rule for quantity: 0 becomes an empty string in both the display and the
                // summary.
                if (enquiryItems.get(itm).itemQty == 0) {
                    itemValues.add(itQty);
                    itQty = "";
                } else {
                    itQty = "\nQty              : " + String.valueOf(enquiryItems.get(itm).itemQty);
                    itemValues.add(String.valueOf(enquiryItems.get(itm).itemQty));
                }

                String remarks = "";
                if (enquiryItems.get(itm).remarks == null) {
                    itemValues.add(remarks);
                    remarks = "";
                } else {
                    remarks = "\nRemarks    : " + enquiryItems.get(itm).remarks;
                    itemValues.add(String.valueOf(enquiryItems.get(itm).remarks));
                }

                String itnextfollowdate = "";
                if (enquiryItems.get(itm).nextFollowDate == null) {
                    itemValues.add(itnextfollowdate);
                    itnextfollowdate = "";
                } else {
                    itnextfollowdate = "\nNextFDate : " + enquiryItems.get(itm).nextFollowDate;
                    itemValues.add(String.valueOf(enquiryItems.get(itm).nextFollowDate));
                }
                String itclosingdate = "";
                if (enquiryItems.get(itm).expectedClosingDate == null) {
                    itemValues.add(itclosingdate);
                    itclosingdate = "";
                } else {
                    itclosingdate = "\nE.CloseDate : " + enquiryItems.get(itm).expectedClosingDate;
                    itemValues.add(String.valueOf(enquiryItems.get(itm).expectedClosingDate));
                }
                String keyItm = "";
                // An sno of 0 is stored as an empty key string.
                if (enquiryItems.get(itm).sno == 0) {
                    keyItm = "";
                } else {
                    keyItm = String.valueOf(enquiryItems.get(itm).sno);
                }

                // The position is stored as a string key to match the ""+position lookup in the
                // list's click handler.
                snoByPosition.put("" + itm, "" + keyItm);
                // The display text leaves out the product id; the id only appears in the summary.
                tempArray1[itm] = itCode + itName + itQty + remarks + itnextfollowdate + itclosingdate;
            }

            // Rebuilt from scratch on every refresh, so deleted rows drop out of what is
            // submitted.
            enquiryItemsSummary = "";
            if (itemValues == null) {
                itemValues.clear();
            }
            // Each detail contributed five values: id, quantity, remarks, next follow date, closing date
            for (int k = 0; k < itemValues.size() / 5; k++) {
                String productId = String.valueOf(itemValues.get(k * 5));
                String quantity = String.valueOf(itemValues.get(k * 5 + 1));
                String remarks = String.valueOf(itemValues.get(k * 5 + 2));
                String nextFollowDate = String.valueOf(itemValues.get(k * 5 + 3));
                String closingDate = String.valueOf(itemValues.get(k * 5 + 4));
                enquiryItemsSummary += productId + ";" + quantity + ";" + remarks + ";" + nextFollowDate + ";" + closingDate + "<br>";
            }
            // Binds one display string per row, in the same order as the positions in
            // snoByPosition.
            stringArrayAdapter = new StringArrayAdapter(this, tempArray1);
        } else {
            stringArrayAdapter = null;
        }
        confirmList.setAdapter(stringArrayAdapter);
    }

    /**
     * Sends the header fields and the packed item summary in one request. The reply's EnqSave flag
     * decides whether the local rows are discarded or kept for another try.
     */
    @SuppressLint("StaticFieldLeak")
    public class EnquirySaveTask extends android.os.AsyncTask<String, String, String> {
        public EnquirySaveTask(Context context) {
            Activity activity = (Activity) context;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Enquiry_Product.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Holds the raw reply for this task instance; it stays empty if the request fails.
         */
        String responseString = "";

        @Override
        protected String doInBackground(String... params) {
            operation = "";
            if (operation.length() == 0) {
                operation = "save";
            }
            // Local copies shadow the activity fields of the same names for use in the request
            // below.
            String sledCode = Enquiry_Product.this.sledCode;
            String enquiryDate = Enquiry_Product.this.enquiryDate;
            String division = Enquiry_Product.this.division;
            int quotation = Enquiry_Product.this.quotation;
            String enquiryStatus = Enquiry_Product.this.enquiryStatus;
            String enquiryFor = Enquiry_Product.this.enquiryFor;
            String enquirySource = Enquiry_Product.this.enquirySource;
            String hodmanager = Enquiry_Product.this.hodManager;
            // Writes the activity's requestUrl field, not a local variable.
            requestUrl = baseUrl + "enquirysave.jsp";

            try {
                // Same API-level split as the product fetch: an encoded GET query on 26 and up, a
                // form POST below that.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // enqitemdet carries the packed summary. latitude and longitude are the intent
                    // values unless a location fix has replaced them.
                    requestUrl += "?flag=0&centcode=" + encodeParam(centreCode) + "&userid=" + encodeParam(userCode) + "&sledcode=" + encodeParam(sledCode) + "&enqdate=" + encodeParam(enquiryDate)
                            + "&enqstatus=" + encodeParam(enquiryStatus) + "&hodmanager=" + encodeParam(hodmanager) + "&enqfor=" + encodeParam(enquiryFor) + "&enqsource=" + encodeParam(enquirySource)
                            + "&quotreq=" + encodeParam(quotation) + "&division=" + encodeParam(division) + "&enqitemdet=" + encodeParam(enquiryItemsSummary) + "&latitude=" + encodeParam(latitude)
                            + "&longitude=" + encodeParam(longitude) + "&location=" + encodeParam(locationAddress) + "&dsrunsn=" + encodeParam(dsrUnsn) + "&refer_by=" + encodeParam(referredBy);
                    StringBuilder sb = new StringBuilder();
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL url = new URL(requestUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isw);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    in.close();
                    isw.close();
                    reader.close();
                    responseString = sb.toString();
                    con.disconnect();
                } else {
                    // The same sixteen parameters as the GET branch, sent as form fields.
                    List params2 = new ArrayList();
                    params2.add(new BasicNameValuePair("centcode", centreCode));
                    params2.add(new BasicNameValuePair("userid", userCode));
                    params2.add(new BasicNameValuePair("sledcode", sledCode));
                    params2.add(new BasicNameValuePair("enqdate", enquiryDate));
                    params2.add(new BasicNameValuePair("enqstatus", enquiryStatus));
                    params2.add(new BasicNameValuePair("hodmanager", hodmanager));
                    params2.add(new BasicNameValuePair("enqfor", enquiryFor));
                    params2.add(new BasicNameValuePair("enqsource", enquirySource));
                    params2.add(new BasicNameValuePair("quotreq", "" + quotation));
                    params2.add(new BasicNameValuePair("division", "" + division));
                    params2.add(new BasicNameValuePair("enqitemdet", "" + enquiryItemsSummary));
                    params2.add(new BasicNameValuePair("latitude", "" + latitude));
                    params2.add(new BasicNameValuePair("longitude", "" + longitude));
                    params2.add(new BasicNameValuePair("location", "" + locationAddress));
                    params2.add(new BasicNameValuePair("dsrunsn", "" + dsrUnsn));
                    params2.add(new BasicNameValuePair("refer_by", "" + referredBy));
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(requestUrl);
                    post.setEntity(new UrlEncodedFormEntity(params2));
                    HttpResponse response = client.execute(post);
                    HttpEntity ent = response.getEntity();
                    responseString = EntityUtils.toString(ent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply is expected to be an object with a boolean EnqSave.
                JSONObject businessObj = new JSONObject(responseString);
                if (!businessObj.isNull("EnqSave"))
                    saved = businessObj.getBoolean("EnqSave");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Leaves the screen untouched if it is already closing.
            if (isFinishing())
                return;
            hideProgress();
            if ((saved) && enquiryItemsSummary != null) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                        "Record Saved", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000).show();
                styleSnackbar(snackbar);
                // Runs 2500 ms later on the Timer's own thread, after the 2000 ms snackbar. It
                // passes the same customer extras as openDashboard plus cont_person and mob.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent backToMain = new Intent(Enquiry_Product.this, Udl_Dashboard.class);
                        backToMain.putExtra("code", userCode);
                        backToMain.putExtra("centcode", centreCode);
                        backToMain.putExtra("sledname", sledName);
                        backToMain.putExtra("sledcode", sledCode);
                        backToMain.putExtra("ClinicName", clinicName);
                        backToMain.putExtra("State", state);
                        backToMain.putExtra("city", city);
                        backToMain.putExtra("branch", branch);
                        backToMain.putExtra("area", area);
                        backToMain.putExtra("add1", address1);
                        backToMain.putExtra("add2", address2);
                        backToMain.putExtra("add3", address3);
                        backToMain.putExtra("mob1", mobile1);
                        backToMain.putExtra("mob2", mobile2);
                        backToMain.putExtra("phone1", phone1);
                        backToMain.putExtra("phone2", phone2);
                        backToMain.putExtra("email", email);
                        backToMain.putExtra("pin", pin);
                        backToMain.putExtra("fax", fax);
                        backToMain.putExtra("website", website);
                        backToMain.putExtra("tinno", tinNumber);
                        backToMain.putExtra("panno", panNumber);
                        backToMain.putExtra("dealer", dealer);
                        backToMain.putExtra("cont_person", contactPerson);
                        backToMain.putExtra("mob", mobile);
                        startActivity(backToMain);
                        finish();
                    }
                }, 2500);
                // The table and list are cleared straight away, while the move to the dashboard
                // waits for the timer.
                clearTempEnquiry();
                confirmList.setVisibility(View.GONE);
                confirmList.setAdapter(null);
            } else {
                // Failure keeps temp_enq_det and the list, so the user can submit again without
                // confirming the lines again.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                        "Record Not Saved", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
                pendingSave = true; // the details stay for another try
            }
            super.onPostExecute(response);
        }
    }

    /**
     * AutoCompleteTextView filters this adapter's labels as the user types into the product code
     * field.
     */
    private void showProductSuggestions() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productLabels);
        productCodeInput.setAdapter(adapter);
    }

    /**
     * Reruns the geocoding with the fix captured in onCreate. If lastLocation or geocoder is null,
     * the exception is caught here, and the coordinates keep their earlier values.
     */
    private void refreshLocation() {
        try {
            onLocationChanged(lastLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getStringExtra returns null for a missing key, so any of these fields can be null after this
     * call. onCreate then overwrites several of them from static fields.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        state = intent.getStringExtra("State");
        city = intent.getStringExtra("city");
        address1 = intent.getStringExtra("add1");
        address2 = intent.getStringExtra("add2");
        address3 = intent.getStringExtra("add3");
        mobile1 = intent.getStringExtra("mob1");
        branch = intent.getStringExtra("branch");
        area = intent.getStringExtra("area");
        mobile2 = intent.getStringExtra("mob2");
        email = intent.getStringExtra("email");
        phone1 = intent.getStringExtra("phone1");
        phone2 = intent.getStringExtra("phone2");
        email = intent.getStringExtra("email");
        website = intent.getStringExtra("website");
        tinNumber = intent.getStringExtra("tinno");
        panNumber = intent.getStringExtra("panno");
        pin = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");
        enquiryStatus = intent.getStringExtra("enquirystatus");
        enquiryFor = intent.getStringExtra("enquiryfor");
        enquirySource = intent.getStringExtra("enquirysource");
        hodManager = intent.getStringExtra("hodmanager");
        enquiryDate = intent.getStringExtra("enquirydate");
        division = intent.getStringExtra("division");
        // Missing numeric extras fall back to 0 and 0.0.
        quotation = intent.getIntExtra("quotation", 0);
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);
        locationAddress = intent.getStringExtra("locality");
        referredBy = intent.getStringExtra("refer_by");
    }

    /**
     * Runs before readIntentExtras, so every listed field starts empty before the intent fills or
     * nulls it.
     */
    private void clearFields() {
        sledCode = "";
        mobile1 = "";
        mobile2 = "";
        phone1 = "";
        phone2 = "";
        email = "";
        address1 = "";
        address2 = "";
        address3 = "";
        pin = "";
        fax = "";
        dealer = "";
        website = "";
        tinNumber = "";
        panNumber = "";
        area = "";
        state = "";
        branch = "";
        clinicName = "";
        sledName = "";
        centreCode = "";
        locationAddress = "";
        city = "";
        userCode = "";
        productCodeText = "";
        enquiryStatus = "";
        enquiryFor = "";
        enquirySource = "";
        hodManager = "";
        enquiryDate = "";
        division = "";
        productCode = "";
        productName = "";
        productIdValue = "";
        quantityValue = "";
        nextFollowDateValue = "";
        remarksValue = "";
        productDetails = "";
        selectedProductName = "";
        requestUrl = "";
        productNameBill = "";
        itemId = "";
        productDisplay = "";
        enquiryItemsSummary = "";
        contactPerson = "";
        mobile = "";
    }

    /**
     * Styles the snackbar's own text view, found by the support library's snackbar_text id.
     * Centring is applied only on API 17 and up, where setTextAlignment exists.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackbarTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Returns true only when both the GPS and network providers report disabled. A provider that
     * throws when queried is treated as disabled.
     */
    private boolean isLocationOff() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the save task on a background thread; all results arrive in its onPostExecute.
     */
    private void submitEnquiry() {
        EnquirySaveTask saveTask = new EnquirySaveTask(this);
        saveTask.execute();
    }

    /**
     * Sends the user and customer details back to the dashboard and closes this screen. No temp
     * rows are touched here.
     */
    private void openDashboard() {
        Intent backToMain = new Intent(this, Udl_Dashboard.class);
        backToMain.putExtra("code", userCode);
        backToMain.putExtra("centcode", centreCode);
        backToMain.putExtra("sledname", sledName);
        backToMain.putExtra("sledcode", sledCode);
        backToMain.putExtra("ClinicName", clinicName);
        backToMain.putExtra("State", state);
        backToMain.putExtra("city", city);
        backToMain.putExtra("add1", address1);
        backToMain.putExtra("add2", address2);
        backToMain.putExtra("add3", address3);
        backToMain.putExtra("mob1", mobile1);
        backToMain.putExtra("branch", branch);
        backToMain.putExtra("area", area);
        backToMain.putExtra("mob2", mobile2);
        backToMain.putExtra("phone1", phone1);
        backToMain.putExtra("phone2", phone2);
        backToMain.putExtra("email", email);
        backToMain.putExtra("pin", pin);
        backToMain.putExtra("fax", fax);
        backToMain.putExtra("website", website);
        backToMain.putExtra("tinno", tinNumber);
        backToMain.putExtra("panno", panNumber);
        backToMain.putExtra("dealer", dealer);
        startActivity(backToMain);
        finish();
    }

    private void loadProductList() {
        ProductLoadTask task = new ProductLoadTask(this);
        task.execute();
    }

    /**
     * As in confirmExit, "No" is the positive button and "Yes" the negative one. "No" keeps
     * pendingSave set. "Yes" deletes the temp_enq_det row whose sno matches and redraws the list
     * if the helper reports success.
     */
    private void confirmDeleteDetail(final String sno) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to Delete Selected Detail?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pendingSave = true;
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counts the rows before the delete: with more than one row at least one stays, so
                // a submit is still allowed.
                pendingSave = enquiryItems.size() > 1; // rows remain after this one
                boolean deleteStatus = dbHelper.deleteWhere("temp_enq_det", " where sno='" + sno + "'");
                if (deleteStatus) {
                    refreshDetailList();
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * No-op callback; nothing in this activity depends on the Google API client.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Leaving by back throws away any confirmed lines that were not submitted, then returns to the
     * dashboard.
     */
    @Override
    public void onBackPressed() {
        if (dbHelper.tableExists("temp_enq_det")) {
            clearTempEnquiry();
        }
        openDashboard();
    }

    /**
     * The order matters here: fields are reset, then the intent is read, then static fields from
     * the login and customer screens override some values. Only after that are the views bound and
     * the listeners set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry_product);
        clearFields();
        readIntentExtras();
        dbHelper = new LocalDbHelper(getApplicationContext());
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionbar.setCustomView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // User and centre codes come from static fields of Login, not from the intent.
        userCode = Login.userId;
        centreCode = Login.centCode;
        baseUrl = "https://erp.example/mobileapp/";
        // Each value comes from Enquiry's static field when it is non-empty and from Dsr_Entry's
        // saved value otherwise. The length() calls need Enquiry's fields to be non-null.
        sledName = (Enquiry.customerName.length() > 0) ? Enquiry.customerName : Dsr_Entry.savedCustomerName;
        sledCode = (Enquiry.enquiryCodeValue.length() > 0) ? Enquiry.enquiryCodeValue : Dsr_Entry.savedCustomerCode;
        city = (Enquiry.cityValue.length() > 0) ? Enquiry.cityValue : Dsr_Entry.savedCity;
        mobile1 = (Enquiry.mobileValue.length() > 0) ? Enquiry.mobileValue : Dsr_Entry.savedMobile;
        clinicName = (Enquiry.clinicValue.length() > 0) ? Enquiry.clinicValue : Dsr_Entry.savedClinicName;
        // The reset to empty strings happens only when all seven values are null; if only some are
        // missing, those stay null.
        if (sledCode == null && division == null && enquiryDate == null && enquiryStatus == null
                && enquiryFor == null && enquirySource == null && hodManager == null) {
            sledCode = "";
            enquiryDate = "";
            division = "";
            enquiryStatus = "";
            enquirySource = "";
            enquiryFor = "";
            hodManager = "";
        }
        if (quotation == 0) {
            quotation = 0;
        }
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        confirmButton = findViewById(R.id.enq_confirmbtn);
        submitButton = findViewById(R.id.enq_submitbtn);
        productNameInput = findViewById(R.id.edttxt_enq_pro_name);
        productIdInput = findViewById(R.id.edttxt_enq_pro_id);
        nextFollowDateInput = findViewById(R.id.edttxt_enq_next_follow_date);
        quantityInput = findViewById(R.id.edttxt_enq_qty);
        remarksInput = findViewById(R.id.edttxt_enq_remarks);
        expectedClosingDateInput = findViewById(R.id.edttxt_expected_closing_date);
        dateButton = findViewById(R.id.date_cal);
        expectedClosingDateButton = findViewById(R.id.expected_closing_date_cal);
        productCodeInput = findViewById(R.id.edttxt_enq_pro_code);
        confirmList = findViewById(R.id.confirm);
        // The id field stays hidden; only the autocomplete selection fills it.
        productIdInput.setVisibility(View.GONE);
        // Both date fields are disabled, so they change only through the date picker dialogs.
        nextFollowDateInput.setEnabled(false);
        expectedClosingDateInput.setEnabled(false);
        // The product list is fetched only while the code field is empty. The click listener
        // restores the text that was captured at that moment.
        if (productCodeInput.length() == 0) {
            loadProductList();
            productCodeText = productCodeInput.getText().toString().trim();
            if (productCodeText.length() > 0) {
                productCodeInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        productCodeInput.setText(productCodeText);
                    }
                });
            }
        }
        confirmList.setVisibility(View.GONE);
        confirmList.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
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

        // Looks up the sno for the tapped position and asks whether to delete that line.
        confirmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, final View itemView, final int position, final long id) {
                final String sno = "" + snoByPosition.get("" + position);
                confirmDeleteDetail(sno);
            }
        });

        // Today's date is captured once here and used as the initial date for both pickers.
        calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDashboard();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmExit();
            }
        });
        dsrUnsn = "";
        // The DSR reference comes from Dsr_Entry's static field and is sent as dsrunsn.
        dsrUnsn = Dsr_Entry.savedUnsn;
        // When a suggestion is picked, the field text is the chosen label and is looked up in
        // productDetailMap. Example: "Probe X<br>42" splits into the name "Probe X" and the hidden
        // id "42".
        productCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View itemView, int position, long id) {
                selectedProductName = "";
                selectedProductName = String.valueOf(productCodeInput.getText());
                productDetails = "";
                productDetails = productDetailMap.get(selectedProductName);
                if (productDetails != null && productDetails.length() > 0) {
                    final String[] detailArray = productDetails.split("<br>");
                    productCodeInput.setText(selectedProductName);
                    productNameInput.setText("" + detailArray[0]);
                    productIdInput.setText("" + detailArray[1]);
                }
                // Moves focus to quantity, the next field to fill.
                quantityInput.requestFocus();
            }
        });
        productNameInput.setText("");
        productIdInput.setText("");
        // The default uses dd-MM-yyyy with leading zeros. Picked dates are written without
        // padding, for example "5-6-" followed by the year.
        SimpleDateFormat currDate = new SimpleDateFormat("dd-MM-yyyy");
        final String todaydate = currDate.format(new java.util.Date());
        nextFollowDateInput.setText(todaydate);
        expectedClosingDateInput.setText(todaydate);
        // The deprecated managed dialogs go through onCreateDialog: id 0 is the next follow date
        // and id 1 is the closing date. The Activity creates each one once and reuses it, so
        // reopening shows the last chosen date.
        dateButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });
        expectedClosingDateButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        // Only the product code is mandatory. The line is stored only if temp_enq_det exists, but
        // the form is reset either way, with both dates back to today.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                productCode = productCodeInput.getText().toString().trim();
                productName = productNameInput.getText().toString().trim();
                productIdValue = productIdInput.getText().toString().trim();
                quantityValue = quantityInput.getText().toString().trim();
                nextFollowDateValue = nextFollowDateInput.getText().toString().trim();
                remarksValue = remarksInput.getText().toString().trim();
                closingDateValue = expectedClosingDateInput.getText().toString().trim();
                if (productCode.trim().length() == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                            "Please fill in MANDATROY FIELDS", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                } else {
                    boolean tempTableExists = dbHelper.tableExists("temp_enq_det");
                    if (tempTableExists) {
                        saveTempEnquiry();
                    }
                    confirmList.setVisibility(View.VISIBLE);
                    productCodeInput.requestFocus();
                    productCodeInput.setText("");
                    productNameInput.setText("");
                    productIdInput.setText("");
                    quantityInput.setText("");
                    remarksInput.setText("");
                    nextFollowDateInput.setText(todaydate);
                    expectedClosingDateInput.setText(todaydate);
                }
            }
        });
        // The checks run in order: network, then location providers, then pendingSave. The flag is
        // cleared as soon as the task starts; a failed save sets it back to true.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.getInstance(Enquiry_Product.this).isConnected()) {
                    boolean locationOff = isLocationOff();
                    if (locationOff) {
                        showGpsDisabledDialog();
                    } else if (pendingSave) {
                        try {
                            refreshLocation();
                            submitEnquiry();
                            pendingSave = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                                "Please Confirm the details before saving", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                            "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }
            }
        });
        // Removes lines left over from an earlier visit, so each visit starts with an empty list.
        boolean tempTableExists = dbHelper.tableExists("temp_enq_det");
        if (tempTableExists) {
            clearTempEnquiry();
        }
        buildLocationRequest();
        new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        // Without either location permission onCreate stops here. In that case no updates are
        // requested, and lastLocation and geocoder stay null.
        if (ContextCompat.checkSelfPermission(Enquiry_Product.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Enquiry_Product.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passive updates reuse fixes that other apps request, at most one per 1000 ms and only
        // after a move of at least 1 metre.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(Enquiry_Product.this, Locale.getDefault());
    }

    /**
     * Any id other than 0 or 1 gets no dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, startDateListener, currentYear, currentMonth, currentDay);
            case 1:
                return new DatePickerDialog(this, endDateListener, currentYear, currentMonth, currentDay);
        }
        return null;
    }

    /**
     * Dismisses the progress dialog so it is not left attached to a destroyed window.
     * locationManager is set before the permission check in onCreate, so it exists here.
     */
    @Override
    protected void onDestroy() {
        hideProgress();
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Sends the hardware back key through onBackPressed, so the temp table is cleared on every
     * back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the fix and reverse-geocodes only the first match, joining its first four address
     * lines with commas into locationAddress, which is sent as location. A geocoder IOException
     * leaves the previous address in place.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                locationAddress = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2) + "," + address.getAddressLine(3);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Only informs the user; the location request is not restarted here.
     */
    @Override
    public void onProviderEnabled(String provider) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                "GPS turned ON", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000).show();
        styleSnackbar(snackbar);
    }

    /**
     * Shows a notice on every provider status callback.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
                "Provider status CHANGED", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000).show();
        styleSnackbar(snackbar);
    }

    /**
     * DatePicker months are 0-based, so 1 is added: month index 5 is written as 6.
     */
    private final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            nextFollowDateInput.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
        }
    };

    /**
     * Same format as the follow date, written into the expected closing date field.
     */
    private final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            expectedClosingDateInput.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
        }
    };

}
