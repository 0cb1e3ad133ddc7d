/*
 * Shows one page of enquiry-report rows handed in by the caller and fetches the next or previous
 * page from a server. onCreate reads the caller's profile and filter extras, lists the "arraylist"
 * rows in a RecyclerView, and wires the next and previous buttons to change clickcount and start
 * an EnquiryFollowup_fetcher. The fetcher requests the page on a background thread, parses the
 * JSON array into data and enquiryfollowups, and onPostExecute then either restarts this activity
 * with the new rows and every extra, or shows a Snackbar and puts clickcount back to this page's
 * number. The fetcher and the activity share the fields: the background step writes data and
 * enquiryfollowups, and the UI step reads them afterwards. Home and back return to the dashboard
 * with the profile extras.
 */
package com.pribenex.unicorn.unicorn.sale;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import app.adapter.EnquiryReportAdapter;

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

public class Enquiry_Report_Detail extends AppCompatActivity {
    /**
     * Set in onCreate and prefixed onto the report path when the fetcher builds its request.
     */
    private String apiBaseurl = "";
    /**
     * Profile values copied from the intent and passed on unchanged to the dashboard and to the
     * next page; userCode and centCode come from Login in onCreate instead.
     */
    private String userCode = "", centCode = "", sledName = "", sledCode = "", clinicName = "", mobile1 = "",
            mobile2 = "", phone1 = "", phone2 = "", email = "", add1 = "", add2 = "", add3 = "", pin = "", fax = "",
            website = "", tinno = "", dealer = "", panno = "", area = "", state = "", branch = "", city = "";
    /**
     * Report filters sent with every page request; after getIntentvalues each one holds its extra,
     * or null when that extra is absent.
     */
    private String fromdate = null, todate = null, enqnofrom = null, enqnoto = null, enqstatus = null;
    private FloatingActionButton btnnext, btnprevious;
    private Button homebutton, btnexit;
    /**
     * One-based page number sent to the server; it defaults to 1 and is restored from the intent
     * when a fetch yields no page.
     */
    private int clickcount = 1;
    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    /**
     * Only its nullity and length are read: null means no JSON array was parsed, and the length is
     * the row count of the page.
     */
    private String[] enquiryfollowups;
    /**
     * Rows of the last parsed page. It is filled on the background thread, read in onPostExecute,
     * and sent as the "arraylist" extra to the next instance.
     */
    private final ArrayList<EnquiryItem> data = new ArrayList<>();

    /**
     * Blanks every field, filters included. getIntentvalues then overwrites all of them except
     * userCode and centCode, which onCreate sets from Login.
     */
    private void reseting() {
        userCode = "";
        centCode = "";
        sledName = "";
        sledCode = "";
        clinicName = "";
        mobile1 = "";
        mobile2 = "";
        phone1 = "";
        phone2 = "";
        email = "";
        add1 = "";
        add2 = "";
        add3 = "";
        pin = "";
        fax = "";
        website = "";
        tinno = "";
        dealer = "";
        panno = "";
        area = "";
        state = "";
        branch = "";
        city = "";
        fromdate = "";
        todate = "";
        enqnofrom = "";
        enqnoto = "";
        enqstatus = "";
    }

    /**
     * The dashboard gets the profile extras but no filters or clickcount. finish() removes this
     * report page from the back stack.
     */
    private void backhome() {
        Intent i = new Intent(this, Udl_Dashboard.class);
        i.putExtra("code", userCode);
        i.putExtra("centcode", centCode);
        i.putExtra("sledname", sledName);
        i.putExtra("sledcode", sledCode);
        i.putExtra("ClinicName", clinicName);
        i.putExtra("State", state);
        i.putExtra("city", city);
        i.putExtra("add1", add1);
        i.putExtra("add2", add2);
        i.putExtra("add3", add3);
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
        i.putExtra("tinno", tinno);
        i.putExtra("panno", panno);
        i.putExtra("dealer", dealer);
        startActivity(i);
        finish();
    }

