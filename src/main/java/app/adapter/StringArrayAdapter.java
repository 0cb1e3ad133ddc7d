/*
 * Supplies list rows from a plain string array: one list_layout row per string, with backgrounds
 * that alternate between two selectors.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribenex.unicorn.R;

public class StringArrayAdapter extends ArrayAdapter<String> {

	private final Activity activity;

	private final String[] items;

	/**
	 * Constructor...
	 * @param activity activity
	 * @param items string array
	 */
	public StringArrayAdapter(Activity activity, String[] items) {
		// The array is also passed to ArrayAdapter, which supplies the row count, while getView
		// reads each row's text from the items field.
		super(activity, R.layout.list_layout, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater
				.inflate(R.layout.list_layout, null, true);
		TextView txtViewName = rowView.findViewById(R.id.textViewName);
		// Even positions keep selector_list_view and odd ones get selector_list_view1. For
		// example, position 3 gives 3 % 2 = 1, so that row uses the second selector.
		int background = R.drawable.selector_list_view;
		if (position % 2 != 0) {
			background = R.drawable.selector_list_view1;
		}
		rowView.setBackgroundResource(background);
		txtViewName.setText(items[position]);
		return rowView;
	}

}
