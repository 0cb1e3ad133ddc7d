/*
 * Shows dispatch records, with one row per EnquiryItem, inflated from item_rec_adapter.
 * ItemViewHolder caches the row's value views and their label views. onBindViewHolder writes the
 * request, dispatch, customer, item, courier and tracking fields, then turns each item's part
 * arrays into single strings. Each bind hides the ID fields, customer code, component number,
 * dispatch-through and courier views together with their labels. That leaves request, dispatch,
 * customer, main item, part and tracking details visible.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemRecAdapter extends RecyclerView.Adapter<ItemRecAdapter.ItemViewHolder> {
    /**
     * The empty list set here is always replaced by the constructor, so items holds the caller's
     * list.
     */
    private ArrayList<EnquiryItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list by reference; rows reflect changes to it only after the adapter is
     * notified.
     */
    public ItemRecAdapter(Context context, ArrayList<EnquiryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position stands in as the id, tying it to the slot rather than the record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Declared as an inner, non-static class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView requestNo;
        private final TextView disNo;
        private final TextView disDate;
        private final TextView disQty;
        private final TextView customerName;
        private final TextView mainItem;
        private final TextView partName;
        private final TextView disThru;
        private final TextView courierService;
        private final TextView trackNo;
        private final TextView itemId;
        private final TextView mainItemId;
        private final TextView custCode;
        private final TextView compNo;
        private final TextView txtItemId;
        private final TextView txtCompNum;
        private final TextView txtCustCode;
        private final TextView txtMainItemId;
        private final TextView txtDisThru;
        private final TextView txtCourierService;

        /**
         * Looks up value views and label views once per holder; any ID missing from
         * item_rec_adapter leaves a null field.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            requestNo = itemView.findViewById(R.id.req_no);
            disNo = itemView.findViewById(R.id.disno);
            disDate = itemView.findViewById(R.id.disdate);
            disQty = itemView.findViewById(R.id.disqty);
            customerName = itemView.findViewById(R.id.customer_name);
            mainItem = itemView.findViewById(R.id.main_item);
            partName = itemView.findViewById(R.id.part_name);
            disThru = itemView.findViewById(R.id.disthru);
            courierService = itemView.findViewById(R.id.courierService);
            trackNo = itemView.findViewById(R.id.trackNo);
            itemId = itemView.findViewById(R.id.itid);
            mainItemId = itemView.findViewById(R.id.mainitemid);
            custCode = itemView.findViewById(R.id.custcode);
            compNo = itemView.findViewById(R.id.compno);
            txtItemId = itemView.findViewById(R.id.txtitid);
            txtCompNum = itemView.findViewById(R.id.txtcomp_num);
            txtCustCode = itemView.findViewById(R.id.txtcust_code);
            txtMainItemId = itemView.findViewById(R.id.txtmainitemid);
            txtDisThru = itemView.findViewById(R.id.txtdisthru);
            txtCourierService = itemView.findViewById(R.id.txtcourierService);
            TextView txtTrackNo = itemView.findViewById(R.id.txttrackNo);
            TextView txtCustomerName = itemView.findViewById(R.id.txtcustomer_name);

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_rec_adapter, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
        // The index is below getItemCount as long as the list is not changed without notifying the
        // adapter.
        EnquiryItem enquiryItem = items.get(i);

        viewHolder.requestNo.setText(enquiryItem.getReqNo());
        viewHolder.disNo.setText(enquiryItem.getDispatchNo());
        viewHolder.disDate.setText(enquiryItem.getDispatchDate());
        viewHolder.customerName.setText(enquiryItem.getCustName());
        viewHolder.mainItem.setText(enquiryItem.getMainItem());
        viewHolder.disThru.setText(enquiryItem.getDispatchThrough());
        viewHolder.courierService.setText(enquiryItem.getCourierService());
        viewHolder.trackNo.setText(enquiryItem.getTrackingNo());
        viewHolder.custCode.setText(enquiryItem.getCustCode());
        viewHolder.mainItemId.setText(enquiryItem.getMainItemId());
        viewHolder.compNo.setText(enquiryItem.getCompNo());

        // Every pass writes the same whole-array text, so the result matches a single write. For
        // example, parts {"Pump","Valve"} show as "[Pump, Valve]". When getPartCount() is 0, the
        // views stay empty, not with a recycled holder's previous text.
        viewHolder.partName.setText("");
        viewHolder.disQty.setText("");
        viewHolder.itemId.setText("");
        // The loop body does not use j, so the count only decides whether anything is written. Any
        // count above zero gives the same full-array text.
        for (int j = 0; j < enquiryItem.getPartCount(); j++) {
            viewHolder.partName.setText(Arrays.toString(enquiryItem.getPartNames()));
            viewHolder.disQty.setText(Arrays.toString(enquiryItem.getDispatchQtys()));
            viewHolder.itemId.setText(Arrays.toString(enquiryItem.getItemIds()));
        }

        // These are hidden on every bind, so recycled holders never show them, though their texts
        // above are still set.
        viewHolder.itemId.setVisibility(View.GONE);
        viewHolder.mainItemId.setVisibility(View.GONE);
        viewHolder.custCode.setVisibility(View.GONE);
        viewHolder.compNo.setVisibility(View.GONE);

        viewHolder.txtItemId.setVisibility(View.GONE);
        viewHolder.txtCompNum.setVisibility(View.GONE);
        viewHolder.txtCustCode.setVisibility(View.GONE);
        viewHolder.txtMainItemId.setVisibility(View.GONE);

        // Dispatch-through and courier values are written above but hidden here together with
        // their labels.
        viewHolder.txtDisThru.setVisibility(View.GONE);
        viewHolder.txtCourierService.setVisibility(View.GONE);
        viewHolder.courierService.setVisibility(View.GONE);
        viewHolder.disThru.setVisibility(View.GONE);
    }
}
