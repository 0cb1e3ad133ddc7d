/*
 * Shows a list of EnquiryItem records handed in through the launching intent, and lets the user
 * page through them by asking a server report page for the next or previous page. Each arrow
 * button changes clickCount and runs FollowUpFetchTask, which downloads and parses a JSON array
 * into followUpItems. A non-empty page is displayed by relaunching this same activity with the
 * list and page number as extras, then finishing the current instance. The profile and filter
 * strings travel between this screen and the dashboard through intent extras, while userId and
 * centCode are taken from Login. Back, home and exit controls all leave the screen.
 */
package com.pribenex.unicorn.unicorn.sale;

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

import app.adapter.FollowUpAdapter;

import com.pribenex.unicorn.R;

import decoration.ListItemDecoration;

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

public class Todays_Follow_Up_Report extends AppCompatActivity {
    /**
     * Profile and report-filter values that are read from the intent and passed on unchanged to
     * the dashboard or to the next instance of this screen; only the user, centre, date and
     * criteria values are also sent to the server.
     */
    private String userId = "", centCode = "", ledgerName = "", ledgerCode = "", clinicName = "", mobile1 = "", mobile2 = "", phone1 = "", phone2 = "", email = "", address1 = "", address2 = "", address3 = "", pinCode = "", fax = "", website = "", tinNo = "", dealer = "", panNo = "", area = "", state = "", branch = "", city = "", fromDate = "", toDate = "", reportCriteria = "", baseUrl = "";
    private ProgressDialog progressDialog;
    /**
     * Acts as the outcome flag of a fetch: null means the response was not read or parsed, an
     * empty array means no rows, and any other length means a page was found.
     */
    private String[] rowCounts;
    /**
     * One-based page number sent as the clickcount query parameter; it is restored from the intent
     * so a relaunched instance continues from the same page.
     */
    private int clickCount = 1;
    private RecyclerView recyclerView;
    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns, so the list is complete by then.
     */
    private final ArrayList<EnquiryItem> followUpItems = new ArrayList<>();

