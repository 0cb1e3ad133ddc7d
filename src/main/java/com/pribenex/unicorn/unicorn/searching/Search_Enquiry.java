/*
 * Shows one page of customer search results passed in by intent, and opens a follow-on screen for
 * a tapped row, choosing the screen by the "flag" extra and passing along the row's contact and
 * address fields. The paging buttons run CustomerSearchTask, which fetches the neighbouring page
 * from the server and parses the JSON array into the shared items list. It then relaunches this
 * same activity with that list, and the new instance displays it. With flag "5", Back instead runs
 * ComplaintSearchTask, which hands complaint rows to CustomerComplaintDetail or shows a Snackbar
 * when there are none. The clickCount field is the page number sent with both requests, and most
 * string fields only carry the caller's extras on to the dashboards.
 */
package com.pribenex.unicorn.unicorn.searching;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.CheckIn;
import com.pribenex.unicorn.unicorn.sale.Dsr_Entry;
import com.pribenex.unicorn.unicorn.sale.Enquiry;
import com.pribenex.unicorn.unicorn.sale.Follow_up_detail;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;
import com.pribenex.unicorn.unicorn.serivces_detail.CustomerComplaintDetail;
import com.pribenex.unicorn.unicorn.serivces_detail.Payment;
import com.pribenex.unicorn.unicorn.serivces_detail.ServicesDashboard;

import app.adapter.SearchResultAdapter;

import model.EnquiryItem;

import decoration.ListItemDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
 * Each search ends by finishing this instance and starting another screen, so a page of results
 * never replaces the list in place; a new page always arrives in a fresh instance through its
 * "arraylist" extra.
 */
public class Search_Enquiry extends AppCompatActivity {

    /**
     * These four fields are static, so they outlive this activity. A tapped row sets them only
     * when flag is "5" or "6", and they keep that row's values until the next such tap.
     */
    public static String selectedSledName = "";
    public static String selectedClinicName = "";
    public static String selectedMobile = "";
    public static String selectedSledCode = "";

    /**
     * Only the length of this array is read, as the row count of the last reply that parsed. It
     * stays null until a reply parses, and a reply that does not parse leaves it unchanged.
     */
    private String[] results;

    private RecyclerView recyclerView;
    /**
     * Each task's onPreExecute creates a new dialog here, and dismissProgress closes whichever one
     * is current.
     */
    private ProgressDialog progressDialog;

    /**
     * onCreate copies userId and centCode from Login. Most of the other strings are intent extras
     * that are kept only to be put back on the intents for the dashboards.
     */
    private String userId = "";
    private String centCode = "";
    /**
     * The flag chooses the target of a row tap ("1", "3", "4", "5" or "6"), and "5" also changes
     * the Back and Home behaviour. It is read with equalsIgnoreCase, so it must not be null when
     * those handlers run.
     */
    private String flag = "";
    private String sledCode = "";
    private String mob1 = "";
    private String mob2 = "";
    private String phone1 = "";
    private String phone2 = "";
    private String email = "";
    private String add1 = "";
    private String add2 = "";
    private String add3 = "";
    private String pin = "";
    private String fax = "";
    private String dealer = "";
    private String website = "";
    private String tinNo = "";
    private String panNo = "";
    private String area = "";
    private String state = "";
    private String branch = "";
    private String clinicName = "";
    private String sledName = "";
    private String city = "";
    /**
     * search holds the "search" extra. CustomerSearchTask copies it into searchText before each
     * request, so every page is fetched with the text this instance was started with.
     */
    private String search = "";
    private String searchText = "";
    private String contactPerson = "";
    private String mobile = "";
    /**
     * onCreate sets this, and both tasks append their page name to it.
     */
    private String baseUrl = "";

