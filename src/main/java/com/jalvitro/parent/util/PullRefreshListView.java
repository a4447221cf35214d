/*
 * ListView with a pull-down refresh header and a load-more footer, both driven by the single field
 * refreshState. onTouchEvent moves the header between done, pull-to-refresh and release-to-refresh
 * as the finger drags from the top row. Releasing in the last of these states calls
 * startRefreshing, which notifies the PullRefreshListener. Load-more starts in loadMore, either
 * when called directly or when a scroll ends on the last row. The owner must call
 * onRefreshComplete or onLoadMoreComplete to return to done, and until then new pulls and loads
 * are ignored. The header moves by its top padding, animated by a Scroller that computeScroll
 * applies.
 */
package com.jalvitro.parent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvitro.parent.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private ImageView arrowImageView;
	private ProgressBar headerProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	/**
	 * Natural header height from measureView; a top padding of minus this value hides the header,
	 * and drag distances are compared against it.
	 */
	private int headerHeight;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * Y where the current pull began; drag distance is measured from this point and halved.
	 */
	private int startY;
	
	/**
	 * True once a touch sequence has started at the top row and may drag the header; cleared on
	 * release.
	 */
	private boolean pulling;

	private RelativeLayout footerView;

	private ProgressBar footerProgressBar;
	private TextView footerPromptTextView;
	private int footerHeight;

	private PullRefreshListener refreshListener;

	/**
	 * Both start false, so pulling and loading more stay off until setCanRefresh and
	 * setCanLoadMore enable them.
	 */
	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean autoLoadMore = true;

	/**
	 * Has the same value as stateRefreshing; onTouchEvent and the completion methods use this
	 * name, while updateHeader's switch uses the public one.
	 */
	private final int stateHeadRefreshing = 2;
	// 初始状态为 stateDone
	private int refreshState = 3;

	private final int stateReleaseToRefresh = 0;
	private final int statePullToRefresh = 1;
	public final int stateRefreshing = 2;
	private final int stateDone = 3;
	private final int stateReturning = 4;
	private final int stateLoadingMore = 5;

	private LinearLayout headerView;

	private final int scrollDuration = 400;
	private Scroller scroller;

	/**
	 * Set on reaching release-to-refresh, so dragging back to pull-to-refresh plays the arrow's
	 * flip-down animation once.
	 */
	private boolean isFlipped;

	private ScrollStateListener scrollStateListener;

	private int firstVisibleItem;

	/**
	 * Zero means not yet recorded; it is cleared on release and taken from the first move when no
	 * down event set it.
	 */
	private int lastTouchY;

	/**
	 * "up" when the release point is above the first recorded point of the gesture;
	 * onScrollStateChanged needs this before it auto-loads.
	 */
	private String scrollDirection = "";

	private TouchListener touchListener;

	public PullRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	@SuppressLint("NewApi")
	private void initView(Context context) {
		// setOverScrollMode needs API level 9.
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		this.setCacheColorHint(0);
		LayoutInflater inflater = LayoutInflater.from(context);
		scroller = new Scroller(context, new DecelerateInterpolator());
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pull_refresh_head, this, false);
		
		headerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		
		tipsTextView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before layout so headerHeight is known for the padding rules
		// below.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();

		addHeaderView(headerView, null, true);
		
		// refreshState is already done here, so this call takes the default branch and hides the
		// header with negative padding.
		updateHeader(false);
		this.setOnScrollListener(this);

		// setFillAfter keeps the arrow at its final angle once each rotation ends.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		refreshState = stateDone;
		canRefresh = false;

		/**
		 * Load more
		 */
		footerView = (RelativeLayout) inflater.inflate(
				R.layout.pull_refresh_load_more, this, false);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		footerPromptTextView = (TextView) footerView
				.findViewById(R.id.prompt_textView);

		// The footer is measured the same way; footerHeight is used to collapse it when load-more
		// is off.
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();

		addFooterView(footerView, null, true);

		updateFooter();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto load-more fires only when scrolling stops, the last gesture moved up, and the last
		// visible row is the last row of the adapter, footer included. scrollDirection is set on
		// every release.
		if (autoLoadMore && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (canLoadMore) {
				if (scrollDirection.equals("up")) {
					if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
						loadMore();
					}
				}
			}
		}
		if (scrollStateListener != null) {
			scrollStateListener.onScrollState(scrollState);
		}
	}

	public void setScrollStateChangedCallback(ScrollStateListener scrollStateListener) {
		this.scrollStateListener = scrollStateListener;
	}

	public interface ScrollStateListener {
		public void onScrollState(int state);
	}

	public void setTouchCallback(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public interface TouchListener {
		public void onTouch();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch();
		}
		// A touch stops any running header animation, so the finger takes over from the current
		// padding.
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		
		if (canRefresh) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only when the header row is the first visible item.
				if (firstVisibleItem == 0 && !pulling) {
					pulling = true;
					startY = (int) event.getY();
				}
				lastTouchY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				if (lastTouchY > event.getY()) {
					scrollDirection = "up";
				} else {
					scrollDirection = "down";
				}
				lastTouchY = 0;
				
				// While a refresh or load-more is running, a release changes nothing.
				if (refreshState != stateHeadRefreshing
						&& refreshState != stateLoadingMore
						&& refreshState != stateReturning) {
					
					// From done, updateHeader(true) animates any leftover padding back to hidden;
					// a pull that stayed under the threshold drops to done and hides the same way.
					if (refreshState == stateDone) {
						updateHeader(true);
						
					}
					if (refreshState == statePullToRefresh) {
						
						refreshState = stateDone;
						updateHeader(true);
						
					}
					
					// Only a release after the threshold was crossed starts a refresh.
					if (refreshState == stateReleaseToRefresh) {
						startRefreshing();
					}
					

				}
				
				pulling = false;
				isFlipped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				
				if (lastTouchY == 0) {
					lastTouchY = (int) event.getY();
				}
				int tempY = (int) event.getY();
				
				
				if (!pulling && firstVisibleItem == 0) {
					pulling = true;
					startY = tempY;
				}
				// The blocks below run one after another on the same event, so a state changed by
				// one block is seen by the next; for example, done becomes pull-to-refresh and the
				// padding is set in the same move.
				if (refreshState != stateHeadRefreshing && pulling
						&& refreshState != stateLoadingMore
						&& refreshState != stateReturning) {
					
					if (refreshState == stateReleaseToRefresh) {
						setSelection(0);
						
						// The drag is halved before comparing with headerHeight; with headerHeight
						// 60, a 150 px drag gives 75, enough for release-to-refresh, and dragging
						// back below 120 px returns to pull-to-refresh.
						if (((tempY - startY) / 2 < headerHeight)
								&& (tempY - startY) > 0) {
							refreshState = statePullToRefresh;
							updateHeader(false);
							
						} else if (tempY - startY <= 0) {
							refreshState = stateDone;
							updateHeader(false);
						}
						
					}
					
					if (refreshState == statePullToRefresh) {
						setSelection(0);
						
						if ((tempY - startY) / 2 >= headerHeight) {
							refreshState = stateReleaseToRefresh;
							isFlipped = true;
							updateHeader(false);
						} else if (tempY - startY <= 0) {
							
							refreshState = stateDone;
							updateHeader(false);
						}
					}
					
					if (refreshState == stateDone) {
						if (tempY - startY > 0) {
							refreshState = statePullToRefresh;
							updateHeader(false);
						}
					}
					
					if (refreshState == statePullToRefresh) {
						// Padding is -headerHeight plus half the drag, so with headerHeight 60 an
						// 80 px drag gives -20 and the header is partly shown.
						headerView.setPadding(
								0,
								-1
										* headerHeight
										+ (tempY - startY)
										/ 2, 0, 0);
					}
					
					if (refreshState == stateReleaseToRefresh) {
						// Past the threshold the padding turns positive; a 150 px drag with
						// headerHeight 60 gives 15, which leaves a gap above the header.
						headerView.setPadding(0, (tempY - startY) / 2
								- headerHeight, 0, 0);
					}
					
				}
				break;
			}
		} else {
			// With pulling disabled, only scrollDirection is tracked, for auto load-more.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (lastTouchY > event.getY()) {
					scrollDirection = "up";
				} else {
					scrollDirection = "down";
				}
				lastTouchY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastTouchY == 0) {
					lastTouchY = (int) event.getY();
				}
				break;
			}
		}
		// The event always reaches ListView as well, so the list keeps scrolling normally.
		return super.onTouchEvent(event);
	}
	/** 
	 * 刷新时状态初始响应
	 * @param justDownLoad 为true时以滚动动画移动头部
	 */
	private void updateHeader(boolean justDownLoad) {
		// Target padding for the animated case: 0 shows the header while refreshing, and
		// -headerHeight hides it otherwise.
		int headerPaddingTop = 0;
		boolean shouldScroll = false;
		switch (refreshState) {
		// The drag states change only the arrow and the text, because onTouchEvent sets their
		// padding itself.
		case stateReleaseToRefresh:
			arrowImageView.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);
			tipsTextView.setText("松开刷新");
			break;
		case statePullToRefresh:
			headerProgressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isFlipped) {
				isFlipped = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;
		// Also matches stateHeadRefreshing, which has the same value.
		case stateRefreshing:
			if (!justDownLoad) {
				headerView.setPadding(0, headerPaddingTop, 0, 0);
			} else {
				
				shouldScroll = true;
			}
			headerProgressBar.setVisibility(View.VISIBLE);
			
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		// Covers done, loading-more and returning.
		default:
			headerPaddingTop = -1 * headerHeight;
			if (!justDownLoad) {
				headerView.setPadding(0, headerPaddingTop, 0, 0);
			} else {
				
				shouldScroll = true;
			}
			headerProgressBar.setVisibility(View.GONE);
			
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow_icon_to_down);
			tipsTextView.setText("下拉刷新");
			break;
		}
		
		// Scrolls from the current padding to the target over scrollDuration, and computeScroll
		// applies each step; releasing at padding 15 into refreshing scrolls by -15 to reach 0.
		if (justDownLoad && shouldScroll) {
			int currentNumber = headerView.getPaddingTop();
			int borderValue = headerPaddingTop;
			int distance = borderValue - currentNumber;
			
			scroller.forceFinished(true);
			
			scroller.startScroll(0, currentNumber, 0, distance, scrollDuration);
			
			
		}
		headerView.invalidate();
	}
	

	/** 
	 * 更新Footer底部
	 */
	private void updateFooter() {

		switch (refreshState) {
		case stateLoadingMore:
			// While more items load, the header is forced to stay hidden.
			headerView.setPadding(0, -headerHeight, 0, 0);
			footerProgressBar.setVisibility(View.VISIBLE);
			footerPromptTextView.setVisibility(View.VISIBLE);
			footerPromptTextView.setText("正在加载...");
			break;
		default:
			if (canLoadMore) {
				footerView.setPadding(0, 0, 0, 0);
				footerProgressBar.setVisibility(View.GONE);
				footerPromptTextView.setVisibility(View.GONE);
			} else {
				// A negative padding equal to the footer height collapses the footer while
				// load-more is off.
				footerView.setPadding(0, -footerHeight, 0, 0);
				footerProgressBar.setVisibility(View.GONE);
			}
			break;
		}

		footerView.invalidate();
	}

	public void setPullRefreshListener(PullRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface PullRefreshListener {
		 void onRefresh();
		 void onLoadMore();
	}
	
	public void onRefreshComplete(Date lastUpdated) {
		if (lastUpdated != null) {
			setRefreshTime(lastUpdated);
		}

		// Ignored unless a head refresh is running; otherwise the header animates back to hidden.
		if (refreshState == stateHeadRefreshing) {
			refreshState = stateDone;
			updateViews(true);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void setRefreshTime(Date lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedTextView.setText("最近更新:"
					+ new SimpleDateFormat("MM-dd HH:mm:ss")
							.format(lastUpdated));
		} else {
			lastUpdatedTextView.setText(null);
		}
	}

	public void onLoadMoreComplete() {
		if (refreshState == stateLoadingMore) {
			refreshState = stateDone;
			updateViews(true);
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// With no parent size, the width is left unconstrained; a positive fixed height is
		// measured exactly, and any other height at its natural size.
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height;
		int tempHeight = layoutParams.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(width, height);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		setRefreshTime(null);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void loadMore() {
		// Acts only from done, so calls made during loading or refreshing are ignored; the footer
		// shows its progress before the listener runs.
		if (canLoadMore && refreshState == stateDone && refreshListener != null) {
			refreshState = stateLoadingMore;
			updateViews(false);
			refreshListener.onLoadMore();
		}
	}
	/** 
	 * 刷新时更新Footer和header
	 * @param justDownload 为true时以滚动动画移动头部
	 */
	private void updateViews(boolean justDownload) {
		updateFooter();
		updateHeader(justDownload);
	}


	/**
	 * 设置刷新状态
	 * @param refreshing 为true时无论当前状态都开始刷新
	 */
	public void setRefreshing(boolean refreshing) {

		// With false a refresh still starts, but only when no refresh or load-more is running.
		if (!refreshing) {
			if (refreshState != stateHeadRefreshing
					&& refreshState != stateLoadingMore
					&& refreshState != stateReturning) {
				startRefreshing();
			}
		} else {
			startRefreshing();
		}
	}
	/** 
	 *	开始刷新
	 */
	private void startRefreshing() {
		// The state is set first so updateHeader takes the refreshing branch and animates to
		// padding 0; then the listener runs and the list jumps to the top.
		refreshState = stateHeadRefreshing;
		updateHeader(true);
		notifyRefresh();
		setSelection(0);
	}

	@Override
	public void computeScroll() {
		// Called during drawing; while the Scroller is active, its current y becomes the header's
		// top padding.
		if (scroller.computeScrollOffset()) {
			headerView.setPadding(0, scroller.getCurrY(), 0, 0);
		}
		super.computeScroll();
	}
	/** 
	 *	是否滚动到底部时自动加载更多
	 * @param autoLoad
	 */
	public void setScrollAutoLoadMore(boolean autoLoad) {
		this.autoLoadMore = autoLoad;
	}
}
