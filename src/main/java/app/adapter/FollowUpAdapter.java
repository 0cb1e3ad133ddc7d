/*
 * Subclass with no overrides: every row is bound and handled by EnquiryReportAdapter, which
 * receives the context and list unchanged.
 */
package app.adapter;

import android.content.Context;

import model.EnquiryItem;

import java.util.ArrayList;

/**
 * The follow-up report: its rows carry the same enquiry fields as the enquiry report, so they are
 * shown the same way (enquiry_report_detail, long press on the mobile button dials).
 */
public class FollowUpAdapter extends EnquiryReportAdapter {
    public FollowUpAdapter(Context context, ArrayList<EnquiryItem> items) {
        super(context, items);
    }
}
