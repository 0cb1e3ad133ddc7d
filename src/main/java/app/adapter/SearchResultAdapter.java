/*
 * Shows customer search results as rows in a RecyclerView, one per EnquiryItem, using the
 * custom_search_dialog layout. SearchViewHolder looks up all the views once per row.
 * onBindViewHolder writes every field of the item into its value view, then hides the
 * search-prefixed views and all but five of the value views. The rows have no dial or tap
 * behaviour, so the adapter needs no Context.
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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    /**
     * Kept by reference, so changes show only after the caller notifies the adapter.
     */
    private final ArrayList<EnquiryItem> items;

    public SearchResultAdapter(ArrayList<EnquiryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the id, so ids follow places in the list rather than entries.
        return i;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // position must be within the list, because it is read by index with no check.
        EnquiryItem item = items.get(position);
        // The empty listener makes the row clickable but does nothing on a tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //no use
            }
        });
        // All twenty-one value views get their text, including those hidden below. A hidden field
        // therefore already holds its value if its view is made visible.
        holder.sledName.setText(item.getSledName());
        holder.clinicName.setText(item.getClinicName());
        holder.state.setText(item.getState());
        holder.sledCode.setText(item.getSledCode());
        holder.city.setText(item.getCity());
        holder.branch.setText(item.getBranch());
        holder.area.setText(item.getArea());
        holder.add1.setText(item.getAddLine1());
        holder.add2.setText(item.getAddLine2());
        holder.add3.setText(item.getAddLine3());
        holder.mobile1.setText(item.getMobile1());
        holder.mobile2.setText(item.getMobile2());
        holder.phone1.setText(item.getPhone1());
        holder.phone2.setText(item.getPhone2());
        holder.email.setText(item.getEmail());
        holder.tin.setText(item.getTinNo());
        holder.pin.setText(item.getPin());
        holder.pan.setText(item.getPanNo());
        holder.web.setText(item.getWebsite());
        holder.fax.setText(item.getFax());
        holder.dealer.setText(item.getDealer());

        //Visibility Gone for text views
        holder.searchState.setVisibility(View.GONE);
        // The search-prefixed views receive no text from this adapter. They are set to GONE on
        // every bind and are never made visible again here.
        holder.searchBranch.setVisibility(View.GONE);
        holder.searchArea.setVisibility(View.GONE);
        holder.searchAddLine1.setVisibility(View.GONE);
        holder.searchAddLine2.setVisibility(View.GONE);
        holder.searchAddLine3.setVisibility(View.GONE);
        holder.searchMobile2.setVisibility(View.GONE);
        holder.searchPhone1.setVisibility(View.GONE);
        holder.searchPhone2.setVisibility(View.GONE);
        holder.searchEmail.setVisibility(View.GONE);
        holder.searchTin.setVisibility(View.GONE);
        holder.searchPin.setVisibility(View.GONE);
        holder.searchPan.setVisibility(View.GONE);
        holder.searchWeb.setVisibility(View.GONE);
        holder.searchFax.setVisibility(View.GONE);
        holder.searchDealer.setVisibility(View.GONE);

        // Of the value views, only sledName, clinicName, sledCode, city and mobile1 stay visible.
        // The other sixteen are set to GONE on each bind, and nothing here sets them back to
        // VISIBLE.
        holder.state.setVisibility(View.GONE);
        holder.branch.setVisibility(View.GONE);
        holder.area.setVisibility(View.GONE);
        holder.add1.setVisibility(View.GONE);
        holder.add2.setVisibility(View.GONE);
        holder.add3.setVisibility(View.GONE);
        holder.email.setVisibility(View.GONE);
        holder.mobile2.setVisibility(View.GONE);
        holder.phone1.setVisibility(View.GONE);
        holder.phone2.setVisibility(View.GONE);
        holder.email.setVisibility(View.GONE);
        holder.tin.setVisibility(View.GONE);
        holder.pin.setVisibility(View.GONE);
        holder.pan.setVisibility(View.GONE);
        holder.web.setVisibility(View.GONE);
        holder.fax.setVisibility(View.GONE);
        holder.dealer.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the RecyclerView's layout parameters are not applied to the root
        // while inflating, and lint's InflateParams warning is suppressed for this.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_search_dialog, null);
        return new SearchViewHolder(view);
    }

    /**
     * Holds the value views that receive item text and the search-prefixed views that are only
     * hidden. All are final and found once per row.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        final TextView sledName;
        final TextView clinicName;
        final TextView sledCode;
        final TextView searchEmail;
        final TextView searchMobile2;
        final TextView state;
        final TextView city;
        final TextView branch;
        final TextView area;
        final TextView add1;
        final TextView add2;
        final TextView add3;
        final TextView mobile1;
        final TextView mobile2;
        final TextView email;
        final TextView phone1;
        final TextView phone2;
        final TextView pin;
        final TextView pan;
        final TextView fax;
        final TextView web;
        final TextView tin;
        final TextView dealer;
        final TextView searchState;
        final TextView searchBranch;
        final TextView searchArea;
        final TextView searchAddLine1;
        final TextView searchAddLine2;
        final TextView searchAddLine3;
        final TextView searchTin;
        final TextView searchPin;
        final TextView searchPan;
        final TextView searchWeb;
        final TextView searchPhone1;
        final TextView searchPhone2;
        final TextView searchFax;
        final TextView searchDealer;

        /**
         * Every id must be present in custom_search_dialog. Each view is used in onBindViewHolder
         * without a null check, so a missing one throws there.
         */
        SearchViewHolder(View v) {
            super(v);
            sledName = v.findViewById(R.id.sled_name);
            clinicName = v.findViewById(R.id.clinic_name);
            sledCode = v.findViewById(R.id.sled_code);
            city = v.findViewById(R.id.city);
            searchEmail = v.findViewById(R.id.search_email);
            searchMobile2 = v.findViewById(R.id.search_mobile2);
            state = v.findViewById(R.id.state);
            branch = v.findViewById(R.id.branch);
            area = v.findViewById(R.id.area);
            add1 = v.findViewById(R.id.add1);
            add2 = v.findViewById(R.id.add2);
            add3 = v.findViewById(R.id.add3);
            mobile1 = v.findViewById(R.id.mobile1);
            mobile2 = v.findViewById(R.id.mobile2);
            email = v.findViewById(R.id.email);
            phone1 = v.findViewById(R.id.phone1);
            phone2 = v.findViewById(R.id.phone2);
            pin = v.findViewById(R.id.pin);
            pan = v.findViewById(R.id.pan);
            fax = v.findViewById(R.id.fax);
            web = v.findViewById(R.id.web);
            tin = v.findViewById(R.id.tin);
            dealer = v.findViewById(R.id.dealer);
            searchState = v.findViewById(R.id.search_state);
            searchBranch = v.findViewById(R.id.search_branch);
            searchArea = v.findViewById(R.id.search_area);
            searchAddLine1 = v.findViewById(R.id.search_addline_1);
            searchAddLine2 = v.findViewById(R.id.search_addline_2);
            searchAddLine3 = v.findViewById(R.id.search_addline_3);
            searchTin = v.findViewById(R.id.search_Tin);
            searchPin = v.findViewById(R.id.search_pin);
            searchPan = v.findViewById(R.id.search_pan);
            searchWeb = v.findViewById(R.id.search_web);
            searchPhone1 = v.findViewById(R.id.search_phone1);
            searchPhone2 = v.findViewById(R.id.search_phone2);
            searchFax = v.findViewById(R.id.search_fax);
            searchDealer = v.findViewById(R.id.search_dealer);
        }
    }
}
