/*
 * Lists customer check-in entries in a RecyclerView using the check_in_list_adapter layout.
 * CustomerViewHolder finds the row's views once. onBindViewHolder fills the name, code, clinic,
 * both mobiles and the check-in time and date from an EnquiryItem. It also makes the two mobile
 * buttons open the dialer on a long press, using the number shown in the matching text view.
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

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {


    /**
     * Used only to start the dial activity from the long-press listeners.
     */
    private final Context context;

    /**
     * Held by reference, so entries changed after construction appear only after the caller
     * notifies the adapter.
     */
    private final ArrayList<EnquiryItem> items;

    public CustomerListAdapter(Context context, ArrayList<EnquiryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the row's place in the list rather than the
        // entry.
        return position;
    }

    @Override
    public void onBindViewHolder(final CustomerViewHolder holder, final int position) {
        EnquiryItem item = items.get(position);
        // The empty listener keeps the row clickable without any action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no op
            }
        });
        holder.customerName.setText(item.getSledName());
        holder.timeIn.setText(item.getTimeIn());
        holder.mobile1.setText(item.getMobile1());
        holder.mobile2.setText(item.getMobile2());
        holder.clinicName.setText(item.getClinicName());
        holder.custCode.setText(item.getSledCode());
        holder.timeInDate.setText(item.getTimeInDate());
        // The number is read back from the mobile1 view at press time, trimmed and given the tel
        // prefix, so "12345 " gives "tel:12345". ACTION_DIAL opens the dialer without calling.
        holder.mobileNo1Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String num = "tel:" + holder.mobile1.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // Same as above, but reading the mobile2 view.
        holder.mobileNo2Button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String num = "tel:" + holder.mobile2.getText().toString().trim();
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
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root's layout parameters are not taken from the RecyclerView,
        // and the lint warning for that is suppressed.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.check_in_list_adapter, null);
        return new CustomerViewHolder(view);
    }

    public static class CustomerViewHolder extends RecyclerView.ViewHolder {
        final TextView customerName;
        final TextView custCode;
        final TextView mobile1;
        final TextView mobile2;
        final TextView timeIn;
        final TextView clinicName;
        final TextView timeInDate;
        final Button mobileNo1Button;
        final Button mobileNo2Button;

        /**
         * All these ids must exist in check_in_list_adapter, since binding calls setText or a
         * listener setter on each view without a null check.
         */
        CustomerViewHolder(View v) {
            super(v);
            customerName = v.findViewById(R.id.customer_name);
            custCode = v.findViewById(R.id.cust_code);
            mobile1 = v.findViewById(R.id.mobile1);
            mobile2 = v.findViewById(R.id.mobile2);
            mobileNo1Button = v.findViewById(R.id.mobileNo1);
            mobileNo2Button = v.findViewById(R.id.mobileNo2);
            timeIn = v.findViewById(R.id.time_in);
            clinicName = v.findViewById(R.id.clinic_name);
            timeInDate = v.findViewById(R.id.time_in_date);

        }
    }


}
