/*
 * Shows a pull-down header above the rows and turns finger moves into its height. A move while the
 * top row shows grows or shrinks the header, and setVisibleHeight switches the hint text as the
 * height crosses headerHeight. A release either starts a refresh or not, then resetHeaderHeight
 * starts a Scroller that computeScroll plays back frame by frame through setVisibleHeight. The
 * flags refreshing and ready follow the states: pulling, ready to release, refreshing, and back to
 * shut after stopRefresh. All events still reach ListView's own handling, so the list keeps
 * scrolling as usual.
 */
package com.ixvitro.bqpublic.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.dorlarex.bqpublic.R;

/**
 * ListView with one header that is pulled down to load older items. Pulling the header past its
 * full height and releasing calls IXListViewListener.onRefresh; the header then stays open with
 * a spinner until stopRefresh or onLoadComplete.
 */
public class XListView extends ListView {

	/**
	 * Of the two callbacks, only onRefresh is called from this class.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header grows by the finger's move divided by this. */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener listener;
	private Scroller scroller;
	private View headerContent;
	private TextView headerHintTv;
	private ProgressBar headerProgress;
	/** Full header height; a release beyond it starts the refresh. */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing = false;
	/**
	 * -1 means no touch is in progress.
	 */
	private float lastY = -1;
	/** Whether the header shows the release hint. */
	private boolean ready = false;
	/** Set before the adapter; it hears of scrolls only from the list's first layout on. */
	private OnScrollListener scrollListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		View header = LayoutInflater.from(context).inflate(R.layout.chat_xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHintTv = (TextView) header.findViewById(R.id.chat_xlistview_header_tv);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Read from the inflated layout before setVisibleHeight(0) overwrites it; this order keeps
		// the full height known.
		headerHeight = headerContent.getLayoutParams().height;
		setVisibleHeight(0);
		// Added as a header that cannot be selected, so it never takes focus or clicks as a row.
		addHeaderView(header, null, false);
		// This forwarding listener is set on ListView once and stays; the setOnScrollListener
		// override below only swaps the listener it forwards to.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored, not passed to the superclass, which would replace the forwarder.
		scrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// The header space is still managed by its height; this only shows or hides its content.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Pulling up to load more is not offered (the chat turns it off). */
	public void setPullLoadEnable(boolean enable) {
	}

	/**
	 * Ends a refresh and closes the header.
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running, so a second call is harmless.
		if (refreshing) {
			refreshing = false;
			// Cleared so the hint stays normal until a new pull passes headerHeight.
			ready = false;
			headerProgress.setVisibility(View.GONE);
			headerHintTv.setText(R.string.xlistview_header_hint_normal);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends the refresh once the older items are in the list.
	 */
	public void onLoadComplete() {
		stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row may take the down event, so the first event seen here can be a move.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		// Actions are not masked, so only the plain down and move codes get their own case; every
		// other action ends the pull.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& (getVisibleHeight() > 0 || deltaY > 0)) {
					setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
					// Keeps the list at its top while the header grows, so the rows do not scroll
					// away under the finger.
					setSelection(0);
				}
				break;
			default:
				lastY = -1;
				if (getVisibleHeight() > 0) {
					// A release below headerHeight only closes the header; above it, it starts the
					// refresh before the header springs back.
					if (enablePullRefresh && !refreshing && getVisibleHeight() > headerHeight) {
						refreshing = true;
						headerProgress.setVisibility(View.VISIBLE);
						headerHintTv.setText(R.string.xlistview_header_hint_loading);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					// Runs after refreshing was set, so the header settles at its full height
					// instead of closing.
					resetHeaderHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame moves the header one step toward the scroller's target, and
			// postInvalidate brings the next call.
			setVisibleHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private int getVisibleHeight() {
		// The header's height lives only in its layout params; no separate field is kept.
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights from a long upward move become 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		// Only a change of the ready state updates the hint, and never while refreshing, so the
		// loading text stays.
		if (!refreshing && ready != (lp.height > headerHeight)) {
			ready = lp.height > headerHeight;
			headerHintTv.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Slides the header to its full height while refreshing, else shut.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int finalHeight = refreshing ? headerHeight : 0;
		// Scrolls in y from the current height by the difference: from 150 to a headerHeight of
		// 100 is -50 over 400 ms.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Invalidating starts the computeScroll calls that play the scroll.
		invalidate();
	}
}
