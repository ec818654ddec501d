/*
 * Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter of the android-wheel library
 * (kankan.wheel, not served by any registry): only the members this app calls.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are inflated from a layout and show a text.
 */
public abstract class AbstractWheelTextAdapter {

	/** No resource constant; this app's adapter sets its text view with setItemTextResource */
	public static final int NO_RESOURCE = 0;

	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;

	/**
	 * Constructor
	 * @param context the current context
	 * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
	 * @param itemTextResource the resource ID for a text view in the item layout
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		inflater = LayoutInflater.from(context);
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	/**
	 * Sets resource ID for text view in item layout
	 * @param itemTextResourceId the item text resource ID to set
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public abstract int getItemsCount();

	/**
	 * Returns text for specified item
	 * @param index the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Get a View that displays the data at the specified position in the data set
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View, or null if index is out of range
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Unlike the library, which skips a text view it cannot find and uses the item view itself
		// for NO_RESOURCE, this stub throws in both cases.
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		((TextView) convertView.findViewById(itemTextResourceId)).setText(getItemText(index));
		return convertView;
	}
}
