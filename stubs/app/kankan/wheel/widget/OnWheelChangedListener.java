/*
 * Stand-in for kankan.wheel.widget.OnWheelChangedListener of the android-wheel library
 * (kankan.wheel, not served by any registry): only the members this app calls.
 */
package kankan.wheel.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever the current wheel item is changed.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when the current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of the current item
	 * @param newValue the new value of the current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
