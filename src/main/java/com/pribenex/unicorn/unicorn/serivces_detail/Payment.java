/*
 * Records a customer payment in cash, by cheque or both, for a customer chosen earlier, and sends
 * it with the device location to a server. onCreate takes the user, centre and customer from
 * static fields of Login and Search_Enquiry. It wires checkboxes that set paymentMode and lock or
 * unlock input fields, and registers for passive location updates that fill latitude, longitude
 * and location. Three AsyncTasks send requests the same way: above API N_MR1 they send a GET with
 * query parameters through HttpURLConnection, and below that a form POST through the Apache
 * client. Each task parses the JSON reply into activity fields that its onPostExecute reads, and
 * the search and complaint tasks hand complaintList on to the next screen.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

import network.NetworkChecker;
import model.EnquiryItem;
import android.support.v4.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so onCreate can register this activity directly for passive location
 * updates; the GoogleApiClient callback methods have empty bodies.
 */
public class Payment extends android.support.v7.app.AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Set in onCreate; each task appends its endpoint file name to it to build the request URL.
	 */
	private String baseUrl = "";
	private String userId = "";
	private String centCode = "";
	private String action;
	private String showMessage;
	/**
	 * Captured from searchEdit in SearchCustomerTask.onPreExecute on the UI thread, so
	 * doInBackground never reads the view.
	 */
	private String searchText = "";
	
	private EditText searchEdit;
	private EditText custCodeEdit,custNameEdit,clinicNameEdit,mobileEdit,towardsEdit,cashEdit;
	private EditText chequeAmountEdit,chequeNoEdit,chequeDateEdit,drawnBankEdit;
	/**
	 * Copied from Search_Enquiry's static selection in onCreate and shown in read-only fields.
	 */
	private String enquiryCustName = "";
	private String enquiryClinicName = null;
	private String enquiryMobile = null;
	/**
	 * The request values below are snapshots taken from the input fields when submit is pressed;
	 * SavePaymentTask reads them later on its background thread.
	 */
	private String custCode = null,requestUrl = null,cashAmount = null,chequeAmount = null;
	/**
	 * paymentMode is "cash", "cheque" or "both" while the matching box is checked, and "" after it
	 * is unchecked; it stays null until a box is first clicked, and submit refuses both null and
	 * "".
	 */
	private String towards = null,paymentMode = null,chequeNo = null,drawnBank = null,chequeDate = null;
	/**
	 * Formatted dd-MM-yyyy in onCreate and used as the default cheque date.
	 */
	private String todayDate = "";
	private CheckBox cashCheckBox,chequeCheckBox,bothCheckBox;
	/**
	 * Written by SavePaymentTask's background thread and read in its onPostExecute to choose
	 * between the saved and not-saved messages.
	 */
	private boolean paymentSaved = false;
	/**
	 * Only their lengths are used, as the row count of the last search or complaint reply; they
	 * stay null until a reply parses, and a null value makes onPostExecute skip both navigation
	 * and messages.
	 */
	private String[] searchResults,complaintResults;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it and dismissProgress closes
	 * whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private Button submitButton,searchButton,homeButton,exitButton,mobileButton;
	
	private ImageButton chequeDateButton;

	private LocationManager locationManager;
	private LocationRequest locationRequest;
	/**
	 * Stay 0.0 until a location reaches onLocationChanged; sent as they are with the payment.
	 */
	private double latitude,longitude;
	private List<Address> addresses = new ArrayList<Address>();
	/**
	 * The first three lines of the geocoded address joined by commas; stays "" while no address
	 * has been found.
	 */
	private String location = "";
	private Geocoder geocoder;
	/**
	 * Last known passive fix read in onCreate; may be null when the device has none.
	 */
	private Location lastLocation;
	/**
	 * Cleared and refilled by both SearchCustomerTask and ComplaintListTask, then passed in the
	 * Intent to the next screen.
	 */
	private final ArrayList<EnquiryItem> complaintList = new ArrayList<EnquiryItem>();
	/**
	 * Runs the delayed reload and navigation tasks on its own background thread, not the UI
	 * thread.
	 */
	private final Timer timer = new Timer();
	/**
	 * Captured at onCreate time and used only as the starting date of the cheque date picker.
	 */
	private Calendar calendar;

	/**
	 * Shows a non-cancelable confirmation dialog; the button labelled "Yes" sends the user to the
	 * home screen and finishes this activity, while "No" only closes the dialog.
	 */
	private void showExitDialog()
	{
		 android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to exit ?");
		builder.setCancelable(false);
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int idd) {
				builder.setCancelable(true);
			}

		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				getIntent().setData(null);
				// ACTION_MAIN with CATEGORY_HOME opens the launcher, so the app moves to the
				// background before finish removes this screen.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Called after a successful save; deletes every entry in the app cache directory except one
	 * named "lib", and logs each deletion.
	 */
	private void clearAppCache() {
		final String TAG = "TAG";
		File appDir = getCacheDir();
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteRecursive(new File(appDir, s));
					Log.i(TAG, "**************** File /data/data/APP_PACKAGE/cache/" + s + " DELETED *******************");
				}
			}
		}
	}
	
	
	/**
	 * Builds a high-accuracy LocationRequest and keeps it in locationRequest; the interval values
	 * are in milliseconds.
	 */
	private void setupLocationRequest()
	{
		locationRequest = new LocationRequest();
		locationRequest.setInterval(1L);
		locationRequest.setFastestInterval(1000L);
		// high accuracy priority
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	}
	
	/**
	 * Used by the home button, the back key and the reload after a save, so each of these leads to
	 * the complaint list screen instead of plain back navigation.
	 */
	private void loadComplaints()
	{
		new Payment.ComplaintListTask(Payment.this).execute();
	}

	/**
	 * Depth-first delete: children go first because File.delete cannot remove a non-empty
	 * directory, and a plain file is deleted directly. It returns false at the first child that
	 * fails, leaving the rest of that directory in place.
	 */
	private static boolean deleteRecursive(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (String child : children)
			{
				boolean success = deleteRecursive(new File(dir, child));
				if (!success)
					return false;
			}
		}
		return dir.delete();
	}
	
	/**
	 * Guards against a dialog that was never created or is already closed; called from every
	 * task's onPostExecute and from onDestroy.
	 */
	private void dismissProgress()
	{
		if(progressDialog != null && progressDialog.isShowing())
	    {
			progressDialog.dismiss();
	    }
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

	}

	/**
	 * Recomputes coordinates and address from lastLocation; a null lastLocation or a missing
	 * geocoder throws inside onLocationChanged, and the exception is caught and printed here, so
	 * the old values remain. Called only before a "both" payment is saved.
	 */
	private void refreshLocation()
	{
		try
		{
			onLocationChanged(lastLocation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
	}

	/**
	 * Stores the coordinates, then reverse-geocodes them asking for at most one address. When the
	 * geocoder throws IOException or returns no address, the previous location text is kept.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				this.location = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	/**
	 * Makes the snackbar text white and, from API 17 where text alignment exists, centered, then
	 * shows it.
	 */
	private void styleSnackbar(Snackbar snackbar)
	{
		TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		snackbar.show();
	}
	
	/**
	 * Returns true only when both checks report disabled: the first queries the passive provider,
	 * the second the network provider. A provider check that throws counts as disabled because its
	 * flag stays false.
	 */
	private boolean isGpsDisabled()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try
		 {
			 gps_enabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		// exceptions will be thrown if provider is not permitted.
		 try
		 {
			 network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		if(!gps_enabled && !network_enabled)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Starts the upload of the payment fields that submit has just captured.
	 */
	private void savePayment()
	{
		new Payment.SavePaymentTask(Payment.this).execute();
	}
	/**
	 * Inner, non-static class so the background code can read and write the activity's fields
	 * directly; the lint suppression covers the activity reference this implies.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SavePaymentTask extends AsyncTask<String,String,String>
	{
		
		/**
		 * Casts the context to Activity, so passing a non-Activity Context throws
		 * ClassCastException.
		 */
		private SavePaymentTask(Context context)
		{
			Activity activity = (Activity) context;
		}
		
		/**
		 * Sends the captured payment fields and the current location, then parses the reply into
		 * paymentSaved and showMessage; it always returns null because results travel through
		 * fields.
		 */
		@Override
		protected String doInBackground(String... userdata)
		{
			String result = "";  
		    action = "";
		    action = "save";
		    requestUrl = "";
		    requestUrl = baseUrl + "paymentreceived_direct.jsp";
		    try
			{
		    	// API levels above N_MR1 get a GET with every value URL-encoded in the query
		    	// string; older levels get a form-encoded POST to the same URL.
		    	if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
				{
		    		// Latitude and longitude are appended as plain doubles, for example 12.5;
		    		// paymentMode is non-null here because submit rejects null before starting
		    		// this task.
		    		requestUrl+="?centcode="+URLEncoder.encode(centCode, "UTF-8")+"&custcode="+URLEncoder.encode(custCode, "UTF-8")+"&userid="+URLEncoder.encode(userId, "UTF-8")+"&cashamount="+URLEncoder.encode(cashAmount, "UTF-8")+"&chequeamount="+URLEncoder.encode(chequeAmount, "UTF-8")+"&towards="+URLEncoder.encode(towards, "UTF-8")+"&paymentmode="+URLEncoder.encode(paymentMode, "UTF-8")+"&chequeno="+URLEncoder.encode(chequeNo, "UTF-8")+"&chequedate="+URLEncoder.encode(chequeDate, "UTF-8")+"&drawnbank="+URLEncoder.encode(drawnBank, "UTF-8")+"&latitude="+latitude+"&longitude="+longitude+"&location="+URLEncoder.encode(location, "UTF-8");
		    		StringBuilder sb = new StringBuilder();
		    		// URLEncoder already turns spaces into '+', so this replacement can only
		    		// affect unencoded parts such as the base URL.
		    		requestUrl = requestUrl.replaceAll(" ", "%20");
		    		
		    		URL url = new URL(requestUrl);

		    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    		BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
		    		final InputStreamReader isr = new InputStreamReader(bis);
		    		final BufferedReader br = new BufferedReader(isr);
	    		
		    		String line;
		    		// readLine drops line breaks, so the body is joined into one line; this does
		    		// not change how the JSON parses.
		    		while ((line = br.readLine()) != null ) {
		    			sb.append(line);
		    		}

		    		bis.close();
		    		bis.close();
		    		isr.close();
		    		br.close();

		    		result = sb.toString();
		    		conn.disconnect();
				}
		    	else
		    	{
		    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    		nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
		    		nameValuePairs.add(new BasicNameValuePair("userid", userId));
		    		nameValuePairs.add(new BasicNameValuePair("custcode", custCode));
		    		nameValuePairs.add(new BasicNameValuePair("cashamount", cashAmount));
		    		nameValuePairs.add(new BasicNameValuePair("chequeamount", chequeAmount));
		    		nameValuePairs.add(new BasicNameValuePair("towards", towards));
		    		nameValuePairs.add(new BasicNameValuePair("paymentmode", paymentMode));
		    		nameValuePairs.add(new BasicNameValuePair("chequeno", chequeNo));
		    		nameValuePairs.add(new BasicNameValuePair("chequedate", chequeDate));
		    		nameValuePairs.add(new BasicNameValuePair("drawnbank", drawnBank));
		    		nameValuePairs.add(new BasicNameValuePair("latitude",latitude+""));
		    		nameValuePairs.add(new BasicNameValuePair("longitude",longitude+""));
			    		
		    		// location is never null here, because it starts as "" and is only replaced by
		    		// a concatenated address.
		    		nameValuePairs.add(new BasicNameValuePair("location",location+""));
		    		
		    		requestUrl = requestUrl.replaceAll(" ", "%20");
		    		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();

		    		HttpPost httpPost = new HttpPost(requestUrl);
		    		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    		org.apache.http.HttpResponse response = httpClient.execute(httpPost);
		    		HttpEntity resEntity = response.getEntity();
		    		result = EntityUtils.toString(resEntity);
		    	}
			}
			catch (Exception e){
				e.printStackTrace();
			}

			try
			{
				// Expects a JSON object; a missing or null "PaymentSave" leaves paymentSaved false
				// and a missing "ShowMsg" leaves showMessage "". org.json's getBoolean also
				// accepts the strings "true" and "false".
				JSONObject jsonresponse = new JSONObject(result);
				showMessage = "";
				paymentSaved = false;
				if (!jsonresponse.isNull("PaymentSave"))
				{
					paymentSaved = jsonresponse.getBoolean("PaymentSave");
				}
				if(!jsonresponse.isNull("ShowMsg"))
				{
					showMessage = jsonresponse.getString("ShowMsg");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		    return null;
		}
		@Override
		protected void onPostExecute(String msg)
		{
			// Skips all UI work once the activity is finishing, so no view or dialog of a closing
			// screen is touched.
			if(isFinishing())
			{
				return;
			}
			dismissProgress();
			if (paymentSaved == true)
			{
				Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),"Record Saved", Snackbar.LENGTH_LONG);
				snackbar.setDuration(2000).show();
				styleSnackbar(snackbar);
				// Disabled after success so the same payment cannot be sent twice from this
				// screen.
				submitButton.setEnabled(false);
				clearAppCache();
				// After 1000 ms the complaint list is loaded; runOnUiThread is needed because
				// TimerTask runs on the Timer's thread, while an AsyncTask must be started from
				// the main thread.
				timer.schedule(new TimerTask(){
					public void run(){
						runOnUiThread(new Runnable() {
							public void run() {
								new Payment.ComplaintListTask(Payment.this).execute();
							}
						});
					}
				}, 1000);
			}
			else
			{
					Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "Record Not Saved", Snackbar.LENGTH_LONG);
					snackbar.setDuration(4000).show();
					styleSnackbar(snackbar);
			}
			super.onPostExecute(msg);
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; the non-cancelable dialog blocks input
			// until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(Payment.this,R.style.MyTheme);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

	}
	 
	private void searchCustomers()
	{
		new Payment.SearchCustomerTask(Payment.this).execute();
	}
	
	/**
	 * Does not call super, so back never simply closes the screen; it loads complaints, and
	 * ComplaintListTask then navigates.
	 */
	@Override
	public void onBackPressed()
	{
		loadComplaints();
	}
	
	/**
	 * Routes the hardware back key to onBackPressed and consumes the event so the default handling
	 * does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private android.app.DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * The listener only touches chequeDateEdit when a date is picked, which is after onCreate has
	 * assigned that field.
	 */
	public Payment() 
	{
		dateSetListener = new android.app.DatePickerDialog.OnDateSetListener() 
		{
			@Override
			@SuppressLint("SetTextI18n")
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) 
	        {
				// monthOfYear is zero-based, hence +1; day and month are not zero-padded as in
				// todayDate, so day 5 with month index 2 gives "5-3-" followed by the year.
				chequeDateEdit.setText(dayOfMonth+ "-" + (monthOfYear+1) + "-" + year);
	        }
	    };
	}
	
	/**
	 * Order matters: setContentView must run before any findViewById, and the static selections
	 * from Login and Search_Enquiry must be copied before they are written into the fields below.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(mCustomView);
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		  {
			  Window window = getWindow();
			  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			  window.setStatusBarColor(Color.BLACK);
		  }
		  // Reads whatever Login holds in its static fields when this screen opens.
		  userId="";
		  userId = Login.userId;
		  centCode="";
		  centCode = Login.centCode;
		  enquiryCustName ="";
		  enquiryCustName = Search_Enquiry.selectedSledName;
		  enquiryClinicName ="";
		  enquiryClinicName = Search_Enquiry.selectedClinicName;
		  enquiryMobile = "";
		  enquiryMobile = Search_Enquiry.selectedMobile;
		  custCode="";
		  custCode = Search_Enquiry.selectedSledCode;
		  // Endpoint names such as paymentreceived_direct.jsp are appended to this base in each
		  // task.
		  baseUrl ="https://erp.example/mobileapp/";
		  searchEdit = findViewById(R.id.edttxtSearch);
		  custCodeEdit = findViewById(R.id.edttxtCustCode);
		  custNameEdit = findViewById(R.id.edttxtCustName);
		  clinicNameEdit = findViewById(R.id.edttxtClinicName);
		  mobileEdit = findViewById(R.id.edttxtMobile);
		  towardsEdit = findViewById(R.id.edttxtPaymentTowards);
		  cashEdit = findViewById(R.id.edttxtCash);
		  
		  chequeAmountEdit = findViewById(R.id.edttxtChequeAmt);
		  chequeDateEdit = findViewById(R.id.edttxtChequeDate);
		  chequeNoEdit = findViewById(R.id.edttxtChequeNo);
		  drawnBankEdit= findViewById(R.id.edttxtDrawnBank);
		  chequeDateButton = findViewById(R.id.imgBtnCheqDate);
		  
		  
		  cashCheckBox = findViewById(R.id.chkBtnCash);
		  chequeCheckBox= findViewById(R.id.chkBtnCheque);
		  bothCheckBox = findViewById(R.id.chkBtnBoth);
		  
		  searchButton = findViewById(R.id.btnSearch);
		  submitButton = findViewById(R.id.btnSubmit);
		  
		  homeButton = findViewById(R.id.homebutton);
		  exitButton = findViewById(R.id.exit);
		  mobileButton = findViewById(R.id.mobileNo);
		  
		  
		  custCodeEdit.setText(custCode);
		  custNameEdit.setText(enquiryCustName);
		  clinicNameEdit.setText(enquiryClinicName);
		  mobileEdit.setText(enquiryMobile);
		  
		  // Customer fields are display-only; the cheque date starts disabled so it is normally
		  // set through the picker button, though unchecking cash enables it again.
		  custCodeEdit.setEnabled(false);
		  custNameEdit.setEnabled(false);
		  clinicNameEdit.setEnabled(false);
		  mobileEdit.setEnabled(false);
		  chequeDateEdit.setEnabled(false);
		  
		  
		  // The pattern pads day and month to two digits and uses the default locale.
		  SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy");
		  todayDate = sd.format(new Date());
		  
		  calendar = Calendar.getInstance();

		  calendar.get(Calendar.DAY_OF_MONTH);
		  calendar.get(Calendar.MONTH);
		  calendar.get(Calendar.YEAR);

		

		  // The cheque date defaults to today until the picker or a checkbox changes it.
		  chequeDateEdit.setText(todayDate);
		            
		  homeButton.setOnClickListener(new OnClickListener()
		  {
			@Override
			public void onClick(View homeView)
			{
				loadComplaints();
			}  
	      });
		  
		  exitButton.setOnClickListener(new OnClickListener()
		  {
				@Override
				public void onClick(View exitview)
				{
					showExitDialog();
					
				}  
		      });
		  // An empty box is rejected here, but whitespace-only text passes this check and is
		  // trimmed to "" in SearchCustomerTask.onPreExecute.
		  searchButton.setOnClickListener(new OnClickListener()
		  {
			  
			@Override
			public void onClick(View v)
			{
				if(searchEdit.getText().toString().length()==0)
				{
					Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),"Please Input Searching Element", Snackbar.LENGTH_LONG);
					snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
				}
				else
				{
					try 
					{
						searchCustomers();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		  });
		  
		  // While cash is checked, the other two boxes and all cheque inputs are disabled and the
		  // cheque inputs cleared, so only one mode can be active. Unchecking enables them again
		  // and restores today's date.
		  cashCheckBox.setOnClickListener(new OnClickListener()
		  {
			  public void onClick(View v)
			  {
				  if(cashCheckBox.isChecked())
				  {
					  paymentMode = "cash";
					  chequeAmountEdit.setEnabled(false);
					  chequeNoEdit.setEnabled(false);
					  chequeDateEdit.setEnabled(false);
					  drawnBankEdit.setEnabled(false);
					  chequeCheckBox.setEnabled(false);
					  bothCheckBox.setEnabled(false);
					  chequeDateButton.setEnabled(false);
					  chequeDateEdit.setText("");
					  chequeAmountEdit.setText("");
					  chequeNoEdit.setText("");
					  drawnBankEdit.setText("");
				  }
				  else
				  {
					  paymentMode = "";
					  chequeAmountEdit.setEnabled(true);
					  chequeNoEdit.setEnabled(true);
					  chequeDateEdit.setEnabled(true);
					  drawnBankEdit.setEnabled(true);
					  chequeCheckBox.setEnabled(true);
					  bothCheckBox.setEnabled(true);
					  chequeDateButton.setEnabled(true);
					  chequeDateEdit.setText(todayDate);
				  }
			  }
		  });
		  
		 
		  // Checking cheque disables cash entry and the other boxes and clears the cash amount;
		  // unchecking restores them but leaves the cheque date empty.
		  chequeCheckBox.setOnClickListener(new OnClickListener()
		  {
			  public void onClick(View v)
			  {
				  if(chequeCheckBox.isChecked())
				  {
					  paymentMode = "cheque";
					  cashEdit.setEnabled(false);
					  cashCheckBox.setEnabled(false);
					  bothCheckBox.setEnabled(false);
					  chequeDateButton.setEnabled(true);
					  cashEdit.setText("");
					  chequeDateEdit.setText(todayDate);
				  }
				  else
				  {
					  paymentMode = "";
					  cashEdit.setEnabled(true);
					  cashCheckBox.setEnabled(true);
					  bothCheckBox.setEnabled(true);
					  chequeDateButton.setEnabled(false);
					  chequeDateEdit.setText("");
				  }
			  }
		  });
		  
			 
		  // "both" enables every amount and cheque input and locks the other two boxes; unchecking
		  // only unlocks the boxes and leaves the fields as they are.
		  bothCheckBox.setOnClickListener(new OnClickListener()
		  {
			  public void onClick(View v)
			  {
				  if(bothCheckBox.isChecked())
				  {
					  paymentMode = "both";
					  chequeAmountEdit.setEnabled(true);
					  chequeNoEdit.setEnabled(true);
					  chequeDateEdit.setEnabled(true);
					  drawnBankEdit.setEnabled(true);
					  cashEdit.setEnabled(true);
					  chequeDateButton.setEnabled(true);
					  cashCheckBox.setEnabled(false);
					  chequeCheckBox.setEnabled(false);
					  chequeDateEdit.setText(todayDate);
				  }
				  else
				  {
					  paymentMode = "";
					  cashCheckBox.setEnabled(true);
					  chequeCheckBox.setEnabled(true);
					  chequeDateButton.setEnabled(false);
				  }
			  }
		  });
		  
		  chequeDateButton.setOnClickListener(new OnClickListener()
		  {
		      @Override
		    public void onClick(View v)
		     {
		              // Uses the activity's managed dialog mechanism: id 0 is created once by
		              // onCreateDialog and then reused on later calls.
		              showDialog(0);

		      }
		    });
		  
		  
		  
		  // Copies every input trimmed, then validates in order: connectivity, location providers,
		  // the towards text, payment mode, then the fields the checked mode needs. The first
		  // failure shows a snackbar and returns; savePayment runs only when all checks pass.
		  submitButton.setOnClickListener(new OnClickListener()
		  {
			  @Override
			  
			public void onClick(View paymtView)
			{
				cashAmount = "";
				cashAmount = cashEdit.getText().toString().trim();
				
				chequeAmount = "";
				chequeAmount = chequeAmountEdit.getText().toString().trim();
				
				chequeNo = "";
				chequeNo = chequeNoEdit.getText().toString().trim();
				
				chequeDate = "";
				chequeDate = chequeDateEdit.getText().toString().trim();
				
				drawnBank = "";
				drawnBank = drawnBankEdit.getText().toString().trim();
				
				towards = "";
				towards = towardsEdit.getText().toString().trim();
				
				NetworkChecker networkChecker = NetworkChecker.getInstance(Payment.this);
				Snackbar snackbar;
	    		if(!networkChecker.isConnected())
        	    {
	    			snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
	    			snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
					return;
        	    }
				
				if(isGpsDisabled() == true)
				{
					snackbar = Snackbar.make(findViewById(R.id.scrollView), "Sorry...GPS DISABLED", Snackbar.LENGTH_LONG);
					snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
					return;
				}
				
				// towards is already trimmed, so whitespace-only text is refused as empty.
				if(towards.equalsIgnoreCase("")||towards.length()==0)
				{
					snackbar = Snackbar.make(findViewById(R.id.scrollView), "Fill in Payment towards ", Snackbar.LENGTH_LONG);
					snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
					return;
				}
				
				if(paymentMode == null || paymentMode.equalsIgnoreCase(""))
				{
					snackbar = Snackbar.make(findViewById(R.id.scrollView), "Select Mode of Payment", Snackbar.LENGTH_LONG);
					snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
					return;
				}
				
				// The checked box decides which fields are required; the checkbox handlers keep at
				// most one box checked at a time.
				if(cashCheckBox.isChecked())
				{
					 if(cashAmount.length()==0)
					 {
						 snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Amount", Snackbar.LENGTH_LONG);
						 snackbar.setDuration(3000).show();
						 styleSnackbar(snackbar);
						 return;
					 }
					 else
					 {
						 // Only cash-only payments are capped: 5000 passes while 5001 is refused;
						 // the "both" branch has no such limit.
						 if(Integer.parseInt(cashAmount)>5000)
						 {
							 snackbar = Snackbar.make(findViewById(R.id.scrollView), "Cash Amount should less than or equal to 5000", Snackbar.LENGTH_LONG);
							 snackbar.setDuration(3000).show();
							 styleSnackbar(snackbar);
							 return;
						 }
					 }
				}
				 else if(chequeCheckBox.isChecked())
				 {
					 // Cheque mode needs all four cheque fields to be non-empty after trimming.
					 if(chequeAmount.length()==0||chequeNo.length()==0||chequeDate.length()==0||drawnBank.length()==0)
					 {
						 snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Cheque Details", Snackbar.LENGTH_LONG);
						 snackbar.setDuration(3000).show();
						 styleSnackbar(snackbar);
						 return;
					 }
				 }
				 else if(bothCheckBox.isChecked())
				 {
					 if(cashAmount.length()==0||chequeAmount.length()==0||chequeNo.length()==0||chequeDate.length()==0||drawnBank.length()==0)
					 {
						 snackbar = Snackbar.make(findViewById(R.id.scrollView), "Please Fill in the Mandatory Fields", Snackbar.LENGTH_LONG);
						 snackbar.setDuration(3000).show();
						 styleSnackbar(snackbar);
						 return;
					 }
					// Only the "both" branch recomputes the location from lastLocation before
					// saving; the other modes send whatever the listener last stored.
					refreshLocation();
				 }
				 else
				 {
					 return;
				 }
				 
				 savePayment();
			}  
	      });

		  // ACTION_DIAL opens the dialer with the number filled in without placing the call;
		  // returning false leaves the long press unconsumed.
		  mobileButton.setOnLongClickListener(new OnLongClickListener()
		  {
			  @Override
			  public boolean onLongClick(View v)
			  {
				  String number = mobileEdit.getText().toString().trim();
					String dialNumber = "tel:"+number;
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(dialNumber));
					startActivity(intent);

					return false;
			  }
		  });
		  setupLocationRequest();
		
		 //create an instance of Google API client.
	        new GoogleApiClient.Builder(this)
	                .addApi(com.google.android.gms.location.LocationServices.API)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .build();
		 
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
            locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
            try {
            	// Continues only when fine or coarse location is granted; otherwise onCreate
            	// returns here, so there are no updates, geocoder stays null and coordinates stay
            	// 0.0.
            	if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED)
            	{
            		// no location permission granted
            		return;
	        }
                     // The passive provider delivers only fixes that other requests produce, at
                     // most every 1000 ms and after 1 m of movement; callbacks come through this
                     // thread's Looper.
                     locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 1.0f,this);
			lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			// Created after registration, but callbacks cannot arrive before onCreate returns
			// because they are delivered on this same main thread.
			geocoder = new Geocoder(this, Locale.getDefault());
            } 
            
            catch (Exception e) 
            {
                e.printStackTrace();
            }
		  
      }
    
	/**
	 * Any dialog id gets a date picker opened at the date captured in calendar during onCreate.
	 */
	@Override
	protected android.app.Dialog onCreateDialog(int id)
	{
		return new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Closing the progress dialog before destruction avoids a leaked-window error if a task is
	 * still running.
	 */
	@Override
    protected void onDestroy()
    {
		dismissProgress();
        super.onDestroy();
    }
    
	
	/**
	 * Searches customers by the entered text; on matches it opens Search_Enquiry with the results
	 * and finishes this screen.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SearchCustomerTask extends AsyncTask<String,String,String>
	{
		public SearchCustomerTask(Context context)
		{
			Activity activity = (Activity) context;
		}
		
		@Override
		protected String doInBackground(String... userdata)
		{
			String result = "";
			// This local variable hides the requestUrl field, so a search never overwrites the
			// payment request URL.
			String requestUrl = baseUrl + "searchcustomer.jsp";
			try
			{
				if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
				{
					// clickcount is always sent as "1", and the search text is URL-encoded like
					// the other values.
					requestUrl += "?centcode="+URLEncoder.encode(centCode, "UTF-8")+"&userid="+URLEncoder.encode(userId, "UTF-8")+"&searchtxt="+URLEncoder.encode(searchText, "UTF-8") +"&clickcount=1";
					StringBuilder sb = new StringBuilder();
					
					requestUrl = requestUrl.replaceAll(" ", "%20");
					URL url = new URL(requestUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
					final InputStreamReader isr = new InputStreamReader(bis);
					final BufferedReader br =  new BufferedReader(isr);
					String line;
					while ((line = br.readLine()) != null ) 
					{
						sb.append(line);
					}

					bis.close();
					bis.close();
					isr.close();
					br.close();
					result = sb.toString();
					conn.disconnect();
				}
				else
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("searchtxt", searchText));
					nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));
					requestUrl = requestUrl.replaceAll(" ", "%20");
					org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(requestUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					org.apache.http.HttpResponse response = httpClient.execute(httpPost);
					HttpEntity resEntity = response.getEntity();
					result = EntityUtils.toString(resEntity);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			 try
			 {
		    	// Expects a JSON array of customer objects, and each key is copied into an
		    	// EnquiryItem only when present and non-null. complaintList is cleared before
		    	// parsing, so an empty reply leaves it empty. If parsing fails, searchResults
		    	// keeps its earlier value, which is null on the first search.
		    	JSONArray jsonArray = new JSONArray(result);
	 			int size = jsonArray.length();
	 			searchResults = new String[size];

	 			complaintList.clear();
		    	if(jsonArray.length()>0)
		    	{
		    		
		    		JSONObject jObject;
						
	 				for (int i=0; i<jsonArray.length(); i++)
					{
	 					jObject  = jsonArray.getJSONObject(i);
	 					
	 					EnquiryItem customer = new EnquiryItem();
				    	
				    	if(!jObject.isNull("SledCode"))
				    	{
				    		customer.setSledCode(jObject.getString("SledCode"));
				    	}	
	 					if(!jObject.isNull("SledName"))
	 					{
	 						customer.setSledName(jObject.getString("SledName"));
	 					}
	 					if(!jObject.isNull("ClinicName"))
	 					{
	 						customer.setClinicName(jObject.getString("ClinicName"));
	 					}
	 					if(!jObject.isNull("Mobile1"))
	 					{
	 						customer.setMobile1(jObject.getString("Mobile1"));
	 					}
	 					if(!jObject.isNull("City"))
	 					{
	 						customer.setCity(jObject.getString("City"));
	 					}
	 					if(!jObject.isNull("State"))
	 					{
	 						customer.setState(jObject.getString("State"));
	 					}
	 					if(!jObject.isNull("Branch"))
	 					{
	 						customer.setBranch(jObject.getString("Branch"));
	 					}
	 					if(!jObject.isNull("Area"))
	 					{
	 						customer.setArea(jObject.getString("Area"));
	 					}
	 					if(!jObject.isNull("AddLine1"))
	 					{
	 						customer.setAddLine1(jObject.getString("AddLine1"));
	 					}
	 					if(!jObject.isNull("AddLine2"))
	 					{
	 						customer.setAddLine2(jObject.getString("AddLine2"));
	 					}
	 					if(!jObject.isNull("AddLine3"))
	 					{
	 						customer.setAddLine3(jObject.getString("AddLine3"));
	 					}
	 					if(!jObject.isNull("Email"))
	 					{
	 						customer.setEmail(jObject.getString("Email"));
	 					}
	 					if(!jObject.isNull("Mobile2"))
	 					{
	 						customer.setMobile2(jObject.getString("Mobile2"));
	 					}
	 					if(!jObject.isNull("Tinno"))
	 					{
	 						customer.setTinNo(jObject.getString("Tinno"));
	 					}
	 					if(!jObject.isNull("Pin"))
	 					{
	 						customer.setPin(jObject.getString("Pin"));
	 					}
	 					if(!jObject.isNull("Panno"))
	 					{
	 						customer.setPanNo(jObject.getString("Panno"));
	 					}
	 					if(!jObject.isNull("Website"))
	 					{
	 						customer.setWebsite(jObject.getString("Website"));
	 					}
	 					if(!jObject.isNull("Fax"))
	 					{
	 						customer.setFax(jObject.getString("Fax"));
	 					}
	 					if(!jObject.isNull("Phone1"))
	 					{
	 						customer.setPhone1(jObject.getString("Phone1"));
	 					}
	 					if(!jObject.isNull("Phone2"))
	 					{
	 						customer.setPhone2(jObject.getString("Phone2"));
	 					}
	 					if(!jObject.isNull("AcctCode"))
	 					{
	 						customer.setAcctCode(jObject.getString("AcctCode"));
	 					}
	 					complaintList.add(customer);
					}
	 				
					}
		    }catch (JSONException e)
            {
				e.printStackTrace();
			}
		    return null;
        }
		@Override
		protected void onPostExecute(String msg)
		{
			if(isFinishing())
			{
				return;
			}
			dismissProgress();
			// null means the reply could not be parsed and only the dialog is closed; a positive
			// length opens Search_Enquiry with the list, ids, flag "5" and the search text; 0
			// shows "No Record Found".
			if(searchResults != null)
			{
				if(searchResults.length > 0)
				{
					Intent nextActivity = new Intent(Payment.this,Search_Enquiry.class);
					nextActivity.putExtra("arraylist", complaintList);
					nextActivity.putExtra("code", userId);
					nextActivity.putExtra("centcode", centCode);
					nextActivity.putExtra("flag", "5");
					nextActivity.putExtra("search", searchText);
					startActivity(nextActivity);
					finish();
				}
				else
				{
					Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),"No Record Found", Snackbar.LENGTH_LONG);
					snackbar.setDuration(3000).show();
					styleSnackbar(snackbar);
				}
			}
			super.onPostExecute(msg);
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(Payment.this,R.style.MyTheme);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Reads the search text on the UI thread so doInBackground sees a fixed value.
			searchText = searchEdit.getText().toString().trim();
		}
	}
	
	/**
	 * Loads the complaint list for this user and centre with flag 0, then always heads to
	 * CustomerComplaintDetail when the reply parses.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ComplaintListTask extends AsyncTask<String,String,String>
	{
		private ComplaintListTask(Context context)
		{
			Activity activity = (Activity) context;
		}
		@Override
		protected String doInBackground(String... userdata)
		{
			String result = "";
			String requestUrl = baseUrl + "enggcomplaint.jsp";
			try
			{
				
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
				{
					requestUrl+="?flag=0&centcode="+centCode+"&userid="+userId+"&clickcount=1";
					StringBuilder sb = new StringBuilder();
					URL url = new URL(requestUrl);

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
					final InputStreamReader isr = new InputStreamReader(bis);
					final BufferedReader br =  new BufferedReader(isr);
					String line;
					while ((line = br.readLine()) != null ) 
					{
						sb.append(line);
					}
					bis.close();
					bis.close();
					isr.close();
					br.close();
					result = sb.toString();
					conn.disconnect();
				}
				else
				{

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "0"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("clickcount", "1"));
					requestUrl = requestUrl.replaceAll(" ", "%20");
					org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(requestUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					org.apache.http.HttpResponse response = httpClient.execute(httpPost);
					HttpEntity resEntity = response.getEntity();
					result = EntityUtils.toString(resEntity);
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			try
			 {
		    	// Same mapping pattern as the customer search, but with complaint keys;
		    	// complaintResults only carries the row count to onPostExecute.
		    	JSONArray jsonArray = new JSONArray(result);
	 			int size = jsonArray.length();
	 			complaintResults = new String[size];

	 			complaintList.clear();
		    	if(jsonArray.length()>0)
		    	{
		    		JSONObject jObject;
				
	 				for (int i=0; i<jsonArray.length(); i++)
					{
	 					jObject  = jsonArray.getJSONObject(i);
	 					
	 					EnquiryItem customer = new EnquiryItem();
				    	
	 					if(!jObject.isNull("CompDate"))
	 					{
	 						customer.setCompDate(jObject.getString("CompDate"));
	 					}	
	 					if(!jObject.isNull("Compunsn"))
	 					{
	 						customer.setCompUnsn(jObject.getString("Compunsn"));
	 					}
	 					if(!jObject.isNull("CompNo"))
	 					{
	 						customer.setCompNo(jObject.getString("CompNo"));
	 					}
	 					if(!jObject.isNull("CustName"))
	 					{
	 						customer.setCustName(jObject.getString("CustName"));
	 					}
	 					if(!jObject.isNull("City"))
	 					{
	 						customer.setCity(jObject.getString("City"));
	 					}
	 					if(!jObject.isNull("State"))
	 					{
	 						customer.setState(jObject.getString("State"));
	 					}
	 					if(!jObject.isNull("ContactPerson"))
	 					{
	 						customer.setContactPerson(jObject.getString("ContactPerson"));
	 					}
	 					if(!jObject.isNull("ContactPersonMobile"))
	 					{
	 						customer.setContactPersonMobile(jObject.getString("ContactPersonMobile"));
	 					}
	 					if(!jObject.isNull("Mobile"))
	 					{
	 						customer.setMobile(jObject.getString("Mobile"));
	 					}
	 					if(!jObject.isNull("Mobile2"))
	 					{
	 						customer.setMobile2(jObject.getString("Mobile2"));
	 					}
	 					if(!jObject.isNull("OffPh1"))
	 					{
	 						customer.setOffPh1(jObject.getString("OffPh1"));
	 					}
	 					if(!jObject.isNull("OffPh2"))
	 					{
	 						customer.setOffPh2(jObject.getString("OffPh2"));
	 					}
	 					if(!jObject.isNull("ItemName"))
	 					{
	 						customer.setItemName(jObject.getString("ItemName"));
	 					}
	 					if(!jObject.isNull("SHead"))
	 					{
	 						customer.setSHead(jObject.getString("SHead"));
	 					}
	 					if(!jObject.isNull("Complaint"))
	 					{
	 						customer.setComplaint(jObject.getString("Complaint"));
	 					}
	 					if(!jObject.isNull("CompType"))
	 					{
	 						customer.setCompType(jObject.getString("CompType"));
	 					}
	 					if(!jObject.isNull("CustCode"))
	 					{
	 						customer.setCustCode(jObject.getString("CustCode"));
	 					}
	 					if(!jObject.isNull("Itid"))
	 					{
	 						customer.setItId(jObject.getString("Itid"));
	 					}
	 					if(!jObject.isNull("CompAmount"))
	 					{
	 						customer.setCompAmount(jObject.getString("CompAmount"));
	 					}
	 					
	 					complaintList.add(customer);
					}
					}
		    }catch (JSONException e)
            {
				e.printStackTrace();
			}
		    return null;
        }
		@Override
		protected void onPostExecute(String msg)
		{
			if(isFinishing())
			{
				return;
			}
			dismissProgress();
			// A non-empty list opens the detail screen at once. An empty list shows a message,
			// then opens the same screen with the empty list after 2000 ms. A null result, from a
			// failed parse, leaves the user on this screen.
			if(complaintResults != null)
			{
				try
				{
					if(complaintResults.length > 0)
					{
						Intent nextActivity = new Intent(Payment.this,CustomerComplaintDetail.class);
						nextActivity.putExtra("arraylist", complaintList);
						startActivity(nextActivity);
						finish();

					}
					else
					{
						Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),"Sorry No record FOUND", Snackbar.LENGTH_LONG);
						snackbar.setDuration(3000).show();
						styleSnackbar(snackbar);
						timer.schedule(new TimerTask(){
							public void run(){
								// The Timer thread has no Looper, so one is prepared before
								// starting the activity from that thread.
								if(Looper.myLooper() == null)
								{
									Looper.prepare();
								}
								Intent nextActivity = new Intent(Payment.this,CustomerComplaintDetail.class);
								nextActivity.putExtra("arraylist", complaintList);
								startActivity(nextActivity);
								finish();
							}
						}, 2000);
					}

				}
				catch(Exception exce)
				{
					exce.printStackTrace();
				}
				
			}
			super.onPostExecute(msg);
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(Payment.this,R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			// Unlike the other tasks, this dialog can be cancelled, but cancelling only hides it:
			// the task keeps running and still navigates when it finishes.
			progressDialog.setCancelable(true);
			progressDialog.setMax(110);
			progressDialog.show();
		}
	}
	
	
}
