/*
 * Presents an enquiry form for a customer handed in by the launching Intent, fills its pick lists
 * from LocalDbHelper and from server endpoints, and passes the finished form to Enquiry_Product.
 * onCreate copies customer details into fields, binds views and starts background loads for
 * refer-by names and, when a customer code exists, the enquiry-for list. Four AsyncTask inner
 * classes each fetch text over HTTP on a worker thread, parse JSON into activity fields, then
 * update views in onPostExecute. Picking an enquiry-for name runs a manager lookup that preselects
 * the HOD spinner. Next validates the form and forwards everything as Intent extras.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v7.app.ActionBar;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.searching.Search_Enquiry;

import db.LocalDbHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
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
 * Most state lives in plain String fields rather than in views. onCreate fills them from the
 * Intent, the tasks fill list fields from server replies, and openDashboard and openEnquiryProduct
 * read them back into outgoing extras. A value shown on screen and the value forwarded can
 * therefore differ if only one of them is changed.
 */
public class Enquiry extends android.support.v7.app.AppCompatActivity {
    /**
     * Written only by the Next button handler, from the text captured when onCreate ran; being
     * static, these keep their values after this activity finishes.
     */
    public static String customerName = "";
    public static String enquiryCodeValue = "";
    public static String mobileValue = "";
    public static String cityValue = "";
    public static String clinicValue = "";
    private ProgressDialog progressDialog;
    private LocalDbHelper dbHelper;
    /**
     * Customer records parsed by CustomerSearchTask; cleared before each parse and passed whole to
     * Search_Enquiry.
     */
    private final ArrayList<model.EnquiryItem> searchRecords = new ArrayList<>();
    /**
     * Names filled by ReferByLoadTask for the refer-by autocomplete; cleared on each successful
     * parse, and an entry with a null SledName is stored as an empty string.
     */
    private final ArrayList<String> referByNames = new ArrayList<>();
    /**
     * Raw list of enquiry-for names. EnquiryForLoadTask replaces it with a new list only when the
     * server returns a non-empty array, and populateEnquirySpinner inserts the placeholder at
     * index 0.
     */
    private ArrayList enquiryForList = new ArrayList();
    /**
     * Set in onCreate before the first task is started; each task appends its page name to it.
     */
    private String baseUrl = "";
    private String enquiryCode = "";
    private String enquiryCodeText = "";
    private String clinicText = "";
    private String customerText = "";
    private String mobileText = "";
    private String cityText = "";
    private String userId = "";
    private String searchText = "";
    /**
     * Customer code from the Intent, never left null after onCreate; a non-empty value enables the
     * enquiry-for load and becomes the code field text.
     */
    private String sledCode = "";
    private String mobile1 = "";
    private String mobile2 = "";
    private String phone1 = "";
    private String phone2 = "";
    private String email = "";
    private String addressLine1 = "";
    private String addressLine2 = "";
    private String addressLine3 = "";
    private String pinCode = "";
    private String fax = "";
    private String dealer = "";
    private String website = "";
    private String tinNo = "";
    private String panNo = "";
    private String area = "";
    private String stateName = "";
    private String branch = "";
    private String clinicName = "";
    private String sledName = "";
    private String centerCode = "";
    private String locate = "";
    private String city = "";
    private String enquiryStatus = "";
    private String enquiryFor = "";
    private String enquirySource = "";
    private String hodManager = "";
    private String enquiryDate = "";
    private String division = "";
    /**
     * Division carried over from Dsr_Entry.savedDivision; when non-empty it preselects both the
     * division spinner and the DSR source.
     */
    private String dsrDivision = "";
    private String contactMobile = "";
    private String contactPerson = "";
    private String referBy = "";
    private ArrayList<String> divisionList;
    private ArrayList<String> statusList;
    private ArrayList<String> sourceList;
    private ArrayList<String> hodList;
    private Spinner divisionSpinner;
    private Spinner statusSpinner;
    private Spinner enquiryForSpinner;
    private Spinner sourceSpinner;
    private Spinner hodSpinner;
    private CheckBox quotationCheckBox;
    private AutoCompleteTextView referByField;
    /**
     * Only its length is read. Both ReferByLoadTask and CustomerSearchTask size it to the number
     * of JSON entries, so null means the reply failed to parse and length zero means an empty
     * reply.
     */
    private String[] searchResults;
    private Button homeButton;
    private Button exitButton;
    private Button searchButton;
    private Button nextButton;
    private Button mobileButton;
    private EditText searchField;
    private EditText dateField;
    private EditText customerField;
    private EditText codeField;
    private EditText clinicField;
    private EditText mobileField;
    private EditText cityField;
    /**
     * 0 until the checkbox is clicked; each click then sets 1 when checked and 0 when not, and the
     * value goes out as the quotation extra.
     */
    private int quotationFlag;
    /**
     * Captured once in onCreate as today and used as the picker's starting date; choosing a date
     * updates only the text field, not these values.
     */
    private Calendar calendar;
    private int day;
    private int month;
    private int year;
    /**
     * Final, so it has to be built in the constructor; it writes the chosen date into dateField.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener;

    public Enquiry() {
        java.util.Timer timer = new java.util.Timer();
        this.dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @SuppressLint({"SetTextI18n"})
            public void onDateSet(
                    DatePicker view,
                    int writeYear,
                    int month,
                    int day) {
                // The picker reports months from zero, hence month + 1. The result is not
                // zero-padded, so day 5 with month index 2 becomes "5-3-" followed by the year,
                // while the dd-MM-yyyy text written in onCreate would read "05-03-".
                Enquiry.this.dateField.setText(day + "-"
                        + (month + 1)
                        + "-" + writeYear);
            }
        };
    }

    /**
     * The task reads enquiryFor on its worker thread, so that field must be set before this call,
     * as the enquiry-for listener does.
     */
    private void fetchManagerName() {
        Enquiry.ManagerLookupTask managerLookupTask = new Enquiry.ManagerLookupTask(this);
        managerLookupTask.execute(new String[0]);
    }

