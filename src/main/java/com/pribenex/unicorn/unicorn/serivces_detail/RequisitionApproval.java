/*
 * Shows one requisition chosen on the requisition list, read-only, and lets the user approve it or
 * reject it with a reason. onCreate copies the requisition's header fields and part rows from
 * static fields of RequisitionList, and the user from Login, into disabled text fields. The
 * approve and reject buttons start background tasks that call the server and show its message. On
 * success they wait two seconds and reload the list. The reload task, also run by back and
 * refresh, opens RequisitionList with the fresh items and closes this screen. All three tasks
 * share the one progress dialog field and the server base URL set in onCreate.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.EnquiryItem;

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
 * Every network call is an AsyncTask subclass declared inside this activity, so the tasks can read
 * the activity's fields and call its view and navigation methods directly.
 */
public class RequisitionApproval extends AppCompatActivity {

    /**
     * Holds the reject reason input. It is kept as a field so the reject button's listener can
     * read it after onCreate has returned.
     */
    private EditText rejectreason;
    /**
     * All of these are filled in onCreate before any task can run. The endpoint names are appended
     * straight onto url, so url must end with a slash. reason keeps the last trimmed reject text
     * that was entered.
     */
    private String requisitionno="",username="", centcode="", url = "", reason="";
    /**
     * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog progress;
      /**
       * Back does not simply finish this screen. It reloads the requisition list, and that reload
       * opens RequisitionList and finishes this activity, or shows a message and stays here if the
       * list is empty.
       */
      @Override
    public void onBackPressed() {
        {
            fetchRequisitionList();
        }
    }

    /**
     * Sends an approval for one requisition number. The background thread stores the outcome in
     * complaintupload and ShowMsg, and onPostExecute reads those fields on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class approvecomplaint extends AsyncTask<String, String, String> {
        /**
         * Stays null until a response parses, is set to false at the start of parsing, and is set
         * to true only if the server reports RequisitionApproved as true.
         */
        Boolean complaintupload;
        String ShowMsg="";
        String reqno;
        Timer timer = new Timer();
        /**
         * The context must be an Activity, or the cast throws ClassCastException. Every caller in
         * this class passes RequisitionApproval.this.
         */
        private approvecomplaint(Context context, String reqno) {
            myActivity = (Activity) context;
            this.reqno = reqno;
        }

        Activity myActivity;

