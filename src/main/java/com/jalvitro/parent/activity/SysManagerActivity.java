/*
 * Shows a chat-style list of messages and a full-screen pager for viewing their pictures enlarged.
 * initViews builds the list and requests remote messages with anchor 0; SysMessageLoadCallback
 * receives the remote results. loadLocalMessages reads the local DAOs and either prepends a batch
 * (loadType 1, which also ends a pull refresh) or appends it and scrolls to the end.
 * MessageAdapter draws each message with one of two layouts and a nested ImageGridAdapter for its
 * pictures. showBigPic builds one page per image and scales the overlay in around the given pivot,
 * and hideBigPic scales it back out.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.SystemCommentApi;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.SysMessage;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.db.MessagePicDao;
import com.jalvitro.parent.db.SysMessageDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 系统消息界面，包含消息列表和大图浏览
 * 
 */
public class SysManagerActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener {
	/**
	 * PullRefreshStateListener removes bigPicImage from this root when scrolling starts.
	 */
	ViewGroup rootView; // 根View
	private ImageView messageImage; // 消息图片
	PullRefreshListView messageList; // 消息列表
	MessageAdapter messageAdapter; // 消息列表的适配器
	private Button sendButton; // 发消息按钮
	int userId; // 用户id
	/**
	 * The first entry's createdTime is the anchor for a remote pull refresh, and the last entry's
	 * createdTime is the anchor for the local append after composing a message.
	 */
	ArrayList<SysMessage> messages = new ArrayList<SysMessage>(); // 消息列表
	private ImageLoaderHelper imageLoader; // 图片加载器
	AndroidUtil dimensionUtil = new AndroidUtil();
	private DateUtils timeFormatter = new DateUtils();
	/**
	 * Registered in onActivityResume and unregistered in onActivityPause, so it only receives
	 * broadcasts while the screen is in the foreground.
	 */
	private BroadcastReceiver messageReceiver = new SysMessageReceiver(this); // 消息接收广播

	/**
	 * Passed to PhoneTextUtil.buildEmojiText whenever message content is rendered.
	 */
	Map<String, Integer> emojiMap = new ExpressionData().getExpressionMap(); // 表情的Map

	private BigPicPagerAdapter bigPicAdapter; // 大图浏览的页面适配器
	/**
	 * Set true by showBigPic and cleared at the start of hideBigPic; onBackPressed checks it
	 * together with the overlay's visibility.
	 */
	boolean bigPicShowing = false; // 大图是否正在显示
	/**
	 * Stored by showBigPic; destroyItem uses them for replacement pages, and onBackPressed uses
	 * them for the hide animation.
	 */
	int pivotX, pivotY; // 用来作放大效果的两个动画的中心点
	/**
	 * Updated on each ACTION_DOWN in dispatchTouchEvent, before any child view sees the event.
	 */
	int touchX, touchY; // 记录用户触摸屏幕的点
	/**
	 * While non-null it is attached to rootView; PullRefreshStateListener removes it and sets it
	 * back to null.
	 */
	ImageView bigPicImage; // 用来显示大图的ImageView
	private ViewPager bigPicPager; // 大图浏览的ViewPager
	RadioGroup pageIndicator; // 页签指示器
	View bigPicLayout; // 大图浏览的容器

