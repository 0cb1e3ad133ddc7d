/*
 * Shows a products web page in a WebView built in code and set as the whole content view.
 * JavaScript is on, every link the page follows loads in the same WebView, and the cache is
 * bypassed so each visit fetches the page again. The custom action bar and black status bar match
 * the other sale screens. The back key opens the dashboard and closes this screen, and the exit
 * button asks before going to the launcher.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;
import android.support.v7.app.ActionBar;

import com.pribenex.unicorn.R;

public class Products extends android.support.v7.app.AppCompatActivity
{
   private Button homeButton;
   private Button exitButton;

   /**
    * Both buttons close the dialog; "Yes" in the negative slot clears the intent data, opens the
    * home screen and finishes this activity, while "No" only changes the builder.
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
            Products.this.getIntent().setData(null);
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
    * Finishes after starting the dashboard so this screen does not stay on the back stack.
    */
   private void returnToDashboard() {
      Intent intent = new Intent(Products.this, Udl_Dashboard.class);
      startActivity(intent);
      finish();
   }

   @SuppressLint("SetJavaScriptEnabled")
   //Called when the activity is first created
   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Created in code instead of inflated from a layout; it becomes the whole content view when
      // passed to setContentView at the end of onCreate.
      WebView browser = new WebView(this);

      //----------------------ActionBar------------------------//
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setDisplayHomeAsUpEnabled(false);
      ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ef7f1b"));
      actionBar.setBackgroundDrawable(colorDrawable);
      actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));
      /*---For StatusBar Background----*/
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = getWindow();
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(Color.BLACK);
      }
      homeButton = findViewById(R.id.homebutton);
      exitButton = findViewById(R.id.exit);
      homeButton.setOnClickListener
          (new Button.OnClickListener() {
             @Override
             public void onClick(View v) {
                returnToDashboard();
             }
          });
      exitButton.setOnClickListener
          (new Button.OnClickListener() {
             @Override
             public void onClick(View v) {
                showExitDialog();
             }
          });

      //Enable Javascript
      WebSettings webSettings = browser.getSettings();
      webSettings.setJavaScriptEnabled(true);


      final Activity activity = this;

      browser.setWebChromeClient(new WebChromeClient() {
         public void onProgressChanged(WebView view, int progress)
         {
            activity.setProgress(progress * 1000);
         }


      });


      browser.setWebViewClient(new WebViewClient() {


         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getApplicationContext(), "Something Wrong" + description, Toast.LENGTH_SHORT).show();
         }

      });

      // Loading the URL here and returning true keeps every followed link inside this WebView
      // instead of handing it to another app.
      browser.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
         }
      });
      browser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      // Hardware layers from API 19 on, software layers on older devices.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         // chromium-based webview
         browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      } else {
         // old android, ie. webkit-based webview
         browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
      // LOAD_NO_CACHE sends every load to the network, so the page is always fetched fresh.
      browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      browser.loadUrl("https://www.retailer.example/our-products/");

      setContentView(browser);


   }


   /**
    * Consumes the back key so it opens the dashboard rather than stepping back through the
    * WebView's page history.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         returnToDashboard();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

}
