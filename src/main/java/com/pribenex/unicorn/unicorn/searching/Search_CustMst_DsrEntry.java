/*
 * Shows one page of customer search results that arrives in the launching Intent, and lets the
 * user page through the server's results or pick a customer. When the "flag" extra is "1", tapping
 * a row opens Customer_Module with that customer's fields, while the back and home actions return
 * to Udl_Dashboard with the details this screen received. Paging runs CustomerFetchTask, which
 * sends the center code, user id, search text and page counter to searchcustomer.jsp and parses
 * the JSON array into the shared customers list. If rows came back, it relaunches this same
 * activity with the new list and counter and finishes the current one. Each page is therefore its
 * own activity instance, and state moves between pages only through Intent extras and the static
 * Login fields.
 */
package com.pribenex.unicorn.unicorn.searching;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Customer_Module;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;

import app.adapter.CustomDialogAdapter;

import decoration.ListItemDecoration;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

public class Search_CustMst_DsrEntry extends AppCompatActivity {

    /**
     * Sized to the number of rows in the last parsed response; onPostExecute reads only its length
     * to decide whether a new page opens, and it stays null until a response parses.
     */
    private String[] customerIds;
    /**
     * Created anew in each onPreExecute and kept here so onPostExecute and onDestroy can both
     * close it through dismissProgressDialog.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * These strings hold the customer and context details read in onCreate; onBackPressed and the
     * home button send them back to Udl_Dashboard under the same extra keys.
     */
    private String sledCode = "";
    private String mobile1 = "";
    private String mobile2 = "";
    private String phone1 = "";
    private String phone2 = "";
    private String addLine1 = "";
    private String addLine2 = "";
    private String addLine3 = "";
    private String area = "";
    private String pin = "";
    private String fax = "";
    private String dealer = "";
    private String website = "";
    private String tinNo = "";
    private String panNo = "";
    private String clinicName = "";
    private String sledName = "";
    private String city = "";
    private String state = "";
    private String branch = "";
    private String flag = "";
    private String centCode = "";
    private String userCode = "";
    /**
     * search is the text from the launching Intent; searchText is copied from it in onPreExecute
     * so the request and the next page's "search" extra use one value.
     */
    private String search = "";
    private String searchText = "";
    private String contactPerson = "";
    private String mobile = "";
    private String email = "";
    /**
     * Set in onCreate; doInBackground appends "searchcustomer.jsp" to build the request address.
     */
    private String baseUrl = "";

    /**
     * Rebuilt by each fetch (cleared, then filled) and passed whole to the next page as
     * "arraylist"; the rows on screen come from a separate list read from the Intent.
     */
    private final ArrayList<EnquiryItem> customers = new ArrayList<>();

    /**
     * 1-based page number sent as "clickcount". It starts from the Intent extra, so a page
     * launched with 3 asks for page 4 when next is pressed.
     */
    private int clickCount = 1;

    @Override
    public void onBackPressed() {

        Intent i = new Intent(this, Udl_Dashboard.class);
        i.putExtra("code", userCode);            //User Code
        i.putExtra("centcode", centCode);       //Center Code
        i.putExtra("sledname", sledName);
        i.putExtra("sledcode", sledCode);
        i.putExtra("ClinicName", clinicName);
        i.putExtra("State", state);
        i.putExtra("city", city);
        i.putExtra("branch", branch);
        i.putExtra("area", area);
        i.putExtra("add1", addLine1);
        i.putExtra("add2", addLine2);
        i.putExtra("add3", addLine3);
        i.putExtra("mob1", mobile1);
        i.putExtra("mob2", mobile2);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_custmast);

        //Set up the action bar with a custom view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));

        LayoutInflater mInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowHomeEnabled(false);

        //Set color to the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Defaults to 1 when the extra is absent, which is the first page of results.
        clickCount = getIntent().getIntExtra("clickcount", 1);

        baseUrl = "https://erp.example/mobileapp/";

