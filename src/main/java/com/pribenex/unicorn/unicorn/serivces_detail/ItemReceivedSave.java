/*
 * Shows one dispatch that the engineer is confirming as received, lets them set the received
 * quantity of each part, and sends those quantities to the server. onCreate reads the dispatch
 * details and per-part arrays from static fields on ItemReceived and Login, and generates six
 * views per part inside llChartPartName. The save click checks for network and location, then
 * builds an id/quantity string and runs setMatrReceivedRecord. On success that chains into
 * getEnquiryRecord, which reloads the dispatch list and returns to ItemReceived, or, if the list
 * is empty, into getComplaintDetails, which opens the complaint list or the dashboard. The three
 * AsyncTasks share the progress dialog, the record list, arrCompNos and one Timer, and pass their
 * results to onPostExecute through these fields rather than through return values.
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
import android.location.LocationManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.sale.Udl_Dashboard;

import network.NetworkChecker;

import model.EnquiryItem;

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
 * Each AsyncTask is an inner class, so it reads and writes the activity fields directly and keeps
 * no copy of its own request or response.
 */
public class ItemReceivedSave extends AppCompatActivity {

    private TextView tvPartName, tvDisQty, tvRecQty;
    private Button btnHome, btExit, btnSave;
    private EditText txtCustName, txtReqNo, txtTrackingNo, txtDisNo, txtDisDt, txtMainItem, txtDisThrough, txtCourierService,edPartName,edDisQty,edRecQty;
    /**
     * Text for the read-only header fields, plus the working strings that build the save request.
     * itItemIds, itItemRecdQty and itRecDetail are reset on each save click and filled in that
     * order.
     */
    private String reqNo = "", custName = "", dispatchNumber = "", dispatchDate = "", mainItem = "", partNames="", dispatchQty="", dispatchThrough = "", courierService = "", trackingNo = "", chkParts = "", itID="",itItemIds="",itRecDetail="",itItemRecdQty="",lblPartName="",lblDisQty="",lblRcQty="";
    private LinearLayout llChartPartName;

    /**
     * Per-part arrays, indexed 0 to count-1 in the same order as ItemReceived's part arrays.
     * getEnquiryRecord reallocates the first three for each record it parses, so after a reload
     * they hold the last record's parts.
     */
    private String[] arrPartName, arrDispatchQty, arrItItemId, itItemIdsArr, itItemRecdQtyArr;

    private ProgressDialog pd;
    /**
     * count_part_name is the part count taken from ItemReceived and bounds every per-part loop.
     * childcount is the number of generated views at save time, six per part.
     */
    private int count_part_name = 0, cItItemId = 0, childcount = 0;
    private String loggedInUser = "", strUrlMain = "", centerCde = "", url = "";
    /**
     * Sized to the number of records in the last list that parsed, and only its length is read, to
     * choose between opening a list screen and showing the no-record message. It stays null until
     * a response parses for the first time.
     */
    private String[] arrCompNos;

    /**
     * Filled by whichever fetch task ran last. It is cleared before each parse, so a reload never
     * appends to older rows.
     */
    private final ArrayList<EnquiryItem> enquiryItemArrList = new ArrayList<EnquiryItem>();

    /**
     * One timer serves every delayed follow-up after a snackbar. Its tasks run off the main
     * thread, which is why two of them go through runOnUiThread before starting an AsyncTask.
     */
    private final Timer scheduler = new Timer(); // Instantiate a Timer for future (scheduled) operation

    /**
     * Outcome of the last save. It is written in setMatrReceivedRecord.doInBackground and read in
     * its onPostExecute, and it is reset to false and empty before each parse so an older result
     * never carries into a new one.
     */
    private boolean matrRec = false;
    private String message = "";
    private String action;

    // Asks the user to turn on location services

