/*
 * Shows one page of engineering requisitions in a list and lets the user page through them, open
 * one for approval, or leave the app. A background AsyncTask asks the server for one page, keyed
 * by center code, user id and the page counter clickCount. It parses the JSON rows into
 * EnquiryItem objects and, when any rows come back, starts a fresh instance of this activity with
 * the list and page number as intent extras. onCreate then binds that list to the RecyclerView.
 * Tapping a row copies the item into public static fields and opens RequisitionApproval.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.selectuser.FirstActivity;

import app.adapter.RequestListAdapter;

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
 * Each instance shows exactly one page. Moving to another page fetches the data and then replaces
 * this activity with a new instance, instead of updating the adapter in place.
 */
public class RequisitionList extends AppCompatActivity {
    /**
     * Filled by the background task and read by onPostExecute. AsyncTask runs onPostExecute on the
     * main thread after doInBackground returns, so the two never touch the list at the same time.
     */
    private final ArrayList<EnquiryItem> requisitions = new ArrayList<>();
    /**
     * Only its null state and length are used. It stays null until a response parses as a JSON
     * array, and its length equals the number of rows returned.
     */
    private String[] loadedRowCount;
    private ProgressDialog progressDialog;

    String userId = "", centerCode = "";
    String baseUrl = "";
    Button exitButton;
    /**
     * One-based page number sent to the server as clickcount. It is seeded from the intent extra
     * in onCreate, and the previous button never takes it below 1.
     */
    private int clickCount = 1;
    /**
     * Public and static so they outlive this activity once a row is tapped. They are set together
     * with the requisition fields in onItemClick.
     */
    public static String itemCustomerName = "";
    public static String itemCustomerCode = "";

    /**
     * The task is a non-static inner class, so it holds a reference to the activity while it runs.
     * The annotation only silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequisitionFetchTask extends AsyncTask<String, String, String> {

        /**
         * The context must be an Activity, because the cast throws ClassCastException otherwise.
         */
        private RequisitionFetchTask(Context context) {
            Activity activity = (Activity) context;
        }

