package com.lorvavo.kdt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * LinearLayout whose CompoundButton children act like a RadioGroup: at most one is checked, and
 * the listener hears every change of the checked id, from check() or from a tap.
 */
public class CheckGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckGroup group, int checkedId);
	}

	/** Starts at no id, so the first check() always notifies, even for a child checked in XML. */
	private int checkedId = View.NO_ID;
	private boolean updating;
	private OnCheckedChangeListener listener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (updating) {
				return;
			}
			if (isChecked) {
				check(button.getId());
			} else if (button.getId() == checkedId) {
				// A tap on the checked child keeps it checked.
				button.setChecked(true);
			}
		}
	};

	public CheckGroup(Context context) {
		super(context);
	}

	public CheckGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof CompoundButton) {
			((CompoundButton) child).setOnCheckedChangeListener(childListener);
		}
		super.addView(child, index, params);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		listener = l;
	}

	/**
	 * Checks the child with this id and unchecks the others. An id of no child only unchecks
	 * them. The listener is told after the children are updated, and only if the id changed.
	 */
	public void check(int id) {
		if (id == checkedId) {
			return;
		}
		checkedId = id;
		updating = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(child.getId() == id);
			}
		}
		updating = false;
		if (listener != null) {
			listener.onCheckedChanged(this, id);
		}
	}
}
