/*
 * Lets a user pick a stock item by name and see its part cost and an item image. On creation the
 * activity starts StockFetchTask, which on a worker thread downloads a JSON stock list for the
 * centre and user, then fills itemNames (the autocomplete choices) and itemDetailsByName (name to
 * packed id, code and cost). onPostExecute attaches the adapter, so suggestions exist only after
 * the fetch ends. Choosing a suggestion unpacks that name's details, loads the image by item code
 * into the WebView and writes the cost. Home and back return to the dashboard, and Exit asks
 * before sending the user to the launcher.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import com.pribenex.unicorn.R;

import network.NetworkChecker;

import model.EnquiryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class PriceList extends android.support.v7.app.AppCompatActivity {

    private String userId = "";
    private String centCode = "";
    private String itemCode = "";
    private String itemName = "";
    private String itemId = "";
    private String partCost = "";
    private String itemDetails = "";
    private String searchText = "";
    private String selectedName = "";
    private String selectedDetails = "";
    private String selectedImageId = "";
    private String baseUrl = "";
    /**
     * Suggestion list for the name field, in server order; it keeps duplicates and untrimmed
     * names, and every adapter built in setupAdapter wraps this same list.
     */
    private final List<String> itemNames = new ArrayList<>();
    /**
     * Key is the trimmed item name, value is id, code and cost joined by "<br>"; a later record
     * with the same name overwrites the earlier one here, while itemNames keeps both entries.
     */
    private final HashMap<String, String> itemDetailsByName = new HashMap<>();
    /**
     * Overwritten field by field for each parsed record, so a null JSON field leaves the previous
     * record's value in it.
     */
    private final EnquiryItem itemRecord = new EnquiryItem();

    private Button homeButton;
    private Button exitButton;
    private Button showImageButton;
    private Button hideImageButton;
    private AutoCompleteTextView partNameField;
    private EditText partCostField;
    private ProgressDialog progressDialog;
    private WebView imageWebView;

    /**
     * Clicking either button dismisses the dialog; "No" sits in the positive slot and only changes
     * the builder, while "Yes" in the negative slot opens the home screen and finishes this
     * activity.
     */
    private void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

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
                // Clears the launching intent's data URI before the home screen is opened.
                PriceList.this.getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Called from both onPostExecute and onDestroy; the null and isShowing checks let it run
     * before the dialog exists or after it is already gone.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setupAdapter() {
        // Built over the live itemNames list; AutoCompleteTextView filters it against what the
        // user types.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, itemNames);
        partNameField.setAdapter(adapter);
    }

    /**
     * Whitens the snackbar text and centres it, then shows the snackbar.
     */
    private void styleSnackbar(Snackbar snackbar){

        View sbView = snackbar.getView();
        TextView textView =  sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // setTextAlignment exists only from API 17, so older devices keep the default alignment.
        if (android.os.Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    private void startStockFetch() {
        // Each call makes a new task, because an AsyncTask instance can be executed only once.
        new StockFetchTask(PriceList.this).execute();
    }

    /**
     * Replaces the default back behaviour: opens the dashboard and finishes this screen so it is
     * not left on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PriceList.this, Udl_Dashboard.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("SetTextI18n") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);



        //-------ActionBar------------------------//
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        /*---For StatusBar Backgroung----*/

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Copied from Login's static fields once at creation; the fetch URL uses these copies, so
        // later changes in Login are not seen by this screen.
        userId = "";
        userId = Login.userId;
        centCode = "";
        centCode = Login.centCode;
        baseUrl = "https://erp.vendor.example/udl/mobileapp/";

        partNameField = findViewById(R.id.edttxtPartName);
        partCostField = findViewById(R.id.edttxtPartCost);
        imageWebView = findViewById(R.id.imgWebView);
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);
        showImageButton = findViewById(R.id.showImg);
        hideImageButton = findViewById(R.id.hideImg);
        showImageButton.setText("Show Image");
        hideImageButton.setText("Hide Image");
        // Starting state has the image hidden and only Show Image visible; the two click listeners
        // below keep exactly one of the two buttons visible.
        hideImageButton.setVisibility(View.GONE);
        imageWebView.setVisibility(View.GONE);

        // Starts the fetch only when the name field is empty and the network is up; offline, the
        // user gets a snackbar and no suggestions, and no later retry happens.
        if (partNameField.length() == 0) {
            if (NetworkChecker.getInstance(PriceList.this).isConnected()) {
                startStockFetch();
                searchText = "";
                // Read right after the fetch starts, not after it ends; the listener that puts
                // this text back is attached only if the field already held text.
                searchText = partNameField.getText().toString().trim();
                if (searchText.length() > 0) {
                    partNameField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            partNameField.setText(searchText);
                        }
                    });
                }
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                styleSnackbar(snackbar);

            }
        }

        // Runs when a suggestion is picked; the field then holds the chosen name, which is trimmed
        // to match the map's trimmed keys.
        partNameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NetworkChecker.getInstance(PriceList.this).isConnected()) {
                    String [] data = null;
                    selectedName = "";
                    selectedName = partNameField.getText().toString().trim();
                    selectedDetails = "";
                    selectedDetails = itemDetailsByName.get(selectedName);
                    // details are "itemId<br>itemCode<br>partCost"
                    if (selectedDetails.length() > 0) {
                        // Limit -1 keeps trailing empty parts: "12<br>A7<br>" gives ["12", "A7",
                        // ""], so data[2] still exists when the cost was null.
                        data = selectedDetails.split("<br>", -1);
                    }
                    // Index 1 is the item code, used as the image file name; details
                    // "12<br>A7<br>350" make the WebView load A7.jpg and the cost field show 350.
                    selectedImageId = data[1] + "";
                    imageWebView.loadUrl("https://erp.vendor.example/udl/images/udlcrm/itemimg/" +
                            selectedImageId + ".jpg");
                    // The image is loaded even while the WebView is hidden; these settings let the
                    // user pinch-zoom and fit it to the view once shown.
                    imageWebView.getSettings().setBuiltInZoomControls(true);
                    imageWebView.getSettings().setSupportZoom(true);
                    WebSettings webSettings = imageWebView.getSettings();
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    partCostField.setText(data[2] + "");
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.scrollView), "No INTERNET CONNECTIVITY", Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    styleSnackbar(snackbar);

                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PriceList.this,
                        Udl_Dashboard.class);
                startActivity(intent);
                finish();

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        showImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImageButton.setVisibility(View.VISIBLE);
                showImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.VISIBLE);
            }
        });

        hideImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageButton.setVisibility(View.VISIBLE);
                hideImageButton.setVisibility(View.GONE);
                imageWebView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the activity goes away, covering a fetch still
        // running when the screen closes.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to onBackPressed, so it always leads to the
        // dashboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPreExecute shows a blocking spinner, doInBackground fetches and parses on a worker thread
     * writing straight into the activity's lists, and onPostExecute attaches the adapter and
     * removes the spinner; it takes no parameters and returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private class StockFetchTask extends AsyncTask<String, String, String> {


        // Constructor
        private StockFetchTask(Context context) {
        }

        // Before The Task Have To Do
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in the activity field so dismissProgress can close it; back and outside touches
            // cannot cancel it, so the user waits for the fetch to end.
            progressDialog = new ProgressDialog(PriceList.this, R.style.MyTheme);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {


            // Stock list for the centre and user
            final String link = baseUrl + "stock_master.jsp?flag=0&centcode=" + centCode + "&userid=" + userId;
            String data = "";

            try {
                StringBuilder all = new StringBuilder();
                // Only spaces are escaped; centCode and userId otherwise go into the query as they
                // are.
                String modifiedLink = link.replaceAll(" ", "%20");
                URL url = new URL(modifiedLink);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader in = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(in);
                String line;
                // Lines are joined with no separator, which leaves JSON intact because line breaks
                // between tokens are only whitespace.
                while ((line = br.readLine()) != null)
                    all.append(line);
                inputStream.close();
                inputStream.close();
                in.close();
                br.close();
                data = all.toString();
                urlConnection.disconnect();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(data);
                int jArrLen = jsonArray.length();
                // An empty array also leaves the earlier lists untouched; they are cleared only
                // when new records arrive.
                if (jArrLen > 0) {
                    itemNames.clear();
                    itemDetailsByName.clear();

                    for (int i = 0; i < jArrLen; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        itemCode = itemName = itemId = partCost = ""; // a null field must not take the previous record's value

                        // A missing or null field keeps the empty string set above for this
                        // record.
                        if (!jsonObject.isNull("ItCode")) {
                            itemRecord.itCode = jsonObject.getString("ItCode");
                            itemCode = "";
                            itemCode = jsonObject.getString("ItCode");
                        }
                        if (!jsonObject.isNull("ItName")) {
                            itemRecord.itName = jsonObject.getString("ItName");
                            itemName = "";
                            itemName = jsonObject.getString("ItName");
                        }
                        if (!jsonObject.isNull("ItId")) {
                            itemRecord.itId = jsonObject.getString("ItId");
                            itemId = "";
                            itemId = jsonObject.getString("ItId");
                        }
                        if (!jsonObject.isNull("PartCost")) {
                            itemRecord.partCost = jsonObject.getString("PartCost");
                            partCost = "";
                            partCost = jsonObject.getString("PartCost");
                        }
                            itemDetails = "";
                            // Packed as id, code, cost, the order onItemClick relies on when it
                            // reads index 1 and 2; ItId 12, ItCode A7, PartCost 350 gives
                            // "12<br>A7<br>350".
                            itemDetails = itemId + "<br>" + itemCode + "<br>" + partCost;
                            itemNames.add(itemName);
                            // The key is trimmed but the list entry is not; a record with no name
                            // is stored under the empty key.
                            itemDetailsByName.put(itemName.trim(), itemDetails);

                        }
                    }



            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is not used; the outcome travels in itemNames and
            // itemDetailsByName.
            return null;
        }

        // After The Task Was Done
        @Override
        protected void onPostExecute(String result) {
            // With nothing loaded no adapter is set, so the field offers no suggestions.
            if (itemNames != null && itemNames.size() > 0) {
                setupAdapter();
            }
            // Skipped while finishing because onDestroy dismisses the dialog in that case.
            if (!isFinishing()) {
                dismissProgress();
            }
            super.onPostExecute(result);
        }
    }
}