        /**
         * Downloads one page and parses it into requisitions and loadedRowCount. It always returns
         * null, so results reach onPostExecute through those fields. Any network or parse failure
         * is caught and printed, leaving both fields as they were.
         */
        @Override
        protected String doInBackground(String... aurl) {
            // Both request branches hit the same endpoint and send the same four values: flag 0,
            // centcode, userid and clickcount.
            String cmd = baseUrl + "enggrequisitionshow.jsp";
            String jsonResult = "";
            try {

                // On API levels above N_MR1 the values travel as a GET query string over
                // HttpURLConnection. On older levels they go as a form-encoded POST through the
                // Apache client. For example, with clickCount 3 the newer branch appends
                // "?flag=0&centcode=...&userid=...&clickcount=3".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    cmd += "?flag=0&centcode=" + centerCode + "&userid=" + userId + "&clickcount=" + clickCount;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(cmd);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    // readLine drops the line breaks, so a multi-line response is joined into one
                    // string. JSON parsing does not depend on those breaks.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedInputStream.close();
                    bufferedInputStream.close();
                    inputStreamReader.close();
                    reader.close();
                    jsonResult = sb.toString();
                    urlConnection.disconnect();
                } else {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("centcode", centerCode));
                        params.add(new BasicNameValuePair("userid", userId));
                        params.add(new BasicNameValuePair("clickcount", "" + clickCount));
                        params.add(new BasicNameValuePair("flag", "0"));

                        // Spaces become %20 so HttpPost gets a URI it can parse. The parameters
                        // themselves are encoded by UrlEncodedFormEntity, not placed in the URL.
                        String cmd1 = cmd.replaceAll(" ", "%20");
                        HttpClient httpClient = new DefaultHttpClient();

                        HttpPost post = new HttpPost(cmd1);
                        post.setEntity(new UrlEncodedFormEntity(params));
                        // DefaultHttpClient.execute blocks this background thread until the
                        // response arrives. An IOException here is caught by the inner catch,
                        // leaving jsonResult empty.
                        HttpResponse response = httpClient.execute(post);

                        HttpEntity entity = response.getEntity();
                        jsonResult = EntityUtils.toString(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the download failed, jsonResult is still the empty string. The JSONArray
            // constructor then throws JSONException, so loadedRowCount and requisitions keep their
            // previous values and onPostExecute shows nothing new.
            try {
                JSONArray jsonArray = new JSONArray(jsonResult);


                EnquiryItem app;
                // The array is sized here even when it is zero long. A zero-length array is how
                // onPostExecute tells "server answered with no rows" apart from "no usable
                // answer".
                loadedRowCount = new String[jsonArray.length()];
                // Cleared before refilling so the list holds only the rows of the page just
                // fetched.
                requisitions.clear();
                int partCount = 0;
                // The response must be a JSON array of flat objects. Each object carries the
                // scalar fields under fixed keys and its parts under numbered keys.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonProductObject = jsonArray.getJSONObject(i);
                        app = new EnquiryItem();
                        // Every scalar field follows the same pattern. A key that is missing or
                        // holds JSON null is skipped, leaving the EnquiryItem default for that
                        // field.
                        if (!(jsonProductObject.isNull("ASIApprovedDate"))) {
                            app.setAsiApprovedDate(jsonProductObject.getString("ASIApprovedDate"));
                        }
                        if (!(jsonProductObject.isNull("ASIApprovedTime"))) {
                            app.setAsiApprovedTime(jsonProductObject.getString("ASIApprovedTime"));
                        }
                        if (!(jsonProductObject.isNull("ShipTo2"))) {
                            app.setShipTo2(jsonProductObject.getString("ShipTo2"));
                        }

                        if (!(jsonProductObject.isNull("ShipTo1"))) {
                            app.setShipTo1(jsonProductObject.getString("ShipTo1"));
                        }

                        if (!(jsonProductObject.isNull("Narration1"))) {
                            app.setNarration1(jsonProductObject.getString("Narration1"));
                        }

                        if (!(jsonProductObject.isNull("Narration2"))) {
                            app.setNarration2(jsonProductObject.getString("Narration2"));
                        }

                        if (!(jsonProductObject.isNull("Narration3"))) {
                            app.setNarration3(jsonProductObject.getString("Narration3"));
                        }

                        if (!(jsonProductObject.isNull("Narration4"))) {

                            app.setNarration4(jsonProductObject.getString("Narration4"));
                        }

                        if (!(jsonProductObject.isNull("Narration5"))) {
                            app.setNarration5(jsonProductObject.getString("Narration5"));
                        }


                        if (!(jsonProductObject.isNull("ASIApprovedBY"))) {
                            app.setAsiApprovedBy(jsonProductObject.getString("ASIApprovedBY"));
                        }
                        if (!(jsonProductObject.isNull("ASIApproved"))) {
                            app.setAsiApproved(jsonProductObject.getString("ASIApproved"));
                        }
                        if (!(jsonProductObject.isNull("SpecialRemarks"))) {
                            app.setSpecialRemarks(jsonProductObject.getString("SpecialRemarks"));
                        }
                        if (!(jsonProductObject.isNull("Engineer"))) {
                            app.setEngineer(jsonProductObject.getString("Engineer"));
                        }
                        if (!(jsonProductObject.isNull("Remarks"))) {
                            app.setRemarks(jsonProductObject.getString("Remarks"));
                        }
                        if (!(jsonProductObject.isNull("MainItemID"))) {
                            app.setMainItemId(jsonProductObject.getString("MainItemID"));
                        }
                        if (!(jsonProductObject.isNull("MainItem"))) {
                            app.setMainItem(jsonProductObject.getString("MainItem"));
                        }
                        if (!(jsonProductObject.isNull("Responsible"))) {
                            app.setResponsible(jsonProductObject.getString("Responsible"));
                        }
                        if (!(jsonProductObject.isNull("CustCode"))) {
                            app.setCustCode(jsonProductObject.getString("CustCode"));
                        }
                        if (!(jsonProductObject.isNull("ReqNo"))) {
                            app.setReqNo(jsonProductObject.getString("ReqNo"));
                        }
                        if (!(jsonProductObject.isNull("CustName"))) {
                            app.setCustName(jsonProductObject.getString("CustName"));
                        }
                        if (!(jsonProductObject.isNull("Payment"))) {
                            app.setPayment(jsonProductObject.getString("Payment"));
                        }
                        if (!(jsonProductObject.isNull("CompNo"))) {
                            app.setCompNo(jsonProductObject.getString("CompNo"));
                        }
                        if (!(jsonProductObject.isNull("SNo"))) {
                            app.setSerialNo(jsonProductObject.getString("SNo"));
                        }
                        if (!(jsonProductObject.isNull("WAC"))) {
                            app.setWac(jsonProductObject.getString("WAC"));
                        }
                        if (!(jsonProductObject.isNull("ReqDate"))) {
                            app.setReqDate(jsonProductObject.getString("ReqDate"));
                        }

                        // PartCount decides how many numbered part keys are read from this object.
                        // For example, a value of 2 makes the loop below read Rate1 and Rate2, and
                        // so on for each part field.
                        if (!(jsonProductObject.isNull("PartCount"))) {
                            app.setPartCount(jsonProductObject.getInt("PartCount"));
                            partCount = jsonProductObject.getInt("PartCount");

                        }

                        // One array per part attribute, indexed from zero, while the JSON keys
                        // count from one. Index j holds the value from key name + (j + 1).
                        String Rate[] = new String[partCount];
                        String DisAmt[] = new String[partCount];
                        String TaxableAmt[] = new String[partCount];
                        String PartName[] = new String[partCount];
                        String TaxPer[] = new String[partCount];
                        String TaxAmt[] = new String[partCount];
                        String Amount[] = new String[partCount];
                        String BasicAmt[] = new String[partCount];
                        String PartID[] = new String[partCount];
                        String DisPer[] = new String[partCount];
                        String ReqQty[] = new String[partCount];

                        // The key spellings must match the server exactly, including the lowercase
                        // second words in Disamt, Taxper, Taxamt and Disper. A misspelled key
                        // reads as missing and leaves that slot null.
                        for (int j = 0; j < partCount; j++) {
                            if (!(jsonProductObject.isNull("Rate" + (j + 1)))) {
                                Rate[j] = jsonProductObject.getString("Rate" + (j + 1));
                                // The setter passes the whole array each time a slot is filled.
                                // The array is stored on the item only if at least one of its
                                // parts had a non-null value.
                                app.setRates(Rate);
                            }
                            if (!(jsonProductObject.isNull("Disamt" + (j + 1)))) {
                                DisAmt[j] = jsonProductObject.getString("Disamt" + (j + 1));
                                app.setDiscountAmounts(DisAmt);
                            }
                            if (!(jsonProductObject.isNull("TaxableAmt" + (j + 1)))) {
                                TaxableAmt[j] = jsonProductObject.getString("TaxableAmt" + (j + 1));
                                app.setTaxableAmounts(TaxableAmt);
                            }
                            if (!(jsonProductObject.isNull("PartName" + (j + 1)))) {
                                PartName[j] = jsonProductObject.getString("PartName" + (j + 1));
                                app.setPartNames(PartName);
                            }
                            if (!(jsonProductObject.isNull("Taxper" + (j + 1)))) {
                                TaxPer[j] = jsonProductObject.getString("Taxper" + (j + 1));
                                app.setTaxPercents(TaxPer);
                            }
                            if (!(jsonProductObject.isNull("Taxamt" + (j + 1)))) {
                                TaxAmt[j] = jsonProductObject.getString("Taxamt" + (j + 1));
                                app.setTaxAmounts(TaxAmt);
                            }
                            if (!(jsonProductObject.isNull("Amount" + (j + 1)))) {
                                Amount[j] = jsonProductObject.getString("Amount" + (j + 1));
                                app.setAmounts(Amount);
                            }
                            if (!(jsonProductObject.isNull("BasicAmt" + (j + 1)))) {
                                BasicAmt[j] = jsonProductObject.getString("BasicAmt" + (j + 1));
                                app.setBasicAmounts(BasicAmt);
                            }
                            if (!(jsonProductObject.isNull("PartID" + (j + 1)))) {
                                PartID[j] = jsonProductObject.getString("PartID" + (j + 1));
                                app.setPartIds(PartID);
                            }
                            if (!(jsonProductObject.isNull("Disper" + (j + 1)))) {
                                DisPer[j] = jsonProductObject.getString("Disper" + (j + 1));
                                app.setDiscountPercents(DisPer);
                            }
                            if (!(jsonProductObject.isNull("ReqQty" + (j + 1)))) {
                                ReqQty[j] = jsonProductObject.getString("ReqQty" + (j + 1));
                                app.setRequestedQtys(ReqQty);
                            }
                        }
                        // The item is appended even when some of its fields were skipped, so the
                        // list length always equals the number of JSON objects.
                        requisitions.add(app);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground. A non-empty page restarts the screen with
         * the data, an empty page shows a Snackbar, and a failed request does nothing visible.
         */
        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work when the activity is already closing, for example after the user
            // pressed back or exit while the request was in flight.
            if (isFinishing())
                return;
            dismissProgressDialog();
            // Null means no response was parsed, so neither the restart nor the "not found"
            // message happens.
            if (loadedRowCount != null)
                try {
                    if (loadedRowCount.length > 0) {
                        // A new instance of this activity receives the rows and the current page
                        // number, and this one finishes. The new instance's onCreate rebuilds the
                        // list from those extras.
                        Intent refresh = new Intent(RequisitionList.this, RequisitionList.class);
                        // The list goes through the Serializable overload of putExtra, so
                        // EnquiryItem must be Serializable. onCreate reads it back with
                        // getSerializableExtra.
                        refresh.putExtra("arraylist", requisitions);
                        refresh.putExtra("clickcount", clickCount);
                        startActivity(refresh);
                        finish();
                    } else {
                        // The Snackbar anchors to R.id.scrollView, so that view must exist in
                        // activity_requisition_list.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Requisition List found", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // The dialog is created with the MyTheme style as a spinner and can be cancelled by
            // the user. Cleanup goes through dismissProgressDialog.
            progressDialog = new ProgressDialog(RequisitionList.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
        }
    }

    /**
     * Asks for confirmation before leaving the app. The dialog cannot be dismissed by back or an
     * outside tap, so the user must pick a button.
     */
    private void showExitDialog() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Do you want to exit ?");
        dialog.setCancelable(false);
        // The labels are swapped relative to the button roles. The positive button reads "No" and
        // does nothing, while the negative button reads "Yes" and exits.
        dialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                dialog.setCancelable(true);
            }
        });
        dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Yes sends the user to the launcher home screen through an ACTION_MAIN and
                // CATEGORY_HOME intent, then finishes this activity. Other activities in the task
                // are not finished by this code.
                getIntent().setData(null);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        final AlertDialog alertDialog = dialog.create();

        alertDialog.show();
    }

