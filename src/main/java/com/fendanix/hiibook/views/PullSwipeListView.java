/*
 * A ListView that combines pull-down refresh, pull-up load-more and a swipe-left action menu over
 * a row. onInterceptTouchEvent records the touch-down point and the row under it, and moves the
 * previous row into lastItemView. onTouchEvent then settles once per gesture, through
 * determineDirection, whether the drag is horizontal (menu) or vertical (header and footer).
 * Vertical drags move the hidden header and footer by changing their padding and stepping
 * headerState and footerState, and the release calls onRefresh or onLoadMore on the
 * OnRefreshListener. The host must later call refreshComplete and resetFooter to collapse the
 * views and allow the next load, and supplies the menu through setMenuView.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullSwipeListView extends ListView implements AbsListView.OnScrollListener {
	private String logTag = "PullSwipeListView";
	/**
	 * State codes shared by headerState and footerState; the header walks through DONE, PULL,
	 * RELEASE and REFRESHING as the finger moves and lifts.
	 */
	private static final int STATE_LOADING = 2;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;

	// 滑动控制、显示相关
	private Context context;
	private boolean menuShown;// 是否显示了菜单
	private int rightViewWidth;// 菜单宽度
	private boolean arrowNeedsFlip;// 是否需要翻转箭头
	/**
	 * Null until determineDirection settles the gesture, then fixed until the next ACTION_DOWN
	 * resets it to null.
	 */
	private Boolean isHorizontal;// 是否是水平的滑动标志
	private float downX, downY;// 第一次触碰屏幕的坐标
	/**
	 * menuView is one shared view laid over whichever row was swiped; currentItemView is the row
	 * under the latest touch-down and lastItemView the one before it, used to close a menu left
	 * open on another row.
	 */
	private View menuView,currentItemView,lastItemView;

	//视图标识相关
	private int headerState,footerState,headerStartY,footerStartY,headerHeight,footerHeight;// 头视图、尾部视图状态
    private boolean pulledAtTop,pulledAtBottom,pullRefreshEnd = true;// pull到顶部 、到底部、是否处于刷新结束状态
	/**
	 * Lets onLoadMore fire once per load; only resetFooter clears it.
	 */
	private boolean loadMoreStarted;

    private Animation rotateDownAnimation, rotateUpAnimation;// 翻转动画
	//布局
	private LinearLayout headerView,footerView;
	private ImageView arrowImage;
	private TextView headerText,lastUpdatedText,footerText;
	private ProgressBar footerProgress,headerProgress;

	private OnRefreshListener refreshListener;

	public PullSwipeListView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public PullSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public PullSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		rightViewWidth = 100;
		initViews(context);
	}
	
	/**
	 * Registers the view as its own scroll listener, then builds the header and footer and adds
	 * them to the list, each hidden by a top padding of minus its own measured height so it takes
	 * no visible space until dragged.
	 */
	private void initViews(Context context){
		this.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.mylist_head, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_progress);

		headerText = (TextView) headerView.findViewById(R.id.refresh_text);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.refresh_updated_at);

		// The height has to be known before layout, because the hiding padding and the pull
		// thresholds in onTouchEvent are derived from it.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		headerView.setBackgroundColor(0xffffffff);
		addHeaderView(headerView);

		// footerView
		footerView = (LinearLayout) inflater.inflate(R.layout.mylistview_bottom_item, null);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		footerText = (TextView) footerView.findViewById(R.id.moreTextView);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.moreProgress);
		footerView.setPadding(0, -1 * footerHeight, 0, 0);
		footerView.setClickable(false);
		footerView.setBackgroundColor(0xffffffff);
		footerView.setOnClickListener(null);
		addFooterView(footerView);

		headerState = STATE_DONE;
		footerState = STATE_DONE;

		// The up animation turns the arrow half a turn when the pull passes the release threshold,
		// and the down animation turns it back; fillAfter keeps the arrow at the end angle between
		// the two.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(200);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * Measures a view that has no parent yet: a positive layout height is forced exactly,
	 * otherwise the height is left unspecified so the view reports the height its content needs.
	 */
	private void measureView(View v) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		v.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Applies headerState to the arrow, spinner, text and header padding, so callers set the state
	 * first and then call this.
	 */
	private void updateHeader() {

		switch (headerState) {
			case STATE_RELEASE:
				arrowImage.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				headerText.setText("松开刷新");
				break;
			case STATE_PULL:
				arrowImage.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);
                // Only the RELEASE-to-PULL step in onTouchEvent sets arrowNeedsFlip, so the arrow
                // turns back only after it was turned up; entering PULL from DONE leaves it
                // unturned.
                if (arrowNeedsFlip) {
					arrowNeedsFlip = false;
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDownAnimation);
                }
				headerText.setText("上拉刷新");
				break;
			case STATE_REFRESHING:
				// Zero top padding shows the whole header while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				headerProgress.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
				headerText.setText("刷新中...");
				break;
			case STATE_DONE:
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				headerProgress.setVisibility(View.GONE);
				arrowImage.clearAnimation();
				headerText.setText("刷新完成");
				break;
            default:
				break;
        }
	}

    /**
     * Expands the footer to full height with a loading label; ACTION_UP calls it when the pull
     * reached STATE_LOADING.
     */
    public void showFooterLoading() {
		footerText.setText("加载中");
		footerProgress.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
	}

    /**
     * Collapses the footer and returns footerState to DONE; clearing loadMoreStarted lets the next
     * pull-up call onLoadMore again.
     */
    public void resetFooter() {
		footerText.setText("");
		footerProgress.setVisibility(View.GONE);
        footerView.setPadding(0, -1 * footerHeight, 0, 0);
		footerState = STATE_DONE;
		loadMoreStarted = false;
		hideRightMenu(null);
	}

    /**
     * Collapses the header, writes the current time into the last-updated text and returns
     * headerState to DONE so a new pull can start.
     */
    public void refreshComplete() {
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
		arrowImage.setVisibility(View.VISIBLE);
    	headerProgress.setVisibility(View.GONE);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d ah:m");
    	lastUpdatedText.setText("上次更新"+sdf.format(new Date()));
		headerState = STATE_DONE;
		hideRightMenu(null);
	}

    public void setmOnRefreshListener(OnRefreshListener onRefreshListener){
		this.refreshListener = onRefreshListener;
	}

    public interface OnRefreshListener {
		public void onRefresh();

        public void onLoadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float currentX = ev.getX();
		float currentY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts with no direction, so onTouchEvent decides it again.
			isHorizontal = null;
			downX = currentX;
			downY = currentY;

			// 记录第一个手指按下
			int xp = (int) downX;
			int yp = (int) downY;
			// pointToPosition gives an adapter position that counts the header row, or a negative
			// value when no row is hit; subtracting the first visible position turns it into a
			// child index.
			int index = pointToPosition(xp, yp);

			Log.info(logTag, "onInterceptTouchEvent----->ACTION_DOWN " + index);

			if (index >= 0) {
				// 根据手指所在的位置选中item
				View pressView = getChildAt(index - getFirstVisiblePosition());
				lastItemView = currentItemView;// 记录上一次选中的item
				synchronized (pressView) {
					currentItemView = pressView;
					if (menuView != null) {
						menuView.setTag(index);
					}
				}

				// Header and footer rows get no swipe menu: clearing currentItemView makes
				// showRightMenu skip them.
				if (pressView == headerView || pressView == footerView) {
					Log.info(logTag, "headView  or footView true");
					currentItemView = null;
				}

			} else {

				Log.info(logTag, "mCurrentItemView 位置获取失败");
				currentItemView = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = currentX - downX;
			float dy = currentY - downY;

			// The list takes over the stream only after at least 5 px of movement on both axes;
			// until then the events keep reaching the child rows.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			Log.info(logTag, "onInterceptTouchEvent----->ACTION_UP");

			// On lift, an open menu is closed when this touch hit a different row than the last
			// one, or when the menu is visible.
			if (menuView != null && menuShown) {
				if (lastItemView != currentItemView || menuView.getVisibility() == View.VISIBLE) {
					// 隐藏上一次显示的菜单
					Log.info(logTag, "1---> hiddenRight");
					hideRightMenu(lastItemView);
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 判断是横向滑动还是竖向滑动；方向确定时返回true
	private boolean determineDirection(float dx, float dy) {
		boolean isHor = true;
		// A direction is chosen only after 30 px of travel on one axis that is more than twice the
		// travel on the other; dx=-40, dy=10 is horizontal, while dx=-25 leaves it open and the
		// method returns false.
		if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
			isHorizontal = true;
			Log.info(logTag, "mIsHorizontal---->" + isHorizontal);
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
			isHorizontal = false;
			Log.info(logTag, "mIsHorizontal---->" + isHorizontal);
		} else {
			isHor = false;
		}
		return isHor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final float currentX = ev.getX();
		final float currentY = ev.getY();
		boolean ret = true;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 若RightView处于显示状态，则切换可见性
				if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
					menuView.setVisibility(View.INVISIBLE);
					clearPressedState();
					return ret;
				} else {

					Log.info(logTag, "---->ACTION_DOWN");

					// The start points are taken at touch-down when the list already sits at its
					// top or bottom; otherwise ACTION_MOVE takes them once the edge comes into
					// view.
					if (getFirstVisiblePosition() == 0 && !pulledAtTop) {
						pulledAtTop = true;
						headerStartY = (int) ev.getY();
					}

					// Positions count the header and footer, so a last visible position of at
					// least getCount() minus the footer count means the footer row is on screen.
					if (getLastVisiblePosition() >= getCount() - getFooterViewsCount()) {
						pulledAtBottom = true;
						footerStartY = (int) ev.getY();
					}
					clearPressedState();
				}
				break;

			case MotionEvent.ACTION_UP:
				Log.info(logTag, "============ACTION_UP: isPullRefreshEnd:" + pullRefreshEnd);

				clearPressedState();
				synchronized (this) {

					// 若RightView处于显示状态，则切换可见性
					if (menuShown) {
						Log.info(logTag, "4---> hiddenRight");

						hideRightMenu(lastItemView);
						return ret;
					}
					if (isHorizontal != null && isHorizontal) {
						// 判断滑动的距离，是否需要显示菜单
						Log.info(logTag, "mFirstX:" + downX + ";lastX:" + currentX);
						// A horizontal swipe opens the menu only when the finger moved more than
						// 50 px to the left; downX=300 and currentX=240 give 60 and open it, while
						// a rightward swipe gives a negative value.
						if (downX - currentX > 50) {
							showRightMenu(currentItemView);
							return ret;
						}
					}
				}
				// Lifting in PULL cancels the pull; lifting in RELEASE starts the refresh and
				// calls onRefresh once.
				if (headerState != STATE_REFRESHING) {
					if (headerState == STATE_PULL) {
						headerState = STATE_DONE;
						updateHeader();
					}
					if (headerState == STATE_RELEASE) {
						headerState = STATE_REFRESHING;
						updateHeader();
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					}
				}

				// footerState is only reset by resetFooter, and onLoadMore fires once until then.
				if (footerState == STATE_LOADING) {
					showFooterLoading();
					if (refreshListener != null && !loadMoreStarted) {
						loadMoreStarted = true;
						refreshListener.onLoadMore();
					}
				} else {
					// Without a finished pull-up the footer collapses again, undoing the padding
					// set during the drag.
					footerView.setPadding(0, -1 * footerHeight, 0, 0);
				}

                // The edge flags belong to one gesture and are cleared so the next gesture
                // measures from a fresh start point.
                pulledAtTop = false;
				pulledAtBottom = false;
                arrowNeedsFlip = false;
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = currentX - downX;
				float dy = currentY - downY;
				// 滑动方向尚未确定时不处理
				if (isHorizontal == null && !determineDirection(dx, dy)) {
					break;
				}

				if (isHorizontal) {
					// 判断滑动的距离，是否需要显示菜单
					// dx 为负数
					if (menuShown && lastItemView != currentItemView) {
						Log.info(logTag, "2---> hiddenRight");
						hideRightMenu(lastItemView);
					}
					if (menuShown && lastItemView == currentItemView) {
						dx = dx - rightViewWidth;
						Log.info(logTag, "======dx " + dx);
					}
					// Returning without super keeps the list from scrolling vertically during a
					// horizontal swipe.
					return ret;// 拦截事件
				} else {
					if (menuShown) {
						Log.info(logTag, "3---> hiddenRight");

						hideRightMenu(lastItemView);
					}
					int moveY = (int) ev.getY();

					if (!pulledAtTop && getFirstVisiblePosition() == 0) {
						pulledAtTop = true;
						headerStartY = moveY;
					}

					if (!pulledAtBottom && getLastVisiblePosition() >= getCount() - getFooterViewsCount()) {
						pulledAtBottom = true;
						footerStartY = moveY;
					}

					if (pulledAtBottom) {
						if (footerState != STATE_LOADING) {
							// The footer moves to STATE_LOADING once the finger has pushed up more
							// than half the footer height; with an 80 px footer, 50 px of upward
							// drag passes the 40 px mark.
							if (footerStartY - moveY > footerHeight / 2) {
								footerState = STATE_LOADING;
							}
						}
						// Bottom padding equal to the upward drag makes the footer grow with the
						// finger.
						footerView.setPadding(0, 0, 0, footerStartY - moveY);
					}
					// Header drags are halved: the top padding is -headerHeight plus half the
					// distance. With a 60 px header, a 150 px drag gives padding 15 and, since 75
					// exceeds 60, moves PULL to RELEASE; dragging back under 120 px returns to
					// PULL, and dragging above the start point returns to DONE.
					if (headerState != STATE_REFRESHING && pulledAtTop) {
						if (headerState == STATE_RELEASE) {
							if ((moveY - headerStartY) / 2 < headerHeight && moveY - headerStartY > 0) {
								headerState = STATE_PULL;
								arrowNeedsFlip = true;
								updateHeader();
							}
							if (moveY - headerStartY < 0) {
								headerState = STATE_DONE;
								updateHeader();
							}
							headerView.setPadding(0, -1 * headerHeight + (moveY - headerStartY) / 2, 0, 0);
						}
						if (headerState == STATE_PULL) {
							if ((moveY - headerStartY) / 2 > headerHeight) {
								headerState = STATE_RELEASE;
								updateHeader();
							}
							if (moveY - headerStartY < 0) {
								headerState = STATE_DONE;
								updateHeader();
							}
							headerView.setPadding(0, -1 * headerHeight + (moveY - headerStartY) / 2, 0, 0);
						}
						// From DONE any downward move starts a pull; the padding follows from the
						// next move event on.
						if (headerState == STATE_DONE) {
							if (moveY - headerStartY > 0) {
								headerState = STATE_PULL;
								updateHeader();
							}
						}
					}
				}
				break;
            default:
				break;
        }
		// Every path that reaches here also hands the event to ListView, so scrolling and clicks
		// keep working alongside the pull handling.
		ret = super.onTouchEvent(ev);
		return ret;
	}

	public void onHeaderIdle() {

	}

	public void onFooterIdle() {

	}

	//拉动刷新的 item 总体是否处于刷新完成的状态
	public void setPullRefreshEnd(boolean ret){
		this.pullRefreshEnd = ret;
	}
	
	public boolean isPullRefreshEnd(){
		return pullRefreshEnd;
	}
	
	/**
	 * Drops the pressed highlight from both tracked rows so a swipe or menu action does not leave
	 * a row drawn as pressed.
	 */
	private void clearPressedState() {
		Log.info(logTag, "=========clearPressedState");
		if (currentItemView != null) {
			currentItemView.setPressed(false);
			currentItemView.refreshDrawableState();
		}

		if (lastItemView != null) {
			lastItemView.setPressed(false);
			lastItemView.refreshDrawableState();
		}

	}

	/**
	 *    * 显示menuView
	 * 
	 */
	private synchronized void showRightMenu(View view) {

		Log.info(logTag, "=========showRight:mRightViewWidth="+ rightViewWidth);

		clearPressedState();

		// Does nothing when no menu was set or the row is null, as happens for header and footer
		// presses.
		if (menuView != null && view != null) {
			menuView.setVisibility(View.VISIBLE);

		rightViewWidth = menuView.getMeasuredWidth();

		Log.info(logTag, "menuView " + view.getRight()	+ (getTop() + view.getTop()));

		// The menu covers the right edge of the row, as wide as its measured width and as tall as
		// the row, offset by the list's own top; rightViewWidth now holds that measured width.
		menuView.layout(view.getRight() - rightViewWidth, getTop() + view.getTop(), view.getRight(), getTop() + view.getBottom());

		menuShown = true;

		Log.info(logTag, "show menu end");
		} else {
			Log.info(logTag, "menuView 为null 或者view为null 故不显示");
		}
	}

	/**
	 *    * 设置菜单视图
	 * 
	 * @param menuView
	 */
	public void setMenuView(View menuView) {
		this.menuView = menuView;
	}

	/**
	 *    * 隐藏menuView
	 * 
	 */
	public synchronized void hideRightMenu(View view) {
		Log.info(logTag, "=========hiddenRight");
		clearPressedState();
		if (menuView!=null || menuShown) {
			menuView.setVisibility(View.INVISIBLE);
			menuShown = false;
		}
	}

	/**
	 * Both scroll callbacks do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Zero, or 100 from the three-argument constructor, until a menu is shown; afterwards it holds
	 * the menu's measured width.
	 */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

}