    private void checkGpsEnabled() {

        // The dialog cannot be cancelled, so the user must pick a button. Yes opens the system
        // location settings over this activity; No only closes the dialog, and nothing is sent.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Used by the home button. The task itself decides whether to open the complaint list or fall
     * back to the dashboard.
     */
    private void getComplaintRecord()
    {
        new getComplaintDetails(this).execute();
    }

    /**
     * The labels are placed against the dialog roles: the positive slot reads No and the negative
     * slot reads Yes. Choosing Yes clears the launching intent's data, brings up the device home
     * screen and finishes this activity.
     */
    private void exitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                builder.setCancelable(true);

            }

        });

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                getIntent().setData(null);

                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);

                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden. onPostExecute and onDestroy
     * can therefore call it without tracking whether a dialog is up.
     */
    private void dismiss_PD() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Makes the support library's snackbar text white and centres it on API 17 and later, where
     * setTextAlignment exists, then shows the snackbar.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }

    /**
     * Reloads the dispatch list. It is reached from the back key and, after a delay, from a
     * successful save.
     */
    private void getEnquiryRecord() {
        new getEnquiryRecord(this).execute();
    }

    /**
     * The task reads itRecDetail from the field instead of taking an argument, so the save click
     * must finish building that string before this call.
     */
    private void setMatrReceivedRecord() {
        new setMatrReceivedRecord(this).execute();
    }

    // Loads the open complaints from the server

    @SuppressLint("StaticFieldLeak")
    private class getComplaintDetails extends AsyncTask<String, String, String> {

        private getComplaintDetails(Context context) {
            Activity activity = (Activity) context;
        }


        @Override
        protected void onPreExecute() {
            // With a spinner style, setMax and setProgress have no visible effect. The dialog can
            // be cancelled, so back hides the spinner but the request keeps running.
            pd = new ProgressDialog(ItemReceivedSave.this, R.style.MyTheme);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setProgress(0);
            pd.setIndeterminate(false);
            pd.setCancelable(true);
            pd.setMax(110);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Query flag 0 asks this page for complaints. The centre code and user id from Login
            // are appended without encoding.
            String urlData = strUrlMain + "enggcomplaint.jsp";

            String result = "";
            try {
                urlData = urlData + "?flag=0&centcode=" + centerCde + "&userid=" + loggedInUser + "&clickcount=1";
                BufferedInputStream is;
                StringBuilder sb = new StringBuilder();
                // Any connection or read failure leaves result empty. The JSON step then throws
                // before anything is cleared, so the list and arrCompNos keep their earlier
                // contents.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlData).openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;

                //Reading from Bufered Reader
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                is.close();
                isr.close();
                reader.close();
                result = sb.toString();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // arrCompNos is resized to the record count before any row is read. A reply of []
                // therefore gives length 0 and leads to the no-record branch.
                JSONArray jsonArray = new JSONArray(result);
                arrCompNos = new String[jsonArray.length()];
                enquiryItemArrList.clear();

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject json = jsonArray.getJSONObject(i);

                        EnquiryItem enquiryItemObj = new EnquiryItem();

                        // Every key is optional: isNull is also true for an absent key, so a
                        // missing or null value leaves that EnquiryItem field unset instead of
                        // failing the row.
                        if (!json.isNull("CompDate")) {
                            enquiryItemObj.setCompDate(json.getString("CompDate"));
                        }

                        if (!json.isNull("Compunsn")) {
                            enquiryItemObj.setCompUnsn(json.getString("Compunsn"));
                        }

                        if (!json.isNull("CompNo")) {
                            enquiryItemObj.setCompNo(json.getString("CompNo"));
                        }

                        if (!json.isNull("CustName")) {
                            enquiryItemObj.setCustName(json.getString("CustName"));
                        }

                        if (!json.isNull("City")) {
                            enquiryItemObj.setCity(json.getString("City"));
                        }

                        if (!json.isNull("State")) {
                            enquiryItemObj.setState(json.getString("State"));
                        }
                        if (!json.isNull("ContactPerson")) {
                            enquiryItemObj.setContactPerson(json.getString("ContactPerson"));
                        }

                        if (!json.isNull("ContactPersonMobile")) {
                            enquiryItemObj.setContactPersonMobile(json.getString("ContactPersonMobile"));
                        }

                        if (!json.isNull("Mobile")) {
                            enquiryItemObj.setMobile(json.getString("Mobile"));
                        }

                        if (!json.isNull("Mobile2")) {
                            enquiryItemObj.setMobile2(json.getString("Mobile2"));
                        }

                        if (!json.isNull("OffPh1")) {
                            enquiryItemObj.setOffPh1(json.getString("OffPh1"));
                        }

                        if (!json.isNull("OffPh2")) {
                            enquiryItemObj.setOffPh2(json.getString("OffPh2"));
                        }

                        if (!json.isNull("ItemName")) {
                            enquiryItemObj.setItemName(json.getString("ItemName"));
                        }

                        if (!json.isNull("SHead")) {
                            enquiryItemObj.setSHead(json.getString("SHead"));
                        }

                        if (!json.isNull("Complaint")) {
                            enquiryItemObj.setComplaint(json.getString("Complaint"));
                        }

                        if (!json.isNull("CompType")) {
                            enquiryItemObj.setCompType(json.getString("CompType"));
                        }

                        if (!json.isNull("CustCode")) {
                            enquiryItemObj.setCustCode(json.getString("CustCode"));
                        }

                        if (!json.isNull("Itid")) {
                            enquiryItemObj.setItId(json.getString("Itid"));
                        }

                        if (!json.isNull("CompAmount")) {
                            enquiryItemObj.setCompAmount(json.getString("CompAmount"));
                        }

                        enquiryItemArrList.add(enquiryItemObj);
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

            // The returned value is not used; onPostExecute reads arrCompNos and
            // enquiryItemArrList instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Once the activity is finishing, a late response does no UI work and starts no other
            // screen.
            if (isFinishing()) {
                return;
            }
            dismiss_PD();

            if (arrCompNos != null) {
                try {
                    if (arrCompNos.length > 0) {
                        // ArrayList goes through putExtra's Serializable overload, so the
                        // EnquiryItem rows must be serializable. This screen then finishes, so
                        // back does not return to it.
                        Intent i = new Intent(ItemReceivedSave.this, CustomerComplaintDetail.class);
                        i.putExtra("arraylist", enquiryItemArrList);
                        startActivity(i);
						finish();

                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No record FOUND", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        // After 2500 ms, while the 3000 ms snackbar is still showing, the
                        // dashboard opens and this screen finishes.
                        scheduler.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent i = new Intent(ItemReceivedSave.this, Udl_Dashboard.class);
                                startActivity(i);
                                finish();
                            }
                        }, 2500);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);

        }

    }

    @SuppressLint("StaticFieldLeak")
    private class getEnquiryRecord extends AsyncTask<String, String, String> {

        private getEnquiryRecord(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built but never shown, so this reload runs without a visible spinner.
            pd = new ProgressDialog(ItemReceivedSave.this, R.style.MyTheme);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setProgress(0);
            pd.setIndeterminate(false);
            pd.setCancelable(true);
            pd.setMax(110);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Flag 1 on the dispatch-detail page returns the dispatches waiting for receipt by
            // this user and centre.
            String url = strUrlMain + "enggreqdispatchdetail.jsp";
            String res = "";

            try {
                url = url + "?flag=1&centcode=" + centerCde + "&userid=" + loggedInUser + "&clickcount=1";
                BufferedInputStream is;
                StringBuilder sb = new StringBuilder();
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                is = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                //Reading from Bufered Reader
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                is.close();
                isr.close();
                reader.close();
                res = sb.toString();

                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray arr = new JSONArray(res);
                arrCompNos = new String[arr.length()];
                enquiryItemArrList.clear();
                // partCnt is declared outside the record loop. A record with no PartCount key
                // reuses the count of the record before it; for the first record the count is 0,
                // so no parts are read.
                int partCnt=0;
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        EnquiryItem ei = new EnquiryItem();

                        if (!obj.isNull("CustCode")) {
                            ei.setCustCode(obj.getString("CustCode"));
                        }

                        if (!obj.isNull("TrackingNo")) {
                            ei.setTrackingNo(obj.getString("TrackingNo"));
                        }

                        if (!obj.isNull("ReqNo")) {
                            ei.setReqNo(obj.getString("ReqNo"));
                        }

                        if (!obj.isNull("DispatchDate")) {
                            ei.setDispatchDate(obj.getString("DispatchDate"));
                        }

                        if (!obj.isNull("CustName")) {
                            ei.setCustName(obj.getString("CustName"));
                        }

                        if (!obj.isNull("CompNo")) {
                            ei.setCompNo(obj.getString("CompNo"));
                        }

                        if (!obj.isNull("Courier Service")) {
                            ei.setCourierService(obj.getString("Courier Service"));
                        }

                        if (!obj.isNull("Dispatch NO")) {
                            ei.setDispatchNo(obj.getString("Dispatch NO"));
                        }

                        if (!obj.isNull("MainItemId")) {
                            ei.setMainItemId(obj.getString("MainItemId"));
                        }

                        if (!obj.isNull("DispatchThr")) {
                            ei.setDispatchThrough(obj.getString("DispatchThr"));
                        }

                        if (!obj.isNull("MainItem")) {
                            ei.setMainItem(obj.getString("MainItem"));
                        }

                        if (!obj.isNull("PartCount")) {
                            ei.setPartCount(obj.getInt("PartCount"));
                            partCnt = obj.getInt("PartCount");
                        }

                        // New arrays are made for each record, so each EnquiryItem keeps its own
                        // part list even though the activity fields are reassigned for the next
                        // record.
                        arrPartName = new String[partCnt];
                        arrDispatchQty = new String[partCnt];
                        arrItItemId = new String[partCnt];

                        // Part keys are numbered from 1. With PartCount 2, the loop reads
                        // PartName1, DispatchQty1 and Itid1, then PartName2, DispatchQty2 and
                        // Itid2, into slots 0 and 1. getString throws when a key is absent, which
                        // ends the parse at that record and keeps only the rows already added.
                        for (int j = 0; j < partCnt; j++) {

                            int k = j + 1;
                            if (obj.getString("PartName" + k) != null) {
                                arrPartName[j] = obj.getString("PartName" + k);
                                ei.setPartNames(arrPartName);
                            }
                            if (obj.getString("DispatchQty" + k) != null) {
                                arrDispatchQty[j] = obj.getString("DispatchQty" + k);
                                ei.setDispatchQtys(arrDispatchQty);
                            }
                            if (obj.getString("Itid" + k) != null) {
                                arrItItemId[j] = obj.getString("Itid" + k);
                                ei.setItemIds(arrItItemId);
                            }
                        }


                        enquiryItemArrList.add(ei);

                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // With records, ItemReceived opens on the fresh list. With an empty list, the message
            // shows and after 2500 ms the complaint list loads. If nothing has ever parsed and
            // arrCompNos is still null, the screen does not change.
            if (arrCompNos != null) {
                try {
                    if (arrCompNos.length > 0) {
                        Intent i = new Intent(ItemReceivedSave.this, ItemReceived.class);
                        i.putExtra("arraylist", enquiryItemArrList);
                        startActivity(i);
						finish();

                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No record FOUND", Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        styleSnackbar(snackbar);
                        scheduler.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // Timer tasks run on the timer's thread, and AsyncTask.execute
                                // must be called from the main thread, so the start is posted
                                // there.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        new getComplaintDetails(ItemReceivedSave.this).execute();
                                    }
                                });

                            }
                        }, 2500);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class setMatrReceivedRecord extends AsyncTask<String, String, String> {

        private setMatrReceivedRecord(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected void onPreExecute() {
            // Unlike the fetch dialogs, this one cannot be dismissed with back or an outside
            // touch.
            pd = new ProgressDialog(ItemReceivedSave.this, R.style.MyTheme);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            action="";
            action = "save";
            url = "";
            url = strUrlMain + "enggreqreceived.jsp";
            String res = "";
            try {
                // API 26 and later send the save as a GET with the values in the query string.
                // Older versions POST them as a form through the Apache client, whose form entity
                // encodes the values itself.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    url = url + "?centcode=" + centerCde + "&userid=" + loggedInUser + "&reqno=" + reqNo + "&itrecdetail=" + itRecDetail;

                    StringBuilder sb = new StringBuilder();
                    // Only spaces and angle brackets are escaped, which covers the <br> row
                    // separators: for example 'A;3<br>' is sent as 'A;3%3Cbr%3E'. Other reserved
                    // characters in the values are sent unchanged.
                    url = url.replaceAll(" ", "%20").replaceAll("<", "%3C").replaceAll(">", "%3E");
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    is.close();
                    isr.close();
                    reader.close();
                    res = sb.toString();

                    urlConnection.disconnect();
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("centcode", centerCde));
                    params.add(new BasicNameValuePair("userid", loggedInUser));
                    params.add(new BasicNameValuePair("reqno", reqNo));
                    params.add(new BasicNameValuePair("itrecdetail", itRecDetail));

                    url = url.replaceAll(" ", "%20");
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();
                    res = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // The reply is one JSON object: MaterialRec says whether the save succeeded, and
                // ShowMsg is the text shown in either case. A failed request leaves res empty,
                // which fails to parse here and is reported as 'Record Not Saved'.
                JSONObject json = new JSONObject(res);
                message = "";
                matrRec = false;


                if (!json.isNull("MaterialRec")) {
                    matrRec = json.getBoolean("MaterialRec");
                }

                if (!json.isNull("ShowMsg")) {
                    message = json.getString("ShowMsg");

                }
            } catch (JSONException e) {

                e.printStackTrace();
                matrRec = false;
                message = "Record Not Saved";
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (isFinishing()) {
                return;
            }
            dismiss_PD();
            // On success, the message shows for 2000 ms and the dispatch list reloads at 3000 ms,
            // which moves back to ItemReceived. On failure, the user stays on this form and the
            // entered quantities are kept.
            if (matrRec == true) {

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), message + "", Snackbar.LENGTH_LONG);
                snackbar.setDuration(2000).show();
                styleSnackbar(snackbar);
                scheduler.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                new getEnquiryRecord(ItemReceivedSave.this).execute();
                            }
                        });

                    }
                }, 3000);

            }

            else {
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), message + "", Snackbar.LENGTH_LONG);
                snackbar.setDuration(4000).show();
                styleSnackbar(snackbar);
            }


            super.onPostExecute(result);
        }
    }

    /**
     * Returns true only when both the GPS and network providers are off. A provider whose check
     * throws counts as off.
     */
    public boolean isLocationDisabled() {

        LocationManager locationManager = (LocationManager)getSystemService(ItemReceivedSave.LOCATION_SERVICE);
        boolean is_gps_enabled = false;
        boolean is_network_enabled = false;

        try {
            is_gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            is_network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return (!is_gps_enabled && !is_network_enabled);

    }

    /**
     * Back does not close this screen directly. It reloads the dispatch list, and that task
     * decides which screen opens next.
     */
    @Override
    public void onBackPressed() {

        getEnquiryRecord();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_recevied_save);

        ActionBar actionBar;
        actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(colorDrawable);
        View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar, null);

        actionBar.setCustomView(viewActionBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK); // Set Status Bar Color
        }

        btnHome = findViewById(R.id.homebutton);
        btExit = findViewById(R.id.exit);

        btnSave = findViewById(R.id.btnSubmit);

        txtCustName = findViewById(R.id.txtCustomerName);
        txtReqNo = findViewById(R.id.txtReqNo);
        txtTrackingNo = findViewById(R.id.txtTrackingNo);
        txtDisNo = findViewById(R.id.txtDispatchNo);
        txtDisDt = findViewById(R.id.txtDispatchDt);
        txtMainItem = findViewById(R.id.txtMainItem);
        txtDisThrough = findViewById(R.id.txtDispatchThrough);
        txtCourierService = findViewById(R.id.txtCourierService);

        llChartPartName = findViewById(R.id.layout_chart_part_name);
        
        // Session values are static fields set by the Login screen, and every request carries
        // whatever they hold when this activity starts.
        loggedInUser = Login.userId;
        centerCde = Login.centCode;
        strUrlMain = "https://erp.example/app/mobileapp/";

        // All dispatch data comes from static fields on ItemReceived, set when a dispatch was
        // chosen there, not from this activity's intent.
        reqNo = ItemReceived.reqNo;
        custName = ItemReceived.custName;

        dispatchNumber = ItemReceived.dispatchNo;
        dispatchDate = ItemReceived.dispatchDate;
        mainItem = ItemReceived.mainItem;
        partNames = ItemReceived.partName;
        dispatchThrough = ItemReceived.dispatchThrough;
        courierService = ItemReceived.courierService;
        trackingNo = ItemReceived.trackingNo;
        String itemId = ItemReceived.mainItemId;
        String itemName = ItemReceived.itemName;
        String compNo = ItemReceived.compNo;

        txtCustName.setText(custName);
        txtReqNo.setText(reqNo);
        txtTrackingNo.setText(trackingNo);
        txtDisNo.setText(dispatchNumber);
        txtDisDt.setText(dispatchDate);
        txtMainItem.setText(mainItem);
        txtDisThrough.setText(dispatchThrough);
        txtCourierService.setText(courierService);

        // Header fields are display-only; only the generated received-quantity fields accept
        // input.
        txtCustName.setEnabled(false);
        txtReqNo.setEnabled(false);
        txtTrackingNo.setEnabled(false);
        txtDisNo.setEnabled(false);
        txtDisDt.setEnabled(false);
        txtMainItem.setEnabled(false);
        txtDisThrough.setEnabled(false);
        txtCourierService.setEnabled(false);


        // ItemReceived.partNames and dispatchQtys must hold at least partCount entries, or the
        // loop below throws an out-of-bounds exception.
        count_part_name = ItemReceived.partCount;

        arrPartName = new String[count_part_name];
        arrDispatchQty = new String[count_part_name];
        arrItItemId = new String[count_part_name];

        for (int j = 0; j < count_part_name; j++) {

            //creating dynamic lables for Part Name, Dispatch Qty and Received Quantity

            lblPartName = "Part Name " + (j + 1);
            lblDisQty = "Dispatch Quantity " + (j + 1);
            lblRcQty = "Received Quantity " + (j + 1);

            // For each part the views are appended as: part label, part name, dispatch label,
            // dispatch quantity, received label, received quantity. The save click relies on this
            // fixed order.
            edPartName = new EditText(this);
            edDisQty = new EditText(this);
            edRecQty = new EditText(this);
            tvPartName = new TextView(this);
            tvDisQty = new TextView(this);
            tvRecQty = new TextView(this);

            arrPartName[j] = ItemReceived.partNames[j];
            partNames = arrPartName[j];
            arrDispatchQty[j] = ItemReceived.dispatchQtys[j];
            dispatchQty = arrDispatchQty[j];

            // Square brackets become spaces and are not removed, so '[Pump]' shows as ' Pump '.
            // Quantities get the same treatment and are not trimmed here.
            if (partNames.contains("[")) {
                partNames = partNames.replace("[", " ");
            }
            if (partNames.contains("]")) {
                partNames = partNames.replace("]", " ");
            }

            if (dispatchQty.contains("[")) {
                dispatchQty = dispatchQty.replace("[", " ");
            }
            if (dispatchQty.contains("]")) {
                dispatchQty = dispatchQty.replace("]", " ");
            }

            tvPartName.setText(lblPartName);
            tvDisQty.setText(lblDisQty);
            tvRecQty.setText(lblRcQty);

            edPartName.setText(partNames);
            edPartName.setEnabled(false);
            // Every part reuses the same three ids, so the ids cannot tell parts apart; the save
            // loop finds each field by its position.
            edPartName.setId(R.id.edit_text_part);

            edDisQty.setText(dispatchQty);
            edDisQty.setEnabled(false);
            edDisQty.setId(R.id.edit_text_dis);

            // The received quantity starts equal to the dispatched quantity, so an untouched field
            // reports the full amount as received.
            edRecQty.setText(dispatchQty);
            edRecQty.setId(R.id.edit_text_rec);
            edRecQty.requestFocus();


            llChartPartName.addView(tvPartName);
            llChartPartName.addView(edPartName);
            llChartPartName.addView(tvDisQty);
            llChartPartName.addView(edDisQty);
            llChartPartName.addView(tvRecQty);
            llChartPartName.addView(edRecQty);

            chkParts += dispatchQty + ";";
        }


        // Home opens the complaint list, or the dashboard when that list is empty.
        btnHome.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                getComplaintRecord();
            }
        });

        btExit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAlert();
            }
        });


        btnSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                NetworkChecker networkChecker = NetworkChecker.getInstance(ItemReceivedSave.this);
                boolean isInternetPresent = networkChecker.isConnected();

                // Sending needs a connection and at least one location provider switched on.
                // Without location, the GPS prompt shows and nothing is sent.
                if (isInternetPresent == true) {

                    boolean checkGps = isLocationDisabled();
                    if (checkGps == false) {

                        childcount = llChartPartName.getChildCount();

                        // start each submission from empty lists
                        itItemIds = "";
                        itItemRecdQty = "";
                        itRecDetail = "";

                        // Item ids come from ItemReceived.itemIds, not from the views. Brackets
                        // become spaces and trimming removes them, so '[17]' adds '17;', and two
                        // parts give, for example, '17;23;'.
                        if (count_part_name > 0) {
                            for (cItItemId = 0; cItItemId < count_part_name; cItItemId++) {


                                arrItItemId[cItItemId] = ItemReceived.itemIds[cItItemId];
                                itID = arrItItemId[cItItemId];

                                if (itID.contains("[")) {
                                    itID = itID.replace("[", " ");
                                }
                                if (itID.contains("]")) {
                                    itID = itID.replace("]", " ");
                                }
                                itItemIds = itItemIds.trim() + itID.trim() + ";";

                            }

                        }

                        // every part adds six views; the received quantity field is the sixth
                        for (int cRecdQty = 5; cRecdQty < childcount; cRecdQty += 6) {

                            // With two parts childcount is 12, so indices 5 and 11 are read.
                            // findViewById on the child returns the child itself, because its own
                            // id is edit_text_rec.
                            View chartChild = llChartPartName.getChildAt(cRecdQty);
                            edRecQty = chartChild.findViewById(R.id.edit_text_rec);
                            itItemRecdQty = itItemRecdQty + edRecQty.getText().toString().trim() + ";";

                        }

                        // split drops trailing empty strings, so a blank received field at the end
                        // shortens the quantity array, while a blank in the middle stays as an
                        // empty entry.
                        itItemIdsArr = itItemIds.trim().split(";");
                        itItemRecdQtyArr = itItemRecdQty.trim().split(";");

                        // The loop stops at the shorter array, and ids and quantities pair by
                        // position. For example, ids '17;23;' and quantities '3;5;' give
                        // itRecDetail '17;3<br>23;5<br>'.
                        for (int itRecdCount = 0; itRecdCount < itItemIdsArr.length && itRecdCount < itItemRecdQtyArr.length; itRecdCount++) {

                            itRecDetail += itItemIdsArr[itRecdCount].trim() + ";" + itItemRecdQtyArr[itRecdCount].trim() + "<br>";

                        }

                        setMatrReceivedRecord();

                    } else {
                        checkGpsEnabled();
                    }

                } else {
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);

                }

            }
        });
    }

    @Override
    protected void onDestroy() {

        // Closes any dialog still showing, so it is not left attached to the window being
        // destroyed.
        dismiss_PD();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed. The reload runs on key down,
        // and the system's own back handling does not follow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
