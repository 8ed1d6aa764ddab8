/*
 * Two-tab segmented control built entirely in code: a horizontal LinearLayout holding two
 * equal-width TextViews that share one colour selector, with left and right backgrounds. The first
 * tab starts selected. segTv1Sel and segTv2Sel move the selected state, record selectIndex and
 * notify the listener. No click handlers are attached here, so the owning screen must call these
 * methods itself.
 */
package com.lorvavo.kdt.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.R;

public class SegmentView extends LinearLayout{
	
	private TextView segTv1;
	private TextView segTv2;
	
	private onSegmentViewClickListener listener;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegmentView(Context context) {
		super(context);
		init();
	}

	private void init(){
		segTv1 = new TextView(getContext());
		segTv2 = new TextView(getContext());

		// Width 0 with weight 1 makes the two tabs split the row evenly whatever their text
		// length.
		segTv1.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));
		segTv2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));

		segTv1.setText("查快递");
		segTv2.setText("历次查询");
		// If the selector cannot be parsed, the exception is swallowed and the tabs keep the
		// default text colour; the parser is closed in either case.
		XmlResourceParser xrp = this.getResources().getXml(R.drawable.seg_text_color_selector);
		try {
			ColorStateList csl = ColorStateList.createFromXml(this.getResources(), xrp);
			segTv1.setTextColor(csl);
			segTv2.setTextColor(csl);
		} catch (Exception e) {
		} 
		xrp.close();
		
		segTv1.setGravity(Gravity.CENTER);
		segTv2.setGravity(Gravity.CENTER);
		
		segTv1.setPadding(3, 6, 3, 6);
		segTv2.setPadding(3, 6, 3, 6);
		
		setSegmentTextSize(18);
		
		segTv1.setBackgroundResource(R.drawable.seg_left);
		segTv2.setBackgroundResource(R.drawable.seg_right);

		// Matches the default selectIndex of 0, so the highlighted tab and getSelectIndex agree at
		// start.
		segTv1.setSelected(true);
		
		removeAllViews();
		addView(segTv1);
		addView(segTv2);
		
		invalidate();
	}
	
	private int selectIndex;
	
	/**
	 * selectIndex is updated even when this tab is already selected. The listener fires only when
	 * the selection changes, with the tab's index.
	 */
	public void segTv1Sel(){
		selectIndex = 0;
		if(!segTv1.isSelected()){
			segTv1.setSelected(true);
			segTv2.setSelected(false);
			if(listener != null)
				listener.onSegmentViewClick(segTv1, 0);
		}
	}
	
	/**
	 * Mirror of segTv1Sel for the right tab, reporting index 1.
	 */
	public void segTv2Sel(){
		selectIndex = 1;
		if(!segTv2.isSelected()){
			segTv2.setSelected(true);
			segTv1.setSelected(false);
			if(listener != null)
				listener.onSegmentViewClick(segTv2, 1);
		}
	}
	
	/**
	 * Sizes are in dip, so the same number gives the same physical size on any screen density.
	 */
	public void setSegmentTextSize(int dp){
		segTv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		segTv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	private static int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale+0.5f);
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	
	/**
	 * Changes only the stored index; it neither highlights a tab nor notifies the listener.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	
	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
	
	public interface onSegmentViewClickListener{
		public void onSegmentViewClick(View v, int selectIndex);
	}

	public TextView getSegTv1() {
		return segTv1;
	}

	/**
	 * Replaces only the field; the TextView already in the layout stays on screen, and later
	 * selection calls act on the new one.
	 */
	public void setSegTv1(TextView segTv1) {
		this.segTv1 = segTv1;
	}

	public TextView getSegTv2() {
		return segTv2;
	}

	public void setSegTv2(TextView segTv2) {
		this.segTv2 = segTv2;
	}
	
	/**
	 * Positions other than 0 and 1 are ignored.
	 */
	public void setSegmentText(CharSequence text, int position){
		if(position==0){
			segTv1.setText(text);
		}
		if(position ==1){
			segTv2.setText(text);
		}
	}
	
	
}
