/*
 * Captures a photo of one chosen service document for the complaint picked on an earlier screen,
 * scales it and posts it to a server as Base64 form data. onCreate copies the complaint and
 * customer values from static fields of Login and CustomerComplaintDetail, builds a minute-based
 * timestamp and wires six document labels. Each label sets a numeric flag and launches the camera
 * with request code 1 (FileProvider, API 23 on) or 2 (file URI, older). onActivityResult loads and
 * scales the result and sets imageSelected. The upload button then encodes scaledBitmap and runs
 * UploadTask, whose dialog and response share activity fields with the other methods.
 */
package com.pribenex.unicorn.unicorn.serivces_detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenex.unicorn.R;
import com.pribenex.unicorn.unicorn.sale.Login;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;


public class UploadImage extends AppCompatActivity {


    private ImageView imagePreview;

    private File photoFile = null;
    private ProgressDialog progressDialog;
    private TextView serviceReportView, salesInvoiceView;

    private Bitmap rawBitmap, scaledBitmap;
    private Button uploadButton;
    private EditText complaintNumField, complaintTypeField, customerNameField, customerCodeField, mobileNumField, cityField;
    private TextView otherDocumentView, amcInvoiceView, serviceInvoiceView, instReportView;


    private String centCode = null;
    private String customerName = null;
    private String customerCode = null;
    private String mobileNum = null;
    private String city = null;
    private String complaintNum = null;
    private String complaintType = null;

    public UploadImage() {
        Timer timer = new Timer();

    }

    /**
     * Back always goes to ServicesDashboard and finishes this activity, so this screen never stays
     * on the back stack behind the dashboard.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(UploadImage.this, ServicesDashboard.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back key presses are routed to onBackPressed; returning true stops the default key handling
     * from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * "No" is the positive button and "Yes" the negative one. Only "Yes" acts: it sends a home
     * intent with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, after clearing the data of
     * the intent that started it.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(UploadImage.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                builder.setCancelable(true);
            }
        });
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getIntent().setData(null);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();

    }

    /**
     * encodedImage is set by submitImage just before UploadTask runs. serverResponse is written in
     * doInBackground and read in onPostExecute.
     */
    private String encodedImage, serverResponse;

    /**
     * cameraImageUri serves request code 2 and fileProviderUri serves request code 1; each is
     * stored when the camera launches and read back in onActivityResult.
     */
    private Uri cameraImageUri, fileProviderUri;

