/*
 * Shows the EnquiryItem records passed in under the "arraylist" extra through CustomerListAdapter.
 * From here the user moves on to CheckIn or back to Udl_Dashboard. Both moves go through open,
 * which forwards every extra this screen received except the list and then finishes this screen,
 * so it never stays on the back stack.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribenex.unicorn.R;

import app.adapter.CustomerListAdapter;
import model.EnquiryItem;

import java.util.ArrayList;

/**
 * The day's check-ins (Udl_Dashboard's "DSR Entry"); leads on to CheckIn with the extras it was given.
 */
public class CheckInList extends AppCompatActivity {

    @Override
    @SuppressLint("InflateParams")
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ef7f1b")));
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null));

        // Unchecked cast of the serialized list; it is null when the extra is absent.
        ArrayList<EnquiryItem> checkIns = (ArrayList<EnquiryItem>) getIntent().getSerializableExtra("arraylist");
        RecyclerView recyclerView = findViewById(R.id.checkInRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CustomerListAdapter(this, checkIns));

        findViewById(R.id.checkinbtn).setOnClickListener(v -> open(CheckIn.class));
        findViewById(R.id.homebutton).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.exit).setOnClickListener(v -> showExitDialog());
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous activity; it opens Udl_Dashboard afresh with the same
        // extras.
        open(Udl_Dashboard.class);
    }

    private void open(Class<?> target) {
        Intent intent = new Intent(CheckInList.this, target);
        // putExtras copies every extra this screen was started with, whatever keys the caller set.
        intent.putExtras(getIntent());
        // The list itself is dropped, so the next screen receives everything except it.
        intent.removeExtra("arraylist");
        startActivity(intent);
        // Finishing here means returning from the next screen cannot land back on this list.
        finish();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInList.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        // No closes the dialog; Yes opens the home screen and finishes only this activity.
        builder.setPositiveButton("No", (dialog, which) -> builder.setCancelable(true));
        builder.setNegativeButton("Yes", (dialog, which) -> {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        });
        builder.create().show();
    }
}
