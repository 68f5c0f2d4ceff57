// Stand-in for the XListView library (com.custom.listviews, not served by Maven Central): a ListView with a
// pull-to-refresh header and a pull-up / click load-more footer. Its layouts, ids and strings are the library's own
// R class, com.custom.listviews.R (xlistview_source_header, xlistview_footer).
package com.custom.listviews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.listviews.R;

/**
 * Pulling the list down at its top shows the header; released beyond the header's height it
 * starts a refresh (IXListViewListener.onRefresh) until stopRefresh(). Pulling up at the bottom,
 * or clicking the footer, starts a load (onLoadMore) until stopLoadMore(), when load-more is
 * enabled. isPullRefreshEnd/setPullRefreshEnd is a flag the app keeps on the list (true at first).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /** A drag moves the header or footer by this fraction of the finger's move. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Footer pull (px, before density) beyond which releasing starts a load. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;
    private float lastY = -1;

    private LinearLayout headerContainer;
    private View headerView;
    private ImageView headerArrow;
    private View headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    private int headerViewHeight;
    private int headerState = STATE_NORMAL;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private View footerView;
    private View footerContent;
    private View footerProgress;
    private TextView footerHint;
    private boolean enablePullLoad = false;
    private boolean pullLoading = false;
    private boolean footerAdded = false;

    private boolean pullRefreshEnd = true;

    private Animation rotateUp;
    private Animation rotateDown;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** The header layout; the swipe-menu lists use their own. */
    protected int getHeaderLayoutId() {
        return R.layout.xlistview_source_header;
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        headerView = inflater.inflate(getHeaderLayoutId(), null);
        headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
        headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerViewHeight = headerView.getMeasuredHeight();
        if (headerViewHeight <= 0) {
            headerViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        }
        // The header is shown by growing its container from 0 to the pulled height. The container
        // sits in a holder row, as a list measures a row whose own height is 0 at its full height.
        headerContainer = new LinearLayout(context);
        headerContainer.setGravity(android.view.Gravity.BOTTOM);
        headerContainer.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerViewHeight));
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerHolder, null, false);

        footerView = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerContent.setVisibility(View.GONE);

        rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(180);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(180);
        rotateDown.setFillAfter(true);
        setHeaderState(STATE_NORMAL);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    /** The header row (the pulled-down area); the app may set its background. */
    public View getmHeaderView() {
        return headerContainer;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            footerContent.setVisibility(View.GONE);
            footerView.setOnClickListener(null);
            footerView.setPadding(0, 0, 0, 0);
        } else {
            pullLoading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // As on release, the header shuts at once in this stub, where XListView scrolls it
            // closed over a short animation.
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        if (headerTime != null) {
            headerTime.setText(time);
        }
    }

    public boolean isPullRefreshEnd() {
        return pullRefreshEnd;
    }

    public void setPullRefreshEnd(boolean pullRefreshEnd) {
        this.pullRefreshEnd = pullRefreshEnd;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    // ------------------------------------------------------------ header

    private int getVisibleHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        if (headerArrow != null) {
            headerArrow.clearAnimation();
            headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            if (state == STATE_READY && headerState != STATE_READY) {
                headerArrow.startAnimation(rotateUp);
            } else if (state == STATE_NORMAL && headerState == STATE_READY) {
                headerArrow.startAnimation(rotateDown);
            }
        }
        if (headerProgress != null) {
            headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        }
        if (headerHint != null) {
            headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                    : R.string.xlistview_header_hint_normal);
        }
        headerState = state;
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            setHeaderState(getVisibleHeight() > headerViewHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    /** After a release: the whole header while refreshing, otherwise none of it. */
    private void resetHeaderHeight() {
        // The header's height changes at once here, so it snaps to full or to zero on release;
        // XListView instead scrolls it there over a short animation with a Scroller, so in this
        // stub a test sees the final height without running any frames.
        setVisibleHeight(pullRefreshing ? headerViewHeight : 0);
    }

    // ------------------------------------------------------------ footer

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private void updateFooterHeight(float delta) {
        int height = Math.max(0, footerView.getPaddingBottom() + (int) delta);
        if (enablePullLoad && !pullLoading) {
            setFooterState(height > pullLoadDelta() ? STATE_READY : STATE_NORMAL);
        }
        footerView.setPadding(0, 0, 0, height);
    }

    private int pullLoadDelta() {
        return (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);
    }

    private void startLoadMore() {
        if (pullLoading) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    // ------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && footerAdded && getLastVisiblePosition() == getCount() - 1
                        && (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
                    if (enablePullRefresh && !pullRefreshing && getVisibleHeight() > headerViewHeight) {
                        pullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (footerView.getPaddingBottom() > 0) {
                    if (enablePullLoad && footerView.getPaddingBottom() > pullLoadDelta()) {
                        startLoadMore();
                    }
                    footerView.setPadding(0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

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

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
