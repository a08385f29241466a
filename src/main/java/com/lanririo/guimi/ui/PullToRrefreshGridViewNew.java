/*
 * Runs a grid whose top header the user drags open by pulling down from the first row, with a
 * small state machine for the drag and scroll callbacks for reaching the end. init inflates the
 * header, measures it, and hides it above the grid with a negative top padding equal to its
 * height. Once setOnRefreshListener turns pulling on, onTouchEvent moves through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING, and changeHeaderViewByState redraws the header
 * for each state. A release past the threshold enters LOADING and calls the listener; the header
 * stays open until onRefreshComplete is called. The grid is its own scroll listener: it tracks
 * whether the end is near and forwards every scroll event to an optional proxy listener.
 */
package com.lanririo.guimi.ui;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.CrashHandler;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * 支持下拉刷新，上滑处理的GridView
 */
public class PullToRrefreshGridViewNew extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {


    private final static String TAG = "PullToRefreshListView";
    /**
     * Header states; a drag cycles DONE to PULL_To_REFRESH to RELEASE_To_REFRESH, and only a
     * release in RELEASE_To_REFRESH reaches LOADING.
     */
    private final static int DONE = 3;
    private final static int LOADING = 2;
    private final static int PULL_To_REFRESH = 1;
    private final static int RELEASE_To_REFRESH = 0;
    /**
     * Finger travel is divided by this before it moves the header. With a 60px header, the drag
     * must reach 180px before release triggers a refresh.
     */
    private static int RATIO = 3;
    private String pullDownLabel = getResources().getString(R.string.pull_down_refresh);
    private String releaseLabel = getResources().getString(R.string.will_be_refresh);
    private RotateAnimation rotateDownAnimation;
    private RotateAnimation rotateUpAnimation;
    private ImageView arrowImage;
    /**
     * Set on entering RELEASE_To_REFRESH, so a later fall back to PULL_To_REFRESH plays the
     * downward rotation. It is cleared when that rotation runs and on UP or CANCEL.
     */
    private boolean arrowFlipPending;
    /**
     * Marks that the current MOVE changed the header, so that event is consumed; onTouchEvent
     * clears it again before returning.
     */
    private boolean isHeaderMoved;
    private int headerHeight;
    private int headerWidth;
    /**
     * Y where the pull began. The orientation callbacks treat 0 as not yet recorded.
     */
    private int touchStartY;
    private boolean isTouchTracking;
    private int state;
    private boolean isPullEnabled;
    /**
     * True from onRefresh until onRefreshComplete.
     */
    private boolean isRefreshing;
    /**
     * Recomputed in onScroll only while a last-item listener is set, and read when scrolling
     * stops.
     */
    private boolean isLastItemVisible;
    private LinearLayout headerLayout;
    private ProgressBar progressBar;
    private TextView tipsText;
    private TextView lastUpdatedText;
    private ImageView releaseImage;
    private OnRefreshListener refreshListener;
    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnProxyScrollListener proxyScrollListener;
    OnScrollOrientionListener scrollOrientationListener;
    private Context context;

    public PullToRrefreshGridViewNew(Context context) {
        super(context);
        init(context);
        setOnScrollListener(this);
    }