    /**
     * Guards against both a dialog that was never created and one that is not on screen, so it can
     * be called from any point in the lifecycle.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Makes the Snackbar text white and, on API 17 and above where setTextAlignment exists,
     * centers it. The lookup relies on the support library's R.id.snackbar_text id.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once. The
     * page it fetches is whatever clickCount holds at that moment.
     */
    private void fetchRequisitions() {
        new RequisitionFetchTask(RequisitionList.this).execute();
    }

    /**
     * Back never returns to earlier pages of this screen. It always opens FirstActivity and
     * finishes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RequisitionList.this, FirstActivity.class));
        finish();
    }

    /**
     * Builds the screen for the page handed in through the intent. It wires the paging and exit
     * buttons and binds the list from the "arraylist" extra to the RecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requisition_list);

        final ActionBar actionBar = getSupportActionBar();
        // The custom action bar view is shown alongside the home and title, and the up arrow is
        // turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        actionBar.setCustomView(mCustomView);

        // Status bar coloring needs API 21. The flag lets the window draw the bar background,
        // which setStatusBarColor requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        userId = "";
        // The user and center come from static fields on Login, so a login must have set them
        // before this screen runs.
        userId = Login.userId;
        centerCode = "";
        centerCode = Login.centCode;

        baseUrl = "https://erp.company.example/erp/mobileapp/";

        Intent intent = getIntent();
        // Defaults to page 1 on a launch without the extra. onPostExecute passes the current page
        // so the counter survives the restart.
        clickCount = intent.getIntExtra("clickcount", 1);

        Button homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        FloatingActionButton prevRequestButton = findViewById(R.id.fabprevious);
        FloatingActionButton nextRequestButton = findViewById(R.id.fabnext);


        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExitDialog();
            }
        });

        nextRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter moves before the fetch, so the request asks for the next page. For
                // example, 2 becomes 3 and page 3 is requested.
                clickCount = clickCount + 1;
                fetchRequisitions();
            }
        });

        prevRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter stops at 1. Pressing previous on page 1 refetches page 1, and on
                // page 4 it requests page 3.
                if (clickCount != 1)
                    clickCount = clickCount - 1;
                fetchRequisitions();
            }
        });

        // This is the list that onPostExecute put into the intent. The tap handler indexes into
        // this same list, so adapter positions map directly to its entries.
        final ArrayList<EnquiryItem> enquiries = (ArrayList<EnquiryItem>)
                getIntent().getSerializableExtra("arraylist");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        RecyclerView recyclerView = findViewById(R.id.recyclerViewreq);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ListItemDecoration(RequisitionList.this));
        RequestListAdapter adapter = new RequestListAdapter(enquiries);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Row taps are detected by RecyclerTouchListener, which reports the adapter position of
        // the tapped child.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Exposes the tapped requisition through the public static fields below,
                        // then opens RequisitionApproval and finishes this screen. Customer code
                        // and name are written to two pairs of fields with the same values.
                        EnquiryItem item = enquiries.get(position);
                        requisitionId = item.getReqNo();
                        itemCustomerName = item.getCustName();
                        itemCustomerCode = item.getCustCode();
                        requisitionNarration1 = item.getNarration1();
                        requisitionNarration2 = item.getNarration2();
                        requisitionShipTo1 = item.getShipTo1();
                        requisitionShipTo2 = item.getShipTo2();
                        requisitionRemarks = item.getRemarks();
                        requisitionEngineer = item.getEngineer();
                        requisitionPayment = item.getPayment();
                        requisitionCustCode = item.getCustCode();
                        requisitionCustName = item.getCustName();
                        requisitionApprovedDate = item.getAsiApprovedDate();
                        requisitionApprovedTime = item.getAsiApprovedTime();
                        requisitionApprovedBy = item.getAsiApprovedBy();
                        requisitionMainItemId = item.getMainItemId();
                        requisitionMainItem = item.getMainItem();
                        requisitionSpecialRemarks = item.getSpecialRemarks();
                        requisitionResponsible = item.getResponsible();
                        requisitionAsiApproved = item.getAsiApproved();
                        requisitionApprover = item.getApprover();
                        requisitionCompNo = item.getCompNo();
                        requisitionWac = item.getWac();
                        requisitionSerialNo = item.getSerialNo();
                        requisitionDate = item.getReqDate();

                        // The part arrays are rebuilt at exactly partCount length and filled by
                        // index. Each part getter on the item must return an array with at least
                        // partCount entries, or the loop throws.
                        partCount = item.getPartCount();
                        partRates = new String[partCount];
                        partDiscountAmounts = new String[partCount];
                        partTaxableAmounts = new String[partCount];
                        partNames = new String[partCount];
                        partTaxPercents = new String[partCount];
                        partTaxAmounts = new String[partCount];
                        partAmounts = new String[partCount];
                        partBasicAmounts = new String[partCount];
                        partIds = new String[partCount];
                        partDiscountPercents = new String[partCount];
                        partRequestedQtys = new String[partCount];

                        for (int i = 0; i < partCount; i++) {
                            partRates[i] = item.getRates()[i];
                            partDiscountAmounts[i] = item.getDiscountAmounts()[i];
                            partTaxableAmounts[i] = item.getTaxableAmounts()[i];
                            partNames[i] = item.getPartNames()[i];
                            partTaxPercents[i] = item.getTaxPercents()[i];
                            partTaxAmounts[i] = item.getTaxAmounts()[i];
                            partAmounts[i] = item.getAmounts()[i];
                            partBasicAmounts[i] = item.getBasicAmounts()[i];
                            partIds[i] = item.getPartIds()[i];
                            partDiscountPercents[i] = item.getDiscountPercents()[i];
                            partRequestedQtys[i] = item.getRequestedQtys()[i];
                        }

                        // This screen finishes after starting RequisitionApproval, so returning
                        // from there does not come back to this list instance.
                        Intent i = new Intent(RequisitionList.this, RequisitionApproval.class);
                        startActivity(i);
                        finish();
                    }
                }));


    }

    /**
     * Dismisses any showing progress dialog before the window goes away, because a dialog left
     * attached to a destroyed activity leaks its window.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Back key presses are consumed here and routed to onBackPressed, so the system's default back
     * handling never runs for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static holders for the tapped requisition, written only in onItemClick. They keep their
     * values after this activity finishes, until the next tap overwrites them.
     */
    public static String requisitionNarration1 = "";
    public static String requisitionNarration2 = "";
    public static String requisitionShipTo1 = "";
    public static String requisitionShipTo2 = "";
    public static String requisitionRemarks = "";
    public static String requisitionEngineer = "";
    public static String requisitionPayment = "";
    public static String requisitionCustCode = "";
    public static String requisitionCustName = "";
    public static String requisitionApprovedDate = "";
    public static String requisitionApprovedTime = "";
    public static String requisitionApprovedBy = "";
    public static String requisitionMainItemId = "";
    public static String requisitionMainItem = "";
    public static String requisitionSpecialRemarks = "";
    public static String requisitionResponsible = "";
    public static String requisitionAsiApproved = "";
    public static String requisitionApprover = "";
    public static String requisitionCompNo = "";
    public static String requisitionId = "";
    public static String requisitionDate = "";
    public static String requisitionSerialNo = "";
    public static String requisitionWac = "";
    /**
     * Parallel arrays with one slot per part and the same index across all of them. Their length
     * equals partCount as set in onItemClick.
     */
    public static String partRates[];
    public static String partDiscountAmounts[];
    public static String partTaxableAmounts[];
    public static String partNames[];
    public static String partTaxPercents[];
    public static String partTaxAmounts[];
    public static String partAmounts[];
    public static String partBasicAmounts[];
    public static String partIds[];
    public static String partDiscountPercents[];
    public static String partRequestedQtys[];
    public static int partCount;

    /**
     * Turns raw touches on the RecyclerView into single-tap item clicks without taking over
     * scrolling.
     */
    private static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnItemClickListener listener;

        private RecyclerTouchListener(Context context, final OnItemClickListener listener) {
            this.listener = listener;
            // Only a single tap-up makes the detector report true. Long presses are ignored, so a
            // long press never triggers a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Callback through which RecyclerTouchListener hands the tapped adapter position to the
     * activity.
     */
    private interface OnItemClickListener {

        void onItemClick(int position);

    }
}