    /**
     * Here "No" is the positive button and just closes the dialog, while "Yes" is the negative
     * button and leaves the app.
     */
    private void showExitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons has
        // to be pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the Intent data, brings up the launcher through a HOME intent and
                        // finishes, so this activity is closed rather than left behind the
                        // launcher.
                        Enquiry.this.getIntent().setData(null);
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Enquiry.this
                                .startActivity(intent);
                        Enquiry.this.finish();
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Both loaders that show a progress dialog store it in this one field, so this closes
     * whichever dialog was created last. It does nothing when none was created or the dialog is
     * already hidden.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null
                && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * onCreate calls this only when sledCode is non-empty.
     */
    private void fetchEnquiryForList() {
        new Enquiry.EnquiryForLoadTask(this).execute(new String[0]);
    }

    /**
     * Runs on the main thread after EnquiryForLoadTask. Index 0 always holds the placeholder, so
     * the listener and Next treat position 0 as no choice. An entry equal to userId ignoring case
     * is selected, and with no break the last match wins: [placeholder, A, user, USER] with userId
     * "user" ends on index 3.
     */
    private void populateEnquirySpinner() {
        this.enquiryForList.add(0, "Select Enquiry For");
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.enquiryForList);
        this.enquiryForSpinner.setAdapter(adapter);

        int enqForCount;
        String name;

