/*
 * Activity that lists the enquiry items passed in under "arraylist" and carries a block of
 * customer details from screen to screen as string extras. onCreate takes the login identifiers
 * from Login's static fields and the customer fields from the launching intent, then builds the
 * list and wires up the home and exit buttons. The back key, the back action and the home button
 * each start Udl_Dashboard with the same customer extras and finish this screen. A tapped row
 * starts Follow_up_action with those extras plus the selected item's enquiry fields. Row taps come
 * from ItemClickTouchListener, which feeds touch events to a GestureDetector and reports the
 * adapter position when it sees a single tap.
 */
package com.pribenex.unicorn.unicorn.sale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;

import app.adapter.FollowUpProductAdapter;
import com.pribenex.unicorn.R;
import decoration.ListItemDecoration;
import model.EnquiryItem;

public class Follow_up_product extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * These start as empty strings, but onCreate overwrites most of them with getStringExtra
     * results, which are null when the launching intent lacks that key. They are then forwarded
     * unchanged to the next screen.
     */
    private String code = "", centCode = "", sledName = "", clinicName = "", mobile1 = "",
            mobile2 = "", phone1 = "", phone2 = "", email = "", address1 = "", address2 = "", address3 = "", pin = "", fax = "", dealer = "", website = "", tinNo = "",
            panNo = "", area = "", state = "", branch = "", sledCode = "", city = "", contactPerson = "", mobile = "";
    private Button homeButton,exitButton;

    /* Shows a confirmation dialog asking whether to exit the application. */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Follow_up_product.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to exit ?");
        // With cancelable off, the back key and touches outside the dialog do not dismiss it, so
        // the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.setCancelable(true);
            }

        });
        // "Yes" is registered in the negative slot and "No" in the positive slot, so the exit
        // action is attached to the negative button.
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Stop the activity
                Follow_up_product.this.getIntent().setData(null);
                // Launching the home intent brings the launcher to the front before this activity
                // finishes, so the user lands on the home screen instead of the previous activity
                // in the task.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                Follow_up_product.this.finish();

            }
        });
        builder.create().show();
    }
    /**
     * The back action does not simply pop this screen; it opens Udl_Dashboard with the customer
     * details and finishes. The extra keys here match those read in onCreate, so the same fields
     * make the round trip.
     */
    @Override
    public void onBackPressed() {
        Intent demo = new Intent(Follow_up_product.this, Udl_Dashboard.class);
        demo.putExtra("code",code);
        demo.putExtra("centcode",centCode);
        demo.putExtra("sledname",sledName);
        demo.putExtra("sledcode",sledCode);
        demo.putExtra("ClinicName",clinicName);
        demo.putExtra("State",state);
        demo.putExtra("city",city);
        demo.putExtra("branch",branch);
        demo.putExtra("area",area);
        demo.putExtra("add1",address1);
        demo.putExtra("add2",address2);
        demo.putExtra("add3",address3);
        demo.putExtra("mob1",mobile1);
        demo.putExtra("mob2",mobile2);
        demo.putExtra("phone1",phone1);
        demo.putExtra("phone2",phone2);
        demo.putExtra("email",email);
        demo.putExtra("pin",pin);
        demo.putExtra("fax",fax);
        demo.putExtra("website",website);
        demo.putExtra("tinno",tinNo);
        demo.putExtra("panno",panNo);
        demo.putExtra("dealer",dealer);
        demo.putExtra("cont_person",contactPerson);
        demo.putExtra("mob",mobile);
        startActivity(demo);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_up_product_recycle);
        ActionBar abar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM has to be included, or the custom view set below would not be drawn
        // in the action bar.
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        abar.setDisplayHomeAsUpEnabled(false);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#ef7f1b"));
        abar.setBackgroundDrawable(colorDrawable);
        View viewActionBar =getLayoutInflater().inflate(R.layout.actionbar, null);
        abar.setCustomView(viewActionBar);
        // setStatusBarColor only exists from Lollipop on, and the status bar color only takes
        // effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        int clickcount = getIntent().getIntExtra("clickcount",1);
        Intent demo = getIntent();
        // These two values come from Login's static fields, not from the intent, so they hold
        // whatever Login last stored.
        code=Login.userId;
        centCode=Login.centCode;
        sledName = demo.getStringExtra("sledname");
        sledCode = demo.getStringExtra("sledcode");
        clinicName = demo.getStringExtra("ClinicName");
        state = demo.getStringExtra("State");
        city = demo.getStringExtra("city");
        address1 = demo.getStringExtra("add1");
        address2 = demo.getStringExtra("add2");
        address3 = demo.getStringExtra("add3");
        mobile1 = demo.getStringExtra("mob1");
        branch = demo.getStringExtra("branch");
        area = demo.getStringExtra("area");
        mobile2 = demo.getStringExtra("mob2");
        email = demo.getStringExtra("email");
        phone1 =demo.getStringExtra("phone1");
        phone2 =demo.getStringExtra("phone2");
        email =demo.getStringExtra("email");
        website =demo.getStringExtra("website");
        tinNo =demo.getStringExtra("tinno");
        panNo =demo.getStringExtra("panno");
        pin =demo.getStringExtra("pin");
        fax =demo.getStringExtra("fax");
        dealer =demo.getStringExtra("dealer");
        homeButton = findViewById(R.id.homebutton);
        exitButton = findViewById(R.id.exit);

        // This forwards the same set of extras as onBackPressed, so the home button and back lead
        // to the same dashboard state.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent demo = new Intent(Follow_up_product.this, Udl_Dashboard.class);
                demo.putExtra("code", code);
                demo.putExtra("centcode", centCode);
                demo.putExtra("sledname", sledName);
                demo.putExtra("sledcode", sledCode);
                demo.putExtra("ClinicName", clinicName);
                demo.putExtra("State", state);
                demo.putExtra("city", city);
                demo.putExtra("add1", address1);
                demo.putExtra("add2", address2);
                demo.putExtra("add3", address3);
                demo.putExtra("mob1", mobile1);
                demo.putExtra("branch", branch);
                demo.putExtra("area", area);
                demo.putExtra("mob2", mobile2);
                demo.putExtra("phone1", phone1);
                demo.putExtra("phone2", phone2);
                demo.putExtra("email", email);
                demo.putExtra("pin", pin);
                demo.putExtra("fax", fax);
                demo.putExtra("website", website);
                demo.putExtra("tinno", tinNo);
                demo.putExtra("panno", panNo);
                demo.putExtra("dealer", dealer);
                demo.putExtra("cont_person", contactPerson);
                demo.putExtra("mob", mobile);
                startActivity(demo);
                finish();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // The list is final so the anonymous click listener can index into the same list object
        // the adapter shows. That keeps each tapped position aligned with the row drawn at that
        // position.
        final ArrayList<EnquiryItem> items=(ArrayList<EnquiryItem>)getIntent().getSerializableExtra("arraylist");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView.Adapter mAdapter = new FollowUpProductAdapter(items);
        mAdapter.notifyDataSetChanged();
        recyclerView = findViewById(R.id.recyclerView2);
        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions, so
        // it can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ListItemDecoration(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row clicks are detected through an item touch listener rather than through click
        // handlers inside the adapter. The listener turns gestures into adapter positions and
        // passes them to the callback below.
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getApplicationContext(), recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is the adapter position that ItemClickTouchListener computed for the
                // child view under the tap.
                EnquiryItem item = items.get(position);
                Intent intent = new Intent(Follow_up_product.this, Follow_up_action.class);
                // putExtra on an existing key replaces the earlier value, so the repeated
                // "sledname", "city" and "mob1" entries each leave a single value in the intent.
                intent.putExtra("sledname",sledName);
                intent.putExtra("city",city);
                intent.putExtra("mob1",mobile1);
                intent.putExtra("code",code);
                intent.putExtra("centcode",centCode);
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
                intent.putExtra("phone1",phone1);
                intent.putExtra("phone2",phone2);
                intent.putExtra("email",email);
                intent.putExtra("pin",pin);
                intent.putExtra("fax",fax);
                intent.putExtra("website",website);
                intent.putExtra("tinno",tinNo);
                intent.putExtra("panno",panNo);
                intent.putExtra("dealer",dealer);
                // The selected item's enquiry fields are added under their own keys, next to the
                // customer extras, for Follow_up_action to read.
                intent.putExtra("EnqNo",item.enqNo);
                intent.putExtra("EnqDate",item.enqDate);
                intent.putExtra("ItCode",item.itCode);
                intent.putExtra("ItName",item.itName);
                intent.putExtra("ItId",item.itId);
                intent.putExtra("Qty",item.qty);
                intent.putExtra("Remarks",item.remarks);
                intent.putExtra("NextFDate",item.nextFDate);
                intent.putExtra("EnqStatus",item.enqStatus);
                intent.putExtra("EnqFor",item.enqFor);
                intent.putExtra("EnqSource",item.enqSource);
                intent.putExtra("Division",item.division);
                intent.putExtra("Expclosedate",item.expCloseDate);
                startActivity(intent);
                // Finishing means that leaving Follow_up_action does not come back to this list.
                finish();
            }
        }));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent through onBackPressed, so it reaches the dashboard as well.
        // Returning true consumes the event, so the default key handling does not run a second
        // back action.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Callback for a recognized tap on a row; it receives the row's adapter position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Watches touch events going to the RecyclerView without ever taking them over, and turns
     * single taps on a child view into onItemClick calls.
     */
    public static class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener itemClickListener;
        private final GestureDetector gestureDetector;

        public ItemClickTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent returns true for
            // the up event that ends a tap. That result is the signal onInterceptTouchEvent
            // checks.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    recyclerView.findChildViewUnder(e.getX(), e.getY());
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every touch event passes through here. childView is null when the touch lands
            // outside every row, such as below the last one.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            // Because of short-circuit evaluation, the detector only receives events that land on
            // a child while a listener is set. For a quick tap on a row, the down event yields
            // false and the up event yields true, so onItemClick fires once with that row's
            // position.
            if (childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
                itemClickListener.onItemClick(rv.getChildAdapterPosition(childView));
            }
            // Returning false means the RecyclerView never claims the event stream, so scrolling
            // and the row views still receive the touches.
            return false;
        }

        /**
         * Nothing is tracked here, so a child's request to block interception needs no handling.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * RecyclerView only calls this after onInterceptTouchEvent returns true, which it never
         * does, so the body is left empty.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }
}
