/*
 * Screen for filtering pending enquiry follow-ups by a date range and, optionally, a sales
 * executive, then opening a report screen with the rows that match. On creation it blanks its
 * fields, copies pass-through values from the starting intent, takes user and centre codes from
 * Login, and starts LoadSalesExecTask. That task fills execNames and execCodeByName, and it shows
 * the spinner only when the server allows it. Pressing Apply runs FetchFollowUpTask, which parses
 * the JSON rows into followUps and uses resultArray to tell a failed request from an empty one.
 * The home button, back and the exit dialog all leave by starting another activity and finishing
 * this one.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pending_Follow_Up extends AppCompatActivity
{
    private Button applyButton;
    private Spinner salesExecSpinner;

    /**
     * Each image button opens a date picker, and the picker writes its result as text into the
     * matching field.
     */
    private ImageButton fromDateButton,toDateButton;
    /**
     * The text in these fields is what gets sent as the date range. It is read only when Apply is
     * pressed.
     */
    private EditText fromDateField,toDateField;
    private Calendar calendar;
    private ProgressDialog progressDialog;

    private Button homeButton,exitButton;

    /**
     * Day, month (zero-based, as Calendar gives it) and year that both pickers start on, set to
     * today in onCreate.
     */
    private int pickerDay;
    private int pickerMonth;
    private int pickerYear;

    /**
     * Copied from the date fields on each Apply and sent as the fromdate and todate query
     * parameters.
     */
    private String fromDate="";
    private String toDate="";

    /**
     * Reset by clearFilters and then set from Login in onCreate. Both requests send them as
     * centcode and userid.
     */
    private String userCode = "";
    private String centCode = "";

    /**
     * Set to null before each follow-up request and sized to the row count only after parsing
     * succeeds. Null means the response could not be read as JSON, and length 0 means no rows.
     */
    private String[] resultArray;

    /**
     * This and the contact and address fields below are taken from the starting intent and handed
     * on unchanged to whichever screen opens next.
     */
    private String sledName = "";
    private String clinicName = "";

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

    private String sledCode = "";
    private String city = "";
    /**
     * Scratch values holding the code and name of the row just parsed while the executive list
     * loads.
     */
    private String execCode = "";
    private String execName = "";

    /**
     * Code sent as the saleexec parameter. It stays empty when no executive is chosen, so the
     * request then carries no executive filter.
     */
    private String selectedExecCode = "";
    private String selectedExecName = "";

    private String baseUrl = "";

    /**
     * Taken from the showdropdown key of the executive rows. Since every row overwrites it, the
     * last row that carries the key decides whether the spinner is shown.
     */
    private boolean showDropdown= false;

    /**
     * Reused for every executive row instead of making a new object per row, so a key that is null
     * in one row keeps the value from an earlier row.
     */
    private final EnquiryItem recordHolder = new EnquiryItem();
    /**
     * Names shown in the spinner, in server order, with the placeholder put at index 0 once
     * loading ends.
     */
    private final List<String> execNames = new ArrayList<>();
    /**
     * Filled by FetchFollowUpTask with one EnquiryItem per row and passed to the report screen
     * under the arraylist key.
     */
    private final ArrayList<EnquiryItem> followUps = new ArrayList<>();
    /**
     * Maps a displayed name back to its code. If two rows share a name, the code from the later
     * row wins.
     */
    private final HashMap<String, String> execCodeByName = new HashMap<>();

    /**
     * Asks for confirmation before leaving the app. The dialog cannot be closed by tapping outside
     * it, so the user has to choose a button.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.app_name);

        // The positive slot is labelled No and does nothing beyond closing the dialog. The
        // negative slot is labelled Yes and carries out the exit.
        alertDialogBuilder
                .setMessage("Do you want to exit ?")
                .setCancelable(false)
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialogBuilder.setCancelable(true);
                    }
                })

                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the user to the home screen and then finishes this activity, so
                        // back does not return to it.
                        getIntent().setData(null);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Pending_Follow_Up.this.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Loads the list of sales executives on a background thread. Its results go into the outer
     * activity's fields rather than into the task's return value.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSalesExecTask extends AsyncTask<String, String, String> {
        private LoadSalesExecTask(Context context) {
            super();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // The centre and user codes go into the query unencoded. Unlike the follow-up
                // request, spaces are not replaced here.
                String getURL = baseUrl + "getsalesexecdropdowndsrrep.jsp?centcode=" + centCode + "&userid=" + userCode;
                URL url = new URL(getURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                // Lines are joined without separators. This does not change how the JSON parses,
                // because line breaks are only whitespace between tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                inputStream.close();
                inputStream.close();
                inputStreamReader.close();
                bufferedReader.close();
                result = stringBuilder.toString();

                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonarray = new JSONArray(result);
                // The old names and codes are cleared only when the new response has at least one
                // row, so an empty array leaves the previous list in place.
                if (jsonarray.length() > 0) {
                    execNames.clear();
                    execCodeByName.clear();
                    execCode = "";
                    execName = "";

                    for (int i = 0; i < jsonarray.length(); i++) {

                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        if (jsonobject.isNull("showdropdown")) {
                        } else {
                            recordHolder.showDropdown = jsonobject.getBoolean("showdropdown");
                        }

                        if (jsonobject.isNull("EmpCode")) {
                        } else {
                            recordHolder.empCode = jsonobject.getString("EmpCode");
                        }
                        if (jsonobject.isNull("EmpName")) {
                        } else {
                            recordHolder.empName = jsonobject.getString("EmpName");
                        }

                        // Values are copied out of recordHolder after each row so that the name
                        // and code for the same row go into the list and the map together.
                        execCode = recordHolder.empCode;
                        execName = recordHolder.empName;

                        showDropdown = recordHolder.showDropdown;

                        execNames.add(recordHolder.empName);
                        execCodeByName.put(execName, execCode);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always returns null. onPostExecute reads the shared fields, not this value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // Once the activity is finishing, its views and dialogs are not touched.
            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            // The spinner stays hidden, and selectedExecCode stays empty, unless the server
            // allowed the dropdown and sent at least one name.
            if (showDropdown) {
                if (execNames != null) {
                    if (execNames.size() > 0) {
                        populateSalesExecSpinner();
                        salesExecSpinner.setVisibility(View.VISIBLE);
                    }
                }
            }

            super.onPostExecute(file_url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts. It replaces any earlier dialog
            // reference, so dismissProgressDialog only reaches the newest one.
            progressDialog = new ProgressDialog(Pending_Follow_Up.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            final int TASK_COUNT = 110;
            progressDialog.setMax(TASK_COUNT);
            progressDialog.show();
        }
    }

    /**
     * Both tasks and onDestroy call this, and the checks make it a no-op when no dialog exists or
     * it is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the pending follow-ups for the chosen filters and, on success, opens the report
     * screen with them.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchFollowUpTask extends AsyncTask<String, String, String>{

        private FetchFollowUpTask(Context context) {
            super();
        }

        @Override
        protected String doInBackground(String... args) {

            // Dates go in the dd-MM-yyyy or d-M-yyyy text taken from the fields. flag and
            // clickcount are fixed values.
            String getURL= baseUrl + "rptpendingfollowup.jsp?flag=0&centcode=" + centCode+"&userid="+ userCode + "&fromdate=" + fromDate+ "&todate=" + toDate + "&saleexec=" +selectedExecCode+ "&clickcount="+1;
            String json = "";
            // Cleared first so that a failed request shows up as null and is not mistaken for the
            // result of an earlier run.
            resultArray = null;
            try {
                StringBuilder stringBuilder= new StringBuilder();
                // Spaces are replaced with %20 because URL does not encode them. For example, an
                // executive code containing a space would otherwise make the request fail.
                URL url = new URL(getURL.replaceAll(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while((line = bufferedReader.readLine()) != null){
                    stringBuilder.append(line);
                }
                inputStream.close();
                inputStream.close();
                inputStreamReader.close();
                bufferedReader.close();
                json= stringBuilder.toString();
                connection.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                JSONArray jsonarray = new JSONArray(json);
                // Sized before followUps is filled, so its length equals the number of rows even
                // though it holds no values. An empty array gives length 0.
                resultArray = new String[ jsonarray.length()];
                followUps.clear();
                if(jsonarray.length() > 0){
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // A fresh item per row, so a null key leaves that field at EnquiryItem's
                        // default and nothing carries over from an earlier row.
                        EnquiryItem enquiryItem = new EnquiryItem();
                        if (jsonobject.isNull("EnqNo")) {
                        } else {
                            enquiryItem.setEnqNo(jsonobject.getString("EnqNo"));
                        }

                        if (jsonobject.isNull("EnqDate")) {
                        } else {
                            enquiryItem.setEnqDate(jsonobject.getString("EnqDate"));
                        }

                        if (jsonobject.isNull("EnqStatus")) {
                        } else {
                            enquiryItem.setEnqStatus(jsonobject.getString("EnqStatus"));
                        }

                        if (jsonobject.isNull("EnqFor")) {
                        } else {
                            enquiryItem.setEnqFor(jsonobject.getString("EnqFor"));
                        }

                        if (jsonobject.isNull("EnqSource")) {
                        } else {
                            enquiryItem.setEnqSource(jsonobject.getString("EnqSource"));
                        }
                        if (jsonobject.isNull("HodManager")) {
                        } else {
                            enquiryItem.setHodManager(jsonobject.getString("HodManager"));
                        }
                        if (jsonobject.isNull("CustName")) {
                        } else {
                            enquiryItem.setCustName(jsonobject.getString("CustName"));
                        }
                        if (jsonobject.isNull("CustCode")) {
                        } else {
                            enquiryItem.setCustCode(jsonobject.getString("CustCode"));
                        }
                        if (jsonobject.isNull("CustMobile")) {
                        } else {
                            enquiryItem.setCustMobile(jsonobject.getString("CustMobile"));
                        }
                        if (jsonobject.isNull("CustCity")) {
                        } else {
                            enquiryItem.setCustCity(jsonobject.getString("CustCity"));
                        }
                        if (jsonobject.isNull("ItName")) {
                        } else {
                            enquiryItem.setItName(jsonobject.getString("ItName"));
                        }
                        if (jsonobject.isNull("Itid")) {
                        } else {
                            enquiryItem.setItId(jsonobject.getString("Itid"));
                        }
                        if (jsonobject.isNull("EnqBy")) {
                        } else {
                            enquiryItem.setEnqBy(jsonobject.getString("EnqBy"));
                        }
                        if (jsonobject.isNull("FDate")) {
                        } else {
                            enquiryItem.setFDate(jsonobject.getString("FDate"));
                        }
                        if (jsonobject.isNull("LeadProgress")) {
                        } else {
                            enquiryItem.setLeadProgress(jsonobject.getString("LeadProgress"));
                        }
                        if (jsonobject.isNull("ProcessBy")) {
                        } else {
                            enquiryItem.setProcessBy(jsonobject.getString("ProcessBy"));
                        }
                        if (jsonobject.isNull("Remarks")) {
                        } else {
                            enquiryItem.setRemarks(jsonobject.getString("Remarks"));
                        }
                        if (jsonobject.isNull("NextFDate")) {
                        } else {
                            enquiryItem.setNextFDate(jsonobject.getString("NextFDate"));
                        }
                        if (jsonobject.isNull("Division")) {
                        } else {
                            enquiryItem.setDivision(jsonobject.getString("Division"));
                        }
                        followUps.add(enquiryItem);
                    }
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected  void onPostExecute(String file_url) {

            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            // Null means the request or the parsing failed, and the user sees a connectivity
            // message. A non-null but empty array means the server returned no rows.
            if(resultArray!=null) {
                try{
                    if(resultArray.length > 0) {

                        Intent intent = new Intent(Pending_Follow_Up.this, Pending_Follow_Up_Report.class);

                        // The report screen gets the rows, the filters that were used and all
                        // pass-through values, so it can rebuild the same query and navigate back
                        // with the same context.
                        intent.putExtra("arraylist", followUps);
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
                        intent.putExtra("pin", pin);
                        intent.putExtra("fax", fax);
                        intent.putExtra("website", website);
                        intent.putExtra("tinno", tinNumber);
                        intent.putExtra("panno", panNumber);
                        intent.putExtra("dealer", dealer);

                        intent.putExtra("fromdate", fromDate);
                        intent.putExtra("todate", toDate);
                        intent.putExtra("saleexecode", selectedExecCode);
                        
                        intent.putExtra("EnqNo", recordHolder.enqNo);
                        intent.putExtra("EnqDate", recordHolder.enqDate);
                        intent.putExtra("ItName", recordHolder.itName);
                        intent.putExtra("ItId", recordHolder.itId);
                        intent.putExtra("sledcode", sledCode);

                        startActivity(intent);
                        // Finishing here means back from the report does not return to this filter
                        // screen.
                        finish();
                    }
                    else {
                        // The server answered with an empty array, so no report is opened and the
                        // filters stay on screen for another try.
                        Snackbar snackbar =Snackbar
                                .make(findViewById(R.id.scrollView), "Sorry No Pending Follow Ups", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Any failure to obtain or parse the response ends up here, whatever the real
                // cause was.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }

            super.onPostExecute(file_url);
        }

        @Override
        protected void onPreExecute() {

            // Built fresh on each run so that a dialog closed by an earlier task is never reused.
            progressDialog = new ProgressDialog(Pending_Follow_Up.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog. STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            final int TASK_COUNT = 110;
            progressDialog.setMax(TASK_COUNT);
            progressDialog.show();
        }
    }

    /**
     * Starts a new task on each Apply, because an AsyncTask instance can run only once.
     */
    private void fetchFollowUps(){
        FetchFollowUpTask fetchFollowUpTask = new FetchFollowUpTask(this);
        fetchFollowUpTask.execute();
    }

    /**
     * Puts the placeholder at index 0, which also makes it the spinner's first and default
     * selection. execNames itself is changed, so the placeholder stays in the list.
     */
    private void populateSalesExecSpinner(){
        execNames.add(0,"Select Sales Executive");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_dropdown_item, execNames);
        salesExecSpinner.setAdapter(dataAdapter);

    }

    /**
     * getStringExtra returns null for a missing key, so any of these fields can become null and
     * are passed on as null.
     */
    private void readIntentExtras(){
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
    }

    /**
     * Runs before readIntentExtras in onCreate, so any value the intent does not overwrite starts
     * as an empty string. It also blanks userCode and centCode, which onCreate sets again
     * afterwards.
     */
    private void clearFilters(){
        fromDate="";
        toDate="";
        userCode = "";
        centCode = "";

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
        tinNumber = "";
        panNumber = "";
        area = "";
        state = "";
        branch = "";

        sledCode = "";
        city = "";

        selectedExecCode = "";
        selectedExecName = "";

    }

    /**
     * Makes the message text white and, on API 17 and later, centred. The text alignment attribute
     * does not exist on older versions.
     */
    private void styleSnackbar(Snackbar snackbar){
        final View snackBarView = snackbar.getView();

        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {  
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }
    
    /**
     * Called once at the end of onCreate, after the spinner is bound, because onPostExecute fills
     * and shows it.
     */
    private void loadSalesExecutives(){
        LoadSalesExecTask loadSalesExecTask = new LoadSalesExecTask(this);
        loadSalesExecTask.execute();
    }

    /**
     * Returns to the dashboard with the user codes and all pass-through values, then finishes this
     * screen.
     */
    private void openDashboard(){
        Intent intent = new Intent(this,Udl_Dashboard.class);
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
        intent.putExtra("pin", pin);
        intent.putExtra("fax", fax);
        intent.putExtra("website", website);
        intent.putExtra("tinno", tinNumber);
        intent.putExtra("panno", panNumber);
        intent.putExtra("dealer", dealer);

        startActivity(intent);
        this.finish();
    }

    /**
     * Back always leads to the dashboard instead of the previous screen in the back stack.
     */
    public void onBackPressed(){
        openDashboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        setContentView(R.layout.activity_pending_follow_up);

        // Order matters: first blank everything, then take the intent values, then set the Login
        // codes, so the last step wins for those two fields.
        clearFilters();
        readIntentExtras();

        ActionBar actionBar = getSupportActionBar();
        // Shows the inflated custom layout in the action bar instead of only the default title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        applyButton = findViewById(R.id.apply);

        salesExecSpinner = findViewById(R.id.spin_sale_executive);

        fromDateButton = findViewById(R.id.fromdate);
        toDateButton = findViewById(R.id.todate);
        fromDateField = findViewById(R.id.from_date);
        toDateField = findViewById(R.id.to_date);

        // Read from Login's static fields, which must already be set when this screen opens.
        userCode = Login.userId;
        centCode = Login.centCode;

        baseUrl = "https://erp.example/mobileapp/";

        // Both fields start at today in zero-padded dd-MM-yyyy form, so Apply works without
        // opening a picker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = simpleDateFormat.format(new Date());
        calendar = Calendar.getInstance();
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        calendar = Calendar.getInstance();
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerYear = calendar.get(Calendar.YEAR);

        fromDateField.setText(currentDate);
        toDateField.setText(currentDate);

        // Hidden until LoadSalesExecTask confirms the dropdown is allowed and has names to show.
        salesExecSpinner.setVisibility(View.GONE);
        salesExecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            // Also fires for the automatic first selection after the adapter is set. For the
            // placeholder the map has no entry, so the code becomes null until Apply resets it.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedExecCode = "";
                selectedExecName = "";

                selectedExecName = salesExecSpinner.getSelectedItem().toString().trim();
                selectedExecCode = execCodeByName.get(selectedExecName);
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                openDashboard();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                showExitDialog();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener(){
            
            public void onClick(View v){
                // The id chooses which picker onCreateDialog builds. Activity-managed dialogs are
                // created once per id and then reused.
                showDialog(0);
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener(){
            
            public void onClick(View v){
                showDialog(1);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Nothing is sent, and the fields are not read, while offline.
                if(NetworkChecker.getInstance(Pending_Follow_Up.this).isConnected()) {

                    fromDate = fromDateField.getText().toString().trim();
                    toDate = toDateField.getText().toString().trim();
                    
                    // Turns the placeholder choice, whose looked-up code is null, into an empty
                    // executive filter before the request is built.
                    if (selectedExecName.equalsIgnoreCase("Select Sales Executive")) {
                        selectedExecCode = "";
                    }
                    // Only blank fields are rejected. The format and order of the two dates are
                    // not checked here.
                    if ((fromDate.trim().length() == 0) || (toDate.trim().length() == 0)) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Please Select DATE", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                    else {
                        try {
                            fetchFollowUps();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }
            }
        });

        // Runs after all views and listeners are in place, because the task's result fills the
        // spinner.
        loadSalesExecutives();

    }

    /**
     * Id 0 builds the from-date picker and every other id builds the to-date picker. Both start on
     * the day captured in onCreate.
     */
    protected Dialog onCreateDialog(int id) {
        if(id == 0){
            return new DatePickerDialog(this, fromDateListener, pickerYear, pickerMonth, pickerDay);
        }
        else{
            return new DatePickerDialog(this, toDateListener, pickerYear, pickerMonth, pickerDay);
        }

    }

    private final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The month is zero-based, hence +1, and no padding is added. Day 5 with month index 2
            // gives 5-3 followed by the year, while the initial text is zero-padded.
            fromDateField.setText(dayOfMonth + "-" + (month+1) + "-" + year);
        }
    };

    private final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Same format as the from-date field, without zero padding.
            toDateField.setText(dayOfMonth + "-" + (month+1)+ "-" + year);
        }
    };

    /**
     * Dismisses any open progress dialog so it does not outlive the window it belongs to.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Intercepts the back key itself and returns true, so the default back handling never runs and
     * the dashboard is always opened.
     */
    public boolean onKeyDown(int key, KeyEvent event){
        if(key == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }

        return super.onKeyDown(key, event);
    }
}