        @Override
        protected String doInBackground(String... uri) {
            // The request form depends on the platform level. The doInBackground result is always
            // null, and the outcome travels only through the task's fields.
            String link = "";
            String requestUrl = url+"enggrequisitionapproved.jsp";
            String responseString = "";
            // N_MR1 is API 25, so API 26 and later send a GET with a query string. Older levels
            // send a POST with the same fields form-encoded through the Apache client.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    // The values are joined without encoding. The next step replaces only spaces,
                    // so a centcode of "A B" goes out as "A%20B", while other reserved characters
                    // are sent as they are.
                    link = requestUrl+"?centcode="+centcode+"&userid="+username+"&reqno="+reqno;
                    StringBuilder stringBuilder = new StringBuilder();
                    link = link.replaceAll(" ", "%20");
                    URL link1 = new URL(link);
                    HttpURLConnection urlConnection = (HttpURLConnection) link1.openConnection();

                    // HttpURLConnection throws here for an error status such as 404 or 500. The
                    // catch below then leaves responseString empty, and the JSON step turns that
                    // into the "Record Not Saved" message.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader ins = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(ins);
                    String line;
                    // readLine drops line breaks, so a body split over several lines is joined
                    // without separators. That is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    in.close();
                    in.close();
                    ins.close();
                    reader.close();
                    responseString = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centcode));
                    nameValuePairs.add(new BasicNameValuePair("userid", username));
                    nameValuePairs.add(new BasicNameValuePair("reqno", reqno));
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty or non-JSON body throws JSONException at the constructor, before
            // complaintupload is touched. It therefore stays null, and onPostExecute schedules no
            // reload.
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                complaintupload = false;
                ShowMsg= "";
                // A missing or null key keeps the false and empty defaults set just above, rather
                // than throwing.
                if(!jsonObject.isNull("RequisitionApproved")) {
                    complaintupload = jsonObject.getBoolean("RequisitionApproved");
                }
                if(!jsonObject.isNull("ShowMsg")) {
                    ShowMsg = jsonObject.getString("ShowMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ShowMsg = "Record Not Saved";
            }

            return null;
        }

        /**
         * The dialog cannot be dismissed by back or by touching outside it, so it stays up until
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(RequisitionApproval.this, R.style.MyTheme);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is shown if the activity is already finishing, for example after the user
            // left through the exit dialog while the request ran.
            if (isFinishing())return;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // The snackbar is anchored to the view R.id.scrollView in myActivity. Prefixing an
            // empty string turns ShowMsg into text even if it were null.
            Snackbar mSnackBar = Snackbar.make(myActivity.findViewById(R.id.scrollView), ""+ShowMsg, Snackbar.LENGTH_LONG);
            mSnackBar.setDuration(3000);
            mSnackBar.show();
            View mView = mSnackBar.getView();
            // snackbar_text is the text view inside the support library's snackbar. It is
            // recolored white here and centered on API 17 and later, where setTextAlignment
            // exists.
            TextView mTextView = mView.findViewById(R.id.snackbar_text);
            mTextView.setTextColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            mSnackBar.show();
            // complaintupload stays null when the response could not be parsed
            if(Boolean.TRUE.equals(complaintupload))
            {
                // The Timer runs its task on its own background thread, while AsyncTask.execute,
                // reached through fetchRequisitionList, has to be called on the UI thread.
                // runOnUiThread therefore moves the reload back there. The 2000 ms delay lets the
                // message show for two seconds before the screen is replaced.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                fetchRequisitionList();
                            }
                        });
                    }
                }, 2000);
            }



            super.onPostExecute(result);
        }
    }

    /**
     * Works like approvecomplaint but posts to the rejection endpoint and also sends the reject
     * reason. The reject button only starts it after checking that the reason is not empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class rejectcomplaint extends AsyncTask<String, String, String> {
        String ShowMsg="";
        Boolean complaintupload;
         String reqno;
        String disapprreason;
        Timer timer = new Timer();
        /**
         * disapprreason arrives already trimmed and non-empty from the reject button's listener.
         */
        private rejectcomplaint(Context context, String reqno, String disapprreason) {
            myActivity = (Activity) context;
            this.reqno = reqno;
            this.disapprreason = disapprreason;
        }

        Activity myActivity;

        @Override
        protected String doInBackground(String... uri) {
            String link = "";
            String requestUrl = url+"enggrequisitionrejected.jsp";
            String responseString = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    // Only the reason is URL-encoded. URLEncoder turns a space into "+", so "wrong
                    // part" is sent as "wrong+part", and the space replacement below no longer
                    // touches it. The other values keep the raw-join rule of the approve request.
                    link = requestUrl+"?centcode="+centcode+"&userid="+username+"&reqno="+reqno
                            +"&disapprreason="+URLEncoder.encode(disapprreason, "UTF-8");
                    StringBuilder stringBuilder = new StringBuilder();
                    link = link.replaceAll(" ", "%20");
                    URL link1 = new URL(link);
                    HttpURLConnection urlConnection = (HttpURLConnection) link1.openConnection();

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader ins = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(ins);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    in.close();
                    in.close();
                    ins.close();
                    reader.close();
                    responseString = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centcode));
                    nameValuePairs.add(new BasicNameValuePair("userid", username));
                    nameValuePairs.add(new BasicNameValuePair("reqno", reqno));
                    // In the POST branch the reason is passed raw, and UrlEncodedFormEntity
                    // encodes the whole form body.
                    nameValuePairs.add(new BasicNameValuePair("disapprreason", disapprreason));
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The rejection response is read through the same RequisitionApproved key as an
            // approval. Only a true value there triggers the delayed list reload below.
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                complaintupload = false;
                ShowMsg= "";
                if(!jsonObject.isNull("RequisitionApproved")) {
                    complaintupload = jsonObject.getBoolean("RequisitionApproved");
                }
                if(!jsonObject.isNull("ShowMsg")) {
                    ShowMsg = jsonObject.getString("ShowMsg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ShowMsg = "Record Not Saved";
            }

            return null;
        }

        /**
         * Blocks the screen with a non-cancelable dialog while the rejection is sent, just as the
         * approval does.
         */
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(RequisitionApproval.this, R.style.MyTheme);
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Returns before the dialog or snackbar is touched once the activity is finishing.
            if (isFinishing())return;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            Snackbar mSnackBar = Snackbar.make(myActivity.findViewById(R.id.scrollView), ""+ShowMsg, Snackbar.LENGTH_LONG);
            mSnackBar.setDuration(3000);
            mSnackBar.show();
            View mView = mSnackBar.getView();
            TextView mTextView = mView.findViewById(R.id.snackbar_text);
            mTextView.setTextColor(Color.WHITE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            mSnackBar.show();
            // complaintupload stays null when the response could not be parsed
            if(Boolean.TRUE.equals(complaintupload))
            {
                // The delayed reload runs on the Timer's thread and is posted back to the UI
                // thread, where the task must be started.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                fetchRequisitionList();
                            }
                        });
                    }
                }, 2000);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Asks for confirmation before sending the user to the home screen. The dialog cannot be
     * dismissed by back or by an outside tap, so only one of its two buttons closes it.
     */
    private void exitby() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Do you want to exit ?");
        alertDialogBuilder.setCancelable(false);
        // The "No" label sits on the positive button. Clicking it closes the dialog, and the only
        // extra effect is that the builder is marked cancelable.
        alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                alertDialogBuilder.setCancelable(true);
            }
        });
        // The "Yes" label sits on the negative button. It clears this activity's intent data,
        // launches the launcher home screen and finishes this activity.
        alertDialogBuilder.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                getIntent().setData(null);
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                RequisitionApproval.this.finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Builds the whole screen from static state: the action bar, the header fields and one block
     * of rows for each part. It then wires the four buttons. The Login and RequisitionList static
     * fields must already be filled before this activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requisition_approval);
        /**
         * getSupportActionBar() is to find our custom ActionBar.
         * By using it we can use custom layout. here we are using
         * action bar of type display custom and then using
         * setCustomView() we are setting our custom layout.
         *
         */
        ActionBar mActionBar = getSupportActionBar();
        // getSupportActionBar only returns non-null when the theme provides an action bar. The
        // custom layout R.layout.actionbar is inflated and set on it a few lines below.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#ef7f1b")));
        // setStatusBarColor exists only from API 21. The draws-system-bar-backgrounds flag has to
        // be set first for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);
        mActionBar.setCustomView(mCustomView);

        Button btnRefresh = findViewById(R.id.homebutton);
        Button exitby = findViewById(R.id.exit);
        Button approve = findViewById(R.id.approve);
        Button reject = findViewById(R.id.reject);
        LinearLayout layout = findViewById(R.id.layout_chart_main_item);
        EditText txtcompnumber = findViewById(R.id.txtcomp_num);
        EditText txtReqno = findViewById(R.id.txtReqNo);
        EditText txtreqDate = findViewById(R.id.txtreqdate);
        EditText txtCustomerName = findViewById(R.id.txtCustomerName);
        EditText txtMainItem= findViewById(R.id.txtMainItem);
        EditText txtwac= findViewById(R.id.txtwac);
        EditText txtshipto1= findViewById(R.id.txtShipTo1);
        EditText txtshipto2= findViewById(R.id.txtshipto2);
        EditText txtpayment= findViewById(R.id.txtpayment);
        EditText txtresponsible= findViewById(R.id.txtresponsible);
        EditText txtspremarks= findViewById(R.id.txtspremarks);
        EditText txtnarration1= findViewById(R.id.txtnarration1);
        EditText txtnarration2= findViewById(R.id.txtnarration2);
        EditText txtnarration3= findViewById(R.id.txtnarration3);
        EditText txtnarration4= findViewById(R.id.txtnarration4);
        EditText txtnarration5= findViewById(R.id.txtnarration5);
        EditText asiapporved= findViewById(R.id.asiapporved);
        EditText asiapporvedby= findViewById(R.id.asiapporvedby);
        EditText asiapporveddate= findViewById(R.id.asiapporveddate);
        EditText asiapporvedtime= findViewById(R.id.asiapporvedtime);
        rejectreason = findViewById(R.id.rejectreason);
        // The user id and center code are taken once here. Every request built by the tasks reuses
        // these copies.
        username = Login.userId;
        centcode = Login.centCode;
        url = "https://erp.example/mobileapp/";


        // The selected requisition's values come from static fields of RequisitionList, which must
        // have been set when the user picked a row there.
        requisitionno = RequisitionList.requisitionId;
        // partCount sizes the arrays below. Each RequisitionList.part* array must therefore hold
        // at least partCount non-null entries, or the loop throws ArrayIndexOutOfBoundsException
        // or NullPointerException.
        int partCount= RequisitionList.partCount;
        String numreqtxt = RequisitionList.requisitionCompNo ;
        String reqDatetxt=RequisitionList.requisitionDate;
        String customertxt=RequisitionList.requisitionCustName;
        String mainitemtxt=RequisitionList.requisitionMainItem;
        String wactxt=RequisitionList.requisitionWac;
        String shipto1txt=RequisitionList.requisitionShipTo1;
        String shipto2txt=RequisitionList.requisitionShipTo2;
        String paymenttxt=RequisitionList.requisitionPayment;
        String responsibletxt=RequisitionList.requisitionResponsible;
        String spremarkstxt=RequisitionList.requisitionSpecialRemarks;
        String narration1txt=RequisitionList.requisitionNarration1;
        String narration2txt=RequisitionList.requisitionNarration2;
        // The narration 3, 4 and 5 fields are filled from requisitionRemarks, requisitionEngineer
        // and requisitionPayment.
        String narration3txt=RequisitionList.requisitionRemarks;
        String narration4txt=RequisitionList.requisitionEngineer;
        String narration5txt=RequisitionList.requisitionPayment;
        String asiapprovedtxt=RequisitionList.requisitionAsiApproved;
        String asiapprovedBytxt=RequisitionList.requisitionApprovedBy;
        String asiapproveddatetxt=RequisitionList.requisitionApprovedDate;
        String asiapprovedtimetxt=RequisitionList.requisitionApprovedTime;
        String[] partNameArray = new String[partCount];
        String[] partQuantityArray = new String[partCount];
        String[] partRateArray = new String[partCount];
        String[] partBasicAmountArray = new String[partCount];
        String[] partDiscpArray = new String[partCount];
        String[] partTaxpArray = new String[partCount];
        String[] partTaxAmountArray = new String[partCount];
        String[] partAmtArray = new String[partCount];
        // For each part, the loop builds label and value views and appends them to
        // layout_chart_main_item. With partCount 0 no part rows are added.
        for(int i=0; i<partCount;i++)
        {
            // Labels are numbered from 1, so index 0 gets "Part Name 1", "Rate 1" and so on.
            String partName = "Part Name "+(i+1);
            String reqQuantity = "Requisition Quantity "+(i+1);
            String partRate = "Rate "+(i+1);
            String basicAmount = "Basic Amount "+(i+1);
            String partDiscp = "Discount% "+(i+1);
            String partDisc = "Taxable Amount "+(i+1);
            String partTaxp = "Taxable% "+(i+1);
            String partTaxAmount = "Amount "+(i+1);
            TextView tvPartName = new TextView(RequisitionApproval.this);
            TextView tvReqQty = new TextView(RequisitionApproval.this);
            TextView tvPartRate = new TextView(RequisitionApproval.this);
            TextView tvBasicAmount = new TextView(RequisitionApproval.this);
            TextView tvPartDiscp = new TextView(RequisitionApproval.this);
            TextView tvPartDisc = new TextView(RequisitionApproval.this);
            TextView tvPartTaxp = new TextView(RequisitionApproval.this);
            TextView tvPartTaxAmount = new TextView(RequisitionApproval.this);



            EditText edtPartName = new EditText(RequisitionApproval.this);
            EditText EdtReqQty = new EditText(RequisitionApproval.this);
            EditText edtPartRate = new EditText(RequisitionApproval.this);
            EditText edtBasicAmount = new EditText(RequisitionApproval.this);
            EditText edtPartDiscp = new EditText(RequisitionApproval.this);
            EditText edtPartDisc = new EditText(RequisitionApproval.this);
            EditText edtPartTaxp = new EditText(RequisitionApproval.this);
            EditText edtPartTaxAmount = new EditText(RequisitionApproval.this);


            // Every opening or closing square bracket in the value becomes a space, and the later
            // trim removes spaces only at the ends. "[Pump]" becomes " Pump " and is shown as
            // "Pump", while "A[1]" becomes "A 1 " and is shown as "A 1".
            partNameArray[i] = RequisitionList.partNames[i];
            String onlypartname = partNameArray[i];
            if(onlypartname.contains("["))
            {
                onlypartname = onlypartname.replace("["," ");
            }
            if(onlypartname.contains("]"))
            {
                onlypartname = onlypartname.replace("]"," ");
            }

            partQuantityArray[i] = RequisitionList.partRequestedQtys[i];
            String onlypartQuantity = partQuantityArray[i];
            if(onlypartQuantity.contains("["))
            {
                onlypartQuantity = onlypartQuantity.replace("["," ");
            }
            if(onlypartQuantity.contains("]"))
            {
                onlypartQuantity = onlypartQuantity.replace("]"," ");
            }

            partRateArray[i] = RequisitionList.partRates[i];
            String onlypartRate = partRateArray[i];
            if(onlypartRate.contains("["))
            {
                onlypartRate = onlypartRate.replace("["," ");
            }
            if(onlypartRate.contains("]"))
            {
                onlypartRate = onlypartRate.replace("]"," ");
            }

            partBasicAmountArray[i] = RequisitionList.partBasicAmounts[i];
            String onlypartbasicamount = partBasicAmountArray[i];
            if(onlypartbasicamount.contains("["))
            {
                onlypartbasicamount = onlypartbasicamount.replace("["," ");
            }
            if(onlypartbasicamount.contains("]"))
            {
                onlypartbasicamount = onlypartbasicamount.replace("]"," ");
            }

            partDiscpArray[i] = RequisitionList.partDiscountPercents[i];
            String onlypartDiscp = partDiscpArray[i];
            if(onlypartDiscp.contains("["))
            {
                onlypartDiscp = onlypartDiscp.replace("["," ");
            }
            if(onlypartDiscp.contains("]"))
            {
                onlypartDiscp = onlypartDiscp.replace("]"," ");
            }

            partTaxpArray[i] = RequisitionList.partTaxPercents[i];
            String onlypartTaxp = partTaxpArray[i];
            if(onlypartTaxp.contains("["))
            {
                onlypartTaxp = onlypartTaxp.replace("["," ");
            }
            if(onlypartTaxp.contains("]"))
            {
                onlypartTaxp = onlypartTaxp.replace("]"," ");
            }

            // The value for this row comes from partTaxableAmounts. It ends up in edtPartDisc,
            // under the "Taxable Amount" label.
            partTaxAmountArray[i] = RequisitionList.partTaxableAmounts[i];
            String onlypartTaxAmount = partTaxAmountArray[i];
            if(onlypartTaxAmount.contains("["))
            {
                onlypartTaxAmount = onlypartTaxAmount.replace("["," ");
            }
            if(onlypartTaxAmount.contains("]"))
            {
                onlypartTaxAmount = onlypartTaxAmount.replace("]"," ");
            }

            // The value for this row comes from partAmounts. It ends up in edtPartTaxAmount, which
            // carries the "Amount" label.
            partAmtArray[i] = RequisitionList.partAmounts[i];
            String onlypartAmt = partAmtArray[i];
            if(onlypartAmt.contains("["))
            {
                onlypartAmt = onlypartAmt.replace("["," ");
            }
            if(onlypartAmt.contains("]"))
            {
                onlypartAmt = onlypartAmt.replace("]"," ");
            }


            tvPartName.setText(partName);
            tvReqQty.setText(reqQuantity);
            tvPartRate.setText(partRate);
            tvBasicAmount.setText(basicAmount);
            tvPartDiscp.setText(partDiscp);
            tvPartDisc.setText(partDisc);
            tvPartTaxp.setText(partTaxp);
            tvPartTaxAmount.setText(partTaxAmount);

            // trim removes the spaces left where leading or trailing brackets were replaced.
            edtPartName.setText(onlypartname.trim());
            EdtReqQty.setText(onlypartQuantity.trim());
            edtPartRate.setText(onlypartRate.trim());
            edtBasicAmount.setText(onlypartbasicamount.trim());
            edtPartDiscp.setText(onlypartDiscp.trim());
            edtPartTaxp.setText(onlypartTaxp.trim());
            edtPartDisc.setText(onlypartTaxAmount.trim());
            edtPartTaxAmount.setText(onlypartAmt.trim());

            // Disabled fields show the values but cannot be edited, so this screen never changes a
            // part's data.
            edtPartName.setEnabled(false);
            EdtReqQty.setEnabled(false);
            edtPartRate.setEnabled(false);
            edtBasicAmount.setEnabled(false);
            edtPartDiscp.setEnabled(false);
            edtPartDisc.setEnabled(false);
            edtPartTaxp.setEnabled(false);
            edtPartTaxAmount.setEnabled(false);




            // Views are added in pairs, a label followed by its value. A part's rows come in this
            // fixed order, and parts follow one another in index order.
            layout.addView (tvPartName);
            layout.addView(edtPartName);
            layout.addView (tvReqQty);
            layout.addView(EdtReqQty);
            layout.addView (tvPartRate);
            layout.addView(edtPartRate);
            layout.addView (tvBasicAmount);
            layout.addView(edtBasicAmount);
            layout.addView (tvPartDiscp);
            layout.addView(edtPartDiscp);
            layout.addView (tvPartTaxp);
            layout.addView(edtPartTaxp);
            layout.addView (tvPartTaxAmount);
            layout.addView(edtPartTaxAmount);




        }

        // The header fields are filled directly from the static values read above, without the
        // bracket stripping used for the parts.
        txtcompnumber.setText(numreqtxt);
        txtReqno.setText(requisitionno);
        txtreqDate.setText(reqDatetxt);
        txtCustomerName.setText(customertxt);
        txtMainItem.setText(mainitemtxt);
        txtwac.setText(wactxt);
        txtshipto1.setText(shipto1txt);
        txtshipto2.setText(shipto2txt);
        txtpayment.setText(paymenttxt);
        txtresponsible.setText(responsibletxt);
        txtspremarks.setText(spremarkstxt);
        txtnarration1.setText(narration1txt);
        txtnarration2.setText(narration2txt);
        txtnarration3.setText(narration3txt);
        txtnarration4.setText(narration4txt);
        txtnarration5.setText(narration5txt);
        asiapporved.setText(asiapprovedtxt);
        asiapporvedby.setText(asiapprovedBytxt);
        asiapporveddate.setText(asiapproveddatetxt);
        asiapporvedtime.setText(asiapprovedtimetxt);


        // Every header field is disabled as well. The reject reason is the only input on the
        // screen the user can edit.
        txtcompnumber.setEnabled(false);
        txtReqno.setEnabled(false);
        txtreqDate.setEnabled(false);
        txtCustomerName.setEnabled(false);
        txtMainItem.setEnabled(false);
        txtwac.setEnabled(false);
        txtshipto1.setEnabled(false);
        txtshipto2.setEnabled(false);
        txtpayment.setEnabled(false);
        txtresponsible.setEnabled(false);
        txtspremarks.setEnabled(false);
        txtnarration1.setEnabled(false);
        txtnarration2.setEnabled(false);
        txtnarration3.setEnabled(false);
        txtnarration4.setEnabled(false);
        txtnarration5.setEnabled(false);
        asiapporved.setEnabled(false);
        asiapporvedby.setEnabled(false);
        asiapporveddate.setEnabled(false);
        asiapporvedtime.setEnabled(false);



        /**
         *
         * When btnRefresh is clicked the requisition list is
         * fetched again and shown in RequisitionList
         *
         * */
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            // Refresh follows the same path as the back button: it reloads the list and normally
            // leaves this screen.
            @Override
            public void onClick(View v) {
                {
                    fetchRequisitionList();
                }


            }
        });
        exitby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Asks whether to exit and, if so, goes to the home screen
                 *
                 * */
                exitby();
            }

        });
        // The current requisition number is passed into the task when the button is clicked. It is
        // not passed again when the task later runs.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Sends the approval of this requisition to the server
                 *
                 * */
                new approvecomplaint(RequisitionApproval.this, requisitionno).execute();

            }

        });
        // The reason is trimmed first, so input made only of spaces counts as empty and sends
        // nothing to the server.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Sends the rejection of this requisition with the entered
                 * reason to the server; the reason must not be empty
                 *
                 * */
                reason=rejectreason.getText().toString().trim();
                // An empty reason only shows a snackbar. No request is made and no progress dialog
                // appears.
                if(reason.length()==0)
                {
                    Snackbar mSnackBar = Snackbar.make(findViewById(R.id.scrollView),"Reject Reason found empty", Snackbar.LENGTH_LONG);
                    mSnackBar.setDuration(3000);
                    mSnackBar.show();
                    View mView = mSnackBar.getView();
                    TextView mTextView = mView.findViewById(R.id.snackbar_text);
                    mTextView.setTextColor(Color.WHITE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    mSnackBar.show();
                }
                else{
                    new rejectcomplaint(RequisitionApproval.this,requisitionno,reason).execute();
                }


            }

        });
    }
    /**
     * The only way the list is reloaded. It must be called on the UI thread, which is why the
     * delayed reloads post to runOnUiThread.
     */
    private void fetchRequisitionList() {
        new FetchRequisitionListTask(RequisitionApproval.this).execute();
    }
  /**
   * Fetches the current requisition list as a JSON array of objects and turns each one into an
   * EnquiryItem. If the list is not empty, it hands the items to RequisitionList and closes this
   * screen.
   */
  @SuppressLint("StaticFieldLeak")
    private class FetchRequisitionListTask extends AsyncTask<String, String, String> {


        /**
         * Only its length is ever used, as the item count. It stays null when the response cannot
         * be parsed as an array, and onPostExecute then does nothing beyond closing the dialog.
         */
        String[] Querylist;
        Activity currentActivity;
        /**
         * Filled on the background thread and read in onPostExecute once doInBackground has
         * returned, so the two threads never use it at the same time.
         */
        ArrayList<EnquiryItem> listArrayRequest = new ArrayList<EnquiryItem>();

        private FetchRequisitionListTask(Context context) {
            currentActivity = (Activity) context;
        }

        @Override
        protected String doInBackground(String... params) {

            String link = "";
            String requestUrl = url + "enggrequisitionshow.jsp";
            String responseString = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                try {
                    // flag and clickcount are sent as fixed zeros in both branches. This GET link
                    // is used without the space replacement the other requests apply.
                    link = requestUrl + "?flag=0&centcode="+centcode+"&userid="+username+"&clickcount=0";
                    StringBuilder stringBuilder = new StringBuilder();
                    URL link1 = new URL(link);
                    HttpURLConnection urlConnection = (HttpURLConnection) link1.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader ins = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(ins);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    in.close();
                    in.close();
                    ins.close();
                    reader.close();
                    responseString = stringBuilder.toString();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("centcode", centcode));
                    nameValuePairs.add(new BasicNameValuePair("userid", username));
                    nameValuePairs.add(new BasicNameValuePair("clickcount", "0"));
                    nameValuePairs.add(new BasicNameValuePair("flag", "0"));
                    requestUrl = requestUrl.replaceAll(" ", "%20");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(requestUrl);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the POST branch leaves an empty body. The JSONArray
                    // constructor then throws, and Querylist stays null.
                    responseString = "";
                }
            }
            try {
                // A response that is a JSON object or an empty string throws JSONException here,
                // so no items are added.
                JSONArray jsonArray = new JSONArray(responseString);
                int arrayLength = jsonArray.length();
                Querylist = new String[arrayLength];
                listArrayRequest.clear();
                if (arrayLength > 0) {
                    // This count is declared outside the item loop. An item without a PartCount
                    // key therefore reuses the count of the item before it, or 0 for the first
                    // item.
                    int partCount = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        EnquiryItem conn = new EnquiryItem();
                        // Each header key is copied only when it is present and not JSON null. A
                        // missing key leaves that EnquiryItem property as its default.
                        if (!jsonObject.isNull("ASIApprovedDate")) {
                            conn.setAsiApprovedDate(jsonObject.getString("ASIApprovedDate"));
                        }
                        if (!jsonObject.isNull("ASIApprovedTime")) {
                            conn.setAsiApprovedTime(jsonObject.getString("ASIApprovedTime"));
                        }
                        if (!jsonObject.isNull("ShipTo2")) {
                            conn.setShipTo2(jsonObject.getString("ShipTo2"));
                        }
                        if (!jsonObject.isNull("ShipTo1")) {
                            conn.setShipTo1(jsonObject.getString("ShipTo1"));
                        }
                        if (!jsonObject.isNull("Narration1")) {
                            conn.setNarration1(jsonObject.getString("Narration1"));
                        }
                        if (!jsonObject.isNull("Narration2")) {
                            conn.setNarration2(jsonObject.getString("Narration2"));
                        }
                        if (!jsonObject.isNull("Narration3")) {
                            conn.setNarration3(jsonObject.getString("Narration3"));
                        }
                        if (!jsonObject.isNull("Narration4")) {
                            conn.setNarration4(jsonObject.getString("Narration4"));
                        }
                        if (!jsonObject.isNull("Narration5")) {
                            conn.setNarration5(jsonObject.getString("Narration5"));
                        }
                        if (!jsonObject.isNull("ASIApprovedBY")) {
                            conn.setAsiApprovedBy(jsonObject.getString("ASIApprovedBY"));
                        }
                        if (!jsonObject.isNull("ASIApproved")) {
                            conn.setAsiApproved(jsonObject.getString("ASIApproved"));
                        }
                        if (!jsonObject.isNull("SpecialRemarks")) {
                            conn.setSpecialRemarks(jsonObject.getString("SpecialRemarks"));
                        }
                        if (!jsonObject.isNull("Engineer")) {
                            conn.setEngineer(jsonObject.getString("Engineer"));
                        }
                        if (!jsonObject.isNull("Remarks")) {
                            conn.setRemarks(jsonObject.getString("Remarks"));
                        }
                        if (!jsonObject.isNull("MainItemID")) {
                            conn.setMainItemId(jsonObject.getString("MainItemID"));
                        }
                        if (!jsonObject.isNull("MainItem")) {
                            conn.setMainItem(jsonObject.getString("MainItem"));
                        }
                        if (!jsonObject.isNull("Responsible")) {
                            conn.setResponsible(jsonObject.getString("Responsible"));
                        }
                        if (!jsonObject.isNull("CustCode")) {
                            conn.setCustCode(jsonObject.getString("CustCode"));
                        }
                        if (!jsonObject.isNull("ReqNo")) {
                            conn.setReqNo(jsonObject.getString("ReqNo"));
                        }
                        if (!jsonObject.isNull("CustName")) {
                            conn.setCustName(jsonObject.getString("CustName"));
                        }
                        if (!jsonObject.isNull("Payment")) {
                            conn.setPayment(jsonObject.getString("Payment"));
                        }
                        if (!jsonObject.isNull("CompNo")) {
                            conn.setCompNo(jsonObject.getString("CompNo"));
                        }
                        if (!jsonObject.isNull("SNo")) {
                            conn.setSerialNo(jsonObject.getString("SNo"));
                        }
                        if (!jsonObject.isNull("WAC")) {
                            conn.setWac(jsonObject.getString("WAC"));
                        }
                        if (!jsonObject.isNull("ReqDate")) {
                            conn.setReqDate(jsonObject.getString("ReqDate"));
                        }
                        if (!jsonObject.isNull("PartCount")) {
                            conn.setPartCount(jsonObject.getInt("PartCount"));
                            partCount = jsonObject.getInt("PartCount");
                        }
                        // The eleven per-part arrays are created fresh for each item and sized by
                        // the current partCount, so items never share arrays.
                        String[] partRate = new String[partCount];
                        String[] partDisc = new String[partCount];
                        String[] partTaxableAmount = new String[partCount];
                        String[] partName = new String[partCount];
                        String[] partTaxp = new String[partCount];
                        String[] partTaxAmount = new String[partCount];
                        String[] partAmount = new String[partCount];
                        String[] partBasicAmount = new String[partCount];
                        String[] partID = new String[partCount];
                        String[] partDiscp = new String[partCount];
                        String[] partReqQty = new String[partCount];



                        // Part keys are numbered from 1: j = 0 reads Rate1, PartName1 and so on.
                        // With PartCount 2 and keys Rate1 and Rate2, partRate ends up as {Rate1's
                        // value, Rate2's value}.
                        for (int j = 0; j < partCount; j++) {
                            // Each setter gets the array reference before slot j is written, and
                            // only when that key is present. A part field whose keys are all
                            // missing never reaches the item, and a missing key for one part
                            // leaves that slot null.
                            if (!jsonObject.isNull("Rate" + (j + 1))) {
                                conn.setRates(partRate);
                                String value = jsonObject.getString("Rate" + (j + 1));
                                partRate[j] = value;
                            }
                            if (!jsonObject.isNull("Disamt" + (j + 1))) {
                                conn.setDiscountAmounts(partDisc);
                                String value = jsonObject.getString("Disamt" + (j + 1));
                                partDisc[j] = value;
                            }
                            if (!jsonObject.isNull("TaxableAmt" + (j + 1))) {
                                conn.setTaxableAmounts(partTaxableAmount);
                                String value = jsonObject.getString("TaxableAmt" + (j + 1));
                                partTaxableAmount[j] = value;
                            }
                            if (!jsonObject.isNull("PartName" + (j + 1))) {
                                conn.setPartNames(partName);
                                String value = jsonObject.getString("PartName" + (j + 1));
                                partName[j] = value;
                            }
                            if (!jsonObject.isNull("Taxper" + (j + 1))) {
                                conn.setTaxPercents(partTaxp);
                                String value = jsonObject.getString("Taxper" + (j + 1));
                                partTaxp[j] = value;
                            }
                            if (!jsonObject.isNull("Taxamt" + (j + 1))) {
                                conn.setTaxAmounts(partTaxAmount);
                                String value = jsonObject.getString("Taxamt" + (j + 1));
                                partTaxAmount[j] = value;
                            }
                            if (!jsonObject.isNull("Amount" + (j + 1))) {
                                conn.setAmounts(partAmount);
                                String value = jsonObject.getString("Amount" + (j + 1));
                                partAmount[j] = value;
                            }
                            if (!jsonObject.isNull("BasicAmt" + (j + 1))) {
                                conn.setBasicAmounts(partBasicAmount);
                                String value = jsonObject.getString("BasicAmt" + (j + 1));
                                partBasicAmount[j] = value;
                            }
                            if (!jsonObject.isNull("PartID" + (j + 1))) {
                                conn.setPartIds(partID);
                                String value = jsonObject.getString("PartID" + (j + 1));
                                partID[j] = value;
                            }
                            if (!jsonObject.isNull("Disper" + (j + 1))) {
                                conn.setDiscountPercents(partDiscp);
                                String value = jsonObject.getString("Disper" + (j + 1));
                                partDiscp[j] = value;
                            }
                            if (!jsonObject.isNull("ReqQty" + (j + 1))) {
                                conn.setRequestedQtys(partReqQty);
                                String value = jsonObject.getString("ReqQty" + (j + 1));
                                partReqQty[j] = value;
                            }
                        }
                        // The item is added even if it has no part data at all.
                        listArrayRequest.add(conn);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isFinishing()) return;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // A null Querylist means the response was not a JSON array. In that case no message is
            // shown and the user stays on this screen.
            if (Querylist != null ) {
                try {
                    if (Querylist.length > 0) {
                        // ArrayList is passed as a Serializable extra, so EnquiryItem has to be
                        // Serializable for the intent to be delivered. Finishing here means this
                        // screen is not left below RequisitionList.
                        Intent i = new Intent(RequisitionApproval.this, RequisitionList.class);
                        i.putExtra("arraylist", listArrayRequest);
                        startActivity(i);
                        RequisitionApproval.this.finish();
                    } else {
                        // An empty array from the server keeps the user on this screen and says
                        // so.
                        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.scrollView), "Sorry No Requisition List found", Snackbar.LENGTH_LONG);
                        mSnackBar.setDuration(3000);
                        mSnackBar.show();
                        View mView = mSnackBar.getView();
                        TextView mTextView = mView.findViewById(R.id.snackbar_text);
                        mTextView.setTextColor(Color.WHITE);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        mSnackBar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // Unlike the approve and reject dialogs, this one can be cancelled with back.
            // Cancelling only hides it, and onPostExecute still runs and may navigate away.
            progress = new ProgressDialog(RequisitionApproval.this, R.style.MyTheme);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setProgress(0);
            progress.setIndeterminate(false);
            progress.setCancelable(true);
            progress.setMax(110);
            progress.show();
        }
    }
}
