/*
 * Lets the user pick a date range and, if the server allows it, a sales executive, then fetches
 * matching daily report rows from the server and opens the report screen with them. On creation it
 * empties a set of customer detail fields and refills them from the launching intent, takes the
 * user and centre codes from Login's static fields, and starts a background task that loads the
 * executive list. The executive spinner becomes visible only if that response sets its show flag.
 * Submitting reads the two date fields as text and runs a second background task. That task parses
 * the JSON reply into EnquiryItem rows, then either forwards them with all carried fields to
 * Dsr_Report or shows a no-report message. Both tasks share one progress dialog field, and the
 * home button, back key and back press all forward the same carried fields to the dashboard.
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

import network.NetworkChecker;
import model.EnquiryItem;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dsr_datselect extends AppCompatActivity {
    private Button homeButton,exitButton;
    /**
     * One progress dialog shared by both tasks: each task's onPreExecute replaces it with a new
     * one, and dismissProgress or onDestroy close whichever is current.
     */
    private ProgressDialog prgDialog;

    /**
     * Dates appear as day-month-year text, and that text is sent to the server as it stands; it is
     * never parsed back into a date.
     */
    private EditText fromdate, todate;
    /**
     * selectedExecutive holds the spinner's current label, which submit compares against the
     * placeholder label.
     */
    private String fromdatestr="",selectedExecutive="";
    private String todatestr="";
    /**
     * Start values for both date pickers: today's day, zero-based month and year. They are set
     * once in onCreate, and the date listeners never change them.
     */
    private int pickerDay,pickerMonth,pickerYear;
    /**
     * Taken from the showdropdown flag of the last executive object parsed, and used to decide
     * whether the spinner is shown at all.
     */
    private boolean isExecutiveDropdownAvailable=false;

    /**
     * Filled on the background thread by DsrReportTask and sent to the report screen as the
     * "arraylist" extra; it is cleared before each parse.
     */
    private final ArrayList<EnquiryItem> visitRecords = new ArrayList<EnquiryItem>();
    /**
     * Sized to the number of report rows, and only its length is ever read. It keeps its old
     * value, which is null before any successful parse, when a response fails to parse as a JSON
     * array.
     */
    private String recordIds[];

    private ImageButton fromdatebutton,todatebutton;
    private Button submitbtn;

    /**
     * baseUrl is the server prefix that both endpoint names are appended to. code and centcode
     * come from Login and are sent as userid and centcode.
     */
    private String baseUrl="",code="",centcode="";
    /**
     * Sent as saleexec. It is looked up in executiveCodeMap by the selected label and set to empty
     * when the placeholder is selected.
     */
    private String saleExecCode="";
    /**
     * Code and name of the executive parsed most recently, used as the value and key put into
     * executiveCodeMap.
     */
    private String executiveCode="",executiveName="";

    private Calendar myCalendar;

    /**
     * Customer detail fields carried between screens: read from the incoming intent and passed
     * unchanged to the dashboard and report screens.
     */
    private String sledname="";
    private String sledcode="";
    private String ClinicName="";
    private String State="";
    private String city="";
    private String add1="";
    private String add2="";
    private String add3="";
    private String mob1="";
    private String branch="";
    private String area="";
    private String mob2="";
    private String email="";
    private String phone1="";
    private String phone2="";
    private String pin="";
    private String fax="";
    private String dealer="";
    private String website="";
    private String tinno="";
    private String panno="";

    /**
     * Spinner labels in server order; populateExecutiveSpinner puts the placeholder label at index
     * 0.
     */
    private final List<String> executiveNameList=new ArrayList<>();
    /**
     * Maps each label to its executive code. A repeated name keeps the last code, and the
     * placeholder has no entry, so a lookup for it returns null.
     */
    private final HashMap<String, String> executiveCodeMap=new HashMap<>();
    /**
     * One item reused for every parsed row, so a key that is absent or null in a row keeps the
     * previous row's value.
     */
    private final EnquiryItem executiveitem=new EnquiryItem();


    /**
     * "No" is wired as the positive button and "Yes" as the negative one. Yes opens the launcher
     * home screen and finishes this activity; No only closes the dialog.
     */
    private void showExitDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                // Clears this activity's intent data before the home intent is started.
                getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Guards against a null dialog before any task has started and against a dialog that is
     * already closed.
     */
    private void dismissProgress(){
        if (prgDialog != null && prgDialog.isShowing())
            prgDialog.dismiss();
    }

    /**
     * Builds a new task on every submit, because an AsyncTask instance can run only once.
     */
    private void fetchDsrReport(){
        new DsrReportTask(this).execute();
    }

    /**
     * Inserts the placeholder at the front of the shared list and binds the adapter directly to
     * that list. It runs only from ExecutiveListTask.onPostExecute, after the names have been
     * parsed.
     */
    private void populateExecutiveSpinner() {
        executiveNameList.add(0, "Select Sales Executive");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Dsr_datselect.this, android.R.layout.simple_spinner_dropdown_item, executiveNameList);
        executiveSpinner.setAdapter(adapter);

    }


    /**
     * Overwrites the cleared fields with intent extras. getStringExtra returns null for a missing
     * key, so a field can become null and is forwarded as null.
     */
    private void readIntentExtras() {
        Intent i=getIntent();
        sledname = i.getStringExtra("sledname");
        sledcode = i.getStringExtra("sledcode");
        ClinicName = i.getStringExtra("ClinicName");
        State = i.getStringExtra("State");
        city = i.getStringExtra("city");
        add1 = i.getStringExtra("add1");
        add2 = i.getStringExtra("add2");
        add3 = i.getStringExtra("add3");
        mob1 = i.getStringExtra("mob1");
        branch = i.getStringExtra("branch");
        area = i.getStringExtra("area");
        mob2 = i.getStringExtra("mob2");
        email = i.getStringExtra("email");
        phone1 = i.getStringExtra("phone1");
        phone2 = i.getStringExtra("phone2");
        email = i.getStringExtra("email");
        website = i.getStringExtra("website");
        tinno = i.getStringExtra("tinno");
        panno = i.getStringExtra("panno");
        pin = i.getStringExtra("pin");
        fax = i.getStringExtra("fax");
        dealer = i.getStringExtra("dealer");
    }

    /**
     * Empties every carried field. It must run before readIntentExtras, or the extras would be
     * wiped. code and centcode are refilled from Login later in onCreate.
     */
    private void clearFields() {
        fromdatestr="";
        todatestr="";
        selectedExecutive="";
        saleExecCode="";
        code="";
        centcode="";
        sledcode="";
        ClinicName="";
        sledname="";
        mob1="";
        mob2="";
        phone1="";
        phone2="";
        email="";
        add1="";
        add2="";
        add3="";
        pin="";
        fax="";
        dealer="";
        website="";
        tinno="";
        panno="";
        area="";
        State="";
        branch="";
        city="";
    }

    /**
     * Hidden at startup and shown only after the executive list says so.
     */
    private Spinner executiveSpinner;


    /**
     * Makes the text white and, on API 17 and above where setTextAlignment exists, centres it,
     * then shows the snackbar.
     */
    private void styleSnackbar(Snackbar snackbar){
        TextView textView=snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Called once, at the end of onCreate.
     */
    private void loadExecutives(){
        ExecutiveListTask executiveListTask=new ExecutiveListTask(this);
        executiveListTask.execute();
    }

    /**
     * Forwards the user codes, customer fields and last submitted dates to the dashboard, then
     * finishes this activity. The dates stay empty until a submit, because clearFields empties
     * them and only the submit handler sets them.
     */
    private void goToDashboard(){
        Intent ii = new Intent(Dsr_datselect.this, Udl_Dashboard.class);
        ii.putExtra("code", code);
        ii.putExtra("centcode",centcode);
        ii.putExtra("sledname", sledname);
        ii.putExtra("sledcode", sledcode);
        ii.putExtra("ClinicName", ClinicName);
        ii.putExtra("State", State);
        ii.putExtra("city", city);
        ii.putExtra("add1", add1);
        ii.putExtra("add2", add2);
        ii.putExtra("add3", add3);
        ii.putExtra("mob1", mob1);
        ii.putExtra("branch", branch);
        ii.putExtra("area", area);
        ii.putExtra("mob2", mob2);
        ii.putExtra("phone1", phone1);
        ii.putExtra("phone2", phone2);
        ii.putExtra("email", email);
        ii.putExtra("pin", pin);
        ii.putExtra("fax", fax);
        ii.putExtra("website", website);
        ii.putExtra("tinno", tinno);
        ii.putExtra("panno", panno);
        ii.putExtra("dealer", dealer);
        ii.putExtra("fromdate", fromdatestr);
        ii.putExtra("todate", todatestr);
        startActivity(ii);
        finish();
    }

    /**
     * Back goes to the dashboard rather than to whichever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        goToDashboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: clearFields, then readIntentExtras, then the Login codes, so
        // each step does not wipe out the values set before it.
        super.setContentView(R.layout.dsr_date_select);
        clearFields();
        readIntentExtras();
        ActionBar actionBar = getSupportActionBar();
        // show home, title and custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(mCustomView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        homeButton=findViewById(R.id.homebutton);
        exitButton=findViewById(R.id.exit);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDashboard();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        // Static values filled in by Login; they go out as userid and centcode in both requests.
        code= Login.userId;
        centcode=Login.centCode;
        baseUrl = "https://erp.company.example/portal/mobileapp/";

        fromdate=findViewById(R.id.from_date);
        todate=findViewById(R.id.to_date);

        executiveSpinner=findViewById(R.id.spin_sale_executive);
        // Stays gone unless ExecutiveListTask reports that the dropdown should be shown.
        executiveSpinner.setVisibility(View.GONE);
        executiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the adapter fires this for position 0, the placeholder. Its map lookup
                // yields null, which submit then replaces with an empty string.
                selectedExecutive=executiveSpinner.getSelectedItem().toString().trim();
                saleExecCode=executiveCodeMap.get(selectedExecutive);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both fields default to today with zero-padded day and month. Dates picked later are not
        // padded, so the fifth day of the third month becomes "5-3-" followed by the year.
        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        fromdate.setText(currentDateTimeString);
        todate.setText(currentDateTimeString);
        fromdatebutton=findViewById(R.id.fromdate);
        todatebutton=findViewById(R.id.todate);
        submitbtn=findViewById(R.id.submitbtn);

        final Calendar c = Calendar.getInstance();
        pickerDay = c.get(Calendar.DAY_OF_MONTH);
        pickerMonth = c.get(Calendar.MONTH);
        pickerYear = c.get(Calendar.YEAR);
        myCalendar=Calendar.getInstance();
        pickerDay = myCalendar.get(Calendar.DAY_OF_MONTH);
        pickerMonth = myCalendar.get(Calendar.MONTH);
        pickerYear = myCalendar.get(Calendar.YEAR);

        // Dialog ids 0 and 1 are handled in onCreateDialog; the activity creates the dialog once
        // per id and reuses it after that.
        fromdatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });

        todatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        // Submit: check connectivity and dates, then fetch the DSR report
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without connectivity it shows a snackbar and returns before reading the dates or
                // starting any request.
                if (!NetworkChecker.getInstance(Dsr_datselect.this).isConnected()){
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.scrollView),"NO Internet Connectivity",Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                    return;
                }
                fromdatestr = fromdate.getText().toString().trim();
                todatestr = todate.getText().toString().trim();
                // Placeholder selected: the null left by the map lookup becomes an empty saleexec
                // value.
                if (selectedExecutive.equalsIgnoreCase("Select Sales Executive")) {
                    saleExecCode = "";
                }

                // A request starts only when both date fields are non-empty. The dates are neither
                // parsed nor compared with each other here.
                if (!((fromdatestr.trim().length() == 0) || (todatestr.trim().length() == 0))) {
                    try {
                        fetchDsrReport();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.scrollView),"Please Select DATE",Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);
                }
            }
        });


        // The executive list is requested once per activity creation, at the same time the form
        // becomes usable.
        loadExecutives();
    }

    /**
     * Id 0 builds the from-date picker and any other id builds the to-date picker. Both open at
     * the stored pickerYear, pickerMonth and pickerDay.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog;
        if (id == 0) {
            datePickerDialog = new DatePickerDialog(this,fromDateListener, pickerYear, pickerMonth, pickerDay);
        } else {
            datePickerDialog = new DatePickerDialog(this,toDateListener, pickerYear, pickerMonth, pickerDay);
        }

        return datePickerDialog;
    }
    /**
     * The picker's month is zero-based, hence the +1; the day and month are written without zero
     * padding.
     */
    private final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            fromdate.setText((dayOfMonth) + "-" + (monthOfYear + 1) + "-"
                    + year);

        }
    };
    private final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            todate.setText((dayOfMonth) + "-" + (monthOfYear + 1) + "-"
                    + year);

        }
    };

    /**
     * Closes any progress dialog still showing so it is not left attached to a window that is
     * going away.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Sends the back key to onBackPressed, and so to the dashboard, and returns true so the key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecutiveListTask extends AsyncTask<String, String, String> {
        private ExecutiveListTask(Context context){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A cancelable spinner dialog: back closes the dialog, but the task keeps running.
            prgDialog = new ProgressDialog(Dsr_datselect.this, R.style.MyTheme);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prgDialog.setProgress(0);
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(true);
            prgDialog.setMax(110);
            prgDialog.show();
        }

        @Override
        protected String doInBackground(String... voids) {
            // The request carries centcode and userid.
            String filepath = baseUrl+ "getsalesexecdropdowndsrrep.jsp";
            String page = "";
            try {
                // newer devices use GET with a query string, older ones a form POST
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    filepath = filepath + "?centcode=" + centcode + "&userid=" + code;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(filepath);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                    InputStreamReader reader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(reader);

                    String line;
                    // readLine strips line breaks, so the whole body ends up as one joined string.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                    in.close();
                    reader.close();
                    bufferedReader.close();
                    page = sb.toString();
                    con.disconnect();
                } else {
                    List<NameValuePair> namevalues = new ArrayList<>(1);
                    namevalues.add(new BasicNameValuePair("centcode", centcode));
                    namevalues.add(new BasicNameValuePair("userid", code));
                    filepath = filepath.replaceAll(" ", "%20");
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(filepath);
                    post.setEntity(new UrlEncodedFormEntity(namevalues));
                    HttpResponse response = httpclient.execute(post);
                    HttpEntity entity = response.getEntity();
                    page = EntityUtils.toString(entity);
                }
            }
            catch (Exception e) {
                // On a network failure page stays empty, new JSONArray then throws, and the lists
                // keep their previous contents.
                e.printStackTrace();
            }
            try{
                JSONArray jsonArray=new JSONArray(page);
                // The list, the map and the last code and name are cleared only when the reply
                // holds at least one object; an empty array leaves them unchanged.
                if(jsonArray.length()>0){
                    executiveNameList.clear();
                    executiveCodeMap.clear();
                    executiveCode="";
                    executiveName="";
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        // Only keys that are present and non-null are copied into the shared item.
                        if(!object.isNull("showdropdown")) executiveitem.showDropdown=object.getBoolean("showdropdown");
                        if(!object.isNull("EmpCode")) executiveitem.empCode=object.getString("EmpCode");
                        if(!object.isNull("EmpName")) executiveitem.empName=object.getString("EmpName");

                        executiveCode=executiveitem.empCode;
                        executiveName=executiveitem.empName;
                        // Overwritten on every row, so the last row's flag decides whether the
                        // spinner is shown.
                        isExecutiveDropdownAvailable=executiveitem.showDropdown;
                        executiveNameList.add(executiveitem.empName);
                        executiveCodeMap.put(executiveName,executiveCode);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // The result reaches onPostExecute through fields; the return value is unused.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Skips all UI work if the activity is already finishing.
            if (isFinishing())
                return;
            dismissProgress();
            // Shown only when the flag is set and at least one name was parsed; the placeholder is
            // inserted at that point.
            if (isExecutiveDropdownAvailable && executiveNameList!=null && executiveNameList.size()>0){
                populateExecutiveSpinner();
                executiveSpinner.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(s);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DsrReportTask extends AsyncTask<String, String, String> {
        private DsrReportTask(Context context) {}

        @Override
        protected String doInBackground(String... voids) {
            String filepath = baseUrl+ "dsrreport.jsp";
            String page = "";
            try {
                // newer devices use GET with a query string, older ones a form POST
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // Dates go out exactly as typed or picked, and clickcount is always "1".
                    filepath = filepath + "?userid=" + code+"&centcode="+centcode+"&fromdate="+fromdatestr+
                            "&todate="+todatestr+"&saleexec="+saleExecCode+"&clickcount="+"1";
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(filepath);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                    InputStreamReader reader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(reader);

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }

                    in.close();
                    in.close();
                    reader.close();
                    bufferedReader.close();
                    page = sb.toString();
                    con.disconnect();
                } else {
                    List<NameValuePair> namevalues = new ArrayList<>(1);
                    namevalues.add(new BasicNameValuePair("centcode", centcode));
                    namevalues.add(new BasicNameValuePair("userid", code));
                    namevalues.add(new BasicNameValuePair("fromdate", fromdatestr));
                    namevalues.add(new BasicNameValuePair("todate", todatestr));
                    namevalues.add(new BasicNameValuePair("saleexec", saleExecCode));
                    namevalues.add(new BasicNameValuePair("clickcount","1"));

                    filepath = filepath.replaceAll(" ", "%20");
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(filepath);
                    post.setEntity(new UrlEncodedFormEntity(namevalues));
                    HttpResponse response = httpclient.execute(post);
                    HttpEntity entity = response.getEntity();
                    page = EntityUtils.toString(entity);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // A reply that is not a JSON array skips everything below, leaving recordIds and
                // visitRecords as they were.
                JSONArray jsonArray=new JSONArray(page);
                int arr_length=jsonArray.length();
                recordIds=new String[arr_length];
                // Cleared before filling so that repeated submits do not pile up rows.
                visitRecords.clear();

                if(jsonArray.length()>0){
                    for(int i=0;i<arr_length;i++){
                        JSONObject object=jsonArray.getJSONObject(i);
                        // Unlike the executive parse, each row gets a fresh item, so missing keys
                        // stay at the item's defaults.
                        EnquiryItem item1=new EnquiryItem();

                        if(!object.isNull("FDate")) item1.setFDate(object.getString("FDate"));
                        if(!object.isNull("SledCode")) item1.setSledCode(object.getString("SledCode"));
                        if(!object.isNull("SledName")) item1.setSledName(object.getString("SledName"));
                        if(!object.isNull("Mobile")) item1.setMobile(object.getString("Mobile"));
                        if(!object.isNull("City")) item1.setCity(object.getString("City"));
                        if(!object.isNull("VisitDetail")) item1.setVisitDetail(object.getString("VisitDetail"));
                        if(!object.isNull("Remarks")) item1.setRemarks(object.getString("Remarks"));
                        if(!object.isNull("NextFDate")) item1.setNextFDate(object.getString("NextFDate"));
                        if(!object.isNull("Timein")) item1.setTimeIn(object.getString("Timein"));
                        if(!object.isNull("Timeout")) item1.setTimeOut(object.getString("Timeout"));
                        if(!object.isNull("SubmitDate")) item1.setSubmitDate(object.getString("SubmitDate"));
                        if(!object.isNull("SubmitBy")) item1.setSubmitBy(object.getString("SubmitBy"));
                        if(!object.isNull("CreateEnq")) item1.setCreateEnq(object.getString("CreateEnq"));
                        if(!object.isNull("EnqNo")) item1.setEnqNo(object.getString("EnqNo"));


                        // Every row is added, even one with none of the expected keys.
                        visitRecords.add(item1);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (prgDialog != null && prgDialog.isShowing())
                prgDialog.dismiss();
            // Null means no reply has parsed yet, and then nothing is shown at all.
            if (recordIds != null) {
                try {
                    if(recordIds.length>0){
                        // Forwards the rows, every carried field, the submitted dates and the
                        // executive code, then finishes this activity.
                        Intent intent = new Intent(Dsr_datselect.this, Dsr_Report.class);
                        intent.putExtra("arraylist",visitRecords);
                        intent.putExtra("code",code);
                        intent.putExtra("centcode", centcode);
                        intent.putExtra("sledname",sledname);
                        intent.putExtra("sledcode",sledcode);
                        intent.putExtra("ClinicName", ClinicName);
                        intent.putExtra("State",State);
                        intent.putExtra("city",city);
                        intent.putExtra("branch",branch);
                        intent.putExtra("area",area);
                        intent.putExtra("add1",add1);
                        intent.putExtra("add2",add2);
                        intent.putExtra("add3",add3);
                        intent.putExtra("mob1",mob1);
                        intent.putExtra("mob2",mob2);
                        intent.putExtra("phone1",phone1);
                        intent.putExtra("phone2",phone2);
                        intent.putExtra("email",email);
                        intent.putExtra("pin",pin);
                        intent.putExtra("fax",fax);
                        intent.putExtra("website",website);
                        intent.putExtra("tinno",tinno);
                        intent.putExtra("panno",panno);
                        intent.putExtra("dealer",dealer);
                        intent.putExtra("fromdate",fromdatestr);
                        intent.putExtra("todate",todatestr);
                        intent.putExtra("saleexecode",saleExecCode);
                        startActivity(intent);
                        Dsr_datselect.this.finish();
                    }
                    else{
                        // The reply parsed to an empty array, so there are no rows to show.
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.scrollView),"Sorry No DSR",Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Same progress dialog setup as the executive task, replacing the shared field so
            // dismissProgress closes this one.
            prgDialog = new ProgressDialog(Dsr_datselect.this, R.style.MyTheme);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prgDialog.setProgress(0);
            prgDialog.setIndeterminate(false);
            prgDialog.setCancelable(true);
            prgDialog.setMax(110);
            prgDialog.show();
        }
    }
}
