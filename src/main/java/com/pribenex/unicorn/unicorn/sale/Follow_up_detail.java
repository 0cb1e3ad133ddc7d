/*
 * Shows a customer passed in by the previous screen and offers two ways forward: search the server
 * for customers, or load this customer's follow-up enquiries. onCreate clears the fields, copies
 * the intent extras into them and shows them in read-only boxes. The search button runs
 * CustomerTask, which opens Search_Enquiry with the matches. The Next button runs follow_Up, which
 * opens Follow_up_product with the enquiries and every customer field. Both tasks share
 * result_array, pDialog and the session codes, and a null result_array after a task is reported as
 * a connectivity failure. Home and back return to Udl_Dashboard carrying the same customer extras.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

import db.LocalDbHelper;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer data is kept as plain strings and written back into every outgoing intent under the
 * same keys it was read from, so each screen can rebuild the customer without a server call.
 */
public class Follow_up_detail extends AppCompatActivity {

    // ********************** Vaariable key ****************************************************

    private String search = "";

    /**
     * Filled by getCustomer_Details from intent extras; a key missing from the intent leaves the
     * field null rather than "", and only salesledgercode is later turned back into "".
     */
    private String salesledgername = "";
    private String salesledgercode = "";
    private String clinic_Name = "";
    private String state = "";
    private String city = "";
    private String area = "", branch = "";

    private String add1 = "";
    private String add2 = "";
    private String add3 = "";
    private String mobile_no1 = "", mob2 = "", ph1 = "", ph2 = "", email = "", pin = "", fax = "";
    private String web = "", tinno = "", panno = "", company = "", contact_person = "", contact_person_mob = "";

    /**
     * Only its length is ever read: each doInBackground sets it to null first and sizes it to the
     * JSON array length once parsing starts, so null means the response never parsed and length 0
     * means an empty list.
     */
    private String[] result_array;

    private Button homebutton, exit, searchbttn, nxtbttn, btn_mobile_phn;
    private EditText searchtext, edt_enq_custname, edt_enq_code, edt_enq_clinicname, edt_enq_mobile, edt_enq_city;

    /**
     * Copied from Login's static fields in onCreate and sent as the centcode and userid query
     * parameters of both requests.
     */
    private String code = "", centcode = "";

    /**
     * Set once in onCreate; each task appends its endpoint name and query string to it.
     */
    private String baseUrl = "";

    /**
     * Both lists are filled on the background thread, read in onPostExecute and sent as the
     * "arraylist" extra; each is cleared before refilling so repeated runs don't pile up entries.
     */
    private final ArrayList<EnquiryItem> arrayList = new ArrayList<EnquiryItem>();
    private final ArrayList<EnquiryItem> followUps = new ArrayList<EnquiryItem>();

    /**
     * Snapshots of the read-only boxes taken when Next is clicked; only the name, mobile and city
     * values decide whether the follow-up request runs.
     */
    private String codeEntered = "", clinicNameEntered = "", custNameEntered = "", mobileEntered = "", cityEntered = "";

    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and dismissProgress
     * closes whichever one is current.
     */
    private ProgressDialog pDialog;

    /**
     * Called only from the Next button after the mandatory-field check passes, so a request always
     * has a customer code (possibly "") to send.
     */
    private void fetch_Update() {
        follow_Up object = new follow_Up(this);
        object.execute();
    }

    // Exit button code

