/*
 * Lists approval requests, with one row per EnquiryItem, inflated from req_list_adapter.
 * RequestViewHolder caches ten text views. onBindViewHolder copies the component number, request
 * number and date, customer, main item, the four approval fields and the wac value into them. No
 * view is hidden and no listener is attached, so the rows are display-only.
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

public class RequestListAdapter extends RecyclerView.Adapter <RequestListAdapter.RequestViewHolder> {
    /**
     * The caller's list, held by reference; the adapter only reads it.
     */
    private final ArrayList<EnquiryItem> items;
    /**
     * Initialize the dataset of the Adapter.
     *
     * @param items the request records to display
     */
    public RequestListAdapter(ArrayList<EnquiryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position serves as the id, so it names a slot, not a request.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class RequestViewHolder extends RecyclerView.ViewHolder {

        private final TextView compNo;
        private final TextView reqNo;
        private final TextView reqDate;
        private final TextView custName;
        private final TextView mainItem;
        private final TextView wac;
        private final TextView approved;
        private final TextView approvedBy;
        private final TextView approvedDate;
        private final TextView approvedTime;

        /**
         * The approval IDs are used exactly as spelled in req_list_adapter; renaming either side
         * alone leaves that field null.
         */
        public RequestViewHolder(View view) {
            super(view);
            compNo = view.findViewById(R.id.comp_no);
            reqNo = view.findViewById(R.id.req_no);
            reqDate = view.findViewById(R.id.req_date);
            custName = view.findViewById(R.id.cust_name);
            mainItem = view.findViewById(R.id.main_item);
            wac = view.findViewById(R.id.wac);
            approved = view.findViewById(R.id.asiapporved);
            approvedBy = view.findViewById(R.id.asiapporvedby);
            approvedDate = view.findViewById(R.id.asiapporveddate);
            approvedTime = view.findViewById(R.id.asiapporvedtime);

        }
    }

    /**
     * Inflated without a parent; RecyclerView attaches the view itself.
     */
    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public RequestViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.req_list_adapter, null);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder viewHolder, int i) {
        // Each bind overwrites all ten views, so no text carries over from a recycled holder.
        EnquiryItem enquiryItem = items.get(i);

        viewHolder.compNo.setText(enquiryItem.getCompNo());
        viewHolder.reqNo.setText(enquiryItem.getReqNo());
        viewHolder.reqDate.setText(enquiryItem.getReqDate());
        viewHolder.custName.setText(enquiryItem.getCustName());
        viewHolder.mainItem.setText(enquiryItem.getMainItem());
        viewHolder.approved.setText(enquiryItem.getAsiApproved());
        viewHolder.approvedBy.setText(enquiryItem.getAsiApprovedBy());
        viewHolder.approvedDate.setText(enquiryItem.getAsiApprovedDate());
        viewHolder.approvedTime.setText(enquiryItem.getAsiApprovedTime());
        viewHolder.wac.setText(enquiryItem.getWac());
    }
}
