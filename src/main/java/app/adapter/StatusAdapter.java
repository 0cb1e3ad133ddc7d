/*
 * Binds requisition rows from a list of EnquiryItem into the status_adapter layout.
 * onCreateViewHolder inflates a row, and its holder looks up sixteen TextViews once.
 * onBindViewHolder then copies sixteen string fields of the item at that position into them. The
 * list is held by reference, so changes to it show only after the owner notifies the adapter.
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

/**
 * Lists the engineer's requisitions with their approval status. Rows have no click handling.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    /**
     * Kept by reference, not copied; getItemCount and binding always read its current size and
     * contents.
     */
    private final ArrayList<EnquiryItem> items;

    public StatusAdapter(ArrayList<EnquiryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id follows the slot rather than the requisition in
        // it.
        return position;
    }

    /**
     * Looks up each TextView once when the row is created, so rebinding a recycled row needs no
     * findViewById calls. Every id must exist in status_adapter, or the field is null and binding
     * throws.
     */
    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        private final TextView reqNo;
        private final TextView reqDate;
        private final TextView compNo;
        private final TextView custName;
        private final TextView mainItem;
        private final TextView partName;
        private final TextView reqQty;
        private final TextView managerApprQty;
        private final TextView managerApprBy;
        private final TextView asiApprQty;
        private final TextView asiApprBy;
        private final TextView issueVoucherNo;
        private final TextView pendingOn;
        private final TextView engineer;
        private final TextView wac;
        private final TextView reason;

        public StatusViewHolder(View view) {
            super(view);
            reqNo = view.findViewById(R.id.req_no);
            reqDate = view.findViewById(R.id.req_date);
            compNo = view.findViewById(R.id.comp_no);
            custName = view.findViewById(R.id.cust_name);
            mainItem = view.findViewById(R.id.main_item);
            partName = view.findViewById(R.id.part_name);
            reqQty = view.findViewById(R.id.req_qty);
            managerApprQty = view.findViewById(R.id.manager_appr_qty);
            managerApprBy = view.findViewById(R.id.manager_appr_by);
            asiApprQty = view.findViewById(R.id.asi_appr_qty);
            asiApprBy = view.findViewById(R.id.asi_appr_by);
            issueVoucherNo = view.findViewById(R.id.issue_voucher_no);
            pendingOn = view.findViewById(R.id.pending_on);
            engineer = view.findViewById(R.id.engineer);
            wac = view.findViewById(R.id.wac);
            reason = view.findViewById(R.id.reason);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public StatusViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout_width and layout_height of the row's own root
        // are not applied. The layout manager gives the row default layout params instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_adapter, null);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder viewHolder, int i) {
        // Every field is overwritten on each bind, which replaces whatever a recycled row showed
        // for its previous item.
        EnquiryItem enquiryItem = items.get(i);

        viewHolder.reqNo.setText(enquiryItem.getReqNo());
        viewHolder.reqDate.setText(enquiryItem.getReqDate());
        viewHolder.compNo.setText(enquiryItem.getCompNo());
        viewHolder.custName.setText(enquiryItem.getCustName());
        viewHolder.mainItem.setText(enquiryItem.getMainItem());
        viewHolder.partName.setText(enquiryItem.getPartName());
        // All these getters return String, so setText takes its text overload. A null field shows
        // as an empty view, and quantities appear exactly as stored, with no number formatting.
        viewHolder.reqQty.setText(enquiryItem.getReqQty());
        viewHolder.managerApprQty.setText(enquiryItem.getManagerApprQty());
        viewHolder.managerApprBy.setText(enquiryItem.getManagerApprovedBy());
        viewHolder.asiApprQty.setText(enquiryItem.getAsiApprovedQty());
        viewHolder.asiApprBy.setText(enquiryItem.getAsiApprovedBy());
        viewHolder.issueVoucherNo.setText(enquiryItem.getIssueVoucherNo());
        viewHolder.pendingOn.setText(enquiryItem.getPendingOn());
        viewHolder.engineer.setText(enquiryItem.getEngineer());
        viewHolder.wac.setText(enquiryItem.getWac());
        viewHolder.reason.setText(enquiryItem.getReason());
    }
}