	@Override
	public void initViews() {
		super.initViews();
		// Inflated by hand rather than by resource id so the root is kept as a ViewGroup that
		// other code can remove children from.
		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_sys_manager, null);
		setContentView(rootView);
		// 初始化头部
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("班级助手团队");
		messageImage = (ImageView) findViewById(R.id.iv_message);
		messageList = (PullRefreshListView) findViewById(R.id.lv_message);
		sendButton = (Button) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);

		messageAdapter = new MessageAdapter();
		messageList.setAdapter(messageAdapter);
		messageList.setPullRefreshListener(this);
		// Only pull-down refresh is enabled; load-more stays off, which is why onLoadMore is
		// empty.
		messageList.setCanRefresh(true);
		messageList.setCanLoadMore(false);
		messageList.setOnItemLongClickListener(new SysMessageLongClickListener(this));
		messageList.setScrollStateChangedCallback(new PullRefreshStateListener(this));

		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();
		
		// Falls back to 0 when no id is saved; this id scopes both DAO queries in
		// loadLocalMessages.
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);

		// Initial fetch uses anchor 0, the same value onRefresh uses when the list is empty.
		loadRemoteMessages(0);
	}

	/**
	 * 即使监听，保存坐标的方法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press position is kept; move and up events leave touchX/touchY unchanged, and
		// every event is still forwarded.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResume() {
		// 注册通知的接收广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.parent.action.sys_msg_received");
		registerReceiver(messageReceiver, filter);
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		// 注销通知的接收广播
		unregisterReceiver(messageReceiver);
		super.onActivityPause();
	}

	/**
	 * 加载远程消息列表
	 */
	void loadRemoteMessages(int messageId) {
		// Sends the app version name, the anchor messageId and a constant 1; the callback receives
		// the same messageId so it can tell which request finished.
		new SystemCommentApi(getApplicationContext()).fetchSystemComments(dimensionUtil.getVersionName((Context) this), messageId, 1, new SysMessageLoadCallback(this, messageId));
	}

	/**
	 * 刷新完成
	 */
	final void finishRefresh() {
		// Closes the pull-refresh header and stamps it with the current time.
		messageList.onRefreshComplete(new Date());
	}

	/**
	 * 加载本地消息
	 */
	void loadLocalMessages(int messageId, int loadType) {
		// loadType is passed to the DAO unchanged; here 1 means a batch to put before the existing
		// entries, and any other value (2 from onActivityResult) means a batch to append.
		ArrayList<SysMessage> list = new SysMessageDao(getApplicationContext()).getMessages(userId, messageId, loadType);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Only type 0 entries get pictures, and they are looked up by user id and
				// createdTime, so pictures are matched to a message by its timestamp.
				if (list.get(i).sysMessageType == 0) {// 如果是日记
					list.get(i).noteImgUrl = new MessagePicDao(getApplicationContext()).getPictures(userId, 0, list.get(i).createdTime);
				}
			}
			// Type 1 inserts the batch ahead of the current entries without scrolling; otherwise
			// the batch is appended and the list jumps to the last row, e.g. 5 existing plus 3 new
			// gives selection 7.
			if (loadType == 1) {
				messages.addAll(0, list);
				messageAdapter.notifyDataSetChanged();
			} else {
				messages.addAll(list);
				messageAdapter.notifyDataSetChanged();
				messageList.setSelection(messages.size() - 1);
			}
		}
		// The refresh header is closed for type 1 even when the batch is empty, so a refresh never
		// stays open on no result.
		if (loadType == 1) {
			finishRefresh();
		}

		LogUtil.log(getClass(), "获取本地消息，数量=" + list.size());
	}

	// /////////// 下面是生命周期模块 ///////////
	@Override
	public void onActivityStart() {
		super.onActivityStart();
		MobclickAgent.onPageStart("SysManagerActivity");
	}

	@Override
	public void onActivityStop() {
		super.onActivityStop();
		MobclickAgent.onPageEnd("SysManagerActivity");
	}

	// /////////// 下面是点击事件监听模块 ///////////
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_send_message:
			// Request code 7; onActivityResult reloads only when the result code is also 7.
			startActivityForResult(new Intent(SysManagerActivity.this, CreateSysMessageActivity.class), 7);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			if (resultCode == 7) {
				// The last entry's createdTime is the anchor for the local load; an empty list
				// uses 0.
				if (messages != null && messages.size() > 0) {
					loadLocalMessages(messages.get(messages.size() - 1).createdTime, 2);
				} else {
					loadLocalMessages(0, 2);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		if (messages != null && messages.size() > 0) {
			// The first entry's createdTime anchors the remote request; 0 is used when nothing is
			// loaded yet.
			loadRemoteMessages(messages.get(0).createdTime);
		} else {
			loadRemoteMessages(0);
		}
	}

	// 上拉加载时运行的方法
	@Override
	public void onLoadMore() {
	}

	// /////////////////////////////////////////////
	// 下面是消息列表适配器 //
	// /////////////////////////////////////////////
	class MessageAdapter extends BaseAdapter {

		private MessageAdapter() {
		}

		@Override
		public int getCount() {
			return messages != null ? messages.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return messages != null ? messages.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns, so that recycled views are only
			// handed back for a position of the same type and the holder cast in getView matches.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Layout 0 is used only for type 0 messages whose sender equals "我"; all other
			// messages, including type 0 from other senders, use layout 1.
			return messages.get(position).sysMessageType == 0 && messages.get(position).from.equals("我") ? 0 : 1;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			TeacherViewHolder teacherViewHolder = null;
			SystemViewHolder systemViewHolder = null;
			int type = getItemViewType(i);
			// New rows store their holder in the tag; recycled rows read it back, relying on the
			// list to pass a view of the same type.
			if (view == null) {
				switch (type) {
				case 0:
					teacherViewHolder = new TeacherViewHolder();
					view = View.inflate(SysManagerActivity.this.getApplicationContext(), R.layout.item_sys_message_teacher, null);
					teacherViewHolder.headerView = (ImageView) view.findViewById(R.id.iv_header);
					teacherViewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
					teacherViewHolder.weekView = (TextView) view.findViewById(R.id.tv_week);
					teacherViewHolder.hoursView = (TextView) view.findViewById(R.id.tv_hours);
					teacherViewHolder.contentView = (TextView) view.findViewById(R.id.tv_contentText);
					teacherViewHolder.picturesGrid = (MyGridView) view.findViewById(R.id.gv_pictures);
					view.setTag(teacherViewHolder);

					break;
				case 1:
					systemViewHolder = new SystemViewHolder();
					view = View.inflate(SysManagerActivity.this.getApplicationContext(), R.layout.item_sys_message_sys, null);
					systemViewHolder.titleView = (TextView) view.findViewById(R.id.tv_);
					systemViewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
					systemViewHolder.hoursView = (TextView) view.findViewById(R.id.tv_hours);
					systemViewHolder.contentView = (TextView) view.findViewById(R.id.tv_contentText);
					systemViewHolder.picturesGrid = (MyGridView) view.findViewById(R.id.gv_pictures);
					view.setTag(systemViewHolder);
					break;
				}
			} else {
				switch (type) {
				case 0:
					teacherViewHolder = (TeacherViewHolder) view.getTag();
					break;
				case 1:
					systemViewHolder = (SystemViewHolder) view.getTag();
					break;
				}
			}
			switch (type) {
			case 0:
				// createdTime is in seconds; the long literal 1000l makes the product a long, e.g.
				// 1500000000 s becomes 1500000000000 ms instead of overflowing int.
				teacherViewHolder.timeView.setText(timeFormatter.formatTime(messages.get(i).createdTime * 1000l, "yyyy.MM.dd"));
				teacherViewHolder.weekView.setText(timeFormatter.getWeekdayName(messages.get(i).createdTime * 1000l));
				teacherViewHolder.hoursView.setText(timeFormatter.formatTime(messages.get(i).createdTime * 1000l, "HH:mm"));

				// Null or empty content hides the text view, so a message with only pictures
				// leaves no blank text line.
				if (messages.get(i).content != null && !messages.get(i).content.equals("")) {
					teacherViewHolder.contentView.setVisibility(View.VISIBLE);
					teacherViewHolder.contentView.setText(PhoneTextUtil.buildEmojiText(getApplicationContext(), messages.get(i).content, emojiMap));
				} else {
					teacherViewHolder.contentView.setVisibility(View.GONE);
				}

				if (messages.get(i).noteImgUrl != null && messages.get(i).noteImgUrl.size() > 0) {
					teacherViewHolder.picturesGrid.setVisibility(View.VISIBLE);
					// A new grid adapter is created on every bind, so a recycled row never shows
					// the previous message's pictures.
					teacherViewHolder.picturesGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), messages.get(i).noteImgUrl));

				} else {
					teacherViewHolder.picturesGrid.setVisibility(View.GONE);
				}
				break;
			case 1:
				// In layout 1 the title is hidden for type 0 messages (those not sent by "我") and
				// shown for every other type.
				if (messages.get(i).sysMessageType == 0) {
					systemViewHolder.titleView.setVisibility(View.GONE);
				} else {
					systemViewHolder.titleView.setVisibility(View.VISIBLE);
				}
				systemViewHolder.timeView.setText(timeFormatter.formatTime(messages.get(i).createdTime * 1000l, "yyyy.MM.dd"));
				systemViewHolder.hoursView.setText(timeFormatter.formatTime(messages.get(i).createdTime * 1000l, "HH:mm"));

				if (messages.get(i).content != null && !messages.get(i).content.equals("")) {
					systemViewHolder.contentView.setVisibility(View.VISIBLE);
					systemViewHolder.contentView.setText(PhoneTextUtil.buildEmojiText(getApplicationContext(), messages.get(i).content, emojiMap));
				} else {
					systemViewHolder.contentView.setVisibility(View.GONE);
				}

				if (messages.get(i).noteImgUrl != null && messages.get(i).noteImgUrl.size() > 0) {
					systemViewHolder.picturesGrid.setVisibility(View.VISIBLE);
					systemViewHolder.picturesGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), messages.get(i).noteImgUrl));

				} else {
					systemViewHolder.picturesGrid.setVisibility(View.GONE);
				}
				break;
			}
			return view;
		}

		private class TeacherViewHolder {
			ImageView headerView;
			TextView timeView;
			TextView weekView;
			TextView hoursView;
			TextView contentView;
			MyGridView picturesGrid;
		}

		private class SystemViewHolder {
			TextView titleView;
			TextView timeView;
			TextView hoursView;
			TextView contentView;
			MyGridView picturesGrid;
		}
	}

	public class ImageGridAdapter extends BaseAdapter {
		private Context context;
		ArrayList<ImageFile> images; // 图片列表
		private int itemSize; // 每个item的大小，包括照片和空白
		final SysManagerActivity activity = SysManagerActivity.this;

		public ImageGridAdapter(Context context, ArrayList<ImageFile> imageList) {
			this.context = context;
			images = imageList;
			// Three square cells per row from the screen width minus 20 px and 152 dp; e.g. a 1080
			// px width at density 3 gives (1080 - 20 - 456) / 3 = 201 px.
			this.itemSize = (getWindowManager().getDefaultDisplay().getWidth() - 20 - dimensionUtil.dpToPx(context, 152.0F)) / 3;
		}

		@Override
		public int getCount() {
			return images != null ? images.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return images != null ? images.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ImageViewHolder imageIconHolder;
			if (view == null) {
				imageIconHolder = new ImageViewHolder();
				view = View.inflate(context, R.layout.noteimgitem, null);
				imageIconHolder.imageView = (ImageView) view.findViewById(R.id.iv_memo_pic);
				view.setTag(imageIconHolder);

			} else {
				imageIconHolder = (ImageViewHolder) view.getTag();
			}

			// Every bind, including a recycled cell, gets fresh square params of itemSize, which
			// override the size set in the item layout.
			imageIconHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(itemSize, itemSize);
			imageIconHolder.imageView.setLayoutParams(imageParams);

			// 加载图片
			if (images.get(i) != null) {
				// A non-empty originalUrl takes precedence and goes to loadLocalImage; otherwise
				// smallUrl goes to loadImage.
				if (images.get(i).originalUrl != null && !images.get(i).originalUrl.equals("")) {
					imageLoader.loadLocalImage(images.get(i).originalUrl, imageIconHolder.imageView, null);
				} else {
					imageLoader.loadImage(images.get(i).smallUrl, imageIconHolder.imageView);
				}
			}

			// Listeners are re-created on each bind so that the click listener holds the current
			// position i.
			imageIconHolder.imageView.setOnTouchListener(new PopupTouchListener(this));
			imageIconHolder.imageView.setOnClickListener(new PopupClickListener(this, i));
			return view;
		}

		public class ImageViewHolder {
			ImageView imageView;
		}
	}

	// /////////////////////////////////////////////
	// 下面是图片适配器 //
	// /////////////////////////////////////////////
	public class BigPicPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images; // 原图路径
		/**
		 * Indexed like images; getCount uses this list, so it must hold one page per image.
		 */
		List<FrameLayout> pageViews; // 页面View容器的列表，每个容器里面有一张大图和一个loading

		public BigPicPagerAdapter(ArrayList<ImageFile> imageList, List<FrameLayout> pageViewList) {
			images = imageList;
			pageViews = pageViewList;
		}

		// 一个页面销毁时，回调这个方法，并创建一个页面并保留在list中
		@Override
		public void destroyItem(ViewGroup container, int position, Object paramObject) {
			// The destroyed page is swapped for a new empty page at the same index, so the count
			// stays equal to the image count; the new page is tagged "loading" and is reloaded in
			// instantiateItem.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createPicPage(pivotX, pivotY));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The image is loaded each time a page is instantiated, from a fixed path prefix plus
			// bigUrl; the callback gets the position to update that page.
			imageLoader.loadBigImage("http://www.school-app.example/bjweb/upload/" + images.get(position).bigUrl, ((ZoomImageView) pageViews.get(position).getChildAt(0)), new PhotoLoadCallback(this, position));
			// The page object itself is returned as the key, so the identity check in
			// isViewFromObject matches it.
			container.addView(pageViews.get(position), 0);
			// 返回最顶层的那个对象
			return pageViews.get(position);
		}

		// 需要返回整个页面的数量，直接就是照片的数量
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	// ////////////////////////
	// 下面的大图浏览部分 //
	// ////////////////////////
	/**
	 * 生成大图浏览并显示
	 * 
	 * @param pivotX
	 *            动画的轴心点X
	 * @param pivotY
	 *            动画的轴心点Y
	 */

	public void showBigPic(int pivotX, int pivotY, ArrayList<ImageFile> imageList, int selectedPosition) {
		// Stored so destroyItem's replacement pages and the hide animation started by
		// onBackPressed use the same point.
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		bigPicShowing = true;
		bigPicLayout = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		pageIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		// 大图浏览的页面容器列表
		List<FrameLayout> pageViewList = new ArrayList<FrameLayout>();
		// 设置动画
		final ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		bigPicLayout.setVisibility(View.VISIBLE);

		// Old dots are cleared so the indicator count matches the new image list.
		pageIndicator.removeAllViews();
		// 根据照片数量生成容器
		for (int i = 0; i < imageList.size(); i++) {
			// 为容器添加一个页签
			pageIndicator.addView(createIndicatorDot());
			// 为容器添加一张大图，一个LOADING
			pageViewList.add(createPicPage(pivotX, pivotY));
		}
		// 给ViewPager设置Adapter
		bigPicAdapter = new BigPicPagerAdapter(imageList, pageViewList);
		bigPicPager.setAdapter(bigPicAdapter);
		bigPicPager.setOnPageChangeListener(new PageChangeListener(this, pageViewList));
		// Called after setAdapter so the pager opens on the selected image rather than on page 0.
		bigPicPager.setCurrentItem(selectedPosition);

		// 设置当前的页签选中
		if (pageIndicator != null && pageIndicator.getChildAt(selectedPosition) != null) {
			((RadioButton) pageIndicator.getChildAt(selectedPosition)).setChecked(true);
		}

		// 判断当前的图片是否已经下载，如果已经下到本地了，就不显示进度条了
		if (((ZoomImageView) (pageViewList.get(selectedPosition).getChildAt(0))).getTag().equals("show")) {
			((ProgressBar) (pageViewList.get(selectedPosition).getChildAt(1))).setVisibility(View.GONE);
		} else {
			((ProgressBar) (pageViewList.get(selectedPosition).getChildAt(1))).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 播放动画并隐藏大图浏览的布局
	 * 
	 * @param pivotX
	 *            动画的轴心点X
	 * @param pivotY
	 *            动画的轴心点Y
	 */
	final void hideBigPic(int pivotX, int pivotY) {
		// Cleared at once, so a second back press during the 500 ms animation falls through to
		// super.onBackPressed.
		bigPicShowing = false;
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		// The layout is set GONE only when the shrink ends, so the animation stays visible while
		// it runs.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				bigPicLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}

		});
	}

	/**
	 * 创建大图浏览的页面指示器
	 * 
	 * 
	 * @return 一个单选按钮
	 */
	private RadioButton createIndicatorDot() {
		// A 10×10 px dot with a 10 px left margin; the background drawable shows the state because
		// the radio button's own drawable is removed below.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 00, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(params);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton); // setup a RadioButton drawable
		radioButton.setButtonDrawable(null);
		return radioButton;
	}

	/**
	 * 创建LOADING、一张大图容器
	 * 
	 * 
	 * @return 一个FrameLayout
	 */
	private FrameLayout createPicPage(int pivotX, int pivotY) {
		// The same centred params object is used for the page and for its progress bar.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout pageView = new FrameLayout(getApplicationContext());
		pageView.setLayoutParams(params);

		// Each image gets a DelayedActionCallback with the pivots and starts tagged "loading"; the
		// progress bar is hidden only once the tag reads "show".
		ZoomImageView bigPic = new ZoomImageView(SysManagerActivity.this, new DelayedActionCallback(this, pivotX, pivotY));
		bigPic.setTag("loading");
		pageView.addView(bigPic);

		ProgressBar loadingBig = new ProgressBar(SysManagerActivity.this);
		// Starts hidden; showBigPic and onPageSelected set its visibility from the image tag.
		loadingBig.setVisibility(View.GONE);
		loadingBig.setLayoutParams(params);
		pageView.addView(loadingBig);

		return pageView;
	}

	/**
	 * 按下返回键时执行播放动画的操作，而不直接关闭对话框
	 */
	@Override
	public void onBackPressed() {
		// Back closes the overlay only while it is visible and flagged as showing; otherwise the
		// default back handling runs.
		if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE && bigPicShowing) {
			hideBigPic(pivotX, pivotY);
		} else {
			super.onBackPressed();
		}
	}