    private void ConformationDialog() {
        // Built fresh on each Exit click; setCancelable(false) means only the two buttons can
        // close the dialog.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Do you want to exit ?");
        alertDialogBuilder.setCancelable(false);
        // The positive slot carries the "No" label, so choosing it just closes the dialog and
        // leaves the activity running.
        alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialogBuilder.setCancelable(true);

            }
        });

        // "Yes" sits in the negative slot; it clears the intent data, brings up the home screen
        // and finishes this activity.
        alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Follow_up_detail.this.getIntent().setData(null);

                // exit from the application
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);

                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Checks for null because no task may have run yet, and checks isShowing so a second dismiss
     * from onDestroy after onPostExecute does nothing.
     */
    private void dismissProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * The extra keys here must match those written by GoToMainClass and follow_Up.onPostExecute;
     * renaming a key in one place breaks the round trip between screens.
     */
    private void getCustomer_Details() {

        Intent i = getIntent();

        i.getStringExtra("locate");
        salesledgername = i.getStringExtra("sledname");
        salesledgercode = i.getStringExtra("sledcode");
        clinic_Name = i.getStringExtra("ClinicName");
        state = i.getStringExtra("State");
        city = i.getStringExtra("city");

        add1 = i.getStringExtra("add1");
        add2 = i.getStringExtra("add2");
        add3 = i.getStringExtra("add3");
        mobile_no1 = i.getStringExtra("mob1");
        branch = i.getStringExtra("branch");
        area = i.getStringExtra("area");

        mob2 = i.getStringExtra("mob2");
        email = i.getStringExtra("email");
        ph1 = i.getStringExtra("phone1");
        ph2 = i.getStringExtra("phone2");
        email = i.getStringExtra("email");
        web = i.getStringExtra("website");
        tinno = i.getStringExtra("tinno");
        panno = i.getStringExtra("panno");
        pin = i.getStringExtra("pin");
        fax = i.getStringExtra("fax");
        company = i.getStringExtra("dealer");
        contact_person_mob = i.getStringExtra("mob");
        contact_person = i.getStringExtra("cont_person");

    }

    /**
     * Recolours the Snackbar text to white and centres it; setTextAlignment exists only from API
     * 17, hence the version check.
     */
    private void SnackBars(Snackbar snackbar) {
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * The search text is not read here but in CustomerTask.onPreExecute, which runs on the UI
     * thread before the request starts.
     */
    private void call_customer_details() {
        Follow_up_detail.CustomerTask object = new Follow_up_detail.CustomerTask(this);
        object.execute();
    }

    /**
     * Sends the session codes and every customer field back to the dashboard, then finishes so
     * this screen leaves the back stack.
     */
    private void GoToMainClass() {

        Intent intent = new Intent(Follow_up_detail.this, Udl_Dashboard.class);
        intent.putExtra("code", code);
        intent.putExtra("centcode", centcode);
        intent.putExtra("sledname", salesledgername);
        intent.putExtra("sledcode", salesledgercode);
        intent.putExtra("ClinicName", clinic_Name);
        intent.putExtra("State", state);
        intent.putExtra("city", city);

        intent.putExtra("add1", add1);
        intent.putExtra("add2", add2);
        intent.putExtra("add3", add3);
        intent.putExtra("mob1", mobile_no1);
        intent.putExtra("branch", branch);
        intent.putExtra("area", area);

        intent.putExtra("mob2", mob2);
        intent.putExtra("phone1", ph1);
        intent.putExtra("phone2", ph2);
        intent.putExtra("email", email);
        intent.putExtra("pin", pin);
        intent.putExtra("fax", fax);
        intent.putExtra("website", web);
        intent.putExtra("tinno", tinno);
        intent.putExtra("panno", panno);
        intent.putExtra("dealer", company);
        intent.putExtra("cont_person", contact_person);
        intent.putExtra("mob", contact_person_mob);

        startActivity(intent);
        finish();
    }

    /**
     * Runs before getCustomer_Details in onCreate, so every field starts as "" and is then
     * overwritten from the intent.
     */
    private void removeVariables() {

        code = "";
        centcode = "";
        search = "";
        codeEntered = "";
        clinicNameEntered = "";
        custNameEntered = "";
        mobileEntered = "";
        cityEntered = "";

        salesledgername = "";
        salesledgercode = "";
        clinic_Name = "";
        state = "";
        city = "";

        add1 = "";
        add2 = "";
        add3 = "";
        mobile_no1 = "";
        mob2 = "";
        ph1 = "";
        ph2 = "";
        email = "";
        pin = "";
        fax = "";
        company = "";
        web = "";
        tinno = "";
        panno = "";
        area = "";
        state = "";
        branch = "";
        city = "";
        contact_person = "";
        contact_person_mob = "";
    }

    /**
     * Back never returns to the previous activity; it always rebuilds the dashboard with the
     * current customer.
     */
    @Override
    public void onBackPressed() {
        GoToMainClass();
    }

    // Loads the follow-up enquiries of the selected customer
    @SuppressLint("StaticFieldLeak")
    public class follow_Up extends AsyncTask<String, String, String> {

        /**
         * The cast needs an Activity; passing any other Context throws ClassCastException.
         */
        public follow_Up(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {
            // salesledgercode has been turned from null into "" in onCreate, so the request sends
            // an empty custcode rather than the text "null".
            String accountCode = salesledgercode;

            // Each value goes through Uri.encode, so for centcode "C1", userid "u 7" and custcode
            // "A 12" the query becomes centcode=C1&userid=u%207&custcode=A%2012 with flag fixed at
            // 0.
            String urls = baseUrl
                    + "custenqdet.jsp?flag=0&centcode="
                    + Uri.encode(centcode)
                    + "&userid="
                    + Uri.encode(code)
                    + "&custcode="
                    + Uri.encode(accountCode);

            // The parameters are already encoded, so only spaces in baseUrl itself are changed by
            // this replace.
            String requestUrl = urls.replaceAll(" ", "%20");
            // Stays "" if the request fails; parsing "" then throws JSONException, which leaves
            // result_array null and produces the no-connectivity message.
            String responseString = "";
            // Cleared before the request so an array left by an earlier run cannot make a failed
            // run look successful.
            result_array = null;
            try {
                StringBuilder response = new StringBuilder();

                URL url = new URL(requestUrl);
                HttpURLConnection httpconn = (HttpURLConnection) url
                        .openConnection();

                BufferedInputStream input = new BufferedInputStream(
                        httpconn.getInputStream());
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                // Lines are joined with no separator, which does not affect JSON because line
                // breaks there are only whitespace.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                input.close();
                input.close();
                isr.close();
                reader.close();
                responseString = response.toString();
                httpconn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The body must be a top-level JSON array; an object, HTML or an empty body throws
                // here and result_array stays null.
                JSONArray jsonArray = new JSONArray(responseString);

                // Sized before the loop, so if a later element fails to parse, result_array is
                // non-null and followUps keeps only the entries read before the failure.
                result_array = new String[jsonArray.length()];
                followUps.clear();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Get JSON Object
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        EnquiryItem arrays = new EnquiryItem();
                        // Each key is optional: a missing or JSON-null key leaves that EnquiryItem
                        // field unset, and getString turns numbers into text, so "Qty": 5 becomes
                        // "5".
                        if (!jsonObject.isNull("EnqNo")) {
                            String enqno = jsonObject.getString("EnqNo");

                            arrays.setEnqNo(enqno);
                        }
                        if (!jsonObject.isNull("EnqDate")) {
                            String enqdate = jsonObject.getString("EnqDate");

                            arrays.setEnqDate(enqdate);
                        }
                        if (!jsonObject.isNull("ItCode")) {
                            String itemcode = jsonObject.getString("ItCode");

                            arrays.setItCode(itemcode);
                        }
                        if (!jsonObject.isNull("ItName")) {
                            String itemname = jsonObject.getString("ItName");

                            arrays.setItName(itemname);
                        }
                        if (!jsonObject.isNull("Qty")) {
                            String qty = jsonObject.getString("Qty");

                            arrays.setQty(qty);
                        }
                        if (!jsonObject.isNull("Remarks")) {
                            String remarks = jsonObject.getString("Remarks");

                            arrays.setRemarks(remarks);
                        }
                        if (!jsonObject.isNull("NextFDate")) {
                            String nxtfDate = jsonObject.getString("NextFDate");

                            arrays.setNextFDate(nxtfDate);
                        }
                        if (!jsonObject.isNull("EnqStatus")) {
                            String enqStatus = jsonObject.getString("EnqStatus");

                            arrays.setEnqStatus(enqStatus);
                        }
                        if (!jsonObject.isNull("EnqFor")) {
                            String enqFor = jsonObject.getString("EnqFor");

                            arrays.setEnqFor(enqFor);
                        }
                        if (!jsonObject.isNull("EnqSource")) {
                            String enqSource = jsonObject.getString("EnqSource");

                            arrays.setEnqSource(enqSource);
                        }
                        if (!jsonObject.isNull("ItId")) {
                            String itemId = jsonObject.getString("ItId");

                            arrays.setItId(itemId);
                        }
                        if (!jsonObject.isNull("Division")) {
                            String division = jsonObject.getString("Division");

                            arrays.setDivision(division);
                        }
                        if (!jsonObject.isNull("Expclosedate")) {
                            String expclosedate = jsonObject.getString("Expclosedate");

                            arrays.setExpCloseDate(expclosedate);
                        }
                        // Every array element adds an item, even one with none of the expected
                        // keys.
                        followUps.add(arrays);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The results reach onPostExecute through result_array and followUps, not through this
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // If the activity is already finishing, all UI work is skipped; onDestroy closes the
            // progress dialog instead.
            if (isFinishing())
                return;
            dismissProgress();
            // Three outcomes: null means the response did not parse (shown as no connectivity),
            // length 0 means no follow-ups, and anything larger opens the product screen.
            if (result_array != null) {
                int count = result_array.length;
                if (count > 0) {
                    // Forwards the follow-up list together with the session codes and all customer
                    // fields under the keys getCustomer_Details reads, then finishes this screen.
                    Intent intent = new Intent(Follow_up_detail.this, Follow_up_product.class);
                    intent.putExtra("arraylist", followUps);
                    intent.putExtra("code", code);
                    intent.putExtra("centcode", centcode);
                    intent.putExtra("sledname", salesledgername);
                    intent.putExtra("sledcode", salesledgercode);
                    intent.putExtra("ClinicName", clinic_Name);
                    intent.putExtra("State", state);
                    intent.putExtra("city", city);
                    intent.putExtra("branch", branch);
                    intent.putExtra("area", area);

                    intent.putExtra("add1", add1);
                    intent.putExtra("add2", add2);
                    intent.putExtra("add3", add3);
                    intent.putExtra("mob1", mobile_no1);
                    intent.putExtra("mob2", mob2);
                    intent.putExtra("phone1", ph1);
                    intent.putExtra("phone2", ph2);
                    intent.putExtra("email", email);
                    intent.putExtra("pin", pin);
                    intent.putExtra("fax", fax);
                    intent.putExtra("website", web);
                    intent.putExtra("tinno", tinno);
                    intent.putExtra("panno", panno);
                    intent.putExtra("dealer", company);
                    intent.putExtra("cont_person", contact_person);
                    intent.putExtra("mob", contact_person_mob);
                    startActivity(intent);
                    finish();
                } else {
                    // Anchored to R.id.scrollView, so the activity_follow_up layout must contain a
                    // view with that id.
                    final Snackbar snack = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Follow Ups", Snackbar.LENGTH_LONG);
                    snack.setDuration(3000).show();
                    SnackBars(snack);

                }
            } else {
                final Snackbar snack = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snack.setDuration(3000).show();
                SnackBars(snack);
            }
            super.onPostExecute(file_url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable by back or an outside touch, so the user cannot start a second
            // request before onPostExecute dismisses it.
            pDialog = new ProgressDialog(Follow_up_detail.this, R.style.MyTheme);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);

        // The order matters: fields are reset, then filled from the intent, then shown in the
        // boxes below; showing them first would show empty values.
        removeVariables();

        getCustomer_Details();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        final Drawable background = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(background);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // setStatusBarColor and the system-bar flag exist only from API 21, hence the version
        // check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.BLACK);
        }

        LocalDbHelper objLoginDbHelper = new LocalDbHelper(
                getApplicationContext());

        // Read once per creation; both tasks use these copies, so the Login values must be set
        // before this screen opens.
        code = Login.userId;
        centcode = Login.centCode;

        // GENRIC URL
        baseUrl = "https://erp.example/portal/mobileapp/";

        homebutton = findViewById(R.id.homebutton);
        exit = findViewById(R.id.exit);
        searchtext = findViewById(R.id.edttxt_enq_search);

        edt_enq_custname = findViewById(R.id.edttxt_enq_cust);
        edt_enq_code = findViewById(R.id.edttxt_enq_code);
        edt_enq_clinicname = findViewById(R.id.edttxt_enq_clname);
        edt_enq_mobile = findViewById(R.id.edttxt_enq_mobile);
        edt_enq_city = findViewById(R.id.edttxt_enq_city);

        searchbttn = findViewById(R.id.enq_searchbtn);
        nxtbttn = findViewById(R.id.enq_nxtbttn);
        btn_mobile_phn = findViewById(R.id.mobileNo);

        // The search box is the only editable input, so it gets the focus.
        searchtext.requestFocus();

        // BUTTON LISTENER
        homebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoToMainClass();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConformationDialog();
            }
        });

        // Customer boxes are display-only and can change only through a new intent; the user picks
        // another customer through the search.
        edt_enq_code.setEnabled(false);
        edt_enq_clinicname.setEnabled(false);
        edt_enq_custname.setEnabled(false);
        edt_enq_mobile.setEnabled(false);
        edt_enq_city.setEnabled(false);

        // Keeps a missing customer code from showing as empty in the box while being null in the
        // follow-up URL.
        if (salesledgercode == null) {
            salesledgercode = "";
        }

        edt_enq_code.setText(salesledgercode);
        edt_enq_custname.setText(salesledgername);
        edt_enq_clinicname.setText(clinic_Name);
        edt_enq_city.setText(city);
        edt_enq_mobile.setText(mobile_no1);

        searchbttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the untrimmed text, so input of only spaces passes here but is trimmed to
                // "" in onPreExecute and sent as an empty search.
                if (searchtext.getText().toString().length() != 0) {
                    try {
                        call_customer_details();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Input Searching Element", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    SnackBars(snackbar);
                }
            }
        });

        nxtbttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only name, mobile and city are required; for example, a customer whose intent
                // had no mob1 leaves the mobile box empty, so Next shows the warning instead of
                // loading follow-ups.
                codeEntered = edt_enq_code.getText().toString().trim();
                clinicNameEntered = edt_enq_clinicname.getText().toString().trim();
                custNameEntered = edt_enq_custname.getText().toString().trim();
                mobileEntered = edt_enq_mobile.getText().toString().trim();
                cityEntered = edt_enq_city.getText().toString().trim();

                if (custNameEntered.length() == 0
                        || mobileEntered.length() == 0
                        || cityEntered.length() == 0) {
                    final Snackbar snack = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the MANDATORY FIELDS by SEARCHING the customer", Snackbar.LENGTH_LONG);
                    snack.setDuration(3000).show();
                    SnackBars(snack);
                } else {
                    fetch_Update();
                }
            }
        });

        // Long press opens the dialer with the displayed number through ACTION_DIAL, which does
        // not place the call itself; returning false leaves the event unconsumed, so a normal
        // click can still follow.
        btn_mobile_phn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String mob_Number = "tel:" + edt_enq_mobile.getText().toString().trim();
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(mob_Number));
                startActivity(i);
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still open from a running task so it is not left attached to a destroyed
        // window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keycode, final KeyEvent event) {
        // Routes the hardware back key to onBackPressed and returns true so the default handling
        // does not also run.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    // Searches the customers matching the search text
    @SuppressLint("StaticFieldLeak")
    public class CustomerTask extends AsyncTask<String, String, String> {

        /**
         * Same requirement as follow_Up: the context must be an Activity or the cast throws.
         */
        public CustomerTask(Context context) {
            Activity activity = (Activity) context;

        }

        @Override
        protected String doInBackground(String... params) {
            // search was trimmed in onPreExecute before this runs; for "ab c" the query ends
            // searchtxt=ab%20c&clickcount=1.
            String urls = baseUrl
                    + "searchcustomer.jsp?centcode="
                    + Uri.encode(centcode)
                    + "&userid="
                    + Uri.encode(code)
                    + "&searchtxt="
                    + Uri.encode(search) + "&clickcount=1";

            String requestUrl = urls.replaceAll(" ", "%20");
            String responseString = "";
            // Reset so that only this run's parse decides which message or screen onPostExecute
            // shows.
            result_array = null;
            try {
                StringBuilder response = new StringBuilder();

                URL url = new URL(requestUrl);
                HttpURLConnection httpconn = (HttpURLConnection) url
                        .openConnection();

                BufferedInputStream input = new BufferedInputStream(
                        httpconn.getInputStream());
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                input.close();
                input.close();
                isr.close();
                reader.close();
                responseString = response.toString();
                httpconn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Same contract as the follow-up request: anything other than a JSON array leaves
                // result_array null.
                JSONArray jsonArray = new JSONArray(responseString);

                result_array = new String[jsonArray.length()];
                // Cleared only after the body parses as an array, so a failed request leaves the
                // previous matches in the list, but result_array is null and they are not shown.
                arrayList.clear();

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Get JSON Object
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        EnquiryItem innerArrays = new EnquiryItem();
                        if (!jsonObject.isNull("SledCode")) {
                            String sledCode = jsonObject.getString("SledCode");

                            innerArrays.setSledCode(sledCode);
                        }
                        if (!jsonObject.isNull("SledName")) {
                            String sledName = jsonObject.getString("SledName");

                            innerArrays.setSledName(sledName);
                        }
                        if (!jsonObject.isNull("ClinicName")) {
                            String clinicName = jsonObject.getString("ClinicName");

                            innerArrays.setClinicName(clinicName);
                        }
                        if (!jsonObject.isNull("Mobile1")) {
                            String mobile1 = jsonObject.getString("Mobile1");

                            innerArrays.setMobile1(mobile1);
                        }
                        if (!jsonObject.isNull("City")) {
                            // These locals shadow the activity's city, area, state and branch
                            // fields, so parsing a search hit never changes the customer shown on
                            // this screen.
                            String city = jsonObject.getString("City");

                            innerArrays.setCity(city);
                        }
                        if (!jsonObject.isNull("Area")) {
                            String area = jsonObject.getString("Area");

                            innerArrays.setArea(area);
                        }
                        if (!jsonObject.isNull("State")) {
                            String state = jsonObject.getString("State");
                            innerArrays.setState(state);
                        }
                        if (!jsonObject.isNull("Branch")) {
                            String branch = jsonObject.getString("Branch");
                            innerArrays.setBranch(branch);
                        }
                        if (!jsonObject.isNull("AddLine1")) {
                            String addLine1 = jsonObject.getString("AddLine1");
                            innerArrays.setAddLine1(addLine1);
                        }
                        if (!jsonObject.isNull("AddLine2")) {
                            String addLine2 = jsonObject.getString("AddLine2");
                            innerArrays.setAddLine2(addLine2);
                        }
                        if (!jsonObject.isNull("AddLine3")) {
                            String addLine3 = jsonObject.getString("AddLine3");
                            innerArrays.setAddLine3(addLine3);
                        }
                        if (!jsonObject.isNull("Email")) {
                            String email = jsonObject.getString("Email");
                            innerArrays.setEmail(email);
                        }
                        if (!jsonObject.isNull("Mobile2")) {
                            String mobile2 = jsonObject.getString("Mobile2");
                            innerArrays.setMobile2(mobile2);
                        }
                        if (!jsonObject.isNull("Tinno")) {
                            String tinno = jsonObject.getString("Tinno");
                            innerArrays.setTinNo(tinno);
                        }
                        if (!jsonObject.isNull("Pin")) {
                            String pin = jsonObject.getString("Pin");
                            innerArrays.setPin(pin);
                        }
                        if (!jsonObject.isNull("Panno")) {
                            String panno = jsonObject.getString("Panno");
                            innerArrays.setPanNo(panno);
                        }
                        if (!jsonObject.isNull("Website")) {
                            String website = jsonObject.getString("Website");
                            innerArrays.setWebsite(website);
                        }
                        if (!jsonObject.isNull("Fax")) {
                            String fax = jsonObject.getString("Fax");
                            innerArrays.setFax(fax);
                        }
                        if (!jsonObject.isNull("Phone1")) {
                            String phone1 = jsonObject.getString("Phone1");
                            innerArrays.setPhone1(phone1);
                        }
                        if (!jsonObject.isNull("Phone2")) {
                            String phone2 = jsonObject.getString("Phone2");
                            innerArrays.setPhone2(phone2);
                        }
                        if (!jsonObject.isNull("AcctCode")) {
                            String acctCode = jsonObject.getString("AcctCode");
                            innerArrays.setAcctCode(acctCode);
                        }
                        if (!jsonObject.isNull("contact_per_mobile")) {
                            String contactPerMobile = jsonObject.getString("contact_per_mobile");
                            innerArrays.setContactPersonMobile(contactPerMobile);
                        }
                        if (!jsonObject.isNull("contact_per")) {
                            String contactPer = jsonObject.getString("contact_per");
                            innerArrays.setContactPerson(contactPer);
                        }

                        // Every element adds an item in server order, which is the order handed to
                        // Search_Enquiry.
                        arrayList.add(innerArrays);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Skips the result if the user left while the request ran.
            if (isFinishing())
                return;
            dismissProgress();
            if (result_array != null) {
                int count = result_array.length;
                if (count > 0) {
                    // Only the matches, session codes, the fixed flag "3" and the search text are
                    // forwarded; the current customer's fields are not sent to Search_Enquiry.
                    Intent intent = new Intent(Follow_up_detail.this, Search_Enquiry.class);
                    intent.putExtra("arraylist", arrayList);
                    intent.putExtra("code", code);
                    intent.putExtra("centcode", centcode);
                    intent.putExtra("flag", "3");
                    intent.putExtra("search", search);

                    startActivity(intent);
                    finish();
                } else {
                    final Snackbar snack = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Record Found", Snackbar.LENGTH_LONG);
                    snack.setDuration(3000).show();
                    SnackBars(snack);

                }
            } else {
                final Snackbar snack = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snack.setDuration(3000).show();
                SnackBars(snack);
            }
            super.onPostExecute(file_url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress style is set here, unlike follow_Up; the theme and cancel settings
            // otherwise match.
            pDialog = new ProgressDialog(Follow_up_detail.this, R.style.MyTheme);

            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            // Read here on the UI thread so doInBackground uses a fixed, trimmed copy instead of
            // reading the EditText from the background thread.
            search = searchtext.getText().toString().trim();
        }
    }
}
