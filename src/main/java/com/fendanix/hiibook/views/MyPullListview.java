/*
 * A ListView with a pull-down header and a pull-up footer, both added in initView and hidden by a
 * negative top padding equal to their measured height. onTouchEvent measures the vertical drag
 * from the point where the list edge was reached. It moves the header through DONE, PULL, RELEASE
 * and REFRESHING, and updateHeadByState redraws the header for each state. On release, a header
 * refresh calls the listener's onLoadingMore, and a footer dragged far enough calls
 * onLoadMoreComplete once. When needShowHeadFoot is false, both views collapse straight after
 * release.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPullListview extends ListView {

	private final static int	STATE_RELEASE_TO_REFRESH	= 0;
	private final static int	STATE_PULL_TO_REFRESH		= 1;
	private final static int	STATE_REFRESHING			= 2;
	private final static int	STATE_DONE					= 3;

	/**
	 * Has the same value as STATE_REFRESHING, but it applies only to footState, which holds either
	 * this value or STATE_DONE.
	 */
	private final static int	STATE_FOOTER_LOADING		= 2;

	private LinearLayout		headView;
	private ImageView			arrowImage;
	private ProgressBar			headProgress;
	private TextView			headText;
	private TextView			lastUpdatedView;

	private LinearLayout		footView;
	private ProgressBar			footProgress;
	private TextView			footText;

	private int					headState;
	private int					footState;

	/**
	 * Set once a gesture reaches the list's top or bottom; the matching DownY field records the
	 * baseline for measuring the drag.
	 */
	private boolean				headTouching;
	private boolean				footTouching;
	/**
	 * Set when the header goes from RELEASE back to PULL, so the arrow rotates back only once;
	 * cleared on ACTION_UP.
	 */
	private boolean				arrowFlipPending;
	/**
	 * Makes sure the footer callback fires once per load; onLoadMoreComplete resets it.
	 */
	private boolean				footLoadStarted;

	private int					headHeight;
	private int					footHeight;

	private int					headDownY;
	private int					footDownY;

	private Animation			rotateUpAnimation;
	private Animation			rotateDownAnimation;

	private OnRefreshListener	mListener;
	/**
	 * In the shown code this flag is only stored and returned by its accessors.
	 */
	private boolean				pullRefreshEnd	= true;
	/**
	 * When false, the header shows no arrow, no progress and no text in any state.
	 */
	private boolean				pullTitleShow	= true;
	private Context				context;

	public interface OnRefreshListener {
		public void onLoadingMore();

		public void onLoadMoreComplete();
	}

	public MyPullListview(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initView(context);
	}

	public MyPullListview(Context context) {
		super(context);

		this.context = context;

		initView(context);
	}

	/**
	 * When false, the header and footer are hidden right after release instead of staying open
	 * until the caller finishes them.
	 */
	private boolean	needShowHeadFoot	= false;

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.mylist_head, null);
		arrowImage = (ImageView) headView.findViewById(R.id.refresh_image);
		headProgress = (ProgressBar) headView.findViewById(R.id.refresh_progress);
		headText = (TextView) headView.findViewById(R.id.refresh_text);
		lastUpdatedView = (TextView) headView.findViewById(R.id.refresh_updated_at);

		// The view is measured before it is attached so its height is known; a top padding of
		// minus that height moves it fully out of sight.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		// The value has a zero alpha byte, so this background is fully transparent.
		headView.setBackgroundColor(0xFFFFFF);
		addHeaderView(headView);

		footView = (LinearLayout) inflater.inflate(R.layout.mylistview_bottom_item, null);
		measureView(footView);
		footHeight = footView.getMeasuredHeight();
		footText = (TextView) footView.findViewById(R.id.moreTextView);
		footProgress = (ProgressBar) footView.findViewById(R.id.moreProgress);
		footView.setPadding(0, -1 * footHeight, 0, 0);
		footView.setClickable(false);
		footView.setBackgroundColor(0xFFFFFF);
		footView.setOnClickListener(null);

		addFooterView(footView);

		headState = STATE_DONE;
		footState = STATE_DONE;

		// Turns the arrow 180 degrees about its center in 200 ms and keeps the final angle after
		// the animation ends.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(200);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

	}

	/**
	 * Measures a detached view under an unspecified width. The height is exact only for a positive
	 * fixed layout height; wrap or match heights are measured unspecified, so the result is the
	 * view's natural height.
	 */
	private void measureView(View v) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, height);
	}

	/**
	 * RELEASE always starts the upward rotation, while PULL rotates back only when
	 * arrowFlipPending is set. REFRESHING opens the header fully with zero padding, and DONE hides
	 * it again.
	 */
	private void updateHeadByState() {
		switch (headState) {
			case STATE_RELEASE_TO_REFRESH:

				if (pullTitleShow) {
					arrowImage.setVisibility(View.VISIBLE);
					headProgress.setVisibility(View.GONE);
					headText.setText("松开刷新");
				} else {
					arrowImage.setVisibility(View.GONE);
					headProgress.setVisibility(View.GONE);
					headText.setText("");
				}
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);

				break;
			case STATE_PULL_TO_REFRESH:

				if (pullTitleShow) {
					arrowImage.setVisibility(View.VISIBLE);
					headProgress.setVisibility(View.GONE);
					headText.setText("上拉刷新");
				} else {
					arrowImage.setVisibility(View.GONE);
					headProgress.setVisibility(View.GONE);
					headText.setText("");
				}

				if (arrowFlipPending) {
					arrowFlipPending = false;
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDownAnimation);
				}
				break;
			case STATE_REFRESHING:

				if (pullTitleShow) {
					headProgress.setVisibility(View.VISIBLE);
					arrowImage.setVisibility(View.GONE);
					headText.setText("刷新中...");
				} else {
					arrowImage.setVisibility(View.GONE);
					headProgress.setVisibility(View.GONE);
					headText.setText("");
				}

				headView.setPadding(0, 0, 0, 0);
				arrowImage.clearAnimation();
				break;
			case STATE_DONE:
				if (pullTitleShow) {
					headProgress.setVisibility(View.GONE);
					headText.setText("刷新完成");
				} else {
					arrowImage.setVisibility(View.GONE);
					headProgress.setVisibility(View.GONE);
					headText.setText("");
				}
				headView.setPadding(0, -1 * headHeight, 0, 0);
				arrowImage.clearAnimation();
				break;
		}
	}

	/**
	 * Opens the footer and shows its progress spinner.
	 */
	public void onLoadingMore() {
		footText.setText("加载中");
		footProgress.setVisibility(View.VISIBLE);
		footView.setPadding(0, 0, 0, 0);
	}

	/**
	 * Hides the footer and resets its state and the once-only flag, so the next pull can start a
	 * new load.
	 */
	public void onLoadMoreComplete() {
		footText.setText("");
		footProgress.setVisibility(View.GONE);
		footView.setPadding(0, -1 * footHeight, 0, 0);
		footState = STATE_DONE;
		footLoadStarted = false;
	}

	/**
	 * Hides the header and returns it to DONE. The pattern "yyyy-M-d ah:m" writes the AM/PM marker
	 * before a 12-hour hour and uses unpadded minutes.
	 */
	public void finishHeadRefresh() {
		headView.setPadding(0, -1 * headHeight, 0, 0);
		if (pullTitleShow) {
			arrowImage.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			lastUpdatedView.setText("上次更新" + (new SimpleDateFormat("yyyy-M-d ah:m")).format(new Date()));
		} else {
			arrowImage.setVisibility(View.GONE);
			headProgress.setVisibility(View.GONE);
			lastUpdatedView.setText("");
		}
		headState = STATE_DONE;
	}

	public void setmOnRefreshListener(OnRefreshListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				Log.info("MyPullListview", "---->ACTION_DOWN");
				// getCount includes the header and footer. With 10 items the count is 12, so the
				// footer branch needs the last visible position to be at least 11, which is the
				// footer itself.
				if (getFirstVisiblePosition() == 0 && headTouching == false) {
					headTouching = true;
					headDownY = (int) event.getY();
				}
				if (getLastVisiblePosition() >= getCount() - getFooterViewsCount()) {
					footTouching = true;
					footDownY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:

				y = (int) event.getY();
				// Tracking also starts during a move, for gestures that began mid-list and then
				// scrolled to an edge.
				if (!headTouching && getFirstVisiblePosition() == 0) {
					headTouching = true;
					headDownY = y;
				}

				if (!footTouching && getLastVisiblePosition() >= (getCount() - getFooterViewsCount())) {
					footTouching = true;
					footDownY = y;
				}

				if (footTouching) {

					if (footState != STATE_FOOTER_LOADING) {
						// The footer switches to loading once it is dragged up more than half its
						// height; for example, an 80 px footer needs more than 40 px. Its bottom
						// padding follows the drag.
						if (footDownY - y > footHeight / 2) {
							footState = STATE_FOOTER_LOADING;
						}
					}
					footView.setPadding(0, 0, 0, footDownY - y);

				}

				if (headState != STATE_REFRESHING && headTouching) {

					if (headState == STATE_RELEASE_TO_REFRESH) {
						// The header follows half the finger distance. With headHeight 100 and a
						// drag of 150, padding is -100 + 75 = -25. A drag past 200 switches PULL
						// to RELEASE, and falling back under 200 while still positive returns to
						// PULL and flags the arrow.
						if ((y - headDownY) / 2 < headHeight && y - headDownY > 0) {
							headState = STATE_PULL_TO_REFRESH;
							arrowFlipPending = true;
							updateHeadByState();
						}

						// Dragging above the starting point hides the header and ends the pull.
						if (y - headDownY < 0) {
							headState = STATE_DONE;
							updateHeadByState();
						}

						headView.setPadding(0, -1 * headHeight + (y - headDownY) / 2, 0, 0);
					}

					if (headState == STATE_PULL_TO_REFRESH) {
						if ((y - headDownY) / 2 > headHeight) {
							headState = STATE_RELEASE_TO_REFRESH;
							updateHeadByState();
						}

						if (y - headDownY < 0) {
							headState = STATE_DONE;
							updateHeadByState();
						}

						headView.setPadding(0, -1 * headHeight + (y - headDownY) / 2, 0, 0);
					}

					// From DONE, any downward move enters PULL; the padding only follows from the
					// next move, because this branch does not set it.
					if (headState == STATE_DONE) {
						if (y - headDownY > 0) {
							headState = STATE_PULL_TO_REFRESH;
							updateHeadByState();
						}
					}

				}

				break;

			case MotionEvent.ACTION_UP:

				// A release in PULL just hides the header. A release in RELEASE starts refreshing
				// and notifies the listener; the checks run in sequence, so a header that was just
				// reset to DONE does not also match the second check.
				if (headState != STATE_REFRESHING) {

					if (headState == STATE_PULL_TO_REFRESH) {
						headState = STATE_DONE;
						updateHeadByState();
					}

					if (headState == STATE_RELEASE_TO_REFRESH) {
						headState = STATE_REFRESHING;
						updateHeadByState();
						if (!needShowHeadFoot) {
							finishHeadRefresh();
						}
						if (mListener != null) {
							mListener.onLoadingMore();
						}
					}
				}

				// The footer callback fires only on the first release after loading starts; any
				// other release hides the footer again.
				if (footState == STATE_FOOTER_LOADING) {
					onLoadingMore();
					if (!footLoadStarted) {
						footLoadStarted = true;
						if (!needShowHeadFoot) {
							onLoadMoreComplete();
						}
						if (mListener != null) {
							mListener.onLoadMoreComplete();
						}
					}
				} else {
					footView.setPadding(0, -1 * footHeight, 0, 0);
				}
				headTouching = false;
				footTouching = false;

				arrowFlipPending = false;
				break;
		}
		// Every event is still passed to ListView, so normal scrolling continues during pulls.
		return super.onTouchEvent(event);
	}

	public void setNeedShowHeadFoot(boolean needShowHeadFoot) {
		this.needShowHeadFoot = needShowHeadFoot;
	}

	public void setPullRefreshEnd(boolean pullRefreshEnd) {
		this.pullRefreshEnd = pullRefreshEnd;
	}

	public boolean isPullRefreshEnd() {
		return pullRefreshEnd;
	}

	public boolean isPullTitleShow() {
		return pullTitleShow;
	}

	public void setPullTitleShow(boolean pullTitleShow) {
		this.pullTitleShow = pullTitleShow;
	}
}
