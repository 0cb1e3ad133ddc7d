/*
 * Shows one page of dispatch records passed in through the intent, lets the user page through
 * them, opens a tapped record for saving, and sends back and home presses to a complaint list.
 * onCreate binds the serialized list and the page number from the starting intent to a
 * RecyclerView. Next and previous change clickCount and run DispatchDetailTask, which fetches that
 * page, parses it into records and restarts this activity with the new list. Back and home run
 * ComplaintStatusTask, which fetches complaints and opens CustomerComplaintDetail. Both tasks
 * share records, resultRows and progressDialog, and a null resultRows means no response was ever
 * parsed.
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
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import model.EnquiryItem;
import decoration.ListItemDecoration;
import app.adapter.ItemRecAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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

public class ItemReceived extends android.support.v7.app.AppCompatActivity {

    /**
     * The public static fields are filled from the tapped row just before this activity finishes,
     * so their values outlive this instance.
     */
    public static String trackingNo = "";
    public static String compNo = "";
    public static String custName = "";
    public static String dispatchDate = "";
    public static String courierService = "";
    public static String dispatchThrough = "";
    public static String reqNo = "";
    public static String custCode = "";
    public static String mainItem = "";
    public static String mainItemId = "";
    public static String itemName = "";
    public static String contactPerson = "";
    /**
     * partName holds the part names joined by Arrays.toString, such as "[Pump, Seal]", or "null"
     * when the row had no part-name array.
     */
    public static String dispatchNo = "", partName = "";
    public static int partCount;
    /**
     * DispatchDetailTask also reuses these three arrays while parsing, so after a fetch they hold
     * the last parsed row's parts until a row is tapped.
     */
    public static String[] partNames, dispatchQtys, itemIds;
    Button homeButton, exitButton;
    String userId = "", centerCode="", url="", baseUrl="";
    private ProgressDialog progressDialog;
    /**
     * Only the length of this array is ever read; it tells onPostExecute how many rows came back.
     * It stays null until a response parses as a JSON array.
     */
    private String[] resultRows;
    /**
     * 1-based page number sent to the server as clickcount. It starts from the intent extra,
     * defaulting to 1, and is changed by the next and previous buttons.
     */
    private int clickCount = 1;
    /**
     * Both tasks clear and refill this list and pass it as the arraylist extra, so it only ever
     * holds the result of the latest fetch.
     */
    private final ArrayList<EnquiryItem> records = new ArrayList<>();
    /**
     * Used only to delay the move to the complaint screen when the complaint list comes back
     * empty.
     */
    private final Timer timer = new Timer();

    /**
     * Turns the text white and, on API 17 and up where setTextAlignment exists, centers it, then
     * shows the snackbar.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }
    /**
     * Guards both the case where no task has run yet (null dialog) and the case where the user
     * already cancelled the dialog.
     */
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Back never simply finishes this screen; it loads the complaint list, and that task finishes
     * this activity once it navigates.
     */
    @Override
    public void onBackPressed() {
        loadComplaintStatus();
    }

    @Override
    protected void onCreate(Bundle oBundle) {
        super.onCreate(oBundle);
        setContentView(R.layout.activity_item_received);

        ActionBar actionBar = getSupportActionBar();
        // Shows the inflated actionbar layout as a custom view alongside the home and title areas;
        // the up arrow is turned off below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar, null);
        actionBar.setCustomView(view);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        userId = "";
        // User id and center code are read from Login's static fields and are sent with every
        // request made here.
        userId = Login.userId;
        centerCode = "";
        centerCode = Login.centCode;
        baseUrl="https://erp.backend.example/udl/mobileapp/";
        FloatingActionButton fabnext, fabprevious;
        // A DispatchDetailTask restart passes the page it just fetched, so the counter stays in
        // step with the list on screen.
        clickCount = getIntent().getIntExtra("clickcount",1);
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        fabnext = findViewById(R.id.fabnext);
        fabprevious = findViewById(R.id.fabprevious);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComplaintStatus();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        fabnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound. If the next page is empty a snackbar appears and the
                // screen stays, but the counter has still moved: on page 3, next gives 4 and finds
                // nothing, and previous then asks for page 3 again.
                clickCount++;
                loadDispatchDetails();
            }
        });

        fabprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // never go below the first page
                if(clickCount != 1)
                {
                    clickCount--;
                }

                // On page 1 the counter stays at 1, so previous just reloads page 1.
                loadDispatchDetails();
            }
        });
        // The list comes from the starting intent under the key arraylist, the same key
        // DispatchDetailTask uses when it restarts this screen.
        final ArrayList<EnquiryItem> items = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView1);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new ListItemDecoration(this));

        ItemRecAdapter mAdapter = new ItemRecAdapter(ItemReceived.this, items);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new RecordTouchListener(this.getApplicationContext(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Copies the tapped record into the static fields so they remain readable after
                // finish() below.
                final EnquiryItem item = items.get(position);
                trackingNo = item.getTrackingNo();
                custName = item.getCustName();
                dispatchDate = item.getDispatchDate();
                compNo = item.getCompNo();
                courierService = item.getCourierService();
                dispatchThrough = item.getDispatchThrough();
                reqNo = item.getReqNo();
                custCode = item.getCustCode();
                mainItem = item.getMainItem();
                mainItemId = item.getMainItemId();
                itemName = item.getItemName();
                contactPerson = item.getContactPerson();
                dispatchNo = item.getDispatchNo();
                // Arrays.toString gives the bracketed, comma-separated form of the part names.
                partName = Arrays.toString(item.getPartNames());

                // Assumes the name, quantity and item-id arrays each hold at least partCount
                // entries. With partCount 2, indices 0 and 1 are copied into fresh arrays, so
                // later parsing cannot change them.
                partCount = item.getPartCount();
                partNames = new String[partCount];
                dispatchQtys = new String[partCount];
                itemIds = new String[partCount];
                for (int y=0; y<partCount;y++)
                {
                    partNames[y] = item.getPartNames()[y];
                    dispatchQtys[y] = item.getDispatchQtys()[y];
                    itemIds[y] = item.getItemIds()[y];
                }
                Intent intent = new Intent(ItemReceived.this,ItemReceivedSave.class);
                startActivity(intent);
                // Finishing here means returning from ItemReceivedSave does not land back on this
                // list.
                finish();

            }
        }));
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key to onBackPressed and returns true so the default handling,
        // which would finish the activity, is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("StaticFieldLeak")
    private class DispatchDetailTask extends AsyncTask <String, String, String> {

        private DispatchDetailTask(Context context) {
            final Activity activity = (Activity) context;
        }
        protected String doInBackground(String... args) {
            String result = "";
            // Both request paths below use the same endpoint.
            String baseUrl1 = baseUrl+"enggreqdispatchdetail.jsp";

            // newer devices use HttpURLConnection, older ones the Apache client
            try {
                // Above API 25 this is a GET with flag=1 and the parameters in the query string.
                // Older devices send a form POST with centcode, userid and clickcount only.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    InputStream is = null;
                    result = "";
                    String requestUrl = baseUrl1+"?flag=1&centcode="+centerCode+"&userid="+userId+"&clickcount="+clickCount;
                    StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection = null;
                    URL url1 = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url1.openConnection();
                    is = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader br = new BufferedReader(isr);
                    String inputLine = "";
                    // readLine drops line breaks, which a JSON body does not need, so the lines
                    // are joined as they are.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    is.close();
                    bis.close();
                    isr.close();
                    br.close();
                    result = sb.toString();
                    urlConnection.disconnect();
                } else {
                    HttpClient httpClient = new DefaultHttpClient();
                    url = baseUrl1;
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", clickCount+""));
                    // Spaces in the URL are replaced with %20 before the POST is built.
                    url = url.replaceAll(" ", "%20");
                    HttpPost httppost1 = new HttpPost(url);
                    httppost1.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httppost1);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }

            } catch (Exception e) {
                // On any network error result stays "", so the JSONArray constructor below throws
                // and resultRows keeps its previous value, which is null on a fresh instance.
                // onPostExecute then shows nothing.
                e.printStackTrace();
            }
            // parsing data
            try {
                JSONArray dataJsonArr = new JSONArray(result);
                JSONObject json_data;
                int length=dataJsonArr.length();
                resultRows=new String[length];
                // Cleared before filling so records holds exactly this page's rows.
                records.clear();
                if (dataJsonArr.length() > 0) {
                    int len = 0;
                    int partNumber =0;
                    // Each array element becomes one EnquiryItem, and a key that is null or absent
                    // leaves that field at the item's default.
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                         json_data = dataJsonArr.getJSONObject(i);

                        EnquiryItem item = new EnquiryItem();
                        if(!json_data.isNull("CustCode"))
                        item.setCustCode(json_data.getString("CustCode"));
                        if(!json_data.isNull("TrackingNo"))
                        item.setTrackingNo(json_data.getString("TrackingNo"));
                        if(!json_data.isNull("ReqNo"))
                        item.setReqNo(json_data.getString("ReqNo"));
                        if(!json_data.isNull("DispatchDate"))
                        item.setDispatchDate(json_data.getString("DispatchDate"));
                        if(!json_data.isNull("CustName"))
                        item.setCustName(json_data.getString("CustName"));
                        if(!json_data.isNull("CompNo"))
                        item.setCompNo(json_data.getString("CompNo"));
                        if(!json_data.isNull("Courier Service"))
                        item.setCourierService(json_data.getString("Courier Service"));
                        if(!json_data.isNull("Dispatch NO"))
                        item.setDispatchNo(json_data.getString("Dispatch NO"));
                        if(!json_data.isNull("MainItemId"))
                        item.setMainItemId(json_data.getString("MainItemId"));
                        if(!json_data.isNull("DispatchThr"))
                        item.setDispatchThrough(json_data.getString("DispatchThr"));
                        if(!json_data.isNull("MainItem"))
                        item.setMainItem(json_data.getString("MainItem"));

                        // When PartCount is missing, len keeps the previous row's value, or 0 for
                        // the first row.
                        if(!json_data.isNull("PartCount"))
                        {
                            item.setPartCount(json_data.getInt("PartCount"));
                            len = json_data.getInt("PartCount");
                        }
                        // New arrays for every row, so each item keeps its own part arrays even
                        // though the static fields are reused as the buffer.
                        partNames = new String[len];
                        dispatchQtys = new String[len];
                        itemIds = new String[len];
                        int k=0;
                        while(k<len)
                        {

                            // Part keys are numbered from 1: k = 0 reads PartName1, DispatchQty1
                            // and Itid1, and k = 1 reads PartName2 and so on.
                            partNumber=k+1;
                            if(!json_data.isNull("PartName"+partNumber)) {
                                partNames[k] = json_data.getString("PartName" + partNumber);
                                // The same array is set on every hit and filled in place. A
                                // missing key leaves a null slot, and if none of a row's keys are
                                // present the setter is never called.
                                item.setPartNames(partNames);
                            }
                            if(!json_data.isNull("DispatchQty"+partNumber)) {
                                dispatchQtys[k] = json_data.getString("DispatchQty" + partNumber);
                                item.setDispatchQtys(dispatchQtys);
                            }
                            if(!json_data.isNull("Itid"+partNumber)) {
                                itemIds[k] = json_data.getString("Itid" + partNumber);
                                item.setItemIds(itemIds);
                            }
                            k++;
                        }

                        records.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result travels through the resultRows and records fields, not the return value.
            return null;
        }

        protected void onPostExecute(String result) {
            // Skips navigation if the activity is already finishing, for example after the user
            // confirmed exit while the request was running.
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            // Null means nothing parsed, so the screen silently stays as it is.
            if (resultRows != null) {
                try {
                    if (resultRows.length > 0) {
                        // Rather than updating the adapter, the activity restarts itself with the
                        // new list and page number and finishes the old instance so copies do not
                        // stack.
                        Intent intent = new Intent(ItemReceived.this, ItemReceived.class);
                        intent.putExtra("arraylist", records);
                        intent.putExtra("clickcount",clickCount);
                        startActivity(intent);
                        finish();
                    } else {
                        // An empty page leaves the current list on screen. The snackbar is
                        // anchored to the scrollView in this layout.
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No record FOUND", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            // A new dialog replaces the field on every run. Because it is cancelable, the user can
            // dismiss it while the task keeps running, and dismissProgress then finds it not
            // showing.
            progressDialog = new ProgressDialog(ItemReceived.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ComplaintStatusTask extends AsyncTask <String, String, String> {

        private ComplaintStatusTask(Context context) {
            final Activity activity = (Activity) context;
        }
        protected String doInBackground(String... args) {
            String result = "";
            String baseUrl1 = baseUrl+"enggcomplaint.jsp";
            try {
                    InputStream is = null;
                    result = "";
                    // Always a GET with flag=0 and clickcount=1, the first page, whatever the API
                    // level or current page.
                    String requestUrl = baseUrl1+"?flag=0&centcode="+centerCode+"&userid="+userId+"&clickcount=1";
                    StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection = null;
                    URL url1 = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url1.openConnection();
                    is = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader br = new BufferedReader(isr);
                    String inputLine = "";
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    is.close();
                    bis.close();
                    isr.close();
                    br.close();
                    result = sb.toString();
                    urlConnection.disconnect();
            } catch (Exception e) {
                // As in the dispatch task, a failed request leaves result empty, parsing fails and
                // resultRows is not assigned here.
                e.printStackTrace();
            }

            // parsing data
            try {
                JSONArray dataJsonArr = new JSONArray(result);
                JSONObject json_data;
                int length=dataJsonArr.length();
                resultRows=new String[length];
                // Clears the shared list, so any dispatch rows it held are discarded.
                records.clear();
                if (dataJsonArr.length() > 0) {
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        json_data = dataJsonArr.getJSONObject(i);
                        EnquiryItem item = new EnquiryItem();
                        if(!json_data.isNull("CompDate"))
                        item.setCompDate(json_data.getString("CompDate"));
                        if(!json_data.isNull("Compunsn"))
                        item.setCompUnsn(json_data.getString("Compunsn"));
                        if(!json_data.isNull("CompNo"))
                        item.setCompNo(json_data.getString("CompNo"));
                        if(!json_data.isNull("CustName"))
                        item.setCustName(json_data.getString("CustName"));
                        if(!json_data.isNull("City"))
                        item.setCity(json_data.getString("City"));
                        if(!json_data.isNull("State"))
                        item.setState(json_data.getString("State"));

                        if(!json_data.isNull("ContactPerson"))
                        item.setContactPerson(json_data.getString("ContactPerson"));
                        if(!json_data.isNull("ContactPersonMobile"))
                        item.setContactPersonMobile(json_data.getString("ContactPersonMobile"));
                        if(!json_data.isNull("Mobile"))
                        item.setMobile(json_data.getString("Mobile"));
                        if(!json_data.isNull("Mobile2"))
                        item.setMobile2(json_data.getString("Mobile2"));
                        if(!json_data.isNull("OffPh1"))
                        item.setOffPh1(json_data.getString("OffPh1"));
                        if(!json_data.isNull("OffPh2"))
                        item.setOffPh2(json_data.getString("OffPh2"));
                        if(!json_data.isNull("ItemName"))
                        item.setItemName(json_data.getString("ItemName"));
                        if(!json_data.isNull("SHead"))
                        item.setSHead(json_data.getString("SHead"));
                        if(!json_data.isNull("Complaint"))
                        item.setComplaint(json_data.getString("Complaint"));
                        if(!json_data.isNull("CompType"))
                        item.setCompType(json_data.getString("CompType"));
                        if(!json_data.isNull("CustCode"))
                        item.setCustCode(json_data.getString("CustCode"));
                        if(!json_data.isNull("Itid"))
                        item.setItId(json_data.getString("Itid"));
                        if(!json_data.isNull("CompAmount"))
                        item.setCompAmount(json_data.getString("CompAmount"));

                        // Each parsed complaint is appended in server order, and that order is
                        // what CustomerComplaintDetail receives.
                        records.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            if (resultRows != null) {
                try {
                    // A non-empty list opens the complaint screen at once and finishes this one.
                    if (resultRows.length > 0) {
                        Intent intent = new Intent(ItemReceived.this, CustomerComplaintDetail.class);
                        intent.putExtra("arraylist", records);
                        startActivity(intent);
                        finish();
                    } else {
                        // An empty list still leads to the complaint screen, after the snackbar
                        // has been visible for 2000 ms.
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Dispatch Status", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);

                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's own thread, which has no
                                // Looper at first. Looper.prepare throws if the thread already has
                                // one, so the check lets later runs on the same Timer thread pass.
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }
                                // records is empty on this path, so CustomerComplaintDetail
                                // receives an empty list.
                                Intent intent = new Intent(ItemReceived.this, CustomerComplaintDetail.class);
                                intent.putExtra("arraylist", records);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ItemReceived.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();
        }
    }

    /**
     * An AsyncTask instance can be executed only once, so every call builds a new task.
     */
    private void loadComplaintStatus()
    {
        ComplaintStatusTask complaintStatusTask = new ComplaintStatusTask(ItemReceived.this);
        complaintStatusTask.execute();
    }

    private void loadDispatchDetails()
    {
        DispatchDetailTask dispatchDetailTask = new DispatchDetailTask(ItemReceived.this);
        dispatchDetailTask.execute();
    }

    /**
     * Callback from RecordTouchListener carrying the adapter position of the tapped row.
     */
    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls while leaving scrolling to the
     * RecyclerView.
     */
    private static class RecordTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnItemClickListener clickListener;

        private RecordTouchListener(Context context, final OnItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes the detector report true only on the up event of a
                    // single tap, which is when a click fires. Scrolls and long presses report
                    // false.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // A touch over empty space finds no child, and only completed taps pass the detector.
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent)) {
                clickListener.onItemClick(view.getChildAdapterPosition(childView));
            }
            // Always false, so the RecyclerView keeps the gesture for scrolling and this listener
            // never takes it over.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {}

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }
    }
    /**
     * Asks before leaving the app. The dialog cannot be dismissed by back or an outside touch,
     * only by one of its buttons.
     */
    private void confirmExit() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // The positive button carries the No label. Its handler only changes the builder, which no
        // longer affects the dialog already shown, and the button press itself dismisses the
        // dialog.
        builder.setPositiveButton("No",

                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        builder.setCancelable(true);
                    }
                });
        // The negative button carries the Yes label and leaves the app.
        builder.setNegativeButton("Yes",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        // Clears the intent's data, then sends the user to the launcher with a
                        // HOME intent and finishes this screen.
                        getIntent().setData(null);
                        Intent intentmain = new Intent(Intent.ACTION_MAIN);
                        intentmain.addCategory(Intent.CATEGORY_HOME);
                        intentmain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentmain);
                        finish();
                    }
                });
        builder.create().show();
    }
}
