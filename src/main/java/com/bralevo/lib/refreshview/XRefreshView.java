/*
 * onInterceptTouchEvent takes vertical drags away from the children. onTouchEvent reports drag
 * progress and, on release, starts a refresh or a load. The listener must call completeRefresh
 * before another refresh can start.
 */
package com.bralevo.lib.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout that refreshes when pulled down (and loads more when pulled up, if enabled),
 * with a small progress header while refreshing.
 */
public class XRefreshView extends LinearLayout {

	private final ProgressBar header;
	/**
	 * The threshold is 80 dp in pixels, e.g. 160 px at density 2.
	 */
	private final float pullDistance = 80 * getResources().getDisplayMetrics().density;
	private XRefreshViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private float downY;

	public XRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		header.setVisibility(GONE);
		// Index 0 puts the header above the children that are added later from XML.
		addView(header, 0);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/** Refreshes once as soon as the view is shown. */
	public void setAutoRefresh(boolean autoRefresh) {
		if (autoRefresh) {
			// Posted so the refresh runs later, after setup calls such as setXRefreshViewListener,
			// without which startRefresh would return.
			post(this::startRefresh);
		}
	}

	public void setXRefreshViewListener(XRefreshViewListener listener) {
		this.listener = listener;
	}

	public void startRefresh() {
		// A second pull during a refresh does nothing until completeRefresh clears the flag.
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		listener.onRefresh();
	}

	public void completeRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// downY is taken here because, once a child handles DOWN, onTouchEvent only sees the
			// later events.
			downY = e.getY();
		}
		// Takes over the gesture once the finger has moved further than the touch slop, up or
		// down.
		return e.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float offsetY = e.getY() - downY;
		if (listener == null) {
			return super.onTouchEvent(e);
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The percent is the offset over the threshold, e.g. 80 px against 160 px gives 0.5;
			// it is negative when pulling up.
			listener.onHeaderMove(offsetY / pullDistance, (int) offsetY);
			break;
		case MotionEvent.ACTION_UP:
			listener.onRelease(offsetY);
			// Down past the threshold refreshes and up past it loads more; the sign of offsetY
			// keeps the two apart.
			if (pullRefreshEnable && offsetY > pullDistance) {
				startRefresh();
			} else if (pullLoadEnable && -offsetY > pullDistance) {
				listener.onLoadMore(false);
			}
			break;
		}
		// Every event is consumed while a listener is set.
		return true;
	}

	public interface XRefreshViewListener {
		void onRefresh();

		void onLoadMore(boolean isSilence);

		void onRelease(float direction);

		void onHeaderMove(double headerMovePercent, int offsetY);
	}
}