    /**
     * Deletes every top-level entry in the app cache directory except one named "lib", recursing
     * into folders. Photos from createImageFile live under the external files directory, not here,
     * so they are not removed.
     */
    private void clearAppData() {
        File cacheDirectory = getCacheDir();
        if (cacheDirectory.exists()) {
            String[] fileNames = cacheDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteRecursive(new File(cacheDirectory, fileName));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/cache/" + fileName + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Filled once in onCreate, so every capture and upload during one activity instance shares the
     * same name base.
     */
    private String timestamp = "";

    /**
     * The name base is customerCode_complaintNum_timestamp. createTempFile adds its own digits
     * before ".jpg", so repeated captures on this path get distinct files in the app's external
     * Pictures folder.
     */
    private File createImageFile() throws IOException {

        String imageFileName = customerCode + "_" + complaintNum + "_"
                + timestamp;

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Depth first: children are deleted before their parent, and the first failed delete stops the
     * walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean success = deleteRecursive(new File(fileOrDirectory, child));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return fileOrDirectory.delete();
    }

    /**
     * Safe to call more than once: it only dismisses when a dialog was created and is still
     * showing. Both onPostExecute and onDestroy rely on it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Used on API 23 and above. It returns silently when CAMERA is not granted, because the
     * permission request in onCreate is not awaited. If no app handles the capture intent, nothing
     * happens.
     */
    private void launchCameraWithProvider() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent camProvider = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camProvider.resolveActivity(this.getPackageManager()) != null) {
            try {
                photoFile = createImageFile();
                if (photoFile != null) {
                    // Get the URI of the file
                    fileProviderUri = FileProvider.getUriForFile(
                            this, "com.pribenex.unicorn.unicorn.service_detail.fileprovider",
                            photoFile);

                    camProvider.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
                    // Request code 1 tells onActivityResult to read the photo back through
                    // fileProviderUri.
                    startActivityForResult(camProvider, 1);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void launchCameraWithFileUri() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createPublicImageFile();

        cameraImageUri = Uri.fromFile(file);  // generating a legacy uri, which will be used to get image from intent
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // default camera app of device will handle this intent
        startActivityForResult(camera, 2);

    }


    /**
     * Builds a fixed path under the public Pictures/Unicorn folder, creating the folder first.
     * With no random suffix, a second capture in the same activity instance reuses the same path.
     * The method returns null only when the folder is missing and mkdirs fails.
     */
    private File createPublicImageFile() {
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File unicornDirectory = new File(picturesDirectory, "Unicorn");

        // check if directory exist or not
        if (!unicornDirectory.exists()) {
            boolean result = unicornDirectory.mkdirs();

            if (!result) {
                return null;
            }
        }

        return new File(unicornDirectory.getPath() + File.separator + customerCode + "_" + complaintNum + "_"
                + timestamp + ".jpg");
    }


    /**
     * Fills a fresh MemoryInfo snapshot from ActivityManager on each call; lowMemory reflects the
     * system state at that moment.
     */
    private ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mgr.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Request code 1 comes from launchCameraWithProvider and 2 from launchCameraWithFileUri.
     * Before handling either, a low-memory state triggers the activity's own onTrimMemory with the
     * strongest level.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        readMemoryInfo();
        if (readMemoryInfo().lowMemory) {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            onTrimMemory(TRIM_MEMORY_COMPLETE);
            // Only a debuggable app may clear its heap watch limit (API 23 on); elsewhere the call throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                activityManager.clearWatchHeapLimit();
            }

        }
        // Loads the full-size capture, then replaces the preview with the scaled copy. Only the
        // scaled bitmap is later uploaded, and setting imageSelected enables submitImage to send
        // it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // image have been captured by the camera

            try {
                rawBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileProviderUri);
                imagePreview.setImageBitmap(rawBitmap);

                scaledBitmap = scaleBitmap(rawBitmap);
                imageSelected = true;

                imagePreview.setImageBitmap(scaledBitmap);
                imagePreview.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);

            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(UploadImage.this, "Failed to load", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            // error or user aborted
            try {
                rawBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileProviderUri);
                imagePreview.setImageBitmap(rawBitmap);

                scaledBitmap = scaleBitmap(rawBitmap);
                imagePreview.setImageBitmap(scaledBitmap);
                imagePreview.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(UploadImage.this, "Failed to load", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The camera app wrote the file itself, so the result intent carries nothing needed
            // here and the saved cameraImageUri is used instead.
            Uri selectedImageUri = cameraImageUri;

            // notify observers that the captured image uri has changed
            getContentResolver().notifyChange(selectedImageUri, null);

            // loading the captured image into the ImageView from external storage
            ContentResolver cr = getContentResolver();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImageUri);


                // loading the image to the image view
                imagePreview.setImageBitmap(bitmap);
                scaledBitmap = scaleBitmap(bitmap);
                imageSelected = true;
                imagePreview.setImageBitmap(scaledBitmap);
                imagePreview.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(UploadImage.this, "Failed to load", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Encodes as JPEG at quality 100. A null bitmap yields an empty array rather than an
     * exception.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream
                = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Both are assigned in onCreate; uploadUrl is baseUrl plus the upload script name and is the
     * only one UploadTask uses.
     */
    private String baseUrl = "";
    private String uploadUrl = "";

    /**
     * Holds "1" to "6" for the document label last tapped and is sent as the "flag" form field; it
     * stays empty until a label is tapped.
     */
    private String documentFlag = "";

    private Calendar calendar;
    /**
     * These parts exist only to build timestamp in onCreate; month is stored 1-based because
     * Calendar.MONTH counts from 0.
     */
    private int day, month, year, hour, minute;


    /**
     * Makes the snackbar text white and, on API 17 and above where setTextAlignment exists,
     * centred, then shows it.
     */
    private void styleSnackbar(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    /**
     * Asks for CAMERA and WRITE_EXTERNAL_STORAGE together when either is missing. The result is
     * not waited on, so the camera launch checks CAMERA again at tap time.
     */
    private void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this,
                        permissions,
                        1);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_image);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        View v = getLayoutInflater().inflate(R.layout.actionbar, null);

        actionBar.setCustomView(v);


        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and both
        // exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        Button homeButton = findViewById(R.id.homebutton);
        Button exitButton = findViewById(R.id.exit);

//*****************************  HomeButton Click Listener  ******************************************************************************************************************************************************************************************
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(UploadImage.this, ServicesDashboard.class);
                startActivity(i);
                finish();
            }
        });
