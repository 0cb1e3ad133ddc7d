/*
 * Lets a user build a spare-parts requisition for one customer complaint and send it to a server.
 * On creation it copies user and complaint context from static fields of other screens, starts a
 * background check that a visit was recorded, and loads the customer's main items into a spinner
 * and the stock spares into an autocomplete field. Each confirmed main item, part and quantity is
 * inserted into the local temp_req_table, then re-read to rebuild both the on-screen list and the
 * requisitionDetails string. Submitting sends that string with the current coordinates and
 * address. The four AsyncTask inner classes pass results back only through activity fields, which
 * their onPostExecute methods read on the UI thread.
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
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.StringArrayAdapter;
import db.LocalDbHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import network.NetworkChecker;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * Location fixes arrive from LocationManager through the LocationListener methods; the Google API
 * client callbacks are implemented with empty bodies.
 */
public class Requisition extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleApiClient.OnConnectionFailedListener {
    private Button homeButton, exitButton, confirmButton, submitButton, showImageButton, hideImageButton;
    private EditText customerNameField, complaintNumberField, complaintTypeField,
            serviceHeadField, mainItemIdField, partIdField, partCostField, quantityField;
    /**
     * Offers part names from partNames as the user types; picking a suggestion fills the hidden
     * part id, the cost field and the image view.
     */
    private AutoCompleteTextView partNameField;
    private Spinner mainItemSpinner;
    private LocationRequest locationRequest;
    private LocationManager locationManager;
    private android.location.Location lastLocation;
    /**
     * Local database that holds the rows confirmed on this screen in temp_req_table; the table is
     * emptied on create and on leaving through back.
     */
    private LocalDbHelper requisitionDatabase;
    /**
     * Rows re-read from temp_req_table by reloadRequisitionItems; each reload replaces the list
     * rather than appending to it.
     */
    private List<EnquiryItem> savedItems;

    private WebView imageWebView;
    private ListView costListView;
    /**
     * Maps a list position, written as a decimal string such as "0", to the sno of the database
     * row shown there, so a click on the cost list can delete the matching row; it stays null
     * until the first reload that finds rows.
     */
    private HashMap<String, String> itemIndexMap;
    /**
     * One shared EnquiryItem used as scratch space by both load tasks and by addTempItem; its
     * fields hold whatever was written last, so values can carry over from one use to the next.
     */
    private final EnquiryItem tempItem;
    private Geocoder geocoder;
    private List<android.location.Address> addresses;

    /**
     * baseUrl is the prefix for all four server endpoints and is set in onCreate before any task
     * is started.
     */
    private String baseUrl = "", saveMode, selectedItemId = "", selectedItemName = "", selectedItemIdText = "";
    private String userId = "", centreCode = "", customerName = "", complaintType = "", serviceHead = "";
    private String complaintNumber = "", customerCode = "", itemCode = "", itemNameTemp = "", itemIdTemp = "", partCostTemp = "";
    /**
     * requisitionDetails is sent to the server as reqitdetail; it holds one
     * "mainId;partId;quantity;<br>" segment per stored row and is rebuilt from the database on
     * every reload.
     */
    private String itemLookupValue = "", partCostText, typedPartName = "", requisitionDetails = "";
    private String selectedMainItem = "", selectedPartName = "", selectedMainItemId = "", selectedPartId = "";
    private String quantityText = "", mainItemIdLookup = "", partLookupValue = "";
    private String requestUrl = "", serverMessage = "", visitMessage, itemIdParam = "";
    /**
     * Display text for each stored row, in the same order as savedItems and therefore as the
     * positions in itemIndexMap.
     */
    private String[] displayItems = null;

    /**
     * Written only by onLocationChanged; if no fix ever arrives they stay 0.0 and are sent that
     * way.
     */
    private double latitude, longitude;
    private String locationAddress = "", imageCode = "";
    /**
     * saveSucceeded comes from the RequisitionSave flag of the last save reply, visitDone from the
     * VisitDone flag of the visit check, and needsSave gates the submit button: it turns true
     * after a row is confirmed or the delete dialog is answered, and false once the last row is
     * deleted.
     */
    private boolean saveSucceeded = false, needsSave = false, visitDone = false;

    /**
     * Shared by CheckVisitDetailTask and SaveRequisitionTask; each assigns a new dialog, and
     * dismissProgress closes whichever one was assigned last.
     */
    private ProgressDialog progressDialog;

