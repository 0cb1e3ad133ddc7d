/*
 * Runs a service engineer's dashboard for one selected complaint: a grid of six tiles either opens
 * another screen, saves a check-in with the device's current position, or marks the visit done on
 * the server. Three AsyncTasks call JSP endpoints under baseUrl. On newer Android versions they
 * send a GET with a query string; on older ones they send a form-encoded POST through the Apache
 * client. Each task leaves its outcome in activity fields that its onPostExecute then reads.
 * Network-provider location updates fill latitude, longitude and locationText, which the check-in
 * request sends. Finishing a visit, or declining to, reloads the complaint list; when the list has
 * entries, it goes to CustomerComplaintDetail and this screen closes.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import app.adapter.MenuAdapter;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

public class ServicesDashboard extends AppCompatActivity implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Tiles shown in the grid. onItemClick picks an action by comparing each tile's title text,
	 * ignoring case, so a title changed here must also be changed in that handler.
	 */
	private final ArrayList<EnquiryItem> menuItems = new ArrayList<EnquiryItem>();
	private GridView gridView;
	private MenuAdapter menuAdapter;
	
	/**
	 * Outcome of the last check-in request. VisitDetailSaveTask resets these on its background
	 * thread and fills them from the VisitDetailSave and ShowMsg keys.
	 */
	private boolean visitSaved;
	private Geocoder geocoder;
	private String  visitMessage;
	private LocationManager  locationManager;
	/**
	 * Sized to the entry count of the last complaint-list reply that parsed; only its length is
	 * used, and its elements stay null. It stays null until a reply parses as a JSON array, and
	 * while it is null onPostExecute neither navigates nor retries.
	 */
	private String[] complaintArray;
	/**
	 * Empty until onCreate copies them from the static fields of Login and
	 * CustomerComplaintDetail.
	 */
	private String userId = "";
	private String centerCode = "";
	/**
	 * selectedCompUnsn is sent by the check-in request; selectedComplaintNo is sent by the
	 * visit-done request and shown in its dialog.
	 */
	private String selectedCompUnsn = "";
	private String selectedComplaintNo = "";
	private String baseUrl = "";
	private LocationRequest locationRequest = null;
	/**
	 * Most recent fix: first from getLastKnownLocation in onCreate, then from each update. It is
	 * null when the permission check returns early or the provider has no cached fix.
	 */
	private Location lastLocation;
	private ProgressDialog progressDialog;
	/**
	 * Both stay 0.0 until a fix is processed, so a check-in made before any fix sends 0.0 for
	 * each.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Stays empty until a geocoder lookup returns an address, and keeps its previous value when a
	 * later lookup finds none.
	 */
	private String locationText = "";
	private String visitDoneMessage = "";
	/**
	 * Never changed in the shown code, so every complaint-list request sends clickcount=1.
	 */
	private int clickCount = 1;
	/**
	 * Written by VisitDoneTask in doInBackground and read in its onPostExecute; AsyncTask runs
	 * these two steps in that order.
	 */
	private boolean visitDone = false;
	/**
	 * Cleared and refilled on each successful parse, then passed to the detail screen through the
	 * Serializable overload of putExtra.
	 */
	private final ArrayList<EnquiryItem> complaintList = new ArrayList<EnquiryItem>();
	/**
	 * One timer serves every delayed reload. onDestroy cancels it so pending reloads do not run
	 * after the activity is gone.
	 */
	private final Timer timer = new Timer();
	private List<Address> addresses = new ArrayList<Address>();

	/**
	 * Interval values are in milliseconds: setInterval gets 1 and setFastestInterval gets 1000.
	 */
	private void setupLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(1);
		locationRequest.setFastestInterval(1 * 1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
 
	@SuppressLint("StaticFieldLeak")
	private class ComplaintListTask extends AsyncTask<String, String, String> {

		private ComplaintListTask(Context context) {

		}

		@Override
		protected String doInBackground(String... param) {

			String complaintUrl = baseUrl + "enggcomplaint.jsp";
			String result = "";

			try {
				// Versions above N_MR1 send a GET through HttpURLConnection with the parameters in
				// the query string. Older versions send the same four parameters as a form-encoded
				// POST body through DefaultHttpClient.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
					String finalUrl = complaintUrl + "?flag=0&centcode="
							+ centerCode + "&userid=" + userId + "&clickcount="
							+ clickCount;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(finalUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					InputStream in = urlConnection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(in);

					InputStreamReader isr = new InputStreamReader(bis);

					BufferedReader br = new BufferedReader(isr);
					String line;
					// readLine strips line breaks, so the body is joined into one line, which does
					// not affect JSON parsing.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					bis.close();
					bis.close();
					isr.close();
					br.close();
					result = sb.toString();
					urlConnection.disconnect();
				} else {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						params.add(new BasicNameValuePair("flag", "0"));
						params.add(new BasicNameValuePair("centcode",
								centerCode));
						params.add(new BasicNameValuePair("userid", userId));
						params.add(new BasicNameValuePair("clickcount",
								clickCount + ""));

						// Only the base URL and endpoint name are in this string, since the
						// parameters travel in the POST body.
						complaintUrl = complaintUrl.replaceAll(" ", "%20");
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(complaintUrl);
						httpPost.setEntity(new UrlEncodedFormEntity(params));
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						result = EntityUtils.toString(httpEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parsing data from json following in background.
			try {
				// An empty or non-JSON reply throws here, before complaintArray is reassigned.
				// complaintArray then keeps its value from an earlier run, or stays null, and
				// onPostExecute acts on that stale length.
				JSONArray jsonArray = new JSONArray(result);
				complaintArray = new String[jsonArray.length()];
				complaintList.clear();
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						EnquiryItem enquiryItem = new EnquiryItem();

						// Each key is copied only when present and not JSON null. Missing keys
						// leave whatever EnquiryItem holds by default.
						if (!jsonObject.isNull("CompDate")) {
							enquiryItem.setCompDate(jsonObject.getString("CompDate"));
						}

						if (!jsonObject.isNull("Compunsn")) {
							enquiryItem.setCompUnsn(jsonObject.getString("Compunsn"));
						}

						if (!jsonObject.isNull("CompNo")) {
							enquiryItem.setCompNo(jsonObject.getString("CompNo"));
						}

						if (!jsonObject.isNull("CustName")) {
							enquiryItem.setCustName(jsonObject.getString("CustName"));
						}

						if (!jsonObject.isNull("City")) {
							enquiryItem.setCity(jsonObject.getString("City"));
						}

						if (!jsonObject.isNull("State")) {
							enquiryItem.setState(jsonObject.getString("State"));
						}

						if (!jsonObject.isNull("ContactPerson")) {
							enquiryItem.setContactPerson(jsonObject
									.getString("ContactPerson"));
						}

						if (!jsonObject.isNull("ContactPersonMobile")) {
							enquiryItem.setContactPersonMobile(jsonObject
									.getString("ContactPersonMobile"));
						}

						if (!jsonObject.isNull("Mobile")) {
							enquiryItem.setMobile(jsonObject.getString("Mobile"));
						}

						if (!jsonObject.isNull("Mobile2")) {
							enquiryItem.setMobile2(jsonObject.getString("Mobile2"));
						}

						if (!jsonObject.isNull("OffPh1")) {
							enquiryItem.setOffPh1(jsonObject.getString("OffPh1"));
						}

						if (!jsonObject.isNull("OffPh2")) {
							enquiryItem.setOffPh2(jsonObject.getString("OffPh2"));
						}

						if (!jsonObject.isNull("ItemName")) {
							enquiryItem.setItemName(jsonObject.getString("ItemName"));
						}

						if (!jsonObject.isNull("SHead")) {
							enquiryItem.setSHead(jsonObject.getString("SHead"));
						}

						if (!jsonObject.isNull("Complaint")) {
							enquiryItem.setComplaint(jsonObject.getString("Complaint"));
						}

						if (!jsonObject.isNull("CompType")) {
							enquiryItem.setCompType(jsonObject.getString("CompType"));
						}

						if (!jsonObject.isNull("CustCode")) {
							enquiryItem.setCustCode(jsonObject.getString("CustCode"));
						}

						if (!jsonObject.isNull("Itid")) {
							enquiryItem.setItId(jsonObject.getString("Itid"));
						}

						if (!jsonObject.isNull("ExcRate")) {
							enquiryItem.setExcRate(jsonObject.getString("ExcRate"));
						}

						if (!jsonObject.isNull("InclRate")) {
							enquiryItem.setInclRate(jsonObject.getString("InclRate"));
						}

						if (!jsonObject.isNull("CompAmount")) {
							enquiryItem.setCompAmount(jsonObject.getString("CompAmount"));
						}

						complaintList.add(enquiryItem);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Cancelable, so back dismisses the spinner; dismissing it does not stop the request.
			progressDialog = new ProgressDialog(ServicesDashboard.this,
					R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(110);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work once the activity is closing, because the request can finish after
			// the user has left.
			if (!isFinishing()) {

				dismissProgress();

				if (complaintArray != null) {
					try {

						// Example: a reply with two objects gives length 2, so both items go to
						// CustomerComplaintDetail and this screen finishes. A reply of [] gives
						// length 0, so a message shows and the task runs again after 2500 ms; this
						// repeats about every 2.5 s while the list stays empty and the activity is
						// alive.
						if (complaintArray.length > 0) {

							Intent i = new Intent(ServicesDashboard.this,
									CustomerComplaintDetail.class);
							i.putExtra("arraylist", complaintList);
							startActivity(i);
							finish();
						} else {

							// This branch anchors the snackbar on R.id.scrollView, while
							// VisitDoneTask uses R.id.linearLayout.
							LinearLayout rootView = findViewById(R.id.scrollView);
							final Snackbar snackBar = Snackbar.make(rootView,
									"Sorry No record FOUND", Snackbar.LENGTH_LONG);
							snackBar.setDuration(3000);
							snackBar.show();
							styleSnackbar(snackBar);

							// The timer fires on its own thread, so runOnUiThread moves the new
							// task's execute call back to the main thread, where AsyncTask
							// requires it.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											new ComplaintListTask(ServicesDashboard.this)
													.execute();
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

	}

	/**
	 * Saves a check-in (flag=2) for the complaint unsn given at construction. It sends the
	 * latitude, longitude and address text as they stand when doInBackground reads them.
	 */
	private class VisitDetailSaveTask extends AsyncTask<String, String, String> {
		String complaintUnsn = "";
		private VisitDetailSaveTask(Context context, String complaintUnsn) {
			Activity activity = (Activity) context;
			this.complaintUnsn = complaintUnsn;
		}

		@Override
		protected String doInBackground(String... param) {

			String saveVisitUrl = baseUrl + "visitdetailsave.jsp";
			String result = "";

			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

					// Only the address text is URL-encoded as UTF-8; the other values are appended
					// as they are.
					String finalUrl = saveVisitUrl + "?flag=2&centcode="
							+ centerCode + "&comp_un_sn=" + complaintUnsn
							+ "&latitude=" + latitude + "&longitude="
							+ longitude + "&location=" + URLEncoder.encode(locationText, "UTF-8");
					StringBuilder sb = new StringBuilder();
					// URLEncoder has already turned spaces in the address into '+', so this
					// replacement only affects the other parts of the URL.
					finalUrl = finalUrl.replaceAll(" ", "%20");
					URL url = new URL(finalUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					InputStream in = urlConnection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(in);

					InputStreamReader isr = new InputStreamReader(bis);

					BufferedReader br = new BufferedReader(isr);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					bis.close();
					bis.close();
					isr.close();
					br.close();
					result = sb.toString();
					urlConnection.disconnect();
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("flag", "2"));
					params.add(new BasicNameValuePair("centcode", centerCode));
					params.add(new BasicNameValuePair("comp_un_sn",
							complaintUnsn));
					// String concatenation uses Double.toString, so a latitude of 12.5 is sent as
					// "12.5", and 0.0 before any fix.
					params.add(new BasicNameValuePair("latitude", "" + latitude));
					params.add(new BasicNameValuePair("longitude", "" + longitude));
					params.add(new BasicNameValuePair("location", "" + locationText));

					saveVisitUrl = saveVisitUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(saveVisitUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parsing data from json following in background.
			try {

				// If this parse fails, the resets below are skipped and visitSaved and
				// visitMessage keep their values from the previous request.
				JSONObject jsonObject = new JSONObject(result);

				visitMessage = "";
				visitSaved = false;

				if (!jsonObject.isNull("VisitDetailSave")) {
					visitSaved = jsonObject.getBoolean("VisitDetailSave");
				}

				if (!jsonObject.isNull("ShowMsg")) {
					visitMessage = jsonObject.getString("ShowMsg");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			progressDialog = new ProgressDialog(ServicesDashboard.this, R.style.MyTheme);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing()) {

				// Only closes the dialog; the saved flag and server message stay in their fields.
				dismissProgress();

				super.onPostExecute(result);
			}
		}

	}

	@SuppressLint("StaticFieldLeak")
	private class VisitDoneTask extends AsyncTask<String, String, String> {

		private VisitDoneTask(Context context) {

		}

		@Override
		protected String doInBackground(String... param) {
			String visitDoneUrl = baseUrl + "visitdone.jsp";
			String result = "";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
					String finalUrl = visitDoneUrl + "?centcode="
							+ centerCode + "&userid=" + userId + "&compno="
							+ selectedComplaintNo;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(finalUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					InputStream in = urlConnection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(in);

					InputStreamReader isr = new InputStreamReader(bis);

					BufferedReader br = new BufferedReader(isr);
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}

					bis.close();
					bis.close();
					isr.close();
					br.close();
					result = sb.toString();
					urlConnection.disconnect();
				} else {

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("centcode", centerCode));
					params.add(new BasicNameValuePair("userid", userId));
					params.add(new BasicNameValuePair("compno",
							selectedComplaintNo));

					visitDoneUrl = visitDoneUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(visitDoneUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				// On a network failure result stays empty, so the JSON parse below throws before
				// the resets. The "No INTERNET CONNECTIVITY" text therefore survives and is what
				// the snackbar shows.
				e.printStackTrace();
				visitDone = false;
				visitDoneMessage = "No INTERNET CONNECTIVITY";
			}

			// Parsing data from json following in background.
			try {
				JSONObject jsonObject = new JSONObject(result);

				// Reached only when the reply parses. For example,
				// {"VisitDone":true,"ShowMsg":"Saved"} sets visitDone true and the message to
				// "Saved"; a reply with neither key gives false and an empty snackbar.
				visitDoneMessage = "";
				visitDone = false;

				if (!jsonObject.isNull("VisitDone")) {
					visitDone = jsonObject.getBoolean("VisitDone");
				}

				if (!jsonObject.isNull("ShowMsg")) {
					visitDoneMessage = jsonObject.getString("ShowMsg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ServicesDashboard.this, R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(110);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing()) {

				dismissProgress();

				// On success the message shows for 3 s and the complaint list reloads after 50 ms,
				// which may open the detail screen and finish this one. On failure the message
				// shows for 4 s and the user stays here.
				if (visitDone == true) {

					LinearLayout rootView = findViewById(R.id.linearLayout);
					final Snackbar snackBar = Snackbar.make(rootView, ""
							+ visitDoneMessage, Snackbar.LENGTH_LONG);
					snackBar.setDuration(3000);
					snackBar.show();
					styleSnackbar(snackBar);

					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									new ComplaintListTask(ServicesDashboard.this)
											.execute();
								}
							});
						}
					}, 50);

				} else {
					LinearLayout rootView = findViewById(R.id.linearLayout);
					final Snackbar snackBar = Snackbar.make(rootView, ""
							+ visitDoneMessage, Snackbar.LENGTH_LONG);
					snackBar.setDuration(4000);
					snackBar.show();
					styleSnackbar(snackBar);

				}
				super.onPostExecute(result);
			}
		}

	}
 

	/**
	 * Builds the dashboard, copies the session values it needs from static fields, wires the tiles
	 * to their actions, and registers for network location updates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_udl_dash);

		// Used without a null check, so the theme must supply a support action bar.
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#ef7f1b")));
		View v = getLayoutInflater().inflate(R.layout.actionbar, null);

		actionBar.setCustomView(v);

		// The status bar colour can only be set from Lollipop on, so older versions keep the
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getWindow().setStatusBarColor(Color.BLACK);
		}

		// Both the home button and the back key open the visit-done dialog instead of navigating
		// directly.
		Button homebutton = findViewById(R.id.homebutton);
		Button exit = findViewById(R.id.exit);

		homebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showVisitDoneDialog();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});

		// These static fields must be set before this activity starts; an empty selected complaint
		// would be sent as an empty parameter.
		userId = Login.userId;
		centerCode = Login.centCode;
		selectedCompUnsn = CustomerComplaintDetail.selectedCompUnsn;
		selectedComplaintNo = CustomerComplaintDetail.selectedComplaintNo;
		// All three tasks append their endpoint names to this base.
		baseUrl = "https://erp.example/mobileapp/";

		gridView = findViewById(R.id.gridView);

		menuItems.add(new EnquiryItem(R.drawable.ic_check_circle_black_24dp,
				"Check In"));

		menuItems.add(new EnquiryItem(R.mipmap.visit_detail,
				"Visit Detail"));

		menuItems.add(new EnquiryItem(R.mipmap.allotment,
				"Requisition"));

		menuItems.add(new EnquiryItem(R.mipmap.feedback,
				"Payment Received"));

		menuItems.add(new EnquiryItem(
				R.drawable.ic_cloud_upload_black_24dp, "Upload Image"));

		menuItems.add(new EnquiryItem(R.mipmap.follow_up,
				"Visit Done"));

		menuAdapter = new MenuAdapter(this, menuItems);
		gridView.setAdapter(menuAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View view,
					final int position, final long item) {

				EnquiryItem enquiryItem = menuItems.get(position);

				if (enquiryItem.getTitle().equalsIgnoreCase("Visit Detail")) {

					Intent i = new Intent(ServicesDashboard.this,
							VisitDetail.class);
					startActivity(i);
				} else if (enquiryItem.getTitle().equalsIgnoreCase("Requisition")) {

					Intent i = new Intent(ServicesDashboard.this,
							Requisition.class);
					startActivity(i);
				} else if (enquiryItem.getTitle().equalsIgnoreCase(
						"Payment Received")) {

					Intent i = new Intent(ServicesDashboard.this,
							PaymentReceived.class);
					startActivity(i);
				} else if (enquiryItem.getTitle().equalsIgnoreCase(
						"Upload Image")) {
					Intent i = new Intent(ServicesDashboard.this,
							UploadImage.class);
					startActivity(i);
				} else if (enquiryItem.getTitle().equalsIgnoreCase(
						"Visit Done")) {
					showVisitDoneDialog();
				} else if (enquiryItem.getTitle().equalsIgnoreCase(
						"Check In")) {
					// Reprocesses the last fix so the fields are fresh before the save task reads
					// them on its background thread.
					updateLocation();
					
					new VisitDetailSaveTask(ServicesDashboard.this,
							selectedCompUnsn).execute();
				}
			}
		});

		setupLocationRequest();

		new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		try {
			// Without either location permission, no updates are registered, and lastLocation and
			// geocoder stay null. A check-in then sends 0.0 coordinates and an empty or earlier
			// address, because updateLocation swallows the resulting exception.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			// Requests an update at most every 1000 ms or after 1 m of movement. Callbacks arrive
			// on the main thread because the request is made from it.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 1.0f, this);
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Created only after permission is confirmed; onLocationChanged depends on it being
			// non-null.
			geocoder = new Geocoder(this, Locale.getDefault());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * These Google API client callbacks are required by the implemented interfaces and do nothing.
	 */
	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * Dismisses any open dialog so its window is not leaked, stops pending reloads, and
	 * unregisters the listener. locationManager is assigned before the permission return, so it is
	 * set here.
	 */
	@Override
	protected void onDestroy() {

		dismissProgress();
		timer.cancel();
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * The buttons are swapped: "No" is the positive button and only closes the dialog, while "Yes"
	 * sends the user to the home screen and finishes this activity.
	 */
	private void showExitDialog() {

		Log.d("This is an Alert", "AlertDialog");
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to exit ?");
		builder.setCancelable(false);
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				builder.setCancelable(true);
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				getIntent().setData(null);

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Routes the back key to onBackPressed, so back always asks about completing the visit instead
	 * of closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		showVisitDoneDialog();
	}

	/**
	 * "No" reloads the complaint list, which returns to the detail screen when it is non-empty.
	 * "Yes" sends the visit-done request.
	 */
	private void showVisitDoneDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to complete the visit of Complaint No "
				+ selectedComplaintNo + "?");
		builder.setCancelable(false);
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				builder.setCancelable(true);
				new ComplaintListTask(ServicesDashboard.this).execute();
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try { 
					
					// Dialog click callbacks already run on the main thread, so this runnable
					// executes at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							runVisitDoneTask();
						}
					});

				} catch (Exception ex) {

					ex.printStackTrace();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void runVisitDoneTask() {

		new VisitDoneTask(ServicesDashboard.this).execute();
	}

	/**
	 * Does nothing when no dialog has been created or it is already closed, so onDestroy and every
	 * task can call it unconditionally.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			lastLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Geocoding runs on the calling thread, which is the main thread for both listener
			// updates and updateLocation.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);

			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);

				locationText = address.getAddressLine(0) + ","
						+ address.getAddressLine(1) + ","
						+ address.getAddressLine(2);
			}
		 } catch (IOException e) {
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
	 * Replays lastLocation through onLocationChanged. If it is null, the exception is caught here
	 * and the earlier coordinates and address remain.
	 */
	private void updateLocation() {
		try {
			onLocationChanged(lastLocation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
 
	/**
	 * Makes the text white, and also centred from JELLY_BEAN_MR1 on. Callers have already shown
	 * the snackbar, and this method shows it again after styling.
	 */
	private void styleSnackbar(final Snackbar snackBar) {
		View sbView = snackBar.getView();
		TextView textView = sbView
				.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}

		snackBar.show();

	}

}
