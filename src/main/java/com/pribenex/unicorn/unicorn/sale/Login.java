/*
 * Runs the sign-in screen. It checks location permission, reads a user id and passcode, and sends
 * them to the server's check-login page on a background task. The login reply is stored in the
 * shared fields userExists, userRole and userNotify. Together with the mode taken from the "flag"
 * extra, these decide what happens next: a passcode of "d" opens Change_password, mode "1" loads
 * pending follow-ups, and mode "2" loads requisitions or complaints depending on the role. Each
 * loader fetches a JSON array and fills the shared records list and results array in
 * doInBackground; its onPostExecute then opens a list screen or shows a Snackbar. All tasks share
 * one progressDialog field and one Timer for delayed navigation.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.selectuser.FirstActivity;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.RequisitionList;

import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Activity whose every onward path, successful or not, ends in startActivity followed by finish,
 * so it is never left on the back stack under the next screen.
 */
public class Login extends AppCompatActivity {


    /**
     * Cleared after a rejected login and by the reset button; the user id field is kept so only
     * the password has to be typed again.
     */
    private EditText passwordField ;


    /**
     * Static, and written only when the login response carries a non-null UserNotify; nothing in
     * this class resets it between attempts.
     */
    public static String userNotify;
    /**
     * Static; set to the trimmed user id only after a successful login in mode "1" or "2".
     */
    public static String userId;
    /**
     * Static; set alongside userId, to the same fixed centre code that every request sends.
     */
    public static String centCode;
    /**
     * Sized to the length of the last parsed JSON array, and only its length is ever read, to
     * choose between opening a list screen and showing a "no data" Snackbar. It stays null until
     * some response parses, and while it is null onPostExecute shows nothing.
     */
    private String results[];


    /**
     * Stays null when onCreate skips setup because permissions are missing; onRestart uses that
     * null as its signal to recreate the screen.
     */
    private EditText userIdField;

    /**
     * Shared by all four tasks; each onPreExecute replaces it with a new dialog, and
     * dismissProgress closes whichever one it currently holds.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate; each task appends its own page name to it, so it must end with a slash.
     */
    private String baseUrl="";

    /**
     * Read from the password field at click time without trimming; it is sent to the server and
     * also compared with "d" to detect a default passcode.
     */
    private String passcode = "";
    /**
     * Prefilled from the "userid" extra and overwritten on each login click. Every request sends
     * it untrimmed, so leading or trailing spaces reach the server.
     */
    private String userIdValue = "";

    /**
     * Compared with the exact, case-sensitive text "True"; any other value, including the empty
     * start value, counts as a failed login.
     */
    private String userExists = "";
    /**
     * Taken from the "flag" extra and may be null; only "1" and "2" lead to a loader after a
     * successful login.
     */
    private String mode = "";
    /**
     * Day-month-year with two-digit day and month and a four-digit year. The follow-up request
     * sends it as both fromdate and todate.
     */
    private String todayDate = "";
    /**
     * Filled from UserRole in the login response; the values "8" and "25" send mode "2" to
     * requisitions instead of complaints.
     */
    private String userRole ="";

    /**
     * One list shared by all loaders. Each loader clears it before parsing, and it is then handed
     * to the next screen under the "arraylist" extra.
     */
    private final ArrayList<EnquiryItem> records = new ArrayList<>();

    /**
     * Its fields are only read, to fill the follow-up report extras; this class never assigns
     * them.
     */
    private final EnquiryItem currentRecord = new EnquiryItem();

    /**
     * A single Timer for every delayed navigation; its tasks run on the Timer's own background
     * thread, not on the main thread.
     */
    private final Timer timer= new Timer();