    /**
     * The background thread fills this list and onPostExecute reads it. AsyncTask makes the
     * background work visible to onPostExecute, and no other code touches the list in between.
     */
    private final ArrayList<EnquiryItem> items = new ArrayList<>();
    /**
     * This is a 1-based page number. It is read from the "clickcount" extra, sent with each
     * request and passed on to the next instance, so paging goes on where the previous screen
     * stopped.
     */
    private int clickCount = 1;

    /**
     * Launches customer name search with the current search text and click count.
     */
    private void searchCustomer() {
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        new CustomerSearchTask(this).execute();
    }

    /**
     * Launches complaint search for the current center code, user id, and click count.
     */
    private void fetchComplaints() {
        // Its result either leaves this screen for CustomerComplaintDetail or shows a Snackbar
        // here.
        new ComplaintSearchTask(this).execute();
    }

    /**
     * Shows the exit confirmation dialog before closing the search flow.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage("Do you want to exit ?");
        // Back and outside touches cannot dismiss the dialog, so the user must press one of the
        // two buttons.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogBuilder.setCancelable(true);
            }
        });

        // The "Yes" answer is wired to the negative button, so the label, not the button role, is
        // what the user acts on.
        dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getIntent().setData(null);
                // ACTION_MAIN with CATEGORY_HOME brings up the launcher. finish then removes this
                // screen, so the app is left in the background rather than killed.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Dismisses the progress dialog when it is currently visible.
     */
    private void dismissProgress() {
        // The null check covers onDestroy being called before any task has created a dialog, and
        // isShowing avoids dismissing a dialog twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Applies the standard centered white styling used for Snackbar messages.
     */
    private void showStyledSnackbar(Snackbar snackbar) {
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        // setTextAlignment exists only from API 17, so older devices keep the default left
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    @Override
    public void onBackPressed() {

        // In the flag "5" flow, Back does not leave directly. It reloads complaints for the
        // current clickCount, and the task then moves to CustomerComplaintDetail or stays here
        // with a "no record" Snackbar.
        if (flag.equalsIgnoreCase("5")) {
            fetchComplaints();
        } else {
            // Every other flow returns to Udl_Dashboard with all stored extras, so the dashboard
            // gets back the customer context it passed in.
            Intent i = new Intent(Search_Enquiry.this, Udl_Dashboard.class);
            i.putExtra("code", userId);
            i.putExtra("centcode", centCode);
            i.putExtra("sledname", sledName);
            i.putExtra("sledcode", sledCode);
            i.putExtra("ClinicName", clinicName);
            i.putExtra("State", state);
            i.putExtra("city", city);
            i.putExtra("branch", branch);
            i.putExtra("area", area);
            i.putExtra("add1", add1);
            i.putExtra("add2", add2);
            i.putExtra("add3", add3);
            i.putExtra("mob1", mob1);
            i.putExtra("mob2", mob2);
            i.putExtra("phone1", phone1);
            i.putExtra("phone2", phone2);
            i.putExtra("email", email);
            i.putExtra("pin", pin);
            i.putExtra("fax", fax);
            i.putExtra("website", website);
            i.putExtra("tinno", tinNo);
            i.putExtra("panno", panNo);
            i.putExtra("dealer", dealer);
            i.putExtra("cont_person", contactPerson);
            i.putExtra("mob", mobile);
            startActivity(i);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_enquiry);

        final ActionBar actionBar = getSupportActionBar();
        // A custom view replaces the standard title, and home display is then turned off so only
        // the custom layout shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        final ColorDrawable newColor = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(newColor);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));
        actionBar.setDisplayShowHomeEnabled(false);

        // setStatusBarColor exists from API 21, and it has an effect only when the window draws
        // its own system bar backgrounds, which the added flag turns on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        Intent intent = getIntent();
        // This is read before the paging listeners are set up, so the first press of Next or
        // Previous works from the page this instance shows. When the extra is absent, paging
        // starts at 1.
        clickCount = intent.getIntExtra("clickcount", 1);

        baseUrl = "https://erp.vendor.example/erp/mobileapp/";

        final FloatingActionButton nextFab = findViewById(R.id.fabnext);
        nextFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next always asks for the following page. When that page is empty,
                // CustomerSearchTask does nothing, so the user stays on the current page while
                // clickCount has still gone up by one.
                clickCount = clickCount + 1;
                searchCustomer();
            }
        });

