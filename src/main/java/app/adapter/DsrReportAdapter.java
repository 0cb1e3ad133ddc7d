/*
 * Fills visit report rows from EnquiryItem entries in a RecyclerView, inflating each row from the
 * dsr_report layout. DsrViewHolder looks up the views once per row. onBindViewHolder copies the
 * visit dates, times, customer, remarks and submitter fields into the row. It also turns the
 * enquiry-created flag into Yes or No and sets a long press on the dial button that opens the
 * phone dialer.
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

/**
 * Shows one visit report per EnquiryItem. The dial button uses the getMobile value shown in
 * mobile. The list is kept by reference.
 */
public class DsrReportAdapter extends RecyclerView.Adapter<DsrReportAdapter.DsrViewHolder> {

    private final ArrayList<EnquiryItem> items;
    /**
     * Used only to start the dialer from the long-press listener.
     */
    private final Context context;

    public DsrReportAdapter(Context context, ArrayList<EnquiryItem> items) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the id follows the row's place rather than its entry.
        return position;
    }

    @Override
    public void onBindViewHolder(final DsrViewHolder holder, int position) {
        // position must be below items.size(), because the list is read by index without a check.
        EnquiryItem item = items.get(position);

        // An empty click listener makes the row respond to taps with no effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //no use
            }
        });
        // Values go in unchanged, so the visit, follow-up and submit dates are shown in whatever
        // format the item holds.
        holder.fdate.setText(item.getFDate());
        holder.custName.setText(item.getSledName());
        holder.mobile.setText(item.getMobile());
        holder.city.setText(item.getCity());
        holder.vDetail.setText(item.getVisitDetail());
        holder.remarks.setText(item.getRemarks());
        holder.nextFdate.setText(item.getNextFDate());
        holder.timeIn.setText(item.getTimeIn());
        holder.timeOut.setText(item.getTimeOut());
        holder.subdate.setText(item.getSubmitDate());
        holder.subby.setText(item.getSubmitBy());
        holder.sledCode.setText(item.getSledCode());
        holder.enqNo.setText(item.getEnqNo());

        // getCreateEnq must not return null, because equalsIgnoreCase is called on its result.
        String enqCreate = item.getCreateEnq();

        // Only "0" and "1" are translated. Any other value, such as "2", is shown as it arrives.
        if (enqCreate.equalsIgnoreCase("0")) {
            enqCreate = "No";
        } else if (enqCreate.equalsIgnoreCase("1")) {
            enqCreate = "Yes";
        }
        holder.enqCreate.setText(enqCreate);

        holder.mobileNoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the number from the mobile view, trims it and adds the tel scheme, so "
                // 12345" becomes "tel:12345". ACTION_DIAL opens the dialer with that number and
                // does not place a call.
                String num = "tel:" + holder.mobile.getText().toString().trim();
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse(num));
                context.startActivity(call);

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public DsrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout parameters the RecyclerView would supply,
        // which is why the InflateParams lint warning is suppressed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsr_report, null);
        return new DsrViewHolder(view);
    }

    public static class DsrViewHolder extends RecyclerView.ViewHolder {
        final TextView fdate;
        final TextView sledCode;
        final TextView custName;
        final TextView mobile;
        final TextView city;
        final TextView vDetail;
        final TextView remarks;
        final TextView nextFdate;
        final TextView timeIn;
        final TextView timeOut;
        final TextView subdate;
        final TextView subby;
        final TextView enqCreate;
        final TextView enqNo;
        final Button mobileNoButton;

        /**
         * Each id must be present in dsr_report, because onBindViewHolder uses every view without
         * a null check.
         */
        DsrViewHolder(View v) {
            super(v);
            fdate = v.findViewById(R.id.fdate);
            sledCode = v.findViewById(R.id.sled_code);
            custName = v.findViewById(R.id.cust_name);
            mobile = v.findViewById(R.id.mobile);
            city = v.findViewById(R.id.city);
            vDetail = v.findViewById(R.id.v_detail);
            remarks = v.findViewById(R.id.remarks);
            nextFdate = v.findViewById(R.id.nextfdate);
            timeIn = v.findViewById(R.id.time_in);
            timeOut = v.findViewById(R.id.time_out);
            subdate = v.findViewById(R.id.subdate);
            subby = v.findViewById(R.id.subby);
            enqCreate = v.findViewById(R.id.enqCreate);
            enqNo = v.findViewById(R.id.enqNo);
            mobileNoButton = v.findViewById(R.id.mobileNo);
        }
    }
}
