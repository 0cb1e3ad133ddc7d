/*
 * Shows enquiry report rows from a list of EnquiryItem records, one row per element, inflated from
 * enquiry_report_detail. The holder caches seventeen text views and a button. onBindViewHolder
 * copies the item's enquiry, customer, product and follow-up fields into them. A long press on the
 * button reads the mobile number shown in the row and opens the dialer through the stored Context.
 * The list is read by reference, so changes to it show only after the RecyclerView is notified.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;

import java.util.ArrayList;

public class EnquiryReportAdapter extends
        RecyclerView.Adapter<EnquiryReportAdapter.EnquiryViewHolder> {
    /**
     * Initialize the dataset of the Adapter.
     * @param items the enquiry records to display
     */
    public EnquiryReportAdapter(Context context, ArrayList<EnquiryItem> items) {
        // The context is used only to start the dial activity. A non-Activity context would need
        // FLAG_ACTIVITY_NEW_TASK for startActivity, so callers pass an Activity.
        this.items = items;
        this.context = context;
    }
    private final ArrayList<EnquiryItem> items;
    private final Context context;

    // Return the size of dataSet (invoked by the layout manager).
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position doubles as the id, so with stable ids enabled the id belongs to the slot, not
     * to the enquiry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Provides a reference for the views of each data item.
    public static class EnquiryViewHolder extends RecyclerView.ViewHolder {
        final TextView enquiryNum;
        final TextView enquiryDate;
        final TextView enquiryStatus;
        final TextView enquiryFor;
        final TextView enquirySource;
        final TextView hodManager;
        final TextView division;
        final TextView customer;
        final TextView mobile1;
        final TextView city;
        final TextView product;
        final TextView enquiryBy;
        final TextView fDate;
        final TextView leadProgress;
        final TextView process;
        final TextView enquiryRemarks;
        final TextView nextFDate;
        final Button mobileNoButton;

        /**
         * Looks up each view once per holder. An ID missing from enquiry_report_detail leaves a
         * null field that throws on the first bind.
         */
        EnquiryViewHolder(View itemView) {
            super(itemView);
            this.enquiryNum = itemView.findViewById(R.id.enquiry_num);
            this.enquiryDate = itemView.findViewById(R.id.enquiry_date);
            this.enquiryStatus = itemView.findViewById(R.id.enquiry_status);
            this.enquiryFor = itemView.findViewById(R.id.enquiry_for);
            this.enquirySource = itemView.findViewById(R.id.enquiry_source);
            this.hodManager = itemView.findViewById(R.id.hod_manager);
            this.division = itemView.findViewById(R.id.division);
            this.customer = itemView.findViewById(R.id.customer);
            this.mobile1 = itemView.findViewById(R.id.mobile_1);
            this.city = itemView.findViewById(R.id.city);
            this.product = itemView.findViewById(R.id.product);
            this.enquiryBy = itemView.findViewById(R.id.enquiry_by);
            this.fDate = itemView.findViewById(R.id.f_date);
            this.leadProgress = itemView.findViewById(R.id.lead_progress);
            this.process = itemView.findViewById(R.id.process);
            this.enquiryRemarks = itemView.findViewById(R.id.enquiry_remarks);
            this.nextFDate = itemView.findViewById(R.id.next_f_date);
            this.mobileNoButton = itemView.findViewById(R.id.mobileNo);
        }
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(final EnquiryViewHolder viewHolder, int i) {
        // The index comes from RecyclerView and is below getItemCount while the list and the
        // adapter agree.
        EnquiryItem enquiryItem = items.get(i);
        // Installs a row click listener with an empty body on every bind, so tapping a row does
        // nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View
                                        itemView) {
            }
        });

        //      Populate ViewHolder with data that corresponds to the position in the list
        //      which we are told to load

        viewHolder.enquiryNum.setText(enquiryItem.getEnqNo());
        viewHolder.enquiryDate.setText(enquiryItem.getEnqDate());
        viewHolder.enquiryStatus.setText(enquiryItem.getEnqStatus());
        viewHolder.enquiryFor.setText(enquiryItem.getEnqFor());
        viewHolder.enquirySource.setText(enquiryItem.getEnqSource());
        viewHolder.hodManager.setText(enquiryItem.getHodManager());
        viewHolder.division.setText(enquiryItem.getDivision());
        viewHolder.customer.setText(enquiryItem.getCustName());
        // The dial action below reads this view's text rather than the item, so it dials whatever
        // this bind placed here.
        viewHolder.mobile1.setText(enquiryItem.getCustMobile());
        viewHolder.city.setText(enquiryItem.getCustCity());
        viewHolder.product.setText(enquiryItem.getItName());
        viewHolder.enquiryBy.setText(enquiryItem.getEnqBy());

        viewHolder.fDate.setText(enquiryItem.getFDate());
        viewHolder.leadProgress.setText(enquiryItem.getLeadProgress());
        viewHolder.process.setText(enquiryItem.getProcessBy());
        viewHolder.enquiryRemarks.setText(enquiryItem.getRemarks());
        viewHolder.nextFDate.setText(enquiryItem.getNextFDate());

        // The listener is replaced on each bind and captures the holder, not the item. After
        // recycling, it therefore dials the number of the row currently bound.
        viewHolder.mobileNoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: a shown text of " 12345 " becomes "tel:12345"; trim removes only the
                // outer spaces, and an empty text yields just "tel:".
                String mobileNO ="tel:" + viewHolder.mobile1.getText().toString().trim();
                // ACTION_DIAL only pre-fills the dialer and does not place the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(mobileNO));
                context.startActivity(intent);
                // Returning false reports the long press as not consumed, so the view's other
                // long-click handling still runs.
                return false;
            }
        });
    }

    // Invoked by the layout manager when it needs to create a new view
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public EnquiryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the view when it lays out the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enquiry_report_detail,
                null);
        return new EnquiryViewHolder(v);
    }
}
