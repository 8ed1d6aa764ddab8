// Replacement for android-wheel's adapter: the items a WheelView shows, as text of a size in sp.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);

	int getTextSize();
}