    /**
     * mainItemNames and mainItemIdMap are filled together by LoadCustomerItemsTask, giving each
     * item name its id as a string.
     */
    private final List<String> mainItemNames = new ArrayList<>();
    /**
     * partNames and partIdMap are filled together by LoadStockSparesTask; the map value for a part
     * name is "ItId<br>ItCode<br>PartCost". A repeated name keeps its last value in the map but
     * appears twice in the list.
     */
    private final List<String> partNames = new ArrayList<>();
    private final HashMap<String, String> mainItemIdMap = new HashMap<>();
    private final HashMap<String, String> partIdMap = new HashMap<>();
    /**
     * Flat list of main item id, part id and quantity taken from the stored rows, read back in
     * groups of three to build requisitionDetails.
     */
    private final ArrayList<String> detailValues = new ArrayList<>();
    /**
     * Timers that run the delayed move to another screen after a successful save or a failed visit
     * check; their tasks run on the timer thread, not the UI thread.
     */
    private final Timer saveTimer = new Timer();
    private final Timer visitTimer = new Timer();

    public Requisition() {
        tempItem             = new EnquiryItem();
        savedItems           = new ArrayList<>();
        itemIndexMap         = null;
    }

    @Override
    public void onBackPressed() {
        // Stored rows are dropped when leaving by back, so confirmed but unsent items do not
        // reappear the next time this screen opens.
        if (requisitionDatabase.tableExists("temp_req_table"))
            clearTempTable();
        // Finishing after starting the dashboard keeps this screen off the back stack.
        startActivity(new Intent(this, ServicesDashboard.class));
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requisition);

        // Clear pending requisition details
        requisitionDetails = "";

        // Reset database if needed
        requisitionDatabase = new LocalDbHelper(getApplicationContext());
        if (requisitionDatabase.tableExists("temp_req_table"))
            clearTempTable();

        // Customize ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // Adjust status bar color for Lollipop+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Retrieve user/contextual data
        userId = Login.userId;
        centreCode = Login.centCode;
        customerCode = CustomerComplaintDetail.selectedCustCode;
        complaintNumber = CustomerComplaintDetail.selectedComplaintNo;
        customerName = CustomerComplaintDetail.selectedCustName;
        serviceHead = CustomerComplaintDetail.selectedServiceHead;
        complaintType = CustomerComplaintDetail.selectedCompType;
        // The item id is turned into a string because it is sent as the itid parameter of the
        // visit check.
        itemIdParam = String.valueOf(CustomerComplaintDetail.selectedItId);

        // API base URL
        baseUrl = "https://erp.company.example/portal/mobileapp/";

        // Check that the visit detail has been entered
        runVisitCheck();

        // Bind views
        mainItemSpinner = findViewById(R.id.spinMainItem);
        customerNameField = findViewById(R.id.edttxtCustomerName);
        complaintNumberField = findViewById(R.id.edttxtComplaintNumber);
        complaintTypeField = findViewById(R.id.edttxtComplaintType);
        serviceHeadField = findViewById(R.id.edttxtServiceHead);
        mainItemIdField = findViewById(R.id.edttxtMainItemId);
        partIdField = findViewById(R.id.edttxtPartId);
        partCostField = findViewById(R.id.edttxtPartCost);
        quantityField = findViewById(R.id.edttxtQuantity);
        partNameField = findViewById(R.id.edttxtPartName);
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        confirmButton = findViewById(R.id.confirm);
        submitButton = findViewById(R.id.submit);
        showImageButton = findViewById(R.id.showImg);
        hideImageButton = findViewById(R.id.hideImg);
        imageWebView = findViewById(R.id.imgWebView);
        costListView = findViewById(R.id.listCostconfirm);

        // Initialize visibility
        imageWebView.setVisibility(View.GONE);
        costListView.setVisibility(View.GONE);
        // Started only after the views are bound, because its onPostExecute fills mainItemSpinner.
        loadCustomerItems();