    public PullToRrefreshGridViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setOnScrollListener(this);
    }

    private void init(Context context) {
        this.context = context;

        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head_view, null);
        arrowImage = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);
        tipsText = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
        lastUpdatedText = (TextView) headerLayout.findViewById(R.id.head_lastUpdatedTextView);
        releaseImage = (ImageView) headerLayout.findViewById(R.id.iv_release);

        // The header has not been laid out yet, so it is measured by hand to obtain the height the
        // hiding padding and the thresholds use.
        measureView(headerLayout);

        headerHeight = headerLayout.getMeasuredHeight();
        headerWidth = headerLayout.getMeasuredWidth();
        // A top padding of minus its own height pushes the whole header above the grid's visible
        // area.
        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
        headerLayout.invalidate();
        CrashHandler.log("size", "width:" + headerWidth + " height:"
                + headerHeight);
        addHeaderView(headerLayout);


        // Pivots of 0.5/0.5 relative to the arrow itself spin it about its centre.
        // fillAfter keeps the arrow flipped after the 150ms animation ends.
        rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);

        // The reverse of rotateUpAnimation, turning the arrow from -180 back to 0 degrees when the
        // drag falls back below the threshold.
        rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);

        state = DONE;
        // Pulling stays off until a non-null refresh listener is set.
        isPullEnabled = false;
        isHeaderMoved = false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superResult = false;
        // Exceptions from the base handling are swallowed, so the pull state machine still runs
        // and superResult stays false.
        try {
            superResult = super.onTouchEvent(event);
        } catch (Exception ignored) {
        }

        if (!isPullEnabled) {
            return superResult;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int movedY = (int) event.getY();
                // If DOWN arrived while not tracking, the first MOVE records the start instead.
                if (!isTouchTracking && getScrollY() == 0) {
                    CrashHandler.log(TAG, "在move时候记录下位置");
                    isTouchTracking = true;
                    touchStartY = movedY;
                }

                // Distance is measured from the pull start. A distance of 0 is reported as up with
                // 0.
                if (scrollOrientationListener != null && touchStartY != 0) {
                    int distance = movedY - touchStartY;
                    if (distance > 0) {
                        scrollOrientationListener.onScrollToDown(distance);
                    } else {
                        scrollOrientationListener.onScrollToUp(-distance);
                    }
                }

                // Loading, untracked gestures, and a grid scrolled past its first row skip the
                // header logic and scroll normally.
                if (state == LOADING || !isTouchTracking || state == 4 || getFirstVisiblePosition() != 0) {
                    return superResult;
                }

                // A RELEASE_To_REFRESH drag that falls under the threshold returns to
                // PULL_To_REFRESH. With a 60px header, 150px gives 50 < 60. If the finger is back
                // at or above the start, the state becomes DONE.
                if (state == RELEASE_To_REFRESH) {
                    isHeaderMoved = true;
                    if (((movedY - touchStartY) / RATIO < headerHeight)
                            && (movedY - touchStartY > 0)) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();
                        CrashHandler.log(TAG, "由松开刷新状态转变到下拉刷新状态");
                    } else if (movedY - touchStartY <= 0) {
                        state = DONE;
                        changeHeaderViewByState();
                        CrashHandler.log(TAG, "由松开刷新状态转变到done状态");
                    }
                }

                // This runs after the block above, so a fall from RELEASE_To_REFRESH is re-checked
                // in the same event. A 180px drag with a 60px header gives 60 >= 60, which enters
                // RELEASE_To_REFRESH.
                if (state == PULL_To_REFRESH) {
                    isHeaderMoved = true;
                    if ((movedY - touchStartY) / RATIO >= headerHeight) {
                        state = RELEASE_To_REFRESH;
                        arrowFlipPending = true;
                        changeHeaderViewByState();
                        CrashHandler.log(TAG, "由done或者下拉刷新状态转变到松开刷新");
                    } else if (movedY - touchStartY <= 0) {
                        state = DONE;
                        changeHeaderViewByState();
                        CrashHandler.log(TAG, "由DOne或者下拉刷新状态转变到done状态");
                    }
                }

                // Any downward drag from DONE starts a pull. After the DONE transitions above the
                // drag is at or above the start, so those never re-enter here.
                if (state == DONE && movedY - touchStartY > 0) {
                    state = PULL_To_REFRESH;
                    changeHeaderViewByState();
                }

                // Padding is -height + drag/RATIO. For height 60 and a 90px drag it is -60 + 30 =
                // -30, so half the header shows.
                if (state == PULL_To_REFRESH) {
                    // 下拉刷新过程中，实现header跟随手指下拉的效果
                    headerLayout.setPadding(0, -1 * headerHeight + (movedY - touchStartY)
                            / RATIO, 0, 0);

                }

                // Past the threshold the padding turns positive, so the header stretches below its
                // contents as the finger keeps going.
                if (state == RELEASE_To_REFRESH) {
                    // 放开刷新过程中，实现header跟随手指下拉的效果
                    headerLayout.setPadding(0, (movedY - touchStartY) / RATIO - headerHeight,
                            0, 0);

                }

                if (isHeaderMoved) {
                    // header跟随手指移动时，直接消费该事件
                    isHeaderMoved = false;
                    return true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                if (getScrollY() == 0 && !isTouchTracking) {
                    isTouchTracking = true;
                    touchStartY = (int) event.getY();
                    CrashHandler.log(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Recorded before the transitions below. Any gesture that left DONE then consumes
                // UP instead of passing it to the grid.
                boolean wasDone = state == DONE;

                // A release short of the threshold just closes the header.
                if (state == PULL_To_REFRESH) {
                    // 下拉刷新状态
                    state = DONE;
                    changeHeaderViewByState();
                    CrashHandler.log(TAG, "由下拉刷新状态，到done状态");
                }
                // Only a release past the threshold starts a refresh. The header stays pinned open
                // in LOADING until onRefreshComplete.
                if (state == RELEASE_To_REFRESH) {
                    // 松开刷新状态
                    state = LOADING;
                    changeHeaderViewByState();
                    onRefresh();
                    CrashHandler.log(TAG, "由松开刷新状态，到done状态");
                }

                // 重置为未滑动状态
                isTouchTracking = false;

                // 重置箭头翻转状态
                arrowFlipPending = false;

                // The gesture drove the header, so UP is consumed.
                if (!wasDone) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull starts no refresh: the header closes unless one is running, and
                // the next gesture records its own start.
                if (state != LOADING) {
                    state = DONE;
                    changeHeaderViewByState();
                }
                isTouchTracking = false;
                arrowFlipPending = false;
                break;
            default:
                break;
        }

        return superResult;
    }

    /**
     * Only LOADING and DONE set the padding here. During PULL_To_REFRESH and RELEASE_To_REFRESH
     * the padding follows the finger in onTouchEvent.
     */
    private void changeHeaderViewByState() {
        switch (this.state) {
            case RELEASE_To_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                // Clearing first lets the flip restart from the start even if a previous rotation
                // is still held by fillAfter.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnimation);
                tipsText.setText(releaseLabel);
                CrashHandler.log(TAG, "当前状态，松开刷新");
                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // 是有RELEASE_To_REFRESH状态转变来的
                if (arrowFlipPending) {
                    arrowFlipPending = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDownAnimation);
                    tipsText.setText(pullDownLabel);
                } else {
                    tipsText.setText(pullDownLabel);
                }
                CrashHandler.log(TAG, "当前状态，下拉刷新");
                break;
            case LOADING:
                // Zero padding shows the header at its natural height while the refresh runs.
                headerLayout.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText(getResources().getString(
                        R.string.cube_ptr_refreshing));
                CrashHandler.log(TAG, "当前状态,正在刷新...");

                break;
            case DONE:
                headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                // Restores the arrow image after LOADING hid the arrow.
                arrowImage.setImageResource(R.drawable.head_arrow);
                tipsText.setText(pullDownLabel);
                CrashHandler.log(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * 测算headerview宽高
     *
     * @param view
     */
    private void measureView(View view) {
        // A header inflated without a parent has no layout params, so match-parent width and
        // wrap-content height are assumed.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED with size 0. A fixed layout width is therefore
        // measured exactly, and match-parent or wrap-content is left unconstrained.
        int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        int measureHeight;
        // A fixed height is measured exactly; otherwise UNSPECIFIED lets the header take its
        // content height.
        if (height > 0) {
            measureHeight = View.MeasureSpec.makeMeasureSpec(height,
                    View.MeasureSpec.EXACTLY);
        } else {
            measureHeight = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, measureHeight);
    }


    private void onRefresh() {
        isRefreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Closes the header after a refresh, so the next pull can start another. */
    public void onRefreshComplete() {
        isRefreshing = false;
        // Works from any state; DONE restores the hiding padding and the arrow.
        state = DONE;
        changeHeaderViewByState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (lastItemVisibleListener != null) {
            // 判断是否已滑到最后一项附近
            isLastItemVisible = totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        }

        if (proxyScrollListener != null) {
            proxyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动且最后一项可见时，回调事件
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleListener != null
                && isLastItemVisible
                && view.getFirstVisiblePosition() != 0) {
            lastItemVisibleListener.onLastItemVisible();
        }

        if (proxyScrollListener != null) {
            proxyScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /** Turns pulling on: a release past the header's height calls the listener. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        // Passing null turns pulling off again.
        isPullEnabled = listener != null;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    public void setOnProxyScrollListener(OnProxyScrollListener listener) {
        proxyScrollListener = listener;
    }

    public void setOnScrollOrientionListener(OnScrollOrientionListener listener) {
        scrollOrientationListener = listener;
    }

    public interface OnLastItemVisibleListener {
        public abstract void onLastItemVisible();
    }

    public interface OnProxyScrollListener {
        public abstract void onScroll(AbsListView view,
                                      int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public abstract void onScrollStateChanged(AbsListView view,
                                                  int scrollState);
    }

    public interface OnRefreshListener {
        public abstract void onRefresh();
    }

    public interface OnScrollOrientionListener {
        void onScrollToDown(int distance);

        void onScrollToUp(int distance);
    }

}
