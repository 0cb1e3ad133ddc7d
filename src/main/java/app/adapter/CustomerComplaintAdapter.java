/*
 * Shows customer complaint records in a RecyclerView, one row per EnquiryItem. onCreateViewHolder
 * inflates the customer_complaint_adapter layout, and ComplaintViewHolder looks up its text views
 * and buttons once per row. onBindViewHolder then copies an item's complaint fields into those
 * views, hides the code, serial and rate views, and sets five buttons to open the phone dialer on
 * a long press. The adapter holds the caller's list and the Context used to start the dialer, and
 * it reads the list only when the RecyclerView asks for a count or a row.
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

public class CustomerComplaintAdapter extends RecyclerView.Adapter<CustomerComplaintAdapter.ComplaintViewHolder> {

    /**
     * The list is the caller's own, kept by reference. Adding or removing entries changes what
     * getItemCount and onBindViewHolder see, but rows redraw only after the caller notifies the
     * adapter.
     */
    private final ArrayList<EnquiryItem> items;
    /**
     * Used only to start the dial activity from the long-press listeners.
     */
    private final Context context;

    public CustomerComplaintAdapter(Context context, ArrayList<EnquiryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so an entry's id changes whenever entries before it
        // are inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(final ComplaintViewHolder holder, int position) {
        // position comes from the RecyclerView and must be below items.size(), because the list is
        // read by index with no check.
        EnquiryItem item = items.get(position);
        // The empty listener still makes the row clickable, so a tap shows press feedback and is
        // taken by the row but does nothing else.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //no use here
            }
        });
        // Each field is copied as its getter returns it, with no formatting, so dates and amounts
        // appear in whatever form the item holds.
        holder.date.setText(item.getCompDate());
        holder.complaintNum.setText(item.getCompNo());
        holder.customerName.setText(item.getCustName());
        holder.city.setText(item.getCity());
        holder.state.setText(item.getState());
        holder.contactPerson.setText(item.getContactPerson());
        holder.contactPersonMobile.setText(item.getContactPersonMobile());
        holder.mobile1.setText(item.getMobile());
        holder.mobile2.setText(item.getMobile2());
        holder.offPhone1.setText(item.getOffPh1());
        holder.offPhone2.setText(item.getOffPh2());
        holder.itemDetails.setText(item.getItemName());
        holder.serviceHead.setText(item.getSHead());
        holder.complaintDialog.setText(item.getComplaint());
        holder.complaintTypeDialog.setText(item.getCompType());
        holder.customerCode.setText(item.getCustCode());
        holder.complaintItemCode.setText(item.getItId());
        holder.complaintUnSn.setText(item.getCompUnsn());
        holder.complaintInclRate.setText(item.getInclRate());
        holder.complaintExcRate.setText(item.getExcRate());
        holder.complaintAmount.setText(item.getCompAmount());

        // These nine views are set to GONE on every bind and never back to VISIBLE here, so they
        // stay hidden even though some were given text above. custCode and itemId receive no text
        // at all.
        holder.custCode.setVisibility(View.GONE);
        holder.itemId.setVisibility(View.GONE);
        holder.complaintUnSn.setVisibility(View.GONE);
        holder.complaintExcRate.setVisibility(View.GONE);
        holder.txtCompExc.setVisibility(View.GONE);
        holder.complaintInclRate.setVisibility(View.GONE);
        holder.txtCompInc.setVisibility(View.GONE);
        holder.customerCode.setVisibility(View.GONE);
        holder.complaintItemCode.setVisibility(View.GONE);

        // Each dial listener reads the number from the TextView filled above rather than from
        // item, so it dials what the reused holder currently shows. This button uses
        // contactPersonMobile.
        holder.mobileNoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The trimmed text gets the tel scheme in front, so " 12345 " becomes "tel:12345".
                // ACTION_DIAL only opens the dialer with that number filled in and places no call.
                String num = "tel:" + holder.contactPersonMobile.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // Same steps as above, reading the number from mobile1.
        holder.mobileNo1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = "tel:" + holder.mobile1.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);
                return false;
            }
        });
        // The remaining buttons repeat the pattern for mobile2, offPhone1 and offPhone2. All
        // listeners are replaced on each bind, so a recycled holder never keeps a listener from an
        // earlier item.
        holder.mobileNo2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = "tel:" + holder.mobile2.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);
                return false;
            }
        });
        holder.phoneNo1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = "tel:" + holder.offPhone1.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);
                return false;
            }
        });
        holder.phoneNo2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = "tel:" + holder.offPhone2.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);
                return false;
            }
        });
    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public ComplaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout's root gets no layout parameters from the RecyclerView
        // while inflating, and the InflateParams lint warning for this is suppressed. The
        // RecyclerView attaches the view afterwards.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_complaint_adapter, null);
        return new ComplaintViewHolder(view);
    }

    /**
     * Caches the view lookups for one row so that binding does not search the layout each time.
     * Every field is final and filled once in the constructor.
     */
    public static class ComplaintViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView complaintNum;
        final TextView customerName;
        final TextView city;
        final TextView state;
        final TextView itemDetails;
        final TextView serviceHead;
        final TextView complaintDialog;
        final TextView complaintTypeDialog;
        final TextView customerCode;
        final TextView complaintItemCode;
        final TextView custCode;
        final TextView itemId;
        final TextView contactPerson;
        final TextView contactPersonMobile;
        final TextView mobile1;
        final TextView mobile2;
        final TextView offPhone1;
        final TextView offPhone2;
        final TextView complaintUnSn;

        final Button mobileNoButton;
        final Button mobileNo1Button;
        final Button mobileNo2Button;
        final Button phoneNo1Button;
        final Button phoneNo2Button;

        final TextView complaintInclRate;
        final TextView complaintExcRate;
        final TextView complaintAmount;
        final TextView txtCompExc;
        final TextView txtCompInc;

        /**
         * Each id must exist in customer_complaint_adapter. findViewById gives null for a missing
         * id, and the first setText or setVisibility on that view in onBindViewHolder would then
         * throw.
         */
        ComplaintViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date);
            complaintNum = v.findViewById(R.id.complaint_num);
            customerName = v.findViewById(R.id.customer_name);
            city = v.findViewById(R.id.city);
            state = v.findViewById(R.id.state);
            itemDetails = v.findViewById(R.id.item_details);
            serviceHead = v.findViewById(R.id.service_head);
            complaintDialog = v.findViewById(R.id.complaint_dialog);
            complaintTypeDialog = v.findViewById(R.id.complaint_type_dialog);
            customerCode = v.findViewById(R.id.customer_code);
            complaintItemCode = v.findViewById(R.id.complaint_item_code);
            custCode = v.findViewById(R.id.cust_code);
            itemId = v.findViewById(R.id.item_id);
            contactPerson = v.findViewById(R.id.contactPerson);
            contactPersonMobile = v.findViewById(R.id.contactPersonMobile);
            mobile1 = v.findViewById(R.id.mobile1);
            mobile2 = v.findViewById(R.id.mobile2);
            offPhone1 = v.findViewById(R.id.offPhone1);
            offPhone2 = v.findViewById(R.id.offPhone2);
            complaintUnSn = v.findViewById(R.id.complaint_un_sn);
            mobileNoButton = v.findViewById(R.id.mobileNo);
            mobileNo1Button = v.findViewById(R.id.mobileNo1);
            mobileNo2Button = v.findViewById(R.id.mobileNo2);
            phoneNo1Button = v.findViewById(R.id.phoneNo1);
            phoneNo2Button = v.findViewById(R.id.phoneNo2);
            complaintInclRate = v.findViewById(R.id.complaint_incl_rate);
            complaintExcRate = v.findViewById(R.id.complaint_exc_rate);
            complaintAmount = v.findViewById(R.id.complaint_amount) ;
            txtCompExc = v.findViewById(R.id.txtcompexc);
            txtCompInc = v.findViewById(R.id.txtcompinc);
        }
    }
}