        // ListView touch handling to support nested scrolling
        costListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down the parent is told not to intercept, so the list
                        // can scroll inside the outer scroll view; lifting the finger gives touch
                        // handling back to the parent.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is still passed to the list itself so scrolling and item clicks keep
                // working, and it is reported as consumed.
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Delete item from saved items list on click
        costListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is turned into the row's sno through itemIndexMap;
                // String.valueOf gives "null" when the position has no entry.
                String value = String.valueOf(itemIndexMap.get("" + i));
                confirmDeleteItem(value);
                costListView.setVisibility(View.VISIBLE);
            }
        });

        // The id fields stay hidden; the spinner and part selection fill them, and the confirm
        // button reads them back.
        mainItemIdField.setVisibility(View.GONE);
        partIdField.setVisibility(View.GONE);
        customerNameField.setText(customerName);
        complaintNumberField.setText(complaintNumber);
        complaintTypeField.setText(complaintType);
        serviceHeadField.setText(serviceHead);

        // These fields only display the complaint context copied from CustomerComplaintDetail, so
        // editing is turned off.
        customerNameField.setEnabled(false);
        complaintNumberField.setEnabled(false);
        complaintTypeField.setEnabled(false);
        serviceHeadField.setEnabled(false);

        // Spinner selection change listener
        mainItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMainItem = "";
                // The chosen name is looked up in mainItemIdMap to fill the hidden id field; the
                // "Select Main Item*" placeholder has no entry there unless the server returns an
                // item with that exact name.
                selectedMainItem = mainItemSpinner.getSelectedItem().toString();
                mainItemIdLookup = "";
                mainItemIdLookup = mainItemIdMap.get(selectedMainItem);
                mainItemIdField.setText(mainItemIdLookup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Part name autocomplete adapter
        if (partNameField.length() == 0) {
            // partNameField is empty in a freshly inflated layout, so the stock spares list is
            // normally requested here.
            loadStockSpares();

            typedPartName = "";
            typedPartName = partNameField.getText().toString().trim();

            if (typedPartName.length() > 0) {
                partNameField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        partNameField.setText(typedPartName);
                    }
                });
            }
        }

        // Set listener for part name selection
        partNameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPartName = "";
                // After a suggestion is picked the field holds that suggestion's text, which is
                // the key used in partIdMap.
                selectedPartName = partNameField.getText().toString().trim();
                partLookupValue = "";
                partLookupValue = partIdMap.get(selectedPartName);

                String[] result = null;
                String partId = "", partImage = "", partCost = "";

                if (partLookupValue != null) {
                    if (partLookupValue.length() > 0) {
                        // The limit of -1 keeps trailing empty fields, so a value built with an
                        // empty cost still splits into three parts. For example
                        // "45<br>A100<br>250.00" gives part id 45, image code A100 and cost
                        // 250.00.
                        result = partLookupValue.split("<br>", -1);
                    }

                    partId = "" + (result != null ? result[0] : null);
                    partIdField.setText(partId);

                    // Load image
                    partImage = "" + result[1];
                    imageCode = partImage;
                    // The picture is named by the part's ItCode; it loads now but stays hidden
                    // until Show Image is pressed.
                    imageWebView.loadUrl("https://erp.company.example/portal/images/crm/itemimg/" + imageCode + ".jpg");

                    imageWebView.getSettings().setBuiltInZoomControls(true);
                    imageWebView.getSettings().setSupportZoom(true);

                    WebSettings settings = imageWebView.getSettings();
                    // Wide viewport with overview mode scales the loaded image to fit the view's
                    // width.
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);

                    // Load part cost
                    partCost = "" + result[2];
                    partCostField.setText(partCost);
                }
            }
        });

        // Navigate to dashboard
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the dashboard without clearing temp_req_table, unlike the back key.
                Intent homeIntent = new Intent(Requisition.this, ServicesDashboard.class);
                startActivity(homeIntent);
                finish();
            }
        });

        // Show exit confirmation dialog
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        // Customize image buttons
        showImageButton.setText("Show Image");
        // Only one of the two image buttons is visible at a time; each click swaps them and shows
        // or hides the image view.
        hideImageButton.setText("Hide Image");
        hideImageButton.setVisibility(View.GONE);

        // Show image view
        showImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideImageButton.setVisibility(View.VISIBLE);
                showImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.VISIBLE);
            }
        });

        // Hide image view
        hideImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageButton.setVisibility(View.VISIBLE);
                hideImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.GONE);
            }
        });

        // Confirm selected main item, part, and quantity
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first and GPS second; each failure sets a message and
                // skips reading the form.
                boolean connected = NetworkChecker.getInstance(Requisition.this).isConnected();
                Snackbar snackbar;

                if (!connected) {
                    snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                } else if (isGpsDisabled()) {
                    snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry...GPS DISABLED", Snackbar.LENGTH_LONG);
                } else {
                    selectedMainItem = "";
                    if (mainItemSpinner != null) {
                        // The spinner has no selected item until the customer items load, so
                        // confirming before then depends on that load having finished.
                        selectedMainItem = mainItemSpinner.getSelectedItem().toString().trim();
                    }

                    selectedPartName = "";
                    selectedPartName = partNameField.getText().toString().trim();

                    selectedMainItemId = "";
                    selectedMainItemId = mainItemIdField.getText().toString().trim();

                    selectedPartId = "";
                    selectedPartId = partIdField.getText().toString().trim();

                    partCostText = "";
                    partCostText = partCostField.getText().toString().trim();

                    quantityText = "";
                    quantityText = quantityField.getText().toString().trim();

                    // The placeholder is only present when more than one main item was loaded;
                    // with a single item it is preselected and this check passes.
                    if (selectedMainItem.equalsIgnoreCase("Select Main Item*")) {
                        snackbar = Snackbar.make(findViewById(R.id.scrollView), "Select the Item before Confirming", Snackbar.LENGTH_LONG);
                    } else if (selectedMainItem.length() == 0 || selectedPartName.length() == 0) {
                        snackbar = Snackbar.make(findViewById(R.id.scrollView), "Select the Item / Part before Confirming", Snackbar.LENGTH_LONG);
                    } else if (quantityText.length() == 0) {
                        snackbar = Snackbar.make(findViewById(R.id.scrollView), "Fill in the Quantity", Snackbar.LENGTH_LONG);
                    } else {
                        // The row is stored only when temp_req_table exists; otherwise the click
                        // ends without any message.
                        if (!requisitionDatabase.tableExists("temp_req_table"))
                            return;
                        // addTempItem stores the row and rebuilds the list; returning here skips
                        // the snackbar code below.
                        addTempItem();
                        return;
                    }
                }
                // Reached only for a validation or connectivity message; every branch that falls
                // through here has assigned snackbar.
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }
        });

        // Submit data
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = NetworkChecker.getInstance(Requisition.this).isConnected();
                Snackbar snackbar;

                if (!connected) {
                    snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                } else if (isGpsDisabled()) {
                    // Opens the dialog that offers location settings; after enabling GPS the user
                    // has to press submit again.
                    promptEnableGps();
                    return;
                } else if (needsSave) {
                    // refreshLocation replays lastLocation through onLocationChanged so the
                    // coordinate and address fields are filled before saveRequisition reads them
                    // from its background thread.
                    refreshLocation();
                    saveRequisition();
                    return;
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.scrollView), "Confirm the item before saving", Snackbar.LENGTH_LONG);
                }
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }
        });

        configureLocationRequest();

        // Google API client for location
        new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // PASSIVE_PROVIDER only delivers fixes that other requests have already produced; it does
        // not start the GPS itself.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        try {
            // Updates are requested only when either location permission is granted; otherwise
            // latitude and longitude stay 0.0 and geocoder stays null.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // Updates come at most every 1000 ms and after a move of at least 1 metre, and go
                // to onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 1.0f, this);
                // The last known fix can be null when no provider has produced one yet; it is read
                // only here and reused by refreshLocation.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                // Used by onLocationChanged to turn coordinates into a text address for the save
                // request.
                geocoder = new Geocoder(this, Locale.getDefault());
            }
        } catch (Exception exp) {
            // Any failure while requesting updates is logged and leaves location fields at their
            // defaults.
            exp.printStackTrace();
        }
    }

    private void configureLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void loadCustomerItems() {
        // Each helper builds a fresh task, since an AsyncTask instance can run only once and
        // several of these loads are repeated after a delete.
        LoadCustomerItemsTask customerItemsTask = new LoadCustomerItemsTask(this);
        customerItemsTask.execute();
    }

    private void loadStockSpares() {
        LoadStockSparesTask stockSparesTask = new LoadStockSparesTask(this);
        stockSparesTask.execute();
    }

    private void saveRequisition() {
        SaveRequisitionTask saveRequisition = new SaveRequisitionTask(this);
        saveRequisition.execute();
    }

    private void runVisitCheck() {
        CheckVisitDetailTask visitDetailCheck = new CheckVisitDetailTask(this);
        visitDetailCheck.execute();
    }

    /**
     * With exactly one main item it is selected directly; with more, the "Select Main Item*"
     * placeholder is inserted at position 0 so the confirm button can see that no real choice was
     * made. The insert changes mainItemNames itself, which the next customer item load clears and
     * rebuilds.
     */
    private void populateMainItemSpinner() {
        if (mainItemNames != null) {
            if (mainItemNames.size() > 0) {
                if (mainItemNames.size() == 1) {
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mainItemNames);
                    mainItemSpinner.setAdapter(spinnerAdapter);
                    mainItemSpinner.setSelection(0);
                    mainItemSpinner.setSelected(true);
                } else {

                    mainItemNames.add(0, "Select Main Item*");

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mainItemNames);
                    mainItemSpinner.setAdapter(spinnerAdapter);
                }
            }
        }
    }

    private void populatePartNameAdapter() {
        // The adapter filters partNames as the user types in the autocomplete field.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, partNames);
        partNameField.setAdapter(arrayAdapter);
    }

    /**
     * Asks before leaving the app; the button labelled "No" just closes the dialog, while "Yes"
     * sends the home intent and finishes this screen.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The incoming intent's data is cleared before leaving, so a later getIntent on
                // this instance no longer sees it.
                getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory("android.intent.category.HOME");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alerter = builder.create();
        alerter.show();
    }

    /**
     * sno is the value found in itemIndexMap for the clicked list position; the where clause is
     * built by joining it into the string directly.
     */
    private void confirmDeleteItem(final String sno) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to Delete Selected Detail?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Either answer marks the form as needing a save; only deleting the last row sets
                // it back to false.
                needsSave = true;
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                needsSave = true;
                // deleteWhere returns false when nothing was removed, and then the lists and form
                // are left as they were.
                boolean success = requisitionDatabase.deleteWhere("temp_req_table", " where sno='" + sno + "'");
                if (success) {
                    // Both server lists are loaded again and the stored rows re-read, so
                    // requisitionDetails reflects what is left in the table.
                    loadCustomerItems();
                    loadStockSpares();
                    reloadRequisitionItems();

                    // With no rows left the reload has emptied requisitionDetails, so needsSave is
                    // reset and submitting shows the confirm message instead of sending an empty
                    // request.
                    if (requisitionDetails.length() == 0) {
                        needsSave = false;
                        requisitionDetails = "";
                        detailValues.clear();
                        costListView.clearAnimation();
                    }
                    // Resets the form so the next row starts from a blank selection.
                    mainItemSpinner.setSelection(0);
                    partNameField.setText("");
                    partIdField.setText("");
                    mainItemIdField.setText("");
                    quantityField.setText("");
                }
            }
        });
        AlertDialog alerter = builder.create();
        alerter.show();
    }

    private void addTempItem() {
        // requisitionDetails is rebuilt from the whole table by the reload below, so it is cleared
        // first rather than extended.
        requisitionDetails = "";
        needsSave = true;

        tempItem.mainItemName = selectedMainItem;
        tempItem.partName = selectedPartName;
        tempItem.mainItemId = selectedMainItemId;
        tempItem.partId = selectedPartId;
        tempItem.quantity = quantityText;
        // The selection is copied into the shared tempItem and inserted; the table then holds
        // every row confirmed so far, including this one.
        requisitionDatabase.insertRecord(tempItem, "temp_req_table");
        reloadRequisitionItems();
    }

    /**
     * Rebuilds the row list, the position-to-sno map and requisitionDetails from temp_req_table.
     * The triple grouping assumes each row has non-null main item id, part id and quantity. For
     * example rows (7, 45, 2) and (7, 46, 1) give detailValues [7,45,2,7,46,1] and
     * requisitionDetails "7;45;2;<br>7;46;1;<br>".
     */
    private void reloadRequisitionItems() {
        savedItems.clear();
        savedItems = requisitionDatabase.getTempRequisitions();

        if (savedItems == null)
            savedItems.clear();

        if (savedItems.size() > 0) {
            int i;
            displayItems = new String[savedItems.size()];
            detailValues.clear();

            // A new map is built on every reload so positions from an earlier list do not linger.
            itemIndexMap = new HashMap<String, String>();
            itemIndexMap.clear();

            String mainId, partId, quantity, mItemName, prtName, snoNo;

            for (i = 0; i < savedItems.size(); i++) {
                quantity = null;
                mItemName = savedItems.get(i).mainItemName == null ? "" : ("Main Item :  " + savedItems.get(i).mainItemName);
                prtName = savedItems.get(i).partName == null ? "" : ("\nPart           :  " + savedItems.get(i).partName);
                if (savedItems.get(i).mainItemId != null) {
                    mainId = savedItems.get(i).mainItemId;
                    detailValues.add(savedItems.get(i).mainItemId);
                }
                if (savedItems.get(i).partId != null) {
                    detailValues.add(savedItems.get(i).partId);
                }
                if (savedItems.get(i).quantity != null) {
                    quantity = "\nQuantity   : " + savedItems.get(i).quantity;
                    detailValues.add(savedItems.get(i).quantity);
                }
                // An sno of 0 is stored as an empty string, so clicking that row passes "" to the
                // delete dialog.
                snoNo = savedItems.get(i).sno == 0 ? "" : String.valueOf(savedItems.get(i).sno);
                itemIndexMap.put("" + i, "" + snoNo);

                // Each row's text shows the main item, part and quantity on separate lines.
                displayItems[i] = (new StringBuilder().append(mItemName).append(prtName).append(quantity)).toString();
            }
            requisitionDetails = "";
            if (detailValues == null) {
                detailValues.clear();
                costListView.setVisibility(View.GONE);
            }
            // Each saved row contributes main item id, part id and quantity
            for (i = 0; i < (detailValues.size() / 3); i++) {
                mainId = detailValues.get(i * 3);
                partId = detailValues.get((i * 3) + 1);
                quantity = detailValues.get((i * 3) + 2);
                requisitionDetails = "" + requisitionDetails + mainId + ";" + partId + ";" + quantity + ";<br>";
            }

            StringArrayAdapter arrayAdapter = new StringArrayAdapter(this, displayItems);
            costListView.setAdapter(arrayAdapter);
            costListView.setVisibility(View.VISIBLE);

            // After any reload with rows the form is reset to a blank selection.
            mainItemSpinner.setSelection(0);
            partNameField.setText("");
            partIdField.setText("");
            quantityField.setText("");
        } else {
            // With no rows the list adapter is removed and the details string is empty, which the
            // delete dialog uses to reset needsSave.
            requisitionDetails = "";
            costListView.setAdapter(null);
        }
    }

    private void clearTempTable() {
        // The table is cleared only when it has rows; an empty table is left untouched.
        boolean isDataExist = requisitionDatabase.hasRows("temp_req_table");
        if (isDataExist)
            requisitionDatabase.clearTable("temp_req_table");
    }

    /**
     * Deletes depth first: a directory's children are removed before the directory itself, and the
     * first child that fails stops the walk and returns false.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;

        return fileOrDirectory.delete();
    }

    /**
     * "Yes" opens the system location settings screen; "No" just closes the dialog and nothing is
     * saved.
     */
    private void promptEnableGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Gives the snackbar white text, centred on API 17 and above where text alignment is
     * available.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        snackbar.show();
    }

    /**
     * The Google API client is never connected here, so these callbacks have nothing to handle.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    protected void onDestroy() {
        // Removing updates stops LocationManager from calling this activity after it is destroyed,
        // and dismissing the dialog keeps it from outliving its window.
        locationManager.removeUpdates(this);
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed so the temp table is cleared on this path
        // as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Reverse geocoding asks for at most one address; if none is found, locationAddress
            // keeps its previous value.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                android.location.Address address = addresses.get(0);
                // The first three address lines are joined with commas to form the location
                // parameter of the save request.
                locationAddress = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
            }
        } catch (IOException exp) {
            // A geocoder I/O failure is logged; the coordinates set just before it are kept.
            exp.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String prov) {
    }

    @Override
    public void onProviderEnabled(String prov) {
    }

    @Override
    public void onStatusChanged(String prov, int val1, Bundle bundle) {
    }

    private void refreshLocation() {
        try {
            // Any exception, such as one from a null lastLocation or geocoder, is caught and
            // logged, leaving the previous location values in place.
            onLocationChanged(lastLocation);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void dismissProgress() {
        // Safe to call when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * GPS counts as disabled only when both the GPS and the network providers are off; either one
     * enabled is enough. A provider that throws is treated as off.
     */
    private boolean isGpsDisabled() {
        boolean boolGps = false, boolNetwork = false;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            boolGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            boolNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return !boolGps && !boolNetwork;
    }

    // Async task for saving requisition data
    @SuppressLint("StaticFieldLeak")
    private class SaveRequisitionTask extends AsyncTask<String, String, String> {

        private SaveRequisitionTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            saveMode = "";
            saveMode = "save";
            BufferedReader bufferedReader;
            String resultLine = "";

            requestUrl = "";
            requestUrl = baseUrl + "requisitionsave.jsp";
            try {
                // Above API 25 the parameters go in the query string of a GET; on older versions
                // they are sent as a form body by POST.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl = "" + requestUrl + "?centcode=" + centreCode + "&userid=" + userId + "&custcode=" + customerCode + "&compno=" + complaintNumber + "&reqitdetail=" + requisitionDetails + "&latitude=" + latitude + "&longitude=" + longitude + "&location=" + locationAddress;
                    StringBuilder builder = new StringBuilder();
                    // Only spaces and angle brackets are escaped, which covers the "<br>"
                    // separators in requisitionDetails: "7;45;2;<br>" becomes "7;45;2;%3Cbr%3E".
                    requestUrl = requestUrl.replaceAll(" ", "%20").replaceAll("<", "%3C").replaceAll(">", "%3E");
                    URL urlObj = new URL(requestUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(isr);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    inputStream.close();

                    // close streams
                    inputStream.close();
                    isr.close();
                    bufferedReader.close();

                    // get result
                    resultLine = builder.toString();

                    // disconnect the connection
                    connection.disconnect();
                } else {
                    // create list of parameters to send in request
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("centcode", centreCode));
                    list.add(new BasicNameValuePair("userid", userId));
                    list.add(new BasicNameValuePair("custcode", customerCode));
                    list.add(new BasicNameValuePair("compno", complaintNumber));
                    list.add(new BasicNameValuePair("reqitdetail", requisitionDetails));
                    list.add(new BasicNameValuePair("latitude", "" + latitude));
                    list.add(new BasicNameValuePair("longitude", "" + longitude));
                    list.add(new BasicNameValuePair("location", "" + locationAddress));

                    // replace empty spaces if any in Url string
                    requestUrl = requestUrl.replaceAll(" ", "%20");

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);

                    httpPost.setEntity(new UrlEncodedFormEntity(list));

                    HttpResponse response = httpClient.execute(httpPost);
                    resultLine = EntityUtils.toString(response.getEntity());
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                // If the request failed, resultLine is still empty and this throws before the
                // flags are reset, so saveSucceeded and serverMessage keep their earlier values.
                JSONObject mainJson = new JSONObject(resultLine);
                saveSucceeded = false;
                serverMessage = "";

                if (!mainJson.isNull("RequisitionSave")) {
                    saveSucceeded = mainJson.getBoolean("RequisitionSave");
                }
                if (!mainJson.isNull("ShowMsg")) {
                    serverMessage = mainJson.getString("ShowMsg");
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            // The result is passed back only through the activity fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown once the activity is finishing, since its views may be going away.
            if (isFinishing())
                return;
            dismissProgress();
            if (saveSucceeded && requisitionDetails != null) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + serverMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
                styleSnackbar(snackbar);
                // On success the message is shown first and after 2000 ms the timer thread starts
                // the dashboard and finishes this screen.
                saveTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        Intent intent = new Intent(Requisition.this, ServicesDashboard.class);
                        Looper.myLooper().quit();
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            } else {
                // On failure the server message is shown and the rows stay in the table so the
                // user can try again.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + serverMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
                styleSnackbar(snackbar);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user; only dismissProgress closes it, in
            // onPostExecute or onDestroy.
            progressDialog = new ProgressDialog(Requisition.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    // Async task for loading stock/parts data
    @SuppressLint("StaticFieldLeak")
    private class LoadStockSparesTask extends AsyncTask<String, String, String> {

        private LoadStockSparesTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            String jsonSpares = "";
            String requestUrl = baseUrl + "stock_master_spares.jsp";
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // flag=0 is sent on both paths, once in the query string and once as a form
                    // field.
                    requestUrl = "" + requestUrl + "?flag=0&centcode=" + centreCode + "&userid=" + userId;
                    BufferedReader bufferedReader;
                    String result;

                    StringBuilder sb = new StringBuilder();
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL urlObj = new URL(requestUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(isr);

                    while ((result = bufferedReader.readLine()) != null) {
                        sb.append(result);
                    }

                    // close streams
                    inputStream.close();
                    isr.close();
                    bufferedReader.close();
                    inputStream.close();
                    // get result
                    jsonSpares = sb.toString();

                    // disconnect the connection
                    connection.disconnect();
                } else {
                    // create list of parameters to send in request
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("flag", "0"));
                    list.add(new BasicNameValuePair("centcode", centreCode));
                    list.add(new BasicNameValuePair("userid", userId));

                    // replace empty spaces if any in Url string
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpPost httpPost;
                    HttpResponse response;
                    HttpClient httpClient = new DefaultHttpClient();
                    httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(list));
                    response = httpClient.execute(httpPost);

                    jsonSpares = EntityUtils.toString(response.getEntity());

                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(jsonSpares);
                int length = jsonArray.length();
                // The lists are cleared only when the reply has entries, so an empty or failed
                // reply keeps the parts loaded earlier.
                if (length > 0) {
                    partNames.clear();
                    partIdMap.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonMain = jsonArray.getJSONObject(i);
                        itemCode = "";
                        itemNameTemp = "";
                        itemIdTemp = "";
                        partCostTemp = "";
                        if (!jsonMain.isNull("ItCode")) {
                            tempItem.itCode = jsonMain.getString("ItCode");
                            itemCode = jsonMain.getString("ItCode");
                        }
                        if (!jsonMain.isNull("ItName")) {
                            tempItem.itName = jsonMain.getString("ItName");
                            itemNameTemp = jsonMain.getString("ItName");
                        }
                        if (!jsonMain.isNull("ItId")) {
                            tempItem.itId = jsonMain.getString("ItId");
                            itemIdTemp = jsonMain.getString("ItId");
                        }
                        if (!jsonMain.isNull("PartCost")) {
                            tempItem.partCost = jsonMain.getString("PartCost");
                            partCostTemp = "";
                            partCostTemp = jsonMain.getString("PartCost");
                        }
                        itemLookupValue = "";
                        // Packs id, code and cost into one string in the order the part click
                        // listener splits it back.
                        itemLookupValue = itemIdTemp + "<br>" + itemCode + "<br>" + partCostTemp;
                        partNames.add(tempItem.itName);
                        partIdMap.put(itemNameTemp, itemLookupValue);
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is replaced only when parts were loaded, so a failed reload keeps the
            // old suggestions.
            if (partNames != null) {
                if (partNames.size() > 0) {
                    populatePartNameAdapter();
                }
            }
            if (isFinishing())
                return;
            // Closes the shared progress dialog, whichever task last opened it.
            dismissProgress();
            super.onPostExecute(result);
        }
    }

    // Async task for loading customer-specific items
    @SuppressLint("StaticFieldLeak")
    private class LoadCustomerItemsTask extends AsyncTask<String, String, String> {

        private LoadCustomerItemsTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            selectedItemId = "";
            BufferedReader bufferedReader;
            String jsonCustomerItems = "";
            String requestUrl = baseUrl + "customerwiseitems.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl = "" + requestUrl + "?flag=0&centcode=" + centreCode + "&userid=" + userId + "&custcode=" + customerCode + "&compno=" + complaintNumber;
                    StringBuilder sb = new StringBuilder();
                    URL urlObj = new URL(requestUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(isr); // create buffered reader to get result

                    String result;
                    while ((result = bufferedReader.readLine()) != null) {
                        sb.append(result);
                    }

                    inputStream.close();
                    isr.close();
                    bufferedReader.close();
                    inputStream.close();
                    jsonCustomerItems = sb.toString();
                    connection.disconnect();
                } else {
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("centcode", centreCode));
                    list.add(new BasicNameValuePair("userid", userId));
                    list.add(new BasicNameValuePair("custcode", customerCode));
                    list.add(new BasicNameValuePair("compno", complaintNumber));
                    requestUrl = requestUrl.replaceAll(" ", "%20");

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);

                    httpPost.setEntity(new UrlEncodedFormEntity(list));

                    HttpResponse response = httpClient.execute(httpPost);
                    jsonCustomerItems = EntityUtils.toString(response.getEntity());
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }

            try {
                JSONArray jsonArray = new JSONArray(jsonCustomerItems);
                // As with spares, the lists are cleared only when the reply has entries.
                if (jsonArray.length() > 0) {
                    mainItemNames.clear();
                    mainItemIdMap.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        if (!jsonObj.isNull("Itid")) {
                            tempItem.itemId = jsonObj.getInt("Itid");
                        }
                        if (!jsonObj.isNull("ItemName")) {
                            tempItem.itemName = jsonObj.getString("ItemName");
                        }
                        selectedItemName = tempItem.itemName;
                        selectedItemIdText = String.valueOf(tempItem.itemId);
                        selectedItemId = selectedItemIdText;
                        mainItemNames.add(selectedItemName);
                        // Each item name maps to its id; a repeated name keeps the last id while
                        // appearing twice in the spinner.
                        mainItemIdMap.put(selectedItemName, selectedItemId);
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is filled only when items were loaded, so the placeholder is never shown
            // alone.
            if (mainItemNames != null) {
                if (mainItemNames.size() > 0)
                    populateMainItemSpinner();
            }
        }
    }

    // Async task to check visit details completeness
    @SuppressLint("StaticFieldLeak")
    private class CheckVisitDetailTask extends AsyncTask<String, String, String> {

        private CheckVisitDetailTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Requisition.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String jsonResult = "";
            BufferedReader bufferedReader;
            String requestUrl = baseUrl + "visitdetailcheck.jsp";
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl = "" + requestUrl + "?centcode=" + centreCode + "&userid=" + userId + "&compno=" + complaintNumber + "&itid=" + itemIdParam;
                    StringBuilder sb = new StringBuilder();
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL urlObj = new URL(requestUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String result;
                    while ((result = bufferedReader.readLine()) != null) {
                        sb.append(result);
                    }

                    inputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();

                    inputStream.close();
                    jsonResult = sb.toString();

                    connection.disconnect();

                } else {
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("centcode", centreCode));
                    list.add(new BasicNameValuePair("userid", userId));
                    list.add(new BasicNameValuePair("compno", complaintNumber));
                    list.add(new BasicNameValuePair("itid", itemIdParam));

                    requestUrl = requestUrl.replaceAll(" ", "%20");

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(list));
                    HttpResponse response = httpClient.execute(httpPost);
                    jsonResult = EntityUtils.toString(response.getEntity());
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                // visitMessage starts as null and becomes "" only once a reply parses as JSON; a
                // failed request leaves it null.
                JSONObject jsonObj = new JSONObject(jsonResult);
                visitMessage = "";
                visitDone = false;
                if (!jsonObj.isNull("ShowMsg"))
                    visitMessage = jsonObj.getString("ShowMsg");
                if (!jsonObj.isNull("VisitDone"))
                    visitDone = jsonObj.getBoolean("VisitDone");
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null message means the request or parse failed, which is reported as a
            // connectivity problem and keeps the user on this screen.
            if (visitMessage == null) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            } else if (!visitDone) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "First Enter the Visit Detail", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
                clearAppCache();
                visitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null)
                            Looper.prepare();
                        Intent intent = new Intent(Requisition.this, VisitDetail.class);
                        Looper.myLooper().quit();
                        startActivity(intent);
                        finish();
                    }
                }, 2500);
            }
            // The progress dialog is dismissed only while the activity is not finishing; onDestroy
            // dismisses it otherwise.
            if (isFinishing())
                return;
            dismissProgress();
        }
    }

    /**
     * Deletes every entry in the app's cache directory except one named "lib", each recursively,
     * and logs every deletion.
     */
    private void clearAppCache() {
        File appDir = getCacheDir();
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursive(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/cache/" + s + " DELETED *******************");
                }
            }
        }
    }
}
