/*
 * Shows a private chat thread with one teacher, for the class message passed in the intent.
 * onInitView wires the views and reads two preference values, then loadIntentData builds the
 * student avatar and sends the first history request, whose reply goes to a callback object.
 * loadLocalMessages reads rows from the local DAOs into chatMessages, which ChatAdapter renders as
 * three row kinds with nested audio, picture and auxiliary-text adapters. showBigPicture opens a
 * full-screen pager whose pinch, drag and tap handling shares touch-state fields on the activity.
 * The broadcast receiver is registered on page start and removed on page stop.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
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
import android.widget.RelativeLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.PrivateChatAudioDao;
import com.jalvitro.parent.db.PrivateChatAuxiliaryDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.PrivateChatImageDao;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.api.CommentUserRequest;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.AudioHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.PullRefreshListView;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 班级留言的私聊页 **/
public class PrivateChatActivity extends BaseActivity implements
	View.OnClickListener,PullRefreshListView.PullRefreshListener {
	
	/**
	 * Made visible by refreshEmptyView only when chatMessages is empty, and hidden as soon as it
	 * holds any row.
	 */
	private ImageView noRecordImage;//没有私聊记录
	/**
	 * Backing list for ChatAdapter. Older batches are inserted at the front and newer ones
	 * appended, so index 0 supplies the noteAddTime cursor that onRefresh sends for the next
	 * pull-down.
	 */
	ArrayList<PrivateChat> chatMessages = new ArrayList<PrivateChat>();
	PullRefreshListView messageListView;
	AndroidUtil androidUtil = new AndroidUtil();
	/**
	 * Read from the USER_ID preference with a default of 0. It is the first key passed to every
	 * DAO query and to the history request here.
	 */
	int schoolId;// 学校id
	/**
	 * Read from the LOGIN_NAME preference with a default of an empty string, and sent with each
	 * history request.
	 */
	private String userToken;// 用户token
	private TextView warningText;
	private RelativeLayout warningLayout;

	int studentId;
	int classId;
	ChatAdapter chatAdapter;
	private DateUtils dateUtils = new DateUtils();
	ResourceDownloader resourceDownloader = new ResourceDownloader();
	/**
	 * Circular student avatar built once in loadIntentData. It stays null when the student has no
	 * image name or its local file is missing, and is applied only when a teacher-type row is
	 * first inflated.
	 */
	private Bitmap headBitmap;
	/**
	 * Scratch bitmap reused by every parent-row and URL-row bind. It is set to null before a
	 * download starts so that no decoded avatar is applied on that bind.
	 */
	private Bitmap itemHeadBitmap;
	/**
	 * 40dp converted to pixels. It is computed in onInitView before loadIntentData, which scales
	 * the student avatar with it.
	 */
	private int avatarSize;
	ClassMessageMix classMessage;
	/**
	 * Set after CreatePrivateChatActivity returns result 8. When true, leaving by the back button
	 * or the system back key sets the teacher id as the result code.
	 */
	boolean hasSentMessage=false;
	int unreadCount=0;
	/**
	 * getView compares this with each parent row's noteId and, on a match, appends a notice line
	 * to that row's auxiliary list in memory only; the DAO is not written.
	 */
	int readNoteId=0;// 已通知老师已阅读的留言id，用于私聊页显示已阅读
	private ImageCompressor imageCompressor = new ImageCompressor();
	Map<String, Integer> expressionMap = new ExpressionData().getExpressionMap();// 表情名map
	private ImageLoaderHelper imageLoader;
	PopupHelper popupHelper;
	/**
	 * Text for the dialog shown when replies are disabled. While it is null, tapping send in that
	 * state does nothing.
	 */
	String knowText;
	ImageView previewView;
	Button sendButton;
	/**
	 * Registered in onPageStart and unregistered in onPageStop, so it only receives broadcasts
	 * between those two calls.
	 */
	private BroadcastReceiver chatReceiver = new ChatMessageReceiver(this);
	ViewGroup rootView;// 根布局
	View copyTip;// 复制气泡
	int lastTouchX;
	int lastTouchY;
	
	/**
	 * Row view types. They must stay within 0..2 because getViewTypeCount returns 3, and ListView
	 * recycles views per type index.
	 */
	static final int ITEM_TYPE_PARENT=0;
	static final int ITEM_TYPE_TEACHER=1;
	static final int ITEM_TYPE_URL=2;
	
	private ViewPager bigPicPager;
	RadioGroup bigPicIndicator;
	private ImagePagerAdapter pagerAdapter;
	View bigPicView;
	/**
	 * Coordinates of the latest ACTION_DOWN in activity coordinates, captured in
	 * dispatchTouchEvent before any child sees the event.
	 */
	int touchX;
	int touchY;
	/**
	 * Origin of the big-picture grow animation. Back press shrinks the overlay toward the same
	 * point, and destroyItem passes it to recreated pages.
	 */
	int pivotX;
	int pivotY;
	/**
	 * Baseline image-matrix values per pager page index, captured the first time that page is
	 * touched. The whole map is dropped in hideBigPicture, and single entries are dropped in
	 * destroyItem so they are captured again.
	 */
	SparseArray<float[]> savedMatrices;
	/**
	 * Index of the page shown in the big-picture pager. It selects which baseline in savedMatrices
	 * the zoom listener compares against.
	 */
	int currentPage;
	
	@Override
	public void onInitView() {
		super.onInitView();
		// The inflated root is kept in rootView as well as being set as the content view.
		rootView = (ViewGroup) View.inflate(getApplicationContext(),
			R.layout.activity_private_chat, null);
		setContentView(rootView);
		schoolId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
		userToken = ConfigPrefs.getString(getApplicationContext(), PrefKeys.LOGIN_NAME, "");
		findViewById(R.id.ll_back).setOnClickListener(this);
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		messageListView = (PullRefreshListView) findViewById(R.id.lv_message);
		sendButton = (Button) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		noRecordImage=(ImageView) findViewById(R.id.iv_no_record_student); 
		// The adapter is attached before any data loads, so later notifyDataSetChanged calls from
		// loadLocalMessages update the list.
		chatAdapter = new ChatAdapter();
		messageListView.setAdapter(chatAdapter);
		messageListView.setPullRefreshListener(this);
		// Only pull-down refresh is enabled; onLoadMore is left empty because load-more is
		// switched off.
		messageListView.setCanRefresh(true);
		messageListView.setCanLoadMore(false);
		messageListView.setOnItemLongClickListener(new ChatItemLongClickListener(this));
		messageListView.setScrollStateChangedCallback(new PullRefreshStateListener(this));
		imageLoader = new ImageLoaderHelper(PrivateChatActivity.this);
		imageLoader.initImageLoader();
		// Must run before loadIntentData, which scales and crops the student avatar to this size.
		avatarSize = androidUtil.dpToPx(getApplicationContext(), 40);
		popupHelper = new PopupHelper(PrivateChatActivity.this);
		// Called last because it needs sendButton and avatarSize to be set, and it starts the
		// first history request.
		loadIntentData();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press position is recorded; the event is always passed on unchanged to the
		// normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void loadIntentData(){
		Intent data = getIntent();
		if(data != null){
			// Missing extras default to 0 for the ids and the unread count.
			studentId = data.getIntExtra("sId",0);
			classId = data.getIntExtra("cId", 0);
			unreadCount=data.getIntExtra("unread", 0);
			classMessage=(ClassMessageMix)data.getSerializableExtra("mess");
			if(classMessage!=null){
				// A teacher name that already ends with the suffix is shown as is; any other name
				// has the suffix appended for the title.
				if(classMessage.teacherName.endsWith("老师")){
					((TextView)findViewById(R.id.tv_title)).setText(classMessage.teacherName);
				}else{
					((TextView)findViewById(R.id.tv_title)).setText(classMessage.teacherName+"老师");
				}
				
				// Only the background changes here. The button stays clickable so that onClick can
				// show the explanation dialog instead of opening the compose page.
				if(classMessage.isReply == 1){//不可回复时按钮置灰
					sendButton.setBackgroundResource(R.drawable.bg_btn_green_disable);
				}else{
					sendButton.setBackgroundResource(R.drawable.bg_btn_green_normal);
				}
				
				
			}
		}
		
		// The avatar is built only when the student exists, has a non-blank image name, and the
		// file IMAGE_DIR + name + ".jpg" exists; otherwise headBitmap stays null.
		Student student = new StudentDao(getApplicationContext()).getStudent(schoolId,
			studentId);
		if (student != null && student.studentImg != null 
			&& !student.studentImg.trim().equals("")) {
			File file = new File(AppPaths.IMAGE_DIR
				+ student.studentImg + ".jpg");
			if (file.exists()) {
				headBitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
					+ student.studentImg + ".jpg");
				// Decoded at full size, scaled to an avatarSize square, then cropped to a circle
				// of the same size.
				headBitmap = imageCompressor.scaleBitmap(headBitmap, avatarSize, avatarSize);
				headBitmap = androidUtil.toCircleBitmap(headBitmap, avatarSize);
			}
		}
		// First request uses 0 as the cursor, the same value onRefresh sends when the list is
		// empty, with local loading turned off.
		loadMessages(0, classMessage.teacherId, false);
	}
	
	/** 加载私聊内容 **/	
	void loadMessages(int nid, int tId, final boolean canLoadLocal) {
		// The request carries the app version name along with the ids. Its result goes to a
		// ChatHistoryLoader built with the local-loading flag, the teacher id and the cursor.
		// onRefresh passes a noteAddTime value as the nid argument.
		new CommentUserRequest(getApplicationContext()).requestCommentUser(schoolId, userToken, 
		androidUtil.getVersionName(PrivateChatActivity.this),nid, tId,classId,studentId, new ChatHistoryLoader(this, canLoadLocal,tId,nid));
	}
	
	/** 保存留言的附加信息（签字、阅读情况） **/
	void markNoteRead(ClassMessageMix message) {
		// Existing rows for this note are deleted first, so repeated calls replace the stored set
		// instead of duplicating it. If commentAuxiliary is null, the note ends up with no rows.
		PrivateChatAuxiliaryDao auxiliaryDao = new PrivateChatAuxiliaryDao(
				getApplicationContext());
		auxiliaryDao.deleteAuxiliaries(schoolId, studentId, message.noteId);
		if (message.commentAuxiliary != null) {
			ArrayList<String> strings = new ArrayList<String>();
			// An empty sign type is skipped. The stored order is the sign type first, then each
			// read entry in list order; for example, a sign type with two read entries gives three
			// rows.
			if (message.commentAuxiliary.userSignType != null
					&& !message.commentAuxiliary.userSignType.equals("")) {
				strings.add(message.commentAuxiliary.userSignType);
			}
			if (message.commentAuxiliary.commentRead != null
					&& message.commentAuxiliary.commentRead.size() > 0) {
				for (int i = 0; i < message.commentAuxiliary.commentRead.size(); i++) {
					strings.add(message.commentAuxiliary.commentRead.get(i));
				}
			}
			// Nothing is inserted when both sources are empty, leaving the note with no auxiliary
			// rows.
			if (strings.size() > 0) {
				auxiliaryDao.insertAuxiliaries(schoolId, studentId, message.noteId, strings);
			}
		}
	}
	
	/** 知道了对话框 **/
	private void showKnowDialog(String content) {
		// The dialog is created without content, and the custom view is installed after show() so
		// it replaces the layout AlertDialog puts in place when first shown.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View v = View.inflate(PrivateChatActivity.this, R.layout.dialog_iknow, null);
		TextView contentText = (TextView) v.findViewById(R.id.tv_dialog_content);
		contentText.setText(content);
		// The button's listener holds the dialog so it can dismiss it; a touch outside also
		// cancels it.
		v.findViewById(R.id.tv_iknow).setOnClickListener(new DismissDialogClickListener(this, alertDialog));
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		alertDialog.getWindow().setContentView(v);
	}


	/** 刷新完成 */
	final void onRefreshComplete() {
		// Stamps the refresh time on the list header, then updates the empty-state image from the
		// current list size.
		messageListView.onRefreshComplete(new Date());
		refreshEmptyView();
	}
	
	/** 刷新空视图 */
	private void refreshEmptyView() {
		if (chatMessages != null && chatMessages.size() > 0) {
			noRecordImage.setVisibility(View.GONE);
		} else {
			noRecordImage.setVisibility(View.VISIBLE);
		}
	}
	
	/** 加载本地私聊消息 */
	void loadLocalMessages(int time, int state) {
		// Rows are selected by school, student, class and teacher together with the time cursor
		// and state value passed in.
		ArrayList<PrivateChat> messages = new PrivateChatDao(
		getApplicationContext()).queryPrivateChats(schoolId, studentId,classId,
		classMessage.teacherId, time, state);
		if (messages != null && messages.size() > 0) {
			// Each note's audio and image lists are filled from their own DAOs, keyed by school,
			// note id and student, so the adapters can show them without another request.
			for(int i=0;i<messages.size();i++){
				messages.get(i).noteAudioUrl=new PrivateChatAudioDao(getApplicationContext()).queryAudios(schoolId,messages.get(i).noteId,studentId);
				messages.get(i).noteImgUrl=new PrivateChatImageDao(getApplicationContext()).queryImages(schoolId,messages.get(i).noteId,studentId);
				
			}
			
			// State 1 inserts the batch at the front and keeps the scroll position. Any other
			// state appends and scrolls to the last row; for example, 5 rows plus 2 new rows
			// selects index 6.
			if (state == 1) {
				chatMessages.addAll(0, messages);
				chatAdapter.notifyDataSetChanged();
			} else {
				chatMessages.addAll(messages);
				chatAdapter.notifyDataSetChanged();
				messageListView.setSelection(chatMessages.size() - 1);
			}
		}
		// The pull-down indicator is closed only for state 1; other states do not end a refresh.
		if (state == 1) {
			onRefreshComplete();
		}
		refreshEmptyView();
		LogUtil.log(getClass(), "请求时间=" + time + "获取本地消息，数量="
				+ messages.size());
	}

	@Override
	public void onPageStop() {
		unregisterReceiver(chatReceiver);
		super.onPageStop();
	}

	
	@Override
	public void onPageStart() {
		// The same receiver handles all four actions. Priority 100 ranks it among receivers of
		// ordered broadcasts for these actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.parent.action.chat_received");
		filter.addAction("com.jalvitro.parent.action.parent_send_message");
		filter.addAction("com.jalvitro.parent.action.replayable");
		filter.addAction("com.jalvitro.parent.action.message_sing");
		filter.setPriority(100);
		registerReceiver(chatReceiver, filter);
		super.onPageStart();
	}

	/** 语音动画开始 */
	void startAudioAnimation(ImageView imageview) {
		// Four frames of 300 ms each loop continuously, a 1.2 s cycle, as the background of the
		// given view. AudioPreparedListener uses this for every play mode except 1.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
		animationDrawable.setOneShot(false);
		imageview.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();
	}

	/** 说话动画开始 */
	void startSpeechAnimation(ImageView imageview) {
		// Same looping four-frame, 1.2 s cycle as startAudioAnimation, but with the speech frames.
		// AudioPreparedListener uses it when playMode is 1, the teacher row type.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech1), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech2), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech3), 300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.speech4), 300);
		animationDrawable.setOneShot(false);
		imageview.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();
	}
	/** 打开创建私聊页 */
	private void openCreateChat(){
		// Request code 8 must match the case in onActivityResult. The ids and teacher name let the
		// compose page address the same conversation.
		Intent intagent = new Intent(PrivateChatActivity.this,
			CreatePrivateChatActivity.class);
		intagent.putExtra("sId", studentId);
		intagent.putExtra("cId",classId);
		intagent.putExtra("tId",classMessage.teacherId);
		intagent.putExtra("tName",classMessage.teacherName);
		startActivityForResult(intagent, 8);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 8 with result 8 triggers a reload; other results just pass through to the
		// superclass.
		switch (requestCode) {
		case 8:
			if (resultCode == 8) {
				if (chatMessages != null && chatMessages.size() > 0) {
					// Loads rows newer than the last shown noteAddTime with state 2, so they are
					// appended and the list scrolls to the bottom; an empty list starts from
					// cursor 0.
					loadLocalMessages(
						chatMessages.get(chatMessages.size() - 1).noteAddTime, 2);
				} else {
					loadLocalMessages(0, 2);
				}
				hasSentMessage = true;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onPageResume() {
		super.onPageResume();
		// Page-level analytics start and end are paired in onPageResume and onPagePause under the
		// same page name.
		MobclickAgent.onPageStart("PrivateChatActivity");
	}
	
	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("PrivateChatActivity");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			if (hasSentMessage) {
				// The teacher id is used as the result code, and only when a message was sent in
				// this visit.
				setResult(classMessage.teacherId);
			}
			finish();
			break;
		case R.id.btn_send_message:
			// With replies disabled, no compose page opens; the dialog appears only if knowText
			// has been set.
			if(classMessage.isReply == 1){//不可回复时只弹出提示
				if (knowText != null) {
					showKnowDialog(knowText);
				}
			}else{
				openCreateChat();
			}
			
			break;
		default:
			break;
		}

	}

	class ChatAdapter extends BaseAdapter {
		/**
		 * Kept so that row listeners built with this adapter can reach the activity.
		 */
		final PrivateChatActivity activity = PrivateChatActivity.this;

		@Override
		public int getCount() {
			return chatMessages != null ? chatMessages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return chatMessages != null ? chatMessages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//三种类别
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		//判断类别
		@Override
		public int getItemViewType(int position) {
			// A row whose from equals 我 is given the teacher type. Otherwise messageType 1 gives
			// the parent type and any other value gives the URL type; for example, messageType 2
			// gives a URL row.
			return chatMessages.get(position).from.equals("我")?ITEM_TYPE_TEACHER:
				(chatMessages.get(position).messageType==1?ITEM_TYPE_PARENT:ITEM_TYPE_URL);
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder matching this row's view type is assigned; the other two stay null
			// for this call.
			TeacherHolder teacherHolder = null;
			ParentHolder parentHolder = null;
			UrlHolder urlHolder = null;
			int viewType=getItemViewType(position);
			// ListView hands back recycled views per view type, so the tag of a reused convertView
			// is always the holder class for that type.
			if (convertView == null) {
				switch(viewType) {
				case ITEM_TYPE_PARENT:
					
					parentHolder = new ParentHolder();
					convertView = View.inflate(getApplicationContext(),
						R.layout.item_chat_parent, null);
					parentHolder.headImage = (ImageView) convertView
						.findViewById(R.id.iv_header);
					parentHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
					parentHolder.weekText = (TextView) convertView
						.findViewById(R.id.tv_week);
					parentHolder.hoursText = (TextView) convertView
						.findViewById(R.id.tv_hours);
					parentHolder.relationText = (TextView) convertView
						.findViewById(R.id.tv_relationship);
					parentHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_contentText);
					parentHolder.audioGrid = (MyGridView) convertView
						.findViewById(R.id.gv_audio);
					parentHolder.picGrid = (MyGridView) convertView
						.findViewById(R.id.gv_pictures);
					parentHolder.signButton = (Button) convertView
						.findViewById(R.id.bt_sign);
					parentHolder.otherList = (MyListView) convertView
						.findViewById(R.id.lv_other_message);
					convertView.setTag(parentHolder);
					
					
					break;
				case ITEM_TYPE_TEACHER:
					teacherHolder = new TeacherHolder();
					convertView = View.inflate(getApplicationContext(),
						R.layout.item_chat_teacher, null);
					teacherHolder.headImage = (ImageView) convertView
						.findViewById(R.id.iv_header);
					teacherHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
					teacherHolder.weekText = (TextView) convertView
						.findViewById(R.id.tv_week);
					teacherHolder.hoursText = (TextView) convertView
						.findViewById(R.id.tv_hours);
					teacherHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_contentText);
					teacherHolder.audioGrid = (MyGridView) convertView
						.findViewById(R.id.gv_audio);
					teacherHolder.picGrid = (MyGridView) convertView
						.findViewById(R.id.gv_pictures);
					// The student avatar is set only at inflation. Recycled teacher rows keep it,
					// and later binds do not touch the head image.
					if (headBitmap != null) {
						teacherHolder.headImage
							.setImageBitmap(headBitmap);
					}
					convertView.setTag(teacherHolder);
					
					break;
				case ITEM_TYPE_URL:
					urlHolder = new UrlHolder();
					convertView = View.inflate(getApplicationContext(),
						R.layout.item_chat_parent_url, null);
					urlHolder.container=(LinearLayout) convertView.findViewById(R.id.notification_list);
					urlHolder.headImage = (ImageView) convertView
						.findViewById(R.id.iv_header);
					urlHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);
					urlHolder.weekText = (TextView) convertView
						.findViewById(R.id.tv_week);
					urlHolder.hoursText = (TextView) convertView
						.findViewById(R.id.tv_hours);
					urlHolder.relationText = (TextView) convertView
						.findViewById(R.id.tv_relationship);
					urlHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_contentText);
					urlHolder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_img);
					urlHolder.shortTitleText = (TextView) convertView
						.findViewById(R.id.tv_shortTitle);
					convertView.setTag(urlHolder);
					
					break;
				}
				
			} else {
				switch(viewType) {
				case ITEM_TYPE_PARENT:
					parentHolder = (ParentHolder) convertView.getTag();
					break;
				case ITEM_TYPE_TEACHER:
					teacherHolder = (TeacherHolder) convertView.getTag();
					break;
				case ITEM_TYPE_URL:
					urlHolder = (UrlHolder) convertView.getTag();
					break;
				}
			}
			
			switch(viewType) {
			case ITEM_TYPE_PARENT:
				// The avatar comes from IMAGE_DIR + headImg + ".jpg", decoded, scaled and cropped
				// to a circle on every bind. If the file is missing, a download is started and
				// itemHeadBitmap is nulled so no decoded bitmap is applied on this bind.
				if (chatMessages.get(position).headImg != null 
					&& !chatMessages.get(position).headImg.trim().equals("")) {
					File f = new File(AppPaths.IMAGE_DIR
						+ chatMessages.get(position).headImg + ".jpg");
					if (f.exists()) {
						itemHeadBitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
							+ chatMessages.get(position).headImg + ".jpg");
						itemHeadBitmap = imageCompressor.scaleBitmap(itemHeadBitmap, avatarSize, avatarSize);
						itemHeadBitmap = androidUtil.toCircleBitmap(itemHeadBitmap, avatarSize);
					} else {
						itemHeadBitmap = null;
						new ResourceDownloader().downloadPhoto(
						chatMessages.get(position).headImg,
						new AvatarDownloadLogListener(this));
					}
					
					if (itemHeadBitmap != null) {
						parentHolder.headImage.setImageBitmap(itemHeadBitmap);
					}
				}
		
				// noteAddTime is in seconds. Multiplying by 1000L widens to long first; for
				// example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which int arithmetic
				// would overflow.
				parentHolder.timeText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "yyyy.MM.dd"));
				parentHolder.weekText.setText(dateUtils.getWeekdayName(
					chatMessages.get(position).noteAddTime * 1000L));
				parentHolder.hoursText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "HH:mm"));
				if(chatMessages.get(position).from!=null)
				{
					parentHolder.relationText.setText(chatMessages.get(position).from);
				}
				
				// Empty or null text hides the text view, so no blank bubble is shown for
				// media-only notes.
				if (chatMessages.get(position).noteText != null 
					&& !chatMessages.get(position).noteText.equals("")) {
					parentHolder.contentText.setVisibility(View.VISIBLE);
					parentHolder.contentText.setText(PhoneTextUtil.buildEmojiText(
						getApplicationContext(), chatMessages.get(position).noteText, 
						expressionMap));
				} else {
					parentHolder.contentText.setVisibility(View.GONE);
				}
				if (chatMessages.get(position).noteAudioUrl != null
					&& chatMessages.get(position).noteAudioUrl.size() > 0) {
					parentHolder.audioGrid.setVisibility(View.VISIBLE);
					// A fresh AudioAdapter is created per bind. Its playMode is the row's view
					// type, which selects the styling and the playback animation.
					AudioAdapter audioAdapter = new AudioAdapter(
						getApplicationContext(),
						chatMessages.get(position).noteAudioUrl,viewType);
					parentHolder.audioGrid.setAdapter(audioAdapter);
				} else {
					parentHolder.audioGrid.setVisibility(View.GONE);
				}
				
				if (chatMessages.get(position).noteImgUrl != null
					&& chatMessages.get(position).noteImgUrl.size() > 0) {
					parentHolder.picGrid.setVisibility(View.VISIBLE);
					ImageAdapter pictureAdapter = new ImageAdapter(
						getApplicationContext(),
						chatMessages.get(position).noteImgUrl);
					parentHolder.picGrid.setAdapter(pictureAdapter);
				} else {
					parentHolder.picGrid.setVisibility(View.GONE);
				}
				
				// A signature button appears only when isSignature is 1. Enabled state and text
				// are set in both branches because the recycled button may carry the opposite
				// state from another row.
				if (chatMessages.get(position).isSignature == 1) {// 需要签字
					parentHolder.signButton.setVisibility(View.VISIBLE);
					if (chatMessages.get(position).signType == 0) {// 家长未签字
						// remindSignature 2 selects the alternate background for an unsigned note;
						// any other value uses the normal one.
						if (chatMessages.get(position).remindSignature == 2) {
							parentHolder.signButton
								.setBackgroundResource(R.drawable.bg_btn_sign1);
						} else {
							parentHolder.signButton
								.setBackgroundResource(R.drawable.bg_btn_sign);
						}
						parentHolder.signButton.setEnabled(true);
						parentHolder.signButton.setText("点击签字");
						// The listener captures this row's position so the click acts on the
						// matching message.
						parentHolder.signButton
							.setOnClickListener(new SignClickListener(this, position));
					} else {
						parentHolder.signButton.setEnabled(false);
						parentHolder.signButton.setText("家长已签字");
					}
				} else {
					parentHolder.signButton.setVisibility(View.GONE);
				}
				// Auxiliary lines are read from the database on every bind; they are the same rows
				// markNoteRead writes for this note.
				PrivateChatAuxiliaryDao auxiliaryDao = new PrivateChatAuxiliaryDao(
					getApplicationContext());
				ArrayList<String> auxiliaries = auxiliaryDao.queryAuxiliaries(schoolId,
					studentId, chatMessages.get(position).noteId);
				
				if(readNoteId==chatMessages.get(position).noteId){//已通知老师阅读的留言
					auxiliaries.add("已通知老师您已阅读此消息");
				}
				if (auxiliaries.size() > 0) {
					parentHolder.otherList.setVisibility(View.VISIBLE);
					AuxiliaryAdapter auxiliaryAdapter = new AuxiliaryAdapter(
						auxiliaries);
					parentHolder.otherList.setAdapter(auxiliaryAdapter);
				} else {
					parentHolder.otherList.setVisibility(View.GONE);
				}
				break;
				
			case ITEM_TYPE_TEACHER:
				// Teacher-type rows bind only time, text, audio and pictures. They have no
				// relation label, signature button or auxiliary list, and the avatar is not
				// rebound.
				teacherHolder.timeText.setText(dateUtils.formatTime(
						chatMessages.get(position).noteAddTime * 1000L, "yyyy.MM.dd"));
					teacherHolder.weekText.setText(dateUtils.getWeekdayName(
						chatMessages.get(position).noteAddTime * 1000L));
					teacherHolder.hoursText.setText(dateUtils.formatTime(
						chatMessages.get(position).noteAddTime * 1000L, "HH:mm"));
					if (chatMessages.get(position).noteText != null &&
						!chatMessages.get(position).noteText.equals("")) {
						teacherHolder.contentText.setVisibility(View.VISIBLE);
						teacherHolder.contentText
							.setText(PhoneTextUtil.buildEmojiText(
								getApplicationContext(), chatMessages.get(position).noteText, 
								expressionMap));
					} else {
						teacherHolder.contentText.setVisibility(View.GONE);
					}
					if (chatMessages.get(position).noteAudioUrl != null 
						&& chatMessages.get(position).noteAudioUrl.size() > 0) {
						teacherHolder.audioGrid.setVisibility(View.VISIBLE);
						AudioAdapter audioAdapter = new AudioAdapter(
							getApplicationContext(),
							chatMessages.get(position).noteAudioUrl,viewType);
						teacherHolder.audioGrid.setAdapter(audioAdapter);
					} else {
						teacherHolder.audioGrid.setVisibility(View.GONE);
					}
					
					if (chatMessages.get(position).noteImgUrl != null && 
						chatMessages.get(position).noteImgUrl.size() > 0) {
						teacherHolder.picGrid.setVisibility(View.VISIBLE);
						ImageAdapter imageAdapter = new ImageAdapter(
							getApplicationContext(),
							chatMessages.get(position).noteImgUrl);
						teacherHolder.picGrid.setAdapter(imageAdapter);
					} else {
						teacherHolder.picGrid.setVisibility(View.GONE);
					}
				
				break;
			case ITEM_TYPE_URL:
				// Same local-file-or-download avatar scheme as parent rows, but with a different
				// download listener.
				if (chatMessages.get(position).headImg != null 
					&& !chatMessages.get(position).headImg.trim().equals("")) {
					File f = new File(AppPaths.IMAGE_DIR
						+ chatMessages.get(position).headImg + ".jpg");
					if (f.exists()) {
						itemHeadBitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
							+ chatMessages.get(position).headImg + ".jpg");
						itemHeadBitmap = imageCompressor.scaleBitmap(itemHeadBitmap, avatarSize, avatarSize);
						itemHeadBitmap = androidUtil.toCircleBitmap(itemHeadBitmap, avatarSize);
					} else {
						itemHeadBitmap = null;
						new ResourceDownloader().downloadPhoto(
							chatMessages.get(position).headImg,
							new AvatarDownloadListener(this));
					}
					if (itemHeadBitmap != null) {
						urlHolder.headImage.setImageBitmap(itemHeadBitmap);
					}
				}

				urlHolder.timeText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L,"yyyy.MM.dd"));
				urlHolder.weekText.setText(dateUtils.getWeekdayName(
					chatMessages.get(position).noteAddTime * 1000L));
				urlHolder.hoursText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "HH:mm"));
				
				if(chatMessages.get(position).from!=null)
				{
					urlHolder.relationText.setText(chatMessages.get(position).from);
				}
				
				// A title that is null, empty or a single space counts as missing and hides the
				// content text.
				if (chatMessages.get(position).title != null 
					&& !chatMessages.get(position).title.equals("")
					&& !chatMessages.get(position).title.equals(" ")) {
					urlHolder.contentText.setVisibility(View.VISIBLE);
					urlHolder.contentText
						.setText(chatMessages.get(position).title);
				} else {
					urlHolder.contentText.setVisibility(View.GONE);
				}



				// The cover image loads through loadBigImage; a missing img shows the default
				// background so a recycled row never keeps another row's picture.
				if (chatMessages.get(position).img != null
					&& !chatMessages.get(position).img.equals("")) {
					imageLoader.loadBigImage(chatMessages.get(position).img, 
						urlHolder.imageView, null);
				} else {
					urlHolder.imageView
						.setImageResource(R.drawable.default_bg);
				}
				// The short title falls back to the title under the same missing-title rule, and
				// is otherwise cleared so no stale text remains after recycling.
				if (chatMessages.get(position).shortTitle != null
					&& !chatMessages.get(position).shortTitle.equals("")) {
					urlHolder.shortTitleText
						.setText(chatMessages.get(position).shortTitle);
				} else {
					if (chatMessages.get(position).title != null &&
						!chatMessages.get(position).title.equals("")
						&& !chatMessages.get(position).title.equals(" ")) {
						urlHolder.shortTitleText
							.setText(chatMessages.get(position).title);
					} else {
						urlHolder.shortTitleText.setText("");
					}

				}
				
				// The listener carries the position so the tap acts on this row's message.
				urlHolder.container.setOnClickListener(new OpenUrlClickListener(this, position));
				
				break;
			}
				
			return convertView;
		}

		/**
		 * Caches the views found once at inflation so later binds of the same row type skip
		 * findViewById.
		 */
		class ParentHolder {
			ImageView headImage;
			TextView timeText;
			TextView weekText;
			TextView hoursText;
			TextView relationText;
			TextView contentText;
			MyGridView audioGrid;
			MyGridView picGrid;
			Button signButton;
			MyListView otherList;

		}

		class TeacherHolder {
			ImageView headImage;
			TextView timeText;
			TextView weekText;
			TextView hoursText;
			TextView contentText;
			MyGridView audioGrid;
			MyGridView picGrid;
		}

		class UrlHolder{
			LinearLayout container;
			ImageView headImage;
			TextView timeText;
			TextView weekText;
			TextView hoursText;
			TextView relationText;
			TextView contentText;
			ImageView imageView;
			TextView shortTitleText;
		}
	}
	
	class AudioAdapter extends BaseAdapter {
		ArrayList<AudioFile> audioFiles;
		private int itemWidth,itemHeight;
		/**
		 * Holds the row view type passed in. Value 1, the teacher type, selects the speech styling
		 * and animation, and any other value selects the audio ones.
		 */
		int playMode;
		final PrivateChatActivity activity = PrivateChatActivity.this;
		public AudioAdapter(Context context, ArrayList<AudioFile> files,int type) {
			audioFiles = files;
			// Three cells share what remains after 20px and 155dp are removed from the screen
			// width. For example, 1080px at density 3 gives (1080 - 20 - 465) / 3 = 198px after
			// integer division.
			itemWidth = (getWindowManager().getDefaultDisplay().getWidth() 
				- 20 - androidUtil.dpToPx(context, 155)) / 3;
			itemHeight = androidUtil.dpToPx(context, 27);
			playMode=type;
		}

		@Override
		public int getCount() {
			return audioFiles != null ? audioFiles.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return audioFiles != null ? audioFiles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AudioViewHolder audioHolder;
			if (convertView == null) {
				audioHolder = new AudioViewHolder();
				convertView = View.inflate(getApplicationContext(),
					R.layout.item_audio_chat, null);
				audioHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
				audioHolder.idleIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
				audioHolder.playingIcon = (ImageView) convertView
					.findViewById(R.id.iv_audio_);
				audioHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_audio_time);
				convertView.setTag(audioHolder);
			} else {
				audioHolder = (AudioViewHolder) convertView.getTag();
			}
			// Size and colors are reapplied on every bind because the recycled cell may have come
			// from the other play mode.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			audioHolder.audioLayout.setLayoutParams(layoutParams);
			if(playMode==ITEM_TYPE_TEACHER){
				audioHolder.audioLayout.setBackgroundResource(R.drawable.no_border);
				audioHolder.idleIcon.setBackgroundResource(R.drawable.speech);
				audioHolder.playingIcon.setBackgroundResource(R.drawable.speech);
				audioHolder.timeText.setTextColor(Color.parseColor("#3D7004"));
			}else{
				audioHolder.audioLayout.setBackgroundResource(R.drawable.bg_audio);
				audioHolder.idleIcon.setBackgroundResource(R.drawable.audio);
				audioHolder.playingIcon.setBackgroundResource(R.drawable.audio);
				audioHolder.timeText.setTextColor(Color.parseColor("#B4B2B2"));
			}

			if (audioFiles != null && audioFiles.get(position) != null) {
				audioHolder.timeText.setText(audioFiles.get(position).audioTime + "\"");
			}
			
			// A selected clip starts playing as soon as its cell binds. AudioCompletionListener
			// moves the flag to the next clip and refreshes the adapter, so the clips play one
			// after another.
			if (audioFiles.get(position).isSelected) {
				AudioHelper.getInstance(getApplicationContext()).playAudio(getApplicationContext(), audioFiles
					.get(position).url, new AudioPreparedListener(this, audioHolder), 
					new AudioErrorListener(this, audioHolder), 
					new AudioCompletionListener(this, audioHolder, position),
					new AudioViewResetCallback(this, audioHolder));
			}
			// A tap starts this clip directly through AudioHelper with its own listener set; it
			// does not change the isSelected flags.
			audioHolder.audioLayout.setOnClickListener(new AudioPlayClickListener(this, position, audioHolder));
			
			return convertView;
		}

		public class AudioViewHolder {
			RelativeLayout audioLayout;
			ImageView idleIcon;
			ImageView playingIcon;
			TextView timeText;
		}
	}
	
	class ImageAdapter extends BaseAdapter {
		ArrayList<ImageFile> images;
		private Context context;
		private int itemSize;
		final PrivateChatActivity activity = PrivateChatActivity.this;

		public ImageAdapter(Context context, ArrayList<ImageFile> imageFiles) {
			this.context = context;
			images = imageFiles;
			// Square cell size: the screen width minus 20px and 152dp, divided by 3. For example,
			// 1080px at density 3 gives (1080 - 20 - 456) / 3 = 201px.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() 
				- 20 - androidUtil.dpToPx(context, 152)) / 3;
		}

		@Override
		public int getCount() {
			return images != null ? images.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return images != null ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder imageHolder;
			if (convertView == null) {
				imageHolder = new ImageHolder();
				convertView = View.inflate(context, R.layout.noteimgitem, null);
				imageHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_memo_pic);
				convertView.setTag(imageHolder);
			} else {
				imageHolder = (ImageHolder) convertView.getTag();
			}
			imageHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
			imageHolder.imageView.setLayoutParams(layoutParams);
			// A non-empty originalUrl is passed to loadLocalImage; otherwise the smallUrl is
			// loaded through loadImage. A null entry leaves the view as it is.
			if (images.get(position) != null) {
				if (images.get(position).originalUrl != null 
					&& !images.get(position).originalUrl.equals("")) {
					imageLoader.loadLocalImage(images.get(position).originalUrl, imageHolder.imageView, null);
				} else {
					imageLoader.loadImage(images.get(position).smallUrl, imageHolder.imageView);
				}
			}
			
			// Both listeners are set on every bind, so a recycled cell never keeps the position of
			// the image it showed before.
			imageHolder.imageView.setOnTouchListener(new ImageTouchPositionListener(this));
			imageHolder.imageView.setOnClickListener(new ImageClickListener(this, position));
			return convertView;
		}

		class ImageHolder {
			ImageView imageView;
		}
	}
	
	/**
	 * Shows one text row per auxiliary string in list order: the stored sign type first, then read
	 * entries, then any in-memory read notice that getView added.
	 */
	class AuxiliaryAdapter extends BaseAdapter {
		ArrayList<String> items;

		public AuxiliaryAdapter(ArrayList<String> strings) {
			items = strings;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AuxiliaryHolder auxiliaryHolder;
			if (convertView == null) {
				auxiliaryHolder = new AuxiliaryHolder();
				convertView = View.inflate(getApplicationContext(),
					R.layout.item_auxiliary, null);
				auxiliaryHolder.contentText = (TextView) convertView
					.findViewById(R.id.tv_content);
				convertView.setTag(auxiliaryHolder);
			} else {
				auxiliaryHolder = (AuxiliaryHolder) convertView.getTag();
			}
			if (items.get(position) != null) {
				auxiliaryHolder.contentText.setText(items.get(position));
			}
			return convertView;
		}

		class AuxiliaryHolder {
			TextView contentText;
		}
	}

	/** 下拉刷新，加载更早的私聊 **/
	@Override
	public void onRefresh() {
		
		// The front row's noteAddTime is sent as the cursor for older messages; an empty list
		// falls back to 0, as the first load does.
		if (chatMessages != null && chatMessages.size() > 0) {
			loadMessages(chatMessages.get(0).noteAddTime, classMessage.teacherId,false);
		}else{
			loadMessages(0, classMessage.teacherId,false);
			
		}
	}
	
	/**
	 * Left empty because onInitView switches load-more off.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	/** 显示大图 **/
	public void showBigPicture(int x, int y, ArrayList<ImageFile> imageFiles, int index) {
		// The pivot is stored so back press can shrink the overlay toward the same point it grew
		// from.
		pivotX = x;
		pivotY = y;
		bigPicShowing = true;
		bigPicView = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		List<FrameLayout> pageViews = new ArrayList<FrameLayout>();
		// Scales from 0 to full size around the absolute point (x, y) over 500 ms, so the overlay
		// grows out of the given point.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
			Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		scaleAnimation.setDuration(500);
		bigPicView.startAnimation(scaleAnimation);
		bigPicView.setVisibility(View.VISIBLE);
		// Each image gets one indicator dot and one page layout, so the pager page count equals
		// the number of images.
		for (int i = 0; i < imageFiles.size(); i++) {
			bigPicIndicator.addView(createRadioButton());
			pageViews.add(createImageLayout(x,y));
		}
		Matrix matrix = new Matrix();
		pagerAdapter = new ImagePagerAdapter(imageFiles, pageViews);
		bigPicPager.setAdapter(pagerAdapter);
		bigPicPager.setOnPageChangeListener(new ImagePageChangeListener(this, matrix, pageViews, imageFiles));
		// The start page is set before its dot is checked and before currentPage is recorded for
		// the zoom listener.
		bigPicPager.setCurrentItem(index);
		
		if (bigPicIndicator != null && bigPicIndicator.getChildAt(index) != null) {
			((RadioButton)bigPicIndicator.getChildAt(index)).setChecked(true);
		}
		// The long-press save popup reads this URL.
		currentBigUrl = imageFiles.get(index).bigUrl;
		currentPage = index;
		// Each new page's image view is tagged loading in createImageLayout, so the start page's
		// spinner (child 1) is shown unless its tag reads show.
		if (((ImageView)pageViews.get(index).getChildAt(0)).getTag().equals("show")) {
			((ProgressBar)pageViews.get(index).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar)pageViews.get(index).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	final void hideBigPicture(int x, int y) {
		// Clearing the baselines makes the next opened gallery capture fresh ones; the flag is
		// cleared first so later taps and back presses no longer treat the overlay as shown.
		savedMatrices = null;
		bigPicShowing = false;
		// Mirror of the open animation: full size to 0 around (x, y) over 500 ms. The end of the
		// animation goes to BigPicHideListener.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 
			Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		scaleAnimation.setDuration(500);
		bigPicView.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new BigPicHideListener(this));
	}
	
	// 创建大图页码指示点
	private RadioButton createRadioButton() {
		// 10 by 10 pixels with a 10px left margin, in raw pixels, not dp. The button drawable is
		// removed so only the background shows the checked state.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
		layoutParams.setMargins(10, 0, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(layoutParams);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
		radioButton.setButtonDrawable(null);
		return radioButton;
	}
	
	/** ImageView缩放 **/
	float spacing(MotionEvent event) {
		// Distance between the first two pointers; it needs at least two pointers down. For
		// example, (0,0) and (30,40) gives 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	void midPoint(PointF point, MotionEvent event) {
		// Sets the point to the average of the first two pointers; for example, (0,0) and (30,40)
		// gives (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/** 创建ImageView的父局部 **/
	private FrameLayout createImageLayout(int x, int y) {
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(layoutParams);
		final int screenW = getWindowManager().getDefaultDisplay().getWidth();
		// The usable height excludes the status bar and is passed to the zoom listener as the
		// height limit for its clamping.
		final int screenH = getWindowManager().getDefaultDisplay().getHeight()
			- androidUtil.getStatusBarHeight(PrivateChatActivity.this);
		// Each page owns its own matrices, point objects and values array, so zoom state on one
		// page never alters another.
		Matrix matrix = new Matrix();
		final Matrix savedMatrix = new Matrix();
		final PointF point = new PointF();
		final PointF middlePoint = new PointF();
		final float[] values = new float[9];

		ImageView imageView = new ImageView(PrivateChatActivity.this);
		// Starts tagged loading; showBigPicture checks this tag to decide whether the spinner is
		// shown.
		imageView.setTag("loading");
		// The constructor takes x, y, screenH and screenW in the slots named viewWidth,
		// viewHeight, imageHeight and imageWidth. Inside the listener those fields hold the pivot
		// point and the screen size.
		imageView.setOnTouchListener(new ImageZoomTouchListener(this,
			imageView, values, matrix, savedMatrix, point, x, y, screenH, screenW, middlePoint));
		imageView.setOnLongClickListener(new ImageLongClickListener(this, imageView));
		
		// Child order matters: index 0 is the image and index 1 is the progress bar, as
		// showBigPicture and ImageLoadCallback read them by index.
		frameLayout.addView(imageView);
		
		ProgressBar progressBar = new ProgressBar(PrivateChatActivity.this);
		// The spinner starts hidden and is centered with the same layout params as the frame.
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(layoutParams);
		frameLayout.addView(progressBar);
		return frameLayout;
	}

	void showSavePicPopup(String url, Bitmap bitmap) {
		View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		// The save button gets the bitmap currently shown, which may be null, along with the URL;
		// the cancel button only closes the popup.
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new SaveImageClickListener(this, bitmap, url));
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new ClosePopupClickListener(this));
		popupHelper.resetDefaults();
		// The dismiss listener restores full window alpha whichever way the popup closes.
		popupHelper.showAtLocation(view, view, new PopupDismissListener(this));
	}
	
	
	@Override
	public void onBackPressed() {
		// While the gallery is shown, back only shrinks it toward the stored pivot; otherwise the
		// result is set as the back button does and the activity closes.
		if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && bigPicShowing) {
			hideBigPicture(pivotX, pivotY);
		} else {
			if (hasSentMessage) {
				setResult(classMessage.teacherId);
			}
			super.onBackPressed();
		}
	}
	
	/** 大图显示的viewPager适配器 */
	public class ImagePagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		List<FrameLayout> pageViews;
		public ImagePagerAdapter(ArrayList<ImageFile> imageFiles, List<FrameLayout> views) {
			images = imageFiles;
			pageViews = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The destroyed page is replaced in the list by a fresh layout with new listeners and
			// the loading tag, so the page count stays the same and the page rebuilds when shown
			// again.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createImageLayout(pivotX, pivotY));
			// Its baseline matrix is dropped so the next touch on the recreated page captures a
			// new one.
			if (savedMatrices != null && savedMatrices.get(position) != null) {
				savedMatrices.delete(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The big image is loaded into child 0 of the page from a fixed base address plus
			// bigUrl; the callback hides that page's spinner when the bitmap arrives.
			imageLoader.loadBigImage("http://files.example/bjweb/upload/" + images.get(position).bigUrl, (ImageView) pageViews.get(position).getChildAt(0), new ImageLoadCallback(this, position));
			container.addView(pageViews.get(position));
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return pageViews.get(position);
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	// 大图展示的缩放状态和图片
	boolean bigPicShowing = false;
	String currentBigUrl = "";
	/**
	 * 0 = no gesture, 1 = one-finger drag after ACTION_DOWN, 2 = pinch after a second finger lands
	 * more than 10px away; reset to 0 when a secondary finger lifts.
	 */
	int touchMode = 0;
	/**
	 * Finger spacing when the pinch started; each move scales by the new spacing divided by this.
	 */
	float oldDistance = 0f;
	
	/**
	 * Set on every ACTION_DOWN and cleared by a move over 20px or a second finger; the long-click
	 * listener acts only while it is true.
	 */
	boolean canLongPress=true;
	/**
	 * True from ACTION_DOWN until a move, pinch or long press clears it; a release close to the
	 * press point closes the gallery only if it is still true.
	 */
	boolean isTapPending=true;

/**
 * Runs once playback is ready: hides the idle icon, shows the playing icon and starts the speech
 * animation for play mode 1 or the audio animation otherwise.
 */
static class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioPreparedListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.GONE);
        this.viewHolder.playingIcon.setVisibility(View.VISIBLE);

        if (adapterHolderOwner.playMode == 1) {
            adapterHolderOwner.activity.startSpeechAnimation(this.viewHolder.playingIcon);
        } else {
            adapterHolderOwner.activity.startAudioAnimation(this.viewHolder.playingIcon);
        }

    }
}

