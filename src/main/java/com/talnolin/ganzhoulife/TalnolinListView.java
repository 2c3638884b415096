/*
 * Adds to a ListView a pull-down header and a next-page footer button. onTouchEvent tracks a pull
 * that starts while the header is in view, labels it in the header, and on release past
 * pullDistance switches to refreshing and calls the refresh listener. The owner ends that state
 * with onRefreshComplete, which also stamps the time the header shows. The footer button calls the
 * next-page listener; showing or hiding it is left to the owner.
 */
package com.talnolin.ganzhoulife;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull-to-refresh header (position 0) and a footer holding the next-page button.
 */
public class TalnolinListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public Button nextPageBtn;
	private TextView headerTv;
	private OnRefreshListener refreshListener;
	private OnRefreshListener nextPageListener;
	private boolean refreshing;
	/** Where a pull began, -1 when none. */
	private float startY = -1;
	/**
	 * 60 dp in pixels: at density 2.0 a pull must pass 120 px.
	 */
	private final float pullDistance;
	private String lastesttime = "0";

	public TalnolinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 60 * getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(context);
		headerTv = new TextView(context);
		headerTv.setGravity(Gravity.CENTER);
		headerTv.setPadding(0, 16, 0, 16);
		headerTv.setVisibility(View.GONE);
		header.addView(headerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added as not selectable, so taps on it are no item clicks; it takes adapter position 0.
		addHeaderView(header, null, false);
		nextPageBtn = new Button(context);
		nextPageBtn.setText("下一页");
		nextPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nextPageListener != null) {
					nextPageListener.onRefresh();
				}
			}
		});
		addFooterView(nextPageBtn, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnNextPageListener(OnRefreshListener listener) {
		nextPageListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Zero while no pull is tracked (startY -1), so MOVE and UP then do nothing.
		float pulled = startY < 0 ? 0 : ev.getY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only with the first position visible and no refresh running.
			startY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulled > 0) {
				showHeader(pulled > pullDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only an UP past the threshold refreshes; an UP short of it or a CANCEL hides the
			// header unless a refresh is running.
			if (pulled > pullDistance && ev.getAction() == MotionEvent.ACTION_UP) {
				changeStateToRefreshing();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				headerTv.setVisibility(View.GONE);
			}
			break;
		}
		// The event still reaches ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void showHeader(String state) {
		headerTv.setText(state + "\n最后更新: " + lastesttime);
		headerTv.setVisibility(View.VISIBLE);
	}

	/** Shows the refreshing state until onRefreshComplete. */
	public void changeStateToRefreshing() {
		refreshing = true;
		showHeader("正在刷新...");
	}

	public void onRefreshComplete() {
		refreshing = false;
		lastesttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		headerTv.setVisibility(View.GONE);
	}

	/** The time of the last refresh ("0" before the first). */
	public String getLastesttime() {
		return lastesttime;
	}
}
