/*
 * Takes a new passcode for the user and centre passed in the intent and posts it as a form on a
 * background task, then acts on the JSON reply. The click handler checks connectivity and a
 * non-blank entry before starting PasswordChanger. onPreExecute resets the shared result fields,
 * doInBackground fills them, and onPostExecute reads them on the UI thread. On success it shows
 * the reply message and goes back to Login through onBackPressed; on failure it shows the message
 * and clears the field.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenex.unicorn.R;

import network.NetworkChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sets a new passcode for the user Login sent here (passcode "d"), then returns to Login with the userid.
 */
public class Change_password extends AppCompatActivity {

    private EditText newPasswordField;
    private ProgressDialog progressDialog;
    /**
     * Shared between the UI thread and PasswordChanger: passcode is captured when the button is
     * pressed, and message is filled from the reply. The two ids start empty but become null when
     * the intent lacks the extra.
     */
    private String userIdValue = "", centCodeValue = "", passcode = "", message = "";
    /**
     * Set only from the reply's PasswordChanged flag; it stays false when the request or parsing
     * fails.
     */
    private boolean passwordChanged = false;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        mActionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        userIdValue = getIntent().getStringExtra("userid");
        centCodeValue = getIntent().getStringExtra("centcode");
        newPasswordField = findViewById(R.id.edtnewpassword);

        findViewById(R.id.homebutton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.exit).setOnClickListener(v -> showExitDialog());
        findViewById(R.id.changebtn).setOnClickListener(v -> {
            // The raw text is kept and sent. Trimming is used only for the blank check, so "  ab "
            // goes out with its spaces.
            passcode = newPasswordField.getText().toString();
            // Connectivity is checked first, so an offline user sees the network message even with
            // an empty field.
            if (!NetworkChecker.getInstance(Change_password.this).isConnected()) {
                showSnackbar("No INTERNET Connectivity");
            } else if (passcode.trim().length() == 0) {
                showSnackbar("Please Fill In the Mandatory FIELDS");
                newPasswordField.requestFocus();
            } else {
                new PasswordChanger().execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Change_password.this, Login.class);
        intent.putExtra("userid", userIdValue);
        // Only userid and flag are passed back, not the centre code. The flag is forwarded from
        // whatever this screen received and may be null.
        intent.putExtra("flag", getIntent().getStringExtra("flag"));
        startActivity(intent);
        finish();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Change_password.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // The positive button is labelled No and just closes the dialog; the negative button is
        // labelled Yes and leaves.
        builder.setPositiveButton("No", (dialog, which) -> builder.setCancelable(true));
        builder.setNegativeButton("Yes", (dialog, which) -> {
            // Yes brings up the home screen and finishes only this activity.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        });
        builder.create().show();
    }

    private void showSnackbar(String text) {
        // Anchored to the scrollView id, which activity_change_password must contain.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), text, Snackbar.LENGTH_LONG);
        // snackbar_text is the message TextView inside the design library's snackbar view. It is
        // recoloured white and, from API 17 where setTextAlignment exists, centred.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // setDuration(3000) replaces LENGTH_LONG with a fixed 3000 ms.
        snackbar.setDuration(3000).show();
    }

    @SuppressLint("StaticFieldLeak")
    private class PasswordChanger extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Reset before every run, so a retry never reuses the outcome or message of an earlier
            // attempt.
            passwordChanged = false;
            message = "Passcode Not Changed";
            progressDialog = new ProgressDialog(Change_password.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot start another change while a
            // request is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Each value is URL-encoded as UTF-8, so an & or = in a passcode cannot split the
                // form; for example, a&b is sent as a%26b. A null id makes encode throw, which
                // lands in the catch below and ends in the failure message.
                String postBody = "centcode=" + URLEncoder.encode(centCodeValue, "UTF-8")
                        + "&userid=" + URLEncoder.encode(userIdValue, "UTF-8")
                        + "&passcode=" + URLEncoder.encode(passcode, "UTF-8");
                URL url = new URL("https://erp.example/crm/mobileapp/changepassword.jsp");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // The body must be written and closed before getInputStream, which completes the
                // request and returns the reply.
                out.write(postBody.getBytes("UTF-8"));
                out.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before parsing; JSON is unaffected.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                connection.disconnect();

                JSONObject jsonObject = new JSONObject(sb.toString());
                // getBoolean throws when PasswordChanged is missing or not boolean-like. That
                // skips ShowMsg and leaves both fields at their reset defaults.
                passwordChanged = jsonObject.getBoolean("PasswordChanged");
                // ShowMsg is optional; when it is absent or null, the default "Passcode Not
                // Changed" stays even on success.
                if (!jsonObject.isNull("ShowMsg"))
                    message = jsonObject.getString("ShowMsg");
            } catch (Exception e) {
                // Every failure is only logged, including network errors, HTTP error statuses
                // (getInputStream throws on those) and bad JSON. The outcome travels in
                // passwordChanged, not in an exception.
                e.printStackTrace();
            }
            // The return value is fixed, and onPostExecute ignores it.
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity is already finishing, the dialog and views are left untouched, so a
            // late reply after leaving does nothing.
            if (isFinishing()) {
                return;
            }
            // The null and isShowing checks avoid dismissing a dialog that is not up.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (passwordChanged) {
                Toast.makeText(Change_password.this, message, Toast.LENGTH_LONG).show();
                // onBackPressed doubles as the navigation to Login, which also finishes this
                // screen.
                onBackPressed();
            } else {
                showSnackbar(message);
                // Clearing the field forces a fresh entry before the next attempt.
                newPasswordField.setText("");
            }
        }
    }
}
