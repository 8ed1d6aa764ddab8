// Replacement for android-wheel's array adapter: shows toString() of each item.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the array throws here, whereas android-wheel's adapter returns null.
		return items[index].toString();
	}

	@Override
	public int getTextSize() {
		return textSize;
	}
}
