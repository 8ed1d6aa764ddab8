// Replacement for android-wheel's WheelView: a vertical picker over wheel_bg with the current item under wheel_val; drag or fling, then it settles on an item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lorvavo.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable background;
	private final Drawable valueBar;
	private final Scroller scroller;
	private final int touchSlop;
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	/** How far, in pixels, the items are moved down from where they rest. */
	private int offset;
	private float downY, lastY;
	private int lastScrollerY;
	private boolean touching, scrolling;
	private VelocityTracker velocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context.getDrawable(R.drawable.wheel_bg);
		valueBar = context.getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF585858);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Only stores the adapter and redraws, whereas android-wheel also registers a data set
		// observer on the adapter so that later item changes rebuild the wheel.
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			setItem(index);
		}
	}

	private void setItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private float textSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter == null ? 24 : adapter.getTextSize(),
				getResources().getDisplayMetrics());
	}

	private int itemHeight() {
		return (int) (textSizePx() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSizePx());
		float width = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		}
		setMeasuredDimension(resolveSize((int) width + itemHeight(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No top and bottom shadows are drawn, unlike android-wheel, which shades both ends of the
		// wheel with gradients.
		int h = itemHeight(), centerY = getHeight() / 2;
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		if (adapter != null) {
			paint.setTextSize(textSizePx());
			float baseline = centerY + offset - (paint.ascent() + paint.descent()) / 2;
			int half = visibleItems / 2 + 1;
			for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < adapter.getItemsCount(); i++) {
				canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, baseline + (i - currentItem) * h, paint);
			}
		}
		valueBar.setBounds(0, centerY - h / 2, getWidth(), centerY + h / 2);
		valueBar.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled wheel still scrolls here, whereas android-wheel ignores touches while the
		// view is disabled.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			scroller.forceFinished(true);
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int dy = (int) (event.getY() - lastY);
				lastY += dy;
				scrollBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocity.computeCurrentVelocity(1000);
			if (scrolling) {
				lastScrollerY = 0;
				scroller.fling(0, 0, 0, (int) velocity.getYVelocity(), 0, 0, -100000, 100000);
				invalidate();
			}
			velocity.recycle();
			velocity = null;
			break;
		}
		return true;
	}

	/** Moves the items dy pixels down; each half item passed makes the item above (or below) the current one. */
	private void scrollBy(int dy) {
		int h = itemHeight();
		offset += dy;
		int moved = Math.round(offset / (float) h);
		int item = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - moved));
		offset -= (currentItem - item) * h;
		if (item != currentItem - moved) {
			// an end of the list: stop there
			scroller.forceFinished(true);
			offset = Math.max(-h / 2, Math.min(h / 2, offset));
		}
		setItem(item);
	}

	@Override
	public void computeScroll() {
		if (!scrolling || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			scrollBy(scroller.getCurrY() - lastScrollerY);
			lastScrollerY = scroller.getCurrY();
			postInvalidateOnAnimation();
		} else if (offset != 0) {
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -offset, 200);
			postInvalidateOnAnimation();
		} else {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}
}
