/*
 * Binds a list of EnquiryItem records into rows inflated from custom_dialog, with one row per list
 * element. onCreateViewHolder inflates the layout, and DialogViewHolder looks up every TextView
 * once. onBindViewHolder then fetches the item at the given position and writes its fields into
 * those cached views. Each bind hides all ten search_* views and the contact and tax fields
 * (email, mobile2, phones, tin, pin, pan, web, fax, dealer). That leaves name, clinic, location,
 * address lines and mobile1 visible. The adapter reads the caller's list by reference, so the rows
 * reflect a change only after the RecyclerView is notified of it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import model.EnquiryItem;

import java.util.ArrayList;

public class CustomDialogAdapter extends RecyclerView.Adapter<CustomDialogAdapter.DialogViewHolder> {
    /**
     * Initialize the dataset of the Adapter.
     * @param items the ledger records to display
     */
    public CustomDialogAdapter(ArrayList<EnquiryItem> items) {
        // Keeps the caller's list reference as given; getItemCount and onBindViewHolder read it
        // directly, so a null list fails at the first size() call.
        this.items = items;
    }
    private final ArrayList<EnquiryItem> items;

    // Return the size of dataSet (invoked by the layout manager).
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the position itself as the id. This only takes effect if stable ids are enabled, and
     * the id then follows the slot rather than the record when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Provides a reference for the views of each data item.
    public static class DialogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Each holder owns its own array, so it records only the positions toggled through this
         * holder, not a list-wide selection.
         */
        private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
        final TextView sledName;
        final TextView clinicName;
        final TextView state;
        final TextView sledCode;
        final TextView city;
        final TextView branch;
        final TextView area;
        final TextView add1;
        final TextView add2;
        final TextView add3;
        final TextView mobile1;
        final TextView mobile2;
        final TextView email;
        /**
         * The search_* views are looked up like the rest, but onBindViewHolder sets each of them
         * to GONE on every bind.
         */
        final TextView searchEmail;
        final TextView searchMobile2;
        final TextView phone1;
        final TextView phone2;
        final TextView pin;
        final TextView pan;
        final TextView fax;
        final TextView web;
        final TextView tin;
        final TextView dealer;
        final TextView searchTin;
        final TextView searchPin;
        final TextView searchPan;
        final TextView searchWeb;
        final TextView searchPhone1;
        final TextView searchPhone2;
        final TextView searchFax;
        final TextView searchDealer;

        /**
         * Resolves every view once per holder so later binds reuse the references. Each ID must
         * exist in custom_dialog, or the field is null and the first call on it throws.
         */
        DialogViewHolder(View view) {
            super(view);
            sledName = view.findViewById(R.id.sled_name);
            clinicName = view.findViewById(R.id.clinic_name);
            state = view.findViewById(R.id.state);
            sledCode = view.findViewById(R.id.sled_code);
            city = view.findViewById(R.id.city);
            branch = view.findViewById(R.id.branch);
            area = view.findViewById(R.id.area);
            add1 = view.findViewById(R.id.add1);
            add2 = view.findViewById(R.id.add2);
            add3 = view.findViewById(R.id.add3);
            mobile1 = view.findViewById(R.id.mobile1);
            mobile2 = view.findViewById(R.id.mobile2);
            email = view.findViewById(R.id.email);
            searchEmail=view.findViewById(R.id.search_email);
            searchMobile2=view.findViewById(R.id.search_mobile2);
            phone1 = view.findViewById(R.id.phone1);
            phone2 = view.findViewById(R.id.phone2);
            pin = view.findViewById(R.id.pin);
            pan = view.findViewById(R.id.pan);
            fax = view.findViewById(R.id.fax);
            web = view.findViewById(R.id.web);
            tin = view.findViewById(R.id.tin);
            dealer = view.findViewById(R.id.dealer);
            searchTin=view.findViewById(R.id.search_Tin);
            searchPin=view.findViewById(R.id.search_pin);
            searchPan=view.findViewById(R.id.search_pan);
            searchWeb=view.findViewById(R.id.search_web);
            searchPhone1=view.findViewById(R.id.search_phone1);
            searchPhone2=view.findViewById(R.id.search_phone2);
            searchFax=view.findViewById(R.id.search_fax);
            searchDealer=view.findViewById(R.id.search_dealer);
        }

        // Toggles the selection state of this position
        @Override public void onClick(View view) {
            // Example: a first click at position 3 stores 3→true and marks the view selected, and
            // a second click deletes key 3 and clears it. If the holder has no adapter position,
            // getAdapterPosition returns NO_POSITION (-1), and that key is toggled instead.
            boolean selected = false;
            // The key is the adapter position at click time.
            if (selectedPositions.get(getAdapterPosition(), false)) {
                selectedPositions.delete(getAdapterPosition());
            } else {
                selected = true;
                selectedPositions.put(getAdapterPosition(), true);
            }
            view.setSelected(selected);
        }
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(DialogViewHolder viewHolder, int i) {
        // RecyclerView passes positions below getItemCount, so get(i) stays in range as long as
        // the list is not changed without notifying the adapter.
        EnquiryItem enquiryItem = items.get(i);
        // Replaces any earlier row listener with one whose body is empty, so a row click runs
        // nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View
                                        itemView) {
            }
        });

        //      Populate ViewHolder with data that corresponds to the position in the list
        //      which we are told to load
        viewHolder.sledName.setText(enquiryItem.getSledName());
        viewHolder.clinicName.setText(enquiryItem.getClinicName());
        viewHolder.state.setText(enquiryItem.getState());
        viewHolder.sledCode.setText(enquiryItem.getSledCode());
        viewHolder.city.setText(enquiryItem.getCity());
        viewHolder.branch.setText(enquiryItem.getBranch());
        viewHolder.area.setText(enquiryItem.getArea());
        viewHolder.add1.setText(enquiryItem.getAddLine1());
        viewHolder.add2.setText(enquiryItem.getAddLine2());
        viewHolder.add3.setText(enquiryItem.getAddLine3());
        viewHolder.mobile1.setText(enquiryItem.getMobile1());
        viewHolder.mobile2.setText(enquiryItem.getMobile2());
        viewHolder.phone1.setText(enquiryItem.getPhone1());
        viewHolder.phone2.setText(enquiryItem.getPhone2());
        viewHolder.email.setText(enquiryItem.getEmail());
        viewHolder.tin.setText(enquiryItem.getTinNo());
        viewHolder.pin.setText(enquiryItem.getPin());
        viewHolder.pan.setText(enquiryItem.getPanNo());
        viewHolder.web.setText(enquiryItem.getWebsite());
        viewHolder.fax.setText(enquiryItem.getFax());
        viewHolder.dealer.setText(enquiryItem.getDealer());

        // Visibility is set on every bind, so a recycled holder always comes back with these views
        // hidden, whatever a previous row left.
        viewHolder.searchMobile2.setVisibility(View.GONE);
        viewHolder.searchPhone1.setVisibility(View.GONE);
        viewHolder.searchPhone2.setVisibility(View.GONE);
        viewHolder.searchEmail.setVisibility(View.GONE);
        viewHolder.searchTin.setVisibility(View.GONE);
        viewHolder.searchPin.setVisibility(View.GONE);
        viewHolder.searchPan.setVisibility(View.GONE);
        viewHolder.searchWeb.setVisibility(View.GONE);
        viewHolder.searchFax.setVisibility(View.GONE);
        viewHolder.searchDealer.setVisibility(View.GONE);

        // The texts for these fields were still written above, so making a view visible again
        // would show the current item's value without another bind.
        viewHolder.email.setVisibility(View.GONE);
        viewHolder.mobile2.setVisibility(View.GONE);
        viewHolder.phone1.setVisibility(View.GONE);
        viewHolder.phone2.setVisibility(View.GONE);
        viewHolder.email.setVisibility(View.GONE);
        viewHolder.tin.setVisibility(View.GONE);
        viewHolder.pin.setVisibility(View.GONE);
        viewHolder.pan.setVisibility(View.GONE);
        viewHolder.web.setVisibility(View.GONE);
        viewHolder.fax.setVisibility(View.GONE);
        viewHolder.dealer.setVisibility(View.GONE);
    }

    // Invoked by the layout manager when it needs to create a new view
    @SuppressLint("InflateParams")
    @Override
    public DialogViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with no parent, so nothing is attached here; RecyclerView attaches the returned
        // view itself. The suppressed lint warning concerns this null root.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_dialog,
                null);
        return new DialogViewHolder(v);
    }
}