        //For Next Fab.
        FloatingActionButton nextFab = findViewById(R.id.fabnext);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before the fetch so the request asks for the following page; if that
                // page comes back empty the screen stays as it is while the counter keeps the new
                // value.
                clickCount++;
                fetchCustomers();
            }
        });

        FloatingActionButton previousFab = findViewById(R.id.fabprevious);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The counter never drops below 1, so pressing previous on page 1 fetches page 1
                // again and, if it has rows, reopens the same page.
                if (clickCount == 1) {

                    clickCount = 1;
                } else {
                    clickCount--;
                }
                fetchCustomers();

            }
        });

        //GetIDs
        Button homeButton = findViewById(R.id.homebutton);
        Button exit = findViewById(R.id.exit);


        // Does the same as onBackPressed, with the same extra keys.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View thisview) {

                Intent i = new Intent(Search_CustMst_DsrEntry.this, Udl_Dashboard.class);
                i.putExtra("code", userCode);            //User Code
                i.putExtra("centcode", centCode);       //Center Code
                i.putExtra("sledname", sledName);
                i.putExtra("sledcode", sledCode);
                i.putExtra("ClinicName", clinicName);
                i.putExtra("State", state);
                i.putExtra("city", city);
                i.putExtra("add1", addLine1);
                i.putExtra("add2", addLine2);
                i.putExtra("add3", addLine3);
                i.putExtra("mob1", mobile1);
                i.putExtra("branch", branch);
                i.putExtra("area", area);
                i.putExtra("mob2", mobile2);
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

        // Leaving the app goes through a confirmation dialog instead of happening at once.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        Intent intent = getIntent();

        // Taken from the static fields of Login, not from the Intent's "code" and "centcode"
        // extras.
        userCode = Login.userId;  //User Code
        centCode = Login.centCode;  //Center Code
        // The launching Intent must supply "flag", because onItemClick calls equalsIgnoreCase on
        // it; pages opened by onPostExecute always set it to "1".
        flag = intent.getStringExtra("flag");
        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        state = intent.getStringExtra("State");
        city = intent.getStringExtra("city");
        addLine1 = intent.getStringExtra("add1");
        addLine2 = intent.getStringExtra("add2");
        addLine3 = intent.getStringExtra("add3");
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
        // The search text the server filters on; it is sent again unchanged with every page
        // request.
        search = intent.getStringExtra("search");
        mobile = intent.getStringExtra("mob");
        contactPerson = intent.getStringExtra("cont_person");

        @SuppressWarnings("unchecked")
        final ArrayList<EnquiryItem> items = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        RecyclerView.Adapter<CustomDialogAdapter.DialogViewHolder> adapter = new CustomDialogAdapter(items);
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView = findViewById(R.id.recyclerView1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // RecyclerTouchListener reports the adapter position of the tapped row to onItemClick.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                EnquiryItem customer = items.get(position);


                // Taps open the customer only when flag is "1", compared case-insensitively; any
                // other value leaves the tap with no effect.
                if (flag.equalsIgnoreCase("1")) {
                    // Customer_Module receives the picked customer's fields along with the user
                    // and center codes. "mob" carries the contact person's mobile and "locTrue" is
                    // sent as the text "false". This page then finishes.
                    Intent j = new Intent(Search_CustMst_DsrEntry.this, Customer_Module.class);

                    j.putExtra("sledname", customer.sledName);
                    j.putExtra("sledcode", customer.sledCode);
                    j.putExtra("ClinicName", customer.clinicName);
                    j.putExtra("State", customer.state);
                    j.putExtra("city", customer.city);
                    j.putExtra("branch", customer.branch);
                    j.putExtra("area", customer.area);
                    j.putExtra("add1", customer.addLine1);
                    j.putExtra("add2", customer.addLine2);
                    j.putExtra("add3", customer.addLine3);
                    j.putExtra("mob1", customer.mobile1);
                    j.putExtra("mob2", customer.mobile2);
                    j.putExtra("phone1", customer.phone1);
                    j.putExtra("phone2", customer.phone2);
                    j.putExtra("email", customer.email);
                    j.putExtra("website", customer.website);
                    j.putExtra("tinno", customer.tinNo);
                    j.putExtra("pin", customer.pin);
                    j.putExtra("panno", customer.panNo);
                    j.putExtra("dealer", customer.dealer);
                    j.putExtra("fax", customer.fax);
                    j.putExtra("code", userCode);            //User Code
                    j.putExtra("centcode", centCode);        //Center Code
                    j.putExtra("locTrue", "false");
                    j.putExtra("cont_person", customer.contactPerson);
                    j.putExtra("mob", customer.contactPersonMobile);

                    startActivity(j);

                    finish();

                }
            }
        }));
    }

    /**
     * The dialog can't be dismissed by tapping outside or by back, so the user has to choose. Note
     * that "No" is the positive button and "Yes" is the negative one.
     */
    private void showExitDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", (dialog, which) -> builder.setCancelable(true));
        builder.setNegativeButton("Yes", (dialog, which) -> {
            // Removes the data from the Intent that started this activity before it leaves.
            getIntent().setData(null);
            // An ACTION_MAIN intent with CATEGORY_HOME brings up the device home screen, and
            // finish() then closes this page.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Can be called when no fetch has run yet (null dialog) or after the dialog has already
     * closed.
     */
    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call starts a new task, which reads clickCount at request time, so the counter must be
     * updated before this is called.
     */
    private void fetchCustomers() {
        new CustomerFetchTask(this).execute();
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. Spaces become "+",
     * so "a b" is sent as "a+b".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open by a running fetch so it isn't left attached to a window that
        // is being destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    public class CustomerFetchTask extends AsyncTask<String, String, String> {

        public CustomerFetchTask(Context context) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can't be cancelled, which blocks the screen until onPostExecute or
            // onDestroy dismisses it.
            progressDialog = new ProgressDialog(Search_CustMst_DsrEntry.this,
                    R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Copying here, before the work starts, keeps the request and the next page's extras
            // on the same text.
            searchText = search;
        }

        @Override
        protected String doInBackground(String... args) {

            String jsonResult = "";
            String searchUrl = baseUrl + "searchcustomer.jsp";

            try {

                // Above API 25 the query is a GET with URL parameters over HttpURLConnection. On
                // API 25 and below it is a form POST through DefaultHttpClient that also sends
                // "flag"="0". Both paths leave the raw response text in jsonResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

                    // For example centcode "C1", user "u 1", search "abc" and page 2 give
                    // ...searchcustomer.jsp?centcode=C1&userid=u+1&searchtxt=abc&clickcount=2; the
                    // int page number needs no encoding.
                    jsonResult = searchUrl + "?centcode=" + encodeParam(centCode) + "&userid=" + encodeParam(userCode) + "&searchtxt=" + encodeParam(searchText) + "&clickcount=" + clickCount;
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader;
                    String result;

                    // The parameters hold no spaces after encodeParam, so this only touches the
                    // fixed part of the address.
                    result = jsonResult.replaceAll(" ", "%20");

                    // establish url connection
                    URL url = new URL(result);
                    // get the inputstream from connection
                    HttpURLConnection mUrlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(mUrlConnection.getInputStream());
                    InputStreamReader isw = new InputStreamReader(in);
                    bufferedReader = new BufferedReader(isw);

                    // Reads the whole body line by line and joins the lines without line breaks,
                    // which JSON parsing doesn't need.
                    while ((result = bufferedReader.readLine()) != null) {
                        sb.append(result);
                    }
                    in.close();
                    in.close();
                    isw.close();
                    bufferedReader.close();
                    jsonResult = sb.toString();
                    mUrlConnection.disconnect();

                } else {
                    // http post
                    try {

                        List<NameValuePair> nameValuePairs = new ArrayList<>();

                        nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                        nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
                        nameValuePairs.add(new BasicNameValuePair("userid", userCode));
                        nameValuePairs.add(new BasicNameValuePair("searchtxt", searchText));
                        nameValuePairs.add(new BasicNameValuePair("clickcount", clickCount + ""));

                        searchUrl = searchUrl.replaceAll(" ", "%20");

                        HttpClient client = new DefaultHttpClient();
                        HttpPost request = new HttpPost(searchUrl);
                        request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = client.execute(request);
                        HttpEntity entity = response.getEntity();
                        // Any failure in this branch is caught just below and printed, which
                        // leaves jsonResult as "", and parsing that fails next.
                        jsonResult = EntityUtils.toString(entity);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Parsing the data
                try {
                    // The response must be a top-level JSON array of customer objects. Anything
                    // else, including "", throws JSONException before customerIds or customers are
                    // touched.
                    JSONArray jsonArray = new JSONArray(jsonResult);

                    customerIds = new String[jsonArray.length()];

                    // Cleared only after a successful parse, so rows from one response are never
                    // mixed with another.
                    customers.clear();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            EnquiryItem customer = new EnquiryItem();

                            // Each key is copied only when isNull is false, meaning the key is
                            // present and not JSON null; absent keys leave the item's field unset.
                            // getString also turns numbers into text, so a Pin of 560001 becomes
                            // "560001".
                            if (!obj.isNull("SledCode")) {
                                customer.setSledCode(obj.getString("SledCode"));
                            }

                            if (!obj.isNull("SledName")) {
                                customer.setSledName(obj.getString("SledName"));
                            }

                            if (!obj.isNull("ClinicName")) {
                                customer.setClinicName(obj.getString("ClinicName"));
                            }

                            if (!obj.isNull("Mobile1")) {
                                customer.setMobile1(obj.getString("Mobile1"));
                            }

                            if (!obj.isNull("City")) {
                                customer.setCity(obj.getString("City"));
                            }

                            if (!obj.isNull("State")) {
                                customer.setState(obj.getString("State"));
                            }

                            if (!obj.isNull("Branch")) {
                                customer.setBranch(obj.getString("Branch"));
                            }

                            if (!obj.isNull("Area")) {
                                customer.setArea(obj.getString("Area"));
                            }

                            if (!obj.isNull("AddLine1")) {
                                customer.setAddLine1(obj.getString("AddLine1"));
                            }

                            if (!obj.isNull("AddLine2")) {
                                customer.setAddLine2(obj.getString("AddLine2"));
                            }

                            if (!obj.isNull("AddLine3")) {
                                customer.setAddLine3(obj.getString("AddLine3"));
                            }

                            if (!obj.isNull("Email")) {
                                customer.setEmail(obj.getString("Email"));
                            }

                            if (!obj.isNull("Mobile2")) {
                                customer.setMobile2(obj.getString("Mobile2"));
                            }

                            if (!obj.isNull("Tinno")) {
                                customer.setTinNo(obj.getString("Tinno"));
                            }

                            if (!obj.isNull("Pin")) {
                                customer.setPin(obj.getString("Pin"));
                            }

                            if (!obj.isNull("Panno")) {
                                customer.setPanNo(obj.getString("Panno"));
                            }

                            if (!obj.isNull("Website")) {
                                customer.setWebsite(obj.getString("Website"));
                            }

                            if (!obj.isNull("Fax")) {
                                customer.setFax(obj.getString("Fax"));
                            }

                            if (!obj.isNull("Phone1")) {
                                customer.setPhone1(obj.getString("Phone1"));
                            }

                            if (!obj.isNull("Phone2")) {
                                customer.setPhone2(obj.getString("Phone2"));
                            }

                            if (!obj.isNull("AcctCode")) {
                                customer.setAcctCode(obj.getString("AcctCode"));
                            }

                            // These two keys feed the "mob" and "cont_person" extras sent to
                            // Customer_Module in onItemClick.
                            if (!obj.isNull("contact_per_mobile")) {
                                customer.setContactPersonMobile(obj.getString("contact_per_mobile"));
                            }

                            if (!obj.isNull("contact_per")) {
                                customer.setContactPerson(obj.getString("contact_per"));
                            }

                            customers.add(customer);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null; the results reach onPostExecute through customerIds and
            // customers instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // When the activity is already finishing, for example after home was pressed during a
            // fetch, no new page opens, and onDestroy closes the dialog.
            if (isFinishing())
                return;

            dismissProgressDialog();

            if (customerIds != null) {
                // A new page opens only when the last parsed response had rows. A response of "[]"
                // gives a length of 0, and the current page stays.
                if (customerIds.length > 0) {

                    // Opens this same activity with the fresh list, flag "1", the search text and
                    // the page counter, then finishes the current page so pages don't pile up.
                    Intent intent = new Intent(Search_CustMst_DsrEntry.this, Search_CustMst_DsrEntry.class);
                    intent.putExtra("arraylist", customers);
                    intent.putExtra("code", userCode);
                    intent.putExtra("centcode", centCode);
                    intent.putExtra("flag", "1");
                    intent.putExtra("search", searchText);
                    intent.putExtra("clickcount", clickCount);
                    startActivity(intent);
                    finish();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Turns raw touches into item clicks. Because onSingleTapUp returns true,
     * gestureDetector.onTouchEvent returns true only on the up event of a tap, so the listener
     * fires once per tap and not while scrolling.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    recyclerView.findChildViewUnder(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Null when the touch lands between rows or past the last row, and then no click is
            // reported.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and the row views still get
            // every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ItemClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onItemClick(int position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