/**
 * Restores the idle icon on a playback error. Returning true marks the error handled, so
 * MediaPlayer does not go on to call the completion listener.
 */
static class AudioErrorListener implements MediaPlayer.OnErrorListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioErrorListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);
        return true;
    }
}

/**
 * After a clip ends, every clip in the adapter is deselected and the next one is selected, if any.
 * The refresh rebinds the cells, and binding a selected cell starts its playback.
 */
static class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioCompletionListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder, int position) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
        this.position = position;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);

        for (int j = 0; j < adapterHolderOwner.audioFiles.size(); j++) {
            adapterHolderOwner.audioFiles.get(j).isSelected = false;
        }

        // Only a clip that is not last hands on; for example, with three clips, finishing clip 0
        // selects clip 1, while finishing clip 2 selects nothing and skips the refresh.
        if (this.position < adapterHolderOwner.audioFiles.size() - 1) {
            adapterHolderOwner.audioFiles.get(this.position + 1).isSelected = true;
            adapterHolderOwner.notifyDataSetChanged();
        }
    }
}

static class AudioPlayClickListener implements View.OnClickListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioPlayClickListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, int position, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.position = position;
        this.viewHolder = holder;
    }

    @Override
    public void onClick(View view) {
        // Plays this cell's URL through the shared AudioHelper, passing listener objects built
        // from this click listener and the cell's holder.
        AudioHelper.getInstance(adapterHolderOwner.activity.getApplicationContext()).playAudio(adapterHolderOwner.activity.getApplicationContext(), adapterHolderOwner.audioFiles.get(this.position).url, new com.jalvitro.parent.activity.AudioPlayPreparedListener(this, this.viewHolder), new com.jalvitro.parent.activity.PrivateChatAudioErrorListener(this, this.viewHolder), new com.jalvitro.parent.activity.PrivateChatAudioCompletionListener(this, this.viewHolder, this.position), new com.jalvitro.parent.activity.AudioPlayResetCallback(this, this.viewHolder));
    }
}

