/*
 * Shows one page of an engineer's complaint list and serves as a hub for related screens. The page
 * arrives in the launching intent as the "arraylist" extra, with its page number in "clickcount".
 * The next and previous buttons change the page number and run ComplaintListTask. When that page
 * has rows, the task starts a fresh instance of this same activity with them and finishes the
 * current one. RequisitionStatusTask and DispatchStatusTask follow the same fetch, parse and
 * hand-off path but open Status and ItemReceived; all three fill the shared records list and
 * resultRows array that their onPostExecute reads. Tapping a complaint copies its fields into
 * public static fields and runs QuestionnaireCheckTask, which picks the next screen.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.selectuser.FirstActivity;

import model.EnquiryItem;
import decoration.ListItemDecoration;
import app.adapter.CustomerComplaintAdapter;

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

public class CustomerComplaintDetail extends AppCompatActivity {

    /**
     * Shared by the three list-loading tasks. Each one creates a new dialog here in onPreExecute,
     * and dismissProgress closes whichever dialog the field refers to last.
     */
    public ProgressDialog progressDialog;
    /**
     * Copied from Login in onCreate and sent as userid with every request, alongside centerCode as
     * centcode.
     */
    private String userId = "";
    private String centerCode = "";
    /**
     * Set once in onCreate; every task appends its endpoint name to it to build the request URL.
     */
    private String baseUrl = "";
    /**
     * Page number sent as clickcount. It is read from the intent in onCreate (default 1), raised
     * by the next button, lowered by the previous button but never below 1, and passed on to the
     * next instance in its intent.
     */
    private int clickCount = 1;
    /**
     * Used only as a result marker: its length mirrors the parsed JSON array and its elements are
     * never filled. It is assigned only when a response parses as a JSON array, so it stays null
     * until then. onPostExecute skips all UI work when it is null and shows a snackbar when its
     * length is 0.
     */
    private String[] resultRows;
    /**
     * A single list reused by every task. Each successful parse clears it before adding rows, and
     * it is then passed as a Serializable ArrayList in the "arraylist" extra of the next screen's
     * intent.
     */
    private final ArrayList<EnquiryItem> records=new ArrayList<>();
   /**
    * Values of the most recently tapped complaint, written in onItemClick before
    * QuestionnaireCheckTask runs. Being static, they outlive this activity instance and stay set
    * after it finishes.
    */
   public static String selectedCustCode="",selectedCustName="",selectedMobile="",selectedCity="",selectedComplaintNo="",selectedCompType="",selectedServiceHead="";
    /**
     * selectedRequisitionType is set to "Tools" or "Spares" by the requisition text and buttons
     * just before DirectRequisition starts; selectedCompUnsn comes from the tapped complaint's
     * compUnsn.
     */
    public static String selectedRequisitionType="",selectedCompUnsn="";
    /**
     * Parsed from the tapped complaint's itId, or 0 when that string is empty.
     */
    public static int selectedItId=0;
    /**
     * Per-part arrays for dispatch rows, reallocated for every row in DispatchStatusTask. Each
     * EnquiryItem is handed the arrays built for its own row, and after the loop these fields
     * refer to the last row's arrays.
     */
    public static String [] partNames;
    public static String [] partQuantities;
    public static String [] partItemIds;
    /**
     * Filled from the QuestExist key by QuestionnaireCheckTask. It stays false when the key is
     * absent or the request or parse fails, and false sends the user to Questionare.
     */
    private boolean questionnaireExists = false;
    /**
     * Both set on every complaint tap, from the item's itemName and engineer fields.
     */
    public static String selectedMainItem="";
    public static String selectedEngineer="";

    /**
     * Callback that receives the adapter position of a tapped row.
     */
    private interface OnRecordClickListener {
        void onItemClick(int position);
    }

    /**
     * Turns single taps on recycler rows into onItemClick calls without consuming any touch, so
     * the list still scrolls normally.
     */
    private static class RecordTouchListener implements RecyclerView.OnItemTouchListener {

        private final OnRecordClickListener clickListener;
        private final GestureDetector gestureDetector;

        /**
         * Creates a new touch listener for recyclerView view elements.
         *
         * @param context       the context for the gesture detector
         * @param clickListener an implementation of {@link OnRecordClickListener}
         */
        private RecordTouchListener(final Context context, final OnRecordClickListener clickListener) {
            // Kept so onInterceptTouchEvent can report taps; a null listener just means taps are
            // ignored.
            this.clickListener = clickListener;
            // The detector returns true from onTouchEvent only for the tap-up of a single tap. The
            // empty onLongPress swallows long presses, and scrolls and flings return false, so
            // only plain taps count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(final MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(final MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent e) {
            // Null when the touch lands between rows or below the last one, so no click is
            // reported there.
            final View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // The adapter position is the same index used in the list given to
                // CustomerComplaintAdapter in onCreate.
                clickListener.onItemClick(recyclerView.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so RecyclerView keeps handling scrolls and
            // the onTouchEvent below never receives events.
            return false;
        }

        @Override
        public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }

    /**
     * Loads the complaint list for the current page, asynchronously.
     */
    private void loadComplaints() {
        // Uses the current clickCount, so the paging buttons change clickCount before calling
        // this.
        new ComplaintListTask(this).execute();
    }
    /**
     * Asks before leaving the app. setCancelable(false) keeps the back key and outside taps from
     * closing the dialog, so one of the two buttons must be chosen.
     */
    private void confirmExit() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((this));
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.setMessage("Do you want to exit ?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogBuilder.setCancelable(true);
            }
        });
        // The button labelled "Yes" is the negative button. It clears this intent's data, brings
        // up the home screen with FLAG_ACTIVITY_CLEAR_TOP, and finishes this activity; choosing
        // "No" just closes the dialog.
        dialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    getIntent().setData(null);
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain);

                    finish();

            }
        });
        final AlertDialog dlg = dialogBuilder.create();
        dlg.show();
    }
    @Override
    public void onBackPressed() {
       // Back never returns to the previous screen. It always opens FirstActivity and finishes
       // this one, so this activity does not stay on the back stack.
       startActivity(new Intent(this,FirstActivity.class));
       finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key to onBackPressed and returns true so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Task behind the paging buttons. It requests enggcomplaint.jsp with flag 0 and the current
     * clickCount, then rebuilds records from the response.
     */
    @SuppressLint("StaticFieldLeak")
    private class ComplaintListTask extends AsyncTask<String, String, String> {

        private ComplaintListTask(Context context) {
            Activity activity = (Activity) context;

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";
            // The endpoint name is appended to baseUrl; the GET branch then adds the query string,
            // while the POST branch leaves the URL bare.
            String final_url = baseUrl+"enggcomplaint.jsp";
            try {
                // On API levels above N_MR1 (26 and up) the request is a GET with the parameters
                // in the query string. Older levels POST the same four parameters as a form body
                // through the Apache client.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
                    final_url=final_url+"?flag=0&centcode="+centerCode+"&userid="+userId+"&clickcount="+clickCount;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(final_url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader rd = new BufferedReader(isr);
                    String line;
                    // The whole body is read line by line into one string. Line breaks are
                    // dropped, which does not change how the JSON parses.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    bis.close();
                    bis.close();
                    isr.close();
                    rd.close();
                    result = sb.toString();
                    urlConnection.disconnect();
                } else {
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "" + clickCount));
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    // Only spaces in the URL are escaped here; the parameter values travel in the
                    // form-encoded body, which encodes them itself.
                    final_url = final_url.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(final_url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity ent = response.getEntity();
                    result = EntityUtils.toString(ent);
                }
            } catch (Exception e) {
                // Any network error leaves result as an empty string. That string then fails the
                // JSON parse below, so resultRows and records are not touched.
                e.printStackTrace();
            }
            try {
                // The response must be a JSON array of complaint objects. A body that is not one
                // throws JSONException before resultRows is reassigned.
                JSONArray ja = new JSONArray(result);
                resultRows = new String[ja.length()];
                // Cleared only after the array parsed, so a failed request keeps the previous rows
                // in memory.
                records.clear();
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        final EnquiryItem eq=new EnquiryItem();
                        // Each key is copied only when present and not JSON null, so a missing
                        // field leaves that EnquiryItem setter uncalled.
                        if(!jo.isNull("CompDate"))
                            eq.setCompDate(jo.getString("CompDate"));
                        if(!jo.isNull("Compunsn"))
                            eq.setCompUnsn(jo.getString("Compunsn"));
                        if(!jo.isNull("CompNo"))
                            eq.setCompNo(jo.getString("CompNo"));
                        if(!jo.isNull("CustName"))
                            eq.setCustName(jo.getString("CustName"));
                        if(!jo.isNull("City"))
                            eq.setCity(jo.getString("City"));
                        if(!jo.isNull("State"))
                            eq.setState(jo.getString("State"));
                        if(!jo.isNull("ContactPerson"))
                            eq.setContactPerson(jo.getString("ContactPerson"));
                        if(!jo.isNull("ContactPersonMobile"))
                            eq.setContactPersonMobile(jo.getString("ContactPersonMobile"));
                        if(!jo.isNull("Mobile"))
                            eq.setMobile(jo.getString("Mobile"));
                        if(!jo.isNull("Mobile2"))
                            eq.setMobile2(jo.getString("Mobile2"));
                        if(!jo.isNull("OffPh1"))
                            eq.setOffPh1(jo.getString("OffPh1"));
                        if(!jo.isNull("OffPh2"))
                            eq.setOffPh2(jo.getString("OffPh2"));
                        if(!jo.isNull("ItemName"))
                            eq.setItemName(jo.getString("ItemName"));
                        if(!jo.isNull("SHead"))
                            eq.setSHead(jo.getString("SHead"));
                        if(!jo.isNull("Complaint"))
                            eq.setComplaint(jo.getString("Complaint"));
                        if(!jo.isNull("CompType"))
                            eq.setCompType(jo.getString("CompType"));
                        if(!jo.isNull("CustCode"))
                            eq.setCustCode(jo.getString("CustCode"));
                        // Kept as a string here; onItemClick later turns it into selectedItId with
                        // Integer.parseInt when it is non-empty.
                        if(!jo.isNull("Itid"))
                            eq.setItId(jo.getString("Itid"));
                        if(!jo.isNull("ExcRate"))
                            eq.setExcRate(jo.getString("ExcRate"));
                        if(!jo.isNull("InclRate"))
                            eq.setInclRate(jo.getString("InclRate"));
                        if(!jo.isNull("CompAmount"))
                            eq.setCompAmount(jo.getString("CompAmount"));
                        records.add(eq);

                        }

                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

            // The returned value is unused; onPostExecute reads the shared fields this method
            // filled instead.
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // With spinner style the progress and max values are not displayed. The dialog is
            // cancelable, which hides it but does not stop the task, since no cancel listener is
            // attached.
            progressDialog = new ProgressDialog(CustomerComplaintDetail.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            // Skips all UI work when the activity is already finishing, for example after back was
            // pressed while the request ran.
            if (isFinishing())
                return;

            dismissProgress();

            // A null resultRows means no response has parsed yet, so nothing is shown and the user
            // stays on the current page.
            if (resultRows != null) {
                try {
                    if (resultRows.length > 0) {
                        // A non-empty page replaces this screen with a new instance of the same
                        // activity, carrying the rows and the page number; that instance's
                        // onCreate builds the list. For example, pressing next on page 2 sends
                        // clickcount 3, and if page 3 has rows the new instance starts with
                        // clickCount 3.
                        Intent intent = new Intent(CustomerComplaintDetail.this, CustomerComplaintDetail.class);
                        intent.putExtra("arraylist", records);
                        intent.putExtra("clickcount", clickCount);
                        startActivity(intent);
                        finish();
                    }else{
                        // The snackbar is anchored to R.id.scrollView, so the layout must contain
                        // that view. The 3000 ms duration replaces LENGTH_LONG.
                        final Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Complaints", Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000);
                        snackBar.show();
                        styleSnackbar(snackBar);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }

    }
    /**
     * Runs after a complaint tap. It asks enggquestionnaire.jsp whether a questionnaire exists for
     * the complaint number, then opens the matching screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class QuestionnaireCheckTask extends AsyncTask<String, String, String> {

        /**
         * Captured at construction, so a later tap that changes selectedComplaintNo does not
         * affect a task already created.
         */
        final String complaintNo;
        private QuestionnaireCheckTask(Context context,String complaintNo,String itemId) {
            this.complaintNo = complaintNo;
            Activity activity = (Activity) context;

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";
            String final_url = baseUrl+"enggquestionnaire.jsp";
            try {
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
                    // The complaint number is the only value specific to the tap; no page number
                    // or flag is sent to this endpoint.
                    final_url=final_url+"?centcode="+centerCode+"&userid="+userId+"&compno="+complaintNo;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(final_url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader rd = new BufferedReader(isr);
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    bis.close();
                    bis.close();
                    isr.close();
                    rd.close();
                    result = sb.toString();
                    urlConnection.disconnect();
                } else {
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("compno", ""+complaintNo));
                    final_url = final_url.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(final_url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity ent = response.getEntity();
                    result = EntityUtils.toString(ent);
                }
                // Expects a single JSON object. Parsing sits in the same try block as the request,
                // so any failure skips the flag update and leaves it false.
                JSONObject jo = new JSONObject(result);
                if(!jo.isNull("QuestExist"))
                    questionnaireExists = jo.getBoolean("QuestExist");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Unlike the list tasks, this task shows no progress dialog during the check.
         */
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes the
            // Runnable straight away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // True opens ServicesDashboard, and false, including any failed request, opens
                    // Questionare; either way this activity finishes.
                    if(questionnaireExists)
                        intent = new Intent(CustomerComplaintDetail.this, ServicesDashboard.class);
                    else
                        intent = new Intent(CustomerComplaintDetail.this, Questionare.class);
                    startActivity(intent);
                    finish();

                }
            });

            super.onPostExecute(result);
        }

    }
     /**
      * Fetches requisition status rows from rptenggrequisition.jsp for the current page and, when
      * any come back, opens Status with them.
      */
     @SuppressLint("StaticFieldLeak")
    private class RequisitionStatusTask extends AsyncTask<String, String, String> {

        private RequisitionStatusTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";
            String final_url = baseUrl+"rptenggrequisition.jsp";
            try {
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
                    final_url=final_url+"?flag=0&centcode="+centerCode+"&userid="+userId+"&clickcount="+clickCount;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(final_url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader rd = new BufferedReader(isr);
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    bis.close();
                    bis.close();
                    isr.close();
                    rd.close();
                    result = sb.toString();
                    urlConnection.disconnect();
                } else {
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "" + clickCount));
                    final_url = final_url.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(final_url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity ent = response.getEntity();
                    result = EntityUtils.toString(ent);
                }
                // Here parsing shares the request's try block, so one catch covers both network
                // and JSON failures and leaves records and resultRows unchanged.
                JSONArray ja = new JSONArray(result);
                resultRows = new String[ja.length()];
                records.clear();
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        final EnquiryItem eq=new EnquiryItem();
                        // Requisition rows use different keys from complaint rows, so the same
                        // EnquiryItem type carries a different set of fields here.
                        if(!jo.isNull("ManagerApprQty"))
                            eq.setManagerApprQty(jo.getString("ManagerApprQty"));
                        if(!jo.isNull("ReqQty"))
                            eq.setReqQty(jo.getString("ReqQty"));
                        if(!jo.isNull("IssVNumb"))
                            eq.setIssueVoucherNo(jo.getString("IssVNumb"));
                        if(!jo.isNull("ReqNo"))
                            eq.setReqNo(jo.getString("ReqNo"));
                        if(!jo.isNull("ASIApprBY"))
                            eq.setAsiApprovedBy(jo.getString("ASIApprBY"));
                        if(!jo.isNull("ASIApprQty"))
                            eq.setAsiApprovedQty(jo.getString("ASIApprQty"));
                        if(!jo.isNull("PendingOn"))
                            eq.setPendingOn(jo.getString("PendingOn"));
                        if(!jo.isNull("CustName"))
                            eq.setCustName(jo.getString("CustName"));
                        if(!jo.isNull("Engineer"))
                            eq.setEngineer(jo.getString("Engineer"));
                        if(!jo.isNull("CompNo"))
                            eq.setCompNo(jo.getString("CompNo"));
                        if(!jo.isNull("PartName"))
                            eq.setPartName(jo.getString("PartName"));
                        if(!jo.isNull("ManagerApprBY"))
                            eq.setManagerApprovedBy(jo.getString("ManagerApprBY"));
                        if(!jo.isNull("MainItem"))
                            eq.setMainItem(jo.getString("MainItem"));
                        if(!jo.isNull("WAC"))
                            eq.setWac(jo.getString("WAC"));
                        if(!jo.isNull("ReqDate"))
                            eq.setReqDate(jo.getString("ReqDate"));
                        if(!jo.isNull("Reason"))
                            eq.setReason(jo.getString("Reason"));
                        records.add(eq);

                    }

                }
            } catch(Exception e)

            {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CustomerComplaintDetail.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            if (isFinishing())
                return;

            dismissProgress();

            if (resultRows != null) {
                try {
                    if (resultRows.length > 0) {
                        // Hands Status the rows together with the current page number.
                        Intent intent = new Intent(CustomerComplaintDetail.this, com.pribenex.unicorn.unicorn.serivces_detail.Status.class);
                        intent.putExtra("arraylist", records);
                        intent.putExtra("clickcount", clickCount);
                        startActivity(intent);
                        finish();
                    }else{
                        // Same empty-result handling as the complaint list, with its own message;
                        // the user stays on this screen.
                        final Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Requisition Status", Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000);
                        snackBar.show();
                        styleSnackbar(snackBar);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }
    }
    /**
     * Does nothing when no dialog was created or it is not showing. Called from each list task's
     * onPostExecute and from onDestroy.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Uses the same clickCount as the complaint list, so the status request asks for the page
     * currently shown.
     */
    private void loadRequisitionStatus() {
        new RequisitionStatusTask(this).execute();
    }
    /**
     * Fetches dispatched-item rows from enggreqdispatchdetail.jsp, each with a variable number of
     * numbered part fields, and opens ItemReceived with them.
     */
    @SuppressLint("StaticFieldLeak")
    private class DispatchStatusTask extends AsyncTask<String, String, String> {

        private DispatchStatusTask(Context context) {
            Activity activity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";
            String final_url = baseUrl+"enggreqdispatchdetail.jsp";
            try {
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1) {
                    final_url=final_url+"?flag=0&centcode="+centerCode+"&userid="+userId+"&clickcount="+clickCount;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(final_url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    InputStreamReader isr = new InputStreamReader(bis);
                    BufferedReader rd = new BufferedReader(isr);
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    bis.close();
                    bis.close();
                    isr.close();
                    rd.close();
                    result = sb.toString();
                    urlConnection.disconnect();
                } else {
                    final List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centerCode));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "" + clickCount));
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    final_url = final_url.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(final_url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity ent = response.getEntity();
                    result = EntityUtils.toString(ent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray ja = new JSONArray(result);
                // Reassigned only when the body parses as an array; an empty body from a failed
                // request skips everything below.
                resultRows = new String[ja.length()];
                records.clear();
                if (ja.length() > 0) {
                    // The part count carries over to the next row when a row has none
                    int partCount = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        final EnquiryItem eq=new EnquiryItem();
                        if(!jo.isNull("CustCode"))
                            eq.setCustCode(jo.getString("CustCode"));
                        if(!jo.isNull("TrackingNo"))
                            eq.setTrackingNo(jo.getString("TrackingNo"));
                        if(!jo.isNull("ReqNo"))
                            eq.setReqNo(jo.getString("ReqNo"));
                        if(!jo.isNull("DispatchDate"))
                            eq.setDispatchDate(jo.getString("DispatchDate"));
                        if(!jo.isNull("CustName"))
                            eq.setCustName(jo.getString("CustName"));
                        if(!jo.isNull("CompNo"))
                            eq.setCompNo(jo.getString("CompNo"));
                        // These two keys contain a space and must match the response exactly.
                        if(!jo.isNull("Courier Service"))
                            eq.setCourierService(jo.getString("Courier Service"));
                        if(!jo.isNull("Dispatch NO"))
                            eq.setDispatchNo(jo.getString("Dispatch NO"));
                        if(!jo.isNull("MainItemId"))
                            eq.setMainItemId(jo.getString("MainItemId"));
                        if(!jo.isNull("DispatchThr"))
                            eq.setDispatchThrough(jo.getString("DispatchThr"));
                        if(!jo.isNull("MainItem"))
                            eq.setMainItem(jo.getString("MainItem"));
                        // PartCount decides how many numbered part keys are read, both for this
                        // row and for any following rows that lack it.
                        if(!jo.isNull("PartCount")) {
                            eq.setPartCount(jo.getInt("PartCount"));
                            partCount= jo.getInt("PartCount");
                        }
                        // Fresh arrays are created for every row, so each EnquiryItem gets its
                        // own. Entries whose keys are missing stay null.
                        partNames=new String[partCount];
                        partQuantities=new String[partCount];
                        partItemIds = new String[partCount];
                        // Part keys are numbered from 1 in the response
                        for(int z = 0; z < partCount; z++) {
                            // Example: with PartCount 2 the loop reads PartName1, DispatchQty1 and
                            // Itid1, then PartName2, DispatchQty2 and Itid2, into indexes 0 and 1.
                            if (!jo.isNull("PartName" + (z + 1))) {
                                partNames[z] = jo.getString("PartName" + (z + 1));
                                // The setter runs only when that key is present, so a row with no
                                // part names never has setPartNames called.
                                eq.setPartNames(partNames);
                            }
                            if (!jo.isNull("DispatchQty" + (z + 1))) {
                                partQuantities[z] = jo.getString("DispatchQty" + (z + 1));
                                eq.setDispatchQtys(partQuantities);
                            }
                            if (!jo.isNull("Itid" + (z + 1))) {
                                partItemIds[z] = jo.getString("Itid" + (z + 1));
                                eq.setItemIds(partItemIds);
                            }
                        }
                        // Added after all part keys are read, so each item reflects its own row's
                        // parts.
                        records.add(eq);
                        }

                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CustomerComplaintDetail.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMax(110);


        }

        @Override
        protected void onPostExecute(String result) {

            if (isFinishing())
                return;

            dismissProgress();

            if (resultRows != null) {
                try {
                    if (resultRows.length > 0) {
                        // Only the rows are passed; ItemReceived receives no page number.
                        Intent intent = new Intent(CustomerComplaintDetail.this, ItemReceived.class);
                        intent.putExtra("arraylist", records);
                        startActivity(intent);
                        finish();
                    }else{
                        final Snackbar snackBar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Dispatch Status", Snackbar.LENGTH_LONG);
                        snackBar.setDuration(3000);
                        snackBar.show();
                        styleSnackbar(snackBar);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            super.onPostExecute(result);
        }

    }
    private void loadDispatchStatus() {
        new DispatchStatusTask(this).execute();
    }

    /**
     * Makes the snackbar text white and, on API 17 and later, centers it, then shows the snackbar.
     * R.id.snackbar_text is the text view inside the support library's snackbar layout.
     */
    private void styleSnackbar(final Snackbar snackbar) {
        final View view = snackbar.getView();
        final TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }
    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps a dialog that is still showing from outliving its activity
        // window.
        dismissProgress();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen from the intent: the page number, the rows to display, and listeners
        // that either open another screen or start a task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_complaint_detail);
        final ActionBar actionBar = this.getSupportActionBar();
        // Shows the custom actionbar layout alongside the home and title areas. The up arrow is
        // turned off, and back is handled by onBackPressed.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar,null));
        // Setting the status bar color needs Lollipop (API 21); the flag lets the window draw the
        // bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        // Defaults to page 1 when the launching intent has no clickcount extra.
        clickCount = getIntent().getIntExtra("clickcount", 1);
        userId = "";
        // Read once here from Login's static fields and reused by every request this instance
        // makes.
        userId = Login.userId;
        centerCode = "";
        centerCode = Login.centCode;
        // Every task appends its endpoint name to this base.
        baseUrl = "https://erp.example/mobileapp/";
        final TextView txtDirectPayment = findViewById(R.id.txtDirectPayment);
        final TextView txtRequisitionTools = findViewById(R.id.txtRequisitionTools);
        final TextView txtRequisitionSpare = findViewById(R.id.txtRequisitionSpare);
        final TextView txtReqStatus = findViewById(R.id.txtReqStatus);
        final TextView txtItemRec = findViewById(R.id.txtItemRec);
        final Button btnExit = findViewById(R.id.exit);
        final Button btnDPayment = findViewById(R.id.directPayment);
        final Button btnReqTools = findViewById(R.id.requisitonTools);
        final Button btnReqSpare = findViewById(R.id.requisitonSpare);
        final Button btnReqStatus = findViewById(R.id.reqStatus);
        final Button btnItemRec = findViewById(R.id.itemRec);
            // The recycler only receives an adapter and a tap listener further down, when the
            // intent's list is non-empty.
            final RecyclerView recyclerView = findViewById(R.id.recyclerView1);
        final Button btnAMC = findViewById(R.id.amc);
        final ImageButton fabPrevious = findViewById(R.id.fabprevious);
        final ImageButton fabNext = findViewById(R.id.fabnext);
        final TextView txtAMC = findViewById(R.id.txtamc);
            // Exit asks for confirmation first; back, by contrast, goes straight to FirstActivity.
            btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
            fabNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The page number goes up before the request, and ComplaintListTask sends the
                    // new value.
                    clickCount = clickCount+1;
                    loadComplaints();
                }
            });
            fabPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 1 is the floor, so pressing previous there reloads page 1.
                    if(clickCount!=1){
                        clickCount=clickCount-1;
                    }

                    loadComplaints();
                }
            });
        // Each text view and its matching button below run the same action: payment, tools or
        // spares requisition, AMC, requisition status or items received.
        txtDirectPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerComplaintDetail.this, Payment.class);
                startActivity(intent);
                finish();
            }
        });
        txtRequisitionTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before DirectRequisition starts; that screen can then read it through the
                // static field.
                selectedRequisitionType = "Tools";
              Intent intent = new Intent(CustomerComplaintDetail.this, DirectRequisition.class);
                startActivity(intent);
                finish();
            }
        });
        txtRequisitionSpare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRequisitionType = "Spares";
                Intent intent = new Intent(CustomerComplaintDetail.this, DirectRequisition.class);
                startActivity(intent);
                finish();
            }
        });
        txtAMC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerComplaintDetail.this, AMC_CMC.class);
                startActivity(intent);
                finish();
            }
        });

            btnAMC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerComplaintDetail.this, AMC_CMC.class);
                startActivity(intent);
                finish();
            }
        });
        // Unlike the screens opened directly, the status views start a task, and this activity
        // finishes only if that task finds rows.
        txtReqStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRequisitionStatus();

            }
        });
        btnDPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerComplaintDetail.this, Payment.class);
                startActivity(intent);
                finish();
            }
        });
        btnReqTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRequisitionType = "Tools";
                Intent intent = new Intent(CustomerComplaintDetail.this, DirectRequisition.class);
                startActivity(intent);
                finish();
            }
        });
        btnReqSpare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRequisitionType = "Spares";
                Intent intent = new Intent(CustomerComplaintDetail.this, DirectRequisition.class);
                startActivity(intent);
                finish();
            }
        });
        btnReqStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRequisitionStatus();

            }
        });
        // Loads dispatch rows; on an empty result the user stays here and sees a snackbar.
        btnItemRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDispatchStatus();

            }
        });
        txtItemRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDispatchStatus();

            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
       // Precondition: the intent must carry "arraylist", because size() is called on the result
       // directly. An empty list leaves the recycler without an adapter or tap listener.
       final ArrayList<EnquiryItem> list = (ArrayList<EnquiryItem>)getIntent().getSerializableExtra("arraylist");
       if (list.size() > 0) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        final CustomerComplaintAdapter adapter = new CustomerComplaintAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The application context is enough for the gesture detector; the click callback captures
        // this activity's list.
        final RecyclerView.OnItemTouchListener listener = new RecordTouchListener(getApplicationContext(), new OnRecordClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The position indexes the same list the adapter displays.
                final EnquiryItem complaint = list.get(position);
                // Each selected field is overwritten on every tap, so the static values always
                // describe the last complaint tapped.
                selectedCustName = "";
                selectedCustName = complaint.custName;
                selectedCustCode = "";
                selectedCustCode = complaint.custCode;
                selectedMobile = "";
                selectedMobile = complaint.mobile;
                selectedCity= "";
                selectedCity = complaint.city;
                selectedMainItem = "";
                selectedMainItem = complaint.itemName;
                selectedEngineer = "";
                selectedEngineer = complaint.engineer;
                selectedComplaintNo = "";
                selectedComplaintNo = complaint.compNo;
                selectedCompType = "";
                selectedCompType = complaint.compType;
                selectedServiceHead = "";
                selectedServiceHead = complaint.sHead;
                selectedCompUnsn="";
                selectedCompUnsn = complaint.compUnsn;
                // Example: itId "15" gives 15, and an empty itId gives 0. itId must be non-null
                // here, since length() is called on it.
                if(complaint.itId.length()>0)
                    selectedItId=Integer.parseInt(complaint.itId);
                else
                    selectedItId=0;
                    // Leaves this screen through QuestionnaireCheckTask, which finishes the
                    // activity once the check returns.
                    new QuestionnaireCheckTask(CustomerComplaintDetail.this, selectedComplaintNo, selectedCompUnsn).execute();
                }
            });
            // Registered only for a non-empty list, so taps on an empty screen do nothing.
            recyclerView.addOnItemTouchListener(listener);
        }

    }
}