/**
 * Removes the copy bubble when scrolling starts.
 */
static class PullRefreshStateListener implements PullRefreshListView.ScrollStateListener {
    final SysManagerActivity activity;

    PullRefreshStateListener(SysManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollState(int scrollState) {
        // On scroll state 1 the bubble is removed and the field cleared, so the next long press
        // starts fresh.
        if (scrollState == 1) {
            if (activity.bigPicImage != null) {
                activity.rootView.removeView(activity.bigPicImage);
                activity.bigPicImage = null;
            }
        }
    }
}

/**
 * Keeps the page indicator and the image state in step with the selected picture page.
 */
static class PageChangeListener implements ViewPager.OnPageChangeListener {
    final SysManagerActivity activity;
    /**
     * Each page is a FrameLayout with a ZoomImageView at child 0 and a ProgressBar at child 1.
     * Indicator children follow the same indexes.
     */
    private final List pages;
    PageChangeListener(SysManagerActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    /**
     * Resets the zoom of the newly selected image, then shows or hides its progress bar.
     */
    @Override
    public void onPageSelected(int arg0) {
        ((RadioButton) activity.pageIndicator.getChildAt(arg0)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) pages.get(arg0)).getChildAt(0))
                .resetZoom();
        // The progress bar is hidden only when the image's tag equals "show". Any other tag keeps
        // it visible.
        if (((ZoomImageView) ((FrameLayout) pages.get(arg0))
                .getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) pages.get(arg0))
                    .getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) pages.get(arg0))
                    .getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }
}
}
