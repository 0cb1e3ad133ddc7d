/*
 * Records a follow-up on an existing enquiry. The screen is filled read-only from the launching
 * intent's extras, and the user picks a lead progress status, remarks and dates. Submit checks the
 * network and location providers, validates the mandatory inputs, refreshes coordinates from the
 * cached location fix, then starts SaveFollowUpTask. That task sends every value to a server page
 * and puts the outcome in the activity fields saveSucceeded and serverMessage, which onPostExecute
 * reads. The home button, the back key and a successful save all hand the customer details back to
 * Udl_Dashboard as extras and finish this activity.
 */
package com.pribenex.unicorn.unicorn.sale;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;

import db.LocalDbHelper;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the LocationManager listener and as the Google API client callbacks. Of
 * those callbacks, only onLocationChanged and onStatusChanged contain any code.
 */
public class Follow_up_action extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Written on the AsyncTask's background thread and read in onPostExecute. It starts false and
     * is set false when the request throws. A reply without a FollSave key leaves whatever value
     * it already had.
     */
    private boolean saveSucceeded = false;

    private EditText customerNameInput, mobileInput, cityInput, custIdInput, enquiryNoInput, enquiryDateInput;
    private EditText productDescInput, divisionInput, productIdInput, dateInput, remarksInput, nextDateInput, expectedClosingDateInput;
    private Spinner leadProgressSpinner;
    private ImageButton dateButton, expectedClosingDateButton;
    private Button homeButton, exitButton, submitButton, mobileButton;
    private ProgressDialog progressDialog;

    /**
     * locationText is the geocoded address sent as the location parameter. requestUrl is rebuilt
     * from baseUrl on every save.
     */
    private String baseUrl = "", locationText = "", requestUrl = "";

    private String action, userId = "", division = "", sledCode = "", centerCode = "";
    private String customerCode = "", customerName = "", serverMessage = "";
    private String enquiryNo = "", followDate = "", remarks = "", leadProgress = "";
    private String nextFollowDate = "", itemId = "";

    /**
     * Holds the names from the local database with a placeholder inserted at index 0, so spinner
     * position 0 always means no real choice.
     */
    private ArrayList<String> leadProgressItems;
    private LocalDbHelper leadProgressSource;

    private Calendar calendar;
    /**
     * Today's calendar fields, used only as the first selection shown by each date dialog.
     */
    private int year, month, dayOfMonth;
    /**
     * Zero-padded dd-MM-yyyy text. It is the start value of both follow-up dates and is reapplied
     * to them after a successful save.
     */
    private static String todayDate;

    private Location lastLocation;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    /**
     * Primitive doubles, so they hold 0.0 until a fix is read, and they are sent as 0.0 when no
     * fix ever arrives.
     */
    private double latitude, longitude;
    private Geocoder geocoder;

    private String sledName = "", clinicName= "", mobile1 = "", mobile2="";
    private String phone1 = "", phone2= "", email = "", address1 = "", address2= "", address3="";
    private String pin= "", fax= "", dealer= "", website= "";
    private String tinNo= "", panNo= "", area= "", state= "", branch= "";
    private String city= "", enquiryNumber= "", enquiryDate= "";
    private String itemKey = "", itemName = "", divisionName = "", contactPerson = "", mobile = "";

    private String expectedCloseDate = "", expectedCloseDateExtra = "";

    /**
     * The spinner index captured on submit. Zero fails the mandatory-field check.
     */
    private int selectedProgressPosition = 0;

    private List<Address> addressList = new ArrayList<>();
    /**
     * One timer per activity instance. Its thread runs the delayed dashboard launch after a
     * successful save.
     */
    private final Timer timer = new Timer();

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Only informs the user. No location fields change here.
        Snackbar snackbar = android.support.design.widget.Snackbar.make(findViewById(R.id.scrollView), "Provider status CHANGED", android.support.design.widget.Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000).show();
        styleSnackbar(snackbar);
    }

    @Override
    public void onProviderEnabled(String provider){}

    @Override
    public void onProviderDisabled(String provider){}

    @Override
    public void onConnected(Bundle connectionHint)
    {
    }

    @Override
    public void onConnectionSuspended(int cause){}

    @Override
    public void onConnectionFailed(ConnectionResult result){}

    /**
     * Shown from submit when isLocationUnavailable reports both providers off. Yes opens the
     * system location settings and No just closes the dialog. In neither case is the save
     * attempted, so the user must press submit again.
     */
    private void showGpsDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
            }
        });

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void createLocationRequest()
    {
        locationRequest = new LocationRequest();
        locationRequest.setExpirationDuration(1);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reached through the managed showDialog API, which builds a dialog once per id and reuses it
     * afterwards. As a result, year, month and dayOfMonth only set the starting date the first
     * time. Id 0 edits the next follow-up date, id 1 the follow-up date, and any other id the
     * expected closing date.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if(id==0)
        {
            return new DatePickerDialog(Follow_up_action.this, nextDateInputListener, year, month, dayOfMonth);                                 //follDate
        }
        else if(id==1)
        {
            return new DatePickerDialog(Follow_up_action.this, dateInputListener, year, month, dayOfMonth);                                    //show for todays date
        }
        else
        {
            return new DatePickerDialog(Follow_up_action.this, expectedClosingDateListener, year, month, dayOfMonth);                    //ExpclosingDate
        }
    }

    private DatePickerDialog.OnDateSetListener dateInputListener = new DatePickerDialog.OnDateSetListener()
    {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            // DatePicker months are zero-based, hence month+1. Picking day 5 of the third month
            // gives month 2 and the text 5-3-<year>, unpadded, whereas todayDate for the same day
            // reads 05-03-<year>.
            dateInput.setText(dayOfMonth + "-" + (month+1) + "-" + year);
        }
    };

    private DatePickerDialog.OnDateSetListener nextDateInputListener = new DatePickerDialog.OnDateSetListener()
    {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            // Same day-month-year format as the follow-up date listener, unpadded.
            nextDateInput.setText(dayOfMonth + "-" + (month+1) + "-" + year);
        }
    };

    private DatePickerDialog.OnDateSetListener expectedClosingDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
            // Same unpadded format. This overwrites the value that came in through the
            // Expclosedate extra.
            expectedClosingDateInput.setText(dayOfMonth + "-" + (month+1) + "-" + year);
        }
    };

    /**
     * The labels sit on opposite roles. The negative button, labelled Yes, is the one that leaves
     * the app.
     */
    private void showExitDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                builder.setCancelable(true);
            }
        });

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clears this activity's intent data, brings the launcher's home screen forward,
                // and finishes this screen.
                Follow_up_action.this.getIntent().setData(null);
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_action);

        // Order matters here. The reset blanks every string field, so it must run before
        // readIntentExtras fills them. userId and centerCode are copied from Login further down
        // for the same reason.
        resetFormFields();
        readIntentExtras();

        // Source of the lead progress names loaded into the spinner at the end of onCreate.
        leadProgressSource = new LocalDbHelper(getApplicationContext());

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        mActionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // Colouring the status bar needs API 21. Older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        customerNameInput = findViewById(R.id.edttxt_cust_name);
        mobileInput = findViewById(R.id.edttxt_mobile);
        cityInput = findViewById(R.id.edttxt_city);

        custIdInput = findViewById(R.id.cust_id);
        enquiryNoInput = findViewById(R.id.edttxt_enq_no);
        enquiryDateInput = findViewById(R.id.edttxt_enq_date);

        productDescInput = findViewById(R.id.edttxt_pro_desp);
        divisionInput = findViewById(R.id.division);
        productIdInput = findViewById(R.id.edttxt_pro_id);

        dateInput = findViewById(R.id.edttxt_date);
        remarksInput = findViewById(R.id.edttxt_remarks);
        nextDateInput = findViewById(R.id.edttxt_date_1);
        expectedClosingDateInput = findViewById(R.id.edttxt_expected_closing_date);

        leadProgressSpinner = findViewById(R.id.lead_progress);
        dateButton = findViewById(R.id.date_cal);
        // This second assignment is the one kept, so dateButton refers to the date_cal_1 view when
        // its listener is set.
        dateButton = findViewById(R.id.date_cal_1);
        expectedClosingDateButton = findViewById(R.id.expected_closing_date_cal);

        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        submitButton = findViewById(R.id.submitbtn);
        mobileButton = findViewById(R.id.mobileNo);

        // Static values from Login, read after resetFormFields so the reset cannot blank them.
        userId = Login.userId;
        centerCode = Login.centCode;
        baseUrl = "https://erp.example/client/mobileapp/";

        // Formats with the default locale. The dd-MM-yyyy pattern pads day and month to two
        // digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        todayDate = "";
        todayDate = dateFormat.format(new Date());
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Customer, enquiry and product fields are display-only. Their text comes from intent
        // extras and is read back on submit.
        customerNameInput.setEnabled(false);
        mobileInput.setEnabled(false);
        cityInput.setEnabled(false);

        custIdInput.setEnabled(false);
        enquiryNoInput.setEnabled(false);
        enquiryDateInput.setEnabled(false);

        productDescInput.setEnabled(false);
        productIdInput.setEnabled(false);
        divisionInput.setEnabled(false);

        // Both follow-up dates start at today. The expected closing date starts from the
        // Expclosedate extra.
        dateInput.setText(todayDate);
        nextDateInput.setText(todayDate);
        expectedClosingDateInput.setText(expectedCloseDateExtra);

        // These two fields are disabled, so they change only through the date dialogs. The
        // expected closing date field stays editable by typing.
        dateInput.setEnabled(false);
        nextDateInput.setEnabled(false);

        //setting the actual values
        customerNameInput.setText(sledName);
        mobileInput.setText(mobile1);
        cityInput.setText(city);

        custIdInput.setText(sledCode);
        enquiryNoInput.setText(enquiryNumber);
        enquiryDateInput.setText(enquiryDate);

        productDescInput.setText(itemName);
        productIdInput.setText(itemKey);
        divisionInput.setText(divisionName);
        productIdInput.setVisibility(View.VISIBLE);
        // Although hidden, the division field's text is still read on submit and sent as the
        // division parameter.
        divisionInput.setVisibility(View.GONE);

        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToDashboard();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showExitDialog();
            }
        });

        // Dialog id 0 pairs with nextDateInputListener in onCreateDialog, so this button edits the
        // next follow-up date.
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(0);
            }
        });

        expectedClosingDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Id 2 falls into the final branch of onCreateDialog, the expected closing date
                // picker.
                showDialog(2);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no connection the click does nothing and shows no message.
                if(NetworkChecker.getInstance(Follow_up_action.this).isConnected())
                {
                    // When both providers are off, only the GPS prompt appears and no input is
                    // read.
                    if (isLocationUnavailable())
                    {
                        showGpsDialog();
                    }
                    else
                    {
                        customerCode = custIdInput.getText().toString().trim();
                        customerName = customerNameInput.getText().toString().trim();
                        enquiryNo = enquiryNoInput.getText().toString().trim();
                        followDate = dateInput.getText().toString().trim();

                        // The adapter is attached later in onCreate but before any click can
                        // arrive, and it always holds at least the placeholder, so a selected item
                        // exists.
                        leadProgress = leadProgressSpinner.getSelectedItem().toString();
                        selectedProgressPosition = leadProgressSpinner.getSelectedItemPosition();

                        remarks = remarksInput.getText().toString().trim();
                        nextFollowDate = nextDateInput.getText().toString().trim();

                        division = divisionInput.getText().toString().trim();
                        itemId = productIdInput.getText().toString().trim();
                        expectedCloseDate = expectedClosingDateInput.getText().toString().trim();

                        // Position 0 is the placeholder, so it counts as no choice. Customer code
                        // and name come from disabled fields filled from extras, so they are empty
                        // only when the launching intent gave no or empty sledcode or sledname.
                        if (selectedProgressPosition == 0 || customerCode.length() == 0 || customerName.length() == 0) {
                            Snackbar snackbar = android.support.design.widget.Snackbar.make(findViewById(R.id.scrollView), "Please fill in MANDATORY FIELDS", android.support.design.widget.Snackbar.LENGTH_LONG);
                            snackbar.setDuration(3000).show();
                            styleSnackbar(snackbar);
                        } else {
                            try {
                                // Loads the cached fix into latitude, longitude and locationText
                                // before the task copies them into the request. refreshLocation
                                // swallows its own failures, so the save still goes ahead with the
                                // earlier values.
                                refreshLocation();
                                saveFollowUp();
                            } catch (Exception ex) {
                                // Exceptions are only printed; the user gets no message from this
                                // path.
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        mobileButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call. The number is whatever the disabled mobile field shows.
                String mobileNo = "tel:" + mobileInput.getText().toString().trim();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(mobileNo));
                startActivity(callIntent);
                return false;
            }
        });

        leadProgressItems = leadProgressSource.getLeadProgressNames();
        // Inserting at index 0 shifts every database name down by one, which keeps position 0
        // reserved for the prompt.
        leadProgressItems.add(0, "Select Lead Progress*");
        ArrayAdapter<String> leadProgressAdapter = new ArrayAdapter<String>(Follow_up_action.this, android.R.layout.simple_spinner_dropdown_item, leadProgressItems);
        leadProgressSpinner.setAdapter(leadProgressAdapter);

        createLocationRequest();

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).
                addApi(LocationServices.API).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Without fine or coarse location permission, onCreate ends here. No updates are
        // requested, lastLocation stays null and geocoder is never created. Every later
        // refreshLocation then fails inside its catch, and the request carries 0.0 coordinates and
        // the reset locationText.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // The passive provider only delivers fixes that other apps request. Here it sends at most
        // one per 1000 ms, and only after 1 m of movement, each to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
        // This can be null when no provider has produced a fix yet. It is assigned nowhere else,
        // so later refreshes replay this same fix.
        lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(Follow_up_action.this, Locale.getDefault());
    }

    @Override
    public void onBackPressed()
    {
        goToDashboard();
    }

    @Override
    protected void onDestroy()
    {
        dismissProgressDialog();
        // locationManager is assigned before the permission return in onCreate, so it is set here.
        // Removing this listener stops the passive updates registered there.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Routes the back key to onBackPressed, so it also opens the dashboard instead of just
        // closing this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissProgressDialog()
    {
        // progressDialog exists only after a save has started, hence the null check.
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Serves both as the provider callback and, through refreshLocation, as a manual refresh.
     * getFromLocation with a limit of 1 returns at most one address, whose first three lines are
     * joined with commas into locationText. A null or empty list leaves locationText unchanged.
     * Only IOException is caught here, so a null location or null geocoder throws to the caller.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        try
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0)
            {
                Address address = addressList.get(0);
                locationText = address.getAddressLine(0)+","+address.getAddressLine(1)+","+address.getAddressLine(2);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void refreshLocation()
    {
        try
        {
            // Any exception, such as a null lastLocation or geocoder, is printed and ignored.
            // latitude, longitude and locationText then keep their earlier values.
            onLocationChanged(lastLocation);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void readIntentExtras()
    {
        // getStringExtra returns null for an absent key, so fields blanked by resetFormFields can
        // become null here.
        Intent intent = this.getIntent();

        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        state = intent.getStringExtra("State");
        city = intent.getStringExtra("city");
        address1 = intent.getStringExtra("add1");
        address2  = intent.getStringExtra("add2");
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
        tinNo = intent.getStringExtra("tinno");
        panNo = intent.getStringExtra("panno");

        pin = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");
        enquiryNumber = intent.getStringExtra("EnqNo");
        enquiryDate = intent.getStringExtra("EnqDate");
        itemName = intent.getStringExtra("ItName");
        itemKey = intent.getStringExtra("ItId");
        divisionName = intent.getStringExtra("Division");
        mobile = intent.getStringExtra("mob");
        contactPerson = intent.getStringExtra("cont_person");
        // EnqNo, EnqDate, ItName, ItId, Division and Expclosedate are read for display but are not
        // passed back by goToDashboard. The other keys round-trip to the dashboard.
        expectedCloseDateExtra = intent.getStringExtra("Expclosedate");
    }

    private void resetFormFields()
    {
        // locationText gets a non-empty start value here, and that value is what gets sent when no
        // address is ever resolved.
        locationText = "true";
        requestUrl = "";
        userId = "";
        division = "";
        sledCode = "";
        centerCode = "";
        customerCode = "";
        customerName = "";
        serverMessage = "";
        enquiryNo = "";
        followDate = "";
        remarks = "";
        leadProgress = "";
        nextFollowDate = "";
        itemId = "";
        sledName = "";
        clinicName= "";
        mobile1 = "";
        mobile2="";
        phone1 = "";
        phone2= "";
        email = "";
        address1 = "";
        address2= "";
        address3="";
        pin= "";
        fax= "";
        dealer= "";
        website= "";
        tinNo= "";
        panNo= "";
        area= "";
        state= "";
        branch= "";
        city= "";
        enquiryNumber= "";
        enquiryDate= "";
        itemKey = "";
        itemName = "";
        divisionName = "";
        contactPerson = "";
        mobile = "";
    }

    private void styleSnackbar(Snackbar snackbar)
    {
        View snackView = snackbar.getView();
        // Finds the support library's own message view by R.id.snackbar_text to recolour it.
        // Centring the text needs API 17.
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // Callers already called show before styling, so this second call only re-requests display
        // with the new style.
        snackbar.show();
    }

    private boolean isLocationUnavailable()
    {
        // Reports unavailability only when both the passive and network providers are off; the GPS
        // provider is not checked. A query that throws leaves its flag false, which counts as
        // disabled.
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        boolean passiveEnabled = false, networkEnabled = false;
        try
        {
            passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (!passiveEnabled && !networkEnabled);
    }

    // Encodes a query parameter value so that characters like '&' or '=' cannot alter the request
    private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        // String.valueOf turns a null argument into the four-letter text null instead of throwing.
        // URLEncoder writes a space as '+'.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * A non-static inner task, so it keeps a reference to this activity and reads and writes its
     * fields directly. Lint's leak warning for that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveFollowUpTask extends AsyncTask<String, String, String>
    {
        private SaveFollowUpTask(Context ctx)
        {
            // The only caller passes this activity, so the cast always succeeds.
            Activity activity = (Activity)ctx;
        }

        @Override
        protected void onPreExecute()
        {
            // Kept in an activity field so onPostExecute and onDestroy can dismiss it. It is not
            // cancelable, so the user waits until the request ends.
            progressDialog = new ProgressDialog(Follow_up_action.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            action = "";
            String result = "";
            action = "save";
            requestUrl = baseUrl + "followupsave.jsp";

            try
            {
                // Versions above N_MR1 send a GET with every value in the query string. Older ones
                // POST the same fifteen fields as a form body through the Apache HTTP client.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                {
                    // Latitude and longitude are appended as plain double text, so 12.5 stays
                    // 12.5. Every other value goes through encodeParam.
                    requestUrl += "?flag=0&centcode="+encodeParam(centerCode)+"&userid="+encodeParam(userId)+"&custcode="+encodeParam(customerCode)+"&enqno="+encodeParam(enquiryNo)+"&folldate="+encodeParam(followDate)+"&leadprogress="+encodeParam(leadProgress)+"&remarks="+encodeParam(remarks)+"&nextfdate="+encodeParam(nextFollowDate)+"&division="+encodeParam(division)+"&itid="+encodeParam(itemId)+"&latitude="+latitude+"&longitude="+longitude+"&location="+encodeParam(locationText)+"&expectedclosedate="+encodeParam(expectedCloseDate);

                    StringBuilder jsonResults = new StringBuilder();
                    // Encoded values already carry '+' for spaces, so this replacement only
                    // reaches text outside encodeParam.
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    URL url = new URL(requestUrl);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // An HTTP error status makes getInputStream throw. That lands in the catch
                    // below and is reported with the same no-connectivity message as a network
                    // failure.
                    InputStream in = new BufferedInputStream(connection.getInputStream());

                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String line = "";
                    // readLine strips line breaks, so a multi-line JSON reply is joined into one
                    // line, which the parser still accepts.
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        jsonResults.append(line);
                    }

                    in.close();
                    inputStreamReader.close();
                    bufferedReader.close();

                    result = jsonResults.toString();
                    connection.disconnect();
                }
                else
                {
                    List<NameValuePair> pairs = new ArrayList<>();

                    pairs.add(new BasicNameValuePair("flag", "0"));
                    pairs.add(new BasicNameValuePair("centcode", centerCode));
                    pairs.add(new BasicNameValuePair("userid", userId));
                    pairs.add(new BasicNameValuePair("custcode", customerCode));
                    pairs.add(new BasicNameValuePair("enqno", enquiryNo));
                    pairs.add(new BasicNameValuePair("folldate", followDate));
                    pairs.add(new BasicNameValuePair("leadprogress", leadProgress));
                    pairs.add(new BasicNameValuePair("remarks", remarks));
                    pairs.add(new BasicNameValuePair("nextfdate", nextFollowDate));
                    pairs.add(new BasicNameValuePair("division", division));
                    pairs.add(new BasicNameValuePair("itid", itemId));
                    pairs.add(new BasicNameValuePair("latitude", ""+latitude));
                    pairs.add(new BasicNameValuePair("longitude", ""+longitude));
                    pairs.add(new BasicNameValuePair("location", locationText));
                    pairs.add(new BasicNameValuePair("expectedclosedate", expectedCloseDate));

                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                    // EntityUtils reads the whole body whatever the status code, so an error page
                    // also reaches the JSON parse below.
                    result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                // Any failure while building, sending or reading the request lands here. result
                // then stays empty.
                saveSucceeded = false;
                serverMessage = "No INTERNET CONNECTIVITY";
            }

            try
            {
                // An empty result makes the JSONObject constructor throw, so after a network
                // failure the values set in the catch above stand. Each key is read only when
                // present and non-null. A reply holding only ShowMsg therefore changes the message
                // but not saveSucceeded.
                JSONObject jsonResult = new JSONObject(result);
                if(!jsonResult.isNull("FollSave"))
                    saveSucceeded = jsonResult.getBoolean("FollSave");

                if(!jsonResult.isNull("ShowMsg"))
                    serverMessage = jsonResult.getString("ShowMsg");
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

            // The outcome travels through saveSucceeded and serverMessage rather than the return
            // value, so onPostExecute gets null.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // If the activity is already finishing, nothing is shown or reset. onDestroy then
            // dismisses the progress dialog.
            if(isFinishing())
                return;

            dismissProgressDialog();

            if(saveSucceeded)
            {
                // Clears only what a new follow-up needs. The expected closing date and the
                // customer fields keep their text.
                remarksInput.setText("");
                leadProgressSpinner.setSelection(0);
                dateInput.setText(todayDate);
                nextDateInput.setText(todayDate);

                Snackbar snackbar = android.support.design.widget.Snackbar.make(findViewById(R.id.scrollView), ""+serverMessage, android.support.design.widget.Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000).show();
                styleSnackbar(snackbar);

                //Go to dashboard after 2.5 seconds
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the timer's background thread, not the UI thread, after the 2000
                        // ms snackbar has ended. Its extras match goToDashboard's key for key.
                        Intent i = new Intent(Follow_up_action.this, Udl_Dashboard.class);
                        i.putExtra("code", userId);
                        i.putExtra("centcode", centerCode);
                        i.putExtra("sledname", sledName);
                        i.putExtra("sledcode", sledCode);
                        i.putExtra("ClinicName", clinicName);
                        i.putExtra("State", state);
                        i.putExtra("city", city);
                        i.putExtra("branch", branch);
                        i.putExtra("area",area);
                        i.putExtra("add1", address1);
                        i.putExtra("add2", address2);

                        i.putExtra("add3",address3);
                        i.putExtra("mob1", mobile1);
                        i.putExtra("mob2",mobile2);
                        i.putExtra("phone1", phone1);
                        i.putExtra("phone2", phone2);

                        i.putExtra("email", email);
                        i.putExtra("pin", pin);
                        i.putExtra("fax", fax);
                        i.putExtra("website",website);
                        i.putExtra("tinno",tinNo);

                        i.putExtra("panno",panNo);
                        i.putExtra("dealer",dealer);
                        i.putExtra("cont_person",contactPerson);
                        i.putExtra("mob",mobile);

                        startActivity(i);
                        finish();
                    }
                },2500);
            }
            else
            {
                // Shown for 4000 ms. The form keeps all its inputs so the user can submit again.
                Snackbar snackbar = android.support.design.widget.Snackbar.make(findViewById(R.id.scrollView), ""+serverMessage, android.support.design.widget.Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
                styleSnackbar(snackbar);
            }

            // Sees the null returned by doInBackground, not a server reply.
            super.onPostExecute(result);
        }
    }

    private void saveFollowUp()
    {
        // Each call creates and runs a new task. The non-cancelable progress dialog blocks further
        // taps while a save is in flight.
        SaveFollowUpTask saveFollowUpTask = new SaveFollowUpTask(Follow_up_action.this);
        saveFollowUpTask.execute();
    }

    private void goToDashboard()
    {
        // Used by the home button and the back key. It sends userId as code and centerCode as
        // centcode, plus the customer details read in readIntentExtras. It then finishes, so this
        // screen does not stay on the back stack.
        Intent i = new Intent(Follow_up_action.this, Udl_Dashboard.class);
        i.putExtra("code", userId);
        i.putExtra("centcode", centerCode);
        i.putExtra("sledname", sledName);
        i.putExtra("sledcode", sledCode);
        i.putExtra("ClinicName", clinicName);
        i.putExtra("State", state);
        i.putExtra("city", city);
        i.putExtra("add1", address1);
        i.putExtra("add2", address2);
        i.putExtra("add3",address3);
        i.putExtra("mob1", mobile1);
        i.putExtra("branch", branch);
        i.putExtra("area",area);
        i.putExtra("mob2", mobile2);
        i.putExtra("phone1", phone1);
        i.putExtra("phone2", phone2);
        i.putExtra("email", email);
        i.putExtra("pin", pin);
        i.putExtra("fax", fax);
        i.putExtra("website",website);
        i.putExtra("tinno",tinNo);
        i.putExtra("panno",panNo);
        i.putExtra("dealer",dealer);
        i.putExtra("cont_person",contactPerson);
        i.putExtra("mob",mobile);
        startActivity(i);
        finish();
    }
}