        if (this.userId != null && !this.userId.equalsIgnoreCase("")) {
            enqForCount = this.enquiryForSpinner.getCount();

            for (int i = 0; i < enqForCount; ++i) {
                name = String.valueOf(this.enquiryForList.get(i));
                String stateSpinSltItem = this.enquiryForSpinner.getSelectedItem().toString().trim();
                if (name.equalsIgnoreCase(this.userId)) {
                    this.enquiryForSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Called only after ReferByLoadTask reports at least one entry.
     */
    private void populateReferByAdapter() {
        ArrayAdapter referByAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.referByNames);
        this.referByField.setAdapter(referByAdapter);
    }

    private void fetchReferByCustomers() {
        new Enquiry.ReferByLoadTask(this).execute(new String[0]);
    }

    /**
     * Called at the start of onCreate before the Intent is read. Fields onCreate does not take
     * from the Intent, such as enquiryStatus or referBy, therefore start empty. It sets locate to
     * "true", which onCreate then overwrites.
     */
    private void resetFields() {
        this.customerText = "";
        this.enquiryCodeText = "";
        this.clinicText = "";
        this.cityText = "";
        this.mobileText = "";
        this.centerCode = "";
        this.locate = "true";
        this.city = "";
        this.enquiryStatus = "";
        this.enquiryFor = "";
        this.enquirySource = "";
        this.hodManager = "";
        this.enquiryDate = "";
        this.division = "";
        this.userId = "";
        this.enquiryCode = "";
        this.enquiryCodeText = "";
        this.clinicText = "";
        this.cityText = "";
        this.customerText = "";
        this.mobileText = "";
        this.searchText = "";
        this.sledCode = "";
        this.mobile1 = "";
        this.mobile2 = "";
        this.phone1 = "";
        this.phone2 = "";
        this.email = "";
        this.addressLine1 = "";
        this.addressLine2 = "";
        this.addressLine3 = "";
        this.pinCode = "";
        this.fax = "";
        this.dealer = "";
        this.website = "";
        this.tinNo = "";
        this.panNo = "";
        this.area = "";
        this.stateName = "";
        this.branch = "";
        this.clinicName = "";
        this.sledName = "";
        this.contactMobile = "";
        this.contactPerson = "";
    }

    /**
     * Reads the live checkbox state; the click listener turns it into 0 or 1 in quotationFlag.
     */
    private Boolean isQuotationChecked() {
        return this.quotationCheckBox.isChecked();
    }

    /**
     * Makes the message white and, from API 17 where setTextAlignment exists, centred; it calls
     * show itself.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View group = snackbar.getView();
        TextView textView = group.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }

    /**
     * The search text is read in the task's onPreExecute, not here, so the field value at execute
     * time is what is sent.
     */
    private void searchCustomers() {
        new Enquiry.CustomerSearchTask(this).execute(new String[0]);
    }

    /**
     * Selects the first HOD entry equal to the name ignoring case; if none matches, the current
     * selection is kept.
     */
    private void selectHodManager(String hodMangerName) {
        int hodManagerCount = this.hodSpinner.getCount();

        for (int i = 0; i < hodManagerCount; ++i) {
            String name2 = String.valueOf(this.hodSpinner.getItemAtPosition(i));
            if (hodMangerName.equalsIgnoreCase(name2)) {
                this.hodSpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Forwards the customer details to Udl_Dashboard and finishes, so back from the dashboard does
     * not return here. Fields read as null from the Intent are forwarded as null.
     */
    private void openDashboard() {
        Intent inte = new Intent(this, Udl_Dashboard.class);
        inte.putExtra("code", this.userId);
        inte.putExtra("centcode", this.centerCode);
        inte.putExtra("sledname", this.sledName);
        inte.putExtra("sledcode", this.sledCode);
        inte.putExtra("ClinicName", this.clinicName);
        inte.putExtra("State", this.stateName);
        inte.putExtra("city", this.city);
        inte.putExtra("add1", this.addressLine1);
        inte.putExtra("add2", this.addressLine2);
        inte.putExtra("add3", this.addressLine3);
        inte.putExtra("mob1", this.mobile1);
        inte.putExtra("branch", this.branch);
        inte.putExtra("area", this.area);
        inte.putExtra("mob2", this.mobile2);
        inte.putExtra("phone1", this.phone1);
        inte.putExtra("phone2", this.phone2);
        inte.putExtra("email", this.email);
        inte.putExtra("pin", this.pinCode);
        inte.putExtra("fax", this.fax);
        inte.putExtra("website", this.website);
        inte.putExtra("tinno", this.tinNo);
        inte.putExtra("panno", this.panNo);
        inte.putExtra("dealer", this.dealer);
        this.startActivity(inte);
        this.finish();
    }

    /**
     * Called only from Next after validation. The sledcode key is put twice, and an Intent keeps
     * the last value for a key, so the receiver gets sledCode rather than enquiryCode. Since
     * codeField is filled from sledCode and disabled, the two differ at most by trimming.
     */
    private void openEnquiryProduct() {
        Intent intent = new Intent(this, Enquiry_Product.class);
        intent.putExtra("sledcode", this.enquiryCode);
        intent.putExtra("enquirystatus", this.enquiryStatus);
        intent.putExtra("enquiryfor", this.enquiryFor);
        intent.putExtra("enquirysource", this.enquirySource);
        intent.putExtra("hodmanager", this.hodManager);
        intent.putExtra("enquirydate", this.enquiryDate);
        intent.putExtra("division", this.division);
        intent.putExtra("quotation", this.quotationFlag);
        intent.putExtra("code", this.userId);
        intent.putExtra("centcode", this.centerCode);
        intent.putExtra("sledname", this.sledName);
        intent.putExtra("sledcode", this.sledCode);
        intent.putExtra("ClinicName", this.clinicName);
        intent.putExtra("State", this.stateName);
        intent.putExtra("city", this.city);
        intent.putExtra("branch", this.branch);
        intent.putExtra("area", this.area);
        intent.putExtra("add1", this.addressLine1);
        intent.putExtra("add2", this.addressLine2);
        intent.putExtra("add3", this.addressLine3);
        intent.putExtra("mob1", this.mobile1);
        intent.putExtra("mob2", this.mobile2);
        intent.putExtra("phone1", this.phone1);
        intent.putExtra("phone2", this.phone2);
        intent.putExtra("email", this.email);
        intent.putExtra("pin", this.pinCode);
        intent.putExtra("fax", this.fax);
        intent.putExtra("website", this.website);
        intent.putExtra("tinno", this.tinNo);
        intent.putExtra("panno", this.panNo);
        intent.putExtra("dealer", this.dealer);
        intent.putExtra("cont_person", this.contactPerson);
        intent.putExtra("mob", this.contactMobile);
        intent.putExtra("refer_by", this.referBy);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Back never returns to the previous activity; it always opens the dashboard and finishes.
     */
    public void onBackPressed() {
        this.openDashboard();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_enquiry);
        // Reset first, so that the reads below define every field this screen uses.
        this.resetFields();
        Intent intent = this.getIntent();
        // User and centre codes come from static fields of Login, so that screen must have set
        // them before this activity starts.
        this.userId = Login.userId;
        this.centerCode = Login.centCode;
        this.baseUrl = "https://erp.backend.example/app/mobileapp/";
        // Started before the views are bound. onPostExecute is posted to the main thread and
        // cannot run until onCreate returns, by which time referByField is assigned. onPreExecute
        // runs straight away and shows the progress dialog.
        this.fetchReferByCustomers();
        this.locate = intent.getStringExtra("locate");
        // getStringExtra returns null for a missing key; only locate and sledCode are normalised
        // to empty, so the other fields read below may be null.
        if (this.locate == null) {
            this.locate = "";
        }

        this.sledName = intent.getStringExtra("sledname");
        this.sledCode = intent.getStringExtra("sledcode");
        if (this.sledCode == null) {
            this.sledCode = "";
        }

        this.clinicName = intent.getStringExtra("ClinicName");
        this.stateName = intent.getStringExtra("State");
        this.city = intent.getStringExtra("city");
        this.addressLine1 = intent.getStringExtra("add1");
        this.addressLine2 = intent.getStringExtra("add2");
        this.addressLine3 = intent.getStringExtra("add3");
        this.mobile1 = intent.getStringExtra("mob1");
        this.branch = intent.getStringExtra("branch");
        this.area = intent.getStringExtra("area");
        this.mobile2 = intent.getStringExtra("mob2");
        this.email = intent.getStringExtra("email");
        this.phone1 = intent.getStringExtra("phone1");
        this.phone2 = intent.getStringExtra("phone2");
        this.email = intent.getStringExtra("email");
        this.website = intent.getStringExtra("website");
        this.tinNo = intent.getStringExtra("tinno");
        this.panNo = intent.getStringExtra("panno");
        this.pinCode = intent.getStringExtra("pin");
        this.fax = intent.getStringExtra("fax");
        this.dealer = intent.getStringExtra("dealer");
        this.contactMobile = intent.getStringExtra("mob");
        this.contactPerson = intent.getStringExtra("cont_person");
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(this.getLayoutInflater().inflate(R.layout.actionbar, null));
        // setStatusBarColor needs API 21 and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // Created before the spinners further down are filled from it.
        this.dbHelper = new LocalDbHelper(this.getApplicationContext());
        this.searchField = this.findViewById(R.id.edttxt_enq_search);
        this.dateField = this.findViewById(R.id.edttxt_enq_date);
        this.customerField = this.findViewById(R.id.edttxt_enq_cust);
        this.codeField = this.findViewById(R.id.edttxt_enq_code);
        this.clinicField = this.findViewById(R.id.edttxt_enq_clname);
        this.mobileField = this.findViewById(R.id.edttxt_enq_mobile);
        this.cityField = this.findViewById(R.id.edttxt_enq_city);
        this.homeButton = this.findViewById(R.id.homebutton);
        this.exitButton = this.findViewById(R.id.exit);
        this.searchButton = this.findViewById(R.id.enq_searchbtn);
        this.nextButton = this.findViewById(R.id.enq_nxtbttn);
        this.mobileButton = this.findViewById(R.id.mobileNo);
        this.quotationCheckBox = this.findViewById(R.id.edttxt_enq_quo);
        ImageButton dateButton = this.findViewById(R.id.enq_date);
        ImageButton calendarButton = this.findViewById(R.id.date_cal);
        this.divisionSpinner = this.findViewById(R.id.spin_enq_division);
        this.statusSpinner = this.findViewById(R.id.spin_enq_status);
        this.sourceSpinner = this.findViewById(R.id.spin_enq_source);
        this.hodSpinner = this.findViewById(R.id.spin_enq_hod_mng);
        this.enquiryForSpinner = this.findViewById(R.id.spin_enq_for);
        this.referByField = this.findViewById(R.id.edttxt_refer_by);
        // Position 0 is the placeholder and is ignored. Any other choice stores the name and looks
        // up its manager to preselect the HOD spinner. A selection set in populateEnquirySpinner
        // fires this listener too.
        this.enquiryForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                if (Enquiry.this.enquiryForSpinner.getSelectedItemPosition() != 0) {
                    Enquiry.this.enquiryFor = Enquiry.this.enquiryForSpinner.getSelectedItem().toString().trim();
                    Enquiry.this.fetchManagerName();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Enquiry.this.openDashboard();
            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Enquiry.this.showExitDialog();
            }
        });
        // The enquiry-for list is requested per customer code, so it is loaded only when a code
        // came in.
        if (this.sledCode.length() > 0) {
            this.fetchEnquiryForList();
        }

        // The customer fields are read-only. Their values come from the Intent and change only
        // when another customer is chosen through search.
        this.codeField.setEnabled(false);
        this.clinicField.setEnabled(false);
        this.customerField.setEnabled(false);
        this.mobileField.setEnabled(false);
        this.cityField.setEnabled(false);
        this.codeField.setText(this.sledCode);
        this.customerField.setText(this.sledName);
        this.clinicField.setText(this.clinicName);
        this.cityField.setText(this.city);
        this.mobileField.setText(this.mobile1);
        // These trimmed copies are taken once, here; the Next button publishes them to the static
        // fields without reading the views again.
        this.enquiryCodeText = this.codeField.getText().toString().trim();
        this.customerText = this.customerField.getText().toString().trim();
        this.clinicText = this.clinicField.getText().toString().trim();
        this.cityText = this.cityField.getText().toString().trim();
        this.mobileText = this.mobileField.getText().toString().trim();
        // Today's date as dd-MM-yyyy in the default locale. The field is disabled, so only the
        // picker listener can change it.
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd-MM-yyyy");
        Date d = new Date();
        String date = formattedDate.format(d);
        this.dateField.setText(date);
        this.dateField.setEnabled(false);
        this.calendar = Calendar.getInstance();
        this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.month = this.calendar.get(Calendar.MONTH);
        this.year = this.calendar.get(Calendar.YEAR);
        // An empty field shows a message and starts nothing. Any exception thrown while starting
        // the task is printed and ignored.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Enquiry.this.searchField != null) {
                    if (Enquiry.this.searchField.getText().toString().length() == 0) {
                        Snackbar snackbar = Snackbar.make(
                                Enquiry.this.findViewById(R.id.scrollView),
                                "Please Input Searching Element",
                                Snackbar.LENGTH_LONG);
                        snackbar.setDuration(3000).show();
                        Enquiry.this.styleSnackbar(snackbar);
                    } else {
                        try {
                            Enquiry.this.searchCustomers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        this.quotationCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Enquiry.this.quotationFlag = Enquiry.this.isQuotationChecked() ? 1 : 0;
            }
        });
        // Division codes come from the local database. The placeholder at index 0 makes position 0
        // mean no choice, which Next rejects.
        this.divisionList = this.dbHelper.getDivisionCodes();
        this.divisionList.add(0, "Select Division*");
        ArrayAdapter divisionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.divisionList);
        this.divisionSpinner.setAdapter(divisionAdapter);
        this.dsrDivision = "";
        this.dsrDivision = Dsr_Entry.savedDivision;
        // Preselects the division equal to the DSR value ignoring case; with no break, a later
        // duplicate would win.
        if (this.dsrDivision != null && !this.dsrDivision.equalsIgnoreCase("")) {
            int divCount = this.divisionSpinner.getCount();

            for (int i = 0; i < divCount; ++i) {
                String divisionName = this.divisionList.get(i);
                String spinnerState = this.divisionSpinner.getSelectedItem().toString().trim();
                if (divisionName.equalsIgnoreCase(this.dsrDivision)) {
                    this.divisionSpinner.setSelection(i);
                }
            }
        }

        // Status, source and HOD lists follow the same pattern: local data with a placeholder at
        // index 0.
        this.statusList = this.dbHelper.getEnquiryStatusNames();
        this.statusList.add(0, "Select Enquiry Status");
        ArrayAdapter statusAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.statusList);
        this.statusSpinner.setAdapter(statusAdapter);
        this.sourceList = this.dbHelper.getEnquirySourceNames();
        this.sourceList.add(0, "Select Enquiry Source");
        ArrayAdapter sourceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.sourceList);
        this.sourceSpinner.setAdapter(sourceAdapter);
        // A division carried over from the DSR entry preselects the "DSR" source
        if (this.dsrDivision != null && !this.dsrDivision.equalsIgnoreCase("")) {
            int sourceCount = this.sourceSpinner.getCount();

            for (int i = 0; i < sourceCount; ++i) {
                String sourceName = this.sourceList.get(i);
                String spinnerState = this.sourceSpinner.getSelectedItem().toString().trim();
                if (sourceName.equalsIgnoreCase("DSR")) {
                    this.sourceSpinner.setSelection(i);
                }
            }
        }

