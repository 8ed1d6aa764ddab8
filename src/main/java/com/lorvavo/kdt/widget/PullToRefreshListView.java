/*
 * Turns a ListView into a list whose top header can be dragged down to ask for a refresh.
 * onTouchEvent only does this when a refresh listener is set. While the list shows its first row,
 * it measures how far the finger has moved since the drag began and divides that by RATIO. It uses
 * the result both to pick the header state and to set the header's top padding. Releasing in the
 * release state switches to refreshing and calls onRefresh. The header then stays open until
 * onRefreshComplete hides it. Scroll-state changes are passed on to the optional scroll listener.
 */
package com.lorvavo.kdt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with one header (R.layout.xd_lv_head) that is pulled down to refresh. Header states:
 * 0 release to refresh, 1 pull to refresh, 2 refreshing (until onRefreshComplete), 3 done.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPullDownRefreshListener {
		void onRefresh();
	}

	public interface OnScrollStateChangeListener {
		void onScrollStateChanged(int state);
	}

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** The header moves by the finger distance divided by this. */
	private static final int RATIO = 3;

	private final View headView;
	private final View arrow;
	private final View progress;
	private final TextView tips;
	private final TextView lastUpdated;
	private final int headHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;
	private OnPullDownRefreshListener refreshListener;
	private OnScrollStateChangeListener scrollListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = inflate(context, R.layout.xd_lv_head, null);
		arrow = headView.findViewById(R.id.head_arrowImageView);
		progress = headView.findViewById(R.id.head_ic_progress);
		tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Passing 0 as both specs measures with UNSPECIFIED mode, so the header gets its natural
		// height before any layout; headHeight is then the negative top padding that hides it.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// The header is added as position 0 and is not selectable, so getFirstVisiblePosition() ==
		// 0 in onTouchEvent means the header row is at the top.
		addHeaderView(headView, null, false);
		// state starts at DONE, so this call hides the header with padding -headHeight.
		changeHeaderViewByState();
		// ListView holds a single scroll listener, so a later setOnScrollListener call replaces
		// this one and stops the forwarding to scrollListener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnPullDownRefreshListener l) {
		refreshListener = l;
	}

	public void setOnScrollStateChangeListener(OnScrollStateChangeListener l) {
		scrollListener = l;
	}

	/**
	 * This only stores the value; the header does not change until changeHeaderViewByState runs.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void onRefreshComplete() {
		state = DONE;
		lastUpdated.setText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		changeHeaderViewByState();
	}

	public void changeHeaderViewByState() {
		arrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		arrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		tips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// Padding is set here only for REFRESHING (fully open) and DONE (hidden); in the two pull
		// states, onTouchEvent sets it from the finger distance.
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		} else if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// A drag that began lower in the list starts recording once the top is reached,
				// and it measures from that move's y.
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording && state != REFRESHING) {
					// Example with headHeight 60: a 90 px pull gives d = 30, PULL_TO_REFRESH,
					// padding -30; 180 px gives d = 60, RELEASE_TO_REFRESH, padding 0; pulling
					// back to d <= 0 switches to DONE, which hides the header.
					int d = (y - startY) / RATIO;
					int s = d <= 0 ? DONE : d >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (s != state) {
						state = s;
						changeHeaderViewByState();
					}
					if (s != DONE) {
						// Keeps the header row at the top while its padding grows.
						setSelection(0);
						headView.setPadding(0, d - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancel ends the drag just as a lift does; a short pull closes, and REFRESHING is
			// left alone.
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				break;
			}
		}
		// The list's own handling always runs as well, so scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
