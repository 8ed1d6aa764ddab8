/*
 * Three-tab variant of the segmented control. Tabs are added in the order segTv1, segTv3, segTv2,
 * so segTv3 is the middle tab and gets the centre background. Each Sel method highlights its tab,
 * clears the other two and tells the listener the tab's position from the left. Callers must
 * invoke the Sel methods themselves, since no click handlers are set here, and there is no stored
 * index to query.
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

public class SegmentView3 extends LinearLayout{
	
	private TextView segTv1;
	private TextView segTv2;
	private TextView segTv3;
	
	private onSegmentViewClickListener listener;

	public SegmentView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegmentView3(Context context) {
		super(context);
		init();
	}

	private void init(){
		segTv1 = new TextView(getContext());
		segTv2 = new TextView(getContext());
		segTv3 = new TextView(getContext());

		// Equal weights give each of the three tabs a third of the width.
		segTv1.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));
		segTv2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));
		segTv3.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));

		segTv1.setText("附近的");
		segTv3.setText("给我搜");
		segTv2.setText("常用的");
		// If parsing the shared colour selector fails, the tabs keep the default text colour; the
		// parser is closed either way.
		XmlResourceParser xrp = this.getResources().getXml(R.drawable.seg_text_color_selector);
		try {
			ColorStateList csl = ColorStateList.createFromXml(this.getResources(), xrp);
			segTv1.setTextColor(csl);
			segTv2.setTextColor(csl);
			segTv3.setTextColor(csl);
		} catch (Exception e) {
		} 
		xrp.close();
		
		segTv1.setGravity(Gravity.CENTER);
		segTv2.setGravity(Gravity.CENTER);
		segTv3.setGravity(Gravity.CENTER);
		
		segTv1.setPadding(3, 6, 3, 6);
		segTv2.setPadding(3, 6, 3, 6);
		segTv3.setPadding(3, 6, 3, 6);
		
		setSegmentTextSize(18);
		
		segTv1.setBackgroundResource(R.drawable.seg_left);
		// Backgrounds follow the display order, not the field numbering: segTv2 is drawn
		// rightmost, so it gets the right-hand shape.
		segTv2.setBackgroundResource(R.drawable.seg_right);
		segTv3.setBackgroundResource(R.drawable.seg_center);

		segTv1.setSelected(true);
		
		removeAllViews();
		addView(segTv1);
		// This order places segTv3 between the other two tabs.
		addView(segTv3);
		addView(segTv2);
		
		invalidate();
	}
	
	
	/**
	 * The listener fires only when the selection changes, with the tab's place from the left: 0 for
	 * segTv1, 1 for the middle segTv3 and 2 for the right segTv2.
	 */
	public void segTv1Sel(){
		if(!segTv1.isSelected()){
			segTv1.setSelected(true);
			segTv2.setSelected(false);
			segTv3.setSelected(false);
			if(listener != null)
				listener.onSegmentViewClick(segTv1, 0);
		}
	}
	
	/**
	 * Reports 2 because segTv2 is the rightmost tab.
	 */
	public void segTv2Sel(){
		if(!segTv2.isSelected()){
			segTv3.setSelected(false);
			segTv2.setSelected(true);
			segTv1.setSelected(false);
			if(listener != null)
				listener.onSegmentViewClick(segTv2, 2);
		}
	}
	
	/**
	 * Reports 1 because segTv3 sits in the middle.
	 */
	public void segTv3Sel(){
		if(!segTv3.isSelected()){
			segTv3.setSelected(true);
			segTv2.setSelected(false);
			segTv1.setSelected(false);
			if(listener != null)
				listener.onSegmentViewClick(segTv3, 1);
		}
	}
	
	public void setSegmentTextSize(int dp){
		segTv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		segTv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		segTv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	/**
	 * Same rounding as the two-tab version: 3 dp at density 1.5 gives 5 px.
	 */
	private static int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale+0.5f);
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

	public void setSegTv1(TextView segTv1) {
		this.segTv1 = segTv1;
	}

	public TextView getSegTv2() {
		return segTv2;
	}

	public void setSegTv2(TextView segTv2) {
		this.segTv2 = segTv2;
	}
	
	
	public TextView getSegTv3() {
		return segTv3;
	}

	/**
	 * Swapping the field does not swap the view in the layout; selection calls then act on the new
	 * object.
	 */
	public void setSegTv3(TextView segTv3) {
		this.segTv3 = segTv3;
	}

	/**
	 * Positions here follow field numbers, not display order: 1 sets the rightmost tab and 2 the
	 * middle one, the reverse of the listener's indices. For example, setSegmentText("x", 1)
	 * relabels the right tab.
	 */
	public void setSegmentText(CharSequence text, int position){
		if(position==0){
			segTv1.setText(text);
		}
		if(position ==1){
			segTv2.setText(text);
		}
		if(position ==2){
			segTv3.setText(text);
		}
	}
	
	
}