        // selectHodManager compares the server's ManagerName against these entries, ignoring case.
        this.hodList = this.dbHelper.getHodManagerCodes();
        this.hodList.add(0, "Select HOD Manager");
        ArrayAdapter hodAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.hodList);
        this.hodSpinner.setAdapter(hodAdapter);
        // Requires a non-empty customer code and a division other than the placeholder; otherwise
        // it shows a message and stays on this screen. Placeholders map to empty strings except
        // status, which becomes a single space: an untouched status spinner sends " ", while an
        // untouched source sends "".
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Enquiry.customerName = "";
                Enquiry.customerName = Enquiry.this.customerText;
                Enquiry.enquiryCodeValue = "";
                Enquiry.enquiryCodeValue = Enquiry.this.enquiryCodeText;
                Enquiry.cityValue = "";
                Enquiry.cityValue = Enquiry.this.cityText;
                Enquiry.mobileValue = "";
                Enquiry.mobileValue = Enquiry.this.mobileText;
                Enquiry.clinicValue = "";
                Enquiry.clinicValue = Enquiry.this.clinicText;
                Enquiry.this.enquiryCode = "";
                int divItemPosition = Enquiry.this.divisionSpinner.getSelectedItemPosition();
                Enquiry.this.enquiryCode = Enquiry.this.codeField.getText().toString().trim();
                Enquiry.this.enquiryDate = Enquiry.this.dateField.getText().toString().trim();
                if (Enquiry.this.enquiryCode.trim().length() != 0 && divItemPosition != 0) {
                    Enquiry.this.enquiryCode = Enquiry.this.codeField.getText().toString().trim();
                    Enquiry.this.enquiryStatus = Enquiry.this.statusSpinner.getSelectedItem().toString().trim();
                    Enquiry.this.enquiryFor = Enquiry.this.enquiryForSpinner.getSelectedItem().toString().trim();
                    Enquiry.this.enquirySource = Enquiry.this.sourceSpinner.getSelectedItem().toString().trim();
                    Enquiry.this.hodManager = Enquiry.this.hodSpinner.getSelectedItem().toString().trim();
                    Enquiry.this.division = Enquiry.this.divisionSpinner.getSelectedItem().toString().trim();
                    // Refer-by is free text from the autocomplete field, so it need not be one of
                    // the loaded names.
                    Enquiry.this.referBy = Enquiry.this.referByField.getText().toString().trim();
                    if (Enquiry.this.enquiryStatus.equals("Select Enquiry Status")) {
                        Enquiry.this.enquiryStatus = " ";
                    }
                    if (Enquiry.this.enquiryFor.equals("Select Enquiry For")) {
                        Enquiry.this.enquiryFor = "";
                    }
                    if (Enquiry.this.enquirySource.equals("Select Enquiry Source")) {
                        Enquiry.this.enquirySource = "";
                    }
                    if (Enquiry.this.hodManager.equals("Select HOD Manager")) {
                        Enquiry.this.hodManager = "";
                    }

                    Enquiry.this.openEnquiryProduct();
                } else {
                    Snackbar snackbar = Snackbar.make(
                            Enquiry.this.findViewById(R.id.scrollView),
                            "Please fill in MANDATROY FIELDS",
                            Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    Enquiry.this.styleSnackbar(snackbar);
                }

            }
        });
        // Opens the dialer with the mobile number captured in onCreate, without placing a call.
        // Returning false leaves the long press unconsumed, so the view may also treat the touch
        // as a click.
        this.mobileButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                String telePhoneNo = "tel:" + Enquiry.this.mobileText.toString().trim();
                Intent telPhoneIntent = new Intent("android.intent.action.DIAL");
                telPhoneIntent.setData(Uri.parse(telePhoneNo));
                Enquiry.this.startActivity(telPhoneIntent);
                return false;
            }
        });
    }

    /**
     * Ignores the id and always builds a date picker that starts at the date captured in onCreate.
     */
    protected Dialog onCreateDialog(int id) {
        return new DatePickerDialog(
                this,
                this.dateSetListener,
                this.year,
                this.month,
                this.day);
    }

    /**
     * Dismisses a progress dialog that is still showing, so its window does not outlive the
     * activity.
     */
    protected void onDestroy() {
        this.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Back is consumed by returning true and routed through onBackPressed to the dashboard; other
     * keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Asks getmanagerofemployee.jsp for the manager of the chosen enquiry-for name and, on
     * success, selects that manager in the HOD spinner. The answer travels from doInBackground to
     * onPostExecute through the managerName field; the returned value is always null.
     */
    @SuppressLint("StaticFieldLeak")
    public class ManagerLookupTask extends AsyncTask<String, String, String> {
        String managerName = "";

        public ManagerLookupTask(Context context) {
            Activity activity = (Activity) context;
        }

        protected String doInBackground(String... aurl) {
            String result = "";
            String url_select = Enquiry.this.baseUrl + "getmanagerofemployee.jsp";

            try {
                // Newer Android versions use a GET over HttpURLConnection, older ones a POST through the Apache client
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // Values go into the query string as they are, except that the next line turns
                    // spaces into %20, so an empname of "A B" is sent as A%20B.
                    String result1 = url_select + "?flag=" + 0 + "&centcode=" + Enquiry.this.centerCode + "&userid=" + Enquiry.this.userId + "&empname=" + Enquiry.this.enquiryFor;
                    StringBuilder sb = new StringBuilder();
                    result1 = result1.replaceAll(" ", "%20");
                    URL url = new URL(result1);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream reader = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader streamReader = new InputStreamReader(reader);
                    BufferedReader bufferedReader1 = new BufferedReader(streamReader);

                    String line1;
                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // into one string before parsing.
                    while ((line1 = bufferedReader1.readLine()) != null) {
                        sb.append(line1);
                    }

                    reader.close();
                    reader.close();
                    streamReader.close();
                    bufferedReader1.close();
                    result = sb.toString();
                    connection.disconnect();
                } else {
                    // The older path carries the same four values as a form-encoded POST body.
                    ArrayList param = new ArrayList();
                    param.add(new BasicNameValuePair("flag", String.valueOf(0)));
                    param.add(new BasicNameValuePair("centcode", Enquiry.this.centerCode));
                    param.add(new BasicNameValuePair("userid", Enquiry.this.userId));
                    param.add(new BasicNameValuePair("empname", Enquiry.this.enquiryFor));
                    String url_select1 = url_select.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url_select1);
                    httppost.setEntity(new UrlEncodedFormEntity(param));
                    org.apache.http.HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                // A failed request leaves result empty, so the parse below throws and managerName
                // stays empty.
                e.printStackTrace();
            }

            try {
                this.managerName = "";
                // Expects one JSON object. A missing or null ManagerName leaves managerName empty,
                // and onPostExecute then changes nothing.
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("ManagerName")) {
                    this.managerName = jsonObject.getString("ManagerName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.managerName.length() > 0) {
                Enquiry.this.selectHodManager(this.managerName);
            }

        }
    }

    /**
     * Fetches enquiry-for names for the current customer from enquiryfor.jsp and hands them to
     * populateEnquirySpinner on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class EnquiryForLoadTask extends AsyncTask<String, String, String> {
        public EnquiryForLoadTask(Context context) {
            Activity activity = (Activity) context;
        }

        protected String doInBackground(String... aurl) {
            String result = "";
            // sledCode is copied once, on the worker thread, so both request forms send the same
            // value.
            String custCode = Enquiry.this.sledCode;
            String url_select = Enquiry.this.baseUrl + "enquiryfor.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String result1 = url_select + "?flag=" + 0 + "&centcode=" + Enquiry.this.centerCode + "&userid=" + Enquiry.this.userId + "&custcode=" + custCode;
                    StringBuilder sb = new StringBuilder();
                    URL url = new URL(result1);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream reader = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader streamReader = new InputStreamReader(reader);
                    BufferedReader bufferedReader1 = new BufferedReader(streamReader);

                    String line1;
                    while ((line1 = bufferedReader1.readLine()) != null) {
                        sb.append(line1);
                    }

                    reader.close();
                    reader.close();
                    streamReader.close();
                    bufferedReader1.close();
                    result = sb.toString();
                    connection.disconnect();
                } else {
                    ArrayList params = new ArrayList();
                    params.add(new BasicNameValuePair("flag", String.valueOf(0)));
                    params.add(new BasicNameValuePair("centcode", Enquiry.this.centerCode));
                    params.add(new BasicNameValuePair("userid", Enquiry.this.userId));
                    params.add(new BasicNameValuePair("custcode", custCode));
                    String url_select1 = url_select.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url_select1);
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    org.apache.http.HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArray = new JSONArray(result);
                // The list is replaced only for a non-empty array. An empty reply or a parse
                // failure keeps the previous list, so on the first load the spinner then shows
                // just the placeholder.
                if (jsonArray.length() > 0) {
                    Enquiry.this.enquiryForList = new ArrayList();
                    Enquiry.this.enquiryForList.clear();

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        model.EnquiryItem item = new model.EnquiryItem();
                        if (!jsonobject.isNull("Active")) {
                            item.active = jsonobject.getInt("Active");
                        }

                        if (!jsonobject.isNull("Name")) {
                            item.enqFor = jsonobject.getString("Name");
                        }

                        Enquiry.this.enquiryForList.add(item.enqFor);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Rebuilds the spinner after every load, failed ones included.
         */
        protected void onPostExecute(String result) {
            if (Enquiry.this.enquiryForList != null) {
                Enquiry.this.populateEnquirySpinner();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Loads customer names for the refer-by suggestions from refer_by_customer.jsp for the centre,
     * showing a blocking progress dialog while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReferByLoadTask extends AsyncTask<String, String, String> {
        public ReferByLoadTask(Context context) {
            Activity activity = (Activity) context;
        }

        protected String doInBackground(String... aurl) {
            String result = "";
            String url_select = Enquiry.this.baseUrl + "refer_by_customer.jsp";

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String result1 = url_select + "?centcode=" + Enquiry.this.centerCode;
                    StringBuilder sb = new StringBuilder();
                    result1 = result1.replaceAll(" ", "%20");
                    URL url = new URL(result1);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream reader = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader streamReader = new InputStreamReader(reader);
                    BufferedReader bufferedReader1 = new BufferedReader(streamReader);

                    String line1;
                    while ((line1 = bufferedReader1.readLine()) != null) {
                        sb.append(line1);
                    }

                    reader.close();
                    reader.close();
                    streamReader.close();
                    bufferedReader1.close();
                    result = sb.toString();
                    connection.disconnect();
                } else {
                    ArrayList param = new ArrayList();
                    param.add(new BasicNameValuePair("centcode", Enquiry.this.centerCode));
                    String url_select1 = url_select.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url_select1);
                    httppost.setEntity(new UrlEncodedFormEntity(param));
                    org.apache.http.HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If this parse throws, searchResults keeps its earlier value and referByNames is
                // not cleared. An empty array gives length 0, and onPostExecute then leaves the
                // adapter unset.
                JSONArray jsonArray = new JSONArray(result);
                int resultSize = jsonArray.length();
                Enquiry.this.searchResults = new String[resultSize];
                Enquiry.this.referByNames.clear();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        String sledName = "";
                        if (!jsonobject.isNull("SledName")) {
                            sledName = jsonobject.getString("SledName");
                        }

                        Enquiry.this.referByNames.add(sledName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            // If the activity is finishing, views are left alone and the dialog is not dismissed
            // here; onDestroy handles that.
            if (Enquiry.this.isFinishing()) {
                return;
            }

            Enquiry.this.dismissProgressDialog();
            if (Enquiry.this.searchResults != null
                    && Enquiry.this.searchResults.length > 0) {
                Enquiry.this.populateReferByAdapter();
            }

            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread when execute is called, so the dialog appears while onCreate is
         * still running. It cannot be cancelled, so the user waits for a reply or a failure.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Enquiry.this.progressDialog = new ProgressDialog(Enquiry.this, R.style.MyTheme);
            Enquiry.this.progressDialog.setIndeterminate(false);
            Enquiry.this.progressDialog.setCancelable(false);
            Enquiry.this.progressDialog.setCanceledOnTouchOutside(false);
            Enquiry.this.progressDialog.show();
        }
    }

    /**
     * Searches searchcustomer.jsp for customers matching the typed text. It opens Search_Enquiry
     * with the parsed records, or shows a message when nothing matched or the reply could not be
     * parsed.
     */
    @SuppressLint("StaticFieldLeak")
    public class CustomerSearchTask extends AsyncTask<String, String, String> {
        public CustomerSearchTask(Context context) {
            Activity activity = (Activity) context;
        }

        protected String doInBackground(String... aurl) {
            String result = "";
            String url_select = Enquiry.this.baseUrl + "searchcustomer.jsp";
            // Reset so that a failed request or parse leaves null, which onPostExecute reports as
            // a connectivity problem.
            Enquiry.this.searchResults = null;

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // URLEncoder turns spaces in the search text into + and escapes other
                    // characters, so the %20 replacement below only affects spaces in the codes.
                    String result1 = url_select + "?centcode=" + Enquiry.this.centerCode + "&userid=" + Enquiry.this.userId
                            + "&searchtxt=" + URLEncoder.encode(Enquiry.this.searchText, "UTF-8") + "&clickcount=1";
                    StringBuilder sb = new StringBuilder();
                    result1 = result1.replaceAll(" ", "%20");
                    URL url = new URL(result1);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedInputStream reader = new BufferedInputStream(connection.getInputStream());
                    InputStreamReader streamReader = new InputStreamReader(reader);
                    BufferedReader bufferedReader1 = new BufferedReader(streamReader);

                    String line1;
                    while ((line1 = bufferedReader1.readLine()) != null) {
                        sb.append(line1);
                    }

                    reader.close();
                    reader.close();
                    streamReader.close();
                    bufferedReader1.close();
                    result = sb.toString();
                    connection.disconnect();
                } else {
                    ArrayList params = new ArrayList();
                    params.add(new BasicNameValuePair("centcode", Enquiry.this.centerCode));
                    params.add(new BasicNameValuePair("userid", Enquiry.this.userId));
                    // The form entity does its own encoding, so the raw text is passed here.
                    params.add(new BasicNameValuePair("searchtxt", Enquiry.this.searchText));
                    params.add(new BasicNameValuePair("clickcount", "1"));
                    String url_select1 = url_select.replaceAll(" ", "%20");
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url_select1);
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    org.apache.http.HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    result = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArray = new JSONArray(result);
                int resultSize = jsonArray.length();
                // The length mirrors the entry count: "[]" gives length 0 and the no-enquiries
                // message, while an empty or non-JSON reply throws before this line and keeps the
                // null set earlier.
                Enquiry.this.searchResults = new String[resultSize];
                Enquiry.this.searchRecords.clear();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        model.EnquiryItem item = new model.EnquiryItem();
                        // Each key is copied only when it is present and not JSON null; otherwise
                        // the item keeps its default for that field.
                        if (!jsonobject.isNull("SledCode")) {
                            item.setSledCode(jsonobject.getString("SledCode"));
                        }

                        if (!jsonobject.isNull("SledName")) {
                            item.setSledName(jsonobject.getString("SledName"));
                        }

                        if (!jsonobject.isNull("ClinicName")) {
                            item.setClinicName(jsonobject.getString("ClinicName"));
                        }

                        if (!jsonobject.isNull("Mobile1")) {
                            item.setMobile1(jsonobject.getString("Mobile1"));
                        }

                        if (!jsonobject.isNull("City")) {
                            item.setCity(jsonobject.getString("City"));
                        }

                        if (!jsonobject.isNull("State")) {
                            item.setState(jsonobject.getString("State"));
                        }

                        if (!jsonobject.isNull("Branch")) {
                            item.setBranch(jsonobject.getString("Branch"));
                        }

                        if (!jsonobject.isNull("Area")) {
                            item.setArea(jsonobject.getString("Area"));
                        }

                        if (!jsonobject.isNull("AddLine1")) {
                            item.setAddLine1(jsonobject.getString("AddLine1"));
                        }

                        if (!jsonobject.isNull("AddLine2")) {
                            item.setAddLine2(jsonobject.getString("AddLine2"));
                        }

                        if (!jsonobject.isNull("AddLine3")) {
                            item.setAddLine3(jsonobject.getString("AddLine3"));
                        }

                        if (!jsonobject.isNull("Email")) {
                            item.setEmail(jsonobject.getString("Email"));
                        }

                        if (!jsonobject.isNull("Mobile2")) {
                            item.setMobile2(jsonobject.getString("Mobile2"));
                        }

                        if (!jsonobject.isNull("Tinno")) {
                            item.setTinNo(jsonobject.getString("Tinno"));
                        }

                        if (!jsonobject.isNull("Pin")) {
                            item.setPin(jsonobject.getString("Pin"));
                        }

                        if (!jsonobject.isNull("Panno")) {
                            item.setPanNo(jsonobject.getString("Panno"));
                        }

                        if (!jsonobject.isNull("Website")) {
                            item.setWebsite(jsonobject.getString("Website"));
                        }

                        if (!jsonobject.isNull("Fax")) {
                            item.setFax(jsonobject.getString("Fax"));
                        }

                        if (!jsonobject.isNull("Phone1")) {
                            item.setPhone1(jsonobject.getString("Phone1"));
                        }

                        if (!jsonobject.isNull("Phone2")) {
                            item.setPhone2(jsonobject.getString("Phone2"));
                        }

                        if (!jsonobject.isNull("AcctCode")) {
                            item.setAcctCode(jsonobject.getString("AcctCode"));
                        }

                        if (!jsonobject.isNull("contact_per_mobile")) {
                            item.setContactPersonMobile(jsonobject.getString("contact_per_mobile"));
                        }

                        if (!jsonobject.isNull("contact_per")) {
                            item.setContactPerson(jsonobject.getString("contact_per"));
                        }

                        Enquiry.this.searchRecords.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            if (Enquiry.this.isFinishing()) {
                return;
            }

            Enquiry.this.dismissProgressDialog();
            if (Enquiry.this.searchResults != null) {
                if (Enquiry.this.searchResults.length > 0) {
                    // The records go to Search_Enquiry together with the search text and a flag of
                    // "1", and this activity finishes, leaving Search_Enquiry in its place.
                    Intent i = new Intent(Enquiry.this, Search_Enquiry.class);
                    i.putExtra("arraylist", Enquiry.this.searchRecords);
                    i.putExtra("code", Enquiry.this.userId);
                    i.putExtra("centcode", Enquiry.this.centerCode);
                    i.putExtra("flag", "1");
                    i.putExtra("search", Enquiry.this.searchText);
                    Enquiry.this.startActivity(i);
                    Enquiry.this.finish();
                } else {
                    Snackbar snackbar = Snackbar.make(
                            Enquiry.this.findViewById(R.id.scrollView),
                            "Sorry No Enquiries Found",
                            Snackbar.LENGTH_LONG);
                    snackbar.setDuration(3000).show();
                    Enquiry.this.styleSnackbar(snackbar);
                }
            } else {
                Snackbar snackbar = Snackbar.make(
                        Enquiry.this.findViewById(R.id.scrollView),
                        "No INTERNET CONNECTIVITY",
                        Snackbar.LENGTH_LONG);
                snackbar.setDuration(3000).show();
                Enquiry.this.styleSnackbar(snackbar);
            }

            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Enquiry.this.progressDialog = new ProgressDialog(Enquiry.this, R.style.MyTheme);
            Enquiry.this.progressDialog.setIndeterminate(false);
            Enquiry.this.progressDialog.setCancelable(false);
            Enquiry.this.progressDialog.setCanceledOnTouchOutside(false);
            Enquiry.this.progressDialog.show();
            // searchText is captured here on the main thread, before doInBackground reads it, so
            // the worker thread never reads the view.
            Enquiry.this.searchText = "";
            Enquiry.this.searchText = Enquiry.this.searchField.getText().toString().trim();
        }
    }
}
