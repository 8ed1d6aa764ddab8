/*
 * The header row is a bottom-gravity wrapper around headerView, whose layout height starts at 0
 * and grows with a downward pull. The footer is lifted by footerContent's bottom margin on an
 * upward pull. onTouchEvent resizes one of them on each move. On release it either starts refresh
 * or load more, or collapses them. The refreshing and loading flags block new pulls until the
 * owner calls stopRefresh or stopLoadMore after its listener callback.
 */
package com.lorvavo.kdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;

/**
 * ListView with pull-down refresh (header R.layout.xlistview_header) and pull-up or tap to load
 * more (footer R.layout.xlistview_footer). With auto on, stopping a scroll at the last row also
 * loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Pulls move the header or footer by the finger distance divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Footer lift in px beyond which a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	/**
	 * -1 means no gesture is being tracked; a MOVE that arrives without a DOWN starts from its own
	 * position, so its first delta is 0.
	 */
	private float lastY = -1;

	/** Its height is the visible part of the header. */
	private final View headerView;
	private final View headerContent;
	private final View headerArrow;
	private final View headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	/**
	 * Natural header height, measured once in the constructor: a pull past it arms the refresh,
	 * and a running refresh holds the header at exactly this height.
	 */
	private int headerHeight;
	private boolean pullRefresh = true;
	private boolean refreshing;

	private final View footerView;
	private final View footerContent;
	private final View footerProgress;
	private final TextView footerHint;
	/**
	 * Keeps a second setAdapter from adding the footer again.
	 */
	private boolean footerAdded;
	private boolean pullLoad;
	private boolean loading;
	private boolean auto;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.BOTTOM);
		headerView = inflate(context, R.layout.xlistview_header, null);
		// Height 0 hides the header until pulled; the wrapper's bottom gravity keeps headerView at
		// its bottom edge as it grows.
		header.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// A measure spec of 0 is UNSPECIFIED with size 0, so this yields the layout's own height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(header, null, false);

		footerView = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
		// The view is its own scroll listener; a later setOnScrollListener call replaces it and
		// auto loading stops.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// Added once, here, so the footer stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		if (enable) {
			// Re-enabling clears a load still marked as running, so the footer accepts pulls again
			// without stopLoadMore.
			loading = false;
			footerContent.setVisibility(VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			footerContent.setVisibility(GONE);
		}
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped, since pushing back up can take the computed height below 0.
		lp.height = Math.max(height, 0);
		headerView.setLayoutParams(lp);
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		footerHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(STATE_LOADING);
		setVisibleHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A tap, a pull release and auto scroll all lead here, so this guard allows one load at a
		// time and none while disabled.
		if (!pullLoad || loading) {
			return;
		}
		loading = true;
		setBottomMargin(0);
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean atBottom() {
		// Positions include header and footer rows. With 10 adapter rows getCount is 12, so this
		// is true once position 11, the footer, is visible.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerView.getLayoutParams().height;
			// The header branch wins when both apply; an open header keeps following the finger
			// even upward, so it can be pushed shut.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// Finger travel is damped: 90 px of downward drag opens 50 px of header.
				visible += (int) (dy / OFFSET_RATIO);
				setVisibleHeight(visible);
				setHeaderState(visible > headerHeight ? STATE_READY : STATE_NORMAL);
				// Pins the list to its top so rows do not scroll while the header stretches.
				setSelection(0);
			} else if (pullLoad && !loading && atBottom() && (getBottomMargin() > 0 || dy < 0)) {
				// An upward move has dy below 0 and raises the margin. A dy of -90 adds 50, which
				// equals PULL_LOAD_MORE_DELTA and so is not yet READY.
				int margin = getBottomMargin() - (int) (dy / OFFSET_RATIO);
				setBottomMargin(margin);
				setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefresh && !refreshing && headerView.getLayoutParams().height > 0) {
				// Released past full height starts the refresh; a shorter pull just collapses the
				// header.
				if (headerView.getLayoutParams().height > headerHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setVisibleHeight(0);
				}
			}
			// Checked apart from the header; the margin drops to 0 whichever way the release goes.
			if (getBottomMargin() > 0) {
				if (getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
				setBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only rows of the adapter count: an empty list does not load more by itself.
		if (auto && scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& atBottom()) {
			// Runs once a scroll comes to rest, not during a fling, and passes the same guards as
			// a pull.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
