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
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Numeric wheel view: shows the current item of its adapter.
 */
public class WheelView extends LinearLayout {

	/** Duration of the step animation, ms */
	private static final int STEP_DURATION = 200;

	// Wheel values
	private int currentItem = 0;
	private boolean isCyclic = false;
	private Interpolator interpolator;

	// View adapter and the shown item
	private AbstractWheelTextAdapter viewAdapter;
	private View itemView;

	// Touch scrolling
	private final int touchSlop;
	private float lastTouchY;
	private float downY;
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
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
	 * Set wheel cyclic flag
	 * @param isCyclic the flag to set
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	/**
	 * Set the interpolator of the step animation
	 * @param interpolator the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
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
	 * An index out of range is wrapped on a cyclic wheel and ignored otherwise.
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				index %= itemCount;
			} else {
				return;
			}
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
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				isScrollingPerformed = true;
				notifyScrollingListenersAboutStart();
			}
			if (isScrollingPerformed) {
				int stepHeight = getStepHeight();
				// dragging up brings the next item, dragging down the previous one
				while (lastTouchY - event.getY() >= stepHeight) {
					lastTouchY -= stepHeight;
					step(1);
				}
				while (event.getY() - lastTouchY >= stepHeight) {
					lastTouchY += stepHeight;
					step(-1);
				}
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
	 * Steps the current item by one, animating the new item in from the side it comes from
	 * @param direction 1 for the next item, -1 for the previous one
	 */
	private void step(int direction) {
		int old = currentItem;
		setCurrentItem(currentItem + direction);
		if (currentItem != old && itemView != null) {
			itemView.setTranslationY(direction * getStepHeight());
			itemView.animate().translationY(0).setDuration(STEP_DURATION)
					.setInterpolator(interpolator);
		}
	}

	/** Drag distance of one item: the height of the shown item */
	private int getStepHeight() {
		if (itemView != null && itemView.getHeight() > 0) {
			return itemView.getHeight();
		}
		return touchSlop * 2;
	}

	/**
	 * Shows the adapter's view of the current item
	 */
	private void showCurrentItem() {
		View view = null;
		if (viewAdapter != null) {
			view = viewAdapter.getItem(currentItem, itemView, this);
		}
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
