/*
 * Feeds a grid of menu tiles from a list of EnquiryItem objects built with the icon-and-title
 * constructor. It inflates the menu_item layout and reuses tiles the grid recycles.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenex.unicorn.R;

import java.util.ArrayList;

import model.EnquiryItem;

/**
 * The dashboards' menu grid: one tile a menu item, its icon above its title.
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;

	private final ArrayList<EnquiryItem> menuItems;

	public MenuAdapter(Context context, ArrayList<EnquiryItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tile = convertView;
		// Inflation happens only when the grid offers no recycled tile. A reused tile's icon and
		// title are both overwritten below, so nothing stale remains.
		if (tile == null) {
			// Passing parent with attachToRoot false gives the tile the grid's layout params
			// without adding it; the grid adds the tile itself.
			tile = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		}
		EnquiryItem item = menuItems.get(position);
		ImageView icon = tile.findViewById(R.id.menuIcon);
		TextView title = tile.findViewById(R.id.menuTitle);
		icon.setImageResource(item.getIcon());
		title.setText(item.getTitle());
		return tile;
	}
}
