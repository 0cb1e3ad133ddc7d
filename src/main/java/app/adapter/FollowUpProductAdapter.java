/*
 * Lists products attached to enquiry follow-ups, with one row per EnquiryItem, inflated from
 * activity_follow_up_product. FollowUpViewHolder caches thirteen text views. onBindViewHolder
 * writes the enquiry number and date, product code, name and id, quantity, remarks, next follow-up
 * date, status, enquiry-for, source, division and expected close date into them. No view is
 * hidden, and the only listener installed is an empty row click handler.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;

import java.util.ArrayList;

public class FollowUpProductAdapter extends
        RecyclerView.Adapter<FollowUpProductAdapter.FollowUpViewHolder> {
    /**
     * Initialize the dataset of the Adapter.
     * @param items the follow-up records to display
     */
    public FollowUpProductAdapter(ArrayList<EnquiryItem> items) {
        // Holds the caller's list by reference; the adapter neither copies nor modifies it.
        this.items = items;
    }
    private final ArrayList<EnquiryItem> items;

    // Return the size of dataSet (invoked by the layout manager).
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position as id ties the id to the slot, so enabling stable ids would not track a record that
     * moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Provides a reference for the views of each data item.
    public static class FollowUpViewHolder extends RecyclerView.ViewHolder {
        final TextView enqNo;
        final TextView enqDate;
        final TextView proCode;
        final TextView proDesp;
        final TextView proId;
        final TextView qty;
        final TextView remarks;
        final TextView followUpDate;
        final TextView enqStatus;
        final TextView enqFor;
        final TextView enqSource;
        final TextView division;
        final TextView expCloseDate;

        /**
         * Resolves all thirteen views once per holder; each ID must exist in
         * activity_follow_up_product.
         */
        FollowUpViewHolder(View itemView) {
            super(itemView);
            this.enqNo = itemView.findViewById(R.id.enq_no);
            this.enqDate = itemView.findViewById(R.id.enq_date);
            this.proCode = itemView.findViewById(R.id.pro_code);
            this.proDesp = itemView.findViewById(R.id.pro_desp);
            this.proId = itemView.findViewById(R.id.pro_id);
            this.qty = itemView.findViewById(R.id.qty);
            this.remarks = itemView.findViewById(R.id.remarks);
            this.followUpDate = itemView.findViewById(R.id.follow_up_date);
            this.enqStatus = itemView.findViewById(R.id.enq_status);
            this.enqFor = itemView.findViewById(R.id.enq_for);
            this.enqSource = itemView.findViewById(R.id.enq_source);
            this.division = itemView.findViewById(R.id.division);
            this.expCloseDate = itemView.findViewById(R.id.expclosedate);
        }
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(FollowUpViewHolder viewHolder, int i) {
        // Every bind overwrites all thirteen texts, so nothing carries over from the row a
        // recycled holder showed before.
        EnquiryItem enquiryItem = items.get(i);
        // The listener body is empty, so a row click has no effect.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View
                                        itemView) {
            }
        });

        //      Populate ViewHolder with data that corresponds to the position in the list
        //      which we are told to load

        viewHolder.enqNo.setText(enquiryItem.getEnqNo());
        viewHolder.enqDate.setText(enquiryItem.getEnqDate());
        viewHolder.proCode.setText(enquiryItem.getItCode());
        viewHolder.proDesp.setText(enquiryItem.getItName());
        viewHolder.proId.setText(enquiryItem.getItId());
        viewHolder.qty.setText(enquiryItem.getQty());
        viewHolder.remarks.setText(enquiryItem.getRemarks());
        // The follow-up date column takes the item's next follow-up date, not getFDate.
        viewHolder.followUpDate.setText(enquiryItem.getNextFDate());
        viewHolder.enqStatus.setText(enquiryItem.getEnqStatus());
        viewHolder.enqFor.setText(enquiryItem.getEnqFor());
        viewHolder.enqSource.setText(enquiryItem.getEnqSource());
        viewHolder.division.setText(enquiryItem.getDivision());
        viewHolder.expCloseDate.setText(enquiryItem.getExpCloseDate());
    }

    // Invoked by the layout manager when it needs to create a new view
    @SuppressLint("InflateParams")
    @Override
    public FollowUpViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with no parent view; RecyclerView attaches it later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .activity_follow_up_product,
                null);
        return new FollowUpViewHolder(v);
    }
}
