/*
 * Shows one page of pending follow-up enquiries, and pages through them by asking the server for
 * the next or previous page and relaunching itself with the new rows. onCreate binds the rows
 * handed in through the arraylist extra. The next and previous buttons change the page counter and
 * start PendingFollowUpTask. That task downloads JSON in the background and fills the shared list
 * and result fields, then, on the UI thread, either restarts this screen with that data or shows a
 * no-results snackbar. A set of customer and filter strings is carried unchanged through every
 * intent, so the dashboard, the follow-up action screen and the next page instance all receive the
 * same context. Tapping a row opens the follow-up action screen for that enquiry, and home and
 * back both return to the dashboard and finish this screen.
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
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

import app.adapter.PendingFollowUpAdapter;

import model.EnquiryItem;

import decoration.ListItemDecoration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pending_Follow_Up_Report extends AppCompatActivity {

    /**
     * These strings hold context passed from screen to screen by intent extras. Only the centre,
     * user, date range and sale executive codes feed the request; the rest are only forwarded.
     */
    private String userCode = "";
    private String centerCode = "";
    private String salesLedgerName = "";
    private String salesLedgerCode = "";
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
    private String website = "";
    private String tinNumber = "";
    private String dealer = "";
    private String panNumber = "";
    private String area = "";
    private String state = "";
    private String branch = "";
    private String city = "";
    /**
     * The dates are sent to the server encoded exactly as received, so their format is whatever
     * the calling screen supplied.
     */
    private String fromDate = "";
    private String toDate = "";
    private String saleExecutiveCode = "";
    private String baseUrl = "";
    /**
     * Sized to the number of rows in the last response and used only through its length, as the
     * flag that chooses between relaunching with data and showing the empty-page snackbar.
     */
    private String[] result;
    /**
     * One-based page number sent as the clickcount query parameter. It arrives through the
     * clickcount extra, defaults to 1, and the pager buttons change it before each request.
     */
    private int clickCount = 1;

    private Button homebutton ,exit;
    private FloatingActionButton btnfabnext,btnfabprevious;
    private RecyclerView recyclerView; // Instance of RecyclerView

    /**
     * Filled by the background task and forwarded to the next instance as the arraylist extra. It
     * is not the list bound to the adapter on this screen.
     */
    private final ArrayList<EnquiryItem> list = new ArrayList<>();

    /**
     * Shared by the task, which creates and shows it, and by onPostExecute and onDestroy, which
     * dismiss it so it is not left attached to a finished window.
     */
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_follow_up_report);
        // clearFields runs before readIntentExtras, so every carried field ends as the caller's
        // value, or as null when the caller left that key out.
        clearFields();
        readIntentExtras();
        ActionBar actionBar = getSupportActionBar();
        // Custom view display is enabled here so that the view set by setCustomView below is
        // actually drawn in the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(colorDrawable);
        View v = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(v);

        // setStatusBarColor exists only from Lollipop, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        Intent intent = getIntent();
        // A relaunched page instance gets the counter back through this extra; a first launch
        // without it starts at page 1.
        clickCount = intent.getIntExtra("clickcount", 1);
        baseUrl = "https://erp.example/mobileapp/";


        homebutton=findViewById(R.id.homebutton);
        exit=findViewById(R.id.exit);
        btnfabnext=findViewById(R.id.fabnext);
        btnfabprevious=findViewById(R.id.fabprevious);
        recyclerView = findViewById(R.id.recyclerView1);

        homebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going home forwards all carried fields so the dashboard gets back the same
                // context, then finishes this screen so it is dropped from the back stack.
                Intent intent=new Intent(Pending_Follow_Up_Report.this,Udl_Dashboard.class);
                intent.putExtra("code", userCode);
                intent.putExtra("centcode", centerCode);
                intent.putExtra("sledname", salesLedgerName);
                intent.putExtra("sledcode", salesLedgerCode);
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
                intent.putExtra("fromdate", fromDate);
                intent.putExtra("todate", toDate);
                intent.putExtra("saleexecode", saleExecutiveCode);
                startActivity(intent);
                finish();
            }
        });


        exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder
                        (Pending_Follow_Up_Report.this);
                dlgAlert.setTitle(R.string.app_name);
                dlgAlert.setMessage("Do you want to exit ?");
                dlgAlert.setCancelable(false);
                // The labels run against the button roles: the positive button reads No and only
                // closes the dialog, while the negative button, Yes, performs the exit.
                dlgAlert.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dlgAlert.setCancelable(true);
                    }
                });
                dlgAlert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Exit clears this intent's data, brings up the launcher home screen and
                        // finishes this activity; no other activity in the task is finished here.
                        getIntent().setData(null);
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                dlgAlert.create().show();
            }
        });


        btnfabnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is raised before the request and kept whatever the server returns.
                // For example, from page 2 the request asks for clickcount=3.
                clickCount = clickCount + 1;
                getData();
            }
        });


        btnfabprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // never goes below the first page
                if (clickCount == 1) {
                    clickCount = 1;
                } else {
                    clickCount = clickCount - 1;
                }
                // On page 1 the press still sends a request for page 1 rather than doing nothing.
                getData();
            }
        });


        // userCode and centerCode come from Login's static fields, not from extras. They are set
        // after the listeners are attached, but before any click can read them.
        userCode = Login.userId;
        centerCode = Login.centCode;


        // This local list shadows the field of the same name. The adapter and the row-click
        // handler use the rows delivered in the arraylist extra, while the task writes into the
        // field for the next instance.
        final ArrayList<EnquiryItem> list=(ArrayList<EnquiryItem>)getIntent().getSerializableExtra("arraylist");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip extra layout passes.
        recyclerView.setHasFixedSize(true);

        ListItemDecoration decoration = new ListItemDecoration(Pending_Follow_Up_Report.this);
        recyclerView.addItemDecoration(decoration);

        // The adapter receives the extra's rows once; later requests never change this adapter,
        // because new rows always arrive through a new instance.
        PendingFollowUpAdapter recyclerViewAdapter = new PendingFollowUpAdapter(Pending_Follow_Up_Report.this,list);
        recyclerView.setAdapter(recyclerViewAdapter); // set the Adapter to RecyclerView

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // Reuses the touch listener and click callback types nested in Search_Enquiry; onItemClick
        // receives the adapter position of the tapped row.
        recyclerView.addOnItemTouchListener(new Search_Enquiry.RecyclerTouchListener(getApplicationContext(), recyclerView, new Search_Enquiry.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent i;
                i=new Intent(Pending_Follow_Up_Report.this,Follow_up_action.class);


                // position indexes the same list the adapter draws, so the item read here matches
                // the tapped row.
                EnquiryItem item=list.get(position);

                i.putExtra("code", userCode);
                i.putExtra("centcode", centerCode);
                // The tapped enquiry's customer name, city and mobile replace the carried ledger
                // name, city and first mobile for the follow-up screen.
                i.putExtra("sledname", item.custName);
                i.putExtra("sledcode", salesLedgerCode);
                i.putExtra("ClinicName", clinicName);
                i.putExtra("State", state);
                i.putExtra("city", item.custCity);
                i.putExtra("add1", address1);
                i.putExtra("add2", address2);
                i.putExtra("add3", address3);
                i.putExtra("mob1", item.custMobile);
                i.putExtra("branch", branch);
                i.putExtra("area", area);
                i.putExtra("mob2", mobile2);
                i.putExtra("phone1", phone1);
                i.putExtra("phone2", phone2);
                i.putExtra("email", email);
                i.putExtra("pin", pin);
                i.putExtra("fax", fax);
                i.putExtra("website", website);
                i.putExtra("tinno", tinNumber);
                i.putExtra("panno", panNumber);
                i.putExtra("dealer", dealer);
                i.putExtra("fromdate", fromDate);
                i.putExtra("todate", toDate);
                i.putExtra("saleexecode", saleExecutiveCode);
                i.putExtra ("EnqNo",item.enqNo);
                i.putExtra ("EnqDate", item.enqDate);
                i.putExtra("ItName", item.itName);
                i.putExtra("ItId", item.itId);
                i.putExtra("Division", item.division);
                // Extras are keyed, so this second sledcode put replaces the ledger code put
                // earlier with the enquiry's customer code.
                i.putExtra("sledcode", item.custCode);

                startActivity(i);
                // Finishing means that leaving the follow-up action screen does not return to this
                // page.
                finish();


            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity window when the
        // screen is destroyed during a request.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key after routing it to onBackPressed, so the system's
        // default handling never runs for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed()
    {

        // Back does not pop to the previous screen. It starts a fresh dashboard with the carried
        // fields and finishes this one, the same as the home button.
        Intent browserIntent = new Intent(Pending_Follow_Up_Report.this,Udl_Dashboard.class);
        browserIntent.putExtra("code", userCode);
        browserIntent.putExtra("centcode", centerCode);
        browserIntent.putExtra("sledname", salesLedgerName);
        browserIntent.putExtra("sledcode", salesLedgerCode);
        browserIntent.putExtra("ClinicName", clinicName);
        browserIntent.putExtra("State", state);
        browserIntent.putExtra("city", city);
        browserIntent.putExtra("add1", address1);
        browserIntent.putExtra("add2", address2);
        browserIntent.putExtra("add3", address3);
        browserIntent.putExtra("mob1", mobile1);
        browserIntent.putExtra("branch", branch);
        browserIntent.putExtra("area", area);
        browserIntent.putExtra("mob2", mobile2);
        browserIntent.putExtra("phone1", phone1);
        browserIntent.putExtra("phone2", phone2);
        browserIntent.putExtra("email", email);
        browserIntent.putExtra("pin", pin);
        browserIntent.putExtra("fax", fax);
        browserIntent.putExtra("website", website);
        browserIntent.putExtra("tinno", tinNumber);
        browserIntent.putExtra("panno", panNumber);
        browserIntent.putExtra("dealer", dealer);
        browserIntent.putExtra("fromdate", fromDate);
        browserIntent.putExtra("todate", toDate);
        browserIntent.putExtra("saleexecode", saleExecutiveCode);
        startActivity(browserIntent);
        finish();

    }
    /**
     * Resets every carried field, including userCode and centerCode, which are later refilled from
     * Login rather than from extras.
     */
    private void clearFields() {
        userCode = "";
        centerCode = "";
        salesLedgerName = "";
        salesLedgerCode = "";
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
        website = "";
        tinNumber = "";
        dealer = "";
        panNumber = "";
        area = "";
        state = "";
        branch = "";
        city = "";
        fromDate = "";
        toDate = "";
        saleExecutiveCode = "";
    }
    /**
     * Being an inner class, it reads and writes the activity's fields directly (codes, dates,
     * clickCount, list, result, pDialog). The lint suppression covers the implicit reference it
     * holds to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class PendingFollowUpTask extends AsyncTask<String, String, String> {

        /**
         * getData always passes this activity, so the cast to Activity succeeds.
         */
        private PendingFollowUpTask(Context context) {
            Activity activity = (Activity) context;

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // request. The user can cancel it.
            pDialog = new ProgressDialog(Pending_Follow_Up_Report.this, R.style.MyTheme);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setProgress(0);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.setMax(110);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {


            HttpURLConnection connection=null;
            BufferedInputStream bi;
            InputStreamReader ir;
            BufferedReader br;
            String response="";

            try {
                StringBuilder sb = new StringBuilder();
                // Every value except the page counter goes through encodeParam, so an ampersand or
                // space inside a code cannot split the query; clickCount is an int and needs no
                // encoding.
                String query = baseUrl+"rptpendingfollowup.jsp?flag=0&centcode=" + encodeParam(centerCode) + "&userid=" + encodeParam(userCode) + "&fromdate=" + encodeParam(fromDate) + "&todate=" + encodeParam(toDate) + "&saleexec=" + encodeParam(saleExecutiveCode)+ "&clickcount=" + clickCount;
                // URLEncoder writes spaces as plus signs, so this replacement only reaches spaces
                // in baseUrl and the fixed query text.
                String starturl = query.replaceAll(" ", "%20");
                URL getUrl = new URL(starturl);
                // This runs on the background thread, since recent Android versions throw
                // NetworkOnMainThreadException for network access on the main thread.
                connection = (HttpURLConnection) getUrl.openConnection();
                bi = new BufferedInputStream(connection.getInputStream());
                ir = new InputStreamReader(bi);
                br = new BufferedReader(ir);
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string,
                // which JSON parsing accepts the same way.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                bi.close();
                bi.close();
                ir.close();
                br.close();
                response=sb.toString();
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                // Any failure in connecting or reading is only printed and leaves no data, so the
                // parse below fails and its exception is caught instead of ending the task.
                response="";
                ex.printStackTrace();
            }

            try {
                JSONArray ja = new JSONArray(response);
                int len = ja.length();
                // result is sized to the row count even when that is zero, which is what
                // onPostExecute tests. The list is cleared so rows from an earlier request never
                // mix with this page.
                result = new String[len];
                list.clear();

                if ((ja.length()) > 0) {

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        EnquiryItem cc = new EnquiryItem();
                        // isNull is true both for a missing key and for JSON null, so such fields
                        // are skipped and keep whatever EnquiryItem starts with. For example,
                        // {"EnqNo":"12","Remarks":null} gives an item with only the enquiry number
                        // set. getString also turns a numeric value such as 12 into the text "12".
                        if (!jo.isNull("EnqNo")) {
                            cc.setEnqNo(jo.getString("EnqNo"));
                        }
                        if (!jo.isNull("EnqDate")) {
                            cc.setEnqDate(jo.getString("EnqDate"));
                        }
                        if (!jo.isNull("EnqStatus")) {
                            cc.setEnqStatus(jo.getString("EnqStatus"));
                        }
                        if (!jo.isNull("EnqFor")) {
                            cc.setEnqFor(jo.getString("EnqFor"));
                        }
                        if (!jo.isNull("EnqSource")) {
                            cc.setEnqSource(jo.getString("EnqSource"));
                        }
                        if (!jo.isNull("HodManager")) {
                            cc.setHodManager(jo.getString("HodManager"));
                        }
                        if (!jo.isNull("CustName")) {
                            cc.setCustName(jo.getString("CustName"));
                        }
                        if (!jo.isNull("CustCode")) {
                            cc.setCustCode(jo.getString("CustCode"));
                        }
                        if (!jo.isNull("CustMobile")) {
                            cc.setCustMobile(jo.getString("CustMobile"));
                        }
                        if (!jo.isNull("CustCity")) {
                            cc.setCustCity(jo.getString("CustCity"));
                        }
                        if (!jo.isNull("ItName")) {
                            cc.setItName(jo.getString("ItName"));
                        }
                        // The server key is spelled Itid with a lowercase d, while the setter and
                        // the extra use ItId.
                        if (!jo.isNull("Itid")) {
                            cc.setItId(jo.getString("Itid"));
                        }
                        if (!jo.isNull("EnqBy")) {
                            cc.setEnqBy(jo.getString("EnqBy"));
                        }
                        if (!jo.isNull("FDate")) {
                            cc.setFDate(jo.getString("FDate"));
                        }
                        if (!jo.isNull("LeadProgress")) {
                            cc.setLeadProgress(jo.getString("LeadProgress"));
                        }
                        if (!jo.isNull("ProcessBy")) {
                            cc.setProcessBy(jo.getString("ProcessBy"));
                        }
                        if (!jo.isNull("Remarks")) {
                            cc.setRemarks(jo.getString("Remarks"));
                        }
                        if (!jo.isNull("NextFDate")) {
                            cc.setNextFDate(jo.getString("NextFDate"));
                        }
                        if (!jo.isNull("Division")) {
                            cc.setDivision(jo.getString("Division"));
                        }

                        list.add(cc);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Nothing is returned; the results travel through the list and result fields, which
            // onPostExecute reads after doInBackground has completed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The activity may have been finished while the request ran, for example by home or
            // back. In that case nothing further is shown or started.
            if (Pending_Follow_Up_Report.this.isFinishing()) {
                return;
            }
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {

                // A non-empty page relaunches this screen rather than updating the adapter in
                // place. The new instance reads the rows from the arraylist extra, which needs
                // EnquiryItem to be Serializable, and reads the page from clickcount.
                if ((result.length) > 0) {

                    Intent i;
                    i=new Intent(Pending_Follow_Up_Report.this,Pending_Follow_Up_Report.class);
                    i.putExtra("arraylist",list);
                    i.putExtra("code", userCode);
                    i.putExtra("centcode", centerCode);
                    i.putExtra("sledname", salesLedgerName);
                    i.putExtra("sledcode", salesLedgerCode);
                    i.putExtra("ClinicName", clinicName);
                    i.putExtra("State", state);
                    i.putExtra("city", city);
                    i.putExtra("branch", branch);
                    i.putExtra("area", area);
                    i.putExtra("add1", address1);
                    i.putExtra("add2", address2);
                    i.putExtra("add3", address3);
                    i.putExtra("mob1", mobile1);
                    i.putExtra("mob2", mobile2);
                    i.putExtra("phone1", phone1);
                    i.putExtra("phone2", phone2);
                    i.putExtra("email", email);
                    i.putExtra("pin", pin);
                    i.putExtra("fax", fax);
                    i.putExtra("website", website);
                    i.putExtra("tinno", tinNumber);
                    i.putExtra("panno", panNumber);
                    i.putExtra("dealer", dealer);
                    i.putExtra("fromdate", fromDate);
                    i.putExtra("todate", toDate);
                    i.putExtra("saleexecode", saleExecutiveCode);
                    i.putExtra("clickcount", clickCount);
                    startActivity(i);
                    // Finishing the old instance keeps a single report page on the back stack as
                    // the user pages forward or back.
                    finish();

                } else {


                    // On an empty page the current rows stay on screen, and clickCount keeps the
                    // value it was set to before the request.
                    Snackbar snackbar = Snackbar
                            .make( findViewById(R.id.scrollView),"Sorry No Pending Follow Ups", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(s);

        }
    }


    private void getData() {
        // A new task is created for each request, because an AsyncTask instance can be executed
        // only once.
        PendingFollowUpTask task = new PendingFollowUpTask(Pending_Follow_Up_Report.this);
        task.execute();
    }


    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // String.valueOf turns a null field, such as one from a missing extra, into the text null
        // before encoding instead of throwing. UTF-8 is a charset every Java platform must
        // support.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }


    // white, centred snackbar text
    private void styleSnackbar(Snackbar snackbar) {
        // The text view is found through the design library's snackbar_text id inside the
        // snackbar's own layout.
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // setTextAlignment exists only from API 17, so older devices keep the default left
        // alignment.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        }
        snackbar.show();
    }

    // reads the values handed over by the calling screen
    private void readIntentExtras() {
        // getStringExtra returns null for any key the caller did not supply. userCode and
        // centerCode are not read here, because onCreate takes them from Login.
        Intent intent = getIntent();
        salesLedgerName = intent.getStringExtra("sledname");
        salesLedgerCode = intent.getStringExtra("sledcode");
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
        fromDate = intent.getStringExtra("fromdate");
        toDate = intent.getStringExtra("todate");
        saleExecutiveCode = intent.getStringExtra("saleexecode");
        intent.getStringExtra("EnqNo");
        intent.getStringExtra("EnqDate");
        intent.getStringExtra("ItName");
    }


}
