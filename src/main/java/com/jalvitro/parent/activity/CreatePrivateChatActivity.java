/*
 * Lets the user compose a private message with text, emoji, pictures and recorded voice clips,
 * send it in one request, and store the server's reply in the local database. initView wires the
 * views and reads the ids from the launching intent. Pictures arrive through the add-picture
 * popup, the gallery or the camera and onActivityResult, and go into picList. Voice clips come
 * from touches on the speak icon through startRecording, stopRecording and cancelRecording, and go
 * into audioItems. Both lists feed their adapters, the big-picture viewer and sendMessage, and the
 * sending flag blocks duplicate sends and leaving while a send runs.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.PutCommentRequest;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.choisepic.ImageGridActivity;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyEditText;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.db.PrivateChatAudioDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.PrivateChatImageDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.AudioHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ExpressionPagerAdapter;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and layout-change listener; onClick dispatches on the view id, and
 * onLayoutChange does nothing.
 */
public class CreatePrivateChatActivity
  extends BaseActivity
  implements View.OnLayoutChangeListener, View.OnClickListener
{
  MyListView audioListView;
  PrivateChatAudioPanel audioAdapter;
  private ImageView speakIcon;
  TextView speakText;
  RelativeLayout speakLayout;
  RelativeLayout audioPanelLayout;
  /**
   * Touch point where the big-picture viewer was opened; the viewer scales out from it and back
   * into it, and pages rebuilt in destroyItem reuse it.
   */
  int pivotX;
  int pivotY;
  /**
   * Pictures chosen for the message; new local entries carry isNew and a file path in originalUrl,
   * and the grid adapter, the viewer and sendMessage all read this list.
   */
  ArrayList<ImageFile> picList = new ArrayList();
  /**
   * Voice clips for the message, including the one being recorded; the audio adapter reads this
   * list directly, so every change must be followed by notifyDataSetChanged.
   */
  ArrayList<AudioFile> audioItems = new ArrayList();
  ImageButton toggleButton;
  RelativeLayout expressionPanel;
  RadioGroup expressionIndicator;
  MyEditText contentEdit;
  TextView voiceSwitch;
  private MyGridView picGridView;
  TextView warningText;
  RelativeLayout warningLayout;
  ImageView iv_audio_panel;
  boolean bigPicShowing = false;
  /**
   * Set at the start of sendMessage; while it is true, further sends, the back key and the back
   * view are ignored.
   */
  boolean sending = false;
  boolean recording = false;
  /**
   * Tracks whether the emoji panel is closed, so the toggle button knows which way to switch.
   */
  boolean expressionHidden = true;
  /**
   * Seconds left in the current recording; it starts at 60 and is put back to 60 when a recording
   * stops or is cancelled.
   */
  int recordSeconds = 60;
  /**
   * Reused by saveReply to build the stored row, whose noteId then links the stored images and
   * clips to it.
   */
  private PrivateChat chatMessage = new PrivateChat();
  TipDisplay chatHelper = new TipDisplay();
  AndroidUtil displayUtil = new AndroidUtil();
  private int studentId;
  private int classId;
  private int teacherId;
  private String teacherName;
  PrivateChatImagePanel picGridAdapter;
  private ViewPager bigPicPager;
  RadioGroup bigPicIndicator;
  private PrivateChatImageList bigPicAdapter;
  private RelativeLayout layerLayout;
  private int userId;
  private String userName;
  private ImageLoaderHelper imageLoader;
  PopupHelper photoPopup;
  private Timer recordTimer;
  /**
   * Clip being recorded; startRecording sets it, and stopRecording and cancelRecording dereference
   * it without a null check.
   */
  AudioFile currentAudio;
  /**
   * Bound to this activity; startRecording posts the seconds left as the message's what value.
   */
  @SuppressLint({"HandlerLeak"})
  Handler handler = new CreatePrivateChatHandler(this);
  private ViewPager expressionPager;
  private ViewGroup rootView;
  private Button sendButton;
  View bigPicView;
  
  /**
   * Inflates the layout, reads the stored user id and name (0 and empty if absent), finds and
   * wires every view, then reads the intent. initIntentData must run after setContentView because
   * it writes the title view.
   */
  @Override
  public void initView()
  {
    super.initView();
    this.rootView = ((ViewGroup) View.inflate(this.context, R.layout.activity_create_recoder, null));
    setContentView(this.rootView);
    this.userId = ConfigPrefs.getInt(this.context, PrefKeys.USER_ID, 0);
    this.userName = ConfigPrefs.getString(this.context, PrefKeys.USER_NAME, "");
    findViewById(R.id.ll_back).setOnClickListener(this);
    this.sendButton = ((Button)findViewById(R.id.btn_send));
    this.sendButton.setOnClickListener(this);
    this.toggleButton = ((ImageButton)findViewById(R.id.ib_keyboardOrExpression));
    this.toggleButton.setOnClickListener(this);
    this.expressionPanel = ((RelativeLayout)findViewById(R.id.rl_expression));
    this.expressionPager = ((ViewPager)findViewById(R.id.vp_expression));
    this.expressionIndicator = ((RadioGroup)findViewById(R.id.rg_expression));
    this.contentEdit = ((MyEditText)findViewById(R.id.et_content));
    this.voiceSwitch = ((TextView)findViewById(R.id.tv_voice));
    this.voiceSwitch.setOnClickListener(this);
    this.audioListView = ((MyListView)findViewById(R.id.ll_audios));
    this.picGridView = ((MyGridView)findViewById(R.id.picGrid));
    this.warningLayout = ((RelativeLayout)findViewById(R.id.rl_warning));
    this.warningText = ((TextView)findViewById(R.id.tv_warning));
    this.audioPanelLayout = ((RelativeLayout)findViewById(R.id.rl_audio_panel));
    this.audioPanelLayout.setOnClickListener(this);
    this.iv_audio_panel = ((ImageView)findViewById(R.id.iv_audio_panel));
    this.iv_audio_panel.setOnClickListener(this);
    this.speakLayout = ((RelativeLayout)findViewById(R.id.rl_speak));
    this.speakText = ((TextView)findViewById(R.id.tv_speak));
    this.speakIcon = ((ImageView)findViewById(R.id.iv_speak));
    this.photoPopup = new PopupHelper(this);
    this.imageLoader = new ImageLoaderHelper(this);
    this.imageLoader.initImageLoader();
    this.audioAdapter = new PrivateChatAudioPanel();
    this.audioListView.setAdapter(this.audioAdapter);
    this.layerLayout = ((RelativeLayout)findViewById(R.id.rl_layer));
    this.layerLayout.setOnTouchListener(new NoTouchListener(this));
    // Recording is driven by touch events on the speak icon rather than by clicks.
    this.speakIcon.setOnTouchListener(new VoiceRecordTouchListener(this));
    this.rootView.addOnLayoutChangeListener(this);
    // Touches on the root view and focus changes on the text field get their own listeners, and
    // key events on the field go to a backspace listener.
    this.rootView.setOnTouchListener(new InputClearFocusTouchListener(this));
    this.contentEdit.setOnFocusChangeListener(new InputFocusChangeListener(this));
    this.contentEdit.addTextChangedListener(new DelegatingTextWatcher(new ChatInputTextWatcher(this)));
    this.contentEdit.setOnKeyListener(new BackspaceKeyListener(this));
    initIntentData();
    initPicGrid();
  }
  
  /**
   * Starts analytics tracking for this page, paired with onPageEnd in pauseView, and shows the
   * shared toast popup again if one was showing.
   */
  @Override
  public void resumeView()
  {
    super.resumeView();
    MobclickAgent.onPageStart("CreatePrivateChatActivity");
    if (ToastManager.getInstance().isToastShown()) {
      ToastManager.getInstance().showPopView();
    }
  }
  
  @Override
  public void pauseView()
  {
    super.pauseView();
    MobclickAgent.onPageEnd("CreatePrivateChatActivity");
    if (ToastManager.getInstance().isToastShown()) {
      ToastManager.getInstance().hidePopView();
    }
  }
  
  /**
   * Missing id extras default to 0. The title is set only when tName is present, with a fixed
   * suffix appended unless the name already ends with it.
   */
  private void initIntentData()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      this.studentId = intent.getIntExtra("sId", 0);
      this.classId = intent.getIntExtra("cId", 0);
      this.teacherId = intent.getIntExtra("tId", 0);
      this.teacherName = intent.getStringExtra("tName");
      if (this.teacherName != null) {
        if (this.teacherName.endsWith("老师")) {
          ((TextView)findViewById(R.id.tv_title)).setText(this.teacherName);
        } else {
          ((TextView)findViewById(R.id.tv_title)).setText(this.teacherName + "老师");
        }
      }
    }
  }
  
  /**
   * Builds a looping four-frame animation at 300 ms per frame, so one cycle takes 1.2 s, and
   * starts it on the icon's background. It also schedules a repeating task on the given timer
   * every 100 ms with no initial delay, so cancelling that timer is up to the caller.
   */
  void startSpeakAnimation(ImageView voiceIconView, Timer timer)
  {
    AnimationDrawable voiceAnimation = new AnimationDrawable();
    voiceAnimation.addFrame(getResources().getDrawable(R.drawable.speak1), 300);
    voiceAnimation.addFrame(getResources().getDrawable(R.drawable.speak2), 300);
    voiceAnimation.addFrame(getResources().getDrawable(R.drawable.speak3), 300);
    voiceAnimation.addFrame(getResources().getDrawable(R.drawable.speak4), 300);
    voiceAnimation.setOneShot(false);
    voiceIconView.setBackgroundDrawable(voiceAnimation);
    voiceAnimation.start();
    timer.schedule(new MessageRefreshTask(this), 0L, 100L);
  }
  
  /**
   * Inflates the add-picture menu and attaches a listener to each of its three items, then shows
   * it over the root view with a dismiss listener.
   */
  final void showAddPicPopup()
  {
    View popupView = View.inflate(this.context, R.layout.pop_add_pic, null);
    this.photoPopup.resetDefaults();
    popupView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new ChatMenuCloseClickListener(this));
    popupView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new ChatMenuOpenClickListener(this));
    popupView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new PopupHideClickListener(this));
    this.photoPopup.showAtLocation(popupView, this.rootView, new PopupDismissListener(this));
  }
  
  /**
   * Must run before any result arrives, because onActivityResult calls notifyDataSetChanged on
   * picGridAdapter.
   */
  private void initPicGrid()
  {
    this.picGridAdapter = new PrivateChatImagePanel();
    this.picGridView.setAdapter(this.picGridAdapter);
    this.picGridView.setOnItemClickListener(new EmojiItemClickListener(this));
  }
  
  /**
   * Passes the current picture count as "size" and uses request code 2; onActivityResult appends
   * every path returned under "files".
   */
  final void openImageGrid()
  {
    Intent intent = new Intent();
    intent.setClass(this, ImageGridActivity.class);
    intent.putExtra("size", this.picList.size());
    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    startActivityForResult(intent, 2);
  }
  
  /**
   * Asks the camera to write to a file named after the current time in milliseconds. The name is
   * kept in the static AppConfig.photoFileName because the result intent carries no path, and case
   * 3 of onActivityResult rebuilds the path from it.
   */
  final void openCamera()
  {
    Intent cameraIntent = new Intent();
    cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
    File photoDirectory = new File(AppPaths.photoDirectory);
    // mkdirs also creates any missing parent directories; its return value is not checked.
    if (!photoDirectory.exists()) {
      photoDirectory.mkdirs();
    }
    AppConfig.photoFileName = (System.currentTimeMillis() + ".jpg");
    File photoFile = new File(photoDirectory, AppConfig.photoFileName);
    // "output" is the value of MediaStore.EXTRA_OUTPUT, so the full-size photo is written to this
    // file.
    cameraIntent.putExtra("output", Uri.fromFile(photoFile));
    startActivityForResult(cameraIntent, 3);
  }
  
  /**
   * Request code 2 comes from the gallery and 3 from the camera; other codes fall through with no
   * effect.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    case 2: 
      // A cancelled gallery pick returns null data, and then nothing is added.
      if (data == null) {
        break;
      }
      ArrayList<String> selectedPhotos = data.getStringArrayListExtra("files");
      if ((selectedPhotos != null) && (selectedPhotos.size() > 0))
      {
        for (int i = 0; i < selectedPhotos.size(); i++)
        {
          ImageFile newImage = new ImageFile();
          newImage.isNew = true;
          newImage.originalUrl = selectedPhotos.get(i);
          this.picList.add(newImage);
        }
        this.picGridAdapter.notifyDataSetChanged();
      }
      break;
    case 3: 
      // A camera photo is added only when fewer than 9 pictures are held, the result is OK, a file
      // name was set and the file exists on disk.
      if ((this.picList.size() < 9) && (resultCode == RESULT_OK) && (!AppConfig.photoFileName.equals(""))) {
        if (new File(AppPaths.photoDirectory + AppConfig.photoFileName).exists())
        {
          ImageFile newImage = new ImageFile();
          newImage.isNew = true;
          newImage.originalUrl = (AppPaths.photoDirectory + AppConfig.photoFileName);
          this.picList.add(newImage);
          this.picGridAdapter.notifyDataSetChanged();
        }
      }
      break;
    }
  }
  
  /**
   * Validates the content, packs clip durations into JSON and submits text, pictures and clips in
   * one request.
   */
  private void sendMessage()
  {
    // Guards against double taps. Within this method the flag is cleared only on the empty-content
    // path.
    if (this.sending) {
      return;
    }
    this.sending = true;
    
    this.displayUtil.hideSoftInput(this);
    String messageContent = this.contentEdit.getText().toString().trim();
    // At least one of trimmed text, a picture or a clip is required; otherwise a toast is shown
    // and the flag is cleared so the user can try again.
    if (((messageContent == null) || (messageContent.equals(""))) && ((this.picList == null) || (this.picList.size() < 1)) && ((this.audioItems == null) || (this.audioItems.size() < 1)))
    {
      ToastManager.getInstance().showShortToast(this.context, "请编辑内容");
      this.sending = false;
      return;
    }
    JSONObject audioData = new JSONObject();
    JSONArray audioList = new JSONArray();
    // Builds {"audioTime":[{file:seconds},...]} with durations as strings. For example, a.amr at 5
    // s and b.amr at 12 s give [{"a.amr":"5"},{"b.amr":"12"}]. An entry that throws is logged and
    // skipped, and the rest are still sent.
    if ((this.audioItems != null) && (this.audioItems.size() > 0))
    {
      // Each entry maps an audio file name to its duration
      for (int i = 0; i < this.audioItems.size(); i++)
      {
        JSONObject audioObj = new JSONObject();
        try
        {
          audioObj.put(this.audioItems.get(i).url, this.audioItems.get(i).audioTime + "");
          audioList.put(audioObj);
        }
        catch (Exception e)
        {
          LogUtil.error(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
          if (e != null) {
            new AppErrorLogApi(getApplicationContext()).logError(getClass().getName(), "sendRecoder()", e.getMessage(), this.displayUtil.getVersionName(this.context), "发送记录，封装语音名称与时间对应关系-异常");
          }
        }
      }
      try
      {
        audioData.put("audioTime", audioList);
      }
      catch (Exception e)
      {
        LogUtil.error(getClass(), "发送记录，封装语音名称与时间对应关系-异常：" + e.getMessage());
      }
    }
    // The ids, version name, audio JSON and both lists go into one request, and the callback
    // object is given the trimmed text.
    new PutCommentRequest(this.context).submitCommentWithAttachments(this.userId + "", this.userName, this.studentId, messageContent, this.displayUtil.getVersionName((Context) this), this.classId, this.teacherId, audioData.toString(), this.picList, this.audioItems, new SendMessageCallback(this, messageContent));
  }
  
  /**
   * Turns a response into a local message row: replyId becomes the note id, replyTime the add
   * time, with a fixed sender label and an empty head image. Then it stores the image entries from
   * noteImgUrl and the clip entries from noteAudioUrl; missing arrays and null elements are
   * skipped.
   */
  void saveReply(JSONObject responseData, String messageText)
  {
    this.chatMessage.classId = this.classId;
    this.chatMessage.studentId = this.studentId;
    this.chatMessage.noteId = responseData.optInt("replyId");
    this.chatMessage.noteAddTime = responseData.optInt("replyTime");
    this.chatMessage.from = "我";
    this.chatMessage.noteText = messageText;
    this.chatMessage.headImg = "";
    PrivateChatDao privateChatDao = new PrivateChatDao(this.context);
    // The message row is inserted first, and the image and audio rows below reuse
    // chatMessage.noteId to link to it.
    privateChatDao.insertPrivateChat(this.userId, this.teacherId, this.chatMessage);
    JSONArray rawImages = responseData.optJSONArray("noteImgUrl");
    if ((rawImages != null) && (rawImages.length() > 0))
    {
      ArrayList<ImageFile> images = new ArrayList();
      for (int i = 0; i < rawImages.length(); i++)
      {
        JSONObject imageItem = rawImages.optJSONObject(i);
        if (imageItem != null)
        {
          ImageFile image = new ImageFile();
          image.imgId = imageItem.optInt("imgId");
          image.smallUrl = imageItem.optString("smallUrl");
          image.bigUrl = imageItem.optString("bigUrl");
          images.add(image);
        }
      }
      PrivateChatImageDao privateChatImageDao = new PrivateChatImageDao(this.context);
      privateChatImageDao.insertImages(this.userId, images, this.chatMessage.noteId, this.studentId);
    }
    JSONArray rawAudios = responseData.optJSONArray("noteAudioUrl");
    if ((rawAudios != null) && (rawAudios.length() > 0))
    {
      ArrayList<AudioFile> audios = new ArrayList();
      for (int i = 0; i < rawAudios.length(); i++)
      {
        JSONObject audioItem = rawAudios.optJSONObject(i);
        if (audioItem != null)
        {
          AudioFile audio = new AudioFile();
          audio.audioId = audioItem.optInt("audioId");
          audio.url = audioItem.optString("url");
          // audioTime arrives as a string. optString returns "" for a missing key, and parseInt
          // throws NumberFormatException on that or any non-numeric value.
          audio.audioTime = Integer.parseInt(audioItem.optString("audioTime"));
          audios.add(audio);
        }
      }
      PrivateChatAudioDao privateChatAudioDao = new PrivateChatAudioDao(this.context);
      privateChatAudioDao.insertAudios(this.userId, audios, this.chatMessage.noteId, this.studentId);
    }
  }
  
  /**
   * State 1 shows the overlay layer and any other state hides it; the same state and text go to
   * the shared loading indicator.
   */
  void showProgress(int showState, String messageText)
  {
    if (showState == 1) {
      this.layerLayout.setVisibility(View.VISIBLE);
    } else {
      this.layerLayout.setVisibility(View.GONE);
    }
    ToastManager.getInstance().showLoading(this, showState, messageText);
  }
  
  /**
   * Back first closes an open big-picture viewer with the shrink animation toward the stored
   * pivot. Otherwise it leaves only when no send is running, so back during a send does nothing.
   * Visibility 0 is View.VISIBLE.
   */
  @Override
  public void onBackPressed()
  {
    if ((this.bigPicView != null) && (this.bigPicView.getVisibility() == 0) && (this.bigPicShowing)) {
      hideBigPic(this.pivotX, this.pivotY);
    } else if (!this.sending) {
      super.onBackPressed();
    }
  }
  
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {}
  
  /**
   * Dispatches on the clicked view's id; only the ids handled here have an effect.
   */
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.ll_back: 
      if (!this.sending) {
        finish();
      }
      break;
    case R.id.btn_send: 
      sendMessage();
      break;
    // Voice mode closes the emoji panel and the keyboard and shows the audio list, panel and speak
    // area. The toggle button stays hidden until the audio panel is tapped with no clips.
    case R.id.tv_voice: 
      this.expressionHidden = true;
      this.expressionPanel.setVisibility(View.GONE);
      this.toggleButton.setVisibility(View.GONE);
      this.displayUtil.hideSoftInput(this);
      this.contentEdit.clearFocus();
      this.audioListView.setVisibility(View.VISIBLE);
      this.audioPanelLayout.setVisibility(View.VISIBLE);
      this.speakLayout.setVisibility(View.VISIBLE);
      break;
    case R.id.ib_keyboardOrExpression: 
      // Opening the emoji panel drops focus, hides the keyboard, closes the voice area if it is
      // open, then builds a new pager adapter each time.
      if (this.expressionHidden)
      {
        this.expressionHidden = false;
        this.contentEdit.clearFocus();
        this.toggleButton.setImageResource(R.drawable.icon_keyboard);
        this.displayUtil.hideSoftInput(this);
        
        boolean isVoiceInput = this.speakLayout.getVisibility() == View.VISIBLE;
        if (isVoiceInput)
        {
          this.audioPanelLayout.setVisibility(View.GONE);
          this.speakLayout.setVisibility(View.GONE);
        }
        this.expressionPanel.setVisibility(View.VISIBLE);
        ExpressionPagerAdapter expressionAdapter = new ExpressionPagerAdapter(this, new ExpressionKeyboardListener(this));
        this.expressionPager.setAdapter(expressionAdapter);
        ExpressionData expressionData = new ExpressionData();
        
        // 20 expressions per page
        int picCount = expressionData.names.length % 20 > 0 ? expressionData.names.length / 20 + 1 : expressionData.names.length / 20;
        
        // The dots are rebuilt from scratch on every opening. For example, 45 names give 45/20+1 =
        // 3 pages and 3 dots, while 40 names give exactly 2. The first dot is checked to match
        // page 0.
        this.expressionIndicator.removeAllViews();
        for (int i = 0; i < picCount; i++) {
          this.expressionIndicator.addView(createExpressionDot());
        }
        this.expressionPager.setOnPageChangeListener(new ChatPagerPageChangeListener(this));
        if ((this.expressionIndicator != null) && (this.expressionIndicator.getChildAt(0) != null)) {
          ((RadioButton)this.expressionIndicator.getChildAt(0)).setChecked(true);
        }
      }
      else
      {
        // Closing switches the icon back and returns focus and the keyboard to the text field.
        this.expressionHidden = true;
        this.expressionPanel.setVisibility(View.GONE);
        this.toggleButton.setImageResource(R.drawable.icon_expression);
        this.contentEdit.requestFocus();
        this.displayUtil.showSoftInput(this);
      }
      break;
    case R.id.rl_audio_panel: 
      // With no clips, a tap leaves voice mode and brings back the toggle button. Otherwise it
      // shows or hides the speak area and swaps the panel image to match.
      if ((this.audioItems == null) || (this.audioItems.size() <= 0))
      {
        this.audioPanelLayout.setVisibility(View.GONE);
        this.speakLayout.setVisibility(View.GONE);
        this.toggleButton.setVisibility(View.VISIBLE);
        
        return;
      }
      if (this.speakLayout.getVisibility() == View.VISIBLE)
      {
        this.iv_audio_panel.setBackgroundResource(R.drawable.audio_show_panel);
        this.speakLayout.setVisibility(View.GONE);
      }
      else
      {
        this.iv_audio_panel.setBackgroundResource(R.drawable.audio_hiden_panel);
        this.speakLayout.setVisibility(View.VISIBLE);
      }
      break;
    }
  }
  
  /**
   * Builds a 6dp square indicator with a 10dp left margin. The radio circle is removed, so only
   * the background drawable shows the checked state.
   */
  private RadioButton createExpressionDot()
  {
    RadioGroup.LayoutParams dotParams = new RadioGroup.LayoutParams(this.displayUtil.dpToPx((Context) this, 6.0F), this.displayUtil.dpToPx((Context) this, 6.0F));
    
    dotParams.setMargins(this.displayUtil.dpToPx((Context) this, 10.0F), 0, 0, 0);
    RadioButton dot = new RadioButton(getApplicationContext());
    dot.setLayoutParams(dotParams);
    dot.setBackgroundResource(R.drawable.bg_radiobutton4);
    dot.setButtonDrawable(null);
    
    return dot;
  }
  
  /**
   * The order matters: the flag is set, then a new clip named by Unix seconds plus ".amr" is
   * created. The initial 60 is posted to the handler, and a countdown task is scheduled every
   * second after one second. The text input is hidden, the clip is added so its row shows the
   * recording label, and then the upload thread object's run method is called.
   */
  final void startRecording()
  {
    this.recording = true;
    
    this.currentAudio = new AudioFile();
    this.currentAudio.isNew = true;
    this.currentAudio.url = (System.currentTimeMillis() / 1000L + ".amr");
    this.currentAudio.isRecoding = true;
    
    this.handler.sendEmptyMessage(this.recordSeconds);
    this.recordTimer = new Timer();
    this.recordTimer.schedule(new RecordCountdownTask(this), 1000L, 1000L);
    this.contentEdit.setVisibility(View.GONE);
    this.voiceSwitch.setVisibility(View.GONE);
    this.toggleButton.setVisibility(View.GONE);
    this.audioListView.setVisibility(View.VISIBLE);
    this.audioItems.add(this.currentAudio);
    this.audioAdapter.notifyDataSetChanged();
    
    new MediaUploadThread(this).run();
  }
  
  /**
   * Keeps the clip in audioItems and marks it finished, so its row shows the duration. It also
   * cancels the countdown, stops the recorder, restores the speak label and resets the seconds to
   * 60.
   */
  final void stopRecording()
  {
    this.recording = false;
    if (this.recordTimer != null)
    {
      this.recordTimer.cancel();
      this.recordTimer = null;
    }
    AudioHelper.getInstance(this.context).stopRecording();
    this.speakIcon.setPressed(false);
    this.currentAudio.isRecoding = false;
    this.speakText.setText("按住说话");
    this.audioAdapter.notifyDataSetChanged();
    
    this.recordSeconds = 60;
  }
  
  /**
   * Does the same teardown as stopRecording, but also removes the unfinished clip. If no clips
   * remain, the text input and voice switch come back and the list is hidden; the audio panel is
   * hidden only if the speak area was already gone.
   */
  final void cancelRecording()
  {
    this.recording = false;
    if (this.recordTimer != null)
    {
      this.recordTimer.cancel();
      this.recordTimer = null;
    }
    AudioHelper.getInstance(this.context).stopRecording();
    this.speakIcon.setPressed(false);
    this.currentAudio.isRecoding = false;
    this.speakText.setText("按住说话");
    if ((this.audioItems != null) && (this.audioItems.size() > 0))
    {
      this.audioItems.remove(this.currentAudio);
      this.audioAdapter.notifyDataSetChanged();
      if (this.audioItems.size() == 0)
      {
        this.contentEdit.setVisibility(View.VISIBLE);
        this.voiceSwitch.setVisibility(View.VISIBLE);
        this.audioListView.setVisibility(View.GONE);
        if (this.speakLayout.getVisibility() == View.GONE) {
          this.audioPanelLayout.setVisibility(View.GONE);
        }
      }
    }
    this.recordSeconds = 60;
  }
  
  /**
   * Stops any playback. A recording still running is cancelled, so its timer stops and the
   * unfinished clip is dropped.
   */
  @Override
  public void destroyView()
  {
    super.destroyView();
    AudioHelper.getInstance(this.context).stopPlayback();
    if (this.recording)
    {
      cancelRecording();
    }
  }
  
  /**
   * List adapter over the activity's audioItems, read live on every call; each row is sized by its
   * clip's duration.
   */
  public class PrivateChatAudioPanel
    extends BaseAdapter
  {
    final CreatePrivateChatActivity activity = CreatePrivateChatActivity.this;
    public PrivateChatAudioPanel() {}
    
    @Override
    public int getCount()
    {
      return CreatePrivateChatActivity.this.audioItems != null ? CreatePrivateChatActivity.this.audioItems.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
      return CreatePrivateChatActivity.this.audioItems != null ? CreatePrivateChatActivity.this.audioItems.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback vHolder;
      if (convertView == null)
      {
        vHolder = new CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback();
        convertView = View.inflate(CreatePrivateChatActivity.this.context, R.layout.item_create_audio, null);
        vHolder.audioLayout = ((RelativeLayout)convertView.findViewById(R.id.rl_audio));
        vHolder.timeText = ((TextView)convertView.findViewById(R.id.tv_time));
        vHolder.audioIcon = ((ImageView)convertView.findViewById(R.id.iv_audio));
        vHolder.audioIconAlt = ((ImageView)convertView.findViewById(R.id.iv_audio_));
        vHolder.deleteAudioLayout = ((RelativeLayout)convertView.findViewById(R.id.rl_delete_voice));
        convertView.setTag(vHolder);
      }
      else
      {
        vHolder = (CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback)convertView.getTag();
      }
      // While recording, the base width is 164dp plus 47 px, otherwise 119dp plus 47 px, with 2 px
      // added per second. At density 2, a finished 10 s clip is 238 + 47 + 20 = 305 px wide and
      // 55dp = 110 px tall.
      int itemPadding = 0;
      if (CreatePrivateChatActivity.this.audioItems.get(position).isRecoding)
      {
        itemPadding = CreatePrivateChatActivity.this.displayUtil.dpToPx(CreatePrivateChatActivity.this.context, 164.0F) + 47;
        vHolder.timeText.setText("录音中.....");
      }
      else
      {
        itemPadding = CreatePrivateChatActivity.this.displayUtil.dpToPx(CreatePrivateChatActivity.this.context, 119.0F) + 47;
        vHolder.timeText.setText(CreatePrivateChatActivity.this.audioItems.get(position).audioTime + "\"");
      }
      // Item width grows with the audio duration
      ViewGroup.LayoutParams vPara = new AbsListView.LayoutParams(itemPadding + CreatePrivateChatActivity.this.audioItems.get(position).audioTime * 2, CreatePrivateChatActivity.this.displayUtil.dpToPx(CreatePrivateChatActivity.this.context, 55.0F));
      convertView.setLayoutParams(vPara);
      // Both listeners are recreated on every bind, so a recycled row carries its current
      // position.
      vHolder.audioLayout.setOnTouchListener(new VoicePlayTouchListener(this, position, vHolder));
      vHolder.deleteAudioLayout.setOnTouchListener(new AudioItemTouchListener(this, position));
      return convertView;
    }
    
    /**
     * View holder for one audio row, kept in the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    public class PrivateChatAudioCallback
    {
      RelativeLayout audioLayout;
      TextView timeText;
      ImageView audioIcon;
      ImageView audioIconAlt;
      RelativeLayout deleteAudioLayout;
    }
  }
  
  /**
   * Opens the full-screen viewer on the given images at the given index, scaling in from (x, y).
   */
  public void showBigPic(int x, int y, ArrayList<ImageFile> images, int position)
  {
    this.pivotX = x;
    this.pivotY = y;
    this.bigPicShowing = true;
    this.bigPicView = findViewById(R.id.rl_browse_bigpic);
    this.bigPicPager = ((ViewPager)findViewById(R.id.viewPager));
    this.bigPicIndicator = ((RadioGroup)findViewById(R.id.radioGroup));
    
    List<FrameLayout> pageViews = new ArrayList();
    // Pivot type 0 is Animation.ABSOLUTE, so x and y are pixel coordinates; the view grows from
    // nothing to full size in 500 ms.
    ScaleAnimation openAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 0, x, 0, y);
    openAnimation.setDuration(500L);
    this.bigPicView.startAnimation(openAnimation);
    this.bigPicView.setVisibility(View.VISIBLE);
    // Adds one indicator dot and one page per image, in the same order as images, so a page index,
    // a dot index and an image index always match.
    for (int i = 0; i < images.size(); i++)
    {
      this.bigPicIndicator.addView(createBigPicDot());
      pageViews.add(createBigPicItem(x, y));
    }
    this.bigPicAdapter = new PrivateChatImageList(images, pageViews);
    this.bigPicPager.setAdapter(this.bigPicAdapter);
    this.bigPicPager.setOnPageChangeListener(new ChatPagerFrameChangeListener(this, pageViews));
    this.bigPicPager.setCurrentItem(position);
    if ((this.bigPicIndicator != null) && (this.bigPicIndicator.getChildAt(position) != null)) {
      ((RadioButton)this.bigPicIndicator.getChildAt(position)).setChecked(true);
    }
    ((ZoomImageView)pageViews.get(position).getChildAt(0)).resetZoom();
    // The opened page shows its spinner unless its image view is tagged "show"; createBigPicItem
    // tags new pages "loading".
    if (((ZoomImageView)pageViews.get(position).getChildAt(0)).getTag().equals("show")) {
      ((ProgressBar)pageViews.get(position).getChildAt(1)).setVisibility(View.GONE);
    } else {
      ((ProgressBar)pageViews.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * bigPicShowing is cleared at once, so a back press during the 500 ms shrink follows the normal
   * back path.
   */
  void hideBigPic(int x, int y)
  {
    this.bigPicShowing = false;
    ScaleAnimation closeAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 0, x, 0, y);
    closeAnimation.setDuration(500L);
    this.bigPicView.startAnimation(closeAnimation);
    closeAnimation.setAnimationListener(new BigPicHideListener(this));
  }
  
  /**
   * The dot is 10 px square with a 10 px left margin, in raw pixels rather than dp, unlike the
   * emoji dots.
   */
  private RadioButton createBigPicDot()
  {
    RadioGroup.LayoutParams dotParams = new RadioGroup.LayoutParams(10, 10);
    
    dotParams.setMargins(10, 0, 0, 0);
    RadioButton dot = new RadioButton(this.context);
    dot.setLayoutParams(dotParams);
    dot.setBackgroundResource(R.drawable.bg_radiobutton);
    dot.setButtonDrawable(null);
    
    return dot;
  }
  
  /**
   * -2 is WRAP_CONTENT and 17 is Gravity.CENTER. Child 0 is the zoom view tagged "loading" and
   * child 1 is a hidden spinner; showBigPic and instantiateItem rely on these indices.
   */
  private FrameLayout createBigPicItem(int x, int y)
  {
    FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(-2, -2);
    wrapParams.gravity = 17;
    FrameLayout pageItem = new FrameLayout(this.context);
    pageItem.setLayoutParams(wrapParams);
    ZoomImageView imageView = new ZoomImageView(this, new RecordLongPressCallback(this, x, y));
    imageView.setTag("loading");
    pageItem.addView(imageView);
    ProgressBar progressBar = new ProgressBar(this);
    progressBar.setVisibility(View.GONE);
    progressBar.setLayoutParams(wrapParams);
    pageItem.addView(progressBar);
    
    return pageItem;
  }
  
  /**
   * Grid adapter over picList with a trailing add cell; every cell is a square one third of the
   * usable screen width.
   */
  class PrivateChatImagePanel
    extends BaseAdapter
  {
    private int itemSize = 0;
    
    final CreatePrivateChatActivity activity = CreatePrivateChatActivity.this;
    public PrivateChatImagePanel()
    {
      // For example, a 1080 px screen at density 3 gives (1080 - 120) / 3 = 320 px per cell.
      this.itemSize = ((CreatePrivateChatActivity.this.getWindowManager().getDefaultDisplay().getWidth() - CreatePrivateChatActivity.this.displayUtil.dpToPx((Context) CreatePrivateChatActivity.this, 40.0F)) / 3);
    }
    
    /**
     * For example, 0 pictures give 1 cell (the add cell), 3 give 4 cells, and 9 or more give 9
     * cells with no add cell; a null list gives 1.
     */
    @Override
    public int getCount()
    {
      // One extra cell for the add button, at most 9 cells
      return CreatePrivateChatActivity.this.picList != null ? CreatePrivateChatActivity.this.picList.size() < 9 ? CreatePrivateChatActivity.this.picList.size() + 1 : 9 : 1;
    }
    
    @Override
    public Object getItem(int position)
    {
      return (CreatePrivateChatActivity.this.picList != null) && (position < CreatePrivateChatActivity.this.picList.size()) ? CreatePrivateChatActivity.this.picList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    /**
     * Sizes every cell, then fills it as a picture cell or as the add cell.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
      CreatePrivateChatActivity.PrivateChatImagePanel.ImageViewHolder imageHolder;
      if (convertView == null)
      {
        imageHolder = new CreatePrivateChatActivity.PrivateChatImagePanel.ImageViewHolder();
        convertView = View.inflate(CreatePrivateChatActivity.this.context, R.layout.item_edit_recoder, null);
        imageHolder.imageView = ((ImageView)convertView.findViewById(R.id.iv_image));
        imageHolder.deleteImageIcon = ((ImageView)convertView.findViewById(R.id.iv_delete_recoder));
        convertView.setTag(imageHolder);
      }
      else
      {
        imageHolder = (CreatePrivateChatActivity.PrivateChatImagePanel.ImageViewHolder)convertView.getTag();
      }
      RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(this.itemSize, this.itemSize);
      imageHolder.imageView.setLayoutParams(imageParams);
      // Content is bound only when position equals the grid's current child count, so other calls
      // keep whatever the recycled view already shows.
      if (parent.getChildCount() == position) {
        // Positions below picList.size() are picture cells with a delete icon. A local path loads
        // through loadLocalImage, and otherwise the smallUrl is loaded remotely.
        if ((CreatePrivateChatActivity.this.picList.size() != 0) && (position != CreatePrivateChatActivity.this.picList.size()))
        {
          imageHolder.deleteImageIcon.setVisibility(View.VISIBLE);
          if ((CreatePrivateChatActivity.this.picList.get(position) != null) && (!CreatePrivateChatActivity.this.picList.get(position).equals("")))
          {
            if ((CreatePrivateChatActivity.this.picList.get(position).originalUrl != null) && (!CreatePrivateChatActivity.this.picList.get(position).originalUrl.equals(""))) {
              CreatePrivateChatActivity.this.imageLoader.loadLocalImage(CreatePrivateChatActivity.this.picList.get(position).originalUrl, imageHolder.imageView, null);
            } else {
              CreatePrivateChatActivity.this.imageLoader.loadImage(CreatePrivateChatActivity.this.picList.get(position).smallUrl, imageHolder.imageView);
            }
            imageHolder.imageView.setOnTouchListener(new RawTouchPositionListener(this));
          }
        }
        else
        {
          // The position just past the last picture becomes the add cell, showing the camera
          // drawable without a delete icon.
          imageHolder.deleteImageIcon.setVisibility(View.GONE);
          imageHolder.imageView.setImageResource(R.drawable.bg_btn_camera);
          if (position == 9) {
            imageHolder.imageView.setVisibility(View.GONE);
          }
        }
      }
      // The delete listener is set on every bind with the current position, including on the add
      // cell, where the icon is hidden.
      imageHolder.deleteImageIcon.setOnClickListener(new ImageRemoveClickListener(this, position));
      
      return convertView;
    }
    
    public class ImageViewHolder
    {
      ImageView imageView;
      ImageView deleteImageIcon;
      
      public ImageViewHolder() {}
    }
  }
  
  /**
   * Pager adapter for the viewer; getCount follows pageViews, whose size is kept equal to the
   * image count.
   */
  public class PrivateChatImageList
    extends PagerAdapter
  {
    List<FrameLayout> pageViews;
    ArrayList<ImageFile> images;
    
    public PrivateChatImageList(ArrayList<ImageFile> nlineImages, List<FrameLayout> nviews)
    {
      this.images = nlineImages;
      this.pageViews = nviews;
    }
    
    /**
     * Removes the page and puts a fresh one in the same slot. The list size stays the same, and a
     * page that comes back gets a new, unattached view to load into.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)this.pageViews.get(position));
      this.pageViews.remove(position);
      this.pageViews.add(position, CreatePrivateChatActivity.this.createBigPicItem(CreatePrivateChatActivity.this.pivotX, CreatePrivateChatActivity.this.pivotY));
    }
    
    /**
     * Loads the image into the page's zoom view from originalUrl if it is set, otherwise from the
     * server upload path plus bigUrl, each with a callback holding the position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      if ((this.images.get(position).originalUrl != null) && (!this.images.get(position).originalUrl.equals(""))) {
        CreatePrivateChatActivity.this.imageLoader.loadLocalImage(this.images.get(position).originalUrl, (ZoomImageView)this.pageViews.get(position).getChildAt(0), new PrivateImageLoadCallback(this, position));
      } else {
        CreatePrivateChatActivity.this.imageLoader.loadBigImage("http://www.app-server.example/bjweb/upload/" + this.images.get(position).bigUrl, (ZoomImageView)this.pageViews.get(position).getChildAt(0), new PrivateBigImageLoadCallback(this, position));
      }
      ((ViewPager)container).addView((View)this.pageViews.get(position), 0);
      // The page is added at index 0 and returned as the key; isViewFromObject matches it by
      // identity.
      return this.pageViews.get(position);
    }
    
    @Override
    public int getCount()
    {
      return this.pageViews.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }
  }
}
