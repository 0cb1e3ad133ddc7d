/*
 * Lets a user filter enquiries by a date range or an enquiry-number range, with an optional
 * status, then fetches the matching enquiries from a server report page on a background task and
 * opens a detail screen with the parsed list. Profile strings from the launching intent are held
 * in fields and forwarded to the dashboard or the detail screen. The apply button copies the form
 * into string fields, and fetchEnquiries starts EnquiryFetchTask, which builds its request from
 * those fields and fills enquiries and results. onPostExecute then picks navigation or a message
 * from results, so the fields must be set before the task runs.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import android.support.v7.app.ActionBar;

import com.pribenex.unicorn.R;

import db.LocalDbHelper;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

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

public class Enquiry_Report extends android.support.v7.app.AppCompatActivity {

    /**
     * Local database helper; its only use here is supplying the enquiry status names for the
     * spinner.
     */
    private LocalDbHelper dbHelper;
    private EditText fromDateField, toDateField, enqNoFromField, enqNoToField;
    private Calendar calendar;
    /**
     * Today's day, month and year, captured once in onCreate and used as the starting date of both
     * date pickers.
     */
    private int dayOfMonth, month, year;
    private ImageButton fromDateButton, toDateButton;
    /**
     * Filter values copied from the form on each apply; the background task reads them directly
     * when building the request.
     */
    private String baseUrl = "", fromDate = "", toDate = "", enqNoFrom = "", enqNoTo = "";
    /**
     * userCode and centCode come from static fields on Login, not from the intent; enqStatus holds
     * a single space when no status is chosen.
     */
    private String userCode = "", centCode = "", enqStatus = "";
    private String sledName = "", clinicName = "", mobile1 = "", mobile2 = "", phone1 = "",
            phone2="",email="",address1="",address2="",address3="",pinCode="";
    private Spinner enqStatusSpinner;
    private String fax="",dealer="",website="",tinNo="",panNo="",area="",state="",branch="",sledCode="";
    private String city = "";
    private Button applyButton, homeButton, exitButton;
    /**
     * Status names from the local database, with a placeholder prompt inserted at position 0.
     */
    private ArrayList<String> statusList = null;
    private ProgressDialog progressDialog;
    /**
     * Set to null before each request and reassigned only after a successful parse, so null means
     * the fetch failed and the length equals the number of enquiries returned.
     */
    private String results[];
    /**
     * Shared between the task and the UI: cleared and refilled by each fetch, then handed to the
     * detail screen as the "arraylist" extra.
     */
    private final ArrayList<EnquiryItem> enquiries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_report);
        // Resets every string field to empty before the intent is read; getStringExtra returns
        // null for any missing extra, so fields copied from the intent can still end up null.
        clearFilters();
        ActionBar actionBar = getSupportActionBar();
        // Shows the home icon, the title and a custom inflated view together, with the up arrow
        // turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));
        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        // Returns to the dashboard with the same profile extras this screen received, then
        // finishes so this screen is not left on the back stack.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Enquiry_Report.this, Udl_Dashboard.class);
                intent.putExtra("code", userCode);
                intent.putExtra("centcode", centCode);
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
                intent.putExtra("pin", pinCode);
                intent.putExtra("fax", fax);
                intent.putExtra("website", website);
                intent.putExtra("tinno", tinNo);
                intent.putExtra("panno", panNo);
                intent.putExtra("dealer", dealer);
                startActivity(intent);
                finish();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        dbHelper = new LocalDbHelper(getApplicationContext());
        Intent intent = getIntent();
        userCode = Login.userId;
        centCode = Login.centCode;
        baseUrl = "https://erp.example/app/mobileapp/";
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
        pinCode = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");
        fromDateField = findViewById(R.id.from_date);
        toDateField = findViewById(R.id.to_date);
        enqNoFromField = findViewById(R.id.enq_num_from);
        enqNoToField = findViewById(R.id.enq_num_to);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        fromDateButton = findViewById(R.id.fromdate);
        toDateButton = findViewById(R.id.todate);
        enqStatusSpinner = findViewById(R.id.spin_enq_status);
        Button submitBtn = findViewById(R.id.submitbtn);
        applyButton = findViewById(R.id.apply);
        // The date is read once here; reopening a picker later in the session still starts from
        // this captured date.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // showDialog(0) reaches onCreateDialog with id 0, which builds the from-date picker; id 1
        // below builds the to-date picker.
        this.fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog(0);
            }
        });
        this.toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog(1);
            }
        });
        statusList = new ArrayList<>();
        statusList.clear();
        // The freshly built list is replaced by the database result, which then gets the prompt at
        // index 0, so the spinner initially shows the prompt.
        statusList = dbHelper.getEnquiryStatusNames();
        statusList.add(0, "Select Enquiry Status");
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(Enquiry_Report.this,
                android.R.layout.simple_spinner_dropdown_item, statusList);
        enqStatusSpinner.setAdapter(statusAdapter);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is read or sent without a connection; a message is shown instead.
                if (NetworkChecker.getInstance(Enquiry_Report.this).isConnected()) {
                    fromDate = fromDateField.getText().toString().trim();
                    toDate = toDateField.getText().toString().trim();
                    enqNoFrom = enqNoFromField.getText().toString().trim();
                    enqNoTo = enqNoToField.getText().toString().trim();
                    enqStatus = enqStatusSpinner.getSelectedItem().toString().trim();
                    // The prompt means no status filter; the single space is trimmed when the
                    // request is built, so the server receives an empty status.
                    if (enqStatus.equals("Select Enquiry Status")) {
                        enqStatus = " ";
                    }
                    // Both dates must be filled for the date branch; otherwise both enquiry
                    // numbers must be filled. Example: a from date plus only the first enquiry
                    // number satisfies neither branch and shows the message. Both branches send
                    // every field, so the server gets the date range and the number range
                    // together.
                    if (fromDate.trim().length() != 0 && toDate.trim().length() != 0) {
                        try {
                            fetchEnquiries();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    } else if (enqNoFrom.length() != 0 && enqNoTo.length() != 0) {
                        try {
                            fetchEnquiries();
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    } else {
                        Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Please Select Either DATE or ENQUIRY NO.", Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000)
                                .show();

                        styleSnackbar(snackBar);
                    }
                }
                else {
                    Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
                    snackBar.setDuration(3000)
                            .show();

                    styleSnackbar(snackBar);
                }

            }
        });
    }

    /**
     * DatePicker months are zero-based, hence month+1; the day and month are not zero-padded, so
     * day 5 with month index 2 produces text beginning "5-3-".
     */
    private final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint({"SetTextI18n", "StringFormatMatches"})
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            fromDateField.setText(dayOfMonth+"-"+(month+1)+"-"+year);
        }
    };
    private final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint({"StringFormatMatches", "SetTextI18n"})
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            toDateField.setText(dayOfMonth+"-"+(month+1)+"-"+year);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return new DatePickerDialog(this, this.fromDateListener, year, month, dayOfMonth);

        }
        return new DatePickerDialog(this, this.toDateListener, year, month, dayOfMonth);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key to onBackPressed and returns true so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent(Enquiry_Report.this, Udl_Dashboard.class);
        returnIntent.putExtra("code", userCode);
        returnIntent.putExtra("centcode", centCode);
        returnIntent.putExtra("sledname", sledName);
        returnIntent.putExtra("sledcode", sledCode);
        returnIntent.putExtra("ClinicName", clinicName);
        returnIntent.putExtra("State", state);
        returnIntent.putExtra("city", city);
        returnIntent.putExtra("branch", branch);
        returnIntent.putExtra("area", area);
        returnIntent.putExtra("add1", address1);
        returnIntent.putExtra("add2", address2);
        returnIntent.putExtra("add3", address3);
        returnIntent.putExtra("mob1", mobile1);
        returnIntent.putExtra("mob2", mobile2);
        returnIntent.putExtra("phone1", phone1);
        returnIntent.putExtra("phone2", phone2);
        returnIntent.putExtra("email", email);
        returnIntent.putExtra("pin", pinCode);
        returnIntent.putExtra("fax", fax);
        returnIntent.putExtra("website", website);
        returnIntent.putExtra("tinno", tinNo);
        returnIntent.putExtra("panno", panNo);
        returnIntent.putExtra("dealer", dealer);
        startActivity(returnIntent);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class EnquiryFetchTask extends AsyncTask<String, String, String> {
        public EnquiryFetchTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String url = baseUrl + "rpttodaysenquiries.jsp";
            results = null;
            try {
                // Newer devices send a GET request, older ones a form POST through the Apache client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // The query is built by plain concatenation with nine parameters; spaces,
                    // replaced below with %20, are the only characters escaped, so a status such
                    // as "In Progress" is sent as "In%20Progress".
                    url = url + "?flag=0" + "&centcode=" + centCode + "&userid=" + userCode
                            + "&fromdate=" + fromDate + "&todate=" + toDate + "&enqnofrom=" + enqNoFrom + "&enqnoto=" + enqNoTo + "&enqstatus=" + enqStatus.trim() + "&clickcount=1";

                    StringBuilder sb = new StringBuilder();
                    URL requestURL;
                    HttpURLConnection httpUrlConnection = null;
                    try {
                        url = url.replaceAll(" ", "%20");
                        requestURL = new URL(url);
                        httpUrlConnection = (HttpURLConnection) requestURL.openConnection();

                        // readLine drops line terminators and none are added back, so the body is
                        // joined into one line, which is harmless for JSON.
                        InputStream in = new BufferedInputStream(httpUrlConnection.getInputStream());
                        InputStreamReader isr = new InputStreamReader(in);

                        BufferedReader br = new BufferedReader(isr);
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();

                        in.close();
                        isr.close();
                        br.close();
                        result = sb.toString();
                        httpUrlConnection.disconnect();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    // The same nine parameters as the GET query, sent as a URL-encoded form body.
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));

                    nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userCode));
                    nameValuePairs.add(new BasicNameValuePair("fromdate", fromDate));
                    nameValuePairs.add(new BasicNameValuePair("todate", toDate));
                    nameValuePairs.add(new BasicNameValuePair("enqnofrom", enqNoFrom));
                    nameValuePairs.add(new BasicNameValuePair("enqnoto", enqNoTo));
                    nameValuePairs.add(new BasicNameValuePair("enqstatus", enqStatus.trim()));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));
                    HttpClient httpClient = new DefaultHttpClient();
                    url = url.replaceAll(" ", "%20");
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The JSON array is sized into results first, so an empty array gives a
                // zero-length results and leads to the no-enquiries message.
                JSONArray array = new JSONArray(result);
                // results is reassigned only when the response parses as a JSON array. On a failed
                // or non-JSON response new JSONArray throws before this line, so results stays the
                // null set before the request, and onPostExecute says there is no connectivity.
                results = new String[array.length()];
                // Cleared before refilling so that repeated applies do not accumulate rows from
                // earlier fetches.
                enquiries.clear();
                JSONObject object;
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);
                        EnquiryItem enquiry = new EnquiryItem();

                        // isNull is true both for a missing key and for a JSON null, so each field
                        // is copied only when it has a real value and otherwise keeps the
                        // EnquiryItem default.
                        if (!object.isNull("EnqNo")) {
                            enquiry.setEnqNo(object.getString("EnqNo"));
                        }
                        if (!object.isNull("EnqDate")) {
                            enquiry.setEnqDate(object.getString("EnqDate"));
                        }
                        if (!object.isNull("EnqStatus")) {
                            enquiry.setEnqStatus(object.getString("EnqStatus"));
                        }
                        if (!object.isNull("EnqFor")) {
                            enquiry.setEnqFor(object.getString("EnqFor"));
                        }
                        if (!object.isNull("EnqSource")) {
                            enquiry.setEnqSource(object.getString("EnqSource"));
                        }
                        if (!object.isNull("HodManager")) {
                            enquiry.setHodManager(object.getString("HodManager"));
                        }
                        if (!object.isNull("Division")) {
                            enquiry.setDivision(object.getString("Division"));
                        }
                        if (!object.isNull("CustName")) {
                            enquiry.setCustName(object.getString("CustName"));
                        }
                        if (!object.isNull("CustMobile")) {
                            enquiry.setCustMobile(object.getString("CustMobile"));
                        }
                        if (!object.isNull("CustCity")) {
                            enquiry.setCustCity(object.getString("CustCity"));
                        }
                        if (!object.isNull("ItName")) {
                            enquiry.setItName(object.getString("ItName"));
                        }
                        if (!object.isNull("EnqBy")) {
                            enquiry.setEnqBy(object.getString("EnqBy"));
                        }
                        if (!object.isNull("FDate")) {
                            enquiry.setFDate(object.getString("FDate"));
                        }
                        if (!object.isNull("LeadProgress")) {
                            enquiry.setLeadProgress(object.getString("LeadProgress"));
                        }
                        if (!object.isNull("ProcessBy")) {
                            enquiry.setProcessBy(object.getString("ProcessBy"));
                        }
                        if (!object.isNull("Remarks")) {
                            enquiry.setRemarks(object.getString("Remarks"));
                        }
                        if (!object.isNull("NextFDate")) {
                            enquiry.setNextFDate(object.getString("NextFDate"));
                        }
                        enquiries.add(enquiry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work when the activity is already finishing, for example after the user
            // pressed back during the fetch.
            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            // Three outcomes: null results shows the connectivity message, an empty array shows
            // "Sorry No Enquiries", and otherwise the detail screen opens.
            if (results != null) {
                try {
                    if (results.length > 0) {
                        Intent intent = new Intent(Enquiry_Report.this, Enquiry_Report_Detail.class);
                        // This resolves to the Serializable overload of putExtra, so every
                        // EnquiryItem in the list must be serializable for the extra to be
                        // written.
                        intent.putExtra("arraylist", enquiries);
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
                        intent.putExtra("pin", pinCode);
                        intent.putExtra("fax", fax);
                        intent.putExtra("website", website);
                        intent.putExtra("tinno", tinNo);
                        intent.putExtra("panno", panNo);
                        intent.putExtra("dealer", dealer);
                        // The filter values go along with the results, so the detail screen
                        // receives the same dates, numbers and status the user applied.
                        intent.putExtra("fromdate", fromDate);
                        intent.putExtra("todate", toDate);
                        intent.putExtra("enqfrom", enqNoFrom);
                        intent.putExtra("enqto", enqNoTo);
                        intent.putExtra("enqstatus", enqStatus);
                        startActivity(intent);
                        finish();
                    } else {
                        Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Enquiries", Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000)
                                .show();

                        styleSnackbar(snackBar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
                snackBar.setDuration(3000)
                        .show();

                styleSnackbar(snackBar);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Enquiry_Report.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }
    }

    /**
     * The positive button carries the label "No" and just closes the dialog; the negative button,
     * labelled "Yes", performs the exit.
     */
    private void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Enquiry_Report.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Launches the device home screen through ACTION_MAIN with CATEGORY_HOME and then
                // finishes this activity, rather than closing the whole app.
                getIntent().setData(null);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The null check covers the case where no fetch has run yet, and isShowing avoids dismissing a
     * dialog that is already gone.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity's window when the
        // screen is destroyed mid-fetch.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void fetchEnquiries() {

        // A new task object is created on every call because an AsyncTask instance can be executed
        // only once.
        new EnquiryFetchTask(Enquiry_Report.this).execute();

    }

    /**
     * Sets the filter and profile strings to empty so none start out null before onCreate assigns
     * them.
     */
    private void clearFilters() {
        fromDate = "";
        toDate = "";
        enqNoFrom = "";
        enqNoTo = "";
        userCode = "";
        centCode = "";
        enqStatus = "";
        sledName = "";
        clinicName ="";
        mobile1 = "";
        mobile2 = "";
        phone1 = "";
        phone2 = "";
        email = "" ;
        address1  = "";
        address2  = "";
        address3  = "";
        pinCode  = "";
        fax = "";
        dealer = "";
        website = "";
        tinNo = "";
        panNo = "";
        area = "";
        state = "";
        branch = "";
        sledCode = "";
        city = "";
    }
    /**
     * Makes the message text white and, from API 17 where setTextAlignment exists, centers it.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View snackBarView = snackbar.getView();
        TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }
}