    /**
     * Routes the hardware back key through onBackPressed so it also returns to FirstActivity.
     * Returning true consumes the event so the superclass does not handle it a second time.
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
     * Styles the action bar and status bar. It then wires fields and buttons only when location
     * permission is granted; otherwise checkLocationPermission has already opened the settings
     * page, and the screen stays without listeners until onRestart recreates it.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        //Actionbar
        ActionBar mActionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM is what makes the inflated actionbar layout set below actually
        // appear next to the home and title areas.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
        mActionBar.setBackgroundDrawable(colorDrawable);
        LayoutInflater mInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        mActionBar.setCustomView(mCustomView);

        // Window.setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Everything below depends on the permission check; when it returns false, userIdField
        // stays null and no button does anything.
        if (checkLocationPermission()) {

            Button homeButton = findViewById(R.id.homebutton);
            Button exitButton = findViewById(R.id.exit);
            Button loginButton = findViewById(R.id.loginbtn);
            Button resetButton = findViewById(R.id.resetbtn);


            userIdField = findViewById(R.id.edtlogin);
            passwordField  = findViewById(R.id.edtpassword);
            Intent intent = getIntent();

            // May be null when the caller passes no "flag" extra; onPostExecute of LoginChecker
            // checks for null before comparing it.
            mode = intent.getStringExtra("flag");
            userIdValue = intent.getStringExtra("userid");
            // A user id handed over by the previous screen is shown and focus moves to the
            // password, so the user only has to type the passcode.
            if ((userIdValue  != null) && (userIdValue.length() > 0)){
                userIdField.setText(userIdValue );
                passwordField .requestFocus();
            }else {
                userIdField.requestFocus();
            }


            // Every loader builds its request address by appending a page name to this base.
            baseUrl = "https://erp.example/crm/mobileapp/";

            // Uses the device's default locale and time zone, so "today" is the device's local
            // date.
            todayDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

            // Goes back to FirstActivity and finishes, so pressing back there does not return to
            // this screen.
            homeButton.setOnClickListener(v -> {
                Intent intent1 = new Intent(Login.this, FirstActivity.class);
                startActivity(intent1);
                finish();
            });
            exitButton.setOnClickListener(view -> showExitDialog());
            // Checks connectivity first and the mandatory fields second; only when both pass does
            // it start LoginChecker.
            loginButton.setOnClickListener(v -> {


                NetworkChecker util = NetworkChecker.getInstance(Login.this);
                if (util.isConnected()) {
                    // Both values are read at click time; LoginChecker reads these fields later,
                    // from its background thread.
                    userIdValue = userIdField.getText().toString();
                    passcode = passwordField.getText().toString();

                    // Trimming applies only to this check. For example, a user id of three spaces
                    // is rejected here, but " abc " would be sent with its spaces.
                    if (userIdValue.trim().length() == 0 || passcode.trim().length() == 0) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill In the Mandatory FIELDS", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        userIdField.requestFocus();

                    } else {
                       checkLogin();
                    }


                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET Connectivity", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }

            });

            // Clears both fields and returns focus to the user id; the shared fields keep their
            // previous values until the next click.
            resetButton.setOnClickListener(v -> {
                userIdField.requestFocus();
                userIdField.setText("");
                passwordField .setText("");


            });
        }
    }
    /**
     * Each helper creates a new task object because an AsyncTask instance can be executed only
     * once.
     */
    private void loadRequisitions() {
        new RequisitionLoader(Login.this).execute();
    }
    private void loadPendingFollowUps() {
        new FollowUpLoader(Login.this).execute();
    }
    private void loadComplaints() {
        new ComplaintLoader(Login.this).execute();
    }
    private void checkLogin(){
        new LoginChecker(Login.this).execute();
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or an outside touch; only a button
     * closes it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // The "No" button just lets the dialog close; changing the builder has no effect on the
        // dialog already created from it.
        builder.setPositiveButton("No", (dialog, which) -> builder.setCancelable(true));

        builder.setNegativeButton("Yes", (dialog, which) -> {
            Login.this.getIntent().setData(null);
            // Sends a home-screen intent so the launcher comes to the front, then finishes this
            // activity.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Clears the user id and returns to FirstActivity. Both extras use the same empty key, so the
     * second put replaces the first and FirstActivity receives only "udlcrm" under that key.
     */
    @Override
    public void onBackPressed() {
        userIdValue = "";
        Intent intent1 = new Intent(Login.this, FirstActivity.class);
        intent1.putExtra("", userIdValue);
        intent1.putExtra("", "udlcrm");
        startActivity(intent1);
        finish();
    }

    /**
     * Fetches the requisition list for userIdValue and turns each element, including its numbered
     * part fields, into an EnquiryItem. When the array is not empty it opens RequisitionList with
     * the list.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequisitionLoader extends AsyncTask<String, String, String> {
        @SuppressLint("WrongThread")
        private RequisitionLoader(Context c) {
            Activity a = (Activity) c;
        }

        protected String doInBackground(String... args) {
            String result1 = "";
            String temp;
            HttpURLConnection connection;
            String baseUrl1 = baseUrl + "enggrequisitionshow.jsp";


            try {
                // Above API 25 the request is a GET with a query string through HttpURLConnection;
                // on older versions the same four parameters go in a form-encoded POST through the
                // Apache client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                    // Only the user id is URL-encoded, because the other values are fixed; for
                    // example, "a b" is sent as "a+b".
                    String fullUrl = baseUrl1 + "?" +
                            "flag=0" +
                            "&centcode=udlcrm" +
                            "&userid=" + URLEncoder.encode(userIdValue, "UTF-8") +
                            "&clickcount=0";
                    StringBuilder sb = new StringBuilder();

                    URL url = new URL(fullUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string, which the parser still accepts.
                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    in.close();
                    in.close();
                    isr.close();

                    bufferedReader.close();
                    result1 = sb.toString();
                    connection.disconnect();

                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", "udlcrm"));
                    nameValuePairs.add(new BasicNameValuePair("userid", userIdValue));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "0"));
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    // HttpPost builds a URI from this string and would throw on a raw space, so
                    // any space is escaped first.
                    String fullUrl = baseUrl1.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(fullUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();
                    result1 = EntityUtils.toString(entity1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply must be a top-level JSON array; an object or an error page lands in
                // the JSONException catch.
                JSONArray jsonArray = new JSONArray(result1);
                // Only the length matters; for example, a three-element reply gives a three-slot
                // array and leads to RequisitionList.
                results = new String[jsonArray.length()];

                // Cleared before parsing so that items from an earlier loader run never mix into
                // this list.
                records.clear();
                if (jsonArray.length() > 0) {
                    int partcount = 0;
                    for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);
                        EnquiryItem item = new EnquiryItem();
                        // isNull is true both for a missing key and for JSON null, so absent
                        // fields leave the item's defaults untouched.
                        if (!jsonObject.isNull("ASIApprovedDate"))
                            item.setAsiApprovedDate(jsonObject.getString("ASIApprovedDate"));
                        if (!jsonObject.isNull("ASIApprovedTime"))
                            item.setAsiApprovedTime(jsonObject.getString("ASIApprovedTime"));
                        if (!jsonObject.isNull("ShipTo2"))
                            item.setShipTo2(jsonObject.getString("ShipTo2"));
                        if (!jsonObject.isNull("ShipTo1"))
                            item.setShipTo1(jsonObject.getString("ShipTo1"));
                        if (!jsonObject.isNull("Narration1"))
                            item.setNarration1(jsonObject.getString("Narration1"));
                        if (!jsonObject.isNull("Narration2"))
                            item.setNarration2(jsonObject.getString("Narration2"));
                        if (!jsonObject.isNull("Narration3"))
                            item.setNarration3(jsonObject.getString("Narration3"));
                        if (!jsonObject.isNull("Narration4"))
                            item.setNarration4(jsonObject.getString("Narration4"));
                        if (!jsonObject.isNull("Narration5"))
                            item.setNarration5(jsonObject.getString("Narration5"));
                        if (!jsonObject.isNull("ASIApprovedBY"))
                            item.setAsiApprovedBy(jsonObject.getString("ASIApprovedBY"));
                        if (!jsonObject.isNull("ASIApproved"))
                            item.setAsiApproved(jsonObject.getString("ASIApproved"));
                        if (!jsonObject.isNull("SpecialRemarks"))
                            item.setSpecialRemarks(jsonObject.getString("SpecialRemarks"));
                        if (!jsonObject.isNull("Engineer"))
                            item.setEngineer(jsonObject.getString("Engineer"));
                        if (!jsonObject.isNull("Remarks")) item.setRemarks(jsonObject.getString("Remarks"));
                        if (!jsonObject.isNull("MainItemID"))
                            item.setMainItemId(jsonObject.getString("MainItemID"));
                        if (!jsonObject.isNull("MainItem"))
                            item.setMainItem(jsonObject.getString("MainItem"));
                        if (!jsonObject.isNull("Responsible"))
                            item.setResponsible(jsonObject.getString("Responsible"));
                        if (!jsonObject.isNull("CustCode"))
                            item.setCustCode(jsonObject.getString("CustCode"));
                        if (!jsonObject.isNull("ReqNo"))
                            item.setReqNo(jsonObject.getString("ReqNo"));
                        if (!jsonObject.isNull("CustName"))
                            item.setCustName(jsonObject.getString("CustName"));
                        if (!jsonObject.isNull("Payment"))
                            item.setPayment(jsonObject.getString("Payment"));
                        if (!jsonObject.isNull("CompNo"))
                            item.setCompNo(jsonObject.getString("CompNo"));
                        if (!jsonObject.isNull("SNo"))
                            item.setSerialNo(jsonObject.getString("SNo"));
                        if (!jsonObject.isNull("WAC"))
                            item.setWac(jsonObject.getString("WAC"));
                        if (!jsonObject.isNull("ReqDate"))
                            item.setReqDate(jsonObject.getString("ReqDate"));
                        // PartCount decides how many numbered part fields are read for this
                        // element.
                        if (!jsonObject.isNull("PartCount")) {
                            item.setPartCount(jsonObject.getInt("PartCount"));
                            partcount = jsonObject.getInt("PartCount");
                        }

                        // Fresh arrays for each element, with length partcount; any part whose
                        // field is missing keeps a null slot.
                        String[] rate = new String[partcount];
                        String[] disamt = new String[partcount];
                        String[] taxableamt = new String[partcount];
                        String[] partname = new String[partcount];
                        String[] taxper = new String[partcount];
                        String[] taxamt = new String[partcount];
                        String[] amount = new String[partcount];
                        String[] basicamt = new String[partcount];
                        String[] partId = new String[partcount];
                        String[] disper = new String[partcount];
                        String[] reqqty = new String[partcount];
                        // part fields are numbered from 1 in the response
                        for (int i = 0; i < partcount; i++) {
                            // Keys are built as name plus index plus one. For PartCount 2, Rate1
                            // and Rate2 fill rate[0] and rate[1], and the same array is handed to
                            // the setter again after each filled slot.
                            if (!jsonObject.isNull("Rate" + (i + 1))) {
                                rate[i] = jsonObject.getString("Rate" + (i + 1));
                                item.setRates(rate);
                            }
                            if (!jsonObject.isNull("Disamt" + (i + 1))) {
                                disamt[i] = jsonObject.getString("Disamt" + (i + 1));
                                item.setDiscountAmounts(disamt);
                            }
                            if (!jsonObject.isNull("TaxableAmt" + (i + 1))) {
                                taxableamt[i] = jsonObject.getString("TaxableAmt" + (i + 1));
                                item.setTaxableAmounts(taxableamt);
                            }
                            if (!jsonObject.isNull("PartName" + (i + 1))) {
                                partname[i] = jsonObject.getString("PartName" + (i + 1));
                                item.setPartNames(partname);
                            }
                            if (!jsonObject.isNull("Taxper" + (i + 1))) {
                                taxper[i] = jsonObject.getString("Taxper" + (i + 1));
                                item.setTaxPercents(taxper);
                            }
                            if (!jsonObject.isNull("Taxamt" + (i + 1))) {
                                taxamt[i] = jsonObject.getString("Taxamt" + (i + 1));
                                item.setTaxAmounts(taxamt);
                            }
                            if (!jsonObject.isNull("Amount" + (i + 1))) {
                                amount[i] = jsonObject.getString("Amount" + (i + 1));
                                item.setAmounts(amount);
                            }
                            if (!jsonObject.isNull("BasicAmt" + (i + 1))) {
                                basicamt[i] = jsonObject.getString("BasicAmt" + (i + 1));
                                item.setBasicAmounts(basicamt);
                            }
                            if (!jsonObject.isNull("PartID" + (i + 1))) {
                                partId[i] = jsonObject.getString("PartID" + (i + 1));
                                item.setPartIds(partId);
                            }
                            if (!jsonObject.isNull("Disper" + (i + 1))) {
                                disper[i] = jsonObject.getString("Disper" + (i + 1));
                                item.setDiscountPercents(disper);
                            }
                            if (!jsonObject.isNull("ReqQty" + (i + 1))) {
                                reqqty[i] = jsonObject.getString("ReqQty" + (i + 1));
                                item.setRequestedQtys(reqqty);
                            }
                        }

                        // Added even when some part slots stayed null.
                        records.add(item);

                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // The return value is unused; all results pass to onPostExecute through the shared
            // fields.
            return null;
        }

        /**
         * Runs on the main thread. If the activity is already finishing it returns before touching
         * views, and onDestroy closes the dialog instead.
         */
        protected void onPostExecute(String file_url) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            // Null only if no reply has parsed yet during this activity's life, and in that case
            // nothing visible happens apart from the dialog closing.
            if (results != null) {
                try {
                    if (results.length > 0) {

                        Intent intent1 = new Intent(Login.this, RequisitionList.class);
                        // Hands over the shared list; the activity finishes right after, so
                        // nothing here changes the list afterwards.
                        intent1.putExtra("arraylist", records);
                        startActivity(intent1);
                        finish();
                    } else {


                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Dispatch Status", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(file_url);
        }

        /**
         * Replaces the shared dialog with a fresh spinner, so dismissProgress will target this
         * one.
         */
        @SuppressWarnings("deprecation")
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Login.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);

        }

    }

    /**
     * Fetches complaints for userIdValue with clickcount 1, fills records, and after a 2000 ms
     * delay opens CustomerComplaintDetail, whether or not the list is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class ComplaintLoader extends AsyncTask<String, String, String> {

        @SuppressLint("WrongThread")
        private ComplaintLoader(Context c) {
            Activity a = (Activity) c;
        }

        protected String doInBackground(String... args) {
            String baseUrl1;
            String result1 = "";
            String temp;
            HttpURLConnection connection;
            baseUrl1 = "";
            baseUrl1 = baseUrl + "enggcomplaint.jsp";

            try {
                // Same split as the requisition loader: a GET above API 25 and a form POST below
                // it, with identical parameter values.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String fullUrl = baseUrl1 + "?" +
                            "flag=0" +
                            "&centcode=udlcrm" +
                            "&userid=" + URLEncoder.encode(userIdValue, "UTF-8") +
                            "&clickcount=1";
                    StringBuilder sb = new StringBuilder();

                    URL url = new URL(fullUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    in.close();
                    in.close();
                    isr.close();

                    bufferedReader.close();
                    result1 = sb.toString();
                    connection.disconnect();
                } else {


                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", "udlcrm"));
                    nameValuePairs.add(new BasicNameValuePair("userid", userIdValue));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));

                    String fullUrl = baseUrl1.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(fullUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();
                    result1 = EntityUtils.toString(entity1);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Parsed the same way as requisitions, but each element is flat and has no
                // numbered part fields.
                JSONArray jsonArray = new JSONArray(result1);
                results = new String[jsonArray.length()];

                records.clear();


                if (jsonArray.length() > 0) {

                    for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);
                        EnquiryItem item = new EnquiryItem();
                        // Each field is copied only when present and not null, so an element
                        // lacking CompDate simply leaves that property unset.
                        if (!jsonObject.isNull("CompDate"))
                            item.setCompDate(jsonObject.getString("CompDate"));

                        if (!jsonObject.isNull("Compunsn"))
                            item.setCompUnsn(jsonObject.getString("Compunsn"));
                        if (!jsonObject.isNull("CompNo"))
                            item.setCompNo(jsonObject.getString("CompNo"));
                        if (!jsonObject.isNull("CustName"))
                            item.setCustName(jsonObject.getString("CustName"));

                        if (!jsonObject.isNull("City"))
                            item.setCity(jsonObject.getString("City"));

                        if (!jsonObject.isNull("State"))
                            item.setState(jsonObject.getString("State"));

                        if (!jsonObject.isNull("ContactPerson"))
                            item.setContactPerson(jsonObject.getString("ContactPerson"));

                        if (!jsonObject.isNull("ContactPersonMobile"))
                            item.setContactPersonMobile(jsonObject.getString("ContactPersonMobile"));

                        if (!jsonObject.isNull("Mobile"))
                            item.setMobile(jsonObject.getString("Mobile"));

                        if (!jsonObject.isNull("Mobile2"))
                            item.setMobile2(jsonObject.getString("Mobile2"));

                        if (!jsonObject.isNull("OffPh1"))
                            item.setOffPh1(jsonObject.getString("OffPh1"));

                        if (!jsonObject.isNull("OffPh2"))
                            item.setOffPh2(jsonObject.getString("OffPh2"));

                        if (!jsonObject.isNull("ItemName"))
                            item.setItemName(jsonObject.getString("ItemName"));

                        if (!jsonObject.isNull("SHead"))
                            item.setSHead(jsonObject.getString("SHead"));

                        if (!jsonObject.isNull("Complaint"))
                            item.setComplaint(jsonObject.getString("Complaint"));

                        if (!jsonObject.isNull("CompType"))
                            item.setCompType(jsonObject.getString("CompType"));

                        if (!jsonObject.isNull("CustCode"))
                            item.setCustCode(jsonObject.getString("CustCode"));

                        if (!jsonObject.isNull("Itid"))
                            item.setItId(jsonObject.getString("Itid"));

                        if (!jsonObject.isNull("ExcRate"))
                            item.setExcRate(jsonObject.getString("ExcRate"));

                        if (!jsonObject.isNull("InclRate"))
                            item.setInclRate(jsonObject.getString("InclRate"));

                        if (!jsonObject.isNull("CompAmount"))
                            item.setCompAmount(jsonObject.getString("CompAmount"));




                        // One EnquiryItem for each array element, in reply order.
                        records.add(item);

                    }

                }


            } catch (JSONException e) {

                e.printStackTrace();
            }
            return null;
        }

        /**
         * Both branches show a Snackbar and then open CustomerComplaintDetail 2000 ms later. An
         * empty array shows "Sorry No Complaints" and then passes an empty list.
         */
        protected void onPostExecute(String file_url) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            if (results != null) {
                try {
                    if (results.length > 0) {

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Showing records please wait...", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        // The Snackbar stays visible for the 2000 ms before the new screen opens.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // The TimerTask runs on the Timer thread. Looper.prepare gives
                                // that thread a Looper, and the check is needed because a second
                                // prepare on the same thread throws, and the Timer reuses its one
                                // thread.
                                if (Looper.myLooper()==null)
                                    Looper.prepare();
                                Intent intent1 = new Intent(Login.this,  CustomerComplaintDetail.class);
                                intent1.putExtra("arraylist", records);
                                startActivity(intent1);
                                // finish is called from the Timer thread, after startActivity has
                                // been requested.
                                finish();
                            }

                        }, 2000);
                    } else {


                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Complaints", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if (Looper.myLooper()==null)
                                    Looper.prepare();
                                Intent intent1 = new Intent(Login.this,  CustomerComplaintDetail.class);
                                intent1.putExtra("arraylist", records);
                                startActivity(intent1);
                                finish();
                            }

                        }, 2000);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(file_url);
        }

        /**
         * Unlike the requisition loader, this one shows its spinner; back can cancel the dialog,
         * but not the running task.
         */
        @SuppressWarnings("deprecation")
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Login.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();

        }


    }

    /**
     * Loads the pending follow-up report for today only. It opens Pending_Follow_Up_Report when
     * there are rows, and otherwise goes to Udl_Dashboard after a message.
     */
    @SuppressLint("StaticFieldLeak")
    private class FollowUpLoader extends AsyncTask<String, Integer, String> {


        @SuppressLint("WrongThread")
        private FollowUpLoader(Context c) {
            Activity a = (Activity) c;
        }

        @Override
        protected String doInBackground(String... params) {
            String baseUrl1;
            String result1 = "";
            String temp;
            HttpURLConnection connection;
            baseUrl1 = "";
            baseUrl1 = baseUrl + "rptpendingfollowup.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // fromdate and todate are both todayDate, so the report covers a single day.
                    String fullUrl = baseUrl1 + "?" +
                            "flag=0" +
                            "&centcode=udlcrm" +
                            "&userid=" + URLEncoder.encode(userIdValue, "UTF-8") +
                            "&fromdate=" + todayDate +
                            "&todate=" + todayDate +
                            "&clickcount=1";
                    StringBuilder sb = new StringBuilder();

                    // The user id is already encoded here, so this only affects spaces in other
                    // parts, which in the shown code contain none.
                    fullUrl = fullUrl.replaceAll(" ", "%20");
                    URL url = new URL(fullUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    in.close();
                    in.close();
                    isr.close();

                    bufferedReader.close();
                    result1 = sb.toString();
                    connection.disconnect();
                } else {


                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", "udlcrm"));
                    nameValuePairs.add(new BasicNameValuePair("userid", userIdValue));
                    // The older-device branch sends the same date range as form fields instead of
                    // in the query string.
                    nameValuePairs.add(new BasicNameValuePair("fromdate", todayDate));
                    nameValuePairs.add(new BasicNameValuePair("todate", todayDate));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));

                    String fullUrl = baseUrl1.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(fullUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();
                    result1 = EntityUtils.toString(entity1);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Same parsing pattern as the other loaders: the reply must be an array, and it is
                // cleared into the shared records list.
                JSONArray jsonArray = new JSONArray(result1);
                results = new String[jsonArray.length()];

                records.clear();


                if (jsonArray.length() > 0) {

                    for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(jsonIndex);
                        EnquiryItem item = new EnquiryItem();
                        // Follow-up elements carry enquiry and follow-up date fields; each is
                        // copied only when present.
                        if (!jsonObject.isNull("EnqNo"))
                            item.setEnqNo(jsonObject.getString("EnqNo"));

                        if (!jsonObject.isNull("EnqDate"))
                            item.setEnqDate(jsonObject.getString("EnqDate"));
                        if (!jsonObject.isNull("EnqStatus"))
                            item.setEnqStatus(jsonObject.getString("EnqStatus"));
                        if (!jsonObject.isNull("EnqFor"))
                            item.setEnqFor(jsonObject.getString("EnqFor"));


                        if (!jsonObject.isNull("EnqSource"))
                            item.setEnqSource(jsonObject.getString("EnqSource"));

                        if (!jsonObject.isNull("HodManager"))
                            item.setHodManager(jsonObject.getString("HodManager"));

                        if (!jsonObject.isNull("CustName"))
                            item.setCustName(jsonObject.getString("CustName"));

                        if (!jsonObject.isNull("CustCode"))
                            item.setCustCode(jsonObject.getString("CustCode"));

                        if (!jsonObject.isNull("CustMobile"))
                            item.setCustMobile(jsonObject.getString("CustMobile"));

                        if (!jsonObject.isNull("CustCity"))
                            item.setCustCity(jsonObject.getString("CustCity"));

                        if (!jsonObject.isNull("ItName"))
                            item.setItName(jsonObject.getString("ItName"));

                        if (!jsonObject.isNull("Itid"))
                            item.setItId(jsonObject.getString("Itid"));

                        if (!jsonObject.isNull("EnqBy"))
                            item.setEnqBy(jsonObject.getString("EnqBy"));

                        if (!jsonObject.isNull("FDate"))
                            item.setFDate(jsonObject.getString("FDate"));

                        if (!jsonObject.isNull("LeadProgress"))
                            item.setLeadProgress(jsonObject.getString("LeadProgress"));

                        if (!jsonObject.isNull("ProcessBy"))
                            item.setProcessBy(jsonObject.getString("ProcessBy"));

                        if (!jsonObject.isNull("Remarks"))
                            item.setRemarks(jsonObject.getString("Remarks"));

                        if (!jsonObject.isNull("NextFDate"))
                            item.setNextFDate(jsonObject.getString("NextFDate"));

                        if (!jsonObject.isNull("Division"))
                            item.setDivision(jsonObject.getString("Division"));


                        // Every parsed element is kept, in reply order, even when most of its
                        // fields were missing.
                        records.add(item);

                    }

                }


            } catch (JSONException e) {

                e.printStackTrace();
            }
            return null;
        }

        /**
         * A non-empty result opens the report with the list and context extras. An empty one shows
         * its message for 1500 ms and opens Udl_Dashboard at 2500 ms, so the message is gone about
         * a second before the screen changes.
         */
        protected void onPostExecute(String file_url) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            if (results != null) {
                try {
                    if (results.length > 0) {

                        Intent intent1 = new Intent(Login.this, Pending_Follow_Up_Report.class);
                        intent1.putExtra("arraylist", records);
                        // Passes the untrimmed user id that the request used, not the trimmed
                        // static userId.
                        intent1.putExtra("code", userIdValue);
                        intent1.putExtra("centcode", "udlcrm");
                        // These extras come from currentRecord, not from the parsed records.
                        intent1.putExtra("sledname", currentRecord.sledName);
                        intent1.putExtra("city", currentRecord.city);
                        intent1.putExtra("mob1", currentRecord.mobile1);
                        intent1.putExtra("fromdate", todayDate);
                        intent1.putExtra("todate", todayDate);
                        intent1.putExtra("EnqNo", currentRecord.enqNo);
                        intent1.putExtra("EnqDate", currentRecord.enqDate);
                        intent1.putExtra("ItName", currentRecord.itName);
                        intent1.putExtra("ItId", currentRecord.itId);
                        intent1.putExtra("sledcode", currentRecord.sledCode);


                        startActivity(intent1);
                        finish();
                    } else {


                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Pending Follow Ups", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(1500).show();
                        styleSnackbar(snackbar);
                        // The dashboard is reached only through this delayed task, and the
                        // activity finishes inside it.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent1 = new Intent(Login.this, Udl_Dashboard.class);
                                startActivity(intent1);
                                finish();
                            }

                        }, 2500);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(file_url);
        }

        /**
         * Shows a cancelable spinner while the report loads.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Login.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();

        }

    }

    /**
     * The null check covers calls made before any task has run. isShowing avoids dismissing a
     * dialog that was never shown or is already closed. Every onPostExecute and onDestroy rely on
     * it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the credentials to the check-login page and stores the reply in the shared fields.
     * onPostExecute then chooses between an error message, the password-change screen, and one of
     * the loaders.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoginChecker extends AsyncTask<String, String, String>{
        /**
         * The context is only cast; the task reaches the activity through the enclosing instance.
         */
        public LoginChecker(Context c) {
            Activity a = (Activity) c;
        }

        @Override
        protected String doInBackground(String... strings) {
            String baseUrl1;
            String result1 = "";
            String temp;
            HttpURLConnection connection;
            baseUrl1 = "";

            // Unlike the loaders, both branches POST here, so the passcode travels in the request
            // body rather than the address.
            baseUrl1 = baseUrl + "checklogin.jsp";
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // The form body is built by hand. User id and passcode are URL-encoded, the
                    // centre code is fixed, and FirstActivity.appVersion is appended as it is.
                    String postBody = "centcode=udlcrm" +
                            "&userid=" + URLEncoder.encode(userIdValue, "UTF-8") +
                            "&passcode=" + URLEncoder.encode(passcode, "UTF-8") +
                            "&mob_app_version=" + FirstActivity.appVersion;
                    StringBuilder sb = new StringBuilder();

                    // URLEncoder has already turned spaces into "+", so this only changes raw
                    // parts; for example, a space in appVersion would become %20.
                    postBody = postBody.replaceAll(" ", "%20");
                    String fullUrl = baseUrl1.replaceAll(" ", "%20");
                    URL url = new URL(fullUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body has to be written and the stream closed before getInputStream,
                    // which sends the request and waits for the reply.
                    OutputStream out = connection.getOutputStream();
                    out.write(postBody.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(isr);

                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    in.close();
                    in.close();
                    isr.close();
                    bufferedReader.close();
                    result1 = sb.toString();
                    connection.disconnect();
                } else {


                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", "udlcrm"));
                    nameValuePairs.add(new BasicNameValuePair("userid", userIdValue));
                    nameValuePairs.add(new BasicNameValuePair("passcode", passcode));
                    nameValuePairs.add(new BasicNameValuePair("mob_app_version", FirstActivity.appVersion));

                    String fullUrl = baseUrl1.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(fullUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();
                    result1 = EntityUtils.toString(entity1);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Unlike the loaders, the reply here is a single JSON object, not an array.
                JSONObject jsonObject = new JSONObject(result1);
                if (!jsonObject.isNull("UserRole"))
                    userRole = jsonObject.getString("UserRole");
                if (!jsonObject.isNull("UserExist"))
                    userExists = jsonObject.getString("UserExist");
                if (!jsonObject.isNull("UserNotify"))
                    userNotify = jsonObject.getString("UserNotify");

            }catch (JSONException e){}


            // The constant is not examined in onPostExecute; the decision rests on userExists.
            return "Success";
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            // The comparison is exact and case-sensitive, so a reply of "true" counts as an
            // invalid login.
            if (userExists.equals("True")) {

                // The check ignores case, so "d" or "D" sends the user to Change_password with the
                // user id, centre code and mode passed on.
                if (passcode.equalsIgnoreCase("d")) {
                    Intent intent = new Intent(Login.this, Change_password.class);
                    intent.putExtra("userid", userIdValue);
                    intent.putExtra("centcode", "udlcrm");
                    intent.putExtra("flag", mode);
                    startActivity(intent);
                    finish();
                }
                else {
                    // With a null mode a valid login starts nothing: the dialog is already closed
                    // and this screen stays as it is.
                    if (mode != null) {


                        // Mode "1" goes to the follow-up report; the static userId and centCode
                        // are set before the loader starts.
                        if (mode.equalsIgnoreCase("1")) {

                            centCode  = "";
                            centCode  = "udlcrm";
                            userId = "";
                            // The trimmed value is stored only in the static field; the loaders
                            // still send userIdValue as it was typed.
                            userId = userIdValue.trim();
                            loadPendingFollowUps();
                        }
                        else if (mode.equalsIgnoreCase("2")) {

                            centCode  = "";
                            centCode  = "udlcrm";
                            userId = "";
                            userId = userIdValue.trim();
                            // Roles "8" and "25" go to requisitions; any other value, including an
                            // empty role when the reply had none, goes to complaints.
                            if (userRole.equalsIgnoreCase("8") || userRole.equalsIgnoreCase("25")) {
                                loadRequisitions();
                            } else {
                                loadComplaints();
                            }

                        }


                    }
                }

            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Invalid Login", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
                // Only the password is cleared, so the user can retry with the same id.
                passwordField.setText("");
            }

            super.onPostExecute(file_url);
        }

        /**
         * The dialog can be closed neither by back nor by an outside touch, so the user waits
         * until onPostExecute dismisses it.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }
    /**
     * Makes the Snackbar text white and centred; setTextAlignment exists only from API 17. The
     * show at the end runs again on Snackbars already shown by the callers.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }
    /**
     * From API 23 both coarse and fine location must be granted at runtime; if either is missing
     * it shows a Toast, opens this app's settings page and returns false. Below API 23 permissions
     * are granted at install, so it returns true.
     */
    private boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Login.this, "Allow Application to access your Location", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI makes the settings intent open the details page of this app, not a
                // general list.
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                this.startActivity(intent);
                return false;

            } else {
                return true;

            }

        } else {
            return true;

        }

    }

    /**
     * checkSelfPermission needs API 23. On older versions onCreate always sets userIdField, so the
     * null test short-circuits before those calls are reached.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the settings where the location was allowed: set the screen up, as onCreate skipped it
        if (userIdField == null && checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Closes a dialog that is still showing before the activity's window goes away, because a
     * shown dialog would otherwise outlive its window.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }


}
