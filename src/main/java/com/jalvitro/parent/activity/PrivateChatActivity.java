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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 班级留言的私聊页 **/
public class PrivateChatActivity extends BaseActivity implements
	View.OnClickListener,PullRefreshListView.PullRefreshListener {
	
	private ImageView noRecordImage;//没有私聊记录
	ArrayList<PrivateChat> chatMessages = new ArrayList<PrivateChat>();
	PullRefreshListView messageListView;
	AndroidUtil androidUtil = new AndroidUtil();
	int schoolId;// 学校id
	private String userToken;// 用户token
	private TextView warningText;
	private RelativeLayout warningLayout;

	int studentId;
	int classId;
	ChatAdapter chatAdapter;
	private DateUtils dateUtils = new DateUtils();
	ResourceDownloader resourceDownloader = new ResourceDownloader();
	private Bitmap headBitmap;
	private Bitmap itemHeadBitmap;
	private int avatarSize;
	ClassMessageMix classMessage;
	boolean hasSentMessage=false;
	int unreadCount=0;
	int readNoteId=0;// 已通知老师已阅读的留言id，用于私聊页显示已阅读
	private ImageCompressor imageCompressor = new ImageCompressor();
	Map<String, Integer> expressionMap = new ExpressionData().getExpressions();// 表情名map
	private ImageLoaderHelper imageLoader;
	PopupHelper popupHelper;
	String knowText;
	ImageView previewView;
	Button sendButton;
	private BroadcastReceiver chatReceiver = new ChatMessageReceiver(this);
	ViewGroup rootView;// 根布局
	
	/**
	 * Row view types for ChatAdapter. They double as the AudioAdapter style switch, where only
	 * ITEM_TYPE_TEACHER gets the green style.
	 */
	static final int ITEM_TYPE_PARENT=0;
	static final int ITEM_TYPE_TEACHER=1;
	static final int ITEM_TYPE_URL=2;
	
	private ViewPager bigPicPager;
	RadioGroup bigPicIndicator;
	private ImagePagerAdapter pagerAdapter;
	View bigPicView;
	int touchX;
	int touchY;
	int pivotX;
	int pivotY;
	SparseArray<float[]> zoomStates;
	int currentPage;
	
	@Override
	public void onInitView() {
		super.onInitView();
		rootView = (ViewGroup) View.inflate(getApplicationContext(),
			R.layout.activity_private_chat, null);
		setContentView(rootView);
		schoolId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.SCHOOL_ID, 0);
		userToken = ConfigPrefs.getString(getApplicationContext(), PrefKeys.USER_TOKEN, "");
		findViewById(R.id.ll_back).setOnClickListener(this);
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		messageListView = (PullRefreshListView) findViewById(R.id.lv_message);
		sendButton = (Button) findViewById(R.id.btn_send_message);
		sendButton.setOnClickListener(this);
		noRecordImage=(ImageView) findViewById(R.id.iv_no_record_student); 
		chatAdapter = new ChatAdapter();
		messageListView.setAdapter(chatAdapter);
		messageListView.setPullRefreshListener(this);
		messageListView.setCanRefresh(true);
		messageListView.setCanLoadMore(false);
		messageListView.setOnItemLongClickListener(new ChatItemLongClickListener(this));
		messageListView.setScrollStateChangedCallback(new PullRefreshStateListener(this));
		imageLoader = new ImageLoaderHelper(PrivateChatActivity.this);
		imageLoader.initImageLoader();
		// avatarSize must be set before loadIntentData, which scales the student avatar to it.
		avatarSize = androidUtil.dpToPx(getApplicationContext(), 40);
		popupHelper = new PopupHelper(PrivateChatActivity.this);
		loadIntentData();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Reads the student, class and teacher message passed by the caller and loads the first page
	 * of chat. classMessage must be present, since its teacherId is used at the end even when the
	 * extra is missing.
	 */
	private void loadIntentData(){
		Intent data = getIntent();
		if(data != null){
			studentId = data.getIntExtra("sId",0);
			classId = data.getIntExtra("cId", 0);
			unreadCount=data.getIntExtra("unread", 0);
			classMessage=(ClassMessageMix)data.getSerializableExtra("mess");
			if(classMessage!=null){
				// The title always ends in "老师". Names that already end with it are shown
				// unchanged instead of getting it twice.
				if(classMessage.teacherName.endsWith("老师")){
					((TextView)findViewById(R.id.tv_title)).setText(classMessage.teacherName);
				}else{
					((TextView)findViewById(R.id.tv_title)).setText(classMessage.teacherName+"老师");
				}
				
				if(classMessage.isReply == 1){//不可回复时按钮置灰
					sendButton.setBackgroundResource(R.drawable.bg_btn_green_disable);
				}else{
					sendButton.setBackgroundResource(R.drawable.bg_btn_green_normal);
				}
				
				
			}
		}
		
		Student student = new StudentDao(getApplicationContext()).getStudent(schoolId,
			studentId);
		// A missing, blank or not-yet-downloaded student image leaves headBitmap null, and teacher
		// rows then keep the layout's default avatar.
		if (student != null && student.studentImg != null 
			&& !student.studentImg.trim().equals("")) {
			File file = new File(AppPaths.IMAGE_DIR
				+ student.studentImg + ".jpg");
			if (file.exists()) {
				headBitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
					+ student.studentImg + ".jpg");
				headBitmap = imageCompressor.scaleBitmap(headBitmap, avatarSize, avatarSize);
				headBitmap = androidUtil.toCircleBitmap(headBitmap, avatarSize);
			}
		}
		// nid 0 asks for the newest page.
		loadMessages(0, classMessage.teacherId, false);
	}
	
	/** 加载私聊内容 **/	
	private void loadMessages(int nid, int tId, final boolean canLoadLocal) {
		new CommentUserRequest(getApplicationContext()).requestCommentUser(schoolId, userToken, 
		androidUtil.getVersionName(PrivateChatActivity.this),nid, tId,classId,studentId, new ChatHistoryLoader(this, canLoadLocal,tId,nid));
	}
	
	/** 保存留言的附加信息（签字、阅读情况） **/
	private void markNoteRead(ClassMessageMix message) {
		PrivateChatAuxiliaryDao auxiliaryDao = new PrivateChatAuxiliaryDao(
				getApplicationContext());
		// Deleting first means a note whose extras were cleared on the server also loses its old
		// local rows.
		auxiliaryDao.deleteAuxiliaries(schoolId, studentId, message.noteId);
		if (message.commentAuxiliary != null) {
			ArrayList<String> strings = new ArrayList<String>();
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
			if (strings.size() > 0) {
				auxiliaryDao.insertAuxiliaries(schoolId, studentId, message.noteId, strings);
			}
		}
	}
	
	/** 知道了对话框 **/
	private void showKnowDialog(String content) {
		// The custom view is set on the window after show(), so it replaces the dialog's default
		// content.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View v = View.inflate(PrivateChatActivity.this, R.layout.dialog_iknow, null);
		TextView contentText = (TextView) v.findViewById(R.id.tv_dialog_content);
		contentText.setText(content);
		v.findViewById(R.id.tv_iknow).setOnClickListener(new DismissDialogClickListener(this, alertDialog));
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		alertDialog.getWindow().setContentView(v);
	}


	/** 刷新完成 */
	final void onRefreshComplete() {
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
	private void loadLocalMessages(int time, int state) {
		ArrayList<PrivateChat> messages = new PrivateChatDao(
		getApplicationContext()).queryPrivateChats(schoolId, studentId,classId,
		classMessage.teacherId, time, state);
		if (messages != null && messages.size() > 0) {
			for(int i=0;i<messages.size();i++){
				messages.get(i).noteAudioUrl=new PrivateChatAudioDao(getApplicationContext()).queryAudios(schoolId,messages.get(i).noteId,studentId);
				messages.get(i).noteImgUrl=new PrivateChatImageDao(getApplicationContext()).queryImages(schoolId,messages.get(i).noteId,studentId);
				
			}
			
			if (state == 1) {
				chatMessages.addAll(0, messages);
				chatAdapter.notifyDataSetChanged();
			} else {
				chatMessages.addAll(messages);
				chatAdapter.notifyDataSetChanged();
				messageListView.setSelection(chatMessages.size() - 1);
			}
		}
		// Only the pull-to-refresh path has a refresh header to close.
		if (state == 1) {
			onRefreshComplete();
		}
		refreshEmptyView();
		LogUtil.log(getClass(), "请求时间=" + time + "获取本地消息，数量="
				+ messages.size());
	}

	@Override
	public void onPageStop() {
		// Paired with the registration in onPageStart; each start must be matched by exactly one
		// stop.
		unregisterReceiver(chatReceiver);
		super.onPageStop();
	}

	
	@Override
	public void onPageStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvitro.parent.action.chat_received");
		filter.addAction("com.jalvitro.parent.action.parent_send_message");
		filter.addAction("com.jalvitro.parent.action.replayable");
		filter.addAction("com.jalvitro.parent.action.message_sing");
		// Priority matters only for ordered broadcasts, where it lets this page receive them
		// before lower-priority receivers.
		filter.setPriority(100);
		registerReceiver(chatReceiver, filter);
		super.onPageStart();
	}

	/** 语音动画开始 */
	private void startAudioAnimation(ImageView imageview) {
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
	private void startSpeechAnimation(ImageView imageview) {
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
		switch (requestCode) {
		case 8:
			// Result 8 means a message was created. Only messages newer than the last shown one
			// are loaded from the local store (state 2 appends).
			if (resultCode == 8) {
				if (chatMessages != null && chatMessages.size() > 0) {
					loadLocalMessages(
						chatMessages.get(chatMessages.size() - 1).noteAddTime, 2);
				} else {
					loadLocalMessages(0, 2);
				}
				// Makes leaving the page return the teacher id as the result code.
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
		com.c.a.g.a("SplashScreen");
	}
	
	@Override
	public void onPagePause() {
		super.onPagePause();
		com.c.a.g.b("SplashScreen");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			if (hasSentMessage) {
				// The result code is the teacher id itself, not RESULT_OK.
				setResult(classMessage.teacherId);
			}
			finish();
			break;
		case R.id.btn_send_message:
			// isReply 1 means replies are disabled. Without knowText, the tap does nothing.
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
			// Must equal the number of ITEM_TYPE_* constants. ListView requires every
			// getItemViewType result to lie in [0, count), so the constants must stay 0, 1 and 2.
			return 3;
		}
		
		//判断类别
		@Override
		public int getItemViewType(int position) {
			// The row type depends on the message itself: a "from" of "我" picks the teacher
			// layout, otherwise messageType 1 picks the parent layout and any other value the link
			// layout. "from" must be non-null here, or this throws before getView's own null check
			// is reached.
			return chatMessages.get(position).from.equals("我")?ITEM_TYPE_TEACHER:
				(chatMessages.get(position).messageType==1?ITEM_TYPE_PARENT:ITEM_TYPE_URL);
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherHolder teacherHolder = null;
			ParentHolder parentHolder = null;
			UrlHolder urlHolder = null;
			int viewType=getItemViewType(position);
			// A recycled convertView always comes from the same view type, so its tag can be cast
			// to the holder class that matches viewType.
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
					// headBitmap is set once in loadIntentData and never changes afterwards, so it
					// is bound only when the row is inflated, not on every reuse.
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
						new ResourceDownloader().downloadPhoto(
						chatMessages.get(position).headImg,
						new AvatarDownloadLogListener(this));
					}
					
					if (itemHeadBitmap != null) {
						parentHolder.headImage.setImageBitmap(itemHeadBitmap);
					}
				}
		
				// noteAddTime is in seconds. The long multiply avoids int overflow; for example,
				// 1,500,000,000 * 1000 does not fit in an int.
				parentHolder.timeText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "yyyy.MM.dd"));
				parentHolder.weekText.setText(dateUtils.formatWeek(
					chatMessages.get(position).noteAddTime * 1000L));
				parentHolder.hoursText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "HH:mm"));
				if(chatMessages.get(position).from!=null)
				{
					parentHolder.relationText.setText(chatMessages.get(position).from);
				}
				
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
				
				// isSignature 1 means a signature is required, and signType 0 means the parent has
				// not signed yet. remindSignature 2 only changes the button background.
				if (chatMessages.get(position).isSignature == 1) {// 需要签字
					parentHolder.signButton.setVisibility(View.VISIBLE);
					if (chatMessages.get(position).signType == 0) {// 家长未签字
						if (chatMessages.get(position).remindSignature == 2) {
							parentHolder.signButton
								.setBackgroundResource(R.drawable.bg_btn_sign1);
						} else {
							parentHolder.signButton
								.setBackgroundResource(R.drawable.bg_btn_sign);
						}
						parentHolder.signButton.setEnabled(true);
						parentHolder.signButton.setText("点击签字");
						parentHolder.signButton
							.setOnClickListener(new SignClickListener(this, position));
					} else {
						// A recycled button may still hold the click listener of another row.
						// Disabling it keeps that listener from firing on an already signed note.
						parentHolder.signButton.setEnabled(false);
						parentHolder.signButton.setText("家长已签字");
					}
				} else {
					parentHolder.signButton.setVisibility(View.GONE);
				}
				PrivateChatAuxiliaryDao auxiliaryDao = new PrivateChatAuxiliaryDao(
					getApplicationContext());
				ArrayList<String> auxiliaries = auxiliaryDao.queryAuxiliaries(schoolId,
					studentId, chatMessages.get(position).noteId);
				
				// The "already read" notice is added only to the list built for display. It is not
				// written back through auxiliaryDao.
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
				teacherHolder.timeText.setText(dateUtils.formatTime(
						chatMessages.get(position).noteAddTime * 1000L, "yyyy.MM.dd"));
					teacherHolder.weekText.setText(dateUtils.formatWeek(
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
				urlHolder.weekText.setText(dateUtils.formatWeek(
					chatMessages.get(position).noteAddTime * 1000L));
				urlHolder.hoursText.setText(dateUtils.formatTime(
					chatMessages.get(position).noteAddTime * 1000L, "HH:mm"));
				
				if(chatMessages.get(position).from!=null)
				{
					urlHolder.relationText.setText(chatMessages.get(position).from);
				}
				
				// A title of "" or a single space counts as empty. The same rule is used for the
				// shortTitle fallback below.
				if (chatMessages.get(position).title != null 
					&& !chatMessages.get(position).title.equals("")
					&& !chatMessages.get(position).title.equals(" ")) {
					urlHolder.contentText.setVisibility(View.VISIBLE);
					urlHolder.contentText
						.setText(chatMessages.get(position).title);
				} else {
					urlHolder.contentText.setVisibility(View.GONE);
				}



				if (chatMessages.get(position).img != null
					&& !chatMessages.get(position).img.equals("")) {
					imageLoader.loadBigImage(chatMessages.get(position).img, 
						urlHolder.imageView, null);
				} else {
					urlHolder.imageView
						.setImageResource(R.drawable.default_bg);
				}
				// shortTitle is preferred; otherwise the title is used, and if neither is usable
				// the text is cleared so a recycled row shows nothing stale.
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
				
				urlHolder.container.setOnClickListener(new OpenUrlClickListener(this, position));
				
				break;
			}
				
			return convertView;
		}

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
		int viewType;
		public AudioAdapter(Context context, ArrayList<AudioFile> files,int type) {
			audioFiles = files;
			// Each audio cell is one third of the screen width minus 20 px and 155 dp. Example:
			// 1080 px wide at density 3 gives (1080 - 20 - 465) / 3 = 198 px.
			itemWidth = (getWindowManager().getDefaultDisplay().getWidth() 
				- 20 - androidUtil.dpToPx(context, 155)) / 3;
			itemHeight = androidUtil.dpToPx(context, 27);
			viewType=type;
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
			AudioHolder audioHolder;
			if (convertView == null) {
				audioHolder = new AudioHolder();
				convertView = View.inflate(getApplicationContext(),
					R.layout.item_audio_chat, null);
				audioHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
				audioHolder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
				audioHolder.audioIconBack = (ImageView) convertView
					.findViewById(R.id.iv_audio_);
				audioHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_audio_time);
				convertView.setTag(audioHolder);
			} else {
				audioHolder = (AudioHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			audioHolder.audioLayout.setLayoutParams(layoutParams);
			// Rows in the teacher layout get the speech icons and green time text; every other row
			// type gets the audio icons and grey text.
			if(viewType==ITEM_TYPE_TEACHER){
				audioHolder.audioLayout.setBackgroundResource(R.drawable.no_border);
				audioHolder.audioIcon.setBackgroundResource(R.drawable.speech);
				audioHolder.audioIconBack.setBackgroundResource(R.drawable.speech);
				audioHolder.timeText.setTextColor(Color.parseColor("#3D7004"));
			}else{
				audioHolder.audioLayout.setBackgroundResource(R.drawable.bg_audio);
				audioHolder.audioIcon.setBackgroundResource(R.drawable.audio);
				audioHolder.audioIconBack.setBackgroundResource(R.drawable.audio);
				audioHolder.timeText.setTextColor(Color.parseColor("#B4B2B2"));
			}

			if (audioFiles != null && audioFiles.get(position) != null) {
				audioHolder.timeText.setText(audioFiles.get(position).audioTime + "\"");
			}
			
			// Playback starts while the row is being bound whenever the file is flagged
			// isSelected, so setting the flag and refreshing the list is what plays it.
			if (audioFiles.get(position).isSelected) {
				AudioHelper.getInstance(getApplicationContext()).playAudio(getApplicationContext(), audioFiles
					.get(position).url, new AudioPreparedListener(this, audioHolder), 
					new AudioErrorListener(this, audioHolder), 
					new AudioCompletionListener(this, audioHolder, position),
					new AudioViewResetCallback(this, audioHolder));
			}
			audioHolder.audioLayout.setOnClickListener(new AudioPlayClickListener(this, position, audioHolder));
			
			return convertView;
		}

		public class AudioHolder {
			RelativeLayout audioLayout;
			ImageView audioIcon;
			ImageView audioIconBack;
			TextView timeText;
		}
	}
	
	class ImageAdapter extends BaseAdapter {
		ArrayList<ImageFile> images;
		private Context context;
		private int itemSize;

		public ImageAdapter(Context context, ArrayList<ImageFile> imageFiles) {
			this.context = context;
			images = imageFiles;
			// Square thumbnails of one third of the screen width minus 20 px and 152 dp. Example:
			// 1080 px at density 3 gives (1080 - 20 - 456) / 3 = 201 px.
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
			if (images.get(position) != null) {
				// A non-empty originalUrl is loaded as a local image; otherwise the thumbnail is
				// loaded from smallUrl.
				if (images.get(position).originalUrl != null 
					&& !images.get(position).originalUrl.equals("")) {
					imageLoader.loadLocalImage(images.get(position).originalUrl, imageHolder.imageView, null);
				} else {
					imageLoader.loadImage(images.get(position).smallUrl, imageHolder.imageView);
				}
			}
			
			imageHolder.imageView.setOnTouchListener(new ImageTouchPositionListener(this));
			imageHolder.imageView.setOnClickListener(new ImageClickListener(this, position));
			return convertView;
		}

		class ImageHolder {
			ImageView imageView;
		}
	}
	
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
		
		// Pull-to-refresh asks for messages before the oldest one shown, which is at index 0. An
		// empty list asks for the newest page instead.
		if (chatMessages != null && chatMessages.size() > 0) {
			loadMessages(chatMessages.get(0).noteAddTime, classMessage.teacherId,false);
		}else{
			loadMessages(0, classMessage.teacherId,false);
			
		}
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	/** 显示大图 **/
	public void showBigPicture(int x, int y, ArrayList<ImageFile> imageFiles, int index) {
		pivotX = x;
		pivotY = y;
		bigPicShowing = true;
		bigPicView = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		List<FrameLayout> pageViews = new ArrayList<FrameLayout>();
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
			Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		scaleAnimation.setDuration(500);
		bigPicView.startAnimation(scaleAnimation);
		bigPicView.setVisibility(View.VISIBLE);
		// One indicator dot and one page layout per image, so both lists line up by position.
		for (int i = 0; i < imageFiles.size(); i++) {
			bigPicIndicator.addView(createRadioButton());
			pageViews.add(createImageLayout(x,y));
		}
		Matrix matrix = new Matrix();
		pagerAdapter = new ImagePagerAdapter(imageFiles, pageViews);
		bigPicPager.setAdapter(pagerAdapter);
		bigPicPager.setOnPageChangeListener(new ImagePageChangeListener(this, matrix, pageViews, imageFiles));
		bigPicPager.setCurrentItem(index);
		
		if (bigPicIndicator != null && bigPicIndicator.getChildAt(index) != null) {
			((RadioButton)bigPicIndicator.getChildAt(index)).setChecked(true);
		}
		currentImageUrl = imageFiles.get(index).bigUrl;
		currentPage = index;
		// Child 0 is the ImageView and child 1 the ProgressBar, in the order createImageLayout
		// adds them. The tag "show" means the image is already displayed.
		if (((ImageView)((FrameLayout)pageViews.get(index)).getChildAt(0)).getTag().equals("show")) {
			((ProgressBar)((FrameLayout)pageViews.get(index)).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar)((FrameLayout)pageViews.get(index)).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shrinks the pager back toward (x, y) and drops all saved zoom states.
	 */
	final void hideBigPicture(int x, int y) {
		zoomStates = null;
		// This is cleared before the 500 ms animation, so a back press during it takes the normal
		// back path instead of hiding again.
		bigPicShowing = false;
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 
			Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		scaleAnimation.setDuration(500);
		bigPicView.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new HideBigPicListener(this));
	}
	
	// 创建大图页码指示点
	private RadioButton createRadioButton() {
		// Sizes and margins are raw pixels, not dp.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
		layoutParams.setMargins(10, 0, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(layoutParams);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
		radioButton.setButtonDrawable(null);
		return radioButton;
	}
	
	/** ImageView缩放 **/
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Midpoint of the first two pointers; for example, (100, 200) and (300, 400) give (200, 300).
	 * Needs two pointers, like spacing.
	 */
	private void midPoint(PointF point, MotionEvent event) {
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
		// The usable height leaves out the status bar.
		final int screenH = getWindowManager().getDefaultDisplay().getHeight()
			- androidUtil.getStatusBarHeight(PrivateChatActivity.this);
		Matrix matrix = new Matrix();
		final Matrix savedMatrix = new Matrix();
		final PointF point = new PointF();
		final PointF middlePoint = new PointF();
		final float[] values = new float[9];

		ImageView imageView = new ImageView(PrivateChatActivity.this);
		// Starts as "loading"; showBigPicture reads this tag to decide whether to show the
		// ProgressBar.
		imageView.setTag("loading");
		imageView.setOnTouchListener(new ImageZoomTouchListener(this,
			imageView, values, matrix, savedMatrix, point, x, y, screenH, screenW, middlePoint));
		imageView.setOnLongClickListener(new ImageLongClickListener(this, imageView));
		
		// The ImageView must be added before the ProgressBar; both are read back by child index.
		frameLayout.addView(imageView);
		
		ProgressBar progressBar = new ProgressBar(PrivateChatActivity.this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(layoutParams);
		frameLayout.addView(progressBar);
		return frameLayout;
	}

	private void showSavePicPopup(String url, Bitmap bitmap) {
		View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new SaveImageClickListener(this, bitmap, url));
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new ClosePopupClickListener(this));
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(view, view, new PopupDismissListener(this));
	}
	
	
	@Override
	public void onBackPressed() {
		// A visible big-picture pager is closed first. Only when none is showing does back leave
		// the page, returning the teacher id if a message was sent.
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
			// The destroyed page is swapped for a fresh layout, so the next time this position is
			// shown it starts unzoomed, with a view that has no parent yet.
			container.removeView((FrameLayout) pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createImageLayout(pivotX, pivotY));
			if (zoomStates != null && zoomStates.get(position) != null) {
				zoomStates.delete(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time a page is shown, the big image is loaded again into that page's ImageView.
			imageLoader.loadBigImage("http://files.example/bjweb/upload/" + images.get(position).bigUrl, (ImageView) pageViews.get(position).getChildAt(0), new ImageLoadCallback(this, position));
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough.
			return arg0 == arg1;
		}
	}
	
	// 大图展示的缩放状态和图片
	boolean bigPicShowing = false;
	/**
	 * bigPicShowing is true from showBigPicture until hideBigPicture starts.
	 */
	String currentImageUrl = "";
	int zoomMode = 0;
	float zoomSpacing = 0f;
	
	boolean refreshEnabled=true;
	boolean loadMoreEnabled=true;

}
