/*
 * Reads the theme's listDivider drawable once. On every draw pass it paints the divider across the
 * padded width, just below each visible child of the RecyclerView.
 */
package decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under each row of a vertical RecyclerView.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;

	public ListItemDecoration(Context context) {
		// obtainStyledAttributes resolves against the context's theme; recycle releases the
		// TypedArray once the drawable has been read.
		TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		divider = attributes.getDrawable(0);
		attributes.recycle();
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin and is as tall as the drawable's
			// intrinsic height; for example, bottom 200, margin 8 and height 2 give bounds 208 to
			// 210.
			int top = child.getBottom() + params.bottomMargin;
			divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
			divider.draw(canvas);
		}
	}
}