static class ImageLoadCallback implements ImageLoaderHelper.BitmapCallback {

    private final int position;

    final com.jalvitro.parent.activity.PrivateChatActivity.ImagePagerAdapter adapter;

    ImageLoadCallback(com.jalvitro.parent.activity.PrivateChatActivity.ImagePagerAdapter imagePagerAdapter, int position) {
        this.adapter = imagePagerAdapter;
        this.position = position;
    }

    /**
     * Hides the spinner (child 1) of the page at the stored position once its big bitmap has
     * loaded.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.adapter.pageViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}

/**
 * One listener per gallery page, holding that page's own matrices and points. Gesture mode, tap
 * and long-press flags, and the baseline map live on the activity and are shared by all pages.
 */
static class ImageZoomTouchListener implements View.OnTouchListener {
    final PrivateChatActivity activity;
    private final ImageView imageView;
    private final float[] startValues;
    private final Matrix currentMatrix;
    private final Matrix savedMatrix;
    private final PointF lastPoint;
    private final int viewWidth;
    private final int viewHeight;
    private final int imageHeight;
    private final int imageWidth;
    private final PointF midPoint;

    ImageZoomTouchListener(PrivateChatActivity activity, ImageView imageView, float[] startValues, Matrix currentMatrix, Matrix savedMatrix, PointF lastPoint, int viewWidth, int viewHeight, int imageHeight, int imageWidth, PointF midPoint) {
        this.activity = activity;
        this.imageView = imageView;
        this.startValues = startValues;
        this.currentMatrix = currentMatrix;
        this.savedMatrix = savedMatrix;
        this.lastPoint = lastPoint;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.midPoint = midPoint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs on every event. The method returns false so the view's own touch
        // handling, including the long-click listener, still receives the stream.
        v.performClick();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                // The first touch on a page records the matrix the image has at that moment as the
                // page's baseline for all later scale and edge checks.
                if (activity.savedMatrices == null) {
                    activity.savedMatrices = new SparseArray<float[]>();
                }
                if (activity.savedMatrices.get(activity.currentPage) == null) {
                    float[] matrixValues = new float[9];
                    imageView.getImageMatrix().getValues(matrixValues);
                    activity.savedMatrices.append(activity.currentPage, matrixValues);
                }
                // startValues holds the scale from the last computed move and is all zero before
                // the first one. At or below the baseline the pager may intercept and swipe pages;
                // above it, the pager is blocked so the drag pans the image.
                if (startValues[Matrix.MSCALE_X] <= activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                    imageView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    imageView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                activity.isTapPending = true;
                activity.canLongPress = true;
                // The press point and matrix are saved so each move applies the total offset since
                // the press to the saved matrix, without building up step-by-step drift.
                currentMatrix.set(imageView.getImageMatrix());
                savedMatrix.set(currentMatrix);
                lastPoint.set(event.getX(), event.getY());
                activity.touchMode = 1;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // The view must use the MATRIX scale type for setImageMatrix to take effect during
                // the pinch.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                activity.canLongPress = false;
                activity.isTapPending = false;
                activity.oldDistance = activity.spacing(event);
                // A pinch starts only when the fingers are over 10px apart, which keeps the later
                // division by this spacing away from tiny values; otherwise the mode stays as it
                // was.
                if (activity.oldDistance > 10f) {
                    savedMatrix.set(currentMatrix);
                    activity.midPoint(midPoint, event);
                    activity.touchMode = 2;
                }
                break;
            // 副点松开
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the pinch. An image left smaller than its baseline snaps
                // back to the baseline matrix.
                activity.touchMode = 0;
                if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                    currentMatrix.getValues(startValues);
                    if (startValues[Matrix.MSCALE_X] < activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        currentMatrix.setValues(activity.savedMatrices.get(activity.currentPage));
                        imageView.setImageMatrix(currentMatrix);
                    }
                }
                break;
            // 主移动
            case MotionEvent.ACTION_MOVE:
                // Moving over 20px on either axis from the press point cancels both a pending tap
                // and a long press.
                if (Math.abs(lastPoint.x - event.getX()) > 20 || Math.abs(lastPoint.y - event.getY()) > 20) {
                    activity.canLongPress = false;
                    activity.isTapPending = false;
                }

                currentMatrix.getValues(startValues);

                // Drag panning only happens while the image is zoomed past the baseline; at the
                // baseline the move is left to the pager.
                if (activity.touchMode == 1) {
                    if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        currentMatrix.set(savedMatrix);
                        currentMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);

                        int currentImageWidth = (int) (imageWidth * startValues[Matrix.MSCALE_X]);
                        if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                            float[] matrixValues = activity.savedMatrices.get(activity.currentPage);
                            // The baseline picture width is the screen width minus twice the
                            // baseline left offset, scaled by the zoom ratio. For example, width
                            // 1080, offset 40 and double zoom gives 1000 × 2 = 2000.
                            float maxValueX = imageWidth - matrixValues[Matrix.MTRANS_X] * 2;
                            currentImageWidth = (int) (startValues[Matrix.MSCALE_X] / matrixValues[Matrix.MSCALE_X] * maxValueX);
                        }
                        // Dragging left keeps panning while the right edge (width + offset) is
                        // still past the screen edge, and otherwise lets the pager take the swipe;
                        // dragging right lets the pager in once the left edge has moved right of
                        // 0.
                        if (lastPoint.x > event.getX()) {
                            if (currentImageWidth + startValues[Matrix.MTRANS_X] > imageWidth) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (event.getX() > lastPoint.x) {
                            if (startValues[Matrix.MTRANS_X] > 0) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        imageView.setImageMatrix(currentMatrix);
                    }
                } else if (activity.touchMode == 2) {
                    float newDistance = activity.spacing(event);
                    // The factor is measured against the spacing at pinch start and applied to the
                    // saved matrix around the pinch midpoint, so moves do not compound.
                    float scaleFactor = newDistance / activity.oldDistance;
                    if (newDistance > 10f) {
                        if (newDistance > activity.oldDistance) {
                            // 放大
                            if (startValues[Matrix.MSCALE_X] < 3) {
                                currentMatrix.set(savedMatrix);
                                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                                imageView.setImageMatrix(currentMatrix);
                            }
                        } else {
                            // 缩小
                            if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X] * 0.96) {
                                currentMatrix.set(savedMatrix);
                                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                                imageView.setImageMatrix(currentMatrix);
                            }
                        }
                    }
                }
                break;
            // 主点松开
            case MotionEvent.ACTION_UP:
                // A release within 10px of the press, with the tap still pending, closes the
                // gallery toward the pointX and pointY held in the viewWidth and viewHeight
                // fields.
                if (Math.abs(lastPoint.x - event.getX()) < 10 && Math.abs(lastPoint.y - event.getY()) < 10) {
                    if (activity.bigPicShowing && activity.isTapPending) {
                        activity.hideBigPicture(viewWidth, viewHeight);
                    }
                }

                if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                    currentMatrix.getValues(startValues);
                    // Edge clamping runs only on a zoomed image: the left and top edges may not
                    // sit right of or below their baseline positions.
                    if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        if (startValues[Matrix.MTRANS_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X]) {
                            startValues[Matrix.MTRANS_X] = activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X];
                        }

                        // If the top edge has moved below the baseline top, it goes back to it.
                        if (startValues[Matrix.MTRANS_Y] > activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_Y]) {
                            startValues[Matrix.MTRANS_Y] = activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_Y];
                        }

                        // x
                        float maxValueX = imageWidth - activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X] * 2;
                        // If the right edge ends left of the screen width, the image shifts right
                        // by the gap. For example, width 1080, baseline offset 40, double zoom and
                        // offset -1000 gives 2000 - 1000 = 1000, so the offset becomes -920.
                        int actualImageWidth = (int) ((startValues[Matrix.MSCALE_X] / activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) * maxValueX + startValues[Matrix.MTRANS_X]);
                        if (actualImageWidth < imageWidth) {
                            startValues[Matrix.MTRANS_X] = startValues[Matrix.MTRANS_X] + imageWidth - actualImageWidth;
                        }

                        // y
                        float maxValueY = imageHeight - activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_Y] * 2;
                        int actualImageHeight = (int) ((startValues[Matrix.MSCALE_Y] / activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_Y]) * maxValueY + startValues[Matrix.MTRANS_Y]);
                        // The bottom edge is only pulled back once it rises above 80% of the
                        // usable height; for example, a height of 1800 gives a threshold of
                        // 1440px.
                        if (actualImageHeight < imageHeight * 0.8) {
                            startValues[Matrix.MTRANS_Y] = startValues[Matrix.MTRANS_Y] + imageHeight * (float) 0.8 - actualImageHeight;
                        }

                        currentMatrix.setValues(startValues);
                        imageView.setImageMatrix(currentMatrix);
                    }
                }
                break;
        }

        // Always false, so the view's own touch handling also runs for each event.
        return false;
    }
}

