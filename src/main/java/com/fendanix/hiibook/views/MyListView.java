/*
 * Extends ListView with a pull-down header that triggers a refresh and a pull-up footer that
 * triggers loading more, both reported through OnRefreshListener. initView inflates and measures
 * header and footer, then hides each with a negative top padding equal to its height. onTouchEvent
 * grows that padding with the finger and moves headerState and footerState, and updateHeader
 * redraws the header for each state. The owner calls onRefreshComplete after onRefresh and getMore
 * after onLoadMore to hide the views and re-arm them. Touch events always go on to ListView, so
 * normal scrolling continues.
 */
package com.fendanix.hiibook.views;

import android.annotation.SuppressLint;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private LinearLayout headerView;// 头部布局
	private int headerHeight;// 头部布局高度
	private ImageView arrowImage;// 下拉箭头
	private ProgressBar headerProgress;
	private TextView headerText;// 刷新提示文字
	private TextView updatedAtText;// 上次更新时间
	private static final int STATE_RELEASE = 0;// 松开刷新
	private static final int STATE_PULLING = 1;// 下拉刷新
	private static final int STATE_REFRESHING = 2;// 刷新中
	private static final int STATE_DONE = 3;// 刷新完成
	private int headerState;// 头部刷新状态
	/**
	 * Shares the value 2 with STATE_REFRESHING but is compared only with footerState, a separate
	 * field.
	 */
	private static final int STATE_FOOTER_LOADING = 2;
	private LinearLayout footerView;
	private int footerHeight;
	private TextView moreText;
	private ProgressBar footerProgress;

	private int footerState;
	private Animation rotateUp;
	private Animation rotateDown;
	private int downY;
	private int footerDownY;
	private OnRefreshListener refreshListener;// 刷新监听

	/**
	 * Set when the header drops from RELEASE back to PULLING, so that updateHeader plays
	 * rotateDown once.
	 */
	private boolean arrowFlipped;
	private boolean headerTouched;
	private boolean footerTouched;
	private boolean loadMoreStarted;
	private Context context;
	
	private int firstVisiblePosition;
	/**
	 * Top pixel of the first visible child at the last scroll-state change; it is 0 or negative
	 * when that row is partly scrolled off.
	 */
	private int initTop=0;
	
	/**
	 * Returns an adapter position recorded when scrolling last became idle, not a pixel offset.
	 */
	public int getCurrentPositionY() {
		return firstVisiblePosition;
	}

	public void setmOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;
	}

	public MyListView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public MyListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		setOnScrollListener(this);// 注册监听

		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.mylist_head, null);// 头部布局
		arrowImage = (ImageView) headerView.findViewById(R.id.refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.refresh_text);
		updatedAtText = (TextView) headerView.findViewById(R.id.refresh_updated_at);

		// Measuring before layout gives the height needed to hide the header; for example, a 120
		// px header gets top padding -120, which puts it fully above the list.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();// 测量头部高度
		headerView.setPadding(0, -1 * headerHeight, 0, 0);// 隐藏头部布局
		headerView.invalidate();
		headerView.setBackgroundColor(0xFFFFFFFF);// 设置背景颜色
		addHeaderView(headerView);// 添加HeaderView

		footerView = (LinearLayout) inflater.inflate(R.layout.mylistview_bottom_item, null);// 底部布局
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();// 测量底部高度
		moreText = (TextView) footerView.findViewById(R.id.moreTextView);// 加载更多
		footerProgress = (ProgressBar) footerView.findViewById(R.id.moreProgress);// 进度条
		footerView.setPadding(0, -1 * footerHeight, 0, 0);// 隐藏底部布局
		footerView.setClickable(false);
		footerView.setBackgroundColor(0XFFFFFFFF);// 设置背景颜色
		footerView.setOnClickListener(null);

		addFooterView(footerView);// 添加底部布局
		headerState = STATE_DONE;// 设置默认状态
		footerState = STATE_DONE;// 设置底部状态

		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);// 逆时针旋转180度
		rotateUp.setInterpolator(new LinearInterpolator());// 设置插值器
		rotateUp.setDuration(200);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);// 顺时针旋转180度
		rotateDown.setInterpolator(new LinearInterpolator());// 设置插值器
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);
	}

	// 预先测量View的大小
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();// 获得该View的布局参数
		// Views inflated with a null parent have no layout params, so a full-width, wrap-content
		// default is used.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);// 宽度为父容器大小，高度为包裹内容
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);// 获得childMeasureSpec

		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed positive height is measured exactly; match and wrap values are negative
		// constants and measure unbounded, so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);// 测量该View的measuredWidth和measuredHeight
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			if ((getFirstVisiblePosition() == 0) && !headerTouched) {
				headerTouched = true;
				downY = (int) event.getY();
			}

			// getCount includes header and footer, so a last position of at least count minus
			// footers means the footer row is on screen.
			if (getLastVisiblePosition() >= (getCount() - getFooterViewsCount())) {
				footerTouched = true;
				footerDownY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:// 抬起
			// Releasing in PULLING hides the header, and releasing in RELEASE starts the refresh.
			// refreshListener is called without a null check, so it must be set before the user
			// can pull.
			if (headerState != STATE_REFRESHING) {// 如果不是刷新中
				if (headerState == STATE_PULLING) {// 下拉刷新
					headerState = STATE_DONE;// 刷新完毕
					updateHeader();
				}
				if (headerState == STATE_RELEASE) {// 松开刷新
					headerState = STATE_REFRESHING;// 刷新中
					updateHeader();
					refreshListener.onRefresh();// 回调刷新
				}
			}
			// footerState stays LOADING until the owner calls getMore(), and onLoadMore is called
			// once until then.
			if (footerState == STATE_FOOTER_LOADING) {// 放开加载更多
				// The footer stays fully shown, with its progress bar invisible, until getMore
				// hides it; a pull that never reached LOADING is hidden at once instead.
				hideFooterLoading();
				if (!loadMoreStarted) {
					loadMoreStarted = true;
					refreshListener.onLoadMore();// 回调加载更多
				}
			} else {
				footerView.setPadding(0, -1 * footerHeight, 0, 0);
			}
			headerTouched = false;
			footerTouched = false;
			arrowFlipped = false;
			break;

		case MotionEvent.ACTION_MOVE:// 移动中
			int tempY = (int) event.getY();
			// If the drag began mid-list, the start point is taken the moment the top row or the
			// footer comes into view, so the distance counts from there.
			if (!headerTouched && (getFirstVisiblePosition() == 0)) {
				headerTouched = true;
				downY = tempY;
			}
			if (!footerTouched && (getLastVisiblePosition() >= (getCount() - getFooterViewsCount()))) {
				footerTouched = true;
				footerDownY = tempY;
			}
			if (footerTouched) {// 底部上拉加载
				if (footerState != STATE_FOOTER_LOADING) {
					// Example: with an 80 px footer, moving the finger 50 px up passes 80 / 2 = 40
					// and marks the footer LOADING.
					if ((footerDownY - tempY) > (footerHeight / 2))// 上拉的距离大于尾部的一半的时候
						footerState = STATE_FOOTER_LOADING;
					// 加载中状态
				}
				// Bottom padding follows the finger, so the footer stretches as it is dragged up.
				footerView.setPadding(0, 0, 0, footerDownY - tempY);// 底部填充
			}
			if (headerState != STATE_REFRESHING) {// 如果不是刷新中
				if (headerTouched) {
					if (headerState == STATE_RELEASE) {
						// These ifs run one after another, so one move event can pass through more
						// than one state. Padding uses half the finger distance.
						if (((tempY - downY) / 2 < headerHeight) && ((tempY - downY) > 0)) {
							headerState = STATE_PULLING;// 下拉刷新
							arrowFlipped = true;
							updateHeader();
						}
						if ((tempY - downY) < 0) {// 不拉了
							headerState = STATE_DONE;
							updateHeader();
						}
						headerView.setPadding(0, -1 * headerHeight + (tempY - downY) / 2, 0, 0);
					}
					if (headerState == STATE_PULLING) {
						// Example: with a 100 px header, a 250 px pull gives 250 / 2 = 125 > 100,
						// so the state becomes RELEASE and the top padding becomes -100 + 125 =
						// 25.
						if (((tempY - downY) / 2) > headerHeight) {// 松开刷新
							headerState = STATE_RELEASE;
							updateHeader();
						}
						if ((tempY - downY) < 0) {// 不拉了
							headerState = STATE_DONE;
							updateHeader();
						}
						headerView.setPadding(0, -1 * headerHeight + (tempY - downY) / 2, 0, 0);
					}

					if (headerState == STATE_DONE) {
						// This branch changes state but not padding, so the header starts to move
						// on the next move event.
						if ((tempY - downY) > 0) {// 下拉刷新
							headerState = STATE_PULLING;
							updateHeader();
						}
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 显示底部布局并隐藏进度条
	 */
	public void hideFooterLoading() {
		footerProgress.setVisibility(View.INVISIBLE);// 不可见
		footerView.setPadding(0, 0, 0, 0);
	}

	/*
	 * 获取更多
	 */
	public void getMore() {

		// Clears the text, hides the footer and resets footerState and loadMoreStarted, so the
		// next pull-up can call onLoadMore again.
		moreText.setText("");
		footerProgress.setVisibility(View.GONE);// 隐藏

		footerView.setPadding(0, -1 * footerHeight, 0, 0);
		footerState = STATE_DONE;
		loadMoreStarted = false;
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		// Until this runs, headerState stays REFRESHING and ACTION_MOVE ignores header pulls.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);// 隐藏头部布局
		arrowImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);// 隐藏
		// h gives the 1 to 12 hour after the a am/pm marker, and m gives unpadded minutes, so 9:05
		// prints as 9:5.
		updatedAtText.setText("上次更新" + new SimpleDateFormat("yyyy-M-d ah:m").format(new Date()));
		headerState = STATE_DONE;
	}

	/**
	 * 更新刷新视图
	 */
	private void updateHeader() {
		switch (headerState) {
		case STATE_RELEASE:// 松开刷新
			arrowImage.setVisibility(View.VISIBLE);// 可见
			headerProgress.setVisibility(View.GONE);// 隐藏
			arrowImage.clearAnimation();// 移除动画
			arrowImage.startAnimation(rotateUp);// 开启动画
			headerText.setText("松开刷新");
			break;
		case STATE_PULLING:// 下拉刷新
			arrowImage.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			// rotateUp's fillAfter leaves the arrow flipped, so it is turned back only when
			// returning from RELEASE.
			if (arrowFlipped) {
				arrowFlipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDown);
			}
			headerText.setText("上拉刷新");
			break;
		case STATE_REFRESHING:// 刷新中
			headerView.setPadding(0, 0, 0, 0);// 显示
			headerProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();// 移除动画
			arrowImage.setVisibility(View.GONE);
			headerText.setText("刷新中...");
			break;
		case STATE_DONE:// 刷新完毕
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();// 移除动画
			headerText.setText("刷新完成");
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	@Override
	@SuppressLint("NewApi")
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			firstVisiblePosition = getFirstVisiblePosition();//listview的偏移量
		}

		View v = view.getChildAt(0);
		if (v != null) {
			initTop = v.getTop();
		}

	}

	public int getInit0top() {
		return initTop;
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
