/*
 * Records a visit ("check-in") against a customer whose details arrive as intent extras, and
 * offers a search that hands matching customers to Search_Enquiry. Location comes from two
 * sources: the fused client, through onConnected and requestLocationUpdates, and the platform
 * passive provider registered in onCreate. Both write the shared latitude and longitude fields,
 * and onLocationChanged also reverse-geocodes them into address. Next runs CheckInTask, which
 * sends those fields and then moves to Dsr_Entry on success. Both tasks send a GET through
 * HttpURLConnection above API 25 and a form POST through the Apache client otherwise, and pass
 * results back through activity fields read in onPostExecute.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.Manifest;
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
import android.net.Uri;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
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

public class CheckIn extends AppCompatActivity implements LocationListener, com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and
     * dismissProgressDialog only closes whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * userId and centerCode come from Login's static fields and go with every request; searchText
     * is copied from the search box in SearchCustomerTask.onPreExecute.
     */
    private String userId, centerCode, searchText;
    private EditText searchInput, customerInput, mobileInput, cityInput;
    /**
     * Customer details: clearFields sets them to "" and readIntentExtras then overwrites them, so
     * a key missing from the intent leaves null rather than "". They are forwarded under the same
     * extra keys to the dashboard and to Dsr_Entry.
     */
    private String sledCode, sledName, clinicName, mobile1, mobile2, state, city, website, tinNo, panNo, address1, address2, address3, pin, email, fax, phone1, phone2;
    /**
     * Trimmed copies of the three read-only customer fields, taken when Next is pressed and
     * required to be non-empty before a check-in.
     */
    private String customerText, mobileText, cityText;
    /**
     * Set only from the check-in reply and never reset, so a reply lacking CheckinSave or ShowMsg
     * leaves the values from the previous attempt.
     */
    private boolean checkInSaved = false;
    private String message = "";
    private String area = "";
    private String branch = "";
    private String dealer = "";
    private String contactPerson = "";
    private String mobile = "";
    /**
     * Written on the main thread by the location callbacks and by refreshLastLocation's worker
     * thread, and read by CheckInTask's background thread; both stay 0.0 until a fix arrives.
     */
    private double latitude, longitude;
    /**
     * Schedules the delayed move to Dsr_Entry after a successful check-in; its tasks run on the
     * Timer's own thread.
     */
    private final Timer timer = new Timer();
    /**
     * address holds the geocoded text sent as the location parameter and stays "" until a geocode
     * succeeds; baseUrl is the prefix both tasks append their script name to.
     */
    private String baseUrl = "", address = "";
    private LocationRequest locationRequest;
    private Geocoder geocoder;
    /**
     * Only its length is used: null until a search reply parses as a JSON array, then sized to
     * that array.
     */
    private String[] searchResults;
    /**
     * Emptied and refilled by each successful parse, then passed whole to Search_Enquiry as the
     * "arraylist" extra.
     */
    private final ArrayList<EnquiryItem> customers = new ArrayList<>();


    /**
     * Runs the check-in request off the main thread; the fields it sends are read when its
     * background work runs, not when this is called.
     */
    private void performCheckIn() {
        new CheckInTask(CheckIn.this).execute();
    }

    private GoogleApiClient apiClient;
    /**
     * The passive provider's last known fix, read once in onCreate; null when there is none or no
     * location permission is granted.
     */
    private Location lastLocation;

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * On M and later it needs both location permissions, or it returns without requesting updates.
     * With permission and a cached fused fix it stores that fix and returns without requesting
     * updates; with no cached fix it requests them. Below M it stores any cached fix and always
     * requests updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    return;
                }
            }
        } else {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
            }
        }
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Registers this activity as the fused listener with locationRequest. createLocationRequest
     * must therefore have run before apiClient connects, which the order in onCreate ensures.
     */
    private void requestLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, (com.google.android.gms.location.LocationListener) this);
    }

    /**
     * Back leaves for the dashboard instead of the previous screen; onKeyDown also routes the back
     * key here.
     */
    @Override
    public void onBackPressed() {
        openDashboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        // Runs before readIntentExtras so that every field starts as "" before the extras are
        // applied.
        clearFields();

        readIntentExtras();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayHomeAsUpEnabled(false);
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
            actionBar.setBackgroundDrawable(colorDrawable);
            View cView = getLayoutInflater().inflate(R.layout.actionbar, null);
            actionBar.setCustomView(cView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Set after clearFields, which would otherwise blank these two values.
        userId = Login.userId;
        centerCode = Login.centCode;

        baseUrl = "https://erp.example/app/mobileapp/";

        Button homeBtn = findViewById(R.id.homebutton);
        Button exitBtn = findViewById(R.id.exit);
        searchInput = findViewById(R.id.edttxt_enq_search);
        customerInput = findViewById(R.id.edttxt_enq_cust);
        EditText codeInput = findViewById(R.id.edttxt_enq_code);
        EditText clientInput = findViewById(R.id.edttxt_enq_clname);
        mobileInput = findViewById(R.id.edttxt_enq_mobile);
        cityInput = findViewById(R.id.edttxt_enq_city);
        Button searchBtn = findViewById(R.id.enq_searchbtn);
        Button nextBtn = findViewById(R.id.enq_nxtbttn);
        Button mobileBtn = findViewById(R.id.mobileNo);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDashboard();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        // The customer fields are read-only and filled only from the extras, so searching is the
        // only way to supply the values that Next requires.
        codeInput.setEnabled(false);
        clientInput.setEnabled(false);
        customerInput.setEnabled(false);
        mobileInput.setEnabled(false);
        cityInput.setEnabled(false);

        codeInput.setTextColor(Color.BLACK);
        clientInput.setTextColor(Color.BLACK);
        customerInput.setTextColor(Color.BLACK);
        mobileInput.setTextColor(Color.BLACK);
        cityInput.setTextColor(Color.BLACK);

        codeInput.setText(sledCode);
        customerInput.setText(sledName);
        clientInput.setText(clinicName);
        cityInput.setText(city);
        mobileInput.setText(mobile1);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the untrimmed length, so input made only of spaces passes here and is
                // trimmed to an empty search text in onPreExecute.
                if (searchInput.getText().toString().length() == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Input Searching Element", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000);
                    snackbar.show();
                    styleSnackbar(snackbar);
                } else {
                    try {
                        searchCustomers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerText = customerInput.getText().toString().trim();
                mobileText = mobileInput.getText().toString().trim();
                cityText = cityInput.getText().toString().trim();

                // Any one of customer, mobile or city being empty after trimming blocks the
                // check-in with a snackbar.
                if (customerText.length() == 0 || mobileText.length() == 0 || cityText.length() == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the MANDATORY FIELDS by SEARCHING the customer", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000);
                    snackbar.show();
                    styleSnackbar(snackbar);
                } else {

                    // The worker thread pushes the passive provider's last fix through
                    // onLocationChanged, but performCheckIn is started right away and does not
                    // wait for it or for the geocode.
                    if (!isGpsDisabled()) {
                        new Thread() {
                            public void run() {
                                refreshLastLocation();
                            }
                        }.start();
                        performCheckIn();
                    } else {
                        showGpsDisabledDialog();
                    }
                }
            }
        });

        // Opens the dialer pre-filled with the mobile number. Returning false leaves the long
        // press unconsumed.
        mobileBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String intentData = "tel:" + mobileInput.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(intentData));
                startActivity(intent);
                return false;
            }
        });

        createLocationRequest();

        // Connecting is asynchronous: onConnected or onConnectionFailed is called later, after
        // onCreate has returned.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Either permission is enough here, unlike onConnected, which needs both. The geocoder is
        // created only in this branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(CheckIn.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The passive provider only relays fixes that other requests produce, limited here to
            // at most one every 2000 ms and at least 1 m of movement.
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 2000, 1, this);
            lastLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            geocoder = new Geocoder(this, Locale.getDefault());
        }

    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the window goes away, then stops the platform
        // updates and disconnects the fused client.
        dismissProgressDialog();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key itself and returns true so the default handling does not run as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by both location listeners and by refreshLastLocation from a worker thread. The
     * coordinates are stored at once, while the address is built later on a new thread that reads
     * the fields when it runs, so a newer fix may be the one geocoded. The address is the first
     * three address lines joined with commas.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // the geocoder may ask the network: not on the main thread, where the updates arrive
        new Thread() {
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        CheckIn.this.address = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Reports the provider turning on; disabling is not reported.
     */
    @Override
    public void onProviderEnabled(String s) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "GPS turned ON", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000);
        snackbar.show();
        styleSnackbar(snackbar);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Provider Status Changed", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000);
        snackbar.show();
        styleSnackbar(snackbar);
    }

    /**
     * Safe to call when no task has run yet (dialog null) or when the dialog is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * When lastLocation is null, onLocationChanged throws on getLatitude, and the catch here turns
     * that into a printed stack trace.
     */
    private void refreshLastLocation() {
        try {
            onLocationChanged(lastLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every customer extra; getStringExtra returns null for a key that is absent.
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
        tinNo = intent.getStringExtra("tinno");
        panNo = intent.getStringExtra("panno");
        pin = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");
        mobile = intent.getStringExtra("mob");
        contactPerson = intent.getStringExtra("cont_person");
    }

    private void clearFields() {
        userId = "";
        centerCode = "";
        searchText = "";
        customerText = "";
        mobileText = "";
        cityText = "";
        sledCode = "";
        sledName = "";
        clinicName = "";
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
        tinNo = "";
        panNo = "";
        area = "";
        state = "";
        branch = "";
        city = "";
        contactPerson = "";
        mobile = "";
    }

    /**
     * Callers show the snackbar first; this then recolours its text white, centres it on API 17
     * and later (where setTextAlignment exists) and calls show again.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Returns true only when both the passive and network providers report disabled, and a
     * provider whose check throws counts as disabled. Example: passive on and network off gives
     * false, so the check-in goes ahead.
     */
    private boolean isGpsDisabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsEnabled = false, networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return !gpsEnabled && !networkEnabled;
    }

    /**
     * Not cancelable, so the user must choose: Yes opens the system location settings and No just
     * closes the dialog.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Both interval setters take milliseconds; the request asks for high-accuracy fixes and is
     * used by requestLocationUpdates.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1);
        long UPDATE_INTERVAL = 2000;
        locationRequest.setFastestInterval(UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void searchCustomers() {
        new SearchCustomerTask(CheckIn.this).execute();
    }

    /**
     * The positive button is labelled No and the negative one Yes. Yes clears the intent data,
     * brings up the home screen and finishes this activity. No only changes the builder after the
     * dialog has been built; the click itself closes the dialog.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getIntent().setData(null);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forwards the user, centre and customer extras so the dashboard gets the same customer back,
     * and finishes this screen so it is not left on the back stack.
     */
    private void openDashboard() {
        Intent intent = new Intent(CheckIn.this, Udl_Dashboard.class);
        intent.putExtra("code", userId);
        intent.putExtra("centcode", centerCode);
        intent.putExtra("sledname", sledName);
        intent.putExtra("sledcode", sledCode);
        intent.putExtra("ClinicName", clinicName);
        intent.putExtra("State", state);
        intent.putExtra("city", city);
        intent.putExtra("add1", address1);
        intent.putExtra("add2", address2);
        intent.putExtra("add3", address3);
        intent.putExtra("mob1", mobile1);
        intent.putExtra("branch", branch);
        intent.putExtra("area", area);
        intent.putExtra("mob2", mobile2);
        intent.putExtra("phone1", phone1);
        intent.putExtra("phone2", phone2);
        intent.putExtra("email", email);
        intent.putExtra("pin", pin);
        intent.putExtra("fax", fax);
        intent.putExtra("website", website);
        intent.putExtra("tinno", tinNo);
        intent.putExtra("panno", panNo);
        intent.putExtra("dealer", dealer);
        intent.putExtra("cont_person", contactPerson);
        intent.putExtra("mob", mobile);
        startActivity(intent);
        finish();
    }

    /**
     * Its constructor argument is only cast; the task reaches the activity through the enclosing
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    public class SearchCustomerTask extends AsyncTask<String, String, String> {

        SearchCustomerTask(Context context) {
            Activity mActivity = (Activity) context;
        }

        /**
         * Runs on the main thread, so the search box is read here rather than in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckIn.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            searchText = searchInput.getText().toString().trim();
        }

        /**
         * The GET branch URL-encodes only the search text, where a space becomes "+", so the later
         * replacement of spaces with %20 affects only the other values. Example: the search text
         * "ab c" is sent as searchtxt=ab+c. On any failure response stays "", JSONArray("")
         * throws, and the catch below leaves searchResults as it was.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String url = baseUrl + "searchcustomer.jsp";
            try {
                // Newer platforms send a GET query; older ones post the form with the Apache client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                    url = url + "?centcode=" + centerCode + "&userid=" + userId + "&searchtxt=" + URLEncoder.encode(searchText, "UTF-8") + "&clickcount=1";
                    StringBuilder stringBuilder = new StringBuilder();
                    url = url.replaceAll(" ", "%20");
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String inputLine;

                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }

                    // Closing the outermost reader would close the streams beneath it as well; the
                    // result is taken before the connection is disconnected.
                    inputStream.close();
                    inputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    response = stringBuilder.toString();
                    urlConnection.disconnect();

                } else {

                    // The POST sends the raw search text, because UrlEncodedFormEntity encodes the
                    // form values itself.
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("searchtxt", searchText));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));

                    url = url.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each entry's keys are copied only when present and non-null, so missing ones keep
            // whatever default EnquiryItem has. customers is cleared only after the reply has
            // parsed as an array.
            try {
                JSONArray entries = new JSONArray(response);
                searchResults = new String[entries.length()];
                customers.clear();
                if (entries.length() > 0) {
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        EnquiryItem customer = new EnquiryItem();
                        if (!entry.isNull("SledCode")) {
                            customer.setSledCode(entry.getString("SledCode"));
                        }
                        if (!entry.isNull("SledName")) {
                            customer.setSledName(entry.getString("SledName"));
                        }
                        if (!entry.isNull("ClinicName")) {
                            customer.setClinicName(entry.getString("ClinicName"));
                        }
                        if (!entry.isNull("Mobile1")) {
                            customer.setMobile1(entry.getString("Mobile1"));
                        }
                        if (!entry.isNull("City")) {
                            customer.setCity(entry.getString("City"));
                        }
                        if (!entry.isNull("State")) {
                            customer.setState(entry.getString("State"));
                        }
                        if (!entry.isNull("Branch")) {
                            customer.setBranch(entry.getString("Branch"));
                        }
                        if (!entry.isNull("Area")) {
                            customer.setArea(entry.getString("Area"));
                        }
                        if (!entry.isNull("AddLine1")) {
                            customer.setAddLine1(entry.getString("AddLine1"));
                        }
                        if (!entry.isNull("AddLine2")) {
                            customer.setAddLine2(entry.getString("AddLine2"));
                        }
                        if (!entry.isNull("AddLine3")) {
                            customer.setAddLine3(entry.getString("AddLine3"));
                        }
                        if (!entry.isNull("Email")) {
                            customer.setEmail(entry.getString("Email"));
                        }
                        if (!entry.isNull("Mobile2")) {
                            customer.setMobile2(entry.getString("Mobile2"));
                        }
                        if (!entry.isNull("Tinno")) {
                            customer.setTinNo(entry.getString("Tinno"));
                        }
                        if (!entry.isNull("Pin")) {
                            customer.setPin(entry.getString("Pin"));
                        }
                        if (!entry.isNull("Panno")) {
                            customer.setPanNo(entry.getString("Panno"));
                        }
                        if (!entry.isNull("Website")) {
                            customer.setWebsite(entry.getString("Website"));
                        }
                        if (!entry.isNull("Fax")) {
                            customer.setFax(entry.getString("Fax"));
                        }
                        if (!entry.isNull("Phone1")) {
                            customer.setPhone1(entry.getString("Phone1"));
                        }
                        if (!entry.isNull("Phone2")) {
                            customer.setPhone2(entry.getString("Phone2"));
                        }
                        if (!entry.isNull("AcctCode")) {
                            customer.setAcctCode(entry.getString("AcctCode"));
                        }
                        if (!entry.isNull("contact_per_mobile")) {
                            customer.setContactPersonMobile(entry.getString("contact_per_mobile"));
                        }
                        if (!entry.isNull("contact_per")) {
                            customer.setContactPerson(entry.getString("contact_per"));
                        }
                        customers.add(customer);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result travels through searchResults and customers, not through the return
            // value.
            return null;
        }

        /**
         * When the activity is finishing it returns before dismissing the dialog. A non-empty
         * reply opens Search_Enquiry with flag "6" and finishes this screen, an empty array shows
         * "Sorry No Record Found", and a reply that never parsed (searchResults still null) shows
         * nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();

            if (searchResults != null) {

                if (searchResults.length > 0) {
                    Intent intent = new Intent(CheckIn.this, Search_Enquiry.class);
                    intent.putExtra("arraylist", customers);
                    intent.putExtra("code", userId);
                    intent.putExtra("centcode", centerCode);
                    intent.putExtra("flag", "6");
                    intent.putExtra("search", searchText);
                    startActivity(intent);
                    finish();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Record Found", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000);
                    snackbar.show();
                    styleSnackbar(snackbar);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The constructor argument is only cast; fields are reached through the enclosing activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckInTask extends AsyncTask<String, String, String> {

        CheckInTask(Context context) {
            Activity mActivity = (Activity) context;
        }

        /**
         * The customer code is the sled code from the extras. The coordinates are added with
         * default double-to-string conversion, so 12.5 is sent as "12.5" and no fix is sent as
         * "0.0". Only the address is URL-encoded in the GET branch.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String url = baseUrl + "check_in.jsp";
            String custCode = sledCode;
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    url += "?flag=1&centcode=" + centerCode + "&userid=" + userId + "&custcode=" + custCode + "&latitude=" + latitude + "&longitude=" + longitude + "&location=" + URLEncoder.encode(address, "UTF-8");
                    StringBuilder stringBuilder = new StringBuilder();
                    url = url.replaceAll(" ", "%20");
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String inputLine;

                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }

                    inputStream.close();
                    inputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    response = stringBuilder.toString();
                    urlConnection.disconnect();

                } else {

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "1"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("custcode", custCode));
                    nameValuePairs.add(new BasicNameValuePair("latitude", "" + latitude));
                    nameValuePairs.add(new BasicNameValuePair("longitude", "" + longitude));
                    nameValuePairs.add(new BasicNameValuePair("location", address));

                    url = url.replaceAll(" ", "%20");

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    response = EntityUtils.toString(httpEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // CheckinSave chooses the success path in onPostExecute, and ShowMsg is shown in
            // either case. A failed request or a reply that is not a JSON object leaves both
            // fields as they were.
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (!jsonResponse.isNull("CheckinSave")) {
                    checkInSaved = jsonResponse.getBoolean("CheckinSave");
                }
                if (!jsonResponse.isNull("ShowMsg")) {
                    message = jsonResponse.getString("ShowMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckIn.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * On success the server message is shown for 2000 ms, and after 2500 ms the timer's thread
         * opens Dsr_Entry with the customer extras and finishes this screen. On failure the
         * message stays 4000 ms and the screen remains so Next can be pressed again.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();

            if (checkInSaved) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + message, Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000);
                snackbar.show();
                styleSnackbar(snackbar);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CheckIn.this, Dsr_Entry.class);
                        intent.putExtra("code", userId);
                        intent.putExtra("centcode", centerCode);
                        intent.putExtra("sledname", sledName);
                        intent.putExtra("sledcode", sledCode);
                        intent.putExtra("ClinicName", clinicName);
                        intent.putExtra("State", state);
                        intent.putExtra("city", city);
                        intent.putExtra("add1", address1);
                        intent.putExtra("add2", address2);
                        intent.putExtra("add3", address3);
                        intent.putExtra("mob1", mobile1);
                        intent.putExtra("branch", branch);
                        intent.putExtra("area", area);
                        intent.putExtra("mob2", mobile2);
                        intent.putExtra("phone1", phone1);
                        intent.putExtra("phone2", phone2);
                        intent.putExtra("email", email);
                        intent.putExtra("pin", pin);
                        intent.putExtra("fax", fax);
                        intent.putExtra("website", website);
                        intent.putExtra("tinno", tinNo);
                        intent.putExtra("panno", panNo);
                        intent.putExtra("dealer", dealer);
                        intent.putExtra("cont_person", contactPerson);
                        intent.putExtra("mob", mobile);
                        startActivity(intent);
                        finish();
                    }
                }, 2500);
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + message, Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000);
                snackbar.show();
                styleSnackbar(snackbar);
            }
            super.onPostExecute(result);
        }
    }

}
