/*
 * Shows one page of engineering requisition status entries, handed in through the launching
 * intent, and lets the user page forward and back through them. Paging runs RequisitionLoader,
 * which fetches the page numbered by clickCount, parses the JSON reply into EnquiryItem objects in
 * the shared items list, then starts a new Status with that list and page number and finishes this
 * one. Back or home instead runs ComplaintLoader, which fetches complaint data and opens
 * CustomerComplaintDetail. Both loaders share the progressDialog, records and items fields:
 * doInBackground fills them, and onPostExecute reads them on the main thread to decide where to
 * go.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import app.adapter.StatusAdapter;

import model.EnquiryItem;

import decoration.ListItemDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

/**
 * Each instance only displays the list it was started with. Moving to another page always starts a
 * fresh Status and finishes this one, so the page number survives only through the clickcount
 * extra.
 */
public class Status extends AppCompatActivity {

    /**
     * Set from Login's static fields in onCreate and sent as userid and centcode with every
     * request from both loaders.
     */
    private String userId = "";
    private String centerCode = "";
    /**
     * Fixed prefix; each loader appends its own endpoint name to it.
     */
    private String baseUrl = "";
    private Button homeButton, exitButton;
    /**
     * One-based page number, read from the clickcount extra (1 when absent). Next adds one and
     * previous subtracts one but never goes below 1: from page 3, previous requests 2; from page
     * 1, previous requests page 1 again.
     */
    private int clickCount = 1;
    private FloatingActionButton previousButton, nextButton;
    private RecyclerView recyclerView;

    /**
     * Used only when ComplaintLoader finds no rows, to delay opening the complaint screen by 2000
     * ms; its tasks run on the Timer's own thread, not the main thread.
     */
    private final Timer timer = new Timer();
    /**
     * Cleared and refilled by whichever loader ran last, then passed whole as the Serializable
     * "arraylist" extra to the next screen.
     */
    private final ArrayList<EnquiryItem> items = new ArrayList<>();
    /**
     * Each loader creates a new dialog in onPreExecute and overwrites this reference, so
     * dismissProgress only reaches the most recently created one.
     */
    private ProgressDialog progressDialog;
    /**
     * Only its length is read. Each successful parse sizes it to the number of JSON entries;
     * onPostExecute treats null as "no successful parse yet", 0 as "no rows" and more than 0 as
     * "rows to show".
     */
    private String[] records;


