/*
 * Shows a start screen whose two buttons open Login with flag "1" or "2", but only after a server
 * version check says the installed versionName matches the server's. onCreate sets up location and
 * permissions and, when the network is connected, starts VersionCheckTask. Its background step
 * fills playStoreVersion, and onPostExecute then calls updateVersionInfo, which sets upToDate. The
 * button handlers read upToDate and playStoreVersion. A still-empty playStoreVersion means no
 * version arrived, so they retry the check, while a mismatch sends the user to the store listing.
 */
package com.pribenex.unicorn.unicorn.selectuser;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import network.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity {
	/**
	 * Static and filled by updateVersionInfo from this package's versionName. If the lookup fails
	 * it keeps its earlier value, which starts as "".
	 */
	public static String appVersion = "";
	private ProgressDialog progressDialog;
	private Button udlButton, serviceButton;
	/**
	 * centerCode must be set before checkVersion, because the task reads this field when it builds
	 * the request. playStoreVersion stays "" until a reply holds a non-null "Vesrion".
	 */
	private String selectedFlag = "", centerCode = "", playStoreVersion = "";
	/**
	 * Only updateVersionInfo sets this, and both buttons refuse to open Login while it is false.
	 */
	private boolean upToDate = false;

	/**
	 * Builds a new task on every call because an AsyncTask instance can execute only once. The
	 * buttons call it again to retry.
	 */
	private void checkVersion() {
		FirstActivity.VersionCheckTask versionCheckTask = new FirstActivity.VersionCheckTask(
				this);
		versionCheckTask.execute();
	}

	/**
	 * Downloads the server version off the UI thread and reports "Success" or "Failure" to
	 * onPostExecute, which runs on the UI thread.
	 */
	public class VersionCheckTask extends AsyncTask<String, String, String> {

		public VersionCheckTask(Context context) {
			Activity activity = (Activity) context;
		}

		@Override
		protected String doInBackground(String... params) {
			// If the request throws, result stays "", so the JSON parse below fails and the task
			// returns "Failure".
			String result = "", url = "";
			HttpURLConnection urlConnection;
			try {
				// Above N_MR1 it sends a GET with centcode in the query string. On older releases
				// it sends a POST with centcode as a form field through the Apache client.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

					url = "https://erp.portal.example/crm/mobileapp/checkversion.jsp?centcode="
							+ centerCode;
					URL endpoint;
					StringBuilder response = new StringBuilder();
					// Encodes spaces so a center code containing them still forms a valid URL.
					url = url.replaceAll(" ", "%20");
					endpoint = new URL(url);

					urlConnection = (HttpURLConnection) endpoint.openConnection();
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());
					InputStreamReader isw = new InputStreamReader(in);

					BufferedReader reader = new BufferedReader(isw);
					String strLine = null;
					// readLine strips line breaks, so a reply spread over several lines is joined
					// into one string before parsing.
					while ((strLine = reader.readLine()) != null) {
						response.append(strLine);
					}

					in.close();
					in.close();
					isw.close();
					reader.close();

					result = response.toString();
					urlConnection.disconnect();
				} else {
					// जनरल post request
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("centcode",
							centerCode));

					// In this branch the query after "?" is empty, and centcode travels only in
					// the request body.
					url = "https://erp.portal.example/crm/mobileapp/checkversion.jsp?";
					url = url.replaceAll(" ", "%20");
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);

					// With centerCode "udlcrm" the encoded body is centcode=udlcrm.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					HttpResponse responsePOST = httpclient.execute(httppost);
					result = EntityUtils.toString(responsePOST.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For example, {"Vesrion":"1.2"} sets playStoreVersion to "1.2". A valid object whose
			// key is missing or null still returns "Success" but leaves playStoreVersion
			// unchanged, and updateVersionInfo compares against that value.
			try {
				JSONObject jObject = new JSONObject(result);
				if (!jObject.isNull("Vesrion")) {
					playStoreVersion = jObject.getString("Vesrion");
				}

			} catch (JSONException e) {
				// no answer from the version server: nothing to compare
				return "Failure";
			}

			return "Success";
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work when the activity is already closing, because the views and
			// dialogs may be gone. onDestroy dismisses the dialog in that case.
			if (isFinishing()) {
				return;
			}
			dismissProgressDialog();
			// On a failed first check, upToDate stays false and playStoreVersion stays "", so the
			// next button press retries the check.
			if (result.equals("Failure")) {
				Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
						"Unable to check the app version", Snackbar.LENGTH_LONG);
				snackbar.setDuration(3000).show();
				styleSnackbar(snackbar);
				return;
			}
			updateVersionInfo();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before doInBackground starts. The dialog cannot be cancelled, so it blocks the
			// buttons until onPostExecute or onDestroy dismisses it.
			progressDialog = new ProgressDialog(FirstActivity.this,
					R.style.MyTheme);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

	}

	/**
	 * With no negative button and cancelling disabled, the only way to close this dialog is "Yes",
	 * which opens the system location settings.
	 */
	private void showGpsDisabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled, Enable It")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("DefaultLocale")
	private void updateVersionInfo() {
		try {
			// Reads the versionName of this package.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Compares without regard to case. "1.2" against "1.2" gives true, while "1.2" against
		// "1.3" gives false, and so does "1.2" against an empty playStoreVersion.
		upToDate = (appVersion.equalsIgnoreCase(playStoreVersion));

		// The text is written only on a mismatch and is never cleared here when the versions later
		// match.
		if (!upToDate) {
			TextView textViewVersionInfo = findViewById(R.id.textview_version_info);
			textViewVersionInfo
					.setText(String
							.format("Your App Version = "
									+ appVersion
									+ "\nPlay Store Version = "
									+ playStoreVersion
									+ "\n"));
		}

	}

	/**
	 * Shows the settings dialog when no location provider is on. Otherwise, from Android M, it
	 * asks for any permission not yet granted, using request code 1.
	 */
	private void checkLocationPermissions() {
		// If both the GPS and the network location providers are disabled,
		// show a dialog asking to enable them
		if (isLocationUnavailable()) {
			showGpsDisabledDialog();
		} else {
			// Runtime permissions only exist from Android M on
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return;
			}
			// If any one of the three permissions is missing, all three are requested together.
			if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(permission.CLEAR_APP_CACHE) != PackageManager.PERMISSION_GRANTED) {
				// Permission has not been granted, ask for it explicitly
				ActivityCompat.requestPermissions(this, new String[] {
						permission.ACCESS_COARSE_LOCATION,
						permission.ACCESS_FINE_LOCATION,
						permission.CLEAR_APP_CACHE }, 1);
			}
		}
	}

	/**
	 * Builds a dialog in which "No" is the positive button and "Yes" the negative one. "Yes" opens
	 * the home screen with NEW_TASK and CLEAR_TOP and then finishes this activity.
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
				// Clears this activity's intent data before leaving.
				getIntent().setData(null);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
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

		// setTextAlignment exists only from API 17, so older devices keep the default alignment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}

		snackbar.show();
	}

	@Override
	public void onBackPressed() {

		showExitDialog();
		FirstActivity.this.finish();
	}

	/**
	 * Returns true when both the GPS and the network location providers are
	 * disabled.
	 */
	private boolean isLocationUnavailable() {
		// Each provider is checked in its own try block, so a failure on one counts as disabled
		// without skipping the other. For example, GPS off and network on returns false.
		LocationManager lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false, networkEnabled = false;

		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			networkEnabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!gpsEnabled && !networkEnabled) {
			return true;
		}
		return false;
	}

	/**
	 * Dismiss the Progress Dialog.
	 */
	private void dismissProgressDialog() {
		// progressDialog is null when no check has started, for example with no connection at
		// startup, hence the null test. onPostExecute and onDestroy both call this.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.firstactivity);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Sets the action bar background from a hex colour string.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.actionbar, null);
		actionBar.setCustomView(v); // load ur custom actionbar.xml file
		// setStatusBarColor needs API 21, and the status bar only shows the colour when
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(Color.BLACK);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		udlButton = findViewById(R.id.udlbtn);
		serviceButton = findViewById(R.id.servicebtn);
		Button exitButton = findViewById(R.id.exit);

		// Must come before checkVersion below, since the task reads centerCode.
		centerCode = "udlcrm";

		checkLocationPermissions();

		// Without a connection no check runs, so playStoreVersion stays "" and the first button
		// press while online starts the check.
		if (NetworkChecker.getInstance(FirstActivity.this).isConnected()) {
			// Version check...
			try {
				checkVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView),
					"No INTERNET Connectivity", Snackbar.LENGTH_LONG);
			snackbar.setDuration(3000).show();
			styleSnackbar(snackbar);
		}

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExitDialog();
			}
		});

		// Has three outcomes: open Login with flag "1" when upToDate is true, retry the check when
		// no server version is known, or open the store listing when the versions differ.
		udlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkChecker.getInstance(FirstActivity.this).isConnected()) {
					if (upToDate) {
						selectedFlag = "1";
						Intent intent = new Intent(FirstActivity.this,
								Login.class);
						intent.putExtra("flag", selectedFlag);
						startActivity(intent);
					} else if (playStoreVersion.equals("")) {
						// the version could not be checked: check again
						checkVersion();
					} else {
						Toast.makeText(getApplicationContext(),
								"Update Available, Kindly Update",
								Toast.LENGTH_LONG).show();
						final String appPackageName = getPackageName();
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appPackageName)));
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							" No Internet Connectivity ", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Same flow as the udl button, but sends flag "2" to Login.
		serviceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkChecker.getInstance(FirstActivity.this).isConnected()) {
					if (upToDate) {
						selectedFlag = "2";
						Intent intent = new Intent(FirstActivity.this,
								Login.class);
						intent.putExtra("flag", selectedFlag);
						startActivity(intent);
					} else if (playStoreVersion.equals("")) {
						// the version could not be checked: check again
						checkVersion();
					} else {
						Toast.makeText(getApplicationContext(),
								"Update Available, Kindly Update",
								Toast.LENGTH_LONG).show();
						final String appPackageName = getPackageName();
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appPackageName)));
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							" No Internet Connectivity ", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity goes away so its window is not leaked when a
		// task is still running.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and shows the exit dialog instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