        final FloatingActionButton previousFab = findViewById(R.id.fabprevious);
        previousFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Previous never goes below 1. For example, 3 becomes 2, but 1 stays 1 and page 1
                // is fetched again.
                if(clickCount == 1){
                    clickCount = 1;
                }else {
                    clickCount = clickCount - 1;
                }
                searchCustomer();
            }
        });

        final Button homeButton = findViewById(R.id.homebutton);
        final Button exit = findViewById(R.id.exit);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;
                // Flag "5" goes home to ServicesDashboard and every other flag goes home to
                // Udl_Dashboard. Both get the same extras; only the target class differs.
                if (flag.equalsIgnoreCase("5")) {
                    i = new Intent(Search_Enquiry.this, ServicesDashboard.class);
                    i.putExtra("code", userId);
                    i.putExtra("centcode", centCode);
                    i.putExtra("sledname", sledName);
                    i.putExtra("sledcode", sledCode);
                    i.putExtra("ClinicName", clinicName);
                    i.putExtra("State", state);
                    i.putExtra("city", city);
                    i.putExtra("add1", add1);
                    i.putExtra("add2", add2);
                    i.putExtra("add3", add3);
                    i.putExtra("mob1", mob1);
                    i.putExtra("branch", branch);
                    i.putExtra("area", area);
                    i.putExtra("mob2", mob2);
                } else {
                    i = new Intent(Search_Enquiry.this, Udl_Dashboard.class);
                    i.putExtra("code", userId);
                    i.putExtra("centcode", centCode);
                    i.putExtra("sledname", sledName);
                    i.putExtra("sledcode", sledCode);
                    i.putExtra("ClinicName", clinicName);
                    i.putExtra("State", state);
                    i.putExtra("city", city);
                    i.putExtra("add1", add1);
                    i.putExtra("add2", add2);
                    i.putExtra("add3", add3);
                    i.putExtra("mob1", mob1);
                    i.putExtra("branch", branch);
                    i.putExtra("area", area);
                    i.putExtra("mob2", mob2);
                }
                // These extras are common to both targets, so they are added after the branch.
                i.putExtra("phone1", phone1);
                i.putExtra("phone2", phone2);
                i.putExtra("email", email);
                i.putExtra("pin", pin);
                i.putExtra("fax", fax);
                i.putExtra("website", website);
                i.putExtra("tinno", tinNo);
                i.putExtra("panno", panNo);
                i.putExtra("dealer", dealer);
                i.putExtra("cont_person", contactPerson);
                i.putExtra("mob", mobile);
                startActivity(i);
                finish();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // The user and centre codes come from Login's static fields, not from the intent. They are
        // sent with every request from this screen.
        userId = Login.userId;
        centCode = Login.centCode;

        // A missing extra gives null here. Fields that had "" defaults can therefore become null
        // and are forwarded as null.
        flag = intent.getStringExtra("flag");
        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        state = intent.getStringExtra("State");
        city = intent.getStringExtra("city");
        add1 = intent.getStringExtra("add1");
        add2 = intent.getStringExtra("add2");
        add3 = intent.getStringExtra("add3");
        mob1 = intent.getStringExtra("mob1");
        branch = intent.getStringExtra("branch");
        area = intent.getStringExtra("area");
        mob2 = intent.getStringExtra("mob2");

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

        // This is the text that CustomerSearchTask sends as searchtxt when paging.
        search = intent.getStringExtra("search");
        mobile = intent.getStringExtra("mob");
        contactPerson = intent.getStringExtra("cont_person");

        // The list is always taken from the launching intent. CustomerSearchTask and
        // ComplaintSearchTask pass it under the same "arraylist" key as a Serializable ArrayList
        // of EnquiryItem.
        @SuppressWarnings("unchecked")
        final ArrayList<EnquiryItem> itemList =
                (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        final RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> adapter = new SearchResultAdapter(itemList);
        adapter.notifyDataSetChanged();

        recyclerView = findViewById(R.id.recyclerView1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Taps are detected by RecyclerTouchListener below and arrive here as adapter positions
        // into itemList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the same list the adapter shows, so a row maps directly to
                // its EnquiryItem.
                final EnquiryItem e = itemList.get(position);
                Intent i;
                // Flags "1", "3" and "4" pass only the row data on. Flags "5" and "6" also set the
                // static selected fields. Any other flag makes the tap do nothing.
                if (flag.equalsIgnoreCase("1")) {
                    i = new Intent(Search_Enquiry.this, Enquiry.class);
                    i.putExtra("sledname", e.sledName);
                } else if (flag.equalsIgnoreCase("3")) {
                    i = new Intent(Search_Enquiry.this, Follow_up_detail.class);
                    i.putExtra("sledname", e.sledName);
                } else if (flag.equalsIgnoreCase("4")) {
                    i = new Intent(Search_Enquiry.this, Dsr_Entry.class);
                    i.putExtra("sledname", e.sledName);
                } else if (flag.equalsIgnoreCase("5")) {
                    i = new Intent(Search_Enquiry.this, Payment.class);
                    i.putExtra("sledname", e.sledName);

                    // Flag "5" also saves the row in the static selected fields, as well as
                    // passing it on as extras.
                    selectedSledName = e.sledName;
                    selectedClinicName = e.clinicName;
                    selectedMobile = e.mobile1;
                    selectedSledCode = e.sledCode;
                } else if (flag.equalsIgnoreCase("6")) {
                    i = new Intent(Search_Enquiry.this, CheckIn.class);
                    selectedSledName = e.sledName;
                    selectedClinicName = e.clinicName;
                    selectedMobile = e.mobile1;
                    selectedSledCode = e.sledCode;
                    i.putExtra("sledname", selectedSledName);
                } else {
                    // An unknown flag leaves the screen as it is, so no intent is started.
                    return;
                }

                // These extras come from the tapped row, not from this activity's own fields. Only
                // code and centcode are taken from the logged-in user.
                i.putExtra("sledcode", e.sledCode);
                i.putExtra("ClinicName", e.clinicName);
                i.putExtra("State", e.state);
                i.putExtra("city", e.city);
                i.putExtra("branch", e.branch);
                i.putExtra("area", e.area);
                i.putExtra("add1", e.addLine1);
                i.putExtra("add2", e.addLine2);
                i.putExtra("add3", e.addLine3);
                i.putExtra("mob1", e.mobile1);
                i.putExtra("mob2", e.mobile2);
                i.putExtra("phone1", e.phone1);
                i.putExtra("phone2", e.phone2);
                i.putExtra("email", e.email);
                i.putExtra("website", e.website);
                i.putExtra("tinno", e.tinNo);
                i.putExtra("pin", e.pin);
                i.putExtra("panno", e.panNo);
                i.putExtra("dealer", e.dealer);
                i.putExtra("fax", e.fax);
                i.putExtra("code", userId);
                i.putExtra("centcode", centCode);
                // locTrue is always the string "false" here, not a boolean extra, so the receiver
                // must read it as a string.
                i.putExtra("locTrue", "false");
                i.putExtra("cont_person", e.contactPerson);
                i.putExtra("mob", e.contactPersonMobile);
                startActivity(i);

                // finish removes this results page from the back stack, so Back on the next screen
                // does not return to it.
                finish();

            }
        }));

    }

    @Override
    protected void onDestroy() {

        // The dialog is closed before super.onDestroy so that a task still running when the
        // activity goes away does not leave its window attached.
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is sent through onBackPressed and consumed by returning true, so the flag
        // "5" reload also runs on devices that deliver it as a key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This task fetches one page of complaints for the logged-in user and centre. It fills items
     * and results in the background and then decides in onPostExecute whether to open
     * CustomerComplaintDetail.
     */
    private class ComplaintSearchTask extends AsyncTask<String, String, String> {

        /**
         * The context argument is not stored. The task reaches the activity through the enclosing
         * instance.
         */
        private ComplaintSearchTask(Context context) {
        }

        @Override
        protected String doInBackground(String... arg0) {
            final String complaintUrl = baseUrl + "enggcomplaint.jsp";
            String result = "";

            // This local shadows the activity's flag field, so the request always sends "0"
            // whatever flow this screen is in.
            final String flag = "0";
            final String centcode = centCode;
            final String userid = userId;

            try {
                // API 26 and later send a GET with the values in the query string. Older releases
                // use the Apache client to POST them as a form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // For example, clickCount 2 ends the URL with "&clickcount=2". The values are
                    // appended without URL encoding.
                    String requestUrl = complaintUrl
                            + "?flag=" + flag
                            + "&centcode=" + centcode
                            + "&userid=" + userid
                            + "&clickcount=" + clickCount;
                    StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection;
                    URL url;
                    url = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bin = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bin);
                    BufferedReader reader = new BufferedReader(isr);
                    String data;

                    // readLine strips line breaks, so the reply is joined into one line before it
                    // is parsed as JSON.
                    while ((data = reader.readLine()) != null) {
                        sb.append(data);
                    }
                    bin.close();
                    bin.close();
                    isr.close();
                    reader.close();
                    result = sb.toString();
                    urlConnection.disconnect();

                } else {

                    // The form body carries the same values as the query string, plus a searchtxt
                    // entry.
                    HttpPost httppost;
                    HttpClient httpclient;
                    final List<NameValuePair> nameValuePairs;

                    try {
                        nameValuePairs = new ArrayList<>();

                        nameValuePairs.add(new BasicNameValuePair("flag", flag));
                        nameValuePairs.add(new BasicNameValuePair("centcode", centcode));
                        nameValuePairs.add(new BasicNameValuePair("userid", userid));
                        nameValuePairs.add(new BasicNameValuePair("searchtxt", userid));
                        nameValuePairs.add(new BasicNameValuePair("clickcount", clickCount + ""));

                        String encodedUrl = complaintUrl.replaceAll(" ", "%20");

                        httpclient = new DefaultHttpClient();
                        httppost = new HttpPost(encodedUrl);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpclient.execute(httppost);

                        HttpEntity resEntity = response.getEntity();
                        // EntityUtils reads the whole response body into one string.
                        result = EntityUtils.toString(resEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                // Network failures are only logged. result then stays "", and the parse below
                // throws, so results and items keep their previous contents.
                e.printStackTrace();
            }

            try {
                // The reply must be a top-level JSON array; "" or an object throws JSONException
                // before any field changes.
                final JSONArray jArray = new JSONArray(result);
                // results is resized to the row count before rows are added. For example, "[]"
                // gives a length of 0 and makes onPostExecute show the Snackbar.
                results = new String[jArray.length()];
                // The list is cleared only after the reply has parsed, so a bad reply does not
                // empty the rows from an earlier page.
                items.clear();
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {

                        final JSONObject jsonObjectItem = jArray.getJSONObject(i);
                        final EnquiryItem e = new EnquiryItem();

                        // A key that is missing or JSON null leaves the matching EnquiryItem field
                        // at its default, because isNull is true for both.
                        if (!jsonObjectItem.isNull("CompDate")) {
                            e.setCompDate(jsonObjectItem.getString("CompDate"));
                        }
                        if (!jsonObjectItem.isNull("Compunsn")) {
                            e.setCompUnsn(jsonObjectItem.getString("Compunsn"));
                        }
                        if (!jsonObjectItem.isNull("CompNo")) {
                            e.setCompNo(jsonObjectItem.getString("CompNo"));
                        }
                        if (!jsonObjectItem.isNull("CustName")) {
                            e.setCustName(jsonObjectItem.getString("CustName"));
                        }
                        if (!jsonObjectItem.isNull("City")) {
                            e.setCity(jsonObjectItem.getString("City"));
                        }
                        if (!jsonObjectItem.isNull("State")) {
                            e.setState(jsonObjectItem.getString("State"));
                        }
                        if (!jsonObjectItem.isNull("ContactPerson")) {
                            e.setContactPerson(jsonObjectItem.getString("ContactPerson"));
                        }
                        if (!jsonObjectItem.isNull("ContactPersonMobile")) {
                            e.setContactPersonMobile(jsonObjectItem.getString("ContactPersonMobile"));
                        }
                        if (!jsonObjectItem.isNull("Mobile")) {
                            e.setMobile(jsonObjectItem.getString("Mobile"));
                        }
                        if (!jsonObjectItem.isNull("Mobile2")) {
                            e.setMobile2(jsonObjectItem.getString("Mobile2"));
                        }
                        if (!jsonObjectItem.isNull("OffPh1")) {
                            e.setOffPh1(jsonObjectItem.getString("OffPh1"));
                        }
                        if (!jsonObjectItem.isNull("OffPh2")) {
                            e.setOffPh2(jsonObjectItem.getString("OffPh2"));
                        }
                        if (!jsonObjectItem.isNull("ItemName")) {
                            e.setItemName(jsonObjectItem.getString("ItemName"));
                        }
                        if (!jsonObjectItem.isNull("SHead")) {
                            e.setSHead(jsonObjectItem.getString("SHead"));
                        }
                        if (!jsonObjectItem.isNull("Complaint")) {
                            e.setComplaint(jsonObjectItem.getString("Complaint"));
                        }
                        if (!jsonObjectItem.isNull("CompType")) {
                            e.setCompType(jsonObjectItem.getString("CompType"));
                        }
                        if (!jsonObjectItem.isNull("CustCode")) {
                            e.setCustCode(jsonObjectItem.getString("CustCode"));
                        }
                        if (!jsonObjectItem.isNull("Itid")) {
                            e.setItId(jsonObjectItem.getString("Itid"));
                        }

                        items.add(e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is not used; results and items carry the outcome to onPostExecute.
            return null;

        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {

            // If the activity is already finishing, no new screen or Snackbar is started. Its
            // dialog is closed by onDestroy instead.
            if (isFinishing()) {
                return;
            }

            dismissProgress();

            // results is null only when no reply has ever parsed, and in that case nothing is
            // shown.
            if (results != null) {
                try {
                    if (results.length > 0) {
                        // A non-empty page moves to CustomerComplaintDetail with the rows and the
                        // current page number, and this screen finishes.
                        final Intent i = new Intent(Search_Enquiry.this, CustomerComplaintDetail.class);
                        i.putExtra("arraylist", items);
                        i.putExtra("clickcount", clickCount);
                        startActivity(i);
                        finish();
                    } else {
                        // The Snackbar is attached to the scrollView view of this layout, and the
                        // no-record message is shown for 3000 ms.
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No record FOUND", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        showStyledSnackbar(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // This dialog can be cancelled by the user, but cancelling it does not stop the task,
            // so onPostExecute may still move to the next screen.
            progressDialog = new ProgressDialog(Search_Enquiry.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }

    }

    /**
     * This task fetches one page of the customer search for the stored search text and page
     * number. A non-empty page relaunches this activity to show it.
     */
    @SuppressLint("StaticFieldLeak")
    private class CustomerSearchTask extends AsyncTask<String, String, String> {

        public CustomerSearchTask(Context context) {
        }

        @Override
        protected String doInBackground(String... arg0) {

            final String customerUrl = baseUrl + "searchcustomer.jsp";
            String result = "";

            final String centcode = centCode;
            final String userid = userId;
            // searchText is set in onPreExecute, which runs on the UI thread before this method,
            // so the value captured here is the current search.
            final String searchtxt = searchText;

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String requestUrl = customerUrl
                            + "?centcode=" + centcode
                            + "&userid=" + userid
                            + "&searchtxt=" + searchtxt
                            + "&clickcount=" + clickCount;
                    StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection;
                    URL url;
                    // Spaces in the whole URL, including the search text, become %20. For example,
                    // "ab cd" is sent as "ab%20cd". No other characters are encoded.
                    String encodedUrl = requestUrl.replaceAll(" ", "%20");
                    url = new URL(encodedUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bin = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bin);
                    BufferedReader reader = new BufferedReader(isr);
                    String data;

                    while ((data = reader.readLine()) != null) {
                        sb.append(data);
                    }
                    bin.close();
                    bin.close();
                    isr.close();
                    reader.close();
                    result = sb.toString();
                    urlConnection.disconnect();

                } else {

                    HttpPost httppost;
                    HttpClient httpclient;
                    final List<NameValuePair> nameValuePairs;

                    try {
                        nameValuePairs = new ArrayList<>();

                        // The POST form always sends flag "0", while the GET branch sends no flag
                        // at all.
                        nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                        nameValuePairs.add(new BasicNameValuePair("centcode", centcode));
                        nameValuePairs.add(new BasicNameValuePair("userid", userid));
                        nameValuePairs.add(new BasicNameValuePair("searchtxt", searchtxt));
                        nameValuePairs.add(new BasicNameValuePair("clickcount", clickCount + ""));

                        String encodedUrl = customerUrl.replaceAll(" ", "%20");

                        httpclient = new DefaultHttpClient();
                        httppost = new HttpPost(encodedUrl);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpclient.execute(httppost);

                        HttpEntity resEntity = response.getEntity();
                        result = EntityUtils.toString(resEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // As in the complaint task, only a reply that parses as a JSON array replaces
                // results and items.
                final JSONArray jArray = new JSONArray(result);
                results = new String[jArray.length()];
                items.clear();
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {

                        final JSONObject jsonObjectItem = jArray.getJSONObject(i);
                        final EnquiryItem e = new EnquiryItem();

                        // These keys differ from the complaint reply. Each is read only when it is
                        // present and not null, so missing values stay at EnquiryItem's defaults.
                        if (!jsonObjectItem.isNull("SledCode"))
                            e.setSledCode(jsonObjectItem.getString("SledCode"));
                        if (!jsonObjectItem.isNull("SledName"))
                            e.setSledName(jsonObjectItem.getString("SledName"));
                        if (!jsonObjectItem.isNull("ClinicName"))
                            e.setClinicName(jsonObjectItem.getString("ClinicName"));
                        if (!jsonObjectItem.isNull("Mobile1"))
                            e.setMobile1(jsonObjectItem.getString("Mobile1"));
                        if (!jsonObjectItem.isNull("City"))
                            e.setCity(jsonObjectItem.getString("City"));
                        if (!jsonObjectItem.isNull("State"))
                            e.setState(jsonObjectItem.getString("State"));
                        if (!jsonObjectItem.isNull("Branch"))
                            e.setBranch(jsonObjectItem.getString("Branch"));
                        if (!jsonObjectItem.isNull("Area"))
                            e.setArea(jsonObjectItem.getString("Area"));
                        if (!jsonObjectItem.isNull("AddLine1"))
                            e.setAddLine1(jsonObjectItem.getString("AddLine1"));
                        if (!jsonObjectItem.isNull("AddLine2"))
                            e.setAddLine2(jsonObjectItem.getString("AddLine2"));
                        if (!jsonObjectItem.isNull("AddLine3"))
                            e.setAddLine3(jsonObjectItem.getString("AddLine3"));

                        if (!jsonObjectItem.isNull("Email"))
                            e.setEmail(jsonObjectItem.getString("Email"));
                        if (!jsonObjectItem.isNull("Mobile2"))
                            e.setMobile2(jsonObjectItem.getString("Mobile2"));
                        if (!jsonObjectItem.isNull("Tinno"))
                            e.setTinNo(jsonObjectItem.getString("Tinno"));
                        if (!jsonObjectItem.isNull("Pin"))
                            e.setPin(jsonObjectItem.getString("Pin"));
                        if (!jsonObjectItem.isNull("Panno"))
                            e.setPanNo(jsonObjectItem.getString("Panno"));
                        if (!jsonObjectItem.isNull("Website"))
                            e.setWebsite(jsonObjectItem.getString("Website"));
                        if (!jsonObjectItem.isNull("Fax"))
                            e.setFax(jsonObjectItem.getString("Fax"));
                        if (!jsonObjectItem.isNull("Phone1"))
                            e.setPhone1(jsonObjectItem.getString("Phone1"));
                        if (!jsonObjectItem.isNull("Phone2"))
                            e.setPhone2(jsonObjectItem.getString("Phone2"));

                        if (!jsonObjectItem.isNull("AcctCode"))
                            e.setAcctCode(jsonObjectItem.getString("AcctCode"));
                        // The contact person fields use lower-case snake_case keys, unlike the
                        // other keys.
                        if (!jsonObjectItem.isNull("contact_per_mobile"))
                            e.setContactPersonMobile(jsonObjectItem.getString("contact_per_mobile"));
                        if (!jsonObjectItem.isNull("contact_per"))
                            e.setContactPerson(jsonObjectItem.getString("contact_per"));

                        items.add(e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String result) {
            // The finishing check keeps a task that completes after the user has left from
            // starting another copy of this activity.
            if (isFinishing()) {
                return;
            }
            dismissProgress();

            // An empty page does nothing and shows no message, so the user stays on the current
            // page.
            if (results != null && results.length > 0) {
                // The results go to a new instance of this same activity, which reads them in
                // onCreate. Flag "1" is always set, so taps on the new page open Enquiry.
                final Intent intent = new Intent(Search_Enquiry.this, Search_Enquiry.class);
                intent.putExtra("arraylist", items);
                intent.putExtra("code", userId);
                intent.putExtra("centcode", centCode);
                intent.putExtra("flag", "1");
                intent.putExtra("search", searchText);
                // The new clickCount is passed on, so the next instance pages on from it.
                intent.putExtra("clickcount", clickCount);
                startActivity(intent);
                finish();
            }
            super.onPostExecute(result);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Search_Enquiry.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            // Unlike the complaint task, this dialog cannot be cancelled by back or outside
            // touches while a page loads.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The search text is refreshed from the intent extra just before the request is built
            // in the background.
            searchText = search;
        }
    }

    /**
     * This listener turns a completed single tap on a RecyclerView row into a callback with that
     * row's adapter position. It does not consume the touch events, so scrolling still works.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnItemClickListener listener;

        /**
         * Creates a touch listener that forwards single taps on a row to the row callback.
         */
        public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {

            this.listener = listener;

            // The detector is used only to recognise a completed tap; the long-press override
            // triggers no callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent return true for the
                    // up event of a tap, which is the condition checked in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The row is looked up under every event, but only the event that the detector reports
            // as a tap reaches the callback.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition gives the row's index in the adapter's data, not its
                // index among the visible child views.
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the RecyclerView and its children, so taps
            // never block scrolling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // no-op for touch stream
        }

        /**
         * Nothing is kept here because the listener has no state that depends on interception
         * being allowed.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * This callback receives the adapter position of the tapped row. The activity uses that
     * position to index its item list.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
