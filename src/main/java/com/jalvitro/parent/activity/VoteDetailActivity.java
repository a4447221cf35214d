/*
 * Shows a vote notification received as a serialized ClassMessageMix extra: sender, time, text
 * with emoji, audio clips, a thumbnail grid, selectable options and locally stored extra lines.
 * Option taps change each Vote's voteNum in place. The vote button joins the chosen ids and texts
 * and sends them; on success the activity stores the votes, updates sign and unread state, and
 * finishes with the note id as result code. Tapping a thumbnail opens a full-screen ViewPager
 * whose pages share pinch-zoom state through fields such as currentPosition and savedMatrices.
 * Back closes that browser first and only then leaves.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.Vote;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.ClassShowDao;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.db.VoteMessageDao;
import com.jalvitro.parent.format.TextFormatter;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.request.TranslateRequester;
import com.jalvitro.parent.request.VoteRequester;
import com.jalvitro.parent.util.PressFeedbackListener;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 投票通知详情
 */
public class VoteDetailActivity extends BaseActivity implements OnClickListener {

	private int userId;
	private String token;
	private int sId;
	private String classType;
	private int groupId;
	private ClassMessageMix message;
	private ViewGroup contentView;

	private RelativeLayout warningLayout;
	private TextView warningText;
	private TextView fromText;
	private TextView timeText;
	private TextView contentText;
	private MyListView audioList;
	private MyGridView pictureGrid;
	private TextView voteTypeText;
	private MyListView voteList;
	private TextView voteButton;
	private MyListView otherMessageList;
	private ArrayList<String> otherMessages;
	private VoteAdapter voteAdapter;
	private RelativeLayout layerLayout;
	private ImageAdapter imageAdapter;
	/**
	 * Package-visible so DownloadClickListener can load originals with it; created in initView
	 * before bindNotify sets any adapter that loads images through it.
	 */
	ImageLoaderHelper imageLoader;
	private final ResourceDownloader imageDownloader = new ResourceDownloader();
	private final AndroidUtil displayUtil = new AndroidUtil();

	private final DateUtils timeFormatter = new DateUtils();
	private final TipDisplay tipPopup = new TipDisplay();
	private PopupHelper popupHelper;