    /**
     * Sends the profile and filter extras back to Udl_Dashboard and finishes, so this screen is
     * not left on the back stack; the page number and list are not passed.
     */
    private void returnToHome() {
        Intent intent1 = new Intent(this, Udl_Dashboard.class);
        intent1.putExtra("code", userId);
        intent1.putExtra("centcode", centCode);
        intent1.putExtra("sledname", ledgerName);
        intent1.putExtra("sledcode", ledgerCode);
        intent1.putExtra("ClinicName", clinicName);
        intent1.putExtra("State", state);
        intent1.putExtra("city", city);
        intent1.putExtra("add1", address1);
        intent1.putExtra("add2", address2);
        intent1.putExtra("add3", address3);
        intent1.putExtra("mob1", mobile1);
        intent1.putExtra("branch", branch);
        intent1.putExtra("area", area);
        intent1.putExtra("mob2", mobile2);
        intent1.putExtra("phone1", phone1);
        intent1.putExtra("phone2", phone2);
        intent1.putExtra("email", email);
        intent1.putExtra("pin", pinCode);
        intent1.putExtra("fax", fax);
        intent1.putExtra("website", website);
        intent1.putExtra("tinno", tinNo);
        intent1.putExtra("panno", panNo);
        intent1.putExtra("dealer", dealer);
        intent1.putExtra("fromdate", fromDate);
        intent1.putExtra("todate", toDate);
        intent1.putExtra("repcriteria", reportCriteria);
        startActivity(intent1);
        finish();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // The button labelled No is the positive button and only makes the builder cancelable; the
        // dialog closes on any button press anyway, so the user stays on this screen.
        builder.setPositiveButton("No", (dialog1, which) -> builder.setCancelable(true));
        builder.setNegativeButton("Yes", (dialog1, which) -> {
            // Clears the intent data, brings up the device home screen and finishes this activity,
            // so only this screen is closed and the process itself keeps running.
            getIntent().setData(null);
            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.addCategory(Intent.CATEGORY_HOME);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class FollowUpFetchTask extends AsyncTask<String, String, String> {
        /**
         * The context argument is ignored; the task reads and writes the outer activity's fields
         * directly.
         */
        public FollowUpFetchTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            // Spinner style, so the progress and max values have no visible effect; cancelling the
            // dialog hides it but does not stop the task.
            progressDialog = new ProgressDialog(Todays_Follow_Up_Report.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpURLConnection conn = null;
            BufferedInputStream is;
            StringBuilder sb = new StringBuilder();
            String rspData = "";
            // Reset first so that a failed request leaves rowCounts null, and onPostExecute then
            // reports a connection problem instead of reusing the previous result.
            rowCounts = null;
            URL url;

            // Example with clickCount 3: the query ends in "&clickcount=3". The values are joined
            // in as-is, and any null field appears as the text "null".
            String _url = baseUrl + "rpttodaysfollowup.jsp" + "?flag=0&centcode=" + centCode + "&userid=" + userId + "&fromdate=" + fromDate + "&todate=" + toDate + "&repcriteria=" + reportCriteria + "&clickcount=" + clickCount;

            try {
                // Only spaces are escaped; a criteria value "A B" becomes "A%20B", while other
                // reserved characters are sent unchanged.
                _url = _url.replaceAll(" ", "%20");
                url = new URL(_url);
                conn = (HttpURLConnection) url.openConnection();
                is = new BufferedInputStream(conn.getInputStream());
                InputStreamReader in = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(in);
                String inputLine;
                // Lines are appended without separators, which is harmless for JSON because line
                // breaks are only whitespace between tokens.
                while ((inputLine = bufferedReader.readLine()) != null)
                    sb.append(inputLine);
                is.close();
                is.close();
                in.close();
                bufferedReader.close();
                rspData = sb.toString();
                // the connection is only closed after a successful read
                conn.disconnect();
            } catch (Exception e) {
                // A network failure is only logged; rspData keeps its empty value, so the parse
                // below fails and rowCounts stays null.
                e.printStackTrace();
            }
            JSONArray json = null;
            try {
                // Throws for any body that is not a JSON array, including an empty one, leaving
                // rowCounts null.
                json = new JSONArray(rspData);
                // Set only after a successful parse, so its length equals the number of rows
                // returned and zero means the server sent an empty array.
                rowCounts = new String[json.length()];
                // Cleared before adding so rows from an earlier page never mix with this one; this
                // also runs when the new page is empty.
                followUpItems.clear();
                if (json.length() > 0) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        EnquiryItem hod = new EnquiryItem();
                        // Keys that are absent or hold JSON null skip their setter, so the item
                        // keeps whatever default EnquiryItem gives that property.
                        if (!jsonObject.isNull("EnqNo"))
                            hod.setEnqNo(jsonObject.getString("EnqNo"));
                        if (!jsonObject.isNull("EnqDate"))
                            hod.setEnqDate(jsonObject.getString("EnqDate"));
                        if (!jsonObject.isNull("EnqStatus"))
                            hod.setEnqStatus(jsonObject.getString("EnqStatus"));
                        if (!jsonObject.isNull("EnqFor"))
                            hod.setEnqFor(jsonObject.getString("EnqFor"));
                        if (!jsonObject.isNull("EnqSource"))
                            hod.setEnqSource(jsonObject.getString("EnqSource"));
                        if (!jsonObject.isNull("HodManager"))
                            hod.setHodManager(jsonObject.getString("HodManager"));
                        if (!jsonObject.isNull("CustName"))
                            hod.setCustName(jsonObject.getString("CustName"));
                        if (!jsonObject.isNull("CustMobile"))
                            hod.setCustMobile(jsonObject.getString("CustMobile"));
                        if (!jsonObject.isNull("CustCity"))
                            hod.setCustCity(jsonObject.getString("CustCity"));
                        if (!jsonObject.isNull("ItName"))
                            hod.setItName(jsonObject.getString("ItName"));
                        if (!jsonObject.isNull("EnqBy"))
                            hod.setEnqBy(jsonObject.getString("EnqBy"));
                        if (!jsonObject.isNull("FDate"))
                            hod.setFDate(jsonObject.getString("FDate"));
                        if (!jsonObject.isNull("LeadProgress"))
                            hod.setLeadProgress(jsonObject.getString("LeadProgress"));
                        if (!jsonObject.isNull("ProcessBy"))
                            hod.setProcessBy(jsonObject.getString("ProcessBy"));
                        if (!jsonObject.isNull("Remarks"))
                            hod.setRemarks(jsonObject.getString("Remarks"));
                        if (!jsonObject.isNull("NextFDate"))
                            hod.setNextFDate(jsonObject.getString("NextFDate"));
                        if (!jsonObject.isNull("Division"))
                            hod.setDivision(jsonObject.getString("Division"));
                        followUpItems.add(hod);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result value is unused; the outcome is passed to onPostExecute through rowCounts
            // and followUpItems.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work when the activity is already closing, for example after the user
            // left while the request was running.
            if (isFinishing()) return;
            dismissProgress();
            if (rowCounts != null)
                try {
                    // clickCount is not changed here, so after an empty page the next tap moves on
                    // from the value already reached.
                    if (rowCounts.length > 0) {
                        // A page with rows is shown by starting a new instance of this activity
                        // carrying the list, rather than by updating the current adapter.
                        Intent intent = new Intent(Todays_Follow_Up_Report.this, Todays_Follow_Up_Report.class);
                        intent.putExtra("arraylist", followUpItems);
                        intent.putExtra("code", userId);
                        intent.putExtra("centcode", centCode);
                        intent.putExtra("sledname", ledgerName);
                        intent.putExtra("sledcode", ledgerCode);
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
                        intent.putExtra("fromdate", fromDate);
                        intent.putExtra("todate", toDate);
                        intent.putExtra("repcriteria", reportCriteria);
                        // Carries the page number so the new instance's onCreate restores it and
                        // the arrow buttons keep counting from there.
                        intent.putExtra("clickcount", clickCount);
                        startActivity(intent);
                        // Finishing the old instance keeps a single copy of this screen on the
                        // back stack after each page change.
                        finish();
                    } else {
                        LinearLayout rootLayout = findViewById(R.id.scrollView);
                        Snackbar snackbar = Snackbar.make(rootLayout, "Sorry No Follow Ups", Snackbar.LENGTH_LONG);
                        // setDuration replaces LENGTH_LONG with a fixed 3000 ms.
                        snackbar.setDuration(3000).show();
                        styleSnackbarText(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else {
                // Reached when rowCounts is null, which covers both a failed request and a body
                // that could not be parsed.
                LinearLayout rootLayout = findViewById(R.id.scrollView);
                Snackbar snackbar = Snackbar.make(rootLayout, "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbarText(snackbar);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Checks both conditions because the dialog exists only after a fetch has started and may
     * already have been dismissed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void loadFollowUps() {
        // A new task per tap, since an AsyncTask instance can run only once.
        new FollowUpFetchTask(this).execute();
    }

    /**
     * getStringExtra returns null for a missing key, so any absent extra replaces the empty
     * default with null; userId and centCode are not read here.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        ledgerName = intent.getStringExtra("sledname");
        ledgerCode = intent.getStringExtra("sledcode");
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
        fromDate = intent.getStringExtra("fromdate");
        toDate = intent.getStringExtra("todate");
        reportCriteria = intent.getStringExtra("repcriteria");
    }

    /**
     * Resets every string field to empty; onCreate calls it before readIntentExtras, which then
     * overwrites most of the fields.
     */
    private void clearFields() {
        userId = "";
        centCode = "";
        ledgerName = "";
        ledgerCode = "";
        clinicName = "";
        mobile1 = "";
        mobile2 = "";
        phone1 = "";
        phone2 = "";
        email = "";
        address1 = "";
        address2 = "";
        address3 = "";
        pinCode = "";
        fax = "";
        website = "";
        tinNo = "";
        dealer = "";
        panNo = "";
        area = "";
        state = "";
        branch = "";
        city = "";
        fromDate = "";
        toDate = "";
        reportCriteria = "";
    }

    private void styleSnackbarText(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // The text colour is set after the first show call and the snackbar is shown again at the
        // end, so the styled text appears on screen.
        textView.setTextColor(Color.WHITE);
        // Text alignment needs API 17, so older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // The system back action goes to the dashboard with the extras instead of returning to the
        // previous screen.
        returnToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_follow_up_report);
        clearFields();
        readIntentExtras();
        ActionBar actionBar = getSupportActionBar();
        // The custom action bar view inflated below is shown only because DISPLAY_SHOW_CUSTOM is
        // among these options.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(view);

        // setStatusBarColor needs API 21 and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Defaults to page 1 on first launch; a relaunch from onPostExecute supplies the page that
        // was just loaded.
        clickCount = getIntent().getIntExtra("clickcount", 1);
        FloatingActionButton fabNext = findViewById(R.id.fabnext);
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount = clickCount + 1;
                loadFollowUps();
            }
        });

        FloatingActionButton fabPrevious = findViewById(R.id.fabprevious);
        fabPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the page from going below 1: from 1 it stays 1 and the same page is
                // fetched again, and from 3 it becomes 2.
                if (clickCount == 1)
                    clickCount = 1;
                else
                    clickCount = clickCount - 1;
                loadFollowUps();
            }
        });

        Button homeButton = findViewById(R.id.homebutton);
        Button exitButton = findViewById(R.id.exit);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToHome();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // Taken from Login's static fields after clearFields has run, so these values are in place
        // before any button can start a fetch.
        userId = Login.userId;
        centCode = Login.centCode;
        // Base address that the report page name is appended to in doInBackground.
        baseUrl = "https://erp.example/portal/mobileapp/";
        // The displayed list comes only from this extra; on a launch without it the adapter
        // receives null, and the activity never fills the adapter from followUpItems directly.
        final ArrayList<EnquiryItem> followupItems = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView1);
        // Fixed size is valid because the list is never changed while this instance is visible; a
        // new page always comes with a new instance.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new ListItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerView.Adapter adapter = new FollowUpAdapter(this, followupItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be showing if the activity is destroyed during a
        // fetch, so it is not left attached to a destroyed window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed and returns true, so the default back handling
        // never runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
