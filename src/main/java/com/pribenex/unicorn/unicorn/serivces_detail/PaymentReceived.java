/*
 * Records a payment collected against a service complaint. A technician picks main items and
 * parts. Each confirm adds a row to the local table temp_pay_table and adds its cost to running
 * totals, alongside the visit cost and tax read from Questionare. Submit checks the payment mode,
 * then SavePaymentTask sends the receipt, amounts, cheque details and device location to the
 * server. Three background tasks fill the payment-towards spinner, the main-item spinner and the
 * part autocomplete at launch. Totals, the receipt string and detailsConfirmed are fields shared
 * by the handlers, the list refresh and the save task, so confirm must run before submit.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import app.adapter.StringArrayAdapter;
import android.support.v4.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import db.LocalDbHelper;
import com.google.android.gms.location.LocationServices;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
 * Besides the screen itself, the activity is its own LocationListener for the passive provider,
 * and its updates set latitude, longitude and locationAddress for the save request. The
 * GoogleApiClient callbacks are implemented with empty bodies.
 */
public class PaymentReceived extends android.support.v7.app.AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Context of the complaint being paid. These values are copied in onCreate from static fields
     * of Login and CustomerComplaintDetail and sent with the server requests.
     */
    private String centerCode, customerCode, userId, complaintType, complaintNumber, customerName;
    /**
     * Scratch values for the selection being confirmed. Several are overwritten by the background
     * parsers as they run, so each holds only the last value parsed or read from the form.
     */
    private String partName, mainItemName, mainItemIdValue, partIdValue, partCostText, mainItemIdText, partInfoText, itemCode, itemNameText, itemIdValue, partInfo, partNameText, selectedItemId;
    private String itemName, itemIdText;
    /**
     * Form values captured by the submit handler just before SavePaymentTask reads them.
     * paymentMode is "cash", "cheque", "both", or "" when no box is ticked. receiptDetails is the
     * item string built by refreshItemList.
     */
    private String totalPartCostText, visitCostText, serviceTaxPercentText, serviceTaxAmountText, visitCostIncTaxText, estimatedAmountText, cashAmountText,
            chequeAmountText, paymentTowardsText, paymentMode, chequeNumberText, chequeDateText, drawnBankText, receiptDetails, visitCostExcTaxValue, serviceTaxAmountValue, serviceTaxPercentValue, partCostValue;
    private CheckBox cashCheckBox, chequeCheckBox, bothCheckBox;
    private Spinner mainItemSpinner, paymentTowardsSpinner;
    private ImageButton chequeDateButton;
    private EditText customerNameField, complaintNumberField, complaintTypeField, serviceHeadField, drawnBankField, mainItemIdField, partIdField,
            chequeNumberField, totalPartCostField, visitCostExcTaxField, serviceTaxPercentField, serviceTaxAmountField, visitCostIncTaxField, estimatedAmountField, cashAmountField, chequeAmountField, chequeDateField;
    private AutoCompleteTextView partNameField;
    private Button confirmButton, submitButton, showImageButton, hideImageButton;
    /**
     * Backing lists for the three pickers. Background tasks clear and refill them, and the
     * populate methods insert the placeholder entries that the confirm and submit handlers compare
     * against.
     */
    private final List<String> mainItemNames = new ArrayList<String>();
    private final List<String> paymentTowardsNames = new ArrayList<String>();
    private final List<String> partNames = new ArrayList<String>();
    /**
     * Single timer used to return to the dashboard two seconds after a successful save. Its task
     * runs on the timer's own thread, not the UI thread.
     */
    private final Timer timer = new Timer();
    private WebView imageWebView;
    /**
     * Flat list filled by refreshItemList with three strings per temp row: main item id, part id
     * and part cost. These are regrouped in threes to build receiptDetails.
     */
    private final ArrayList<String> itemAmounts = new ArrayList<String>();
    /**
     * Maps a list row position, as a string such as "0", to the sno of the temp row shown there,
     * or to "" when sno is 0. The list click handler uses it to find the row to delete.
     */
    private HashMap<String, String> rowSerialNos = null;
    /**
     * paymentSaved comes from the server reply. detailsConfirmed is set once an item has been
     * confirmed and cleared when the temp list becomes empty; submit refuses to send without it.
     */
    private boolean paymentSaved = false, detailsConfirmed = false;
    private int selectedYear, selectedMonth, selectedDay;
    private String[] itemDisplayTexts = null;
    /**
     * One shared record reused as scratch by every parser and by saveTempPayment. A field absent
     * from a parsed object therefore keeps the value from the previous object or from an earlier
     * load.
     */
    private final EnquiryItem paymentRecord = new EnquiryItem();
    private String action, todayDate = null, selectedImageName = null, locationAddress = "";
    private Location lastLocation;
    private Geocoder geocoder;
    private LocationManager locationManager;
    /**
     * Main item name to its id, filled by MainItemLoadTask and read by the spinner handler to fill
     * the hidden id field. With duplicate names the last id parsed wins.
     */
    private final HashMap<String, String> mainItemIdMap = new HashMap<String, String>();
    /**
     * Part name to a packed string of the form id<br>cost<br>cover<br>code. StockLoadTask builds
     * it and the part click handler splits it again.
     */
    private final HashMap<String, String> partInfoMap = new HashMap<String, String>();
    /**
     * Running amounts. visitCostTotal is visit cost plus tax amount. partCostTotal grows with each
     * confirmed part and shrinks on delete. grandTotal is their sum.
     */
    private double visitCostTotal = 0, partCostTotal = 0, grandTotal = 0;
    /**
     * Server root set in onCreate; each task appends its own page name.
     */
    private String baseUrl = "";
    private String requestUrl = null, serverMessage = null, serviceType = null, partCoverInWarranty = null;
    /**
     * Last fix written by onLocationChanged. Both stay 0.0 when no location has been delivered,
     * and they are still sent in that case.
     */
    private double latitude, longitude;
    private LocalDbHelper database;
    /**
     * Shared by PaymentTowardsLoadTask and SavePaymentTask, each of which replaces it with a new
     * dialog; dismissProgress closes whichever one is current.
     */
    private ProgressDialog progressDialog;
    private ListView itemListView;
    private List<EnquiryItem> selectedItems = new ArrayList<EnquiryItem>();
    private Calendar calendar;
    private LocationRequest locationRequest;

    /**
     * The GoogleApiClient callbacks do nothing. Location data reaches this screen only through
     * LocationManager and onLocationChanged.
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
     * Replays the last known location through onLocationChanged so latitude, longitude and address
     * are refreshed right before a save. lastLocation can be null when the passive provider had no
     * fix at launch. Any exception this raises is printed and ignored, and the previous values
     * stay.
     */
    private void forceLocationUpdate() {
        try {
            onLocationChanged(lastLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back returns to ServicesDashboard rather than the previous screen. It first empties
     * temp_pay_table so the next payment starts with no leftover rows.
     */
    @Override
    public void onBackPressed() {
        if (database.tableExists("temp_pay_table"))
            this.clearTempPayTable();
        Intent dashboard = new Intent(PaymentReceived.this, ServicesDashboard.class);
        startActivity(dashboard);
        finish();
    }

    /**
     * Builds the form, reads the complaint context, wires every handler, starts the three list
     * loads and registers for passive location updates. The load tasks run one after another on
     * the default AsyncTask executor. This is why the progress dialog opened by the
     * payment-towards task is closed by the stock task, which finishes last. If neither location
     * permission is granted the method returns before registering, so geocoder and lastLocation
     * stay null.
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_received);
        receiptDetails = "";
        paymentMode = "";

        // The local database holds the temp_pay_table rows between confirm and submit.
        database = new LocalDbHelper(getApplicationContext());
        // Clears rows left in the temp table by an earlier visit, so the list agrees with the
        // totals, which start at zero.
        if (database.tableExists("temp_pay_table"))
            this.clearTempPayTable();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        final View v = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(v);

        // Colouring the status bar needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        final Button homeButton = findViewById(R.id.homebutton);
        final Button exitButton = findViewById(R.id.exit);
        // Home goes straight to the dashboard without clearing temp_pay_table; onCreate clears it
        // on the next visit.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashboard = new Intent(PaymentReceived.this, ServicesDashboard.class);
                startActivity(dashboard);
                finish();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Complaint context is read once from static fields of Login and CustomerComplaintDetail,
        // so those must be set before this screen starts. Later changes to them are not seen here.
        userId = "";
        userId = Login.userId;
        centerCode = "";
        centerCode = Login.centCode;

        customerCode = "";
        customerCode = CustomerComplaintDetail.selectedCustCode;
        complaintNumber = "";
        complaintNumber = CustomerComplaintDetail.selectedComplaintNo;

        customerName = "";
        customerName = CustomerComplaintDetail.selectedCustName;
        complaintType = "";
        complaintType = CustomerComplaintDetail.selectedCompType;
        serviceType = "";
        serviceType = CustomerComplaintDetail.selectedServiceHead;
        customerCode = "";
        customerCode = CustomerComplaintDetail.selectedCustCode;
        // Base for every request; the tasks append the page name and, on newer API levels, the
        // query string.
        baseUrl = "https://erp.example/portal/mobileapp/";

        mainItemSpinner = findViewById(R.id.spinMainItem);
        paymentTowardsSpinner = findViewById(R.id.spinPaymentTowards);
        customerNameField = findViewById(R.id.edttxtCustomerName);
        complaintNumberField = findViewById(R.id.edttxtComplaintNumber);
        complaintTypeField = findViewById(R.id.edttxtComplaintType);
        serviceHeadField = findViewById(R.id.edttxtServiceHead);
        partNameField = findViewById(R.id.edttxtPartName);
        mainItemIdField = findViewById(R.id.edttxtMainItemId);
        partIdField = findViewById(R.id.edttxtPartId);
        totalPartCostField = findViewById(R.id.edttxtTotalPartCost);
        visitCostExcTaxField = findViewById(R.id.edttxtVisitCostExcTax);
        serviceTaxAmountField = findViewById(R.id.edttxtServiceTaxAmt);
        serviceTaxPercentField = findViewById(R.id.edttxtServiceTaxPer);
        visitCostIncTaxField = findViewById(R.id.edttxtVisitCostIncTax);
        estimatedAmountField = findViewById(R.id.edttxtEstimatedAmt);
        cashAmountField = findViewById(R.id.edttxtCash);
        chequeAmountField = findViewById(R.id.edttxtChequeAmt);
        chequeNumberField = findViewById(R.id.edttxtChequeNo);
        chequeDateField = findViewById(R.id.edttxtChequeDate);
        drawnBankField = findViewById(R.id.edttxtDrawnBank);
        cashCheckBox = findViewById(R.id.chkBtnCash);
        chequeCheckBox = findViewById(R.id.chkBtnCheque);
        bothCheckBox = findViewById(R.id.chkBtnBoth);
        chequeDateButton = findViewById(R.id.imgBtnCheqDate);
        confirmButton = findViewById(R.id.confirm);
        submitButton = findViewById(R.id.submit);
        showImageButton = findViewById(R.id.showImg);
        hideImageButton = findViewById(R.id.hideImg);
        imageWebView = findViewById(R.id.imgWebView);
        imageWebView.setVisibility(View.GONE);

        // todayDate is the default cheque date in dd-MM-yyyy form, and the calendar fields seed
        // the date picker with today's date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        todayDate = "";
        todayDate = dateFormat.format(new java.util.Date());
        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);

        // The cheque date field starts disabled. It is filled either by the mode handlers with
        // today's date or by the picker opened from chequeDateButton.
        chequeDateField.setText(todayDate);
        chequeDateField.setEnabled(false);
        itemListView = findViewById(R.id.listItemConfirm);
        itemListView.setVisibility(View.GONE);
        // The list sits inside a ScrollView. On touch down the parent is told not to intercept, so
        // the list can scroll by itself; on touch up the parent gets its scrolling back. The event
        // is always forwarded to the list and consumed.
        itemListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // A row click looks up the temp row sno for that position in rowSerialNos and offers to
        // delete it. rowSerialNos is filled only after refreshItemList has shown at least one row.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String serialNo = String.valueOf(rowSerialNos.get("" + position));
                confirmDeleteItem(serialNo);
                itemListView.setVisibility(View.VISIBLE);
            }
        });

        // The id fields are hidden; they only carry the ids of the current selection into the
        // confirm handler.
        mainItemIdField.setVisibility(View.GONE);
        partIdField.setVisibility(View.GONE);
        customerNameField.setText(customerName);
        complaintNumberField.setText(complaintNumber);
        complaintTypeField.setText(complaintType);
        serviceHeadField.setText(serviceType);

        // Context and amount fields are display only, and the amounts are written by the confirm
        // handler.
        customerNameField.setEnabled(false);
        complaintNumberField.setEnabled(false);
        complaintTypeField.setEnabled(false);
        serviceHeadField.setEnabled(false);
        totalPartCostField.setEnabled(false);
        visitCostExcTaxField.setEnabled(false);
        serviceTaxPercentField.setEnabled(false);
        serviceTaxAmountField.setEnabled(false);
        visitCostIncTaxField.setEnabled(false);
        estimatedAmountField.setEnabled(false);

        // Selecting a main item copies its id from mainItemIdMap into the hidden id field. The
        // placeholder has no entry in the map, so choosing it leaves the field empty.
        mainItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                mainItemName = "";
                mainItemName = mainItemSpinner.getSelectedItem().toString();
                mainItemIdText = "";
                mainItemIdText = mainItemIdMap.get(mainItemName);
                mainItemIdField.setText(mainItemIdText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        partNameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a part splits its packed string from partInfoMap into id, cost, cover
                // flag and item code. The -1 limit keeps trailing empty fields, so
                // "42<br>150<br><br>" still yields four parts.
                partName = "";
                partName = partNameField.getText().toString().trim();
                partInfoText = "";
                partInfoText = partInfoMap.get(partName);
                String[] temp = null;
                if (partInfoText.length() > 0)
                    temp = partInfoText.split("<br>", -1);
                partNameField.setText(partName);
                partIdField.setText("" + temp[0]);
                String coverInWarranty = "" + temp[2];
                // Under service types W, A and CM, a part whose cover flag is "1" costs nothing.
                // For "42<br>150<br>1<br>X" the cost field shows 0 under W and 150 under any other
                // type. The same field holds the running total after confirm, so picking a part
                // replaces the shown total with that part's cost until the next confirm.
                if (serviceType.equalsIgnoreCase("W") || serviceType.equalsIgnoreCase("A") || serviceType.equalsIgnoreCase("CM")) {
                    if (coverInWarranty.equalsIgnoreCase("1"))
                        totalPartCostField.setText(String.valueOf(0));
                    else
                        totalPartCostField.setText("" + temp[1]);
                } else
                    totalPartCostField.setText("" + temp[1]);

                // The item code serves as the image file name. The page loads now while the view
                // is hidden, and Show Image only reveals it.
                selectedImageName = temp[3];
                imageWebView.loadUrl("https://erp.example/portal/images/crm/itemimg/" + selectedImageName + ".jpg");
                imageWebView.getSettings().setBuiltInZoomControls(true);
                imageWebView.getSettings().setSupportZoom(true);
                WebSettings webSettings = imageWebView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }
        });

        // The two buttons swap visibility so only one shows at a time, and the web view follows
        // them.
        showImageButton.setText("Show Image");
        hideImageButton.setText("Hide Image");
        hideImageButton.setVisibility(View.GONE);
        showImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImageButton.setVisibility(View.VISIBLE);
                showImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.VISIBLE);
            }
        });

        hideImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageButton.setVisibility(View.VISIBLE);
                hideImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.GONE);
            }
        });

        // Ticking cash sets the mode, locks every cheque input and the other two boxes, and clears
        // the cheque date. Unticking re-enables them all and restores today's date. The three
        // boxes are kept mutually exclusive by disabling the others, not by unticking them.
        cashCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cashCheckBox.isChecked()) {
                    paymentMode = "cash";
                    chequeAmountField.setEnabled(false);
                    chequeNumberField.setEnabled(false);
                    chequeDateField.setEnabled(false);
                    drawnBankField.setEnabled(false);
                    chequeCheckBox.setEnabled(false);
                    bothCheckBox.setEnabled(false);
                    chequeDateButton.setEnabled(false);
                    chequeDateField.setText("");
                } else {
                    paymentMode = "";
                    chequeAmountField.setEnabled(true);
                    chequeNumberField.setEnabled(true);
                    chequeDateField.setEnabled(true);
                    drawnBankField.setEnabled(true);
                    chequeCheckBox.setEnabled(true);
                    bothCheckBox.setEnabled(true);
                    chequeDateButton.setEnabled(true);
                    chequeDateField.setText(todayDate);
                }
            }
        });

        // Cheque mode locks only the cash input and the other boxes. The cheque number, amount and
        // bank inputs keep whatever enabled state they already had.
        chequeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chequeCheckBox.isChecked()) {
                    paymentMode = "cheque";
                    cashAmountField.setEnabled(false);
                    cashCheckBox.setEnabled(false);
                    bothCheckBox.setEnabled(false);
                    chequeDateButton.setEnabled(true);
                    chequeDateField.setText(todayDate);
                } else {
                    paymentMode = "";
                    cashAmountField.setEnabled(true);
                    cashCheckBox.setEnabled(true);
                    bothCheckBox.setEnabled(true);
                    chequeDateButton.setEnabled(false);
                    chequeDateField.setText("");
                }
            }
        });

        // Both mode enables the cash and cheque inputs together. Unticking clears the mode and
        // re-enables the other boxes but leaves every input enabled.
        bothCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bothCheckBox.isChecked()) {
                    paymentMode = "both";
                    chequeAmountField.setEnabled(true);
                    chequeNumberField.setEnabled(true);
                    chequeDateField.setEnabled(true);
                    drawnBankField.setEnabled(true);
                    cashAmountField.setEnabled(true);
                    cashCheckBox.setEnabled(false);
                    chequeCheckBox.setEnabled(false);
                    chequeDateButton.setEnabled(true);
                    chequeDateField.setText(todayDate);
                } else {
                    paymentMode = "";
                    cashCheckBox.setEnabled(true);
                    chequeCheckBox.setEnabled(true);
                    chequeDateButton.setEnabled(false);
                }
            }
        });

        // Confirm needs network and an enabled location provider. It takes visit cost, tax percent
        // and tax amount from the static values shared by Questionare, treating blanks as 0.0, and
        // sets visitCostTotal to visit cost plus tax amount; 200 and 36 give 236.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkChecker networkChecker = NetworkChecker.getInstance(PaymentReceived.this);
                if (networkChecker.isConnected()) {
                    if (isGpsDisabled()) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry...GPS DISABLED", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbarText(snackbar);
                    } else {
                        visitCostExcTaxValue = "";
                        visitCostExcTaxValue = Questionare.sharedVisitCost;
                        serviceTaxPercentValue = "";
                        serviceTaxPercentValue = Questionare.sharedServiceTaxPercent;
                        serviceTaxAmountValue = "";
                        serviceTaxAmountValue = Questionare.sharedServiceTaxAmount;

                        double visitCostExcTax = 0, serviceTaxAmount = 0;

                        if (visitCostExcTaxValue.equalsIgnoreCase(""))
                            visitCostExcTaxValue = String.valueOf(0.0);
                        if (serviceTaxAmountValue.equalsIgnoreCase(""))
                            serviceTaxAmountValue = String.valueOf(0.0);
                        if (serviceTaxPercentValue.equalsIgnoreCase(""))
                            serviceTaxPercentValue = String.valueOf(0.0);

                        visitCostExcTax = Double.parseDouble(visitCostExcTaxValue);
                        serviceTaxAmount = Double.parseDouble(serviceTaxAmountValue);
                        visitCostTotal = visitCostExcTax + serviceTaxAmount;

                        mainItemName = "";
                        mainItemName = mainItemSpinner.getSelectedItem().toString().trim();

                        partName = "";
                        partName = partNameField.getText().toString().trim();
                        mainItemIdValue = "";
                        mainItemIdValue = mainItemIdField.getText().toString().trim();
                        partIdValue = "";
                        partIdValue = partIdField.getText().toString().trim();
                        partCostText = "";
                        partCostText = totalPartCostField.getText().toString().trim();
                        if (partCostText.equalsIgnoreCase(""))
                            partCostText = String.valueOf(0);

                        // The placeholder means no main item was chosen. Otherwise the part cost
                        // field is added to partCostTotal: parts of 150 then 100 leave 250, and
                        // with a visit total of 236 the estimated amount becomes 486. A blank cost
                        // counts as 0.
                        if (!mainItemName.equalsIgnoreCase("Select Main Item*")) {
                            double partCost = Double.parseDouble(partCostText);
                            partCostTotal = partCostTotal + partCost;
                            totalPartCostField.setText(String.valueOf(partCostTotal));
                            // A temp row is stored only when temp_pay_table exists. partCostTotal
                            // has already grown at this point whether or not a row is saved.
                            if (database.tableExists("temp_pay_table")) {

                                saveTempPayment();

                                visitCostExcTaxField.setText(visitCostExcTaxValue);
                                serviceTaxPercentField.setText(serviceTaxPercentValue);
                                serviceTaxAmountField.setText(serviceTaxAmountValue);
                                visitCostIncTaxField.setText(String.valueOf(visitCostTotal));

                                visitCostText = "";
                                visitCostText = visitCostIncTaxField.getText().toString().trim();
                                grandTotal = visitCostTotal + partCostTotal;
                                estimatedAmountField.setText(String.valueOf(grandTotal));
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Select the Item before Confirming", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(3000).show();
                            styleSnackbarText(snackbar);
                        }
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbarText(snackbar);
                }
            }
        });

        // Submit copies every form value into fields before any check, because SavePaymentTask
        // reads those fields on its background thread.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainItemName = "";
                mainItemName = mainItemSpinner.getSelectedItem().toString().trim();
                totalPartCostText = "";
                totalPartCostText = totalPartCostField.getText().toString().trim();
                visitCostText = "";
                visitCostText = visitCostExcTaxField.getText().toString().trim();
                serviceTaxPercentText = "";
                serviceTaxPercentText = serviceTaxPercentField.getText().toString().trim();
                serviceTaxAmountText = "";
                serviceTaxAmountText = serviceTaxAmountField.getText().toString().trim();
                visitCostIncTaxText = "";
                visitCostIncTaxText = visitCostIncTaxField.getText().toString().trim();
                estimatedAmountText = "";
                estimatedAmountText = estimatedAmountField.getText().toString().trim();
                cashAmountText = "";
                cashAmountText = cashAmountField.getText().toString().trim();
                chequeAmountText = "";
                chequeAmountText = chequeAmountField.getText().toString().trim();
                chequeNumberText = "";
                chequeNumberText = chequeNumberField.getText().toString().trim();
                chequeDateText = "";
                chequeDateText = chequeDateField.getText().toString().trim();
                drawnBankText = "";
                drawnBankText = drawnBankField.getText().toString().trim();
                paymentTowardsText = "";
                paymentTowardsText = paymentTowardsSpinner.getSelectedItem().toString().trim();

                NetworkChecker networkChecker = NetworkChecker.getInstance(PaymentReceived.this);
                if (networkChecker.isConnected()) {

                    // With no location provider enabled, the user is offered the location settings
                    // instead of an error message.
                    if (isGpsDisabled())
                        promptEnableGps();
                    else {
                        // Saving requires a confirmed item list, a payment-towards choice other
                        // than the placeholder, and a ticked mode. Cheque mode needs amount,
                        // number, date and bank. Both mode needs all of those plus the cash
                        // amount. Only the both branch refreshes the location before saving.
                        if (detailsConfirmed) {
                            if (paymentTowardsText.equalsIgnoreCase("Select Payment Towards*") || paymentMode.equalsIgnoreCase("")) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Select Payment towards / Mode of Payment", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(3000).show();
                                styleSnackbarText(snackbar);
                            } else if (cashCheckBox.isChecked()) {
                                // The cash amount is parsed with Integer.parseInt, so it is
                                // compared as a whole number: 5000 passes and 5001 is refused.
                                if (cashAmountText.length() == 0) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Amount", Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(3000).show();
                                    styleSnackbarText(snackbar);
                                } else if (Integer.parseInt(cashAmountText) <= 5000)
                                    savePayment();
                                else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Cash Amount should less than or equal to 5000", Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(3000).show();
                                    styleSnackbarText(snackbar);
                                }
                            } else if (chequeCheckBox.isChecked()) {
                                if (chequeAmountText.length() == 0 || chequeNumberText.length() == 0 || chequeDateText.length() == 0 || drawnBankText.length() == 0) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Cheque Details", Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(3000).show();
                                    styleSnackbarText(snackbar);
                                } else
                                    savePayment();

                            } else if (bothCheckBox.isChecked()) {
                                if (cashAmountText.length() == 0 || chequeAmountText.length() == 0 || chequeNumberText.length() == 0 || chequeDateText.length() == 0 || drawnBankText.length() == 0) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Cheque Details", Snackbar.LENGTH_LONG);
                                    snackbar.setDuration(3000).show();
                                    styleSnackbarText(snackbar);
                                } else {
                                    forceLocationUpdate();
                                    savePayment();
                                }
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Confirm the details before saving", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(3000).show();
                            styleSnackbarText(snackbar);
                        }
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbarText(snackbar);
                }
            }
        });

        // The button opens the date picker through the managed dialog with id 0, which
        // onCreateDialog builds.
        chequeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });

        // Starts the three loads. Only the payment-towards task opens a progress dialog, and only
        // the stock task closes it.
        loadPaymentTowards();
        loadMainItems();
        // The part list loads on a background task, so the text read right after is what the field
        // held at launch. The listener that puts that text back on click is attached only when it
        // is not empty.
        if (partNameField.length() == 0) {
            loadStockItems();
            partNameText = "";
            partNameText = partNameField.getText().toString().trim();
            if (partNameText.length() > 0) {
                partNameField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        partNameField.setText(partNameText);
                    }
                });
            }
        }
        // The location request and the API client are built here. The updates this screen actually
        // uses come from the passive provider registered below.
        createLocationRequest();
        new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        try {
            // without any location permission there is nothing to listen for
            if (ContextCompat.checkSelfPermission(PaymentReceived.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(PaymentReceived.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Passive updates arrive at most every 1000 ms and for every metre moved, and each one
            // feeds onLocationChanged. The last known location is kept for forceLocationUpdate,
            // and the geocoder turns fixes into an address.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
            lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            geocoder = new Geocoder(this, Locale.getDefault());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the temp table only when it has rows.
     */
    private void clearTempPayTable() {
        if (database.hasRows("temp_pay_table"))
            database.clearTable("temp_pay_table");
    }

    /**
     * Stores the current selection as a new temp row using the shared paymentRecord; the confirm
     * handler has already read that selection into fields. It then marks the details confirmed and
     * redraws the list, which also rebuilds receiptDetails and resets the pickers.
     */
    private void saveTempPayment() {
        receiptDetails = "";
        detailsConfirmed = true;
        paymentRecord.mainItemName = mainItemName;
        paymentRecord.partName = partName;
        paymentRecord.mainItemId = mainItemIdValue;
        paymentRecord.partId = partIdValue;
        paymentRecord.partCost = partCostText;

        database.insertRecord(paymentRecord, "temp_pay_table");
        refreshItemList();
    }

    /**
     * Reloads the temp rows, rebuilds the display arrays and rowSerialNos, and subtracts the cost
     * of the row whose sno matches serialNo from partCostTotal. It must run before that row is
     * deleted, because it finds the cost in the table. With 250 in parts, a visit total of 236 and
     * a row of 100 removed, the fields show 150 and 386.
     */
    private void removeItemFromTotals(String serialNo) {
        selectedItems.clear();
        selectedItems = database.getTempPayItems();
        if (selectedItems == null)
            selectedItems.clear();
        if (selectedItems.size() > 0) {
            itemDisplayTexts = new String[selectedItems.size()];
            itemAmounts.clear();
            rowSerialNos = new HashMap<String, String>();
            rowSerialNos.clear();
            for (int i = 0; i < selectedItems.size(); i++) {
                String partCost = null, rowSerialNo = null;
                if (selectedItems.get(i).partCost != null) {
                    partCost = String.valueOf(selectedItems.get(i).partCost);
                    itemAmounts.add(selectedItems.get(i).partCost);
                }
                // An sno of 0 is recorded as an empty string, so such a row matches only an empty
                // serialNo.
                if (selectedItems.get(i).sno == 0)
                    rowSerialNo = "";
                else
                    rowSerialNo = String.valueOf(selectedItems.get(i).sno);
                rowSerialNos.put("" + i, "" + rowSerialNo);
                itemDisplayTexts[i] = "" + partCost;

                if (rowSerialNo.equalsIgnoreCase(serialNo)) {
                    partCostTotal = partCostTotal - Double.parseDouble(partCost);
                    grandTotal = visitCostTotal + partCostTotal;

                    totalPartCostField.setText(String.valueOf(partCostTotal));
                    estimatedAmountField.setText(String.valueOf(grandTotal));
                }
            }
        }
    }

    /**
     * Rebuilds the confirmed-item list from temp_pay_table. Each row becomes up to three display
     * lines and three entries in itemAmounts, and receiptDetails is then rebuilt from scratch.
     * When the table is empty the list is cleared and detailsConfirmed is reset, so submit asks
     * for confirmation again.
     */
    private void refreshItemList() {
        selectedItems.clear();
        selectedItems = database.getTempPayItems();
        if (selectedItems == null)
            selectedItems.clear();
        if (selectedItems.size() > 0) {
            itemDisplayTexts = new String[selectedItems.size()];
            itemAmounts.clear();
            rowSerialNos = new HashMap<String, String>();
            rowSerialNos.clear();
            for (int i = 0; i < selectedItems.size(); i++) {
                String mainItem = selectedItems.get(i).mainItemName == null ? "" : "Main Item :  " + selectedItems.get(i).mainItemName;
                String part = selectedItems.get(i).partName == null ? "" : "\nPart           :  " + selectedItems.get(i).partName;
                String partCost = null, rowSerialNo = null;
                if (selectedItems.get(i).mainItemId != null)
                    itemAmounts.add(selectedItems.get(i).mainItemId);
                if (selectedItems.get(i).partId != null)
                    itemAmounts.add(selectedItems.get(i).partId);
                if (selectedItems.get(i).partCost != null) {
                    partCost = "\nPart Cost  : " + selectedItems.get(i).partCost;
                    itemAmounts.add(selectedItems.get(i).partCost);
                }
                if (selectedItems.get(i).sno == 0)
                    rowSerialNo = "";
                else
                    rowSerialNo = String.valueOf(selectedItems.get(i).sno);

                rowSerialNos.put("" + i, "" + rowSerialNo);
                itemDisplayTexts[i] = mainItem + part + partCost;
            }
            receiptDetails = "";
            if (itemAmounts == null) {
                itemAmounts.clear();
                itemListView.setVisibility(View.GONE);
            } else {
                // Entries are read back in threes, giving main item id;part id;cost;<br> per row.
                // Rows (5, 42, 150) and (7, 43, 100) give 5;42;150;<br>7;43;100;<br>. The grouping
                // assumes every row supplied all three values, since a null one is skipped when
                // the list is filled.
                for (int i = 0; i < (itemAmounts.size() / 3); i++) {
                    String mainItemId = itemAmounts.get(i * 3);
                    String partId = itemAmounts.get((i * 3) + 1);
                    String partCost = itemAmounts.get((i * 3) + 2);
                    receiptDetails += mainItemId + ";" + partId + ";" + partCost + ";<br>";
                }
            }
            StringArrayAdapter adapter = new StringArrayAdapter(this, itemDisplayTexts);
            itemListView.setAdapter(adapter);
            itemListView.setVisibility(View.VISIBLE);

            // After a confirm or delete the pickers are reset so the next item starts blank.
            mainItemSpinner.setSelection(0);
            partNameField.setText("");
            partIdField.setText("");
        } else {
            itemListView.setAdapter(null);
            receiptDetails = "";
            detailsConfirmed = false;
        }
    }

    /**
     * Asks before deleting one temp row. The positive button is labelled No and only closes the
     * dialog. The negative button, labelled Yes, performs the delete.
     */
    private void confirmDeleteItem(final String serialNo) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to Delete Selected Detail?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int i) {
                detailsConfirmed = true;
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int i) {
                // detailsConfirmed is set before the refresh, which turns it back to false if this
                // was the last row.
                detailsConfirmed = true;
                // Totals are reduced first because removeItemFromTotals needs the row still in the
                // table. After a successful delete, main items and parts are reloaded, the list
                // and receipt are rebuilt, and the selection fields are cleared.
                removeItemFromTotals(serialNo);
                if (database.deleteWhere("temp_pay_table", " where sno='" + serialNo + "'")) {
                    loadMainItems();
                    loadStockItems();
                    refreshItemList();
                    if (receiptDetails.length() == 0) {
                        receiptDetails = "";
                        itemAmounts.clear();
                        itemListView.clearAnimation();
                    }

                    mainItemSpinner.setSelection(0);
                    partNameField.setText("");
                    partIdField.setText("");
                    mainItemIdField.setText("");
                    serviceTaxPercentField.setText("");
                }
            }
        });
        builder.create().show();
    }

    /**
     * Deletes depth first and returns false at the first child that fails. Otherwise the result is
     * whether the file, or the now-empty directory, was itself deleted.
     */
    private static boolean deleteRecursively(final File file) {
        if ((file != null) && file.isDirectory()) {
            final String[] children = file.list();
            for (final String child : children) {
                final boolean success = deleteRecursively(new File(file, child));
                if (!success)
                    return false;
            }
        }
        return file.delete();
    }

    /**
     * Deletes every entry in the app cache directory except one named lib, logging each name it
     * removes.
     */
    private void deleteAppData() {
        // clearing the app's cache
        final File appDirectory = getCacheDir();
        if (appDirectory.exists()) {
            for (final String fileName : appDirectory.list()) {
                if (!fileName.equals("lib")) {
                    deleteRecursively(new File(appDirectory, fileName));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/cache/" + fileName + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Yes sends the user to the home screen and finishes this activity, and No closes the dialog.
     * Unlike back, this path leaves temp_pay_table as it is; onCreate clears it on the next visit.
     */
    private void confirmExit() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int i) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int i) {
                getIntent().setData(null);
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
            }
        });
        builder.create().show();
    }

    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // MAIN ITEMS****************************************************************
    private void populateMainItemSpinner() {
        ArrayAdapter<String> mainItemadapter;
        // With exactly one main item, that item is shown selected with no placeholder, so confirm
        // can proceed without a choice. Otherwise the placeholder is inserted at index 0, and
        // confirm rejects it. The adapter gets a copy, so later clears by the background task do
        // not change what the spinner shows.
        if (mainItemNames.size() == 1) {
            mainItemadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(mainItemNames));
            mainItemSpinner.setAdapter(mainItemadapter);
            mainItemSpinner.setSelection(0);
        } else {
            mainItemNames.add(0, "Select Main Item*");
            mainItemadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(mainItemNames));
            mainItemSpinner.setAdapter(mainItemadapter);
        }
    }

    /**
     * Fetches the customer's main items for this complaint. Above API 25 it sends a GET with
     * URL-encoded query parameters and flag=0; older devices POST the same values as a form,
     * without flag. A failed request leaves the response empty, the JSON parse then throws and is
     * caught, and the lists keep their previous contents.
     */
    @SuppressLint("StaticFieldLeak")
    private class MainItemLoadTask extends AsyncTask<String, String, String> {
        private MainItemLoadTask(final Context c) {
            Activity a = (Activity) c;
        }

        protected String doInBackground(final String... args) {
            String Response = "";

            selectedItemId = "";
            String itemsUrl = baseUrl + "customerwiseitems.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String itemsUrlWithParams = itemsUrl + "?flag=0&centcode=" + encodeParam(centerCode) + "&userid=" + encodeParam(userId) + "&custcode=" + encodeParam(customerCode) + "&compno=" + encodeParam(complaintNumber);
                    StringBuilder builder = new StringBuilder();
                    URL url = new URL(itemsUrlWithParams);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedInputStream.close();
                    bufferedInputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    Response = builder.toString();
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("custcode", customerCode));
                    nameValuePairs.add(new BasicNameValuePair("compno", complaintNumber));
                    itemsUrl = itemsUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(itemsUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Response = EntityUtils.toString(httpEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The lists are cleared only when the reply has at least one item, so an empty array
            // leaves the earlier items in place. Each object is copied into paymentRecord, and its
            // name and id go into the spinner list and the map.
            try {
                JSONArray jsa = new JSONArray(Response);
                if (jsa.length() > 0) {
                    mainItemNames.clear();
                    mainItemIdMap.clear();
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject jsonObject = jsa.getJSONObject(i);
                        if (!jsonObject.isNull("Itid"))
                            paymentRecord.itemId = jsonObject.getInt("Itid");
                        if (!jsonObject.isNull("ItemName"))
                            paymentRecord.itemName = jsonObject.getString("ItemName");
                        if (!jsonObject.isNull("ItemCode"))
                            paymentRecord.itemCode = jsonObject.getString("ItemCode");
                        if (!jsonObject.isNull("Itemunsn"))
                            paymentRecord.itemUnsn = jsonObject.getString("Itemunsn");

                        itemName = paymentRecord.itemName;
                        itemIdText = String.valueOf(paymentRecord.itemId);
                        selectedItemId = itemIdText;
                        mainItemNames.add(paymentRecord.itemName);
                        mainItemIdMap.put(itemName, selectedItemId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread and rebuilds the spinner whenever any names are present.
         */
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            if (mainItemNames != null && mainItemNames.size() > 0)
                populateMainItemSpinner();
        }
    }

    /**
     * Each call starts a new task; nothing stops two loads from overlapping.
     */
    private void loadMainItems() {
        new MainItemLoadTask(PaymentReceived.this).execute();
    }
    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // MAIN ITEM****************************************************************

    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // PART NAMES****************************************************************
    private void populatePartSpinner() {
        // The adapter gets a copy of partNames, so later refills do not alter the suggestions
        // already shown.
        final ArrayAdapter<String> partNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(partNames));
        partNameField.setAdapter(partNameAdapter);
    }

    /**
     * Fetches the center's stock parts, using a GET with query parameters above API 25 and a form
     * POST otherwise. Each part's id, cost, cover flag and code are packed into one string in
     * partInfoMap under the part's name, because the autocomplete reports only the chosen text.
     */
    @SuppressLint("StaticFieldLeak")
    private class StockLoadTask extends AsyncTask<String, String, String> {
        private StockLoadTask(final Context c) {
            Activity a = (Activity) c;
        }

        protected String doInBackground(final String... args) {
            String Response = "";
            String url = baseUrl + "stock_master.jsp";
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String urlParam = "?flag=0&centcode=" + encodeParam(centerCode) + "&userid=" + encodeParam(userId);
                    url += urlParam;
                    StringBuilder builder = new StringBuilder();
                    url = url.replaceAll(" ", "%20");
                    URL pageUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) pageUrl.openConnection();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedInputStream.close();
                    bufferedInputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    Response = builder.toString();
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    url = url.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsa = new JSONArray(Response);
                int length = jsa.length();
                if (length > 0) {
                    partNames.clear();
                    partInfoMap.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsa.getJSONObject(i);
                        // The per-part values are reset on every pass, so a missing key leaves an
                        // empty slot in the packed string rather than the previous part's value.
                        // The list entry, however, comes from paymentRecord.itName, which keeps
                        // its previous value when ItName is missing.
                        itemCode = "";
                        itemNameText = "";
                        itemIdValue = "";
                        partCoverInWarranty = "";
                        partCostValue = "";
                        partInfo = "";

                        if (!jsonObject.isNull("ItCode")) {
                            paymentRecord.itCode = jsonObject.getString("ItCode");
                            itemCode = jsonObject.getString("ItCode");
                        }
                        if (!jsonObject.isNull("ItName")) {
                            paymentRecord.itName = jsonObject.getString("ItName");
                            itemNameText = jsonObject.getString("ItName");
                        }
                        if (!jsonObject.isNull("ItId")) {
                            paymentRecord.itId = jsonObject.getString("ItId");
                            itemIdValue = jsonObject.getString("ItId");
                        }
                        if (!jsonObject.isNull("PartCoverInWarranty")) {
                            paymentRecord.partCoverInWarranty = jsonObject.getString("PartCoverInWarranty");
                            partCoverInWarranty = jsonObject.getString("PartCoverInWarranty");
                        }
                        if (!jsonObject.isNull("PartCost")) {
                            paymentRecord.partCost = jsonObject.getString("PartCost");
                            partCostValue = jsonObject.getString("PartCost");
                        }
                        // ItId 42, PartCost 150, PartCoverInWarranty 1 and ItCode X give
                        // 42<br>150<br>1<br>X.
                        partInfo = itemIdValue + "<br>" + partCostValue + "<br>" + partCoverInWarranty + "<br>" + itemCode;
                        partNames.add(paymentRecord.itName);
                        partInfoMap.put(itemNameText, partInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Updates the suggestions, then closes the progress dialog opened by
         * PaymentTowardsLoadTask. The dismiss is skipped when the activity is finishing.
         */
        protected void onPostExecute(final String response) {
            if (partNames != null && partNames.size() > 0) {
                populatePartSpinner();
            }
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            super.onPostExecute(response);
        }
    }

    /**
     * Besides the first load, this is called after a delete, when no progress dialog is open and
     * the dismiss does nothing.
     */
    private void loadStockItems() {
        new StockLoadTask(PaymentReceived.this).execute();
    }
    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // PART NAMES****************************************************************

    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // PAYMENT TOWARDS****************************************************************
    private void populatePaymentTowardsSpinner() {
        // The placeholder goes in at index 0, and submit rejects it. Unlike the other pickers,
        // this adapter wraps the list itself rather than a copy.
        final ArrayAdapter<String> paymentTowardsadapter;
        paymentTowardsNames.add(0, "Select Payment Towards*");
        paymentTowardsadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, paymentTowardsNames);
        paymentTowardsSpinner.setAdapter(paymentTowardsadapter);
    }

    /**
     * Loads the payment-towards choices for the center. It opens the shared progress dialog before
     * starting, and StockLoadTask closes that dialog later.
     */
    @SuppressLint("StaticFieldLeak")
    private class PaymentTowardsLoadTask extends AsyncTask<String, String, String> {
        private PaymentTowardsLoadTask(final Context c) {
            Activity a = (Activity) c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PaymentReceived.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        protected String doInBackground(final String... args) {
            String Response = "";
            String url = baseUrl + "payment_towards.jsp";
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String urlParam = "?centcode=" + encodeParam(centerCode);
                    url += urlParam;
                    StringBuilder builder = new StringBuilder();
                    url = url.replaceAll(" ", "%20");
                    URL pageUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) pageUrl.openConnection();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedInputStream.close();
                    bufferedInputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    Response = builder.toString();
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    url = url.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is replaced only when the reply has entries. Every PaymentTowards value is
            // added; Active is stored in paymentRecord but not used to filter.
            try {
                JSONArray jsa = new JSONArray(Response);
                int length = jsa.length();
                if (length > 0) {
                    paymentTowardsNames.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsa.getJSONObject(i);
                        if (!jsonObject.isNull("PaymentTowards"))
                            paymentRecord.paymentTowards = jsonObject.getString("PaymentTowards");
                        if (!jsonObject.isNull("Active"))
                            paymentRecord.active = Integer.parseInt(jsonObject.getString("Active"));
                        paymentTowardsNames.add(paymentRecord.paymentTowards);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            if (paymentTowardsNames != null && paymentTowardsNames.size() > 0)
                populatePaymentTowardsSpinner();

        }
    }

    /**
     * Runs once from onCreate; each run inserts another placeholder into the list it refills.
     */
    private void loadPaymentTowards() {
        new PaymentTowardsLoadTask(PaymentReceived.this).execute();
    }
    // ***********************************************ASYNCHRONOUS TASK TO LOAD
    // PAYMENT TOWARDS****************************************************************

    private void dismissProgress() {
        // Closes the current progress dialog if one is showing; with no dialog, or one already
        // closed, it does nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * URL-encodes one query value as UTF-8 for the GET branches, turning spaces into +.
     * String.valueOf turns a null into the text null, and that text is what gets sent. UTF-8 is
     * always available, so the empty fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // ***********************************************ASYNCHRONOUS TASK TO SAVE
    // PAYMENT***********************************************************
    @SuppressLint("StaticFieldLeak")
    private class SavePaymentTask extends AsyncTask<String, String, String> {
        private SavePaymentTask(final Context c) {
            Activity a = (Activity) c;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PaymentReceived.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        protected String doInBackground(final String... args) {
            action = "save";
            String Response = "";
            requestUrl = baseUrl + "paymentreceived.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl += "?centcode=" + encodeParam(centerCode) + "&custcode=" + encodeParam(customerCode) + "&userid=" + encodeParam(userId) + "&compno=" + encodeParam(complaintNumber)
                            + "&recitdetail=" + encodeParam(receiptDetails) + "&totalpartcost=" + encodeParam(totalPartCostText) + "&visitcost=" + encodeParam(visitCostText) + "&servicetaxper=" + encodeParam(serviceTaxPercentText)
                            + "&servicetaxamt=" + encodeParam(serviceTaxAmountText) + "&visitcostinctax=" + encodeParam(visitCostIncTaxText) + "&estimatedamount=" + encodeParam(estimatedAmountText) + "&cashamount=" + encodeParam(cashAmountText)
                            + "&chequeamount=" + encodeParam(chequeAmountText) + "&towards=" + encodeParam(paymentTowardsText) + "&paymentmode=" + encodeParam(paymentMode)
                            + "&chequeno=" + encodeParam(chequeNumberText) + "&chequedate=" + encodeParam(chequeDateText) + "&drawnbank=" + encodeParam(drawnBankText)
                            + "&latitude=" + latitude + "&longitude=" + longitude + "&location=" + encodeParam(locationAddress);

                    StringBuilder builder = new StringBuilder();
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL url = new URL(requestUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    for (String line; (line = bufferedReader.readLine()) != null; ) {
                        builder.append(line);
                    }
                    bufferedInputStream.close();
                    bufferedInputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    Response = builder.toString();
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("custcode", customerCode));
                    nameValuePairs.add(new BasicNameValuePair("compno", complaintNumber));
                    nameValuePairs.add(new BasicNameValuePair("recitdetail", receiptDetails));
                    nameValuePairs.add(new BasicNameValuePair("totalpartcost", totalPartCostText));
                    nameValuePairs.add(new BasicNameValuePair("visitcost", visitCostText));
                    nameValuePairs.add(new BasicNameValuePair("servicetaxper", serviceTaxPercentText));
                    nameValuePairs.add(new BasicNameValuePair("servicetaxamt", serviceTaxAmountText));
                    nameValuePairs.add(new BasicNameValuePair("visitcostinctax", visitCostIncTaxText));
                    nameValuePairs.add(new BasicNameValuePair("estimatedamount", estimatedAmountText));
                    nameValuePairs.add(new BasicNameValuePair("estimatedamount", estimatedAmountText));
                    nameValuePairs.add(new BasicNameValuePair("cashamount", cashAmountText));
                    nameValuePairs.add(new BasicNameValuePair("cashamount", cashAmountText));
                    nameValuePairs.add(new BasicNameValuePair("chequeamount", chequeAmountText));
                    nameValuePairs.add(new BasicNameValuePair("towards", paymentTowardsText));
                    nameValuePairs.add(new BasicNameValuePair("paymentmode", paymentMode));
                    nameValuePairs.add(new BasicNameValuePair("chequeno", chequeNumberText));
                    nameValuePairs.add(new BasicNameValuePair("chequedate", chequeDateText));
                    nameValuePairs.add(new BasicNameValuePair("drawnbank", drawnBankText));
                    nameValuePairs.add(new BasicNameValuePair("latitude", "" + latitude));
                    nameValuePairs.add(new BasicNameValuePair("longitude", "" + longitude));
                    nameValuePairs.add(new BasicNameValuePair("location", locationAddress));

                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reply must be a JSON object with PaymentSave and ShowMsg. If parsing fails, the
            // resets below are skipped and the flag and message keep earlier values; on a first
            // attempt that means paymentSaved is false and the message shows as null.
            try {
                JSONObject jsonObject = new JSONObject(Response);
                serverMessage = "";
                paymentSaved = false;

                if (!jsonObject.isNull("PaymentSave"))
                    paymentSaved = jsonObject.getBoolean("PaymentSave");
                if (!jsonObject.isNull("ShowMsg"))
                    serverMessage = jsonObject.getString("ShowMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Stops if the activity is finishing; otherwise closes the progress dialog and shows the
         * server message. On success the cache is emptied, and after 2000 ms the timer thread
         * starts the dashboard and finishes this screen. On failure the user stays on the form,
         * and the message shows for 4 seconds.
         */
        protected void onPostExecute(String Response) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            if (paymentSaved && (receiptDetails != null)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + serverMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbarText(snackbar);
                // Only the cache directory is emptied here; temp_pay_table rows stay until the
                // next onCreate or back press.
                deleteAppData();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // The timer thread has no Looper of its own, so one is prepared here and
                        // then quit before the dashboard is started.
                        if (Looper.myLooper() == null)
                            Looper.prepare();
                        Intent i = new Intent(PaymentReceived.this, ServicesDashboard.class);
                        Looper.myLooper().quit();
                        startActivity(i);
                        finish();
                    }
                }, 2000);
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + serverMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
                styleSnackbarText(snackbar);
            }
            super.onPostExecute(Response);
        }
    }

    /**
     * Starts the save; all form values must already be captured by the submit handler.
     */
    private void savePayment() {
        new SavePaymentTask(PaymentReceived.this).execute();
    }
    // ***********************************************ASYNCHRONOUS TASK TO SAVE
    // PAYMENT***********************************************************

    private void styleSnackbarText(Snackbar snackbar) {
        // Get the Snackbar's view
        View layout = snackbar.getView();

        // Colours the message white and centres it where text alignment exists (API 17 and up).
        // The snackbar is shown again at the end, although the callers have already shown it.
        TextView textViewTop = layout.findViewById(R.id.snackbar_text);
        textViewTop.setTextColor(Color.WHITE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textViewTop.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Show the Snackbar
        snackbar.show();
    }

    /**
     * Reports disabled only when both the passive and the network provider are off, and a provider
     * whose check throws counts as off. The GPS provider itself is not queried, so network
     * location alone counts as enabled.
     */
    private boolean isGpsDisabled() {
        boolean isGpsPassiveEnable = false, isNetworkEnabled = false, isGpsDisable = true;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            isGpsPassiveEnable = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isGpsPassiveEnable || isNetworkEnabled) {
            isGpsDisable = false;
        } else {
            isGpsDisable = true;
        }
        return isGpsDisable;
    }

    /**
     * Yes opens the system location settings and No dismisses the dialog. Submit is not retried
     * after the user returns.
     */
    private void promptEnableGps() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(PaymentReceived.this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the cheque date picker for showDialog and ignores the id. It starts on the date
     * captured in onCreate, and since the activity keeps managed dialogs per id, later opens reuse
     * this one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Dismisses any progress dialog still showing, so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The back key is consumed and routed to onBackPressed, which clears temp_pay_table and opens
     * the dashboard; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the fix and reverse-geocodes it into one address made of the first three address
     * lines joined by commas. When the geocoder throws IOException, the coordinates are still
     * updated and the previous address stays. An empty result also leaves the previous address.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                locationAddress = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request values are an interval of 1 ms, a fastest interval of 1000 ms and high accuracy.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Latest geocoder result, replaced on every location update.
     */
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * Writes the picked date as day-month-year without zero padding, unlike the dd-MM-yyyy default
     * set in onCreate. monthOfYear starts at 0, so a monthOfYear of 2 is written as 3.
     */
    private final android.app.DatePickerDialog.OnDateSetListener dateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            chequeDateField.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    };

    /**
     * Provider status and enable or disable events are not acted on; isGpsDisabled checks the
     * providers only when confirm or submit runs.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
