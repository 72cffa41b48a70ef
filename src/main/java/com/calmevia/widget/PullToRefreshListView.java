/*
 * A ListView whose header is a pull-down refresh panel and whose footer is a tappable load-more
 * row. The header is measured once and hidden by a negative top padding equal to its height.
 * During a pull, touch moves shrink that padding so the panel slides into view. A four-state
 * machine is driven by onTouchEvent, changeHeaderViewByState redraws the panel for each state, and
 * the owner ends a refresh with onRefreshComplete. The footer calls the more listener on a tap,
 * and its look is set through onMorePrepare, onMoreComplete, showMoreView and missMoreView.
 */
package com.calmevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevia.util.QGUtils;

import newzealand.calmevia.ui.R;

/**
 * ListView with a pull-to-refresh header (list position 0) and a "more" footer.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Header states. state starts at DONE and is changed only by the touch handler and
	 * onRefreshComplete.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// the header moves a third of the finger's distance
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Natural height of the header, read once in init. It serves both as the hidden offset and as
	 * the pull distance needed to arm a refresh.
	 */
	private int headContentHeight;

	private View moreView;
	private TextView moreTextView;
	private ProgressBar moreProgressBar;

	/**
	 * Set while a gesture that started at the top is being tracked, and cleared on up or cancel.
	 */
	private boolean isRecored;
	/**
	 * Finger Y where tracking began; the pull distance is measured from here.
	 */
	private int startY;
	private int state = DONE;

	private OnRefreshListener refreshListener;
	private OnMoreClickListener moreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the header has no layout params yet; measureView supplies
		// defaults.
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// The header is hidden by padding rather than by visibility, so it stays in the list and a
		// later pull can reveal it gradually.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Marked not selectable, so taps on the panel produce no item clicks.
		addHeaderView(headView, null, false);

		moreView = inflater.inflate(R.layout.footer, null);
		moreTextView = (TextView) moreView.findViewById(R.id.footertView);
		moreProgressBar = (ProgressBar) moreView.findViewById(R.id.foot_pd);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onMore();
				}
			}
		});
		addFooterView(moreView, null, false);
		// The footer starts with its text and progress hidden, while the row view itself stays in
		// the list.
		missMoreView();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width spec comes from a zero-size, unspecified parent and the height is left
		// unspecified, so the measured height is the full height the content asks for.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press further down the list is ignored; tracking starts only at the top.
			if (isAtTop() && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A gesture that began mid-list can still start tracking once scrolling reaches the
			// top. The current finger position then becomes the origin.
			if (!isRecored && isAtTop()) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Integer division by RATIO. Example with a 60 px header: a 150 px drag gives 50,
				// which is PULL_TO_REFRESH, and a top padding of -10. A 210 px drag gives 70,
				// which is RELEASE_TO_REFRESH, and a padding of 10. Moving back above the origin
				// gives 0 or less, which is DONE.
				int distance = (tempY - startY) / RATIO;
				int newState = distance <= 0 ? DONE
						: distance < headContentHeight ? PULL_TO_REFRESH : RELEASE_TO_REFRESH;
				// The panel text and icons are redrawn only when the state changes, not on every
				// move.
				if (newState != state) {
					state = newState;
					changeHeaderViewByState();
				}
				// In DONE the padding stays at the hidden value that changeHeaderViewByState set.
				if (state != DONE) {
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before a full header height is pulled snaps the panel away without a
			// refresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				// Entering REFRESHING pins the header fully open and calls the listener. Moves are
				// ignored until onRefreshComplete.
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			break;
		}
		// Every event also reaches ListView, so normal scrolling and clicks carry on during a
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * The hidden header can be left out of the layout, so a first row at the top counts as the
	 * top too.
	 */
	private boolean isAtTop() {
		// Position 1 counts as the top only if the first shown child's top is at or below the
		// list's top padding, meaning the first row is fully in view.
		return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == 1
				&& getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.refreshing);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnMoreListener(OnMoreClickListener moreListener) {
		this.moreListener = moreListener;
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public void onRefreshComplete() {
		// The owner must call this after a refresh; until then the list stays in REFRESHING and
		// ignores new pulls.
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.recently_updated)
				+ QGUtils.getCurrentDateByDatePattern("yyyy-MM-dd HH:mm"));
		changeHeaderViewByState();
	}

	public void onMorePrepare() {
		// Call before loading more rows, and pair it with onMoreComplete.
		moreProgressBar.setVisibility(View.VISIBLE);
		moreTextView.setText(R.string.loading);
	}

	public void onMoreComplete() {
		moreProgressBar.setVisibility(View.GONE);
		moreTextView.setText(R.string.click_for_more);
	}

	public void showMoreView() {
		// Only the text comes back; the progress bar stays hidden until onMorePrepare.
		moreTextView.setVisibility(View.VISIBLE);
	}

	public void missMoreView() {
		moreTextView.setVisibility(View.GONE);
		moreProgressBar.setVisibility(View.GONE);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnMoreClickListener {
		public void onMore();
	}
}
