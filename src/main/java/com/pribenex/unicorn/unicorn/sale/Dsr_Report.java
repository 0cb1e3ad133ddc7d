/*
 * Displays one page of visit records in a list and lets the user page forward or back, email the
 * report, go to the dashboard or leave the app. Paging works by relaunching this same activity.
 * FetchReportTask downloads the page numbered by clickCount as a JSON array and turns each element
 * into an EnquiryItem. It then starts a new Dsr_Report carrying those items plus every customer
 * and date extra, and finishes the current one. SendMailTask asks the server to mail the report
 * for the same user, centre, date range and sale executive, and shows the server's reply in a
 * Snackbar. Both tasks share progressDialog and hand results back through activity fields that
 * their onPostExecute reads on the main thread.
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
import android.location.LocationManager;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import app.adapter.DsrReportAdapter;

import network.NetworkChecker;

import model.EnquiryItem;

import decoration.ListItemDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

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

public class Dsr_Report extends AppCompatActivity {

    /**
     * Server prefix assigned in onCreate. Both tasks append a page name to it, so it must be set
     * before any button can start a task.
     */
    private String baseUrl = "";
    /**
     * Shared by both tasks: each onPreExecute replaces it, and dismissProgress closes whichever
     * dialog was created last.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the worker thread. SendMailTask rebuilds it from baseUrl on every run, so an
     * earlier value never carries into a new mail request.
     */
    private String url = "";
    private FloatingActionButton emailFab, nextFab, previousFab;
    private Button exitButton, homeButton;
    /**
     * Cleared in onCreate and then taken from Login's static fields. Sent as userid and centcode
     * with every request.
     */
    private String userId = "", centCode = "";
    /**
     * Holds the ShowMsg text of the mail reply. It is reset before each request, so an unparsable
     * reply leaves it empty.
     */
    private String message = "";
    private RecyclerView recyclerView;
    /**
     * Customer details from the launching intent. They are never sent to the server; they are only
     * copied into the next page's intent and into the dashboard bundle.
     */
    private String sledName = "", sledCode = "", clinicName = "", mobile1 = "", mobile2 = "", phone1 = "";
    private String phone2 = "", email = "", address1 = "", address2 = "", address3 = "", pinCode = "";
    private String fax = "", dealer = "", website = "", tinNumber = "", panNumber = "", area = "";
    private String stateName = "", branch = "", city = "";
    /**
     * Date range from the launching intent, sent as fromdate and todate.
     */
    private String fromDate = "", toDate = "";
    /**
     * Sized from the last parsed JSON array. onPostExecute looks only at whether it is null and at
     * its length.
     */
    private String[] recordIds;
    /**
     * 1-based page number sent as clickcount. onCreate restores it from the intent with default 1,
     * and a relaunch passes it on, so the page survives the activity being replaced.
     */
    private int clickCount = 1;
    private String saleExecCode = "";
    /**
     * MailSend flag from the last mail reply. It only decides how long the Snackbar stays up.
     */
    private boolean mailSent = false;
    /**
     * Filled on the worker thread and then handed to the next instance as a Serializable extra.
     * Being final, it is cleared rather than replaced before each parse.
     */
    private final ArrayList<EnquiryItem> visitRecords = new ArrayList<>();
    private String mailMode;
    /**
     * Confirms leaving the app. The positive button is labelled No and just closes the dialog; the
     * negative button is Yes.
     */
    private void showExitDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage("Do you want to exit ?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogBuilder.setCancelable(true);
            }
        });
        dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getIntent().setData(null);
                // Starting the home-screen intent moves the user to the launcher. finish then
                // removes this screen from the task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The null check covers onDestroy running before any task has created a dialog. isShowing
     * keeps an already closed dialog from being dismissed again.
     */
    private void dismissProgress()
    {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The task reads clickCount in the background, so callers change clickCount before calling
     * this.
     */
    private void fetchReport()
    {
        FetchReportTask task = new FetchReportTask(Dsr_Report.this);
        task.execute();
    }

    private void sendMail()
    {
        SendMailTask task = new SendMailTask(Dsr_Report.this);
        task.execute();
    }

    /**
     * Requests the report mail and reports the outcome. Its results go into mailSent and message
     * rather than the return value.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendMailTask extends AsyncTask<String, String, String> {

        private SendMailTask(Context context) {
            final Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(Dsr_Report.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            mailMode = "";
            mailMode = "save";
            // Resetting url, mailSent and message first means a failed request or bad reply shows
            // the failure Snackbar with empty text, not stale data.
            url = baseUrl + "dsrreportmail.jsp";
            mailSent = false;
            message = "";
            try {
                // Newer devices send a GET query; older ones post the same fields as a form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // Spaces are the only characters escaped: the next replaceAll turns each into
                    // %20 after the whole query is built. For example, saleexec "A B" is sent as
                    // "A%20B".
                    url = url + "?userid=" + userId + "&centcode=" + centCode + "&fromdate=" + fromDate + "&todate="
                            + toDate + "&saleexec=" + saleExecCode;
                    StringBuilder stringBuilder = new StringBuilder();
                    url = url.replaceAll(" ", "%20");
                    URL pageUrl = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) pageUrl.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    // The JSON parse below is unaffected, because those breaks are whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    in.close();
                    in.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    result = stringBuilder.toString();
                    urlConnection.disconnect();
                } else {
                    // Same five fields as the GET branch, but sent as a form body to the bare page
                    // URL.
                    ArrayList<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("centcode", centCode));
                    pairs.add(new BasicNameValuePair("userid", userId));
                    pairs.add(new BasicNameValuePair("fromdate", fromDate));
                    pairs.add(new BasicNameValuePair("todate", toDate));
                    pairs.add(new BasicNameValuePair("saleexec", saleExecCode));
                    url = url.replaceAll(" ", "%20");
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse response = client.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply must be a JSON object. MailSend is read before ShowMsg, so if MailSend
                // is missing, message stays empty and mailSent stays false.
                JSONObject json = new JSONObject(result);
                mailSent = json.getBoolean("MailSend");
                message = json.getString("ShowMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is ignored; onPostExecute reads the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity is already finishing, the UI update is skipped and the dialog is
            // left for onDestroy to dismiss.
            if (Dsr_Report.this.isFinishing()) {
                return;
            }
            dismissProgress();
            Snackbar snackbar;
            // Both outcomes show the server's message; success stays up for 6000 ms and failure
            // for 4000 ms.
            if (mailSent) {
                snackbar = Snackbar.make(findViewById(R.id.coordinator), "" + message,
                        Snackbar.LENGTH_LONG);
                snackbar.setDuration(6000).show();
            } else {
                snackbar = Snackbar.make(findViewById(R.id.coordinator), "" + message,
                        Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
            }
            styleSnackbarText(snackbar);
            super.onPostExecute(result);
        }
    }

    /**
     * getStringExtra returns null for an absent key, so any missing extra overwrites the empty
     * value set by clearFields with null. That null is later copied unchanged into outgoing
     * intents.
     */
    private void readIntentExtras()
    {
        Intent intent = getIntent();
        sledName = intent.getStringExtra("sledname");
        sledCode = intent.getStringExtra("sledcode");
        clinicName = intent.getStringExtra("ClinicName");
        stateName = intent.getStringExtra("State");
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
        pinCode = intent.getStringExtra("pin");
        fax = intent.getStringExtra("fax");
        dealer = intent.getStringExtra("dealer");
        fromDate = intent.getStringExtra("fromdate");
        toDate = intent.getStringExtra("todate");
        saleExecCode = intent.getStringExtra("saleexecode");
    }

    /**
     * Fetches the page numbered by clickCount and, when it holds records, replaces this activity
     * with a new instance showing them.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchReportTask extends AsyncTask<String, String, String> {

        private FetchReportTask(Context context) {
            final Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Dsr_Report.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            // Back dismisses the dialog without stopping the task, so onPostExecute still runs and
            // may relaunch the activity.
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Kept local, so the GET branch leaves the url field untouched; only the POST branch
            // below writes it.
            String reportUrl = baseUrl + "dsrreport.jsp";
            try {
                // Newer devices send a GET query; older ones post the same fields as a form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // clickcount tells the server which page to return. For example, after two
                    // presses of the next button on page 1 it is 3.
                    String requestUrl = reportUrl + "?userid=" + userId + "&centcode=" + centCode + "&fromdate=" + fromDate + "&todate="
                            + toDate + "&saleexec=" + saleExecCode + "&clickcount=" + clickCount;
                    StringBuilder stringBuilder = new StringBuilder();
                    URL pageUrl = new URL(requestUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) pageUrl.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    in.close();
                    in.close();
                    inputStreamReader.close();
                    bufferedReader.close();
                    result = stringBuilder.toString();
                    urlConnection.disconnect();
                } else {
                    ArrayList<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("centcode", centCode));
                    pairs.add(new BasicNameValuePair("userid", userId));
                    pairs.add(new BasicNameValuePair("fromdate", fromDate));
                    pairs.add(new BasicNameValuePair("todate", toDate));
                    pairs.add(new BasicNameValuePair("saleexec", saleExecCode));
                    pairs.add(new BasicNameValuePair("clickcount", clickCount + ""));
                    url = reportUrl.replaceAll(" ", "%20");
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse response = client.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply must be a JSON array of objects, one per visit.
                JSONArray jsonArray = new JSONArray(result);
                int len = jsonArray.length();
                // Allocated before the loop, so an empty array still yields a non-null,
                // zero-length recordIds. onPostExecute treats that as a page with no records.
                recordIds = new String[len];
                // Cleared once the reply parses as an array, so records from an earlier fetch are
                // never mixed into this page.
                visitRecords.clear();
                if (jsonArray.length() > 0) {

                    for (int j = 0; j < len; j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        final EnquiryItem item = new EnquiryItem();
                        // Each key is copied only when present and not JSON null. For
                        // {"FDate":"x","Remarks":null}, only setFDate is called and every other
                        // setter is skipped.
                        if (jsonObject.isNull("FDate") == false) {
                            String fdate = jsonObject.getString("FDate");
                            item.setFDate(fdate);
                        }
                        if (jsonObject.isNull("SledCode") == false) {
                            String sledcode = jsonObject.getString("SledCode");
                            item.setSledCode(sledcode);
                        }
                        if (jsonObject.isNull("SledName") == false) {
                            String sledname = jsonObject.getString("SledName");
                            item.setSledName(sledname);
                        }
                        if (jsonObject.isNull("Mobile") == false) {
                            String mob = jsonObject.getString("Mobile");
                            item.setMobile(mob);
                        }
                        if (jsonObject.isNull("City") == false) {
                            String city = jsonObject.getString("City");
                            item.setCity(city);
                        }
                        if (jsonObject.isNull("VisitDetail") == false) {
                            String visit = jsonObject.getString("VisitDetail");
                            item.setVisitDetail(visit);
                        }
                        if (jsonObject.isNull("Remarks") == false) {
                            String remarks = jsonObject.getString("Remarks");
                            item.setRemarks(remarks);
                        }
                        if (jsonObject.isNull("NextFDate") == false) {
                            String nxtfdate = jsonObject.getString("NextFDate");
                            item.setNextFDate(nxtfdate);
                        }
                        if (jsonObject.isNull("Timein") == false) {
                            String timein = jsonObject.getString("Timein");
                            item.setTimeIn(timein);
                        }
                        if (jsonObject.isNull("Timeout") == false) {
                            String timeout = jsonObject.getString("Timeout");
                            item.setTimeOut(timeout);
                        }
                        if (jsonObject.isNull("SubmitDate") == false) {
                            String subdate = jsonObject.getString("SubmitDate");
                            item.setSubmitDate(subdate);
                        }
                        if (jsonObject.isNull("SubmitBy") == false) {
                            String subby = jsonObject.getString("SubmitBy");
                            item.setSubmitBy(subby);
                        }
                        if (jsonObject.isNull("CreateEnq") == false) {
                            String createenq = jsonObject.getString("CreateEnq");
                            item.setCreateEnq(createenq);
                        }
                        if (jsonObject.isNull("EnqNo") == false) {
                            String enqno = jsonObject.getString("EnqNo");
                            item.setEnqNo(enqno);
                        }
                        // If a later element is not an object, getJSONObject throws. visitRecords
                        // then keeps the items parsed so far while recordIds already has the full
                        // length.
                        visitRecords.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Dsr_Report.this.isFinishing()) {
                return;
            }
            dismissProgress();
            // Null means no reply has parsed as an array yet, so nothing is shown at all.
            if (recordIds != null) {
                try {
                    if (recordIds.length > 0) {
                        // Relaunches this same class, so the next page is shown by a new instance
                        // that builds its list from these extras in onCreate.
                        Intent intent = new Intent(Dsr_Report.this, Dsr_Report.class);
                        // Passes the live field. putExtra stores a reference, and the list is
                        // written into the intent when startActivity runs.
                        intent.putExtra("arraylist", visitRecords);
                        intent.putExtra("code", userId);
                        intent.putExtra("centcode", centCode);
                        intent.putExtra("sledname", sledName);
                        intent.putExtra("sledcode", sledCode);
                        intent.putExtra("ClinicName", clinicName);
                        intent.putExtra("State", stateName);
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
                        intent.putExtra("tinno", tinNumber);
                        intent.putExtra("panno", panNumber);
                        intent.putExtra("dealer", dealer);
                        intent.putExtra("fromdate", fromDate);
                        intent.putExtra("todate", toDate);
                        intent.putExtra("saleexecode", saleExecCode);
                        // Lets the new instance restore the page number in onCreate, so the next
                        // and previous buttons continue from here.
                        intent.putExtra("clickcount", clickCount);
                        startActivity(intent);
                        // Finishing the old page stops the back stack growing by one screen per
                        // page.
                        finish();
                    } else {
                        // Empty page: the current list stays on screen, but clickCount has already
                        // moved. For example, on page 3 with nothing after it, next sets
                        // clickCount to 4 and shows this message; previous then requests page 3
                        // again.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Sorry No DSR",
                                Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbarText(snackbar);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Resets every field that the intent, Login or a task may fill. onCreate calls it before
     * readIntentExtras, so values left from any earlier run of this instance are replaced.
     */
    private void clearFields() {
        sledName = "";
        sledCode = "";
        clinicName = "";
        stateName = "";
        city = "";
        address1 = "";
        address2 = "";
        address3 = "";
        mobile1 = "";
        branch = "";
        area = "";
        mobile2 = "";
        email = "";
        phone1 = "";
        phone2 = "";
        website = "";
        tinNumber = "";
        panNumber = "";
        pinCode = "";
        fax = "";
        dealer = "";
        fromDate = "";
        toDate = "";
        userId = "";
        centCode = "";
        url = "";
        message = "";
        saleExecCode = "";
    }

    /**
     * Makes the Snackbar text white and centred. setTextAlignment needs API 17, hence the version
     * check. The final show call is repeated, after callers have already shown it.
     */
    private void styleSnackbarText(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Returns true only when both GPS and network location are off. An exception from either check
     * counts that provider as off.
     */
    private boolean isLocationDisabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // getSystemService is expected to return a LocationManager here; the try blocks wrap only
        // the provider checks.
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return !gps_enabled && !network_enabled;
    }

    /**
     * Opens Udl_Dashboard with the user, centre and customer details. The date range, page number
     * and records are not passed there.
     */
    private void goHome() {
        Intent intent = new Intent(Dsr_Report.this, Udl_Dashboard.class);
        Bundle b = new Bundle();
        b.putString("code", userId);
        b.putString("centcode", centCode);
        b.putString("sledname", sledName);
        b.putString("sledcode", sledCode);
        b.putString("ClinicName", clinicName);
        b.putString("State", stateName);
        b.putString("city", city);
        b.putString("add1", address1);
        b.putString("add2", address2);
        b.putString("add3", address3);
        b.putString("mob1", mobile1);
        b.putString("branch", branch);
        b.putString("area", area);
        b.putString("mob2", mobile2);
        b.putString("phone1", phone1);
        b.putString("phone2", phone2);
        b.putString("email", email);
        b.putString("pin", pinCode);
        b.putString("fax", fax);
        b.putString("website", website);
        b.putString("tinno", tinNumber);
        b.putString("panno", panNumber);
        b.putString("dealer", dealer);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Back does not return to the previous page; it always goes to the dashboard.
     */
    @Override
    public void onBackPressed() {
        goHome();
        finish();
    }

    /**
     * The layout is set before any findViewById. clearFields runs before readIntentExtras so that
     * every value comes from this intent, Login or the defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dsr_report_act);
        clearFields();
        readIntentExtras();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // Page number carried over by a relaunch; a fresh launch without the extra starts at page
        // 1.
        clickCount = getIntent().getIntExtra("clickcount", 1);
        baseUrl = "https://erp.vendor.example/client/mobileapp/";
        emailFab = findViewById(R.id.fabemail);
        emailFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mailing needs both a network connection and at least one enabled location
                // provider; each missing condition gets its own message.
                if (NetworkChecker.getInstance(Dsr_Report.this).isConnected()) {
                    if (isLocationDisabled() == false) {
                        sendMail();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator),
                                    "Sorry...GPS is DISABLED", Snackbar.LENGTH_LONG);
                            snackbar.setDuration(3000).show();
                            styleSnackbarText(snackbar);
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "No INTERNET CONNECTIVITY",
                            Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbarText(snackbar);
                }
            }
        });
        nextFab = findViewById(R.id.fabnext);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments before fetching, so the request asks for the following page.
                clickCount++;
                fetchReport();
            }
        });
        previousFab = findViewById(R.id.fabprevious);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the lower bound. Pressing previous on page 1 fetches page 1 again,
                // which relaunches the activity if it has records.
                if (clickCount == 1) {
                    clickCount = 1;
                } else {
                    clickCount = clickCount - 1;
                }
                fetchReport();
            }
        });
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        exitButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // Read after readIntentExtras, so the logged-in user and centre override anything else;
        // the code and centcode extras are not read here.
        userId = Login.userId;
        centCode = Login.centCode;
        // The records for this page come from the previous instance or the launcher. If the extra
        // is missing, this is null and goes to the adapter as is.
        ArrayList<EnquiryItem> array = (ArrayList<EnquiryItem>)getIntent().getSerializableExtra("arraylist");
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView1);
        // Fixed size holds because the list is built once per instance; a new page arrives as a
        // new activity, not an adapter change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new ListItemDecoration(Dsr_Report.this));
        RecyclerView.Adapter adapter = new DsrReportAdapter(Dsr_Report.this, array);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Dismissing the dialog before the window goes away avoids a leaked-window error if a task is
     * still running.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to onBackPressed and consumes it, so the default back handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
