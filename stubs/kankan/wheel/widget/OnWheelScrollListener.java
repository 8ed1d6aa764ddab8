// Replacement for android-wheel's scroll listener: a drag starts, and the wheel settles on an item after the drag or fling.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