//*****************************  Exit Click Listener ******************************************************************************************************************************************************************************************
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        requestCameraPermissions();

        complaintNumField = findViewById(R.id.complaint_num);
        complaintTypeField = findViewById(R.id.complaint_type);
        customerCodeField = findViewById(R.id.customer_code);
        customerNameField = findViewById(R.id.customer_name);
        mobileNumField = findViewById(R.id.mobile_num);
        cityField = findViewById(R.id.city);


        otherDocumentView = findViewById(R.id.otherDocument);
        amcInvoiceView = findViewById(R.id.amcInvoice);
        serviceInvoiceView = findViewById(R.id.serviceInvoice);
        instReportView = findViewById(R.id.instReport);
        serviceReportView = findViewById(R.id.serviceReport);
        salesInvoiceView = findViewById(R.id.salesInvoice);

        imagePreview = findViewById(R.id.Imageprev);
        uploadButton = findViewById(R.id.up);

        // These values are read from static fields filled by earlier screens, so this activity
        // depends on Login and CustomerComplaintDetail having run first in the same process.
        String userId = Login.userId;
        centCode = "";
        centCode = Login.centCode;

        customerName = "";
        customerName=CustomerComplaintDetail.selectedCustName;

        customerCode = "";
        customerCode=CustomerComplaintDetail.selectedCustCode;

        mobileNum = "";
        mobileNum=CustomerComplaintDetail.selectedMobile;

        city = "";
        city=CustomerComplaintDetail.selectedCity;

        complaintNum = "";
        complaintNum=CustomerComplaintDetail.selectedComplaintNo;

        complaintType = "";
        complaintType=CustomerComplaintDetail.selectedCompType;

        baseUrl = "https://erp.example/mobileapp/";
        uploadUrl = baseUrl + "uploadimage.jsp";

        // The parts are joined without padding or separators, so the length varies. For example,
        // day 3 and month 4 give "34" before the year, hour and minute digits.
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DATE);  //Get date from calendar
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timestamp = "";
        timestamp = "" + day + month + year + hour + minute;

        // The preview stays hidden until a capture loads, and the fields are filled and then
        // disabled so the user sees but cannot edit the values that name and tag the upload.
        imagePreview.setVisibility(View.GONE);
        complaintNumField.setText(complaintNum);
        complaintTypeField.setText(complaintType);
        customerNameField.setText(customerName);
        customerCodeField.setText(customerCode);
        mobileNumField.setText(mobileNum);
        cityField.setText(city);

        complaintNumField.setEnabled(false);
        complaintTypeField.setEnabled(false);
        customerNameField.setEnabled(false);
        customerCodeField.setEnabled(false);
        mobileNumField.setEnabled(false);
        cityField.setEnabled(false);


        // Each of the six labels follows the same pattern: salesInvoice "1", serviceReport "2",
        // instReport "3", serviceInvoice "4", amcInvoice "5", otherDocument "6". The tap sets the
        // flag, clears imageSelected so an earlier photo cannot be sent under the new flag,
        // highlights only the tapped label in blue and picks the camera path by API level.
        salesInvoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "1";
                imageSelected = false;

                salesInvoiceView.setTextColor(Color.BLUE);
                serviceReportView.setTextColor(Color.BLACK);
                instReportView.setTextColor(Color.BLACK);
                serviceInvoiceView.setTextColor(Color.BLACK);
                amcInvoiceView.setTextColor(Color.BLACK);
                otherDocumentView.setTextColor(Color.BLACK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // Same pattern as the sales invoice label, with flag "2".
        serviceReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "2";
                imageSelected = false;
                salesInvoiceView.setTextColor(Color.BLACK);
                serviceReportView.setTextColor(Color.BLUE);
                instReportView.setTextColor(Color.BLACK);
                serviceInvoiceView.setTextColor(Color.BLACK);
                amcInvoiceView.setTextColor(Color.BLACK);
                otherDocumentView.setTextColor(Color.BLACK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // Same pattern, with flag "3".
        instReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "3";
                imageSelected = false;
                salesInvoiceView.setTextColor(Color.BLACK);
                serviceReportView.setTextColor(Color.BLACK);
                instReportView.setTextColor(Color.BLUE);
                serviceInvoiceView.setTextColor(Color.BLACK);
                amcInvoiceView.setTextColor(Color.BLACK);
                otherDocumentView.setTextColor(Color.BLACK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // Same pattern, with flag "4".
        serviceInvoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "4";
                imageSelected = false;
                salesInvoiceView.setTextColor(Color.BLACK);
                serviceReportView.setTextColor(Color.BLACK);
                instReportView.setTextColor(Color.BLACK);
                serviceInvoiceView.setTextColor(Color.BLUE);
                amcInvoiceView.setTextColor(Color.BLACK);
                otherDocumentView.setTextColor(Color.BLACK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // Same pattern, with flag "5".
        amcInvoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "5";
                imageSelected = false;
                salesInvoiceView.setTextColor(Color.BLACK);
                serviceReportView.setTextColor(Color.BLACK);
                instReportView.setTextColor(Color.BLACK);
                serviceInvoiceView.setTextColor(Color.BLACK);
                amcInvoiceView.setTextColor(Color.BLUE);
                otherDocumentView.setTextColor(Color.BLACK);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // Same pattern, with flag "6".
        otherDocumentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentFlag = "6";
                imageSelected = false;
                salesInvoiceView.setTextColor(Color.BLACK);
                serviceReportView.setTextColor(Color.BLACK);
                instReportView.setTextColor(Color.BLACK);
                serviceInvoiceView.setTextColor(Color.BLACK);
                amcInvoiceView.setTextColor(Color.BLACK);
                otherDocumentView.setTextColor(Color.BLUE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    launchCameraWithFileUri();
                } else {
                    launchCameraWithProvider();
                }
            }
        });

        // The button is only made visible after a request code 1 result, and submitImage checks
        // imageSelected again before uploading.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitImage();
            }
        });
    }


    /**
     * Fits the bitmap within 900 by 900, keeping its aspect ratio with the smaller of the two
     * ratios. For example, 3000x4000 gives scaleX 0.3 and scaleY 0.225, so the result is 675x900.
     * Smaller images are enlarged: 450x300 gives scale 2 and becomes 900x600.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap) {
        int maxWidth = 900;
        int maxHeight = 900;
        float scaleX = maxWidth / (float) bitmap.getWidth();
        float scaleY = maxHeight / (float) bitmap.getHeight();
        float scale = scaleX < scaleY ? scaleX : scaleY;

        int scaledWidth = Math.round(bitmap.getWidth() * scale);
        int scaledHeight = Math.round(bitmap.getHeight() * scale);

        return Bitmap.createScaledBitmap(
                bitmap,
                scaledWidth,
                scaledHeight,
                true
        );
    }

    /**
     * As an inner class it holds a reference to the activity and reads and writes its fields
     * directly; the annotation silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UploadImage.this, R.style.MyTheme);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // Add your data

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("flag", documentFlag));
            nameValuePairs.add(new BasicNameValuePair("centcode", centCode));
            nameValuePairs.add(new BasicNameValuePair("image", encodedImage));
            nameValuePairs.add(new BasicNameValuePair("filename", customerCode + "_" + complaintNum + "_" + timestamp + ".jpg"));

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uploadUrl);
                // UrlEncodedFormEntity percent-encodes the '+', '/' and '=' characters that Base64
                // output can contain.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                serverResponse = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                serverResponse = "Image Not Uploaded";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {

            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(),
                    serverResponse, Toast.LENGTH_LONG).show();
            clearAppData();
            super.onPostExecute(result);
        }
    }

    /**
     * It is true only after a capture loaded in onActivityResult and is reset by every document
     * label tap; submitImage refuses to upload while it is false.
     */
    private boolean imageSelected = false;

    /**
     * NO_WRAP keeps the Base64 text on one line inside the form field. When no image is ready, a
     * 3000 ms snackbar asks the user to take the photo first.
     */
    private void submitImage() {
        if (imageSelected) {
            encodedImage = Base64.encodeToString(bitmapToBytes(scaledBitmap), Base64.NO_WRAP);
            UploadTask uploadTask = new UploadTask();
            uploadTask.execute();
        } else {
            ScrollView view = findViewById(R.id.scrollView);
            Snackbar snackbar = Snackbar
                    .make(view, "Click the image before uploading", Snackbar.LENGTH_LONG);

            snackbar.setDuration(3000).show();
            styleSnackbar(snackbar);
        }
    }

    /**
     * Dismissing here keeps a still-showing upload dialog from outliving its window when the
     * activity is destroyed mid-upload.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
