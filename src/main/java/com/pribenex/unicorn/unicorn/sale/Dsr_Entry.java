/*
 * Records one customer visit entry, where the customer details arrive as extras on the launching
 * intent, and sends it to a server endpoint built from baseUrl. onCreate resets the fields, reads
 * the extras and checks location access. It then wires the form, starts LoadProductsTask to fill
 * the product suggestions, and subscribes to passive location updates that keep latitude,
 * longitude and locationText current through onLocationChanged. On submit the mandatory fields are
 * checked, the location is recomputed on a joined thread, and SaveEntryTask sends the entry: a GET
 * query on newer SDKs, a form POST on older ones. It parses the JSON reply, shows the server
 * message and, after 2.5 seconds, opens either Enquiry or Udl_Dashboard with the same customer
 * extras. The static saved* fields carry the last saved values beyond this activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;

import db.LocalDbHelper;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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
 * Location updates reach this activity through the LocationManager listener methods below; the
 * GoogleApiClient callbacks it also implements have empty bodies.
 */
public class Dsr_Entry extends AppCompatActivity implements

        GoogleApiClient.ConnectionCallbacks, LocationListener,
        GoogleApiClient.OnConnectionFailedListener {
    private EditText codeInput;
    private EditText customerInput;
    private EditText clinicNameInput;
    private EditText mobileInput;
    /**
     * These hold the date captured once in onCreate and serve as the starting date of both pickers
     * in onCreateDialog; month is zero-based as Calendar returns it.
     */
    private Calendar calendar;
    private int dayOfMonth, month, year;
    private Spinner divisionSpinner;
    private Spinner visitDetailSpinner;
    private Button homeButton,exitButton,mobileButton;
    private ImageButton followDateButton;
    private CheckBox createEnquiryBox;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private EditText cityInput, dateInput, nextFollowInput;
    private EditText remarksInput;
    private AutoCompleteTextView productCodeInput;
    private EditText productNameInput;
    private EditText productIdInput;
    /**
     * Written only by SaveEntryTask from the "DsrSave" key and read in its onPostExecute; it stays
     * false when the reply lacks that key or cannot be parsed, which sends the flow to the failure
     * message.
     */
    private boolean saveSuccess = false;
    private ArrayList<String> divisionList;
    private ArrayList<String> visitDetailList;
    private ArrayAdapter<String> visitDetailAdapter;
    private String[] itemNames;
    private String itemCode;
    private String action;
    /**
     * One shared instance is overwritten for every row in LoadProductsTask, so after loading it
     * holds only the values of the last row.
     */
    private final EnquiryItem itemDetails = new EnquiryItem();
    private LocalDbHelper localDb;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private Geocoder geocoder;

    /**
     * Rebuilt from baseUrl at each save, so query text from an earlier attempt is never carried
     * over.
     */
    private String requestUrl = "";
    /**
     * The static saved* fields outlive this activity. Most are written in
     * SaveEntryTask.onPostExecute after a successful save, savedUnsn comes from the reply's
     * "Dsrunsn" key, and savedDivision is set only on the route to Enquiry.
     */
    public static String savedCustomerName = "";
    public static String savedCustomerCode = "";
    public static String savedMobile = "";
    public static String savedCity = "";
    public static String savedClinicName = "";
    public static String savedUnsn = "";
    public static String savedDivision = "";

    private String userId = "";
    private String customerName = "";
    private String clinicNameEntered = "";
    private String mobileEntered = "";
    private String dsrDate = "";
    private String nextFollowDate = "";
    private String remarksText = "";
    private String division = "";
    private String visitDetail = "";
    private String city = "";
    /**
     * Both are zero until onLocationChanged runs with a real location, and they are sent as plain
     * decimal text in either request form.
     */
    private double latitude, longitude;
    private String sledCode = "";
    private String clinicName = "";
    private String sledName = "";
    private String centerCode = "";
    private String customerCode = "";
    private String showMessage = "";
    private String locationText = "";
    private String mobile1 = "";
    private String mobile2 = "";
    private String phone1 = "";
    private String phone2 = "";
    private String email = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String pin ="";
    private String fax = "";
    private String dealer = "";
    private String website = "";
    private String tinNo = "";
    private String panNo = "";
    private String area = "";
    private String state = "";
    private String branch =  "";
    private String cityName = "";
    /**
     * Holds "1" when the create-enquiry box is checked at submit and "0" otherwise.
     */
    private String createEnquiryFlag = "";
    private String itemNameBill = "";
    private String itemId = "";
    private String itemLabel = "";
    private String productId = "";
    private String productCodeText = "";
    private String productDetailsHtml = "";
    private String selectedProductCode = "";
    private String mobile = "";
    private String contactPerson = "";
    private String baseUrl = "";

    /**
     * Grows by one bill name per row in LoadProductsTask and feeds the product suggestion adapter;
     * no shown code clears it.
     */
    private final ArrayList productNames = new ArrayList();
    /**
     * Maps a product bill name to a label of the form name<br>id. For example, "Pump" maps to
     * "Pump<br>17", and onItemClick splits that label back into name "Pump" and id "17".
     */
    private final HashMap<String, String> productInfoMap = new HashMap<>();
    private List<Address> addresses = new ArrayList<>();
    /**
     * One Timer schedules the delayed move to the next screen after a save; its tasks run on the
     * timer's own background thread, not on the UI thread.
     */
    private final Timer timer = new Timer();
    /**
     * monthOfYear is zero-based, hence the +1, and no zero padding is applied: day 5 with month
     * index 2 gives text starting "5-3-", while the default set in onCreate pads to "05-03-".
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateInput.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-"
                    + year);
        }
    };
    /**
     * Same formatting as dateSetListener, but it writes into the follow-up date field. It is
     * reached through showDialog(1) from followDateButton.
     */
    private final DatePickerDialog.OnDateSetListener nextDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            nextFollowInput.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-"
                    + year);
        }
    };

    /**
     * The dialog is not cancelable and has only the Yes button, so the user leaves it by opening
     * the system location settings screen.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, Enable It")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks that the table exists first, so clearTable is only ever called on an existing
     * temp_enq_det table.
     */
    private void clearTempEnquiry() {

        if (localDb.tableExists("temp_enq_det")) {
            localDb.clearTable("temp_enq_det");
        }

    }

    /**
     * Configures a high-accuracy request and stores it in locationRequest.
     */
    private void buildLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Yes clears the intent data, brings up the home screen and finishes this activity; No closes
     * the dialog and leaves the form as it is.
     */
    private void confirmExit() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                    }
                });

        builder.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getIntent().setData(null);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shared by both AsyncTasks and onDestroy. The null check covers a call made before any task
     * has created the dialog.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * The AutoCompleteTextView filters these bill names against the typed text; picking one fires
     * the onItemClick listener set in onCreate.
     */
    private void populateProductList() {
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, this.productNames);
        this.productCodeInput.setAdapter(adapter);
    }

    /**
     * Replays the stored lastLocation through onLocationChanged so that coordinates and address
     * are fresh before a save. If lastLocation is null, onLocationChanged has already zeroed
     * latitude, longitude and locationText before the NullPointerException, which is caught here,
     * so the save sends 0, 0 and an empty location.
     */
    private void refreshLocation() {
        try {

            onLocationChanged(lastLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extras missing from the intent leave these fields null. The values are shown in the form and
     * passed on unchanged to Enquiry or Udl_Dashboard.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        intent.getStringExtra("locate");
        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        state = intent.getStringExtra("State");
        cityName = intent.getStringExtra("city");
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
        mobile =intent.getStringExtra("mob");
        contactPerson = intent.getStringExtra("cont_person");
    }


    /**
     * Must run before readIntentExtras, because the extras then overwrite the customer fields.
     * Fields with no matching extra keep the empty strings set here.
     */
    private void clearFields() {

        sledCode = "";
        clinicName = "";
        sledName = "";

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
        branch =  "";
        cityName = "";

        requestUrl = "";
        userId = "";
        customerName = "";
        clinicNameEntered = "";
        mobileEntered = "";
        dsrDate = "";
        nextFollowDate = "";
        remarksText = "";
        division = "";
        visitDetail = "";
        city = "";
        centerCode = "";
        customerCode = "";
        showMessage = "";
        locationText = "";

        mobile = "";
        contactPerson = "";

    }

    /**
     * Returns true only when a provider is enabled and, from Android M on, both location
     * permissions are granted. Otherwise it shows the GPS dialog or opens the settings page and
     * returns false; onCreate then stops early, and onResume later restarts the activity.
     */
    private boolean checkLocationPermission() {
        if (isLocationDisabled()) {
            showGpsDisabledDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                )) {
                    // No runtime permission request is made; the user is sent to this app's
                    // details page in system settings to grant the permissions there.
                    android.widget.Toast.makeText(this,
                            "Allow Application to access your Location", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets white text, centered only from API 17 where setTextAlignment exists, then shows the
     * snackbar.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }


    /**
     * Reports disabled only when both the passive and the network provider say so. An exception
     * from either query leaves that flag false, so it counts as disabled.
     */
    private boolean isLocationDisabled() {
        boolean bGps = false;
        boolean bNetwork = false;
        LocationManager lm = null;
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            bGps = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception exGps) {
            exGps.printStackTrace();
        }
        try {
            bNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception exNet) {
            exNet.printStackTrace();
        }

        return (!bGps && !bNetwork);
    }

    /**
     * Returns at once; the outcome appears later in SaveEntryTask.onPostExecute.
     */
    private void saveEntry() {
        SaveEntryTask saveEntryTask = new SaveEntryTask(Dsr_Entry.this);
        saveEntryTask.execute();
    }

    // Encodes a query parameter value so characters such as & or # stay inside the value.
    private static String encodeParam(String value) {
        // String.valueOf turns a null field into the text null, so a missing value is sent as
        // those four letters instead of failing; UTF-8 is always available in Java, so the
        // fallback is not reached in practice.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * An inner class that reads the form values stored by the submit handler and writes
     * saveSuccess, showMessage and savedUnsn back to the activity. The constructor casts its
     * argument but does not keep it.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveEntryTask extends AsyncTask<String, String, String> {
        public SaveEntryTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {

            // The dialog is stored in the shared progressDialog field, and it is not cancelable,
            // so the form stays blocked until onPostExecute calls dismissProgress.
            progressDialog = new ProgressDialog(Dsr_Entry.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String responseText = "";
            action = "save";

            // The endpoint is resolved against baseUrl, which onCreate sets before any save can be
            // started.
            requestUrl = baseUrl + "dsrentry.jsp";

            try {
                // Above N_MR1 the entry is sent as a GET query with each text value URL-encoded;
                // for example "A & B" becomes "A+%26+B". Older SDKs send the same keys as a
                // form-encoded POST through the Apache client.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){

                requestUrl = requestUrl + "?centcode=" + encodeParam(centerCode) + "&userid=" + encodeParam(userId)
                        + "&customercode=" + encodeParam(customerCode) + "&dsrdate=" + encodeParam(dsrDate)
                        + "&division=" + encodeParam(division) + "&visitdetail=" + encodeParam(visitDetail)
                        + "&remarks=" + encodeParam(remarksText)
                        + "&nextfdate=" + encodeParam(nextFollowDate) + "&latitude=" + latitude
                        + "&longitude=" + longitude + "&location=" + encodeParam(locationText) + "&createenq="
                        + encodeParam(createEnquiryFlag) + "&itid=" + encodeParam(productId);

                StringBuilder result = new StringBuilder();
                URL url = null;
                // Encoded values contain no spaces, because URLEncoder writes them as +, so this
                // replacement affects only the unencoded parts such as the numbers.
                requestUrl = requestUrl.replaceAll(" ", "%20");
                url = new URL(requestUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                // The whole body is read line by line and joined without separators, which keeps a
                // JSON reply parseable.
                BufferedInputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(streamReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                in.close();
                streamReader.close();
                reader.close();
                responseText = result.toString();

                urlConnection.disconnect();

                }
                else {
                    // The keys and their order match the GET branch, so the server sees the same
                    // fields either way; here UrlEncodedFormEntity does the encoding.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("customercode",
                            customerCode));
                    nameValuePairs.add(new BasicNameValuePair("dsrdate", dsrDate));
                    nameValuePairs.add(new BasicNameValuePair("division", division));
                    nameValuePairs.add(new BasicNameValuePair("visitdetail",
                            visitDetail));
                    nameValuePairs.add(new BasicNameValuePair("remarks", remarksText));
                    nameValuePairs.add(new BasicNameValuePair("nextfdate",
                            nextFollowDate));
                    nameValuePairs
                            .add(new BasicNameValuePair("latitude", latitude + ""));
                    nameValuePairs.add(new BasicNameValuePair("longitude", longitude
                            + ""));
                    nameValuePairs.add(new BasicNameValuePair("location", locationText));
                    nameValuePairs.add(new BasicNameValuePair("createenq",
                            createEnquiryFlag));
                    nameValuePairs.add(new BasicNameValuePair("itid", productId));

                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    responseText = EntityUtils.toString(httpResponse.getEntity());

                }
            } catch (Exception ex) {

                // A network failure leaves responseText empty, so the JSONObject constructor below
                // throws and saveSuccess stays false.
                ex.printStackTrace();
            }

            JSONObject jsonObj = null;
            try {
                // Each key is optional: an absent or null key leaves the matching field at its
                // earlier value. On a first failed save, for example, showMessage is still "" and
                // the snackbar shows blank text.
                jsonObj = new JSONObject(responseText);

                if (!jsonObj.isNull("DsrSave")) {
                    saveSuccess = jsonObj.getBoolean("DsrSave");
                }
                if (!jsonObj.isNull("ShowMsg")) {
                    showMessage = jsonObj.getString("ShowMsg");
                }
                if (!jsonObj.isNull("Dsrunsn")) {
                    savedUnsn = jsonObj.getString("Dsrunsn");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Results travel through the activity fields rather than through the return value.
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            // Skips every UI update when the activity is already closing, for example after the
            // user pressed back during the request.
            if (isFinishing()) {
                return;
            }

            dismissProgress();

            if (saveSuccess) {

                Snackbar snackBar =Snackbar.make(findViewById(R.id.scrollView),
                        "" + showMessage, Snackbar.LENGTH_LONG);
                snackBar.setDuration(2000).show();
                styleSnackbar(snackBar);

                // Copies what was submitted into the static fields, so later screens can read the
                // last saved customer.
                savedCustomerName = "";
                savedCustomerName = customerName;
                savedCustomerCode = "";
                savedCustomerCode = customerCode;
                savedCity = "";
                savedCity = city;
                savedMobile = "";
                savedMobile = mobileEntered;
                savedClinicName = "";
                savedClinicName = clinicNameEntered;

                // Puts the values from the intent back into the visible fields.
                codeInput.setText(sledCode);
                customerInput.setText(sledName);
                clinicNameInput.setText(clinicName);
                cityInput.setText(cityName);
                mobileInput.setText(mobile1);

                // The checkbox is read again at this point rather than through createEnquiryFlag,
                // so it reflects the box's state when the reply arrives.
                if (createEnquiryBox.isChecked()) {
                    // After 2500 ms, letting the success message show, it opens Enquiry with the
                    // user id, the center code and every customer extra, then finishes this
                    // activity.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intentDsr = new Intent(Dsr_Entry.this,
                                    Enquiry.class);
                            intentDsr.putExtra("code", userId);
                            intentDsr.putExtra("centcode", centerCode);
                            intentDsr.putExtra("sledname", sledName);
                            intentDsr.putExtra("sledcode", sledCode);
                            intentDsr.putExtra("ClinicName", clinicName);
                            intentDsr.putExtra("State", state);
                            intentDsr.putExtra("city", cityName);
                            intentDsr.putExtra("branch", branch);
                            intentDsr.putExtra("area", area);
                            intentDsr.putExtra("add1",address1);
                            intentDsr.putExtra("add2", address2);
                            intentDsr.putExtra("add3", address3);
                            intentDsr.putExtra("mob1", mobile1);
                            intentDsr.putExtra("mob2", mobile2);
                            intentDsr.putExtra("phone1", phone1);
                            intentDsr.putExtra("phone2", phone2);
                            intentDsr.putExtra("email", email);
                            intentDsr.putExtra("pin", pin);
                            intentDsr.putExtra("fax", fax);
                            intentDsr.putExtra("website",website);
                            intentDsr.putExtra("tinno", tinNo);
                            intentDsr.putExtra("panno", panNo);
                            intentDsr.putExtra("dealer", dealer);
                            intentDsr.putExtra("mob", mobile);
                            intentDsr.putExtra("cont_person", contactPerson);
                            startActivity(intentDsr);
                            finish();

                            // savedDivision is set only on this route, and only after finish has
                            // been called.
                            savedDivision = "";
                            savedDivision = division;
                        }
                    }, 2500);
                } else {
                    // When no enquiry is wanted, it returns to Udl_Dashboard after the same 2500
                    // ms delay with the same extras.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intentDash = new Intent(Dsr_Entry.this,
                                   Udl_Dashboard.class);
                            intentDash.putExtra("code", userId);
                            intentDash.putExtra("centcode", centerCode);
                            intentDash.putExtra("sledname", sledName);
                            intentDash.putExtra("sledcode", sledCode);
                            intentDash.putExtra("ClinicName", clinicName);
                            intentDash.putExtra("State", state);
                            intentDash.putExtra("city", cityName);
                            intentDash.putExtra("branch", branch);
                            intentDash.putExtra("area", area);
                            intentDash.putExtra("add1",address1);
                            intentDash.putExtra("add2", address2);
                            intentDash.putExtra("add3", address3);
                            intentDash.putExtra("mob1", mobile1);
                            intentDash.putExtra("mob2", mobile2);
                            intentDash.putExtra("phone1", phone1);
                            intentDash.putExtra("phone2", phone2);
                            intentDash.putExtra("email", email);
                            intentDash.putExtra("pin", pin);
                            intentDash.putExtra("fax", fax);
                            intentDash.putExtra("website",website);
                            intentDash.putExtra("tinno", tinNo);
                            intentDash.putExtra("panno", panNo);
                            intentDash.putExtra("dealer", dealer);
                            intentDash.putExtra("mob", mobile);
                            intentDash.putExtra("cont_person", contactPerson);
                            startActivity(intentDash);
                            finish();
                        }
                    }, 2500);
                }
            } else {

                // The failure message stays up for 4000 ms, and the form keeps its values so the
                // user can submit again.
                Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView),
                                "" + showMessage, Snackbar.LENGTH_LONG);
                snackBar.setDuration(4000).show();
                styleSnackbar(snackBar);
            }
            super.onPostExecute(file_url);
        }

    }

    /**
     * Passes the user id, the center code and every customer extra to the dashboard, so it can
     * reopen the same customer, then finishes this activity.
     */
    private void goToDashboard() {
        Intent intentHome = new Intent(Dsr_Entry.this,
                Udl_Dashboard.class);
        intentHome.putExtra("code", userId);
        intentHome.putExtra("centcode", centerCode);
        intentHome.putExtra("sledname", sledName);
        intentHome.putExtra("sledcode", sledCode);
        intentHome.putExtra("ClinicName", clinicName);
        intentHome.putExtra("State", state);
        intentHome.putExtra("city", cityName);
        intentHome.putExtra("add1",address1);
        intentHome.putExtra("add2", address2);
        intentHome.putExtra("add3", address3);
        intentHome.putExtra("mob1", mobile1);
        intentHome.putExtra("branch", branch);
        intentHome.putExtra("area", area);
        intentHome.putExtra("mob2", mobile2);
        intentHome.putExtra("phone1", phone1);
        intentHome.putExtra("phone2", phone2);
        intentHome.putExtra("email", email);
        intentHome.putExtra("pin", pin);
        intentHome.putExtra("fax", fax);
        intentHome.putExtra("website",website);
        intentHome.putExtra("tinno", tinNo);
        intentHome.putExtra("panno", panNo);
        intentHome.putExtra("dealer", dealer);
        intentHome.putExtra("cont_person", contactPerson);
        intentHome.putExtra("mob", mobile);
        startActivity(intentHome);
        Dsr_Entry.this.finish();
    }

    /**
     * Intentionally empty; no work depends on the GoogleApiClient connection state.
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
     * Back never simply pops this screen: it clears any temporary enquiry rows and then always
     * navigates to the dashboard.
     */
    @Override
    public void onBackPressed() {
        if (localDb.hasRows("temp_enq_det")) {
            clearTempEnquiry();
        }
        goToDashboard();
    }

    /**
     * The order matters: fields are reset, the extras are read, and the local database is opened
     * before clearTempEnquiry uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsr_entry_sale);

        clearFields();
        readIntentExtras();
        localDb = new LocalDbHelper(getApplicationContext());
        clearTempEnquiry();

        ActionBar actionBar = getSupportActionBar();
        // Shows the home area, the title and the custom actionbar layout together, without an up
        // arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // Status bar coloring needs Lollipop or newer, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Returning here leaves every view field null. onResume uses a null submitButton as the
        // sign that this setup was skipped and restarts the activity once location access is
        // available.
        if (!checkLocationPermission()) {
            return;
        }

        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDashboard();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmExit();
                return;
            }
        });

        // The user and center identity come from static fields on Login, which are expected to be
        // set before this screen opens.
        userId = Login.userId;
        centerCode  = Login.centCode;
        baseUrl = "https://erp.example/portal/mobileapp/";

        codeInput = findViewById(R.id.edttxt_code);
        clinicNameInput = findViewById(R.id.edttxt_clname);
        customerInput = findViewById(R.id.edttxt_cust);
        mobileInput = findViewById(R.id.edttxt_mobile);
        cityInput = findViewById(R.id.edttxt_city);
        dateInput = findViewById(R.id.edttxt_date);
        remarksInput = findViewById(R.id.edttxt_remarks);
        nextFollowInput = findViewById(R.id.edttxt_next_fol);
        productNameInput = findViewById(R.id.edttxt_enq_pro_name);
        productIdInput = findViewById(R.id.edttxt_enq_pro_id);
        productIdInput.setVisibility(View.GONE);
        productCodeInput = findViewById(R.id.edttxt_enq_pro_code);

        divisionSpinner = findViewById(R.id.spin_division);
        visitDetailSpinner = findViewById(R.id.spin_vdetail);
        createEnquiryBox = findViewById(R.id.chk_dsr_enq);

        Button searchButton = findViewById(R.id.searchbtn);
        submitButton = findViewById(R.id.submitbtn);
        mobileButton = findViewById(R.id.mobileNo);

        // The customer fields come only from the intent and are read-only. The follow-up date
        // changes only through its picker.
        codeInput.setEnabled(false);
        clinicNameInput.setEnabled(false);
        customerInput.setEnabled(false);
        mobileInput.setEnabled(false);
        cityInput.setEnabled(false);
        nextFollowInput.setEnabled(false);

        // The product fields stay hidden until a visit detail containing Demo is selected.
        productCodeInput.setVisibility(View.GONE);
        productNameInput.setVisibility(View.GONE);

        codeInput.setText(sledCode);
        customerInput.setText(sledName);
        clinicNameInput.setText(clinicName);
        cityInput.setText(cityName);
        mobileInput.setText(mobile1);

        // The field is always empty here, so loadProducts always runs. Because the task is
        // asynchronous, suggestions become available only after its onPostExecute.
        if (productCodeInput.length() == 0) {
            loadProducts();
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

        // Looks up the chosen bill name in productInfoMap and splits the stored label on "<br>".
        // For example, "Pump<br>17" fills the name "Pump" and the hidden id "17", and that id is
        // later sent as itid.
        productCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedProductCode = String.valueOf(productCodeInput.getText());
                productDetailsHtml = productInfoMap.get(selectedProductCode);
                if (productDetailsHtml != null && productDetailsHtml.length() > 0) {
                    String[] itemDetails = productDetailsHtml.split("<br>");
                    productCodeInput.setText(selectedProductCode);
                    productNameInput.setText("" + itemDetails[0]);
                    productIdInput.setText("" + itemDetails[1]);
                }

            }
        });

        // Starts with an empty product id, so a demo visit fails validation until a suggestion is
        // picked.
        productNameInput.setText("");
        productIdInput.setText("");

        // Both dates default to today in zero-padded day-month-year form, so the follow-up date is
        // never empty unless the field is changed otherwise.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String defaultDate = df.format(new Date());
        dateInput.setText(defaultDate);
        nextFollowInput.setText(defaultDate);

        dateInput.setEnabled(false);

        ImageButton dateButton = findViewById(R.id.date_cal);
        followDateButton = findViewById(R.id.f_date_cal);

        // The calendar is read once; later picker dialogs open on this date no matter what the
        // fields show.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // The placeholder takes position 0, which the submit check treats as nothing selected; the
        // list comes from the local database.
        divisionList = localDb.getDivisionCodes();
        divisionList.add(0, "Select Division*");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, divisionList);
        divisionSpinner.setAdapter(adapter);

        // Same placeholder rule for the visit details, also loaded from the local database.
        visitDetailList = localDb.getVisitNames();
        visitDetailList.add(0, "Select Visit Detail*");
        visitDetailAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, visitDetailList);
        visitDetailSpinner.setAdapter(visitDetailAdapter);
        visitDetailAdapter.notifyDataSetChanged();

        // Reveals the product fields when the selection contains "Demo" or "DEMO"; choosing
        // another item afterwards does not hide them again.
        visitDetailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                visitDetail = "";
                visitDetail = visitDetailSpinner.getSelectedItem().toString().trim();

                if (visitDetail.contains("Demo") || visitDetail.contains("DEMO")) {
                    productCodeInput.setVisibility(View.VISIBLE);
                    productNameInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Checks run in order: network first, then location providers, then mandatory fields, then
        // the demo product, before the location refresh and the save.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkChecker.getInstance(Dsr_Entry.this).isConnected()) {
                    if (isLocationDisabled()) {
                        showGpsDisabledDialog();
                    } else {
                        customerCode = codeInput.getText().toString().trim();
                        clinicNameEntered = clinicNameInput.getText().toString()
                                .trim();
                        customerName = customerInput.getText().toString().trim();
                        mobileEntered = mobileInput.getText().toString().trim();
                        city = cityInput.getText().toString().trim();
                        // The division's display text is sent, while its position is used only for
                        // the placeholder check.
                        division = divisionSpinner.getSelectedItem().toString();
                        int divStatus = divisionSpinner.getSelectedItemPosition();
                        dsrDate = dateInput.getText().toString().trim();
                        visitDetail = visitDetailSpinner.getSelectedItem().toString().trim();
                        int visitStatus = visitDetailSpinner.getSelectedItemPosition();
                        remarksText = remarksInput.getText().toString().trim();
                        nextFollowDate = nextFollowInput.getText().toString().trim();


                        if (createEnquiryBox.isChecked()) {
                            createEnquiryFlag = "1";
                        } else {
                            createEnquiryFlag = "0";
                        }
                        productId = "";
                        productId = productIdInput.getText().toString().trim();


                        // Requires a customer code, real selections in both spinners past position
                        // 0, and a follow-up date.
                        if (customerCode.trim().length() == 0 ||
                                divStatus == 0 ||
                                visitStatus == 0 ||
                                nextFollowDate.trim().length() == 0) {

                            final Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView),
                                            "Please fill in the MANDATORY FIELDS", Snackbar.LENGTH_LONG);
                            snackBar.setDuration(3000).show();
                            styleSnackbar(snackBar);

                        }
                        else {
                            try {

                                // Only a visit detail equal to "For Demo", ignoring case, also
                                // needs a product id; any other text containing Demo skips that
                                // check.
                                if (visitDetail.equalsIgnoreCase("For Demo")) {
                                    if (productId.length() <= 0) {

                                        Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView),
                                                        "Please fill in the MANDATORY FIELDS", Snackbar.LENGTH_LONG);
                                        snackBar.setDuration(3000).show();
                                        styleSnackbar(snackBar);
                                        return;
                                    }
                                    // join makes the UI thread wait while the geocoder lookup
                                    // runs, so latitude, longitude and locationText are set before
                                    // SaveEntryTask reads them.
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            refreshLocation();
                                        }
                                    };
                                    t.start();
                                    t.join();
                                    saveEntry();

                                } else {
                                    // Same refresh-then-save order for visits that need no
                                    // product.
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            refreshLocation();
                                        }
                                    };
                                    t.start();
                                    t.join();
                                    saveEntry();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {

                    // When there is no network, nothing is read or sent; only this message
                    // appears.
                    final Snackbar snackBar = Snackbar
                            .make(findViewById(R.id.scrollView),
                                    "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackBar.setDuration(3000).show();
                    styleSnackbar(snackBar);
                }
            }
        });

        followDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Id 1 reaches the follow-up branch of onCreateDialog; showDialog reuses the
                // dialog it created for that id.
                showDialog(1);
            }
        });
        mobileButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the dialer prefilled with the shown mobile number. It does not place a
                // call, so no call permission is needed.
                String phoneNo = "tel:" + mobileInput.getText().toString().trim();
                Intent intent=new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneNo));
                startActivity(intent);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        buildLocationRequest();

        new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // This manager is also the one that onDestroy unsubscribes from.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // When neither permission is granted, the method returns before subscribing, so
        // lastLocation and geocoder stay null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Passive updates only arrive when another app or service requests a location; they are
        // limited to at most one per second and one per metre of movement. The last known fix,
        // which may be null, seeds lastLocation for refreshLocation.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    /**
     * Id 0 gives the visit date picker and any other id gives the follow-up picker. Both open on
     * the date captured in onCreate.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0)
            return new DatePickerDialog(this, this.dateSetListener, this.year,
                    this.month, this.dayOfMonth);

        return new DatePickerDialog(this, this.nextDateSetListener, this.year,
                this.month, this.dayOfMonth);

    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops a still-showing progress dialog from outliving the window, and
        // removing updates stops callbacks into a destroyed activity.
        dismissProgress();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackPressed, so the same clear-and-go-to-dashboard
        // path runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            lastLocation = location;
            // The values are reset first, so a failure partway through never leaves the old
            // address next to new coordinates.
            latitude = 0;
            longitude = 0;
            locationText = "";
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Asks for one address; an IOException, for example when the geocoding service is
            // unreachable, is caught below and leaves locationText empty.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // Joins the first three address lines with commas. getAddressLine returns null
                // past the last line, so a one-line address "X" becomes "X,null,null".
                locationText = address.getAddressLine(0) + ","
                        + address.getAddressLine(1) + ","
                        + address.getAddressLine(2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String str) {

    }

    @Override
    public void onProviderEnabled(String str) {
        // Only informs the user; the activity needs no action, since the submit handler checks the
        // providers again each time.
        Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView),
                "GPS turned ON", Snackbar.LENGTH_LONG);
        snackBar.setDuration(3000).show();
        styleSnackbar(snackBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when onCreate stopped early, which leaves submitButton null, and location
        // is now both enabled and granted.
        if (submitButton == null && !isLocationDisabled()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startActivity(getIntent()); // onCreate stopped for the location; the user has since allowed it
            finish();
        }
    }

    @Override
    public void onStatusChanged(String str, int statusCode, Bundle extras) {

        // Only a notice; no location state is changed here.
        Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Provider Status Changed",
                Snackbar.LENGTH_LONG);
        snackBar.setDuration(3000).show();
        styleSnackbar(snackBar);

    }

    /**
     * Returns at once; the suggestions are filled in LoadProductsTask.onPostExecute.
     */
    private void loadProducts() {
        LoadProductsTask loadProductsTask = new LoadProductsTask(Dsr_Entry.this);
        loadProductsTask.execute();
    }

    /**
     * An inner class that fills productNames and productInfoMap for the product suggestion field,
     * using the same progress dialog field as SaveEntryTask.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadProductsTask extends AsyncTask<String, String, String> {

        public LoadProductsTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Dsr_Entry.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String responseText = "";
            // Lists equipment items with flag=0 for this center and user; here the query values
            // are appended without encodeParam.
            String requestUrl2 = baseUrl + "stock_master_equipment.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requestUrl2 = requestUrl2 + "?flag=0&centcode=" + centerCode
                            + "&userid=" + userId;

                    StringBuilder result = new StringBuilder();
                    URL url = null;
                    requestUrl2 = requestUrl2.replaceAll(" ", "%20");
                    url = new URL(requestUrl2);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    InputStreamReader streamReader = new InputStreamReader(in);

                    BufferedReader reader = new BufferedReader(streamReader);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    in.close();
                    in.close();
                    streamReader.close();
                    reader.close();
                    responseText = result.toString();
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));

                    requestUrl2 = requestUrl2.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl2);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    responseText = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            JSONArray jsonArray = null;
            try {
                // An empty or failed reply makes the JSONArray constructor throw, which leaves the
                // lists as they were; an empty array also leaves productInfoMap untouched.
                jsonArray = new JSONArray(responseText);
                final int count = jsonArray.length();
                itemNames = new String[count];
                if (count > 0) {
                    productInfoMap.clear();
                    // itemNameBill and itemId are activity fields, so a row that lacks ItName or
                    // ItId reuses the previous row's value for the label.
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        if (!jsonObj.isNull("ItCode")) {
                            itemDetails.itCode = jsonObj.getString("ItCode");
                            itemCode = jsonObj.getString("ItCode");
                        }
                        if (!jsonObj.isNull("ItName")) {
                            itemDetails.itName = jsonObj.getString("ItName");
                            itemNameBill = jsonObj.getString("ItNameBill");
                        }
                        if (!jsonObj.isNull("ItId")) {
                            itemDetails.itId = jsonObj.getString("ItId");
                            itemId = jsonObj.getString("ItId");
                        }
                        if (!jsonObj.isNull("ItNameBill")) {
                            itemDetails.itemNameBill = jsonObj.getString("ItNameBill");
                        }

                        // Example: ItNameBill "Pump" with ItId "17" adds "Pump" to the list and
                        // maps it to "Pump<br>17"; a repeated bill name replaces the earlier map
                        // entry but is listed twice.
                        itemLabel = itemNameBill + "<br>" + itemId;
                        productNames.add(itemDetails.itemNameBill);
                        productInfoMap.put(itemNameBill, itemLabel);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            if (isFinishing()) {
                return;
            }

            dismissProgress();

            // The adapter is set only when at least one product was read, so a failed load leaves
            // the field without suggestions.
            if (productNames != null && productNames.size() > 0) {
                populateProductList();
            }
            super.onPostExecute(file_url);
        }

    }

}