static class ImageLongClickListener implements View.OnLongClickListener {
    final PrivateChatActivity activity;
    private final ImageView imageView;

    ImageLongClickListener(PrivateChatActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public boolean onLongClick(View view) {
        // Acts only while no move or pinch has cancelled the press; it then clears the pending tap
        // so the release does not also close the gallery.
        if (activity.canLongPress) {
            activity.isTapPending = false;
            Bitmap bitmap = null;
            Drawable drawable = imageView.getDrawable();
            // The bitmap comes from a plain BitmapDrawable or from layer 1 of a
            // TransitionDrawable. Any other drawable leaves it null, and saving then falls back to
            // downloading the URL.
            if ((drawable instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if ((drawable instanceof TransitionDrawable)) {
                bitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
            }
            activity.showSavePicPopup(activity.currentBigUrl, bitmap);
            return true;
        }
        return false;
    }
}

static class SaveImageClickListener implements View.OnClickListener {
    final PrivateChatActivity activity;
    private final Bitmap bitmap;
    private final String imageUrl;
    
    SaveImageClickListener(final PrivateChatActivity activity, final Bitmap bitmap, final String imageUrl) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public void onClick(final View view) {
        ToastManager.getInstance().showShortToast(this.activity.getApplicationContext(), "\u6b63\u5728\u4fdd\u5b58\u56fe\u7247...");
        // Without a bitmap, the URL is downloaded into CHAT_IMAGES. With one, it is inserted into
        // MediaStore, and both a null result and a null parsed URI fall back to the same download.
        if (this.bitmap == null) {
            this.activity.resourceDownloader.downloadAndNotify(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
        }
        else {
            final String insertImage = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), this.bitmap, "", "");
            if (insertImage != null) {
                final Uri parse = Uri.parse(insertImage);
                if (parse != null) {
                    // After a successful insert, a media-scan broadcast is sent for the file path
                    // resolved from the returned content URI, followed by the long confirmation
                    // toast.
                    this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + this.activity.androidUtil.getRealPath(this.activity.context, parse))));
                    ToastManager.getInstance().showLongToast(this.activity.getApplicationContext(), "\u4fdd\u5b58\u56fe\u7247\u6210\u529f\uff0c\u60a8\u53ef\u53bb\u56fe\u5e93\u4e2d\u67e5\u770b");
                }
                else {
                    this.activity.resourceDownloader.downloadAndNotify(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
                }
            }
            else {
                this.activity.resourceDownloader.downloadAndNotify(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
            }
        }
        // The popup closes on every path, whether the image was saved directly or a download was
        // started.
        this.activity.popupHelper.dismiss();
    }
} // end class SaveImageClickListener

static class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PrivateChatActivity activity;
    
    PopupDismissListener(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onDismiss() {
        // Sets the activity window alpha back to 1.0 whenever the popup closes, by its buttons or
        // by any other dismissal.
        this.activity.androidUtil.setWindowAlpha(this.activity, 1.0f);
    }
} // end class PopupDismissListener
}
