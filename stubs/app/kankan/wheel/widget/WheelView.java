/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel library (kankan.wheel, not served
 * by any registry): a small working wheel with only the members this app calls. It shows the current
 * item; dragging up or down steps to the next or previous item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Numeric wheel view: shows the current item of its adapter.
 */
public class WheelView extends LinearLayout {

	// Wheel value
	private int currentItem = 0;

	// View adapter and the shown item
	private AbstractWheelTextAdapter viewAdapter;
	private View itemView;

	// Touch scrolling
	private float lastTouchY;
	private boolean isScrollingPerformed;

	// Listeners
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/**
	 * Constructor
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Sets view adapter and shows its current item
	 * @param viewAdapter the view adapter
	 */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showCurrentItem();
	}

	/**
	 * Set wheel cyclic flag; the app turns it off, and this wheel never wraps
	 * @param isCyclic the flag to set
	 */
	public void setCyclic(boolean isCyclic) {
	}

	/**
	 * Set the interpolator of the scrolling animation; this wheel does not animate
	 * @param interpolator the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
	}

	/**
	 * Gets current value
	 * @return the current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; notifies the changing listeners when it changes.
	 * An index out of range is ignored.
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showCurrentItem();
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * Adds wheel changing listener
	 * @param listener the listener
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Adds wheel scrolling listener
	 * @param listener the listener
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// dragging up by an item's height brings the next item, dragging down the previous one
			int itemHeight = Math.max(itemView.getHeight(), 1);
			// Unlike the library's wheel, which scrolls smoothly and settles after release, this
			// wheel jumps whole items while the finger moves and ends scrolling at once on UP.
			// Without layout the height is 0 and counts as 1, so each pixel moves one item.
			int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
			if (steps != 0) {
				if (!isScrollingPerformed) {
					isScrollingPerformed = true;
					notifyScrollingListenersAboutStart();
				}
				lastTouchY -= steps * itemHeight;
				int lastItem = viewAdapter.getItemsCount() - 1;
				setCurrentItem(Math.max(0, Math.min(currentItem + steps, lastItem)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				notifyScrollingListenersAboutEnd();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the adapter's view of the current item
	 */
	private void showCurrentItem() {
		View view = viewAdapter.getItem(currentItem, itemView, this);
		if (view != itemView) {
			removeAllViews();
			if (view != null) {
				addView(view);
			}
			itemView = view;
		}
	}

	/**
	 * Notifies changing listeners
	 */
	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Notifies listeners about starting scrolling
	 */
	private void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	/**
	 * Notifies listeners about ending scrolling
	 */
	private void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