    /**
     * Exit confirmation with swapped button roles: the positive button is labelled No and the
     * negative button is labelled Yes. Cancelable is false, so only a button closes it.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        builder.setCancelable(true);
                    }
                });

        builder.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getIntent().setData(null);
                        // Starting the launcher with ACTION_MAIN and CATEGORY_HOME sends the app
                        // to the background; finish() then drops this screen so returning does not
                        // land on it.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks both null (no loader has run yet) and isShowing (the user may have cancelled it). It
     * is called from onPostExecute and onDestroy so the dialog is not left attached to a destroyed
     * activity.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the action bar and list, reads the session ids and page number, and wires the four
     * buttons. No network call happens here; the list shown comes entirely from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        final ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM is needed for the inflated actionbar layout set below to appear
        // alongside the home and title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);

        final Drawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(colorDrawable);
        final View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(view);

        // setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Login's static fields must already hold the session values when this screen starts; both
        // loaders send whatever these copies hold.
        userId = Login.userId;
        centerCode = Login.centCode;
        baseUrl = "https://erp.example/mobileapp/";

        final Intent i = getIntent();
        clickCount = i.getIntExtra("clickcount", 1);

        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        previousButton = findViewById(R.id.fabprevious);
        nextButton = findViewById(R.id.fabnext);


        // Home does not navigate directly; it runs ComplaintLoader, which leaves for
        // CustomerComplaintDetail once the response is handled.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadComplaints();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // No upper bound is checked here; the server's reply decides whether the next page exists.
        // An empty reply leaves this screen in place with a message.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount = clickCount + 1;
                loadRequisitions();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount == 1) {
                    clickCount = 1;
                } else {
                    clickCount = clickCount - 1;
                }
                loadRequisitions();
            }
        });

        // The list to render arrives from whichever screen started this one, including the
        // previous Status instance after a page change.
        ArrayList<EnquiryItem> arraylist = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView = findViewById(R.id.recyclerView1);
        // The RecyclerView's own size does not depend on its content, which lets it skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        // specify an adapter
        final StatusAdapter statusAdapter = new StatusAdapter(arraylist);
        recyclerView.setAdapter(statusAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Recolours and centres the default snackbar text view found by the library's snackbar_text
     * id; centre alignment needs API 17, so older devices keep the default alignment.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View view = snackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Back does not simply close this screen; it loads complaints and moves on to
     * CustomerComplaintDetail, finishing this one there.
     */
    @Override
    public void onBackPressed() {
        loadComplaints();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * A new task is built on each call because an AsyncTask instance can be executed only once.
     */
    private void loadRequisitions() {
        new RequisitionLoader(this).execute();
    }

    private void loadComplaints() {
        new ComplaintLoader(this).execute();
    }


    /**
     * Routes the hardware back key through onBackPressed and consumes it, so the default
     * finish-on-back never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads complaint data with flag=0 and a fixed clickcount of 1, whatever page this screen is
     * on. The Context argument is not stored; the task works through the enclosing Status
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class ComplaintLoader extends AsyncTask<String, String, String> {

        private ComplaintLoader(Context context) {
        }

        @Override
        protected void onPreExecute() {
            // creating a new ProgressDialog
            progressDialog = new ProgressDialog(com.pribenex.unicorn.unicorn.serivces_detail.Status.this, R.style.MyTheme);
            // Setting dialog style
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Setting some progress to it
            progressDialog.setProgress(0);
            // Setting it as not indeterminate
            progressDialog.setIndeterminate(false);
            // Setting dialog as cancelable
            progressDialog.setCancelable(true);
            // Setting the maximum progress
            progressDialog.setMax(110);
            //Displaying the progress dialog
            progressDialog.show();
        }

        /**
         * Fills items and records from the server reply. The String result is always null, so
         * callers rely on the shared fields instead.
         */
        @Override
        protected String doInBackground(String... params) {

            final String urlString = baseUrl + "enggcomplaint.jsp"; // URL to call
            String resultToDisplay = "";

            try {

                // Above API 25 the request is a GET with the four parameters in the query string;
                // on API 25 and below the same parameters are sent as a form-encoded POST body
                // through the Apache client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // HTTP Get
                    final String fullurl = urlString + "?flag=0&centcode=" + centerCode + "&userid=" + userId + "&clickcount=1";
                    final StringBuilder response = new StringBuilder();
                    final URL url = new URL(fullurl);
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    final BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String strLine;
                    // readLine drops line terminators, so a multi-line JSON reply is joined into
                    // one string. That is harmless for parsing.
                    while ((strLine = bufferedReader.readLine()) != null) {
                        response.append(strLine);
                    }

                    inputStream.close();
                    inputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    resultToDisplay = response.toString();
                    urlConnection.disconnect();
                } else {

                    // HTTP Post
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));

                    // Replaces literal spaces in the endpoint URL with %20; the parameters
                    // themselves are encoded by UrlEncodedFormEntity.
                    final String urlpost = urlString.replaceAll(" ", "%20");
                    final HttpClient httpClient = new DefaultHttpClient();
                    final HttpPost httpPost = new HttpPost(urlpost);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    final HttpResponse response = httpClient.execute(httpPost);
                    final HttpEntity entity = response.getEntity();
                    resultToDisplay = EntityUtils.toString(entity);
                }

            } catch (Exception e) {
                // A network failure is only logged. resultToDisplay stays empty, and the JSON
                // parse below then throws, so items and records keep whatever the previous run
                // left.
                e.printStackTrace();
            }

            try {
                final JSONArray jArray = new JSONArray(resultToDisplay);
                // The array is sized but never populated; its length is the only signal
                // onPostExecute uses.
                records = new String[jArray.length()];
                // Clearing before refilling keeps rows from earlier runs from accumulating in the
                // shared list.
                items.clear();

                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        final JSONObject obj = jArray.getJSONObject(i);
                        final EnquiryItem enquiryItem = new EnquiryItem();

                        // isNull is true for both a missing key and a JSON null, so absent fields
                        // keep EnquiryItem's defaults. The key spellings, such as Compunsn and
                        // Itid, must match the server's exactly.
                        if (!obj.isNull("CompDate")) {
                            enquiryItem.setCompDate(obj.getString("CompDate"));
                        }
                        if (!obj.isNull("Compunsn")) {
                            enquiryItem.setCompUnsn(obj.getString("Compunsn"));
                        }
                        if (!obj.isNull("CompNo")) {
                            enquiryItem.setCompNo(obj.getString("CompNo"));
                        }
                        if (!obj.isNull("CustName")) {
                            enquiryItem.setCustName(obj.getString("CustName"));
                        }
                        if (!obj.isNull("City")) {
                            enquiryItem.setCity(obj.getString("City"));
                        }
                        if (!obj.isNull("State")) {
                            enquiryItem.setState(obj.getString("State"));
                        }
                        if (!obj.isNull("ContactPerson")) {
                            enquiryItem.setContactPerson(obj.getString("ContactPerson"));
                        }
                        if (!obj.isNull("ContactPersonMobile")) {
                            enquiryItem.setContactPersonMobile(obj.getString("ContactPersonMobile"));
                        }
                        if (!obj.isNull("Mobile")) {
                            enquiryItem.setMobile(obj.getString("Mobile"));
                        }
                        if (!obj.isNull("Mobile2")) {
                            enquiryItem.setMobile2(obj.getString("Mobile2"));
                        }
                        if (!obj.isNull("OffPh1")) {
                            enquiryItem.setOffPh1(obj.getString("OffPh1"));
                        }
                        if (!obj.isNull("OffPh2")) {
                            enquiryItem.setOffPh2(obj.getString("OffPh2"));
                        }
                        if (!obj.isNull("ItemName")) {
                            enquiryItem.setItemName(obj.getString("ItemName"));
                        }
                        if (!obj.isNull("SHead")) {
                            enquiryItem.setSHead(obj.getString("SHead"));
                        }
                        if (!obj.isNull("Complaint")) {
                            enquiryItem.setComplaint(obj.getString("Complaint"));
                        }
                        if (!obj.isNull("CompType")) {
                            enquiryItem.setCompType(obj.getString("CompType"));
                        }
                        if (!obj.isNull("CustCode")) {
                            enquiryItem.setCustCode(obj.getString("CustCode"));
                        }
                        if (!obj.isNull("Itid")) {
                            enquiryItem.setItId(obj.getString("Itid"));
                        }

                        items.add(enquiryItem);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // All results travel through items and records, so the return value carries nothing.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. It returns early if the activity is
         * already finishing, so no dialog or intent is touched on a closing screen.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            dismissProgress();

            // A null records means no reply has ever parsed, so the spinner is dismissed and the
            // user stays here with no message.
            if (records != null) {
                try {
                    // With rows, the complaint list is handed to CustomerComplaintDetail and this
                    // screen closes.
                    if (records.length > 0) {
                        final Intent intent = new Intent(com.pribenex.unicorn.unicorn.serivces_detail.Status.this, CustomerComplaintDetail.class);
                        intent.putExtra("arraylist", items);
                        startActivity(intent);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Sorry No Requisitio Status", Snackbar.LENGTH_LONG);
                        // setDuration(3000) replaces the LENGTH_LONG given to make, so the message
                        // shows for 3000 ms.
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);

                        // With no rows, the message shows first and CustomerComplaintDetail still
                        // opens 2000 ms later with the empty list. The task runs on the timer
                        // thread, which gets a Looper prepared if it lacks one.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }
                                final Intent intent = new Intent(com.pribenex.unicorn.unicorn.serivces_detail.Status.this, CustomerComplaintDetail.class);
                                intent.putExtra("arraylist", items);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the requisition page numbered by clickCount with flag=1. On success it restarts Status
     * with the new rows; otherwise it stays put.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequisitionLoader extends AsyncTask<String, String, String> {

        private RequisitionLoader(Context context) {
        }

        @Override
        protected void onPreExecute() {
            // creating a new ProgressDialog
            progressDialog = new ProgressDialog(com.pribenex.unicorn.unicorn.serivces_detail.Status.this, R.style.MyTheme);
            // Setting dialog style
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Setting some progress to it
            progressDialog.setProgress(0);
            // Setting it as not indeterminate
            progressDialog.setIndeterminate(false);
            // Setting dialog as cancelable
            progressDialog.setCancelable(true);
            // Setting the maximum progress
            progressDialog.setMax(110);
            //Displaying the progress dialog
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Same request pattern as ComplaintLoader, but against the requisition report endpoint
            // and with the current clickCount.
            final String urlString = baseUrl + "rptenggrequisition.jsp"; // URL to call
            String resultToDisplay = "";

            try {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // HTTP Get
                    final String fullurl = urlString + "?flag=1&centcode=" + centerCode + "&userid=" + userId + "&clickcount=" + clickCount;
                    final StringBuilder response = new StringBuilder();
                    final URL url = new URL(fullurl);
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    final BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String strLine;
                    while ((strLine = bufferedReader.readLine()) != null) {
                        response.append(strLine);
                    }

                    inputStream.close();
                    inputStream.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    resultToDisplay = response.toString();
                    urlConnection.disconnect();
                } else {

                    // HTTP Post
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("flag", "1"));
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "" + clickCount));

                    final String urlpost = urlString.replaceAll(" ", "%20");
                    final HttpClient httpClient = new DefaultHttpClient();
                    final HttpPost httpPost = new HttpPost(urlpost);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    final HttpResponse response = httpClient.execute(httpPost);
                    final HttpEntity entity = response.getEntity();
                    resultToDisplay = EntityUtils.toString(entity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final JSONArray jArray = new JSONArray(resultToDisplay);
                // As in ComplaintLoader, only the length is used. A failed parse leaves the
                // previous records and items in place.
                records = new String[jArray.length()];
                items.clear();

                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        final JSONObject obj = jArray.getJSONObject(i);
                        final EnquiryItem enquiryItem = new EnquiryItem();

                        // Server keys map to differently named setters, for example IssVNumb to
                        // setIssueVoucherNo and ASIApprBY to setAsiApprovedBy. A missing or null
                        // key leaves the field unset.
                        if (!obj.isNull("ManagerApprQty")) {
                            enquiryItem.setManagerApprQty(obj.getString("ManagerApprQty"));
                        }
                        if (!obj.isNull("ReqQty")) {
                            enquiryItem.setReqQty(obj.getString("ReqQty"));
                        }
                        if (!obj.isNull("IssVNumb")) {
                            enquiryItem.setIssueVoucherNo(obj.getString("IssVNumb"));
                        }
                        if (!obj.isNull("ReqNo")) {
                            enquiryItem.setReqNo(obj.getString("ReqNo"));
                        }
                        if (!obj.isNull("ASIApprBY")) {
                            enquiryItem.setAsiApprovedBy(obj.getString("ASIApprBY"));
                        }
                        if (!obj.isNull("ASIApprQty")) {
                            enquiryItem.setAsiApprovedQty(obj.getString("ASIApprQty"));
                        }
                        if (!obj.isNull("PendingOn")) {
                            enquiryItem.setPendingOn(obj.getString("PendingOn"));
                        }
                        if (!obj.isNull("CustName")) {
                            enquiryItem.setCustName(obj.getString("CustName"));
                        }
                        if (!obj.isNull("Engineer")) {
                            enquiryItem.setEngineer(obj.getString("Engineer"));
                        }
                        if (!obj.isNull("CompNo")) {
                            enquiryItem.setCompNo(obj.getString("CompNo"));
                        }
                        if (!obj.isNull("PartName")) {
                            enquiryItem.setPartName(obj.getString("PartName"));
                        }
                        if (!obj.isNull("ManagerApprBY")) {
                            enquiryItem.setManagerApprovedBy(obj.getString("ManagerApprBY"));
                        }
                        if (!obj.isNull("MainItem")) {
                            enquiryItem.setMainItem(obj.getString("MainItem"));
                        }
                        if (!obj.isNull("WAC")) {
                            enquiryItem.setWac(obj.getString("WAC"));
                        }
                        if (!obj.isNull("ReqDate")) {
                            enquiryItem.setReqDate(obj.getString("ReqDate"));
                        }
                        if (!obj.isNull("Reason")) {
                            enquiryItem.setReason(obj.getString("Reason"));
                        }
                        items.add(enquiryItem);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * A non-empty page starts a fresh Status carrying the rows and clickCount, then finishes
         * this one, so the back stack does not grow per page.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();

            if (records != null) {
                try {
                    if (records.length > 0) {

                        final Intent intent = new Intent(com.pribenex.unicorn.unicorn.serivces_detail.Status.this, com.pribenex.unicorn.unicorn.serivces_detail.Status.class);
                        intent.putExtra("arraylist", items);
                        intent.putExtra("clickcount", clickCount);
                        startActivity(intent);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.scrollView), "Sorry No record FOUND", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

}