    /**
     * setTextAlignment only exists from API 17 (JELLY_BEAN_MR1), so centring is skipped on older
     * devices. The text colour is set on every version.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View bar = snackbar.getView();
        TextView tv = bar.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user has to choose.
     * "Yes" is in the negative slot and leaves the app; "No" only closes the dialog.
     */
    private void showExitdialog() {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false)
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.setCancelable(true);
                    }
                })
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the data of the intent that started this activity before it moves
                        // to the home screen.
                        getIntent().setData(null);
                        // ACTION_MAIN with CATEGORY_HOME opens the launcher, and finish() closes
                        // this page behind it.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).create().show();
    }

    /**
     * pDialog is null until a fetch has started, and it may already be dismissed, so both checks
     * come before dismiss().
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * An AsyncTask instance can run only once, so each button press builds a new fetcher.
     */
    private void fetchenquiryfollowupdata() {
        EnquiryFollowup_fetcher enquiryFollowup_fetcher = new EnquiryFollowup_fetcher(this);
        enquiryFollowup_fetcher.execute();
    }

    /**
     * The keys match those written by backhome callers and by onPostExecute; "enqfrom" and "enqto"
     * fill enqnofrom and enqnoto. getStringExtra returns null for a missing key.
     */
    private void getIntentvalues() {
        Intent i = getIntent();
        sledName = i.getStringExtra("sledname");
        sledCode = i.getStringExtra("sledcode");
        clinicName = i.getStringExtra("ClinicName");
        state = i.getStringExtra("State");
        city = i.getStringExtra("city");
        add1 = i.getStringExtra("add1");
        add2 = i.getStringExtra("add2");
        add3 = i.getStringExtra("add3");
        mobile1 = i.getStringExtra("mob1");
        branch = i.getStringExtra("branch");
        area = i.getStringExtra("area");
        mobile2 = i.getStringExtra("mob2");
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
        fromdate = i.getStringExtra("fromdate");
        todate = i.getStringExtra("todate");
        enqnofrom = i.getStringExtra("enqfrom");
        enqnoto = i.getStringExtra("enqto");
        enqstatus = i.getStringExtra("enqstatus");
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the dashboard rather than to the previous report page, which was
        // finished.
        backhome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_report_detail);
        // Must run before getIntentvalues, or it would blank the values just read.
        reseting();
        getIntentvalues();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // The first page opens without this extra and so starts at 1; later pages receive the
        // number the fetcher sent.
        clickcount = getIntent().getIntExtra("clickcount", 1);
        apiBaseurl = "https://api.example/mobileapp/";
        btnnext = findViewById(R.id.fabnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances before fetching. If the server returns no rows, onPostExecute restores
                // the old number. For example, page 3 requests 4, gets an empty array, and
                // clickcount returns to 3.
                clickcount = clickcount + 1;
                fetchenquiryfollowupdata();
            }
        });
        btnprevious = findViewById(R.id.fabprevious);
        btnprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page never drops below 1. Pressing previous on page 1 requests page 1 again
                // and, if rows come back, reopens the same page.
                if (clickcount == 1)
                    clickcount = 1;
                else
                    clickcount = clickcount - 1;
                fetchenquiryfollowupdata();
            }
        });
        homebutton = findViewById(R.id.homebutton);
        btnexit = findViewById(R.id.exit);
        homebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backhome();
            }
        });
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitdialog();
            }
        });
        // Taken from Login's static fields rather than the intent, and only after reseting, so
        // they are not blanked.
        userCode = Login.userId;
        centCode = Login.centCode;
        // The cast is unchecked because the extra arrives as a Serializable. It is the data list
        // that the previous instance put in its intent.
        @SuppressWarnings("unchecked")
        ArrayList<EnquiryItem> rptenquirylist = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        // The adapter shows the list as received; a later fetch does not change it, because new
        // rows go to a new activity instance.
        EnquiryReportAdapter adapter = new EnquiryReportAdapter(this, rptenquirylist);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onDestroy() {
        // Closes a spinner that is still showing so its window does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key to onBackPressed and returns true, so the default back
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner, non-static class, so it reads the activity's filter fields and writes data and
     * enquiryfollowups directly. That is why the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class EnquiryFollowup_fetcher extends AsyncTask<String, String, String> {
        public EnquiryFollowup_fetcher(Context context) {
        }

        /**
         * Reports its outcome only through the enclosing fields and always returns null;
         * onPostExecute reads those fields, not its argument.
         */
        @Override
        protected String doInBackground(String... strings) {
            InputStream in;
            HttpURLConnection urlConnection = null;
            String reqpath = apiBaseurl + "rpttodaysenquiries.jsp";
            String url;
            String response = "";
            String url_select;
            // Cleared first, so a request or parse failure leaves null. onPostExecute treats null
            // as no connectivity.
            enquiryfollowups = null;
            try {
                // On API 26 and above the nine parameters go in a GET query string through
                // HttpURLConnection. Older versions POST them as a form through the Apache client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    url_select = reqpath + "?flag=" + "0" + "&centcode=" + centCode + "&userid=" + userCode + "&fromdate=" + fromdate + "&todate=" + todate + "&enqnofrom=" + enqnofrom + "&enqnoto=" + enqnoto + "&clickcount=" + clickcount + "&enqstatus=" + enqstatus;
                    StringBuilder buffer = new StringBuilder();
                    // Only spaces are encoded. For example, a status of "Open Lead" is sent as
                    // "Open%20Lead", and other characters pass through as they are.
                    url_select = url_select.replaceAll(" ", "%20");
                    //The web address and server pathname
                    URL obj = new URL(url_select);
                    //Set up an HTTP connection to the given URL
                    urlConnection = (HttpURLConnection) obj.openConnection();
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    //Read connection into a string for processing
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isw);
                    String inputLine;
                    // The lines are joined with no separator, which leaves JSON content unchanged.
                    while ((inputLine = reader.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    in.close();
                    in.close();
                    isw.close();
                    reader.close();
                    response = buffer.toString();
                    //Disconnect the connection
                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> nameValuePair = new ArrayList<>();
                    nameValuePair.add(new BasicNameValuePair("flag", "0"));
                    nameValuePair.add(new BasicNameValuePair("centcode", centCode));
                    nameValuePair.add(new BasicNameValuePair("userid", userCode));
                    nameValuePair.add(new BasicNameValuePair("fromdate", fromdate));
                    nameValuePair.add(new BasicNameValuePair("todate", todate));
                    nameValuePair.add(new BasicNameValuePair("enqnofrom", enqnofrom));
                    nameValuePair.add(new BasicNameValuePair("enqnoto", enqnoto));
                    nameValuePair.add(new BasicNameValuePair("enqstatus", enqstatus));
                    nameValuePair.add(new BasicNameValuePair("clickcount", String.valueOf(clickcount)));
                    // This URL has no query part; the POST branch sends every parameter in the
                    // form body instead.
                    url = reqpath.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Reads the whole response body as one string; a network failure before this
                    // point leaves response empty.
                    response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // An empty or non-array response throws here, leaving enquiryfollowups null, so
                // onPostExecute says there is no connectivity and does not navigate.
                JSONArray jArray = new JSONArray(response);
                final int jArraysize = jArray.length();
                // Sized to the row count but never filled. Its length alone tells onPostExecute
                // whether the page had rows.
                enquiryfollowups = new String[jArraysize];
                // data is cleared only after a successful parse, so it holds just this page. A
                // failed parse leaves the previous rows in place.
                data.clear();
                EnquiryItem fill;
                if (jArray.length() > 0) {
                    for (int m = 0; m < jArray.length(); m++) {
                        JSONObject jObj = jArray.getJSONObject(m);
                        fill = new EnquiryItem();
                        // A missing key or a JSON null leaves that EnquiryItem property at its
                        // default instead of throwing. The same check is repeated for every key
                        // below.
                        if (!jObj.isNull("EnqNo"))
                            fill.setEnqNo(jObj.getString("EnqNo"));
                        if (!jObj.isNull("EnqDate"))
                            fill.setEnqDate(jObj.getString("EnqDate"));
                        if (!jObj.isNull("EnqStatus"))
                            fill.setEnqStatus(jObj.getString("EnqStatus"));
                        if (!jObj.isNull("EnqFor"))
                            fill.setEnqFor(jObj.getString("EnqFor"));
                        if (!jObj.isNull("EnqSource"))
                            fill.setEnqSource(jObj.getString("EnqSource"));
                        if (!jObj.isNull("HodManager"))
                            fill.setHodManager(jObj.getString("HodManager"));
                        if (!jObj.isNull("Division"))
                            fill.setDivision(jObj.getString("Division"));
                        if (!jObj.isNull("CustName"))
                            fill.setCustName(jObj.getString("CustName"));
                        if (!jObj.isNull("CustMobile"))
                            fill.setCustMobile(jObj.getString("CustMobile"));
                        if (!jObj.isNull("CustCity"))
                            fill.setCustCity(jObj.getString("CustCity"));
                        if (!jObj.isNull("ItName"))
                            fill.setItName(jObj.getString("ItName"));
                        if (!jObj.isNull("EnqBy"))
                            fill.setEnqBy(jObj.getString("EnqBy"));
                        if (!jObj.isNull("FDate"))
                            fill.setFDate(jObj.getString("FDate"));
                        if (!jObj.isNull("LeadProgress"))
                            fill.setLeadProgress(jObj.getString("LeadProgress"));
                        if (!jObj.isNull("ProcessBy"))
                            fill.setProcessBy(jObj.getString("ProcessBy"));
                        if (!jObj.isNull("Remarks"))
                            fill.setRemarks(jObj.getString("Remarks"));
                        if (!jObj.isNull("NextFDate"))
                            fill.setNextFDate(jObj.getString("NextFDate"));
                        // Every array element adds one item, so data.size() matches
                        // enquiryfollowups.length.
                        data.add(fill);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Skips all UI work when the activity is already closing, for example after the user
            // pressed home or back during the fetch.
            if (isFinishing()) return;
            dismissProgressDialog();
            // Empty when the page had no rows; null when no response was parsed as a JSON array.
            if (enquiryfollowups != null) {
                try {
                    // A non-empty page replaces this activity with a new instance that carries the
                    // new rows, every profile and filter extra, and the page number that was
                    // fetched.
                    if (enquiryfollowups.length > 0) {
                        Intent i = new Intent(Enquiry_Report_Detail.this, Enquiry_Report_Detail.class);
                        i.putExtra("arraylist", data);
                        i.putExtra("code", userCode);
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
                        i.putExtra("mob1", mobile1);
                        i.putExtra("mob2", mobile2);
                        i.putExtra("phone1", phone1);
                        i.putExtra("phone2", phone2);
                        i.putExtra("email", email);
                        i.putExtra("pin", pin);
                        i.putExtra("fax", fax);
                        i.putExtra("website", website);
                        i.putExtra("tinno", tinno);
                        i.putExtra("panno", panno);
                        i.putExtra("dealer", dealer);
                        i.putExtra("fromdate", fromdate);
                        i.putExtra("todate", todate);
                        i.putExtra("enqfrom", enqnofrom);
                        i.putExtra("enqto", enqnoto);
                        i.putExtra("enqstatus", enqstatus);
                        // The new instance starts from this number, so its next and previous
                        // buttons page on from here.
                        i.putExtra("clickcount", clickcount);
                        startActivity(i);
                        // Finishing here means the back stack holds only one report page at a
                        // time.
                        finish();
                    } else {
                        // An empty page keeps the current rows on screen and shows a message
                        // instead of navigating, and the counter goes back to this page.
                        clickcount = getIntent().getIntExtra("clickcount", 1);
                        // The layout with id scrollView is the Snackbar's anchor, and the same
                        // view is used in the failure branch.
                        LinearLayout layout = findViewById(R.id.scrollView);
                        Snackbar snackbar = Snackbar.make(layout, "Sorry No Enquiries", Snackbar.LENGTH_LONG);
                        // setDuration(3000) overrides LENGTH_LONG, so the message stays for three
                        // seconds.
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Nothing was parsed, so the page number changed by the button press is rolled
                // back to this page's number.
                clickcount = getIntent().getIntExtra("clickcount", 1);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);
            }
            // Runs after either branch, but the activity may already be finishing because of the
            // navigation above.
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Show Progress Bar Dialog
            pDialog = new ProgressDialog(Enquiry_Report_Detail.this, R.style.MyTheme);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setProgress(0);
            pDialog.setIndeterminate(false);
            // Back closes the spinner but does not cancel the task, so onPostExecute still runs
            // when the response arrives.
            pDialog.setCancelable(true);
            pDialog.setMax(110);
            pDialog.show();
        }
    }
}
