/*
 * Shows a server page in a WebView built from the center and user that Login holds in static
 * fields. The page's JavaScript can call an object named "Android" to open a chat link or an email
 * draft. The home button and the back key both start ComplaintLoadTask, which downloads a JSON
 * array into complaints and opens CustomerComplaintDetail with that list, then finishes this
 * activity. When the array is empty it first shows a snackbar and opens the detail screen two
 * seconds later from a Timer. The exit button asks before sending the user to the home screen.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMC_CMC extends AppCompatActivity {
	/**
	 * baseUrl is set in onCreate before any load can start. userId and centerCode are copied from
	 * Login there as well.
	 */
	private String baseUrl = "", userId = "", centerCode = "";
	/**
	 * Only its length is read. A null value means no reply has been parsed yet, and length 0 means
	 * the server returned an empty array.
	 */
	private String[] complaintNames;
	/**
	 * Cleared and refilled on every parse, then handed to CustomerComplaintDetail under the
	 * "arraylist" key.
	 */
	private final ArrayList<EnquiryItem> complaints = new ArrayList<>();
	private ProgressDialog progressDialog;
	/**
	 * Runs the delayed navigation for the empty-list case on its own thread.
	 */
	private final Timer timer = new Timer();

	/**
	 * Same dialog as on the start screen: "Yes" opens the home screen with CLEAR_TOP and finishes
	 * this activity.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to exit ?").setCancelable(false);
		builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				builder.setCancelable(true);
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getIntent().setData(null);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fetches and parses in the background and writes complaintNames and complaints on the outer
	 * activity. onPostExecute reads them on the UI thread.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ComplaintLoadTask extends AsyncTask<String, String, String> {

		private ComplaintLoadTask(Context context) {
			Activity activity = (Activity) context;
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "";
			URL requestUrl;
			HttpURLConnection urlConnection = null;
			// For centerCode "c1" and userId "u1", this builds baseUrl +
			// "enggcomplaint.jsp?flag=0&centcode=c1&userid=u1&clickcount=1". The values are
			// inserted as they are.
			String url = baseUrl + "enggcomplaint.jsp?flag=0&centcode="
					+ centerCode + "&userid=" + userId + "&clickcount=1";
			try {
				StringBuilder response = new StringBuilder();
				requestUrl = new URL(url);
				urlConnection = (HttpURLConnection) requestUrl
						.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				InputStreamReader isw = new InputStreamReader(in);

				BufferedReader reader = new BufferedReader(isw);
				String strLine;
				while ((strLine = reader.readLine()) != null) {
					response.append(strLine);
				}

				in.close();
				in.close();
				isw.close();
				reader.close();

				result = response.toString();
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONArray jArray = new JSONArray(result);
				// Assigned before the loop, so a reply of "[]" yields length 0 and leads to the
				// snackbar path.
				complaintNames = new String[jArray.length()];
				// Clearing first keeps repeated loads from appending duplicates.
				complaints.clear();
				if (jArray.length() > 0) {
					for (int a = 0; a < jArray.length(); a++) {
						JSONObject jObject = jArray.getJSONObject(a);
						EnquiryItem enquiryData = new EnquiryItem();

						// Each key is copied only when it is present and non-null, so a missing
						// key leaves that EnquiryItem field at its default.
						if (!jObject.isNull("CompDate")) {
							enquiryData.setCompDate(jObject.getString("CompDate"));
						}
						if (!jObject.isNull("Compunsn")) {
							enquiryData.setCompUnsn(jObject
									.getString("Compunsn"));
						}
						if (!jObject.isNull("CompNo")) {
							enquiryData.setCompNo(jObject.getString("CompNo"));
						}
						if (!jObject.isNull("CustName")) {
							enquiryData.setCustName(jObject
									.getString("CustName"));
						}
						if (!jObject.isNull("City")) {
							enquiryData.setCity(jObject.getString("City"));
						}
						if (!jObject.isNull("State")) {
							enquiryData.setState(jObject.getString("State"));
						}
						if (!jObject.isNull("ContactPerson")) {
							enquiryData.setContactPerson(jObject
									.getString("ContactPerson"));
						}
						if (!jObject.isNull("ContactPersonMobile")) {
							enquiryData.setContactPersonMobile(jObject
									.getString("ContactPersonMobile"));
						}
						if (!jObject.isNull("Mobile")) {
							enquiryData.setMobile(jObject.getString("Mobile"));
						}
						if (!jObject.isNull("Mobile2")) {
							enquiryData.setMobile2(jObject.getString("Mobile2"));
						}
						if (!jObject.isNull("OffPh1")) {
							enquiryData.setOffPh1(jObject.getString("OffPh1"));
						}
						if (!jObject.isNull("OffPh2")) {
							enquiryData.setOffPh2(jObject.getString("OffPh2"));
						}
						if (!jObject.isNull("ItemName")) {
							enquiryData.setItemName(jObject
									.getString("ItemName"));
						}
						if (!jObject.isNull("SHead")) {
							enquiryData.setSHead(jObject.getString("SHead"));
						}
						if (!jObject.isNull("Complaint")) {
							enquiryData.setComplaint(jObject
									.getString("Complaint"));
						}
						if (!jObject.isNull("CompType")) {
							enquiryData.setCompType(jObject
									.getString("CompType"));
						}
						if (!jObject.isNull("CustCode")) {
							enquiryData.setCustCode(jObject
									.getString("CustCode"));
						}
						if (!jObject.isNull("Itid")) {
							enquiryData.setItId(jObject.getString("Itid"));
						}
						if (!jObject.isNull("CompAmount")) {
							enquiryData.setCompAmount(jObject
									.getString("CompAmount"));
						}
						// If element 2 of 3 is not an object, getJSONObject throws and the loop
						// stops. complaints then holds one item while complaintNames still has
						// length 3, so the detail screen opens with one item.
						complaints.add(enquiryData);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// onPostExecute ignores this value and reads the fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips navigation when the activity is already closing.
			if (isFinishing()) {
				return;
			}
			dismissProgressDialog();

			// When null, nothing is shown apart from the dismissed dialog, and the user stays on
			// the page.
			if (complaintNames != null) {
				try {
					if (complaintNames.length > 0) {
						Intent i = new Intent(AMC_CMC.this,
								CustomerComplaintDetail.class);
						i.putExtra("arraylist", complaints);
						startActivity(i);
						finish();
					} else {
						Snackbar snackbar = Snackbar.make(
								findViewById(android.R.id.content),
								"Sorry No record FOUND",
								Snackbar.LENGTH_LONG);
						snackbar.setDuration(3000).show();
						styleSnackbar(snackbar);
						// The task runs on the Timer's thread after 2000 ms. Looper.prepare gives
						// that thread a looper only if it has none yet.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (Looper.myLooper() == null) {
									Looper.prepare();
								}
								Intent i = new Intent(AMC_CMC.this,
										CustomerComplaintDetail.class);
								i.putExtra("arraylist", complaints);
								startActivity(i);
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

		@Override
		protected void onPreExecute() {
			// Unlike the start screen, this dialog can be cancelled with the back key while the
			// list loads.
			progressDialog = new ProgressDialog(AMC_CMC.this,
					R.style.MyTheme);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(110);
			progressDialog.show();
		}
	}

	class WebAppInterface {
		WebAppInterface(Context c) {

		}

		@SuppressLint("IntentReset")
		@JavascriptInterface
		public void addToContact(String Mobileno, String Customername) {
			Intent intent;
			// Prefixes "91", so a Mobileno of "12345" becomes "9112345". Customername is appended
			// to the link unencoded.
			String phoneNumber = "91" + Mobileno;

			try {

				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri
						.parse("http://api.whatsapp.com/send?phone=" + phoneNumber
								+ "&text=" + Customername));
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("IntentReset")
		@JavascriptInterface
		public void sendEmail(String Mailid, String Customername) {
			// Splits on commas with no trimming, so "a,b" gives two recipients and "a, b" keeps
			// the space before b.
			String[] separated = Mailid.split(",");
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, separated);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Customername);
			emailIntent.setType("plain/text");
			startActivity(emailIntent);
		}

	}

	/**
	 * Dismiss the Progress Dialog.
	 */
	private void dismissProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Styles the Snackbar text (white, centred) and shows it.
	 */
	private void styleSnackbar(Snackbar snackbar) {
		// Changing message text color
		View sbView = snackbar.getView();
		TextView textView = sbView
				.findViewById(R.id.snackbar_text);

		textView.setTextColor(Color.WHITE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}

		snackbar.show();
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		WebView mWebView = new WebView(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.actionbar, null);
			actionBar.setCustomView(v); // load ur custom actionbar.xml file
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		Button homebtn = findViewById(R.id.homebutton);
		Button exitbtn = findViewById(R.id.exit);
		homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startComplaintLoad();
			}
		});
		exitbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExitDialog();
			}
		});
		// Depends on Login having filled these static fields before this activity starts.
		userId = Login.userId;
		centerCode = Login.centCode;
		baseUrl = "https://erp.portal.example/crm/mobileapp/";

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new WebAppInterface(AMC_CMC.this),
				"Android");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				setProgress(progress * 1000);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(),
						"Something Wrong" + description, Toast.LENGTH_SHORT)
						.show();
			}
		});

		// Links on baseUrl's host over http or https load inside this WebView. Any other link,
		// such as another host or a tel: URI, is passed to an outside app, and is dropped if no
		// app can open it. Returning true tells the WebView not to load the URL itself in either
		// case.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				String baseHost = Uri.parse(baseUrl).getHost();
				String scheme = target.getScheme();
				if (baseHost != null
						&& baseHost.equalsIgnoreCase(target.getHost())
						&& ("http".equalsIgnoreCase(scheme) || "https"
								.equalsIgnoreCase(scheme))) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// Uses a hardware layer from KitKat on and a software layer on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Bypasses the cache so every load fetches the page fresh from the server.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// The page parameter is spelled centrecode here, while the complaint request uses
		// centcode.
		mWebView.loadUrl(baseUrl + "amccmccontract.jsp?flag=0&centrecode="
				+ centerCode + "&userid=" + userId);
		setContentView(mWebView);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not leave the screen: each press starts a new complaint load, which then
			// finishes this activity.
			startComplaintLoad();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Start loading the Complaint Details
	 */
	private void startComplaintLoad() {
		// Creates a new task on every call, since an AsyncTask can execute only once.
		ComplaintLoadTask complaintLoadTask = new ComplaintLoadTask(AMC_CMC.this);
		complaintLoadTask.execute();
	}
}
