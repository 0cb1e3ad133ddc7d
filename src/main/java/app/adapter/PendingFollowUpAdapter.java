/*
 * Lists pending follow-ups, with one row per EnquiryItem, inflated from pending_follow_up_adapter.
 * The holder caches sixteen text views for enquiry, customer and follow-up fields. It also holds
 * customer-code and part-id views, plus two layouts that are hidden on every bind.
 * onBindViewHolder fills all the texts. A long press on the mobile button reads the number shown
 * in the row and opens the dialer through the stored Context. The list belongs to the caller and
 * is read by reference on each count and bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;

import java.util.ArrayList;

public class PendingFollowUpAdapter extends
        RecyclerView.Adapter<PendingFollowUpAdapter.PendingFollowUpViewHolder> {
    /**
     * Initialize the dataset of the Adapter.
     * @param items the pending follow-up records to display
     */
    public PendingFollowUpAdapter(Context context, ArrayList<EnquiryItem> items) {
        // The list is stored as given, with no copy, so a null list fails on the first count.
        this.items = items;
        // The context is used only for startActivity in the long-press handler. A non-Activity
        // context would need FLAG_ACTIVITY_NEW_TASK there.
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
     * Returns the position as the id, so an enabled stable-id mode would follow slots, not
     * enquiries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Provides a reference for the views of each data item.
    public static class PendingFollowUpViewHolder extends RecyclerView.ViewHolder {

        private final TextView enquiryNum;
        private final TextView enquiryDate;
        private final TextView enquiryStatus;
        private final TextView enquiryFor;
        private final TextView enquirySource;
        private final TextView hodManager;
        private final TextView customer;
        private final TextView mobile1;
        private final TextView city;
        private final TextView product;
        private final TextView enquiryBy;
        private final TextView fDate;
        private final TextView leadProgress;
        private final TextView process;
        private final TextView enquiryRemarks;
        private final TextView nextFDate;
        private final TextView customerCode;
        private final TextView partId;
        /**
         * Both layouts are set to GONE on every bind, while the customerCode and partId texts are
         * still filled.
         */
        private final LinearLayout customerCodeLayout;
        private final LinearLayout partIdLayout;
        private final Button mobileNoButton;

        /**
         * Some IDs differ only in letter case (customerCode vs CustomerCode, partId vs partID), so
         * each must match the layout exactly, or a different view or null comes back.
         */
        PendingFollowUpViewHolder(View view) {
            super(view);
            this.enquiryNum = view.findViewById(R.id.enquiry_num);
            this.enquiryDate = view.findViewById(R.id.enquiry_date);
            this.enquiryStatus = view.findViewById(R.id.enquiry_status);
            this.enquiryFor = view.findViewById(R.id.enquiry_for);
            this.enquirySource = view.findViewById(R.id.enquiry_source);
            this.hodManager = view.findViewById(R.id.hod_manager);
            this.customer = view.findViewById(R.id.customer);
            this.mobile1 = view.findViewById(R.id.mobile_1);
            this.city = view.findViewById(R.id.city);
            this.product = view.findViewById(R.id.product);
            this.enquiryBy = view.findViewById(R.id.enquiry_by);
            this.fDate = view.findViewById(R.id.f_date);
            this.leadProgress = view.findViewById(R.id.lead_progress);
            this.process = view.findViewById(R.id.process);
            this.enquiryRemarks = view.findViewById(R.id.enquiry_remarks);
            this.nextFDate = view.findViewById(R.id.next_f_date);
            this.customerCode = view.findViewById(R.id.customerCode);
            this.partId = view.findViewById(R.id.partId);
            this.customerCodeLayout = view.findViewById(R.id.CustomerCode);
            this.partIdLayout = view.findViewById(R.id.partID);
            mobileNoButton = view.findViewById(R.id.mobileNo);
        }
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(final PendingFollowUpViewHolder viewHolder, int i) {
        // RecyclerView supplies i within getItemCount, so get(i) stays in range while the list
        // matches what the adapter was last told.
        EnquiryItem enquiryItem = items.get(i);
        // An empty click handler is set on every bind; tapping a row has no effect.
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
        viewHolder.customer.setText(enquiryItem.getCustName());
        // The dial action reads this view's text, not the item, so the number dialed is what this
        // bind wrote here.
        viewHolder.mobile1.setText(enquiryItem.getCustMobile());
        viewHolder.city.setText(enquiryItem.getCustCity());
        viewHolder.product.setText(enquiryItem.getItName());
        viewHolder.enquiryBy.setText(enquiryItem.getEnqBy());

        viewHolder.fDate.setText(enquiryItem.getFDate());
        viewHolder.leadProgress.setText(enquiryItem.getLeadProgress());
        viewHolder.process.setText(enquiryItem.getProcessBy());
        viewHolder.enquiryRemarks.setText(enquiryItem.getRemarks());
        viewHolder.nextFDate.setText(enquiryItem.getNextFDate());

        // Both values are written even though their layouts are hidden just below, so showing a
        // layout again needs no rebind.
        viewHolder.customerCode.setText(enquiryItem.getCustCode());
        viewHolder.partId.setText(enquiryItem.getItId());

        // Reset on each bind, so a recycled holder never shows these layouts.
        viewHolder.partIdLayout.setVisibility(View.GONE);
        viewHolder.customerCodeLayout.setVisibility(View.GONE);

        // A new listener replaces the old one on each bind and captures the holder, so after
        // recycling it dials the row currently shown.
        viewHolder.mobileNoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: a shown text of " 12345 " becomes "tel:12345"; an empty text gives
                // "tel:" alone.
                String mobileNO ="tel:" + viewHolder.mobile1.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(mobileNO));
                context.startActivity(intent);
                // Returning false leaves the long press unconsumed, so any other long-click
                // handling on the view still runs.
                return false;
            }
        });

    }

    // Invoked by the layout manager when it needs to create a new view
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public PendingFollowUpViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with no parent; the null root is what the suppressed lint warning covers.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_follow_up_adapter,
                null);
        return new PendingFollowUpViewHolder(v);
    }
}