	/**
	 * 处理返回逻辑：若当前正在查看大图，则关闭图片查看视图；否则返回结果并关闭页面
	 */
	private void handleBack() {
		// Back only closes the browser while it is visible and browsing is set; hideBrowser clears
		// browsing at once, so a back press during the 500 ms shrink animation leaves the screen.
		if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE && browsing) {
			hideBrowser(touchX, touchY);
		} else {
			// The note id is handed back to the calling screen as the result code.
			setResult(message.noteId);
			finish();
		}
	}

	boolean isReady = true;

	@Override
	public void initView() {
		super.initView();
		contentView = (ViewGroup) View.inflate(context, R.layout.activity_vote_detail, null);
		this.setContentView(contentView);

		// Read before bindNotify, which needs userId for the local auxiliary query.
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
		token = ConfigPrefs.getString(getApplicationContext(), PrefKeys.TOKEN, "");

		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_title))
				.setText(this.getResources().getString(R.string.notification_detail));
		warningLayout = (RelativeLayout) this.findViewById(R.id.rl_warning);
		warningText = (TextView) this.findViewById(R.id.tv_warning);
		fromText = (TextView) this.findViewById(R.id.tv_from);
		timeText = (TextView) this.findViewById(R.id.tv_time);
		contentText = (TextView) this.findViewById(R.id.tv_contentText);
		audioList = (MyListView) this.findViewById(R.id.lv_audios);
		pictureGrid = (MyGridView) this.findViewById(R.id.gv_pictures);
		voteTypeText = (TextView) this.findViewById(R.id.tv_vote_type);
		voteList = (MyListView) this.findViewById(R.id.lv_votes);
		voteButton = (TextView) this.findViewById(R.id.tv_vote);
		voteButton.setOnClickListener(this);
		voteButton.setOnTouchListener(new PressFeedbackListener());

		otherMessageList = (MyListView) this.findViewById(R.id.lv_other_message);
		// A long press opens the copy/translate menu only when there is text, and it always
		// returns true so no click follows.
		contentText.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (message.msgText != null) {
					showCopyMenu();
				}
				return true;
			}
		});

		layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
		// Swallowing every touch turns this layer into a blocker; sendVote shows it while a
		// request is out and hides it once a response is handled.
		layerLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		nativeAdLayout = (RelativeLayout) findViewById(R.id.rl_nativead);
		// Created before bindNotify because ImageAdapter's getView loads thumbnails through it.
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();
		popupHelper = new PopupHelper(this);
		bindNotify();
	}

	/**
	 * Reads the intent extras; sId defaults to 0 and groupId to -1. Without a notify extra nothing
	 * is bound and the views keep their layout defaults.
	 */
	private void bindNotify() {
		Intent intent = getIntent();
		if (intent != null) {
			sId = intent.getIntExtra("sId", 0);
			classType = intent.getStringExtra("classType");
			groupId = intent.getIntExtra("groupId", -1);
			message = (ClassMessageMix) intent.getSerializableExtra("notify");
			if (message != null) {
				if (message.fromTeacher != null) {
					fromText.setText(this.getResources().getString(R.string.from)
							+ TextFormatter.format(context, message.fromTeacher));
				}
				// noteAddTime holds seconds; the long literal keeps the product out of int range,
				// since 1700000000 × 1000 would overflow a 32-bit int.
				timeText.setText(timeFormatter.formatTime(message.noteAddTime * 1000L, "yyyy/MM/dd HH:mm"));
				if (message.msgText != null && !message.msgText.equals("")) {
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(
							PhoneTextUtil.buildEmojiText(this, message.msgText, new ExpressionData().getExpressionMap()));
				} else {
					contentText.setVisibility(View.GONE);
				}

				// The audio list and the thumbnail grid are shown only for a non-empty list; a
				// null annex or an empty list hides them.
				if (message.noteAnnexList != null && message.noteAnnexList.noteAudioUrl != null
						&& message.noteAnnexList.noteAudioUrl.size() > 0) {
					audioList.setVisibility(View.VISIBLE);
					audioList.setAdapter(new AudioAdapter(message.noteAnnexList.noteAudioUrl));
				} else {
					audioList.setVisibility(View.GONE);
				}

				if (message.noteAnnexList != null && message.noteAnnexList.msgImgUrl != null
						&& message.noteAnnexList.msgImgUrl.size() > 0) {
					imageAdapter = new ImageAdapter(this, message.noteAnnexList.msgImgUrl);
					pictureGrid.setVisibility(View.VISIBLE);
					pictureGrid.setAdapter(imageAdapter);
				} else {
					pictureGrid.setVisibility(View.GONE);
				}

				// A zero votingOptions is rewritten to 1 so it acts as single choice both for the
				// label and for VoteAdapter's clearing rule; 3 means multiple choice, and any
				// other value leaves the label as laid out.
				if (message.votingOptions == 0) {
					message.votingOptions = 1;
				}
				if (message.votingOptions == 1) {
					voteTypeText.setText(this.getResources().getString(R.string.signle));
				} else if (message.votingOptions == 3) {
					voteTypeText.setText(this.getResources().getString(R.string.multi));
				}
				if (message.voteInformationArray != null && message.voteInformationArray.size() > 0) {
					voteAdapter = new VoteAdapter(message.voteInformationArray);
					voteList.setAdapter(voteAdapter);
				}

				// Extra lines come from the local database, keyed by user, sId and note id; an
				// unread note gets the has-read string appended to them.
				otherMessages = new NotificationAuxiliaryDao(getApplicationContext()).queryAuxiliary(userId, sId,
						message.noteId);
				if (message.isRead == 0) {
					otherMessages.add(this.getResources().getString(R.string.has_read));
				}
				if (otherMessages != null && otherMessages.size() > 0) {
					otherMessageList.setVisibility(View.VISIBLE);
					OtherMessageAdapter otherMessageAdapter = new OtherMessageAdapter();
					otherMessageList.setAdapter(otherMessageAdapter);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Each menu item dismisses the popup first; the dismiss listener sets the window alpha back to
	 * 1 however the popup closes.
	 */
	private void showCopyMenu() {
		View view = View.inflate(getApplicationContext(), R.layout.item_popupwindows2, null);
		view.findViewById(R.id.item_copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				ClipboardManager clip = (ClipboardManager) VoteDetailActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(message.msgText);
				ToastManager.getInstance().showShortToast(getApplicationContext(), VoteDetailActivity.this.getResources()
						.getString(R.string.text_has_been_copied));
			}
		});
		view.findViewById(R.id.item_translate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				translate(message.noteId, message.msgText);
			}
		});
		view.findViewById(R.id.item_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(view, view, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayUtil.setBackgroundAlpha(VoteDetailActivity.this, 1f);
			}
		});
	}

	/**
	 * Rows mirror each Vote's voteNum: 0 shows the empty icon and any other value the chosen icon,
	 * while the vote button collects only options whose voteNum is exactly 1.
	 */
	public class VoteAdapter extends BaseAdapter {

		class VoteHolder {
			TextView voteText;
		}

		private final ArrayList<Vote> votes;

		public VoteAdapter(ArrayList<Vote> voteList) {
			votes = voteList;
		}

		@Override
		public int getCount() {
			if (votes != null) {
				return votes.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (votes != null) {
				return votes.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			VoteHolder holder;
			if (convertView == null) {
				holder = new VoteHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote, null);
				holder.voteText = (TextView) convertView.findViewById(R.id.tv_vote);
				convertView.setTag(holder);
			} else {
				holder = (VoteHolder) convertView.getTag();
			}
			if (votes.get(position) != null) {
				holder.voteText.setText(votes.get(position).voteInfo);
				Drawable drawable;
				if (votes.get(position).voteNum == 0) {
					drawable = VoteDetailActivity.this.getResources()
							.getDrawable(R.drawable.icon_vote_notchoice);
				} else {
					drawable = VoteDetailActivity.this.getResources()
							.getDrawable(R.drawable.icon_vote_choice);
				}
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.voteText.setCompoundDrawables(drawable, null, null, null);
				// The listener is rebuilt on every bind so the captured position matches the row
				// that a recycled view now shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an unchosen option in single-choice mode clears every option
						// first, so with A chosen a tap on B leaves only B; in multi-choice both
						// stay chosen. Tapping a chosen option unchooses it in either mode.
						if (votes.get(position).voteNum == 0) {
							if (message.votingOptions == 1) {
								for (int i = 0; i < votes.size(); i++) {
									votes.get(i).voteNum = 0;
								}
							}
							votes.get(position).voteNum = 1;
						} else {
							votes.get(position).voteNum = 0;
						}
						// voteAdapter is this same instance, set in bindNotify, so the list
						// redraws with the new icons.
						voteAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

	}

	public class ImageAdapter extends BaseAdapter {

		public class ImageHolder {
			ImageView imageView;
		}

		private final ArrayList<ImageFile> images;
		private final Context context;
		private final int itemSize;

		public ImageAdapter(Context context, ArrayList<ImageFile> picpath) {
			this.context = context;
			this.images = picpath;
			// The cell side is the display width minus 40 dp, split three ways: if dip2px gives
			// 120 for 40, a 1080 px display yields 320 px cells.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth()
					- displayUtil.dip2px(context, 40f)) / 3;
		}

		@Override
		public int getCount() {
			return images != null && images.size() > 0 ? images.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return images != null && images.get(arg0) != null ? images.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = View.inflate(context, R.layout.item_img, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			// Scale type and size are set on every bind because convert views are reused.
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView
					.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			if (images != null && images.get(position) != null) {
				// Both the big and the small URL go to loadThumbnail; a null entry clears the
				// recycled image instead.
				imageLoader.loadThumbnail(
						images.get(position).bigUrlHttp,
						images.get(position).smallUrlHttp,
						holder.imageView);
			} else {
				holder.imageView.setImageBitmap(null);
			}

			// Records the raw screen point of the touch and returns false so the click still
			// fires. The click passes that point to showBigPic as the pivot of the grow animation,
			// and hideBrowser reuses it to shrink back.
			holder.imageView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					touchX = (int) event.getRawX();
					touchY = (int) event.getRawY();
					return false;
				}
			});

			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigPic(touchX, touchY, images, position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Audio rows whose bubble width grows with clip length; tapping a bubble plays it through
	 * AudioClickListener.
	 */
	public class AudioAdapter extends BaseAdapter {

		public class AudioHolder {
			RelativeLayout layout;
			TextView timeText;
			ImageView playIcon;
			ImageView speakIcon;
		}

		// 供音频点击监听访问所属界面
		final VoteDetailActivity activity = VoteDetailActivity.this;

		ArrayList<AudioFile> audios;

		public AudioAdapter(ArrayList<AudioFile> audioPath) {
			this.audios = audioPath;
		}

		@Override
		public int getCount() {
			return audios != null ? audios.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return audios != null ? audios.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			AudioHolder holder;
			if (convertView == null) {
				holder = new AudioHolder();
				convertView = View.inflate(context, R.layout.item_create_recoder_audio,
						null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
				holder.speakIcon = (ImageView) convertView.findViewById(R.id.iv_audio_);
				convertView.setTag(holder);
			} else {
				holder = (AudioHolder) convertView.getTag();
			}

			// Width is audioTime × dip2px(3) plus a floor of dip2px(70) + 48 px: if dip2px maps 3
			// to 6 and 70 to 140, an audioTime of 10 gives 60 + 140 + 48 = 248 px.
			int min_width = displayUtil.dip2px(context, 70f) + 48;
			int cwidth = audios.get(position).audioTime * displayUtil.dip2px(context, 3f) + min_width;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cwidth,
					displayUtil.dip2px(context, 40f));
			holder.layout.setLayoutParams(params);
			holder.timeText.setText(audios.get(position).audioTime + "\"");
			// A new listener per bind carries this adapter, the position and the holder, so
			// playback callbacks switch the icons of that holder.
			holder.layout.setOnClickListener(new AudioClickListener(this, position, holder));
			return convertView;
		}

	}

	/**
	 * Reads the activity's otherMessages list directly, so it shows whatever bindNotify built.
	 */
	private class OtherMessageAdapter extends BaseAdapter {

		class TextHolder {
			TextView contentText;
		}

		@Override
		public int getCount() {
			return otherMessages != null ? otherMessages.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return otherMessages != null ? otherMessages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextHolder holder;
			if (convertView == null) {
				holder = new TextHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_auxiliary, null);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (TextHolder) convertView.getTag();
			}
			// A null entry leaves whatever text a recycled row held before.
			if (otherMessages.get(position) != null) {
				holder.contentText.setText(otherMessages.get(position));
			}
			return convertView;
		}

	}

	@Override
	public void reportPage(Context context) {
		new StatisticsReporter().report(context, "Voting Information Details Page");
	}

	/**
	 * voteIds is the joined string built in onClick; the time is sent as whole seconds since the
	 * epoch, cast to int.
	 */
	private void sendVote(String voteIds) {
		VoteRequester voteRequester = new VoteRequester(context);
		voteRequester.sendVote(message.noteId, message.classId, sId, voteIds,
				displayUtil.getLanguage(this),
				(int) (System.currentTimeMillis() / 1000), new VoteRequester.VoteCallback() {
			@Override
			public void onStart() {
				// Shows the touch-blocking layer and a loading message while the request is out.
				layerLayout.setVisibility(View.VISIBLE);
				VoteDetailActivity.this.showLoading(getString(com.jalvitro.parent.R.string.sending), null);
			}

			@Override
			public void onFailure() {
				tipPopup.show(warningLayout, warningText,
						VoteDetailActivity.this.getResources().getString(R.string.no_network));
			}

			@Override
			public void onSuccess(String response) {
					try {
						JSONObject jsonobject = new JSONObject(response);
						// Only a success status counts. Any other status shows the server's error
						// text as a tip plus a failure result, and a parse error shows only the
						// failure result.
						if (jsonobject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
							showResult(1, VoteDetailActivity.this.getResources().getString(
									R.string.vote_success));

							// The chosen options are stored locally under user, sId and note id
							// before the sign and unread updates.
							VoteMessageDao noteVoteDao = new VoteMessageDao(getApplicationContext());
							noteVoteDao.insertVotes(userId, sId,
									message.noteId, message.voteInformationArray);
							// Only when signatureType is 0 is the note marked signed and one
							// unread removed from its class. A classType of "1" updates the count
							// through ClassDao and BadgeHelper; any other value goes through
							// ClassShowDao with groupId and type 2.
							if (message.signatureType == 0) {
								ContentValues values1 = new ContentValues();
								values1.put("sign_status", 1);
								new NotificationDao(context).updateNotification(userId,
										message.noteId, sId, values1);
								if ("1".equals(classType)) {
									int unreadCount = new ClassDao(
											context).getClassUnreadCount(userId, sId,
													message.classId);
									// Decrements only a positive count, so a count of 0 stays at
									// 0.
									if (unreadCount > 0) {
										BadgeHelper.updateUnreadCount(context,
												message.classId, sId, unreadCount - 1);
									}
								} else {
									ClassShowDao classShowDao = new ClassShowDao(context);
									int unreadCount = classShowDao.getUnreadCount(userId, sId,
													message.classId, groupId, 2);
									if (unreadCount > 0) {
										classShowDao.updateUnreadCount(userId, sId,
												message.classId, groupId, 2,
												unreadCount - 1);
									}
								}
							}
							// Finishes one second later so the success result stays visible,
							// returning the note id as result code.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									setResult(message.noteId);
									finish();
								}
							}, 1000);
						} else {
							tipPopup.show(warningLayout, warningText,
									ResponseErrorUtil.getErrorMessage(jsonobject));
							showResult(2, VoteDetailActivity.this.getResources().getString(
									R.string.vote_fialed));
						}
					} catch (Exception e) {
						showResult(2, VoteDetailActivity.this.getResources().getString(
								R.string.vote_fialed));
					} finally {
						// The blocking layer is hidden on every path through onSuccess.
						layerLayout.setVisibility(View.GONE);
					}
				}
		});
	}

	/**
	 * Sends the text with the app language, a seconds timestamp, the message id and the fixed type
	 * "2"; nothing is shown when the request starts.
	 */
	private void translate(int messageId, String msgText) {
		TranslateRequester translateRequester = new TranslateRequester(getApplicationContext());
		translateRequester.translate(userId, token, msgText, displayUtil.getLanguage(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000), messageId, "2",
				new TranslateRequester.TranslateCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure() {
				ToastManager.getInstance().showShortToast(VoteDetailActivity.this,
						VoteDetailActivity.this.getResources().getString(R.string.no_network));
			}

			@Override
			public void onSuccess(String response) {
					try {
						JSONObject jsonobject = new JSONObject(response);
						// A non-success status shows nothing.
						if (jsonobject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
							// If responseData is absent, optJSONObject returns null and the next
							// call throws; the catch absorbs this and no dialog appears.
							JSONObject obj = jsonobject.optJSONObject("responseData");
							String strQuery = obj.optString("strQuery");
							showTranslateDialog(strQuery);
						}
					} catch (Exception e) {
						// 如果失败，就当他翻译没有数据
					}
				}
		});
	}

	/**
	 * Shows a translation in a dialog that closes on OK or on a touch outside it.
	 */
	private void showTranslateDialog(String msgText) {
		final AlertDialog translateDialog = new AlertDialog.Builder(this).create();
		final View dialog = View.inflate(getApplicationContext(), R.layout.dialog_translate_ok,
				null);
		TextView contentText = (TextView) dialog.findViewById(R.id.tv_dialog_content);
		contentText.setText(msgText);
		TextView okText = (TextView) dialog.findViewById(R.id.tv_ok);
		okText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (translateDialog != null && translateDialog.isShowing()) {
					translateDialog.dismiss();
				}
			}
		});
		translateDialog.setCanceledOnTouchOutside(true);
		translateDialog.show();
		// The custom view is installed after show(), since an AlertDialog sets up its own content
		// when shown and would replace a view set earlier.
		translateDialog.getWindow().setContentView(dialog);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ll_back:
				handleBack();
				break;
			// Joins each option whose voteNum is 1 as "~#~id~&~text", then strips the leading
			// separator: chosen options 5 "Yes" and 7 "No" give "5~&~Yes~#~7~&~No".
			case R.id.tv_vote:
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < message.voteInformationArray.size(); i++) {
					if (message.voteInformationArray.get(i).voteNum == 1) {
						stringBuffer.append("~#~");
						stringBuffer.append(message.voteInformationArray.get(i).voteId);
						stringBuffer.append("~&~");
						stringBuffer.append(message.voteInformationArray.get(i).voteInfo);
					}
				}
				// With no chosen option, a prompt tip appears and nothing is sent.
				if (stringBuffer.toString().length() == 0) {
					tipPopup.show(warningLayout, warningText,
							this.getResources().getString(R.string.vote_please));
					return;
				} else {
					sendVote(stringBuffer.toString().replaceFirst("~#~", ""));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Distance between the first two pointers: pointers at (0,0) and (30,40) give 50.
	 */
	private float computeSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Builds one pager page: a centered FrameLayout whose child 0 is the ImageView and child 1 a
	 * hidden ProgressBar. showBigPic, the pager adapter and DownloadClickListener all reach the
	 * two views by those indexes.
	 */
	private FrameLayout createPhotoLayout(final int touchX, final int touchY) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout layout = new FrameLayout(this.getApplicationContext());
		layout.setLayoutParams(params);

		// Screen size used to clamp a zoomed image, with the status bar taken off the height.
		final int dw = getWindowManager().getDefaultDisplay().getWidth();
		final int dh = getWindowManager().getDefaultDisplay().getHeight() - displayUtil.getStatusBarHeight(this);

		// 三个操作模式: NONE=0.无操作模式,静止
		// DRAG=1 移动图片，缩放没移动到中心点时的复位操作模式
		// ZOOM=2两个手指缩放图片时的操作模式
		final Matrix currentMatrix = new Matrix();
		final Matrix savedMatrix = new Matrix();
		final PointF startPoint = new PointF();
		final PointF midPoint = new PointF();

		// Holds the nine values last read from currentMatrix, indexed as Matrix defines them: 0
		// scale X, 2 translate X, 4 scale Y, 5 translate Y. It stays all zero until the first lift
		// or move.
		final float[] p = new float[9];
		final ImageView imageView = new ImageView(this);

		// Starts as "loading"; a page keeps its spinner visible unless this tag equals "show" when
		// the page is selected.
		imageView.setTag("loading");
		imageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction() & event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						// The first touch-down on a page stores its current image matrix as that
						// page's baseline; later zoom limits and snap-backs compare against it.
						if (savedMatrices == null) {
							// 采用SparseArray来保存每张图片的Matrix
							savedMatrices = new SparseArray<float[]>();
						}
						if (savedMatrices.get(currentPosition) == null) {
							float[] ms = new float[9];
							imageView.getImageMatrix().getValues(ms);
							savedMatrices.append(currentPosition, ms);
						}
						// At or below baseline scale the ViewPager may intercept and swipe pages;
						// above it the image keeps the touches for panning.
						if (p[0] <= savedMatrices.get(currentPosition)[0]) {
							// 允许父布局拦截触摸事件。
							imageView.getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							imageView.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// Each gesture starts as a possible tap and long press; moving over 20 px,
						// a second finger or a long press cancels them.
						clickable = true;
						longPressEnabled = true;
						// 获取当前Matrix的值。
						currentMatrix.set(imageView.getImageMatrix());
						savedMatrix.set(currentMatrix);
						startPoint.set(event.getX(), event.getY());
						// Drag mode starts from the matrix as it was at touch-down, and each move
						// applies the whole offset again to that saved copy.
						touchMode = STATE_DRAG;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// MATRIX scale type is needed for setImageMatrix to take effect. Zoom mode
						// starts only when the fingers are over 10 px apart, which keeps the later
						// ratio away from a near-zero divisor.
						imageView.setScaleType(ImageView.ScaleType.MATRIX);
						longPressEnabled = false;
						clickable = false;
						startDistance = computeSpacing(event);
						if (startDistance > 10f) {
							savedMatrix.set(currentMatrix);
							computeMidpoint(midPoint, event);
							touchMode = STATE_ZOOM;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Less than 10 px of travel on both axes counts as a tap, which closes the
						// browser unless a long press or a move has cleared clickable.
						if (Math.abs(startPoint.x - event.getX()) < 10f
								&& Math.abs(startPoint.y - event.getY()) < 10f) {
							// 手指几乎没有移动，视为轻触，关闭大图。
							if (browsing && clickable) {
								hideBrowser(touchX, touchY);
							}
						}
						// After a gesture on a zoomed image, its offsets are clamped so no gap
						// opens at the left or top, the right edge reaches the screen edge, and
						// the bottom reaches 80% of dh.
						if (savedMatrices != null && savedMatrices.get(currentPosition) != null) {
							currentMatrix.getValues(p);
							if (p[0] > savedMatrices.get(currentPosition)[0]) {
								// 缩放超过原图比例时，校正图片位置。
								if (p[2] > savedMatrices.get(currentPosition)[2]) {
									// 防止图片左边缘越过边界。
									p[2] = savedMatrices.get(currentPosition)[2];
								}
								if (p[5] > savedMatrices.get(currentPosition)[5]) {
									// 防止图片上边缘越过边界。
									p[5] = savedMatrices.get(currentPosition)[5];
								}
								// The right edge is the baseline content width (dw minus twice the
								// baseline translate X), scaled by the zoom ratio, plus translate
								// X. With dw 1080, a baseline offset of 40 and a ratio of 2, a
								// 2000 px width at offset −1000 ends at 1000, so the offset moves
								// to −920.
								if ((int) ((dw - savedMatrices.get(currentPosition)[2] * 2)
										* (p[0] / savedMatrices.get(currentPosition)[0]) + p[2]) < dw) {
									// 防止图片右边缘越过边界。
									p[2] = p[2] + dw - (int) ((dw - savedMatrices
											.get(currentPosition)[2] * 2)
											* (p[0] / savedMatrices.get(currentPosition)[0]) + p[2]);
								}
								// The same rule applies vertically with scale Y, but the bottom
								// only has to reach 0.8 × dh.
								if ((int) ((dh - savedMatrices.get(currentPosition)[5] * 2)
										* (p[4] / savedMatrices.get(currentPosition)[4]) + p[5]) < dh * 0.8) {
									// 防止图片下边缘越过边界。
									p[5] = p[5] + dh * 0.8f - (int) ((dh - savedMatrices
											.get(currentPosition)[5] * 2)
											* (p[4] / savedMatrices.get(currentPosition)[4]) + p[5]);
								}
								currentMatrix.setValues(p);
								imageView.setImageMatrix(currentMatrix);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting one of two fingers ends zoom mode, so the remaining finger pans
						// nothing until a new touch-down; a scale below baseline snaps back to the
						// baseline values.
						touchMode = STATE_NONE;
						if (savedMatrices != null && savedMatrices.get(currentPosition) != null) {
							currentMatrix.getValues(p);
							if (p[0] < savedMatrices.get(currentPosition)[0]) {
								currentMatrix.setValues(savedMatrices.get(currentPosition));
								imageView.setImageMatrix(currentMatrix);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Over 20 px of travel on either axis cancels the tap and the long press
						// for the rest of the gesture.
						if (Math.abs(startPoint.x - event.getX()) > 20f
								|| Math.abs(startPoint.y - event.getY()) > 20f) {
							longPressEnabled = false;
							clickable = false;
						}
						currentMatrix.getValues(p);
						if (touchMode == STATE_DRAG) {
							if (p[0] > savedMatrices.get(currentPosition)[0]) {
								// 当缩放后的图片小于原始比例，就禁止移动。
								currentMatrix.set(savedMatrix);
								currentMatrix.postTranslate(event.getX() - startPoint.x,
										event.getY() - startPoint.y);// 平移
								// iw is the zoomed content width, computed as in the right-edge
								// clamp on lift, with dw × scale as the fallback when no baseline
								// exists.
								int iw = 0;
								if (savedMatrices != null
										&& savedMatrices.get(currentPosition) != null) {
									iw = (int) ((dw - savedMatrices.get(currentPosition)[2] * 2)
											* (p[0] / savedMatrices.get(currentPosition)[0]));
								} else {
									iw = (int) (dw * p[0]);
								}

								// A leftward swipe is handed to the pager once the right edge is
								// on screen (iw + translate X ≤ dw), so the next page can slide
								// in.
								if (startPoint.x > event.getX()) {
									if (iw + p[2] <= dw) {
										imageView.getParent().requestDisallowInterceptTouchEvent(false);
									} else {
										imageView.getParent().requestDisallowInterceptTouchEvent(true);
									}
								} else if (event.getX() > startPoint.x) {
									if (p[2] > 0) {
										// 图片左边缘已进入屏幕，交给父布局响应拖动事件，显示上一张图。
										imageView.getParent().requestDisallowInterceptTouchEvent(false);
									} else {
										imageView.getParent().requestDisallowInterceptTouchEvent(true);
									}
								}
								imageView.setImageMatrix(currentMatrix);
							}
						} else if (touchMode == STATE_ZOOM) {
							// scale compares the finger distance with startDistance and is applied
							// to the matrix saved at zoom start, around the midpoint: 200 px
							// growing to 300 px gives 1.5. Zooming in stops once scale X reaches 3
							// and zooming out once it drops to 96% of baseline, both judged on the
							// value before this move.
							float newDist = computeSpacing(event);
							float scale = newDist / startDistance;
							if (newDist > 10f) {
								if (newDist > startDistance) {
									// 当图片放大倍数小于3倍，允许继续放大。
									if (p[0] < 3.0f) {
										currentMatrix.set(savedMatrix);
										currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
										imageView.setImageMatrix(currentMatrix);
									}
								} else {
									// 当图片缩放倍数大于原始比例的96%时允许缩小。
									if (p[0] > savedMatrices.get(currentPosition)[0] * 0.96) {
										currentMatrix.set(savedMatrix);
										currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
										imageView.setImageMatrix(currentMatrix);
									}
								}
							}
						}
						break;
				}
				// Returning false lets the view's own touch handling run, which is what delivers
				// the long click.
				return false;
			}

		});

		// 长按保存图片
		imageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Fires only while no move or second finger has cancelled it; clearing clickable
				// stops the following lift from closing the browser.
				if (longPressEnabled) {
					clickable = false;
					Drawable drawable = imageView.getDrawable();
					Bitmap bitmap = null;
					// The bitmap comes from a plain BitmapDrawable or from the second layer of a
					// TransitionDrawable; any other drawable leaves it null.
					if (drawable instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable) drawable).getBitmap();
					} else if (drawable instanceof TransitionDrawable) {
						bitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1))
								.getBitmap();
					}
					// bigUrl of the current page is the download fallback if the bitmap cannot be
					// saved.
					showSaveMenu(bigUrl, bitmap);
					return true;
				}
				return false;
			}
		});

		layout.addView(imageView);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(params);
		layout.addView(progressBar);
		return layout;
	}

	/**
	 * 三个操作模式: NONE=0.无操作模式,静止, DRAG=1 移动图片，缩放没移动到中心点时的复位操作模式, ZOOM=2两个手指缩放图片时的操作模式
	 */
	static final int STATE_NONE = 0;
	static final int STATE_DRAG = 1;
	static final int STATE_ZOOM = 2;

	/**
	 * Gesture mode of the current touch, one of the STATE_ values.
	 */
	int touchMode = STATE_NONE;
	/**
	 * Finger distance at the start of a pinch; the zoom scale is measured against it.
	 */
	float startDistance = 0.0F;
	/**
	 * Baseline image matrix per page index, created on the first touch-down and dropped when the
	 * browser closes or a page is destroyed.
	 */
	SparseArray<float[]> savedMatrices;
	/**
	 * Index of the page shown in the browser; DownloadClickListener and DownloadCallback read it
	 * too.
	 */
	int currentPosition = 0;
	/**
	 * Original-image URL of the current page, read by DownloadClickListener.
	 */
	String originalUrl = "";
	private String bigUrl = "";

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	/**
	 * Cleared by a move, a second finger or a long press; a tap closes the browser only while it
	 * is set.
	 */
	private boolean clickable = true;
	private boolean longPressEnabled = true;
	TextView downloadText;
	private ViewpageAdpater viewPagerAdapter;
	private View bigPicLayout;
	private int touchX;
	private int touchY;
	/**
	 * True from showBigPic until hideBrowser; back presses and taps close the browser only while
	 * it is set.
	 */
	private boolean browsing = false;
	private RadioButton createRadioButton() {
		// A 10 × 10 px page dot with a 10 px left margin; with the button drawable removed, its
		// look comes from the background drawable alone.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton button = new RadioButton(context);
		button.setLayoutParams(params);
		button.setBackgroundResource(R.drawable.bg_radiobutton);
		button.setButtonDrawable(null);
		return button;
	}

	/**
	 * 关闭大图 缩小到点击相片放大的位置
	 *
	 */
	private void hideBrowser(final int touchX, final int touchY) {
		// Baselines and browsing are reset at once; the views are hidden and the dots removed only
		// when the 500 ms shrink ends.
		savedMatrices = null;
		browsing = false;
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE,
				touchX, Animation.ABSOLUTE, touchY);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				bigPicLayout.setVisibility(View.GONE);
				radioGroup.removeAllViews();
			}
		});
	}

	public void showBigPic(final int x, final int y, final ArrayList<ImageFile> picpath,
						   final int position) {
		// Builds a page and a dot for every image up front, then grows the browser out of the
		// touched point.
		touchX = x;
		touchY = y;
		browsing = true;
		bigPicLayout = findViewById(R.id.rl_browse_bigpic);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		downloadText = (TextView) findViewById(R.id.tv_download_original);

		// The same list goes to the pager adapter and to DownloadClickListener; destroyItem swaps
		// entries in place, so both keep seeing the current pages.
		final List<FrameLayout> layouts = new ArrayList<FrameLayout>();
		// 展开自己时的动画
		ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.ABSOLUTE,
				x, Animation.ABSOLUTE, y);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		bigPicLayout.setVisibility(View.VISIBLE);

		for (int i = 0; i < picpath.size(); i++) {
			radioGroup.addView(createRadioButton());
			layouts.add(createPhotoLayout(x, y));
		}

		downloadText.setOnClickListener(new DownloadClickListener(this, picpath, layouts));
		final Matrix mp = new Matrix();

		viewPagerAdapter = new ViewpageAdpater(picpath, layouts);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (radioGroup != null && radioGroup.getChildAt(position) != null) {
					((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
				}
				// On leaving a page, its image goes back to the baseline matrix before
				// currentPosition moves on, since the reset looks up the old index.
				if (currentPosition != position) {
					if (savedMatrices != null && savedMatrices.get(currentPosition) != null) {
						// 正在缩放的图片，在横向滑动前回滚到原始比例。
						mp.setValues(savedMatrices.get(currentPosition));
						((ImageView) layouts.get(currentPosition).getChildAt(0)).setImageMatrix(mp);
					}
				}
				bigUrl = picpath.get(position).bigUrlHttp;
				originalUrl = picpath.get(position).originalImageUrl;
				currentPosition = position;
				// 显示转圈效果
				if (layouts.get(position).getChildAt(0).getTag().equals("show")) {
					layouts.get(position).getChildAt(1).setVisibility(View.GONE);
				} else {
					layouts.get(position).getChildAt(1).setVisibility(View.VISIBLE);
				}

				// The download label is hidden when there is no original URL, or when a file named
				// after the URL's last path segment (abc.jpg for a URL ending /img/abc.jpg) is
				// already in the original-image directory. Otherwise it shows the in-progress or
				// the download text, depending on isDownload.
				if (picpath.get(position).originalImageUrl == null
						|| picpath.get(position).originalImageUrl.equals("")) {
					downloadText.setVisibility(View.GONE);
				} else {
					String originalImageUrl = picpath.get(position).originalImageUrl;
					String imageName = originalImageUrl
							.substring(originalImageUrl.lastIndexOf("/") + 1,
									originalImageUrl.length());
					if (new File(StoragePaths.getOriginalImageDir(getApplicationContext()) + imageName)
							.exists()) {
						downloadText.setVisibility(View.GONE);
					} else {
						downloadText.setVisibility(View.VISIBLE);
						if (picpath.get(position).isDownload) {
							downloadText.setText("正在下载..");
						} else {
							downloadText.setText("下载原图");
						}
					}
				}
			}
		});
		// The selection steps are repeated below because onPageSelected does not fire when the
		// requested page is already the current one, as with page 0 of a new adapter.
		viewPager.setCurrentItem(position);
		if (radioGroup != null && radioGroup.getChildAt(position) != null) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}
		bigUrl = picpath.get(position).bigUrlHttp;
		originalUrl = picpath.get(position).originalImageUrl;
		currentPosition = position;
		// 显示转圈效果
		if (layouts.get(position).getChildAt(0).getTag().equals("show")) {
			layouts.get(position).getChildAt(1).setVisibility(View.GONE);
		} else {
			layouts.get(position).getChildAt(1).setVisibility(View.VISIBLE);
		}

		if (picpath.get(position).originalImageUrl == null
				|| picpath.get(position).originalImageUrl.equals("")) {
			downloadText.setVisibility(View.GONE);
		} else {
			String originalImageUrl = picpath.get(position).originalImageUrl;
			String imageName = originalImageUrl.substring(originalImageUrl.lastIndexOf("/") + 1,
					originalImageUrl.length());
			if (new File(StoragePaths.getOriginalImageDir(getApplicationContext()) + imageName).exists()) {
				downloadText.setVisibility(View.GONE);
			} else {
				downloadText.setVisibility(View.VISIBLE);
				if (picpath.get(position).isDownload) {
					downloadText.setText("正在下载..");
				} else {
					downloadText.setText("下载原图");
				}
			}
		}
	}

	/**
	 * 计算两个手指间的中点。
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		// Average of the two pointers: (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * pager适配器
	 *
	 */
	public class ViewpageAdpater extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> layouts;

		public ViewpageAdpater(ArrayList<ImageFile> pic, List<FrameLayout> lists) {
			images = pic;
			layouts = lists;
		}

		@Override
		public int getCount() {
			// One page per prebuilt layout, so the count matches the images passed to showBigPic.
			return layouts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Without an original URL the big image is shown; when a real image, not the default
			// drawable, arrives, the thumbnail grid is refreshed as well.
			if (images.get(position).originalImageUrl == null
					|| images.get(position).originalImageUrl.equals("")) {
				LogUtil.log(getClass(), "....没有原图....");
				imageLoader.display(images.get(position).bigUrlHttp,
						(ImageView) (layouts.get(position).getChildAt(0)),
						new ImageLoaderHelper.ImageLoadCallback() {
							@Override
							public void onLoaded(Bitmap bitmap, boolean isDefaultDrawable) {
								layouts.get(position).getChildAt(1).setVisibility(View.GONE);
								if (!isDefaultDrawable) {
									imageAdapter.notifyDataSetChanged();
								}
							}
						});
			} else {
				String originalImageUrl = images.get(position).originalImageUrl;
				String imageName = originalImageUrl
						.substring(originalImageUrl.lastIndexOf("/") + 1, originalImageUrl.length());
				LogUtil.log(getClass(), "原图路径:" + originalImageUrl);
				// An original already on disk is loaded in place of the big image; otherwise the
				// big image is shown, and load exceptions are only logged.
				if (new File(StoragePaths.getOriginalImageDir(getApplicationContext()) + imageName).exists()) {
					imageLoader.loadOriginal(originalImageUrl,
							(ImageView) (layouts.get(position).getChildAt(0)),
							new ImageLoaderHelper.ImageLoadCallback() {
								@Override
								public void onLoaded(Bitmap bitmap, boolean isDefaultDrawable) {
									layouts.get(position).getChildAt(1).setVisibility(View.GONE);
								}
							});
					LogUtil.log(getClass(), "....显示原图....");
				} else {
					LogUtil.log(getClass(), "....不是原图....");
					try {
						imageLoader.display(images.get(position).bigUrlHttp,
								(ImageView) (layouts.get(position).getChildAt(0)),
								new ImageLoaderHelper.ImageLoadCallback() {
									@Override
									public void onLoaded(Bitmap bitmap, boolean isDefaultDrawable) {
										layouts.get(position).getChildAt(1).setVisibility(View.GONE);
										if (!isDefaultDrawable) {
											imageAdapter.notifyDataSetChanged();
										}
									}
								});
					} catch (Exception e) {
						LogUtil.log(getClass(), "加载图片异常: " + e.getMessage());
					}
				}
			}
			container.addView(layouts.get(position));
			// The page's layout serves as both the view and the key, which isViewFromObject checks
			// by identity.
			return layouts.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A destroyed page is replaced at the same index by a fresh layout, so returning to it
			// reloads the image into a clean view with a new spinner; its baseline matrix is
			// dropped too.
			container.removeView(layouts.get(position));
			layouts.remove(position);
			layouts.add(position, createPhotoLayout(touchX, touchY));
			if (savedMatrices != null && savedMatrices.get(position) != null) {
				// 切换图片回归原始比例。
				savedMatrices.delete(position);
			}
		}
	}

	private void showSaveMenu(final String bigUrlHttp, final Bitmap bitmap) {
		View v = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		v.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
				// Saving tries the shown bitmap first; if saveBitmap reports failure, bigUrlHttp
				// is downloaded into the picture directory instead. Either way the popup closes.
				if (displayUtil.saveBitmap(getApplicationContext(), bitmap)) {
					ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
				} else {
					imageDownloader.download(getApplicationContext(), bigUrlHttp,
							StoragePaths.getPictureDir(getApplicationContext()), "");
				}
				popupHelper.dismiss();
			}
		});
		v.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popupHelper.dismiss();
			}
		});
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(v, v, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				displayUtil.setBackgroundAlpha(VoteDetailActivity.this, 1f);
			}
		});
	}

	/**
	 * 开始播放动画
	 */
	final void startSpeakAnimation(ImageView view) {
		// Four frames of 300 ms each loop as a 1.2 s cycle set as the icon's background;
		// AudioPreparedListener calls this once playback is ready.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		@SuppressWarnings("deprecation")
		Drawable drawable1 = this.getResources().getDrawable(R.drawable.speak1);
		animationDrawable.addFrame(drawable1, 300);
		@SuppressWarnings("deprecation")
		Drawable drawable2 = this.getResources().getDrawable(R.drawable.speak2);
		animationDrawable.addFrame(drawable2, 300);
		@SuppressWarnings("deprecation")
		Drawable drawable3 = this.getResources().getDrawable(R.drawable.speak3);
		animationDrawable.addFrame(drawable3, 300);
		@SuppressWarnings("deprecation")
		Drawable drawable4 = this.getResources().getDrawable(R.drawable.speak4);
		animationDrawable.addFrame(drawable4, 300);
		animationDrawable.setOneShot(false);
		view.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();
	}

	private RelativeLayout nativeAdLayout;

}
