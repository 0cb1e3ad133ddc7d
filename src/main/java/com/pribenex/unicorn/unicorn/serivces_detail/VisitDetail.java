/*
 * Records a service visit against one customer complaint. On creation it copies the user, centre,
 * customer and complaint values from static fields set by earlier screens, then queues background
 * requests that check whether the complaint can take a visit and fetch the customer's items and
 * the two status lists. Picking an item fills hidden fields and looks up its install details.
 * Confirming it writes a row to the local "temp_table" and rebuilds the on-screen list and the
 * serialized item rows. Submitting checks the mandatory fields and posts everything, with the last
 * known coordinates and geocoded address, to the server, then returns to the dashboard when the
 * server reports success.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import app.adapter.StringArrayAdapter;
import db.LocalDbHelper;
import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

public class VisitDetail extends AppCompatActivity 
implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Formatted as dd-MM-yyyy in onCreate; it is the default for both date fields and is restored
	 * after a delete or a successful save.
	 */
	private String todayDate = "";
	private String userId = "";
	private String centCode = "";
	private String customerCode = "";
	private String customerName = "";
	private String mobileNum = "";
	private String cityName = "";
	private String selectedItemName = "";
	/**
	 * Serialized confirmed items, one "id;unsn;installDate;serialNo<br>" group per temp_table row,
	 * rebuilt by refreshItemList and sent as the itid parameter; submit refuses to save while it
	 * is empty.
	 */
	private String savedItemRows = "";
	private String itemDetailText = "";
	private String selectedItemKey = "";
	private String selectedItemDetail = "";
	private String itemNameText = "";
	private String itemCodeText = "";
	private String itemSerialText = "";
	private String itemIdText = "";
	private String feedbackRating = "";
	private String complaintNum = "";
	private String complaintType = "";
	private String requestUrl = "";
	private String visitDate = "";
	private String rootCauseText = "";
	private String correctiveActionText = "";
	private String complaintStatusText = "";
	private String serviceStatusText = "";
	private String installDate = "";
	private String serialNo = "";
	private String feedbackRemarks = "";
	private String visitDetailText = "";
	private String serverMessage = "";
	private String locationAddress = "";
	/**
	 * One multi-line display string per temp_table row, in the same order as the rows, handed to
	 * the list adapter.
	 */
	private String[] itemDisplayLines = null;
	private String compUnsn = "";
	private String baseUrl = "";
	private String requestAction;
	private String lastItemCode;

	private int calendarDay;
	private int calendarMonth;
	private int calendarYear;
	/**
	 * Position 0 is always the "Complaint Status*" placeholder, so the submit check treats 0 as
	 * nothing chosen; the same holds for serviceStatusPosition.
	 */
	private int complaintStatusPosition;
	private int serviceStatusPosition;
	private int selectedItemPosition;

	/**
	 * Set by confirming an item and by either button of the delete dialog; together with a
	 * non-empty savedItemRows it gates the save.
	 */
	private boolean itemsConfirmed = false;
	/**
	 * Shared by CheckComplaintVisitTask and SaveVisitDetailTask: written in doInBackground and
	 * read in onPostExecute, so whichever task finished last decides its value.
	 */
	private boolean saveSucceeded = false;

	private Calendar calendar;

	/**
	 * Filled only by onLocationChanged, so both stay 0.0 and are sent that way until a fix has
	 * been processed.
	 */
	private double latitude;
	private double longitude;

	private Location lastLocation;

	private Geocoder geocoder;
	private List<Address> addressList = new ArrayList<Address>();

	private LocationRequest locationRequest;
	private LocationManager locationManager;

	private Spinner itemSpinner;
	private Spinner serviceStatusSpinner;
	private Spinner complaintStatusSpinner;

	private LocalDbHelper dbHelper;

	private EnquiryItem currentItem = new EnquiryItem();

	private Button submitButton;
	private Button confirmButton;
	private Button mobileCallButton;

	private ImageButton installDateButton;

	private RatingBar ratingBar;

	private EditText visitDateEdit;
	private EditText itemCodeEdit;
	private EditText itemNameEdit;
	private EditText itemIdEdit;
	private EditText complaintNumEdit;
	private EditText complaintTypeEdit;
	private EditText customerNameEdit;
	private EditText customerCodeEdit;
	private EditText mobileNumEdit;
	private EditText cityEdit;
	private EditText itemSerialEdit;
	private EditText visitDetailEdit;
	private EditText rootCauseEdit;
	private EditText correctiveActionEdit;
	private EditText remarksEdit;
	private EditText installDateEdit;
	private EditText serialNumberEdit;

	private ListView itemListView;

	private ProgressDialog progressDialog;

	/**
	 * Maps a list position, as a string, to that row's temp_table sno, so a tap on row "1" finds
	 * the sno to delete; null until refreshItemList first runs.
	 */
	private HashMap<String, String> itemIndexMap = null;

	/**
	 * Flat list read four entries at a time when building savedItemRows, so each row has to
	 * contribute exactly four entries for the groups to line up.
	 */
	private ArrayList<String> itemSummaryList = new ArrayList<String>();

	/**
	 * Backs the item spinner directly, so spinner positions are indexes into this list,
	 * placeholder included.
	 */
	private List<String> itemNames = new ArrayList<String>();
	private List<EnquiryItem> tempItems = new ArrayList<EnquiryItem>();
	private List<String> complaintStatusNames = new ArrayList<String>();
	private List<String> serviceStatusNames = new ArrayList<String>();

	/**
	 * Item name to "code<br>id<br>unsn"; items sharing a name overwrite each other, the last one
	 * from the server winning.
	 */
	private HashMap<String, String> itemDetailMap = new HashMap<String, String>();

	/**
	 * Each timer schedules the delayed move to the dashboard, one after a successful save and one
	 * after the complaint check reports no save.
	 */
	private final Timer hideTimer = new Timer();
	private final Timer redirectTimer = new Timer();

	/**
	 * DatePicker months are zero-based, so monthOfYear 0 is written as 1; day and month are not
	 * zero-padded, unlike todayDate.
	 */
	private final DatePickerDialog.OnDateSetListener visitDateListener =
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			visitDateEdit.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
		}
	};

	/**
	 * Reached through showDialog(0), which onCreateDialog maps to this listener.
	 */
	private final DatePickerDialog.OnDateSetListener installDateListener = 
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			installDateEdit.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
		}
	};

	/**
	 * Clears the confirmed items first so they cannot leak into the next visit, then goes to the
	 * dashboard and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (dbHelper.tableExists("temp_table")) {
			clearTempTable();
		}
		startActivity(new Intent(VisitDetail.this, ServicesDashboard.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_detail);
		dbHelper = new LocalDbHelper(getApplicationContext());
		savedItemRows = "";
		// Rows left from an earlier session would otherwise be listed and sent with this visit.
		if (dbHelper.tableExists("temp_table")) {
			clearTempTable();
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

		// The status bar colour setter exists from Lollipop on; the flag lets the window draw that
		// background.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK); // Paints the status bar black
		}
		Button homeBtn=findViewById(R.id.homebutton);
		Button exitBtn=findViewById(R.id.exit);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VisitDetail.this,ServicesDashboard.class);
				startActivity(intent);
				finish();
			}
		});


		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});


		// When location is off or a permission is missing, none of the views below are wired and
		// no request is sent; checkLocationPermission has already shown the GPS dialog or opened
		// the app's settings.
		if (checkLocationPermission()) {
			// Static values set by earlier screens; a null there is copied as null and ends up as
			// "null" in request URLs.
			userId = ""; userId = Login.userId; centCode = ""; centCode = Login.centCode; // From Login
			customerName = ""; customerName = CustomerComplaintDetail.selectedCustName; // From CustomerComplaintDetail 
			customerCode = ""; customerCode = CustomerComplaintDetail.selectedCustCode; // From CustomerComplaintDetail
			mobileNum = ""; mobileNum = CustomerComplaintDetail.selectedMobile; // From CustomerComplaintDetail
			cityName = ""; cityName = CustomerComplaintDetail.selectedCity; // From CustomerComplaintDetail
			complaintNum = ""; complaintNum = CustomerComplaintDetail.selectedComplaintNo; // From CustomerComplaintDetail
			complaintType = ""; complaintType = CustomerComplaintDetail.selectedCompType; // From CustomerComplaintDetail
			compUnsn = ""; compUnsn = CustomerComplaintDetail.selectedCompUnsn; // From CustomerComplaintDetail
			baseUrl = "https://erp.example/mobileapp/";

			itemCodeEdit = findViewById(R.id.item_det_code);
			itemNameEdit = findViewById(R.id.item_det_name);
			itemIdEdit = findViewById(R.id.item_det_id);
			itemSerialEdit = findViewById(R.id.item_unique_serial_number);
			complaintNumEdit = findViewById(R.id.complaint_num);
			complaintTypeEdit = findViewById(R.id.complaint_type);
			customerNameEdit = findViewById(R.id.customer_name);
			customerCodeEdit = findViewById(R.id.customer_code);
			mobileNumEdit = findViewById(R.id.mobile_num);
			cityEdit = findViewById(R.id.city);
			visitDetailEdit = findViewById(R.id.visit_detail);
			visitDateEdit =  findViewById(R.id.visit_date);
			rootCauseEdit = findViewById(R.id.root_cause);
			correctiveActionEdit = findViewById(R.id.corrective_action);
			remarksEdit = findViewById(R.id.edttxt_remarks);
			installDateEdit = findViewById(R.id.installation_date);
			serialNumberEdit = findViewById(R.id.serial_number);

			complaintStatusSpinner = findViewById(R.id.spin_complaint_status);
			serviceStatusSpinner = findViewById(R.id.spin_service_status);
			itemSpinner = findViewById(R.id.spin_item_detail);

			installDateButton = findViewById(R.id.installationdate);

			ratingBar = findViewById(R.id.ratingBar);

			submitButton = findViewById(R.id.submit);
			confirmButton = findViewById(R.id.sr_confirm);
			mobileCallButton = findViewById(R.id.mobileNo);

			// Queued first so its progress dialog is up while the item and status requests follow;
			// the dialog is closed by the item or service-status task.
			checkComplaintVisit();

			// AsyncTask.execute runs these one after another on the default serial executor, in
			// this order, not in parallel.
			loadCustomerItems();
			loadComplaintStatuses();
			loadServiceStatuses();

			// Moves the picked item into temp_table; without the table nothing happens.
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dbHelper.tableExists("temp_table")) {
						installDate = ""; installDate = installDateEdit.getText().toString();
						serialNo = ""; serialNo = serialNumberEdit.getText().toString();
						itemIdText = ""; itemIdText = itemIdEdit.getText().toString().trim();
						itemSerialText = ""; itemSerialText = itemSerialEdit.getText().toString().trim();

						// Id and unique serial come from the hidden fields the spinner filled, so
						// a blank means no real item is selected.
						if (itemIdText.length()!=0 && itemSerialText.length()!=0) {
							saveItemToTempTable();
							selectedItemPosition = itemSpinner.getSelectedItemPosition();

							if (selectedItemPosition == itemSpinner.getSelectedItemPosition()) {
								// Removing the confirmed name from the backing list keeps it from
								// being confirmed twice; the delete path reloads the list from the
								// server to bring it back.
								itemNames.remove(selectedItemPosition);
								itemSpinner.setSelection(0);
							}

							// Resets the picker and hidden fields so the next item starts empty.
							itemSpinner.setSelection(0);
							itemNameEdit.setText("");
							itemCodeEdit.setText("");
							itemIdEdit.setText("");
							itemSerialEdit.setText("");
							installDateEdit.setText("");
							serialNumberEdit.setText("");
							// Visit fields stay locked until at least one item is confirmed; the
							// visit date stays disabled, so the submitted date is the one already
							// in the field.
							visitDetailEdit.setEnabled(true);
							visitDateEdit.setEnabled(false);
							rootCauseEdit.setEnabled(true);
							correctiveActionEdit.setEnabled(true);
							remarksEdit.setEnabled(true);
							ratingBar.setEnabled(true);
							remarksEdit.setEnabled(true);
							complaintStatusSpinner.setEnabled(true);
							serviceStatusSpinner.setEnabled(true);
							itemListView.setVisibility(View.VISIBLE);
						}
						else {
							// Reached when no real item is selected or its unique serial came back
							// empty.
							Snackbar snackbar = Snackbar.make(
									findViewById(R.id.scrollView),
									"Select the item before confirming", 
									Snackbar.LENGTH_LONG
									);
							snackbar.setDuration(3000).show();
							styleSnackbar(snackbar);
						}
					}
				}
			});

			// Initial state: item fields empty and locked, visit fields locked until an item is
			// confirmed, complaint and customer fields read-only.
			itemNameEdit.setText("");
			itemCodeEdit.setText("");
			itemIdEdit.setText("");
			itemSerialEdit.setText("");

			itemNameEdit.setEnabled(false);
			itemCodeEdit.setEnabled(false);
			itemIdEdit.setEnabled(false);

			itemSerialEdit.setEnabled(false);
			complaintNumEdit.setEnabled(false);
			complaintTypeEdit.setEnabled(false);
			customerNameEdit.setEnabled(false);
			customerCodeEdit.setEnabled(false);
			mobileNumEdit.setEnabled(false);
			cityEdit.setEnabled(false);
			visitDetailEdit.setEnabled(false);
			visitDateEdit.setEnabled(false);
			rootCauseEdit.setEnabled(false);
			correctiveActionEdit.setEnabled(false);
			remarksEdit.setEnabled(false);
			ratingBar.setEnabled(false);
			complaintStatusSpinner.setEnabled(false);
			serviceStatusSpinner.setEnabled(false);
			// The item name, code, id and serial fields are hidden yet still hold the selected
			// item's values, which the confirm handler reads back.
			itemNameEdit.setVisibility(View.GONE);
			itemCodeEdit.setVisibility(View.GONE);
			itemIdEdit.setVisibility(View.GONE);
			itemSerialEdit.setVisibility(View.GONE);
			complaintNumEdit.setText(complaintNum);
			complaintTypeEdit.setText(complaintType);
			customerNameEdit.setText(customerName);
			customerCodeEdit.setText(customerCode);
			mobileNumEdit.setText(mobileNum);
			cityEdit.setText(cityName);

			// Hidden until the first confirm makes it visible.
			itemListView = findViewById(R.id.sr_no_confirm);
			itemListView.setVisibility(View.GONE);
			// The list sits inside a ScrollView; on touch down the parent is told not to take the
			// gesture so the list itself scrolls, and on touch up the parent may scroll again.
			itemListView.setOnTouchListener(new View.OnTouchListener() {
				// Setting on Touch Listener for handling the touch inside ScrollView
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow the touch request for parent scroll on touch of child view
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}

					// Handle ListView touch events.
					v.onTouchEvent(event);
					// The event is forwarded to the list by hand and then reported as consumed, so
					// the list still sees both taps and scrolls.
					return true;
				}
			});
			itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter , View v, int position, long arg3)
				{
					// Turns the tapped position into the stored sno; a missing key becomes the
					// text "null".
					String sno = String.valueOf(itemIndexMap.get(("" + position)));

					showDeleteDialog(sno);
					itemListView.setVisibility(View.VISIBLE);
				}
			}); 

			// The pattern is zero-padded, so a day 5 is shown as "05", which differs from the
			// pickers' output.
			todayDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());			
			// Today's day, month and year seed both date pickers in onCreateDialog.
			calendar = Calendar.getInstance();
			calendarDay = calendar.get(Calendar.DATE);
			calendarMonth = calendar.get(Calendar.MONTH);
			calendarYear = calendar.get(Calendar.YEAR);
			visitDateEdit.setText(todayDate);
			installDateEdit.setText(todayDate);
			installDate = ""; installDate = installDateEdit.getText().toString().trim();

			installDateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Id 0 opens the install date picker; any id other than 1 does.
					showDialog(0);
				}
			});

			// Fills the hidden item fields from itemDetailMap when a real item is chosen, starts
			// the install-detail lookup and locks the visit fields until the item is confirmed.
			itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedItemName = ""; selectedItemName = itemSpinner.getSelectedItem().toString();
					itemNameEdit.setText(selectedItemName);
					// Taken from the name field just set, so it equals the spinner text and is the
					// key into itemDetailMap.
					selectedItemKey = ""; selectedItemKey = String.valueOf(itemNameEdit.getText());
					// The placeholder leaves everything empty so confirm will refuse.
					if (selectedItemName.equals("Select Item*")) {
						selectedItemName = "";
						itemNameEdit.setText("");
					}
					else {
						selectedItemDetail = ""; selectedItemDetail = itemDetailMap.get(selectedItemKey);
						if (selectedItemDetail != null && selectedItemDetail.length() > 0) {
							// A limit of -1 keeps trailing empty parts, so "C1<br>12<br>" still
							// gives three parts, the last one empty.
							String[] rowDetails = selectedItemDetail.split("<br>", -1);
							if (rowDetails!=null) {
								itemCodeEdit.setText("" + rowDetails[0]);
								itemIdEdit.setText("" + rowDetails[1]);
								itemSerialEdit.setText("" + rowDetails[2]);
							}
						}
						else {
							itemCodeEdit.setText("");
							itemIdEdit.setText("");
							itemSerialEdit.setText("");
						}
						// These fields are shared: FetchItemInstallDetailTask reads itemSerialText
						// and saveItemToTempTable reads all four.
						itemNameText = ""; itemNameText = itemNameEdit.getText().toString().trim();
						itemCodeText = ""; itemCodeText = itemCodeEdit.getText().toString().trim();
						itemIdText = ""; itemIdText = itemIdEdit.getText().toString().trim();
						itemSerialText = ""; itemSerialText = itemSerialEdit.getText().toString().trim();
						// The install lookup writes the install date and serial number fields when
						// it completes, which may be after the user has moved on.
						new Thread() {
							@Override
							public void run() {
								loadItemInstallDetail();
							}
						}.start();
						// Locking here keeps the visit fields closed while an item is picked but
						// not yet confirmed.
						visitDetailEdit.setEnabled(false);
						visitDateEdit.setEnabled(false);
						rootCauseEdit.setEnabled(false);
						correctiveActionEdit.setEnabled(false);
						remarksEdit.setEnabled(false);
						ratingBar.setEnabled(false);
						complaintStatusSpinner.setEnabled(false);
						serviceStatusSpinner.setEnabled(false);						
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Checks connectivity, then location providers, then mandatory fields, then confirmed
			// items, and only then starts the save.
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NetworkChecker checker;
					checker = NetworkChecker.getInstance(VisitDetail.this);
					if (checker.isConnected()) {
						if (isLocationDisabled()) {
							showGpsDisabledDialog();
						}
						else {
							// Cleared first so values from an earlier attempt cannot leak into
							// this request.
							visitDate = ""; visitDetailText = ""; rootCauseText = ""; feedbackRemarks = ""; correctiveActionText = ""; complaintStatusText = ""; serviceStatusText = "";
							installDate = ""; serialNo = ""; lastItemCode = "";
							visitDate = visitDateEdit.getText().toString().trim();
							serviceStatusPosition = serviceStatusSpinner.getSelectedItemPosition();
							visitDetailText = visitDetailEdit.getText().toString().trim();
							rootCauseText = rootCauseEdit.getText().toString().trim();
							correctiveActionText = correctiveActionEdit.getText().toString().trim();
							if (complaintStatusSpinner!=null) {
								complaintStatusText = complaintStatusSpinner.getSelectedItem().toString();
								complaintStatusPosition = complaintStatusSpinner.getSelectedItemPosition();
							}
							installDate = installDateEdit.getText().toString();
							serialNo = serialNumberEdit.getText().toString();
							serviceStatusText = serviceStatusSpinner.getSelectedItem().toString();
							feedbackRemarks = remarksEdit.getText().toString().trim();
							feedbackRating = String.valueOf(ratingBar.getRating());
							// Both spinners at position 0 mean their placeholders; the visit text
							// is checked through the field itself, not the trimmed copy, so spaces
							// alone pass that check.
							if (visitDate.length()!=0 && serviceStatusPosition!=0 && visitDetailEdit.length()!=0 && complaintStatusPosition!=0 && rootCauseText.length()!=0 && correctiveActionText.length()!=0) {
								// Requires at least one confirmed row in serialized form.
								if (savedItemRows.length()!=0 && itemsConfirmed) {
									// Re-geocodes lastLocation on another thread; it runs
									// alongside the save task, so the request carries whichever
									// coordinates and address are set when its URL is built.
									new Thread() {
										@Override
										public void run() {
											refreshLocation();
										}
									}.start();
									saveVisitDetail();
									// Safe to clear at once: the save task sends savedItemRows,
									// not the table contents.
									if (dbHelper.hasRows("temp_table")) {
										dbHelper.clearTable("temp_table");
									}
								}
								else {
									Snackbar snackbar = Snackbar.make(
											findViewById(R.id.scrollView), 
											"Please Confirm the details before saving", 
											Snackbar.LENGTH_LONG
											);
									snackbar.setDuration(3000).show();
									styleSnackbar(snackbar);
								}
							}
							else {
								Snackbar snackbar = Snackbar.make(
										findViewById(R.id.scrollView), 
										"Please Fill in the MANDATORY FIELDS", 
										Snackbar.LENGTH_LONG
										);
								snackbar.setDuration(3000).show();
								styleSnackbar(snackbar);
							}
						}
					}
					else {
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.scrollView), 
								"No INTERNET CONNECTIVITY", 
								Snackbar.LENGTH_LONG
								);
						snackbar.setDuration(3000).show();
						styleSnackbar(snackbar);
					}
				}
			});

			// Long press only; it opens the dialer with the number filled in and does not place
			// the call.
			mobileCallButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Opens the dialer with the customer's mobile number
					String uri = "tel:" + mobileNumEdit.getText().toString().trim();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
					// Returning false lets a click listener, if one exists, also fire.
					return false;
				}
			});

			setupLocationRequest();
			new GoogleApiClient.Builder(this)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

			// The isProviderEnabled call's result is not kept; updates below use the passive
			// provider only, which reports fixes other apps obtain.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

			try {
				// Returns only when both fine and coarse permission are missing; then no updates
				// are requested and geocoder stays null.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat
						.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				// At most one update per second and only after a 1 m move; lastLocation starts
				// from the last known passive fix and may be null.
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1, this);
				lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				geocoder = new Geocoder(this, Locale.getDefault());
			} catch (Exception e) {
				e.printStackTrace();
			}


		}


	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds the visit date picker and every other id the install date picker; both open
		// on today's date.
		if (id==1) {
			return new DatePickerDialog(this, visitDateListener, calendarYear, calendarMonth, calendarDay);
		}
		else {
			return new DatePickerDialog(this, installDateListener, calendarYear, calendarMonth, calendarDay);
		}
	}

	private void setupLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(1L);
		locationRequest.setFastestInterval(1 * 1000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private void checkComplaintVisit() {
		new CheckComplaintVisitTask(this).execute();
	}

	private void loadCustomerItems() {
		new FetchCustomerItemsTask(this).execute();
	}

	/**
	 * True only when both the passive and network providers are off; the GPS provider is not
	 * consulted. If the check throws before either flag is set, the result is true.
	 */
	private boolean isLocationDisabled() {
		boolean passiveEnabled = false;
		boolean networkEnabled = false;

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			passiveEnabled = lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
			networkEnabled = false;
		}

		if (!passiveEnabled && !networkEnabled) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Not cancelable and has only a Yes button, which opens the system location settings.
	 */
	private void showGpsDisabledDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(VisitDetail.this);
		alertDialog.setMessage("Your GPS seems to be disabled, Enable It")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		final AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Location counts as usable only when a provider is on and, from Marshmallow, both location
	 * permissions are granted; otherwise it opens the app details settings page and returns false.
	 * Below Marshmallow permissions are granted at install, so only the provider check matters.
	 */
	private boolean checkLocationPermission() {
		boolean canUseLocation = false;
		if (!isLocationDisabled()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(this, "Allow Application to access your Location", Toast.LENGTH_LONG).show();
				final Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", this.getPackageName(), null));
				startActivity(intent);
			}
			else {
				canUseLocation = true;
			}
		}
		else {
			showGpsDisabledDialog();
		}
		return canUseLocation;
	}

	/**
	 * Shared by every task that shows or closes progressDialog; a dialog already closed or never
	 * created is ignored.
	 */
	private void dismissProgress() {
		if (progressDialog!=null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * A single item is shown with no placeholder and selected at once, so position 0 is a real
	 * item; with more items "Select Item*" is inserted at 0, which the selection listener treats
	 * as nothing chosen.
	 */
	private void populateItemSpinner() {
		if (itemNames.size()==1) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(VisitDetail.this, android.R.layout.simple_spinner_dropdown_item, itemNames);
			itemSpinner.setAdapter(adapter);
			itemSpinner.setSelection(0);
		}
		else {
			itemNames.add(0, "Select Item*");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(VisitDetail.this, android.R.layout.simple_spinner_dropdown_item, itemNames);
			itemSpinner.setAdapter(adapter);
		}
	}

	/**
	 * Adds the placeholder at index 0 on each call; the submit check relies on that index.
	 */
	private void populateComplaintStatusSpinner() {
		complaintStatusNames.add(0, "Complaint Status*");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(VisitDetail.this, android.R.layout.simple_spinner_dropdown_item, complaintStatusNames);
		complaintStatusSpinner.setAdapter(adapter);
	}

	private void populateServiceStatusSpinner() {
		serviceStatusNames.add(0, "Service Status*");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(VisitDetail.this, android.R.layout.simple_spinner_dropdown_item, serviceStatusNames);
		serviceStatusSpinner.setAdapter(adapter);
	}

	/**
	 * Feeds the stored fix back through onLocationChanged to refresh the coordinates and address;
	 * a null lastLocation throws inside it and is swallowed here.
	 */
	private void refreshLocation() {
		try {
			onLocationChanged(lastLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*=================================
	 * ASYNC TASK METHODS
	 =================================*/

	private class FetchCustomerItemsTask extends AsyncTask<String, String, String> {
		private FetchCustomerItemsTask(Context context) {
			Activity activity = (Activity)context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONArray jsonArray;
			JSONObject jsonObject;
			String response = "";
			
			// The item fields are shared with the selection and confirm code, so this reset
			// affects whatever the form holds at the moment.
			itemDetailText = "";
			itemSerialText = "";

			String serviceUrl = baseUrl + "customerwiseitems.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					// Values are appended without URL encoding, so characters such as spaces reach
					// the connection as they are.
					serviceUrl += "?flag=0&centcode=" + centCode + "&userid=" + userId + "&custcode=" + customerCode + "&compno=" + complaintNum;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(serviceUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "0"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("custcode", customerCode));
					nameValuePairs.add(new BasicNameValuePair("compno", complaintNum));

					serviceUrl = serviceUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serviceUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
				// An unparsable response or an empty array leaves the earlier lists in place; a
				// failure partway through the loop leaves only the items read so far.
				jsonArray = new JSONArray(response);
				if (jsonArray.length()>0) {
					itemNames.clear();
					itemDetailMap.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// Replaces the shared currentItem, which saveItemToTempTable later fills
						// and inserts.
						currentItem = new EnquiryItem();

						if (!jsonObject.isNull("Itid")) {
							currentItem.itemId = jsonObject.getInt("Itid");
						}
						if (!jsonObject.isNull("ItemName")) {
							currentItem.itemName = jsonObject.getString("ItemName");
						}
						if (!jsonObject.isNull("ItemCode")) {
							currentItem.itemCode = jsonObject.getString("ItemCode");
						}
						if (!jsonObject.isNull("Itemunsn")) {
							currentItem.itemUnsn = jsonObject.getString("Itemunsn");
						}
						itemNameText = currentItem.itemName;
						itemIdText = String.valueOf(currentItem.itemId);
						itemCodeText = currentItem.itemCode;
						itemSerialText = currentItem.itemUnsn;
						// For Itid 12, ItemName "Pump", ItemCode "C1" and Itemunsn "U9" this gives
						// the entry "Pump" mapped to "C1<br>12<br>U9", which the spinner listener
						// splits back into code, id and serial.
						itemDetailText = itemCodeText + "<br>" + itemIdText + "<br>" + itemSerialText;
						itemNames.add(itemNameText);
						itemDetailMap.put(itemNameText, itemDetailText);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs again after every delete, because the delete path reloads the items; the
			// placeholder is inserted again on each run.
			if (itemNames!=null && itemNames.size() > 0) {				
				populateItemSpinner();
			}
			if (isFinishing()) {
				return;
			}
			// Closes the progress dialog opened by CheckComplaintVisitTask.
			dismissProgress();
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Asks before removing one temp_table row, identified by sno. The button labelled "Yes" is the
	 * negative button and performs the delete; "No" only sets itemsConfirmed.
	 */
	private void showDeleteDialog(final String sno) {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(VisitDetail.this);
		deleteDialog.setTitle(R.string.app_name);
		deleteDialog.setMessage("Do you want to Delete Selected Detail?");
		deleteDialog.setCancelable(false);
		deleteDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				itemsConfirmed = true;
				deleteDialog.setCancelable(true);
			}
		});

		deleteDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				itemsConfirmed = true;
				// The sno is placed inside a quoted where clause; a true result reloads the server
				// item list and rebuilds the on-screen list and savedItemRows from what remains.
				if (dbHelper.deleteWhere("temp_table", " where sno='" + sno + "'")) {
					loadCustomerItems();
					refreshItemList();
					if (savedItemRows.length()==0) {
						savedItemRows = "";
						itemSummaryList.clear();
						itemListView.clearAnimation();
					}

					// Resets the picker and puts today's date back into the install date field.
					itemSpinner.setSelection(0);
					itemNameEdit.setText("");
					itemCodeEdit.setText("");
					itemIdEdit.setText("");
					serialNumberEdit.setText("");
					installDateEdit.setText(todayDate);
				}
			}
		});
		AlertDialog deleteAlert = deleteDialog.create();
		deleteAlert.show();
	}
	
	/**
	 * Asks the save endpoint, with flag 3 and comp_un_sn, whether this complaint can take a visit.
	 * The server answers with ShowMsg and VisitDetailSave. Anything other than VisitDetailSave
	 * true shows the message, clears the cache directory and returns to the dashboard after 2.5
	 * seconds.
	 */
	@SuppressLint("StaticFieldLeak")
	private class CheckComplaintVisitTask extends AsyncTask<String, String, String> {

		private CheckComplaintVisitTask(Context ctxt) {
			Activity a = (Activity)ctxt;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject;
			String response = "";
			String serviceUrl = baseUrl + "visitdetailsave.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					serviceUrl += "?flag=3&centcode=" + centCode + "&comp_un_sn=" + compUnsn;
					StringBuilder sb = new StringBuilder();
					serviceUrl = serviceUrl.replaceAll(" ", "%20");
					URL url = new URL(serviceUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "3"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("comp_un_sn", compUnsn));

					serviceUrl = serviceUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serviceUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a network error this message survives, because the parse of the empty
				// response below throws before serverMessage is reset.
				serverMessage = "No INTERNET CONNECTIVITY";
			}
			try {
				jsonObject = new JSONObject(response);
				serverMessage = "";
				// Reset only after the JSON parses, so on a parse failure the earlier value
				// stands, false unless a save has succeeded.
				saveSucceeded = false;

				if (!jsonObject.isNull("ShowMsg")) {
					serverMessage = jsonObject.getString("ShowMsg");
				}
				if (!jsonObject.isNull("VisitDetailSave")) {
					saveSucceeded = jsonObject.getBoolean("VisitDetailSave");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (saveSucceeded==false) {
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.scrollView), "" + serverMessage, 
						Snackbar.LENGTH_LONG
						);
				snackbar.setDuration(3000).show();
				styleSnackbar(snackbar);
				clearCacheFiles();
				// Runs on the timer's thread after 2500 ms; the screen goes to the dashboard
				// whether or not the user is still on it.
				redirectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Intent dashboardIntent = new Intent(VisitDetail.this, ServicesDashboard.class);
						Looper.myLooper().quit();
						startActivity(dashboardIntent);
						finish();
					}
				}, 2500);
			}
			// The check happens after the work above, so it changes nothing here.
			if (isFinishing()) {
				return;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and closed by dismissProgress, called by the item or
			// service-status task, not by this one.
			progressDialog = new ProgressDialog(VisitDetail.this, R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Fetches complaint status names for the spinner with flag 0, centcode and userid, using the
	 * same GET or POST split by Android version as the other tasks. Each array entry's Name
	 * becomes one spinner entry; Active is read but not used to filter.
	 */
	private class FetchComplaintStatusTask extends AsyncTask<String, String, String> {
		private FetchComplaintStatusTask(Context context) {
			Activity activity = (Activity)context;
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			JSONArray jsonArray;
			JSONObject jsonObject;
			
			String serviceUrl = baseUrl + "compstatusmaster.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					serviceUrl += "?flag=0&centcode=" + centCode + "&userid=" + userId;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(serviceUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "0"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));

					serviceUrl = serviceUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serviceUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				jsonArray = new JSONArray(response);
				if (jsonArray.length()>0) {
					// Cleared only once a non-empty array has parsed, so a failed request keeps
					// the earlier names.
					complaintStatusNames.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						EnquiryItem comStatus = new EnquiryItem();
						if (!jsonObject.isNull("Active")) {
							comStatus.active = jsonObject.getInt("Active");
						}
						if (!jsonObject.isNull("Name")) {
							comStatus.complaintStatusName = jsonObject.getString("Name");
						}
						complaintStatusNames.add(comStatus.complaintStatusName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The placeholder is added only when names arrived, so an empty list leaves the
			// spinner without an adapter.
			if (complaintStatusNames!=null && complaintStatusNames.size()>0) {
				populateComplaintStatusSpinner();
			}
		}			
	}	

	/**
	 * Same request and parsing as the complaint-status task but against the service status list.
	 * Its onPostExecute also closes the shared progress dialog.
	 */
	private class FetchServiceStatusTask extends AsyncTask<String, String, String> {
		private FetchServiceStatusTask(Context context) {
			Activity activity = (Activity)context;
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			JSONArray jsonArray;
			JSONObject jsonObject;

			String serviceUrl = baseUrl + "servicestatusmaster.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					serviceUrl += "?flag=0&centcode=" + centCode + "&userid=" + userId;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(serviceUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "0"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));

					serviceUrl = serviceUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serviceUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				jsonArray = new JSONArray(response);
				if (jsonArray.length()>0) {
					// Cleared only after a non-empty array parses, which keeps the earlier list on
					// failure.
					serviceStatusNames.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						EnquiryItem srvStatus = new EnquiryItem();
						if (!jsonObject.isNull("Active")) {
							srvStatus.active = jsonObject.getInt("Active");
						}
						if (!jsonObject.isNull("Name")) {
							srvStatus.serviceStatusName = jsonObject.getString("Name");
						}
						serviceStatusNames.add(srvStatus.serviceStatusName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (serviceStatusNames!=null && serviceStatusNames.size()>0) {
				populateServiceStatusSpinner();
			}
			// Skips closing the dialog once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			dismissProgress();
			super.onPostExecute(result);
		}			
	}
	
	private void loadComplaintStatuses() {
		new FetchComplaintStatusTask(this).execute();
	}

	private void loadServiceStatuses() {
		new FetchServiceStatusTask(this).execute();
	}

	private void saveVisitDetail() {
		new SaveVisitDetailTask(this).execute();
	}

	private void loadItemInstallDetail() {
		new FetchItemInstallDetailTask(this).execute();
	}

	/**
	 * Looks up the install details of the selected item by its unique serial, itemSerialText, read
	 * when doInBackground runs. ItSrNo fills serialNo and InstDate fills installDate. An empty
	 * response clears both, so the fields are emptied rather than left stale.
	 */
	private class FetchItemInstallDetailTask extends AsyncTask<String, String, String> {
		private FetchItemInstallDetailTask(Context context) {
			Activity activity = (Activity)context;
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			JSONObject jsonObject;

			String serviceUrl = baseUrl + "getiteminstdetail.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					serviceUrl += "?centcode=" + centCode + "&userid=" + userId + "&itunsn=" + itemSerialText;
					StringBuilder sb = new StringBuilder();
					URL url = new URL(serviceUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("itunsn", itemSerialText));
					serviceUrl = serviceUrl.replaceAll(" ", "%20");


					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serviceUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// An empty string means the request failed or returned nothing; both values are
				// cleared so the fields show blank.
				if (response.equalsIgnoreCase("")) {
					serialNo = "";
					installDate = "";
				}
				else {
					jsonObject = new JSONObject(response);
					serialNo = ""; installDate = "";
					if (!jsonObject.isNull("ItSrNo")) {
						serialNo = jsonObject.getString("ItSrNo");
					}
					if (!jsonObject.isNull("InstDate")) {
						installDate = jsonObject.getString("InstDate");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Overwrites whatever the user typed in these two fields, including today's default
			// install date.
			installDateEdit.setText(installDate);
			serialNumberEdit.setText(serialNo);
			super.onPostExecute(result);			
		}			
	}

	/**
	 * Posts the whole visit with flag 1 to the save endpoint and reads VisitDetailSave and ShowMsg
	 * back. It uses the same version split as the other tasks: a GET with a built query string
	 * above Android 7.1, otherwise a form POST. On success it resets the form and leaves for the
	 * dashboard after 2 seconds.
	 */
	private class SaveVisitDetailTask extends AsyncTask<String, String, String> {
		private SaveVisitDetailTask(final Context context) {
			final Activity activity = (Activity)context;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject;
			String response = "";
			saveSucceeded = false;

			requestAction = ""; requestAction = "save";
			requestUrl = ""; requestUrl = baseUrl + "visitdetailsave.jsp";
			try {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)  {
					// Only the free-text fields go through URLEncoder; codes, status names,
					// savedItemRows and the date are appended raw and handled by the replacements
					// below.
					requestUrl += "?flag=1&centcode=" + centCode + "&userid=" + userId + "&custcode=" + customerCode 					
							+ "&compno=" + complaintNum + "&comptype=" + complaintType + "&itid=" + savedItemRows
							+ "&visitdate=" + visitDate + "&visitdetail=" + URLEncoder.encode(visitDetailText, "UTF-8") + "&rootcause=" + URLEncoder.encode(rootCauseText, "UTF-8") 					
							+ "&corraction=" + URLEncoder.encode(correctiveActionText, "UTF-8") + "&compstatus=" + complaintStatusText + "&servicestatus=" + serviceStatusText
							+ "&feedbackrating=" + feedbackRating + "&feedbackremarks=" + URLEncoder.encode(feedbackRemarks, "UTF-8") + "&latitude=" + latitude + "&longitude=" + longitude
							+ "&location=" + URLEncoder.encode(locationAddress, "UTF-8") + "&compunsn=" + compUnsn;
					StringBuilder sb = new StringBuilder();
					// savedItemRows holds "<br>" and status names may hold spaces, both illegal in
					// a URL, so "12;U9;X;S1<br>" becomes "12;U9;X;S1%3Cbr%3E". URLEncoder has
					// already turned spaces in the encoded fields into "+", so nothing is encoded
					// twice.
					requestUrl = requestUrl.replaceAll(" ", "%20").replaceAll("<", "%3C").replaceAll(">", "%3E");
					URL url = new URL(requestUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					InputStreamReader inputStreamReader = new InputStreamReader(in);

					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}

					in.close();
					in.close();
					inputStreamReader.close();
					bufferedReader.close();
					response = sb.toString();
					urlConnection.disconnect();
				}
				else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("flag", "1"));
					nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("custcode", customerCode));
					nameValuePairs.add(new BasicNameValuePair("compno", complaintNum));
					nameValuePairs.add(new BasicNameValuePair("comptype", complaintType));
					nameValuePairs.add(new BasicNameValuePair("itid", savedItemRows));
					nameValuePairs.add(new BasicNameValuePair("visitdate", visitDate));
					nameValuePairs.add(new BasicNameValuePair("visitdetail", visitDetailText));
					nameValuePairs.add(new BasicNameValuePair("rootcause", rootCauseText));
					nameValuePairs.add(new BasicNameValuePair("corraction", correctiveActionText));
					nameValuePairs.add(new BasicNameValuePair("compstatus", complaintStatusText));
					nameValuePairs.add(new BasicNameValuePair("servicestatus", serviceStatusText));
					nameValuePairs.add(new BasicNameValuePair("feedbackrating", feedbackRating));
					nameValuePairs.add(new BasicNameValuePair("feedbackremarks", feedbackRemarks));
					nameValuePairs.add(new BasicNameValuePair("latitude", "" + latitude));
					nameValuePairs.add(new BasicNameValuePair("longitude", "" + longitude));
					nameValuePairs.add(new BasicNameValuePair("location", locationAddress));
					nameValuePairs.add(new BasicNameValuePair("compunsn", compUnsn));

					requestUrl = requestUrl.replaceAll(" ", "%20");
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(requestUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A parse failure leaves saveSucceeded false from the start of this method, so the
				// save is reported as failed.
				jsonObject = new JSONObject(response);
				serverMessage = "";
				saveSucceeded = false;
				if (!jsonObject.isNull("VisitDetailSave")) {
					saveSucceeded = jsonObject.getBoolean("VisitDetailSave");

				}
				if (!jsonObject.isNull("ShowMsg")) {
					serverMessage = jsonObject.getString("ShowMsg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VisitDetail.this, R.style.MyTheme);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {

			// Once the activity is finishing, neither the dialog nor the form is touched.
			if (isFinishing()) {
				return;
			}

			dismissProgress();

			// The snackbar shows fixed text; the server's ShowMsg is stored but not shown.
			if (saveSucceeded && savedItemRows!=null) {
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.scrollView),
						"Record Saved", 
						Snackbar.LENGTH_LONG
						);
				snackbar.setDuration(3000).show();
				styleSnackbar(snackbar);
				clearCacheFiles();

				itemSpinner.setSelection(0);
				itemNameEdit.setText("");
				itemCodeEdit.setText("");
				itemIdEdit.setText("");
				installDateEdit.setText("");
				serialNumberEdit.setText("");
				visitDetailEdit.setText("");
				visitDateEdit.setText(todayDate);
				rootCauseEdit.setText("");
				correctiveActionEdit.setText("");
				complaintStatusSpinner.setSelection(0);
				serviceStatusSpinner.setSelection(0);
				// Drops the list adapter so the confirmed rows disappear; temp_table was already
				// cleared by the submit handler.
				itemListView.setAdapter(null);
				itemListView.setVisibility(View.GONE);
				// Leaves for the dashboard 2 seconds later so the "Record Saved" message is
				// visible first.
				hideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Intent i = new Intent(VisitDetail.this, ServicesDashboard.class);
						Looper.myLooper().quit();
						startActivity(i);
						finish();
					}
				}, 2000);
			}
			else {
				// Shown for both a server refusal and a failed request; the form keeps its values
				// so the user can submit again.
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.scrollView), 
						"Record Not Saved", 
						Snackbar.LENGTH_LONG
						);
				snackbar.setDuration(4000).show();
				styleSnackbar(snackbar);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes depth-first: each child is removed before its parent, and the walk stops at the
	 * first child that cannot be deleted. A plain file is deleted directly.
	 */
	private static boolean deleteRecursively(File dir) {
		if (dir!=null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				boolean success = deleteRecursively(new File(dir, child));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Closes any open progress dialog so the window does not outlive the activity, and stops the
	 * passive location updates started in onCreate.
	 */
	@Override
	protected void onDestroy() {
		dismissProgress();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	/**
	 * Asks before leaving; the button labelled "Yes" is the negative one and sends the user to the
	 * home screen, finishing only this activity.
	 */
	private void showExitDialog()
	{
		AlertDialog.Builder alert=new AlertDialog.Builder(VisitDetail.this);
		alert.setTitle(R.string.app_name);
		alert.setMessage("Do you want to exit ?");
		alert.setCancelable(false);
		alert.setPositiveButton("No",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				alert.setCancelable(true);

			}
		});
		alert.setNegativeButton("Yes",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				getIntent().setData(null);
				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
		AlertDialog newAlert = alert.create();
		newAlert.show();
	}

	/**
	 * Clears the table only when it has rows.
	 */
	private void clearTempTable() {
		if (dbHelper.hasRows("temp_table")) {
			dbHelper.clearTable("temp_table");
		}
	}

	/**
	 * Makes the message text white and, from Jelly Bean MR1 on, centred; it also calls show, which
	 * callers have already done.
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
	 * The provider callbacks below are required by LocationListener and do nothing here.
	 */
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
	 * Stores the fix and its coordinates, then reverse-geocodes one address and joins its first
	 * three lines with commas into locationAddress. An IOException from the geocoder leaves the
	 * previous address in place.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			lastLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			addressList = geocoder.getFromLocation(latitude, longitude, 1);
			if (addressList!=null && addressList.size() > 0) {
				Address address;
				address = addressList.get(0);
				locationAddress = address.getAddressLine(0) + "," + address.getAddressLine(1) + "," + address.getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Play services callbacks below are required by the implemented interfaces and do nothing.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Fills the shared currentItem from the values captured on selection and inserts it. A blank
	 * id becomes "0" so parseInt does not throw; a non-numeric id would.
	 */
	private void saveItemToTempTable() {
		savedItemRows = "";
		itemsConfirmed = true;
		if ("".equalsIgnoreCase(itemIdText)) {
			itemIdText = "0";
		}
		currentItem.itemCode = itemCodeText;
		currentItem.itemName = itemNameText;
		currentItem.itemId = Integer.parseInt(itemIdText);
		currentItem.itemUnsn = itemSerialText;
		currentItem.installDate = installDate;
		currentItem.serialNo = serialNo;

		dbHelper.insertRecord(currentItem, "temp_table");
		// Rebuilding right after the insert keeps savedItemRows and the list in step with the
		// table.
		refreshItemList();
	}

	/**
	 * Reads every temp_table row, builds one display string per row and the four-entry groups
	 * behind savedItemRows, and records position-to-sno pairs for deletes. With no rows it only
	 * removes the list adapter and leaves savedItemRows and itemIndexMap as they were.
	 */
	private void refreshItemList() {
		tempItems.clear();
		tempItems = dbHelper.getTempItems();
		if (tempItems==null) {
			tempItems.clear();
		}

		if (tempItems.size() > 0) {
			itemDisplayLines = new String[tempItems.size()];
			String itemName, itemCode, installDate, serialNo, itemSno;
			itemSummaryList.clear();
			itemIndexMap = new HashMap<String, String>();
			itemIndexMap.clear();
			for (int i = 0; i < tempItems.size(); i++) {
				itemCode = tempItems.get(i).itemCode == null?"":"Item Code\t\t\t\t: " + tempItems.get(i).itemCode;
				itemName = tempItems.get(i).itemName == null?"":"\nItem Name\t\t\t: " + tempItems.get(i).itemName;
				// An id of 0, the value a blank id becomes, is stored as an empty entry so the
				// group still has four parts.
				if (tempItems.get(i).itemId==0) {
					itemSummaryList.add("");
				}
				else {
					itemSummaryList.add(String.valueOf(tempItems.get(i).itemId));
				}
				// A null unique serial, install date or serial number adds no entry, which would
				// shift every later group of four.
				if (tempItems.get(i).itemUnsn!=null) {
					itemSummaryList.add(String.valueOf(tempItems.get(i).itemUnsn));
				}
				if (tempItems.get(i).installDate==null) {
					installDate = "";
				}
				else {
					installDate = "\nInst Date\t\t\t\t\t:" + tempItems.get(i).installDate;
					itemSummaryList.add(String.valueOf(tempItems.get(i).installDate));
				}
				if (tempItems.get(i).serialNo==null) {
					serialNo = "";
				}
				else {
					serialNo = "\nSr. No.\t\t\t\t\t\t\t:" + tempItems.get(i).serialNo;
					itemSummaryList.add(String.valueOf(tempItems.get(i).serialNo));
				}
				// An sno of 0 maps to an empty string, which the delete dialog then uses in its
				// where clause.
				itemSno = tempItems.get(i).sno==0?"":String.valueOf(tempItems.get(i).sno);
				itemIndexMap.put("" + i, "" + itemSno);

				// Null code or name leave their label out entirely; install date and serial lines
				// are added only when present.
				itemDisplayLines[i] = itemCode + itemName + installDate + serialNo;
			}
			savedItemRows = "";
			if (itemSummaryList==null) {
				itemSummaryList.clear();
				itemListView.setVisibility(View.GONE);
			}
			// Each confirmed item contributes four columns to the saved rows
			for (int m = 0; m < itemSummaryList.size()/4; m++) {
				String column1 = String.valueOf(itemSummaryList.get(m*4)); String column2 = String.valueOf(itemSummaryList.get((m*4)+1));
				String column3 = String.valueOf(itemSummaryList.get((m*4)+2)); String column4 = String.valueOf(itemSummaryList.get((m*4)+3));
				savedItemRows = savedItemRows + column1 + ";" + column2 + ";" + column3 + ";" + column4 + "<br>";
			}

			// The adapter takes the display array, so list positions match the keys in
			// itemIndexMap.
			StringArrayAdapter adapter = new StringArrayAdapter(this, itemDisplayLines);
			itemListView.setAdapter(adapter);
		}
		else {
			itemListView.setAdapter(null);
		}
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through onBackPressed so temp_table is cleared here too.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes every entry in the app's cache directory except one named "lib", logging each name
	 * as it goes; called after a failed complaint check and after a successful save.
	 */
	private void clearCacheFiles() {
		File cacheDirectory = getCacheDir();
		if (cacheDirectory.exists()) {
			String[] fileNames = cacheDirectory.list();
			for (String fileName : fileNames) {
				if (!fileName.equals("lib")) {
					deleteRecursively(new File(cacheDirectory, fileName));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/cache/" + fileName + " DELETED *******************");
				}
			}
		}
	}
}
