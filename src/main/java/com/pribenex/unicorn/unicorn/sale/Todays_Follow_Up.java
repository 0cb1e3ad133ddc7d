/*
 * Lets the user choose a date range and a report criterion, fetch matching follow-up enquiries as
 * JSON from the server, and open Todays_Follow_Up_Report with the parsed list when it is not
 * empty. Profile strings arrive as intent extras and are passed on unchanged to the dashboard or
 * to the report. The apply click writes fromDate, toDate and criteria on the UI thread, and
 * FollowUpFetchTask then reads them to build its request. The task fills rows and followUps in the
 * background, and onPostExecute reads them to choose between the report, a "no follow ups" message
 * and a connectivity message.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;
import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Todays_Follow_Up extends AppCompatActivity {
	private Spinner criteriaSpinner;
	/**
	 * Acts only as a result flag: it is sized to the JSON array length but never filled, null
	 * means the response did not parse, and length 0 means an empty array.
	 */
	private String[] rows;
	private Calendar calendar;
	private EditText fromDateInput, toDateInput;
	private ImageButton fromDateButton, toDateButton;
	private Button applyButton, exitButton, homeButton;


	/**
	 * year, month and dayOfMonth are read once in onCreate and seed both date pickers; month is
	 * zero-based, as Calendar returns it.
	 */
	private int year;
	private int month;
	private int dayOfMonth;
	/**
	 * Shared by the task, which creates it, and by dismissProgress, which may run before any task
	 * has created it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Every field starts as an empty string, but loadIntentExtras can replace a value with null
	 * because getStringExtra returns null for a missing key.
	 */
	private String fromDate="",toDate="",userCode="",centerCode="";
	private String sledName="",clinicName="",mobile1="",mobile2="",phone1="",phone2="";
	private String email="",address1="",address2="",address3="",pinCode="",fax="";
	private String dealer="",website="",tinNo="",panNo="",area="",state="",branch="";
	private String sledCode="",city="",criteria="",baseUrl="";

	/**
	 * Filled on the background thread and handed to the report as one extra; it goes through the
	 * Serializable overload of putExtra, so EnquiryItem has to serialize.
	 */
	private final ArrayList<EnquiryItem> followUps= new ArrayList<EnquiryItem>();

	/**
	 * Runs first in onCreate so that each field is empty before the extras and the Login values
	 * are copied in.
	 */
	private void clearFields(){

		fromDate="";
		toDate="";
		userCode="";
		centerCode="";
		sledName="";
		clinicName="";
		mobile1="";
		mobile2="";
		phone1="";
		phone2="";
		email="";
		address1="";
		address2="";
		address3="";
		pinCode="";
		fax="";
		dealer="";
		website="";
		tinNo="";
		panNo="";
		area="";
		state="";
		branch="";
		sledCode="";
		city="";
		criteria="";

	}

	/**
	 * setTextAlignment only exists from API 17 (JELLY_BEAN_MR1), so centring is skipped on older
	 * devices while the white text colour still applies.
	 */
	private void styleSnackbar(Snackbar snak){

		TextView textView = snak.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		snak.show();

	}
	/**
	 * Sends the same profile keys that loadIntentExtras reads, plus code and centcode, so the
	 * dashboard receives the user context again; finish() stops this screen from staying in the
	 * back stack.
	 */
	private void goHome(){

		Intent intent=new Intent(this,Udl_Dashboard.class);

		intent.putExtra("code",userCode);
		intent.putExtra("centcode",centerCode);
		intent.putExtra("sledname",sledName);
		intent.putExtra("sledcode",sledCode);
		intent.putExtra("ClinicName",clinicName);
		intent.putExtra("State",state);
		intent.putExtra("city",city);
		intent.putExtra("add1",address1);
		intent.putExtra("add2",address2);
		intent.putExtra("add3",address3);
		intent.putExtra("mob1",mobile1);
		intent.putExtra("branch",branch);
		intent.putExtra("area",area);
		intent.putExtra("mob2",mobile2);
		intent.putExtra("phone1", phone1);
		intent.putExtra("phone2", phone2);
		intent.putExtra("email",email);
		intent.putExtra("pin",pinCode);
		intent.putExtra("fax",fax);
		intent.putExtra("website",website);
		intent.putExtra("tinno",tinNo);
		intent.putExtra("panno",panNo);
		intent.putExtra("dealer",dealer);

		startActivity(intent);
		finish();

	}
	/**
	 * Back does not return to the previous activity; it always rebuilds the dashboard through
	 * goHome.
	 */
	@Override
	public void onBackPressed() {

		goHome();

	}
	/**
	 * The labels are swapped on purpose: the positive button reads "No" and only closes the
	 * dialog, while the negative button "Yes" opens the launcher home screen and finishes this
	 * activity.
	 */
	private void confirmExit(){

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to exit ?");
		// With cancelable set to false, the user has to press one of the two buttons to close the
		// dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("No", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				builder.setCancelable(true);
			}
		});
		builder.setNegativeButton("Yes", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				getIntent().setData(null);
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
	 * The null check covers the case where onDestroy runs before apply was ever pressed.
	 */
	private void dismissProgress(){

		if(progressDialog!=null){
			if(progressDialog.isShowing()){

				progressDialog.dismiss();

			}
		}

	}
	/**
	 * Creates a new task instance on every call, because an AsyncTask instance can only be
	 * executed once.
	 */
	private void fetchFollowUps(){

		new FollowUpFetchTask(this).execute();
	}

	private void loadIntentExtras() {
		// Each key must match what the sender used; a missing key leaves that field null, and the
		// null is passed on to the next screen.
		Intent extras=getIntent();
		sledName=extras.getStringExtra("sledname");
		sledCode=extras.getStringExtra("sledcode");
		clinicName=extras.getStringExtra("ClinicName");
		state=extras.getStringExtra("State");
		city=extras.getStringExtra("city");
		address1=extras.getStringExtra("add1");
		address2=extras.getStringExtra("add2");
		address3=extras.getStringExtra("add3");
		mobile1=extras.getStringExtra("mob1");
		branch=extras.getStringExtra("branch");
		area=extras.getStringExtra("area");
		mobile2=extras.getStringExtra("mob2");
		email=extras.getStringExtra("email");
		phone1=extras.getStringExtra("phone1");
		phone2=extras.getStringExtra("phone2");
		email=extras.getStringExtra("email");
		website=extras.getStringExtra("website");
		tinNo=extras.getStringExtra("tinno");
		panNo=extras.getStringExtra("panno");
		pinCode=extras.getStringExtra("pin");
		fax=extras.getStringExtra("fax");
		dealer=extras.getStringExtra("dealer");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todays_follow_up);

		clearFields();
		loadIntentExtras();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(v);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		homeButton=findViewById(R.id.homebutton);
		exitButton=findViewById(R.id.exit);

		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				goHome();

			}
		});
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmExit();

			}
		});

		// The user and centre codes come from static fields on Login, not from the intent, so they
		// are read after loadIntentExtras.
		userCode=Login.userId;
		centerCode=Login.centCode;

		baseUrl="https://erp.example/udl/mobileapp/";

		fromDateInput=findViewById(R.id.from_date);
		toDateInput=findViewById(R.id.to_date);		
		// Both date boxes start as today's date in dd-MM-yyyy form: a two-digit day and month and
		// a four-digit year.
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");		
		String dateNow=sdf.format(new Date());

		fromDateInput.setText(dateNow);
		toDateInput.setText(dateNow);

		fromDateButton=findViewById(R.id.fromdate);
		toDateButton=findViewById(R.id.todate);
		criteriaSpinner=findViewById(R.id.spin_criteria);
		applyButton=findViewById(R.id.apply);

		calendar=Calendar.getInstance();
		dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		month=calendar.get(Calendar.MONTH);
		year=calendar.get(Calendar.YEAR);

		fromDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ids 0 and 1 select the from-date and to-date pickers in onCreateDialog;
				// managed dialogs are created once per id and then reused.
				showDialog(0);

			}
		});

		toDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialog(1);

			}
		});

		// The labels must match the strings checked in the apply handler, because the criterion is
		// chosen by comparing the selected text.
		criteriaItems.add(0, "Select Criteria");
		criteriaItems.add(1, "Follow Up Date");
		criteriaItems.add(2, "Next Follow Up Date");

		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,criteriaItems);

		criteriaSpinner.setAdapter(arrayAdapter);
		// Preselects "Follow Up Date", so a user who applies straight away sends criteria "fdate".
		criteriaSpinner.setSelection(1);

		applyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(NetworkChecker.getInstance(Todays_Follow_Up.this).isConnected()){
					fromDate=fromDateInput.getText().toString().trim();
					toDate=toDateInput.getText().toString().trim();
					criteria=criteriaSpinner.getSelectedItem().toString().trim();

					// Maps a label to its server value; "Select Criteria" maps to an empty string,
					// which then fails the check below and shows "Please Select Fields".
					if(criteria.equals("Select Criteria")){
						criteria="";
					}else if(criteria.equals("Follow Up Date")){
						criteria="fdate";
					}else if(criteria.equals("Next Follow Up Date")){
						criteria="nextfdate";
					}

					// All three values must be non-empty; the date text is sent as typed and is
					// not checked here.
					if(fromDate.length()!=0&&toDate.length()!=0&&criteria.length()!=0){

						try {
							fetchFollowUps();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Snackbar snak=Snackbar.make(findViewById(R.id.scrollView),"Please Select Fields",Snackbar.LENGTH_LONG);
						snak.setDuration(3000).show();
						styleSnackbar(snak);

					}

				}else{

					Snackbar snak=Snackbar.make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
					snak.setDuration(3000).show();	
					styleSnackbar(snak);
				}

			}
		});

	}
	@Override
	protected Dialog onCreateDialog(int id) {

		// Id 0 gets the from-date listener, and every other id gets the to-date listener.
		if (id==0) {

			return new DatePickerDialog(this, fromDateListener, year, month, dayOfMonth);
		} else {
			return  new DatePickerDialog(this, toDateListener, year, month, dayOfMonth);

		}

	}

	private final DatePickerDialog.OnDateSetListener fromDateListener=new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SetTextI18n")
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Months are not zero-padded here: day 5 with month index 2 in year Y is written as
			// 5-3-Y, whereas the initial dd-MM-yyyy text would be 05-03-Y.
			fromDateInput.setText(day+"-"+(month+1)+"-"+year); // for calendar to support
			// correct month value we put "+1" when displaying them in fields

		}
	};

	private final DatePickerDialog.OnDateSetListener toDateListener=new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SetTextI18n")
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			toDateInput.setText(day+"-"+(month+1)+"-"+year);

		}
	};

	@Override
	protected void onDestroy() {

		// Dismissing before super.onDestroy keeps a progress dialog that is still showing from
		// outliving its window.
		dismissProgress();
		super.onDestroy();
	}
	@SuppressLint("StaticFieldLeak")
	private class FollowUpFetchTask extends AsyncTask<String, String, String>{

		public FollowUpFetchTask(Context cxt){

		}
		@Override
		protected void onPreExecute() {

			progressDialog= new ProgressDialog(Todays_Follow_Up.this, R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			// Cancelling the dialog only hides it; the request keeps running and onPostExecute
			// still runs.
			progressDialog.setCancelable(true);
			progressDialog.setMax(110);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// Built from the values the apply click stored just before execute(); the dates and
			// criteria go into the query exactly as entered.
			String path=baseUrl+"rpttodaysfollowup.jsp?"+"flag=0"+"&centcode="+centerCode+"&userid="+userCode+"&fromdate="+fromDate+"&todate="+toDate+"&repcriteria="+criteria+"&clickcount=1";
			URL url;
			HttpURLConnection connection;
			String response = "";
			// Reset at the start so that a failed run cannot reuse the result of an earlier run.
			rows=null;

			try {
				StringBuilder sb=new StringBuilder();

				// Only spaces are percent-encoded; every other character is passed to URL
				// unchanged.
				String noSpaceUrl=path.replaceAll(" ", "%20");


				url = new URL(noSpaceUrl);
				connection =(HttpURLConnection) url.openConnection();

				BufferedInputStream in=new BufferedInputStream(connection.getInputStream());
				InputStreamReader inr=new InputStreamReader(in);
				BufferedReader bufferedReader = new BufferedReader(inr);
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}

				in.close();
				in.close();
				inr.close();
				bufferedReader.close();

				response=sb.toString();

				connection.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			try{

				// The server must return a top-level JSON array; an object or an empty body leaves
				// rows null.
				final JSONArray resultSetStrings = new JSONArray(response);
				rows=new String[resultSetStrings.length()];
				// Cleared so that a second apply on the same activity replaces the earlier list
				// instead of adding to it.
				followUps.clear();

				if(resultSetStrings.length()>0){

					for(int i = 0; i < resultSetStrings.length();i++){
						final JSONObject aRow = resultSetStrings.getJSONObject(i);

						EnquiryItem item=new EnquiryItem();

						// isNull is true both for a missing key and for JSON null, so that setter
						// is skipped and the item keeps its default for that field.
						if(!aRow.isNull("EnqNo")){
							String enqno=aRow.getString("EnqNo");
							item.setEnqNo(enqno);
						}
						if(!aRow.isNull("EnqDate")){
							String enqdate=aRow.getString("EnqDate");
							item.setEnqDate(enqdate);
						}
						if(!aRow.isNull("EnqStatus")){
							String enqstatus=aRow.getString("EnqStatus");
							item.setEnqStatus(enqstatus);
						}
						if(!aRow.isNull("EnqFor")){
							String enqfor=aRow.getString("EnqFor");
							item.setEnqFor(enqfor);
						}
						if(!aRow.isNull("EnqSource")){
							String source=aRow.getString("EnqSource");
							item.setEnqSource(source);
						}
						if(!aRow.isNull("HodManager")){
							String hodmng=aRow.getString("HodManager");
							item.setHodManager(hodmng);
						}
						if(!aRow.isNull("CustName")){
							String name=aRow.getString("CustName");
							item.setCustName(name);
						}
						if(!aRow.isNull("CustMobile")){
							String mobile=aRow.getString("CustMobile");
							item.setCustMobile(mobile);
						}
						if(!aRow.isNull("CustCity")){
							String city=aRow.getString("CustCity");
							item.setCustCity(city);
						}
						if(!aRow.isNull("ItName")){
							String itname=aRow.getString("ItName");
							item.setItName(itname);
						}
						if(!aRow.isNull("EnqBy")){
							String enqby=aRow.getString("EnqBy");
							item.setEnqBy(enqby);
						}
						if(!aRow.isNull("FDate")){
							String fdate=aRow.getString("FDate");
							item.setFDate(fdate);
						}
						if(!aRow.isNull("LeadProgress")){
							String leadprog=aRow.getString("LeadProgress");
							item.setLeadProgress(leadprog);
						}
						if(!aRow.isNull("ProcessBy")){
							String process=aRow.getString("ProcessBy");
							item.setProcessBy(process);
						}
						if(!aRow.isNull("Remarks")){
							String remarks=aRow.getString("Remarks");
							item.setRemarks(remarks);
						}
						if(!aRow.isNull("NextFDate")){
							String nextfdate=aRow.getString("NextFDate");
							item.setNextFDate(nextfdate);
						}
						if(!aRow.isNull("Division")){
							String div=aRow.getString("Division");
							item.setDivision(div);
						}
						followUps.add(item);

					}

				}

			}catch(JSONException e){
				e.printStackTrace();
			}

			// The real results are passed through rows and followUps, so the returned string is
			// always null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The activity can finish while the request is still running; in that case no dialog
			// or navigation is attempted.
			if (isFinishing()) {
				return;
			}

			dismissProgress();

			// Three outcomes: null rows (the response did not parse) shows the connectivity
			// message, zero rows shows "Sorry No Follow Ups", and anything else opens the report.
			if (rows != null) {

				try {
						if (rows.length>0) {
							Intent intent=new Intent(Todays_Follow_Up.this,Todays_Follow_Up_Report.class);
							intent.putExtra("arraylist",followUps);
							intent.putExtra("code",userCode);
							intent.putExtra("centcode",centerCode);
							intent.putExtra("sledname",sledName);
							intent.putExtra("sledcode",sledCode);
							intent.putExtra("ClinicName",clinicName);
							intent.putExtra("State",state);
							intent.putExtra("city",city);
							intent.putExtra("branch",branch);
							intent.putExtra("area",area);
							intent.putExtra("add1",address1);
							intent.putExtra("add2",address2);
							intent.putExtra("add3",address3);
							intent.putExtra("mob1",mobile1);
							intent.putExtra("mob2",mobile2);
							intent.putExtra("phone1", phone1);
							intent.putExtra("phone2", phone2);
							intent.putExtra("email",email);
							intent.putExtra("pin",pinCode);
							intent.putExtra("fax",fax);
							intent.putExtra("website",website);
							intent.putExtra("tinno",tinNo);
							intent.putExtra("panno",panNo);
							intent.putExtra("dealer",dealer);

							// The filter values go to the report along with the list, together
							// with the same profile extras that goHome sends.
							intent.putExtra("fromdate",fromDate);
							intent.putExtra("todate",toDate);
							intent.putExtra("repcriteria",criteria);

							startActivity(intent);
							// Finishing here means that leaving the report does not return to this
							// form.
							finish();
				
						}else{

							Snackbar snak=Snackbar.make(findViewById(R.id.scrollView),"Sorry No Follow Ups",Snackbar.LENGTH_LONG);
							snak.setDuration(3000).show();	
							styleSnackbar(snak);
						}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Snackbar snak=Snackbar.make(findViewById(R.id.scrollView), "NO Internet Connectivity", Snackbar.LENGTH_LONG);
				snak.setDuration(3000).show();
				styleSnackbar(snak);
			}
			super.onPostExecute(result);
		}	
	}

	/**
	 * Initialised with the other instance fields before onCreate runs, so it is ready when
	 * onCreate adds the three labels.
	 */
	private final List<String> criteriaItems=new ArrayList<String>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through onBackPressed and goHome; returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
