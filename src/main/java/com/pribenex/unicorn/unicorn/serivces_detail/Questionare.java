/*
 * Collects three amounts for the complaint in CustomerComplaintDetail.selectedComplaintNo and
 * saves them on a background task together with Login.centCode and Login.userId. The submit button
 * checks connectivity, then starts SaveQuestionnaireTask with the trimmed texts. The task sets
 * questSaved and showMsg from the JSON reply. Only a successful save copies the entries into the
 * static shared fields and moves on to ServicesDashboard; otherwise a snackbar shows the reply's
 * message or a default.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import network.NetworkChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The questionnaire of the selected complaint: the visit cost before tax, the service-tax percent and amount.
 * Saved with enggquestionnairesave.jsp; PaymentReceived reads the three values back (empty meaning 0).
 */
public class Questionare extends AppCompatActivity {

	/**
	 * Static, so they outlive this activity and hold the last successfully saved entries for the
	 * whole process; they stay empty until a save succeeds.
	 */
	public static String sharedVisitCost = "", sharedServiceTaxPercent = "", sharedServiceTaxAmount = "";

	/**
	 * Assigned in onCreate before any task can start; the save task appends the page name to it.
	 */
	private String baseUrl = "";
	private EditText visitCostField, serviceTaxPerField, serviceTaxAmtField;
	private ProgressDialog progressDialog;
	private boolean questSaved = false;
	private String showMsg = "";

	@SuppressLint("StaticFieldLeak")
	private class SaveQuestionnaireTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			String saveUrl = baseUrl + "enggquestionnairesave.jsp";
			String result = "";
			try {
				// The order of pairs matters only for the GET branch's query string. The three
				// values arrive in the order the submit handler passes them.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("centcode", Login.centCode));
				params.add(new BasicNameValuePair("userid", Login.userId));
				// Read from static fields of other classes at send time, not captured when the
				// screen opened.
				params.add(new BasicNameValuePair("compno", CustomerComplaintDetail.selectedComplaintNo));
				params.add(new BasicNameValuePair("visitcost", param[0]));
				params.add(new BasicNameValuePair("servicetaxper", param[1]));
				params.add(new BasicNameValuePair("servicetaxamt", param[2]));
				// Above API 25 the request is a GET with the values in the query string. On API 25
				// and below it is a form POST through the Apache client. Both branches leave the
				// reply body in result.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
					StringBuilder sb = new StringBuilder(saveUrl);
					for (int i = 0; i < params.size(); i++) {
						// The first pair gets ? and the rest &; for example, visitcost 500 and
						// servicetaxper 18 end the query with &visitcost=500&servicetaxper=18.
						// Prefixing "" turns a null value into the text null instead of throwing.
						sb.append(i == 0 ? "?" : "&").append(params.get(i).getName()).append("=")
								.append(URLEncoder.encode("" + params.get(i).getValue(), "UTF-8"));
					}
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(sb.toString()).openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						body.append(line);
					}
					br.close();
					result = body.toString();
					urlConnection.disconnect();
				} else {
					// UrlEncodedFormEntity encodes the same pairs into the POST body.
					HttpPost httpPost = new HttpPost(saveUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					result = EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());
				}
				JSONObject jsonObject = new JSONObject(result);
				// Both keys are optional: a missing QuestSave leaves questSaved as it was, and a
				// missing ShowMsg leaves showMsg unchanged.
				if (!jsonObject.isNull("QuestSave"))
					questSaved = jsonObject.getBoolean("QuestSave");
				if (!jsonObject.isNull("ShowMsg"))
					showMsg = jsonObject.getString("ShowMsg");
			} catch (Exception e) {
				// Network and JSON errors are only logged; with questSaved still false, the screen
				// falls back to the error snackbar.
				e.printStackTrace();
			}
			// Nothing is returned; onPostExecute reads the fields instead.
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Questionare.this, R.style.MyTheme);
			// The dialog cannot be cancelled, so the user cannot edit or resubmit while the save
			// runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work if the activity is already finishing when the reply arrives.
			if (isFinishing())
				return;
			progressDialog.dismiss();
			if (questSaved) {
				// The shared values are re-read from the fields and trimmed the same way as the
				// submitted ones. The dialog blocks input during the save, so they match what was
				// sent.
				sharedVisitCost = visitCostField.getText().toString().trim();
				sharedServiceTaxPercent = serviceTaxPerField.getText().toString().trim();
				sharedServiceTaxAmount = serviceTaxAmtField.getText().toString().trim();
				// Opens ServicesDashboard and finishes this screen, so going back from there does
				// not return here.
				startActivity(new Intent(Questionare.this, ServicesDashboard.class));
				finish();
			} else {
				// An empty showMsg falls back to "Record Not Saved"; the entries stay in place for
				// another try.
				showSnackbar(showMsg.equals("") ? "Record Not Saved" : showMsg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionare);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
			// both exist only from API 21.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.BLACK);
		}
		baseUrl = "https://erp.example/mobileapp/";

		EditText complaintNumField = findViewById(R.id.complaint_num);
		complaintNumField.setText(CustomerComplaintDetail.selectedComplaintNo);
		// Display only: the number comes from the selected complaint and cannot be edited here.
		complaintNumField.setEnabled(false);
		visitCostField = findViewById(R.id.visit_cost);
		serviceTaxPerField = findViewById(R.id.service_tax_per);
		serviceTaxAmtField = findViewById(R.id.service_tax_amt);

		((Button) findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		((Button) findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only connectivity blocks the save; empty entries are sent as empty strings.
				if (!NetworkChecker.getInstance(Questionare.this).isConnected()) {
					showSnackbar("No INTERNET CONNECTIVITY");
					return;
				}
				new SaveQuestionnaireTask().execute(visitCostField.getText().toString().trim(),
						serviceTaxPerField.getText().toString().trim(),
						serviceTaxAmtField.getText().toString().trim());
			}
		});
	}

	private void showSnackbar(String text) {
		Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), text, Snackbar.LENGTH_LONG);
		TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		snackbar.setDuration(3000).show();
	}

	private void showExitDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to exit ?");
		builder.setCancelable(false);
		// A null listener means No just dismisses the dialog.
		builder.setPositiveButton("No", null);
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.create().show();
	}
}
