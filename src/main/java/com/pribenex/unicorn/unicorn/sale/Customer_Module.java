/*
 * Lets a field user search for, create and edit a customer record, attach a camera photo and the
 * device's location, and send it to the server. onCreate binds the form and fills the ledger,
 * city, state, branch and area pickers from the local database. It then preloads the current
 * customer from the launching Intent's extras. Saving needs a fixed order: capture a photo, press
 * upload to Base64-encode it into imageString (which reveals submit), then submit, which validates
 * the form and runs SaveCustomerTask. Searching runs SearchCustomerTask and hands any matches to
 * the results screen. Both tasks share one progressDialog, and openDashboard forwards the current
 * customer under the same extra keys readIntentExtras reads.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.searching.Search_CustMst_DsrEntry;

import db.LocalDbHelper;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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
 * Activity that also listens for platform location updates and Play services connection callbacks;
 * those callbacks write latitude, longitude and location, and the save request reads them.
 */
public class Customer_Module extends AppCompatActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Temporary JPEG made for the FileProvider capture path; the camera app writes the photo into
     * it.
     */
    private File file = null;
    /**
     * Receives mainledger's code after a successful save and is cleared by the add button.
     */
    private String ledgercode;
    private String selected;

    /**
     * Fused location request built by createLocationRequest before the client is built, and later
     * used by startLocationUpdates.
     */
    private LocationRequest mLocationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * Coordinates updated by onLocationChanged and onConnected; they stay 0.0 until a fix arrives
     * and are sent as text in the save request.
     */
    private double latitude;
    private double longitude;
    private LocationManager mLocationManager;
    /**
     * Result of reverse geocoding in onLocationChanged; only its first entry is read.
     */
    private List<Address> addressList = new ArrayList<>();
    /**
     * Created at the end of onCreate, and only when a location permission is already granted.
     */
    private Geocoder geocoder;

    /**
     * Request codes that tell onActivityResult which capture path ran: the first reads the photo
     * back through photoUri, the second through photoUrl.
     */
    private final int REQUEST_IMAGE_CAPTURE_ANDROID6 = 1, REQUEST_IMAGE_CAPTURE = 2;

    /**
     * Bounding box for scale(): the photo is resized to fit inside 900 by 900 pixels, keeping its
     * aspect ratio.
     */
    private static final int MAX_WIDTH = 900;
    private static final int MAX_HEIGHT = 900;

    /**
     * Local database helper that feeds the picker lists and the ledger and city lookups.
     */
    private LocalDbHelper mydb;
    /**
     * Reassigned from mydb.getWritableDatabase() by every lookup.
     */
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Each spinner list starts with a "Select ..." header row, and the submit check treats
     * position 0 as no choice made.
     */
    private Spinner spnled, spn_area, spn_branch, spn_state;
    private Button btn_search, sbmt, up, cap, addbtn;
    private EditText edsearch, cust_code, cont_person, edcust_name, edclinic_name, edmobile,
            edmobile2, edpho, edpho2, edemail, edaddline1, edaddline2, edaddline3, edpincode,
            edfax, edwebsite, edtin, edpan, edt_dealer, mobile_no;
    /**
     * Free-text city field with suggestions from the local city list; picking a suggestion refills
     * the state, branch and area lists.
     */
    private AutoCompleteTextView city;
    /**
     * Adapters over the very list objects held in state and area, so those lists must be changed
     * in place rather than replaced for the spinners to follow.
     */
    private ArrayAdapter<String> adapterSt, adapterAr;

    private Uri photoUrl;
    /**
     * content Uri from FileProvider handed to the camera on API 23 and up.
     */
    private Uri photoUri;

    /**
     * Backing lists for the pickers, each given a header at index 0 in onCreate; state, area and
     * branchList are cleared and refilled in place when a city is picked.
     */
    private ArrayList<String> ledgerNames;
    private ArrayList<String> branchList;
    private ArrayList<String> citylist;
    private ArrayList<String> area;
    private ArrayList<String> state;

    // Values collected from the form for saving
    private String sledcode_mod = "", mainledger = "", dealer_mod = "", x_sledname = "", x_clinicname = "",
            mobile1_mod = "", mobile2_mod = "", phone1_mod = "", phone2_mod = "", email_mod = "",
            address1_mod = "", address2_mod = "", address3_mod = "", pin_mod = "", fax_mod = "",
            website_mod = "", tinno_mod = "", panno_mod = "", area_mod = "", state_mod = "",
            branch_mod = "", city_mod = "", scp = "", smob = "";

    /**
     * userId is overwritten from Login in onCreate; searchText is the trimmed search box text,
     * captured on the UI thread before the search runs in the background.
     */
    private String userId = "", searchText = "";

    // Values of the current customer, passed between screens
    private String sledcode = "", sledname = "", clinicname = "", mobile1 = "", mobile2 = "",
            phone1 = "", phone2 = "", email = "", address1 = "", address2 = "", address3 = "",
            pin = "", fax = "", website = "", tin = "", panno = "", area7 = "", state7 = "",
            branch = "", city7 = "", dealer = "", savedcon = "", savedMob = "";

    /**
     * imageString holds the Base64 photo and must be non-empty before submit will save; result
     * holds the raw save answer parsed in onPostExecute; saveUrl is derived from baseurl in
     * onCreate.
     */
    private String centcode = "", selected_value = "", responseMessage = "", responseSledCode = "",
            location = "", imageString = "", result = "", baseurl = "", saveUrl = "";

    /**
     * scaledBitmap is what the upload button encodes, so onActivityResult must set it first; the
     * upload button stays hidden until then.
     */
    private Bitmap originalBitmap, scaledBitmap;

    /**
     * Only its length is used: null means no search answer has been parsed yet, and length 0 means
     * the last search found no matches.
     */
    private String[] searchResults;
    private ImageView iv_cust_photo;

    /**
     * Prefix for the photo file, built once in onCreate from the current day, month, year, hour
     * and minute.
     */
    private String imageFileName = "";

    private Calendar calendar;
    private int day, month, year, hour, minute;

    /**
     * Selected spinner positions read by the submit handler; 0 means a header row is still chosen.
     */
    private int ledgerPosition, branchPosition, statePosition, areaPosition;

    /**
     * Set by SaveCustomerTask from the server's success flag; stays false whenever the answer
     * cannot be parsed.
     */
    private boolean recordSaved = false;
    /**
     * Final, so each search clears and refills it in place instead of replacing it; its contents
     * go to the results screen as an extra.
     */
    private final ArrayList<EnquiryItem> arrList_enquiry = new ArrayList<>();

    /**
     * Shared by both background tasks: each replaces it in onPreExecute, and closeprogressbar
     * dismisses whichever one is current.
     */
    private ProgressDialog progressDialog;

    private Button homeButton;
    private Button exitButton;

    /**
     * Offers to open the system location settings. Yes launches the settings screen over this
     * activity, and No just closes the dialog. The dialog is not cancelable, so one of the two
     * buttons must be pressed.
     */
    private void showGpsDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Creates a new empty .jpg in the app's own external Pictures directory, with imageFileName as
     * prefix. createTempFile adds generated characters, so repeated captures get distinct files.
     * Throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {
        File image = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing when no dialog exists yet or it is already gone, so onDestroy and both tasks
     * can call it at any time.
     */
    private void closeprogressbar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Confirms leaving the app. The positive button is labelled No and only closes the dialog; the
     * negative button, labelled Yes, exits.
     */
    private void are_you_sure_to_exit() {

        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(R.string.app_name);
        alt_bld.setMessage("Do you want to exit ?");
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alt_bld.setCancelable(true);
            }
        });
        alt_bld.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0,
                                        int arg1) {
                        // Clears this activity's Intent data, brings up the launcher home screen,
                        // then finishes this activity.
                        getIntent().setData(null);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Customer_Module.this.finish();
                    }
                });
        AlertDialog create = alt_bld.create();
        create.show();
    }


    /**
     * Capture path for API 23 and up. It returns without any message when the camera permission is
     * missing, so the user must grant the request made in onCreate and press capture again. It
     * also does nothing when no camera app can handle the Intent. The authority string must match
     * the app's declared FileProvider, or getUriForFile throws.
     */
    private void takePictureWithProvider() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                file = createImageFile();
                if (file != null) {
                    photoUri = FileProvider.getUriForFile(this, "com.pribenex.unicorn.unicorn.service_detail.fileprovider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The result comes back to onActivityResult under
                    // REQUEST_IMAGE_CAPTURE_ANDROID6, where the photo is read from photoUri.
                    this.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_ANDROID6);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Capture path for API 22 and below: the camera writes straight into a Pictures/Unicorn file,
     * whose Uri is kept in photoUrl for onActivityResult.
     */
    private void takePictureToFile() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUrl = Uri.fromFile(getUnicornImageFile());

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl);
        this.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }


    /**
     * Loads the captured photo, shows it, shrinks it with scale() and reveals the upload button. A
     * low-memory report first triggers onTrimMemory. Any failure, such as an unreadable photo,
     * shows a "Failed to load" toast and leaves the upload button as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getMemoryInfo();

        if (getMemoryInfo().lowMemory) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            onTrimMemory(TRIM_MEMORY_COMPLETE);
            // Only a debuggable app may clear its heap watch limit (API 23 on); elsewhere the call throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                manager.clearWatchHeapLimit();
            }
        }
        try {

            if (requestCode == REQUEST_IMAGE_CAPTURE_ANDROID6 && resultCode == RESULT_OK) {

                // The full-size bitmap is shown first and then replaced by the scaled copy; only
                // scaledBitmap is encoded later.
                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                iv_cust_photo.setImageBitmap(originalBitmap);
                scaledBitmap = scale(originalBitmap);
                iv_cust_photo.setImageBitmap(scaledBitmap);

                iv_cust_photo.setVisibility(View.VISIBLE);
                up.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE_ANDROID6 && resultCode == RESULT_CANCELED) {

                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                iv_cust_photo.setImageBitmap(originalBitmap);
                scaledBitmap = scale(originalBitmap);
                iv_cust_photo.setImageBitmap(scaledBitmap);

                iv_cust_photo.setVisibility(View.VISIBLE);
                up.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

                // notifyChange tells content observers that the data behind this Uri changed
                // before it is read back.
                Uri imageUri = photoUrl;

                try {
                    getContentResolver().notifyChange(imageUri, null);

                    Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                    iv_cust_photo.setImageBitmap(mBitmap);

                    scaledBitmap = scale(mBitmap);

                    iv_cust_photo.setImageBitmap(scaledBitmap);
                    iv_cust_photo.setVisibility(View.VISIBLE);
                    up.setVisibility(View.VISIBLE);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(Customer_Module.this, "Failed to load", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Scales by the smaller of the two ratios so both sides fit the 900 box. For 3000x4000 the
     * ratios are 0.3 and 0.225, so 0.225 gives 675x900. A 600x400 image gets ratio 1.5 and grows
     * to 900x600, since the ratio is never capped at 1. The final true turns on filtering while
     * resizing.
     */
    private static Bitmap scale(Bitmap realImage) {
        float ratio = Math.min(
                (float) MAX_WIDTH / realImage.getWidth(),
                (float) MAX_HEIGHT / realImage.getHeight());

        int width = Math.round(realImage.getWidth() * ratio);
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, true);
    }


    /**
     * Fresh snapshot of system memory; lowMemory is true when the system considers itself low on
     * memory.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Compresses to JPEG at quality 100 in memory; these bytes become the Base64 imageString.
     */
    private byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Returns Pictures/Unicorn/<imageFileName>.jpg in public external storage, creating the folder
     * first, or null if the folder cannot be made. imageFileName is fixed in onCreate and no
     * random part is added, so every call within one activity instance returns the same path.
     */
    private File getUnicornImageFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Unicorn");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        return new File(mediaStorageDir.getPath() + File.separator
                + imageFileName + ".jpg");
    }

    /**
     * Back always goes to the dashboard, carrying the current customer, instead of popping the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        openDashboard();
    }

    /**
     * Copies the current customer from the launching Intent into the plain fields. A missing extra
     * yields null. onCreate guards state7, branch and area7 against null, and setText shows the
     * other null values as empty text.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        intent.getStringExtra("locate");
        sledname = intent.getStringExtra("sledname");
        sledcode = intent.getStringExtra("sledcode");
        clinicname = intent.getStringExtra("ClinicName");
        state7 = intent.getStringExtra("State");
        city7 = intent.getStringExtra("city");
        address1 = intent.getStringExtra("add1");
        address2 = intent.getStringExtra("add2");
        address3 = intent.getStringExtra("add3");
        mobile1 = intent.getStringExtra("mob1");
        branch = intent.getStringExtra("branch");
        area7 = intent.getStringExtra("area");
        mobile2 = intent.getStringExtra("mob2");
        email = intent.getStringExtra("email");
        phone1 = intent.getStringExtra("phone1");
        phone2 = intent.getStringExtra("phone2");
        email = intent.getStringExtra("email");
        website = intent.getStringExtra("website");
        tin = intent.getStringExtra("tinno");
        panno = intent.getStringExtra("panno");
        pin = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");


        // Contact person and their mobile arrive under cont_person and mob, the same keys
        // openDashboard writes.
        savedMob = intent.getStringExtra("mob");
        savedcon = intent.getStringExtra("cont_person");
    }

    /**
     * Resets the form values, the current-customer values, the identifiers and the server replies
     * to empty strings. onCreate calls it just before readIntentExtras, so the extras decide what
     * the form shows.
     */
    private void clearFormFields() {
        sledcode_mod = "";
        mainledger = "";
        dealer_mod = "";
        x_sledname = "";
        x_clinicname = "";
        mobile1_mod = "";
        mobile2_mod = "";
        phone1_mod = "";
        phone2_mod = "";
        email_mod = "";
        address1_mod = "";
        address2_mod = "";
        address3_mod = "";
        pin_mod = "";
        fax_mod = "";
        website_mod = "";
        tinno_mod = "";
        panno_mod = "";
        area_mod = "";
        state_mod = "";
        branch_mod = "";
        city_mod = "";
        userId = "";
        searchText = "";
        sledcode = "";
        sledname = "";
        clinicname = "";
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
        website = "";
        tin = "";
        panno = "";
        area7 = "";
        state7 = "";
        branch = "";
        city7 = "";
        dealer = "";
        centcode = "";
        selected_value = "";
        responseMessage = "";
        responseSledCode = "";
        location = "";

        savedcon = "";
        savedMob = "";
    }

    /**
     * Below API 23 these permissions are granted at install time, so nothing is asked. When either
     * is missing, both are requested together. The outcome is not awaited here, so the capture
     * path checks the camera permission again.
     */
    private void requestCameraPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(Customer_Module.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Makes the text white and, on API 17 and up, centred, then shows the bar; callers build the
     * bar and call this last.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * True only when both the passive and the network provider report disabled; a provider whose
     * check throws counts as disabled. When this is true, the submit handler shows the settings
     * dialog instead of saving.
     */
    private boolean isLocationProviderDisabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return !gps_enabled && !network_enabled;
    }

    /**
     * Starts the save on a background thread. All inputs must already be copied into the *_mod
     * fields, scp, smob and mainledger, because the task reads those fields and not the views.
     */
    private void saveCustomer() {

        SaveCustomerTask saveCustomerTask = new SaveCustomerTask(this);
        saveCustomerTask.execute();
    }

    /**
     * Inner, non-static task so it can read and write the activity's fields; the lint warning
     * about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveCustomerTask extends AsyncTask<Void, Void, String> {

        /**
         * The context is cast to Activity, so it must be one; nothing is kept from it.
         */
        public SaveCustomerTask(Context context) {
            Activity activity = (Activity) context;

        }

        /**
         * Shows a modal progress dialog that touch and back cannot close; onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Customer_Module.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog
                    .setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();


            nvp.add(new BasicNameValuePair("centcode", centcode));
            nvp.add(new BasicNameValuePair("userid", userId));
            nvp.add(new BasicNameValuePair("mainledger", mainledger));
            nvp.add(new BasicNameValuePair("customercode", sledcode_mod));
            nvp.add(new BasicNameValuePair("dealercode", dealer_mod));
            nvp.add(new BasicNameValuePair("customername", x_sledname));
            nvp.add(new BasicNameValuePair("clinicname", x_clinicname));
            nvp.add(new BasicNameValuePair("mobile1", mobile1_mod));
            nvp.add(new BasicNameValuePair("mobile2", mobile2_mod));
            nvp.add(new BasicNameValuePair("phone1", phone1_mod));
            nvp.add(new BasicNameValuePair("phone2", phone2_mod));
            nvp.add(new BasicNameValuePair("email", email_mod));
            nvp.add(new BasicNameValuePair("address1", address1_mod));
            nvp.add(new BasicNameValuePair("address2", address2_mod));
            nvp.add(new BasicNameValuePair("address3", address3_mod));
            nvp.add(new BasicNameValuePair("city", city_mod));
            nvp.add(new BasicNameValuePair("branch", branch_mod));
            nvp.add(new BasicNameValuePair("state", state_mod));
            nvp.add(new BasicNameValuePair("pin", pin_mod));
            nvp.add(new BasicNameValuePair("fax", fax_mod));
            nvp.add(new BasicNameValuePair("area", area_mod));
            nvp.add(new BasicNameValuePair("tinno", tinno_mod));
            nvp.add(new BasicNameValuePair("website", website_mod));
            nvp.add(new BasicNameValuePair("panno", panno_mod));
            // Coordinates are sent as Java double text, for example 0.0 when no fix has arrived
            // yet.
            nvp.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
            nvp.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
            nvp.add(new BasicNameValuePair("location", location));
            nvp.add(new BasicNameValuePair("imagestring", imageString));
            nvp.add(new BasicNameValuePair("contact_per", scp));
            nvp.add(new BasicNameValuePair("contact_per_mobile", smob));

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(saveUrl);
                httpPost.setEntity(new UrlEncodedFormEntity(nvp));
                HttpResponse response = httpClient.execute(httpPost);
                result = "";
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            return "Success";
        }

        @Override
        protected void onPostExecute(String resultquery) {

            if (Customer_Module.this.isFinishing()) {
                return;
            }

            closeprogressbar();
            recordSaved = false;
            responseMessage = "Record Not Saved"; // unless the answer brings its own message
            // Parts after the ':' separators hold the message, the new customer code and the success flag
            String[] result1 = result.split(":");
            if (result1.length > 0) {
                for (int i = 0; i < result1.length; i++) {
                    if (i == 1) {
                        String[] messagesplit = result1[1].split(",");
                        responseMessage = messagesplit[0].substring(1, messagesplit[0].length() - 1);
                    } else if (i == 2) {
                        String[] messagesplit = result1[2].split(",");
                        responseSledCode = messagesplit[0].substring(1, messagesplit[0].length() - 1);
                    } else if (i == 3) {
                        // Drops only the final character, the closing brace in the example above,
                        // then compares ignoring case, so True also counts.
                        String resultFlag = result1[3].substring(0, result1[3].length() - 1);
                        recordSaved = resultFlag.equalsIgnoreCase("true");
                    }
                }
            }

            // Both branches show the parsed message, or "Record Not Saved" when none was found;
            // only a success changes the customer state.
            if (recordSaved) {
                Snackbar snackbar;
                snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + responseMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
                ledgercode = mainledger;
                // The code assigned by the server replaces the customer code typed in the form.
                sledcode = responseSledCode;
                sledname = x_sledname;
                address3 = address3_mod;
                clinicname = x_clinicname;
                mobile1 = mobile1_mod;
                mobile2 = mobile2_mod;
                address2 = address2_mod;
                phone1 = phone1_mod;
                phone2 = phone2_mod;
                email = email_mod;
                address1 = address1_mod;
                city7 = city_mod;
                branch = branch_mod;
                state7 = state_mod;
                pin = pin_mod;
                fax = fax_mod;
                website = website_mod;
                area7 = area_mod;
                tin = tinno_mod;
                panno = panno_mod;
                dealer = dealer_mod;
                savedcon = scp;
                savedMob = smob;
            } else {
                Snackbar snackbar;
                snackbar = Snackbar.make(findViewById(R.id.scrollView), "" + responseMessage, Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }
            super.onPostExecute(resultquery);
        }

    }

    /**
     * Starts the background search; the task's onPreExecute reads searchText from the search box.
     */
    private void searchCustomer() {

        SearchCustomerTask task = new SearchCustomerTask(this);
        task.execute();

    }


    /**
     * Inner task that sends the search, fills arrList_enquiry and, when there are matches, opens
     * the results screen.
     */
    @SuppressLint("StaticFieldLeak")
    public class SearchCustomerTask extends
            AsyncTask<String, String, String> {

        public SearchCustomerTask(Context context) {
            Activity activity = (Activity) context;

        }

        /**
         * Runs on the UI thread, so it shows the dialog and reads the search box here;
         * doInBackground uses only the captured searchText.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(Customer_Module.this, R.style.MyTheme);

            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            searchText = edsearch.getText().toString().trim();
        }

        @Override
        protected String doInBackground(String... params) {


            String resultquery = "";
            String query = "";

            String searchUrl = baseurl + "searchcustomer.jsp";

            try {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    List<NameValuePair> nvp = new ArrayList<NameValuePair>();

                    nvp.add(new BasicNameValuePair("centcode", centcode));
                    nvp.add(new BasicNameValuePair("userid", userId));
                    nvp.add(new BasicNameValuePair("searchtxt", searchText));
                    nvp.add(new BasicNameValuePair("clickcount", "1"));

                    // Replacing spaces only touches the base URL, because the parameters travel in
                    // the form body.
                    String postUrl = searchUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(postUrl);

                    httpPost.setEntity(new UrlEncodedFormEntity(nvp));
                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();
                    resultquery = EntityUtils.toString(entity);
                } else {

                    // URLEncoder turns spaces into '+', so the later %20 replacement only affects
                    // the base URL part.
                    query = ("centcode=" + encodeParam(centcode) + "&userid=" + encodeParam(userId)
                            + "&searchtxt=" + encodeParam(searchText) + "&clickcount=" + "1");
                    query = searchUrl + "?" + query;
                    StringBuilder output = new StringBuilder();

                    query = query.replaceAll(" ", "%20");
                    URL obj = new URL(query);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) obj
                            .openConnection();
                    BufferedInputStream inputStream = new BufferedInputStream(
                            httpURLConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader reader = new BufferedReader(
                            inputStreamReader);
                    String line = "";

                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((line = reader.readLine()) != null) {
                        output.append(line);
                    }
                    inputStream.close();
                    inputStream.close();
                    inputStreamReader.close();
                    reader.close();
                    resultquery = output.toString();
                    httpURLConnection.disconnect();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Expects a JSON array of customer objects. Anything else, including an empty
                // answer, throws JSONException. That leaves searchResults at its previous value,
                // null on the first search, and onPostExecute then shows nothing.
                JSONArray jArr = new JSONArray(resultquery);

                // Sized to the match count; its length alone tells onPostExecute whether any
                // customer matched.
                searchResults = new String[jArr.length()];
                arrList_enquiry.clear();
                if (jArr.length() > 0) {

                    for (int i = 0; i < jArr.length(); i++) {

                        JSONObject jobj = jArr.getJSONObject(i);
                        EnquiryItem equiryclassObj = new EnquiryItem();
                        // Each key is copied only when present and not null, so missing fields
                        // keep EnquiryItem's defaults.
                        if (!jobj.isNull("SledCode")) {
                            equiryclassObj.setSledCode(jobj
                                    .getString("SledCode"));

                        }
                        if (!jobj.isNull("SledName")) {
                            equiryclassObj.setSledName(jobj
                                    .getString("SledName"));
                        }
                        if (!jobj.isNull("ClinicName")) {
                            equiryclassObj.setClinicName(jobj
                                    .getString("ClinicName"));
                        }

                        if (!jobj.isNull("Mobile1")) {
                            equiryclassObj.setMobile1(jobj
                                    .getString("Mobile1"));
                        }

                        if (!jobj.isNull("City")) {
                            equiryclassObj.setCity(jobj.getString("City"));
                        }
                        if (!jobj.isNull("State")) {
                            equiryclassObj.setState(jobj.getString("State"));
                        }
                        if (!jobj.isNull("Branch")) {
                            equiryclassObj.setBranch(jobj.getString("Branch"));
                        }
                        if (!jobj.isNull("Area")) {
                            equiryclassObj.setArea(jobj.getString("Area"));
                        }
                        if (!jobj.isNull("AddLine1")) {
                            equiryclassObj.setAddLine1(jobj.getString("AddLine1"));
                        }
                        if (!jobj.isNull("AddLine2")) {
                            equiryclassObj.setAddLine2(jobj.getString("AddLine2"));
                        }
                        if (!jobj.isNull("AddLine3")) {
                            equiryclassObj.setAddLine3(jobj.getString("AddLine3"));
                        }
                        if (!jobj.isNull("Email")) {
                            equiryclassObj.setEmail(jobj.getString("Email"));
                        }
                        if (!jobj.isNull("Mobile2")) {
                            equiryclassObj.setMobile2(jobj.getString("Mobile2"));
                        }
                        if (!jobj.isNull("Tinno")) {
                            equiryclassObj.setTinNo(jobj.getString("Tinno"));
                        }
                        if (!jobj.isNull("Pin")) {
                            equiryclassObj.setPin(jobj.getString("Pin"));
                        }
                        if (!jobj.isNull("Panno")) {
                            equiryclassObj.setPanNo(jobj.getString("Panno"));
                        }
                        if (!jobj.isNull("Website")) {
                            equiryclassObj.setWebsite(jobj.getString("Website"));
                        }
                        if (!jobj.isNull("Fax")) {
                            equiryclassObj.setFax(jobj.getString("Fax"));
                        }
                        if (!jobj.isNull("Phone1")) {
                            equiryclassObj.setPhone1(jobj.getString("Phone1"));
                        }
                        if (!jobj.isNull("Phone2")) {
                            equiryclassObj.setPhone2(jobj.getString("Phone2"));
                        }
                        if (!jobj.isNull("AcctCode")) {
                            equiryclassObj.setAcctCode(jobj.getString("AcctCode"));

                        }

                        if (!jobj.isNull("contact_per_mobile")) {
                            equiryclassObj.setContactPersonMobile(jobj
                                    .getString("contact_per_mobile"));
                        }


                        if (!jobj.isNull("contact_per")) {
                            equiryclassObj.setContactPerson(jobj
                                    .getString("contact_per"));
                        }
                        arrList_enquiry.add(equiryclassObj);


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            if (Customer_Module.this.isFinishing()) {
                return;
            }

            closeprogressbar();

            if (searchResults != null) {
                if (searchResults.length > 0) {
                    Intent call_next = new Intent(Customer_Module.this,
                            Search_CustMst_DsrEntry.class);
                    // An ArrayList goes through the Serializable overload of putExtra, so every
                    // EnquiryItem must be serializable.
                    call_next.putExtra("arraylist", arrList_enquiry);
                    call_next.putExtra("code", userId);
                    call_next.putExtra("centcode", centcode);
                    call_next.putExtra("flag", "1");
                    call_next.putExtra("search", searchText);
                    call_next.putExtra("clickcount", "1");
                    startActivity(call_next);
                    finish();
                } else {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(findViewById(R.id.scrollView),
                            "No Record Found", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }
            }


            super.onPostExecute(result);
        }


    }

    /**
     * URL-encodes as UTF-8; String.valueOf turns null into the text null instead of throwing.
     */
    private static String encodeParam(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @SuppressLint("Recycle")
    private String getLedgerCode(String ledgerName) {

        String ledcode = "";
        mSQLiteDatabase = mydb.getWritableDatabase();
        try {
            String sql = " SELECT ACCTNAME,ACCTCODE FROM main_ledger WHERE ACCTNAME=?";

            Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[]{ledgerName});

            if (cur.moveToFirst()) {

                int codeColumn = cur.getColumnIndex("ACCTCODE");

                if (codeColumn != -1) {

                    ledcode = cur.getString(codeColumn);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ledcode;

    }

    @SuppressLint("Recycle")
    private void fillRegionForCity(final String cityName) {
        mSQLiteDatabase = mydb.getWritableDatabase();
        try {

            String sql = "SELECT NAME,STATE,BRANCH,ZONE FROM city_master WHERE NAME=?";


            Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[]{cityName});

            if (cur.moveToFirst()) {

                int stateColumn = cur.getColumnIndex("STATE");

                if (stateColumn != -1) {
                    String stateName = cur.getString(stateColumn);

                    state.add(0, "Select State*");
                    state.add(stateName);


                }
                int branchColumn = cur.getColumnIndex("BRANCH");

                if (branchColumn != -1) {
                    String branchName = cur.getString(branchColumn);

                    branchList.add(0, "Select Branch*");
                    branchList.add(branchName);

                }
                int areaColumn = cur.getColumnIndex("ZONE");

                if (areaColumn != -1) {
                    String areaName = cur.getString(areaColumn);

                    area.add(0, "Select Area*");
                    area.add(areaName);


                }
            } else {
                Snackbar snackbar;
                snackbar = Snackbar.make(findViewById(R.id.scrollView),
                        "INVALID CITY", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dashboard with the current customer under the keys readIntentExtras reads, so the
     * customer travels between screens, then finishes this activity.
     */
    private void openDashboard() {

        Intent i = new Intent(Customer_Module.this, Udl_Dashboard.class);
        i.putExtra("code", userId);
        i.putExtra("centcode", centcode);
        i.putExtra("sledname", sledname);
        i.putExtra("sledcode", sledcode);
        i.putExtra("ClinicName", clinicname);
        i.putExtra("State", state7);
        i.putExtra("city", city7);
        i.putExtra("add1", address1);
        i.putExtra("add2", address2);
        i.putExtra("add3", address3);
        i.putExtra("mob1", mobile1);
        i.putExtra("branch", branch);
        i.putExtra("area", area7);
        i.putExtra("mob2", mobile2);
        i.putExtra("phone1", phone1);
        i.putExtra("phone2", phone2);
        i.putExtra("email", email);

        i.putExtra("pin", pin);
        i.putExtra("fax", fax);
        i.putExtra("website", website);
        i.putExtra("tinno", tin);
        i.putExtra("panno", panno);
        i.putExtra("dealer", dealer);


        i.putExtra("cont_person", savedcon);
        i.putExtra("mob", savedMob);
        startActivity(i);
        finish();

    }

    /**
     * Order matters here. Fields are cleared and then filled from extras before the views are
     * bound. Lists are loaded before their adapters, and adapters are set before the saved state,
     * branch and area are selected. Location setup runs last and returns early without a location
     * permission, leaving geocoder null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_mst_mod);

        clearFormFields();


        readIntentExtras();


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Paints the action bar with a fixed orange and then inflates the custom action bar layout
        // into it.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));

        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // Status bar colouring needs API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Uses the application context so the helper does not hold on to this activity.
        mydb = new LocalDbHelper(getApplicationContext());

        requestCameraPermissions();

        // Trims caches at once if the system already reports low memory.
        final ActivityManager.MemoryInfo mi = getMemoryInfo();

        if (mi.lowMemory) {
            onTrimMemory(TRIM_MEMORY_COMPLETE);
        }

        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);

        up = findViewById(R.id.up);
        cap = findViewById(R.id.cap);
        iv_cust_photo = findViewById(R.id.Imageprev);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDashboard();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                are_you_sure_to_exit();

            }
        });

        // Base address for both endpoints; the search task appends its own page name.
        baseurl = "https://erp.vendor.example/portal/mobileapp/";
        saveUrl = baseurl + "customersave.jsp";

        edsearch = findViewById(R.id.edttxt_search);
        cust_code = findViewById(R.id.edttxt_custcode);
        edpincode = findViewById(R.id.edttxt_pin_code);
        edfax = findViewById(R.id.edttxt_fax);
        edwebsite = findViewById(R.id.edttxt_website);
        edtin = findViewById(R.id.edttext_tinno);
        edpan = findViewById(R.id.edttxt_panno);
        edt_dealer = findViewById(R.id.edtdealer_code);
        edcust_name = findViewById(R.id.cust_name);
        edclinic_name = findViewById(R.id.clinic_name);
        edmobile = findViewById(R.id.edttxt_mobile);
        edmobile2 = findViewById(R.id.edttxt_mobile2);
        edpho = findViewById(R.id.edttxt_pho);
        edpho2 = findViewById(R.id.edttxt_pho2);
        edemail = findViewById(R.id.edttxt_email);
        edaddline1 = findViewById(R.id.edttxt_address1);
        edaddline2 = findViewById(R.id.edttxt_address2);
        edaddline3 = findViewById(R.id.edttxt_address3);

        cont_person = findViewById(R.id.cont_per);
        mobile_no = findViewById(R.id.edttxt_mobile_no);

        city = findViewById(R.id.city);
        spn_area = findViewById(R.id.spin_area);
        spn_branch = findViewById(R.id.spin_branch);
        spnled = findViewById(R.id.cust_mledger);
        spn_state = findViewById(R.id.spin_state);
        btn_search = findViewById(R.id.searchbtn);
        sbmt = findViewById(R.id.submitbtn);
        addbtn = findViewById(R.id.addbtn);
        // Code, ledger picker, submit, photo preview, upload and add start hidden; a captured
        // photo reveals preview and upload, and upload reveals submit and add.
        cust_code.setVisibility(View.GONE);
        spnled.setVisibility(View.GONE);
        sbmt.setVisibility(View.GONE);
        iv_cust_photo.setVisibility(View.GONE);
        up.setVisibility(View.GONE);
        addbtn.setVisibility(View.GONE);


        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, hence the +1.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        imageFileName = "";
        // The five numbers are joined without padding or separators.
        imageFileName = imageFileName + day + month + year + hour + minute;

        ledgerNames = new ArrayList<>();
        ledgerNames.clear();
        // The fresh list made above is replaced at once by the database result, and only that
        // result is used.
        ledgerNames = mydb.getLedgerAccountNames();
        // Header inserted at index 0, which the submit check rejects as no ledger chosen.
        ledgerNames.add(0, "Select Ledger");

        citylist = mydb.getCityNames();

        branchList = mydb.getBranchNames();
        branchList.add(0, "Select Branch *");

        state = mydb.getStateNames();
        state.add(0, "Select State *");

        area = mydb.getAreaNames();
        area.add(0, "Select Area *");


        spnled.setAdapter(new ArrayAdapter<>(Customer_Module.this, android.R.layout.simple_spinner_dropdown_item, ledgerNames));
        // Selects a fixed index in ledgerNames; the add button restores the same index.
        spnled.setSelection(3);
        spnled.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the picked name to its code right away, though submit looks it up
                // again.
                selected_value = parent.getItemAtPosition(position).toString();
                mainledger = "";
                mainledger = getLedgerCode(selected_value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<String> cityarray = new ArrayAdapter<>(Customer_Module.this, android.R.layout.simple_spinner_dropdown_item, citylist);

        city.setAdapter(cityarray);
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Clearing keeps the list objects the adapters hold. The spinners are set back to
                // position 0 before the lists are refilled for the picked city.
                selected_value = adapterView.getItemAtPosition(i).toString();
                state.clear();
                branchList.clear();
                area.clear();
                spn_branch.setSelection(0);
                spn_state.setSelection(0);
                spn_area.setSelection(0);
                fillRegionForCity(selected_value);

            }
        });


        spn_branch.setAdapter(new ArrayAdapter<>(Customer_Module.this, android.R.layout.simple_spinner_dropdown_item, branchList));

        adapterSt = new ArrayAdapter<>(Customer_Module.this, android.R.layout.simple_spinner_dropdown_item, state);
        spn_state.setAdapter(adapterSt);
        adapterSt.notifyDataSetChanged();

        adapterAr = new ArrayAdapter<>(Customer_Module.this, android.R.layout.simple_spinner_dropdown_item, area);
        spn_area.setAdapter(adapterAr);
        adapterAr.notifyDataSetChanged();

        int i_sp = 0;

        // These exact-match loops select the saved state, branch and area; the null-guarded loops
        // further down repeat the search ignoring case.
        for (int j = 0; j < spn_state.getCount(); j++) {

            if (spn_state.getItemAtPosition(j).equals(state7)) {
                i_sp = j;
                break;
            }


        }


        spn_state.setSelection(i_sp);

        for (int i = 0; i < spn_branch.getCount(); i++) {

            if (spn_branch.getItemAtPosition(i).equals(branch)) {
                i_sp = i;
                break;
            }


        }


        spn_branch.setSelection(i_sp);

        for (int k = 0; k < spn_area.getCount(); k++) {

            if (spn_area.getItemAtPosition(k).equals(area7)) {
                i_sp = k;
                break;
            }


        }
        spn_area.setSelection(i_sp);


        // User and centre codes come from Login's static fields, not from the extras.
        userId = Login.userId;
        centcode = Login.centCode;


        // Fills the form with the current customer; values missing from the extras show as empty.
        cust_code.setText(sledcode);
        edcust_name.setText(sledname);
        edt_dealer.setText(dealer);
        edclinic_name.setText(clinicname);
        city.setText(city7);
        edaddline1.setText(address1);
        edaddline2.setText(address2);
        edaddline3.setText(address3);
        edmobile.setText(mobile1);
        edmobile2.setText(mobile2);
        edpho.setText(phone1);
        edpho2.setText(phone2);
        edemail.setText(email);
        edpincode.setText(pin);
        edfax.setText(fax);
        edwebsite.setText(website);
        edtin.setText(tin);
        edpan.setText(panno);
        mobile_no.setText(savedMob);
        cont_person.setText(savedcon);


        // readIntentExtras leaves these null when the extra is missing; the guards let the
        // case-insensitive loops below call length and equalsIgnoreCase.
        if (state7 == null)
            state7 = "";
        if (state7.length() > 0) {
            for (int state_cnt = 0; state_cnt < spn_state.getCount(); state_cnt++) {

                String str = String.valueOf(spn_state.getItemAtPosition(state_cnt));
                if (state7.equalsIgnoreCase(str)) {
                    spn_state.setSelection(state_cnt);
                    break;
                }
            }
        }

        if (branch == null)
            branch = "";
        if (branch.length() > 0) {
            for (int branch_cnt = 0; branch_cnt < spn_branch.getCount(); branch_cnt++) {

                String str = String.valueOf(spn_branch.getItemAtPosition(branch_cnt));
                if (branch.equalsIgnoreCase(str)) {
                    spn_branch.setSelection(branch_cnt);
                    break;
                }
            }
        }
        if (area7 == null)
            area7 = "";
        if (area7.length() > 0) {
            for (int area_cnt = 0; area_cnt < spn_area.getCount(); area_cnt++) {

                String str = String.valueOf(spn_area.getItemAtPosition(area_cnt));
                if (area7.equalsIgnoreCase(str)) {
                    spn_area.setSelection(area_cnt);
                    break;
                }
            }
        }


        // An empty search box only shows a prompt; otherwise the search task starts.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (edsearch.getText().toString().length() == 0) {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(findViewById(R.id.scrollView),
                            "Please in put the SEARCHING ELEMENT", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                } else {
                    try {
                        searchCustomer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        sbmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (NetworkChecker.getInstance(Customer_Module.this).isConnected()) {

                    boolean isLocationDisabled = isLocationProviderDisabled();

                    if (isLocationDisabled)
                        showGpsDialog();
                    else {

                        // Emptied first so the checks below never see values from an earlier
                        // submit.
                        mobile1_mod = "";
                        smob = "";

                        ledgerPosition = spnled.getSelectedItemPosition();
                        sledcode_mod = cust_code.getText().toString().trim();
                        dealer_mod = edt_dealer.getText().toString().trim();
                        x_sledname = edcust_name.getText().toString().trim();
                        x_clinicname = edclinic_name.getText().toString().trim();
                        mobile1_mod = edmobile.getText().toString().trim();
                        mobile2_mod = edmobile2.getText().toString().trim();
                        phone1_mod = edpho.getText().toString().trim();
                        phone2_mod = edpho2.getText().toString().trim();
                        email_mod = edemail.getText().toString().trim();
                        address1_mod = edaddline1.getText().toString().trim();
                        address2_mod = edaddline2.getText().toString().trim();
                        address3_mod = edaddline3.getText().toString().trim();
                        city_mod = city.getText().toString().trim();
                        branch_mod = spn_branch.getSelectedItem().toString().trim();
                        branchPosition = spn_branch.getSelectedItemPosition();
                        state_mod = spn_state.getSelectedItem().toString().trim();
                        statePosition = spn_state.getSelectedItemPosition();
                        pin_mod = edpincode.getText().toString().trim();
                        fax_mod = edfax.getText().toString().trim();
                        website_mod = edwebsite.getText().toString().trim();
                        area_mod = spn_area.getSelectedItem().toString().trim();
                        areaPosition = spn_area.getSelectedItemPosition();
                        tinno_mod = edtin.getText().toString().trim();
                        panno_mod = edpan.getText().toString().trim();
                        scp = cont_person.getText().toString().trim();
                        smob = mobile_no.getText().toString().trim();
                        selected_value = "";
                        if (spnled != null) {
                            selected_value = String.valueOf(spnled
                                    .getSelectedItem());
                        }

                        mainledger = "";
                        // The ledger code is looked up again from the spinner's current text,
                        // replacing whatever the selection listener stored.
                        mainledger = getLedgerCode(selected_value);
                        if (ledgerPosition == 0 || x_sledname.trim().length() == 0 || smob.trim().length() == 0 || mobile1_mod.trim().length() == 0
                                || x_clinicname.trim().length() == 0 || email_mod.trim().length() == 0 || address1_mod.trim().length() == 0 ||
                                address2_mod.trim().length() == 0 || city_mod.trim().length() == 0 || pin_mod.trim().length() == 0 || scp.trim().length() == 0
                                || branchPosition == 0 || statePosition == 0 || areaPosition == 0) {

                            Snackbar snackbar;
                            snackbar = Snackbar.make(findViewById(R.id.scrollView),
                                    "Please fill in MANDATROY FIELDS", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(3000).show();
                            styleSnackbar(snackbar);
                        } else {
                            // Passes only when the contact mobile is exactly 10 characters long;
                            // the characters themselves are not checked.
                            if (smob.length() == 10 && (smob.length() <= 0 || smob.length() >= 10)) {

                                try {
                                    if (imageString.length() > 0) {
                                        saveCustomer();
                                    } else {
                                        Snackbar snackbar;
                                        snackbar = Snackbar.make(findViewById(R.id.scrollView),
                                                "Image Not Found", Snackbar.LENGTH_LONG);
                                        snackbar.setDuration(3000).show();
                                        styleSnackbar(snackbar);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Snackbar snackbar;
                                snackbar = Snackbar.make(findViewById(R.id.scrollView),
                                        "Mobile No. Should have 10 digits", Snackbar.LENGTH_LONG);
                                snackbar.setDuration(3000).show();
                                styleSnackbar(snackbar);
                            }

                        }
                    }

                    // Focus returns to the customer name whether or not the save started.
                    edcust_name.requestFocus();
                } else {
                    Snackbar snackbar;
                    snackbar = Snackbar.make(findViewById(R.id.scrollView),
                            "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }

            }
        });


        // Clears the form, the current-customer values and the uploaded photo. It hides submit,
        // add, preview and upload again, so a new customer needs a new photo before saving.
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spnled.setSelection(3);
                cust_code.setText("");
                edt_dealer.setText("");
                edcust_name.setText("");
                edclinic_name.setText("");
                edmobile.setText("");
                edmobile2.setText("");
                edpho.setText("");
                edpho2.setText("");
                edemail.setText("");
                edaddline1.setText("");
                edaddline2.setText("");
                edaddline3.setText("");
                city.setText("");
                spn_state.setSelection(0);
                spn_branch.setSelection(0);
                edpincode.setText("");
                edfax.setText("");
                edwebsite.setText("");
                spn_area.setSelection(0);
                edtin.setText("");
                edpan.setText("");
                mobile_no.setText("");
                cont_person.setText("");


                ledgercode = "";

                sledcode = "";
                selected = "";
                sledname = "";
                clinicname = "";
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
                website = "";
                tin = "";
                panno = "";
                area7 = "";
                state7 = "";
                branch = "";
                city7 = "";
                dealer = "";
                savedcon = "";
                savedMob = "";
                imageString = "";


                sbmt.setVisibility(View.GONE);
                iv_cust_photo.setVisibility(View.GONE);
                up.setVisibility(View.GONE);
                addbtn.setVisibility(View.GONE);

                edcust_name.requestFocus();
            }
        });


        cap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    takePictureToFile();
                } else {
                    takePictureWithProvider();
                }
            }

        });


        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Encodes the scaled photo as a single Base64 line, since NO_WRAP keeps line
                // breaks out of the form value. Submit and add appear only after this.
                imageString = Base64.encodeToString(getBitmapAsByteArray(scaledBitmap), Base64.NO_WRAP);
                sbmt.setVisibility(View.VISIBLE);
                addbtn.setVisibility(View.VISIBLE);
            }
        });


        // The fused location request must exist before onConnected can call startLocationUpdates.
        createLocationRequest();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Define the minimum time between location updates in milliseconds
        long minTimeBwUpdates = 1000;

        // Define the minimum distance for location updates in meters
        float minDistanceChange = 1;
        // Without either location permission, onCreate stops here, with no passive updates and no
        // geocoder.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passive updates reuse fixes that other apps request, with the minimum time and distance
        // given above.
        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTimeBwUpdates, minDistanceChange, this);
        mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        geocoder = new Geocoder(this, Locale.getDefault());
    }


    @Override
    protected void onDestroy() {

        closeprogressbar();
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            onBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                this.location = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.scrollView),
                "Provider Status Changed", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000).show();
        styleSnackbar(snackbar);
    }

    @Override
    public void onProviderEnabled(String provider) {

        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.scrollView),
                "GPS turned ON", Snackbar.LENGTH_LONG);
        snackbar.setDuration(3000).show();
        styleSnackbar(snackbar);

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onConnected(Bundle bundle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                return;
            }

        } else {

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
            }
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Requests fused updates only below API 23 or when both location permissions are granted; &&
     * binds tighter than ||, which gives that grouping.
     */
    private void startLocationUpdates() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest,
                    (com.google.android.gms.location.LocationListener) this);
        }
    }

    /**
     * Built before the client is created so startLocationUpdates can use it; the priority asks for
     * the most accurate fixes available.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1L);
        mLocationRequest.setFastestInterval(1000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

}
