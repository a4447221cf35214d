/*
 * Shows one child's feed for a class, with a private-message section listing teachers and a
 * notification section, both drawn from local DAOs and kept current by network requests. On start,
 * initView reads the stored user id and token and sets up the pull-refresh list, and
 * loadIntentData reads the child and class extras and starts requestNotifications. Every
 * successful server response is written to the DAOs first and then re-read through
 * loadNotifications, so the on-screen lists always come from the local cache. Loading more pages
 * older notifications by time, and broadcast receivers trigger fresh fetches or mark a
 * notification revoked.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.Notification;
import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.constant.Constants;
import com.jalvitro.parent.custom.TouchInterceptGridView;
import com.jalvitro.parent.dao.AudioUrlDao;
import com.jalvitro.parent.dao.ImageUrlDao;
import com.jalvitro.parent.dao.NotificationDao;
import com.jalvitro.parent.dao.TeacherDao;
import com.jalvitro.parent.request.HistoryNotificationsRequest;
import com.jalvitro.parent.request.NewNotificationsRequest;
import com.jalvitro.parent.request.NotificationsRequest;
import com.jalvitro.parent.request.ReadNotificationRequest;
import com.jalvitro.parent.request.RequestCallback;
import com.jalvitro.parent.util.AuthHelper;
import com.jalvitro.parent.util.DateFormatter;
import com.jalvitro.parent.util.ImageLoader;
import com.jalvitro.parent.util.JsonHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.Prefs;
import com.jalvitro.parent.util.PullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back button and the title-right link, and its own
 * pull-refresh listener for the list.
 */
public class ClassActivityCopy extends BaseActivity implements View.OnClickListener, PullRefreshListView.OnRefreshListener {
	private int userId;
	private String token;
	/**
	 * Defaults to 0 when the "sId" extra is absent, and is used as part of every DAO key together
	 * with userId.
	 */
	int childId;
	private String childName;
	/**
	 * Comes from the "cla" extra; a classType of "1" turns on the teacher section, the "班级详情" link
	 * and the "全班通知" header.
	 */
	ClassInfo classInfo;
	private TextView titleRight;
	PullRefreshListView listView;
	MessageAdapter messageAdapter;
	private AuthHelper authHelper = new AuthHelper();
	private DateFormatter dateFormatter = new DateFormatter();
	/**
	 * Filled only when classType is "1"; the adapter's row layout shifts depending on whether this
	 * list is empty.
	 */
	ArrayList<Teacher> teachers = new ArrayList<Teacher>(); // 老师
	/**
	 * The adapter indexes this list directly, and onLoadMore takes its last element's noteAddTime
	 * as the cursor for fetching older items.
	 */
	ArrayList<Notification> notifications = new ArrayList<Notification>(); // 通知消息
	ImageView emptyView;
	private ImageLoader imageLoader;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_class);

		// A missing preference gives user id 0 and an empty token; markRead passes that token to
		// the server as it is.
		userId = Prefs.getInt(this.context, Constants.KEY_USER_ID, 0);
		token = Prefs.getString(this.context, Constants.KEY_TOKEN, "");

		findViewById(R.id.ll_back).setOnClickListener(this);
		titleRight = (TextView) findViewById(R.id.tv_title_right);
		listView = (PullRefreshListView) findViewById(R.id.lv_message);
		emptyView = (ImageView) findViewById(R.id.iv_empty);
		messageAdapter = new MessageAdapter();
		listView.setAdapter(messageAdapter);
		listView.setPullRefreshListener(this);
		// Refresh is re-enabled or disabled later by loadNotifications, depending on whether any
		// rows exist.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);

		// The loader is initialised here because ImageGridAdapter calls imageLoader.display while
		// binding notification rows.
		imageLoader = new ImageLoader(this);
		imageLoader.init();
		
		// Runs last because it writes to titleRight and the title view, so those views must
		// already be bound.
		loadIntentData();

	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			childId = intent.getIntExtra("sId", 0);
			childName = intent.getStringExtra("sName");
			classInfo = (ClassInfo) intent.getSerializableExtra("cla");
			if (classInfo != null) {
				((TextView) findViewById(R.id.tv_title)).setText(classInfo.className);

				// Reloads the cached teachers for this user, child and class into classInfo;
				// network responses later replace this list in place.
				classInfo.classTeacher = new TeacherDao(this.context).getTeachers(userId, childId, classInfo.classId);

				if (classInfo.classType.equals("1")) {
					titleRight.setText("班级详情");
					titleRight.setOnClickListener(this);
					titleRight.setVisibility(View.VISIBLE);
				} else {
					titleRight.setVisibility(View.GONE);
				}
			}
			// Only starts the fetch; the list fills when the response calls loadNotifications(0),
			// and an error leaves it empty.
			requestNotifications(true, 0);
		}
	}

	/**
	 * A type of 0 is a full reload: it clears both lists, refills the teachers for class type "1",
	 * then reads the first notifications from the DAO. Any other value is a time cursor passed to
	 * the DAO, and the results are appended. For example, a reload with 2 teachers and 5 cached
	 * notes gives the adapter 2+1+5+1 = 9 rows.
	 */
	private void loadNotifications(int type) {
		if (type == 0) {

			if (classInfo.classType.equals("1")) {
				teachers.clear();
				// This local list shadows the field; the cleared field is refilled through
				// this.teachers.
				ArrayList<Teacher> teachers = new TeacherDao(this).getTeachers(userId, childId, classInfo.classId);
				if (teachers != null && teachers.size() > 0) {
					this.teachers.addAll(teachers);
				}
			}

			notifications.clear();
		}

		// This local list also shadows the field; only the addAll below changes the list the
		// adapter reads.
		ArrayList<Notification> notifications = new NotificationDao(this).getNotifications(userId, childId, classInfo.classId, type);
		if (notifications != null && notifications.size() > 0) {
			this.notifications.addAll(notifications);

			ImageUrlDao imageUrlDao = new ImageUrlDao(this.context);
			AudioUrlDao audioUrlDao = new AudioUrlDao(this.context);
			// The URLs are attached after addAll, but the field holds the same Notification
			// objects, so the adapter still sees them.
			for (int i = 0; i < notifications.size(); i++) {
				notifications.get(i).msgImgUrl = imageUrlDao.getImageUrls(userId, notifications.get(i).noteId, childId);

				notifications.get(i).noteAudioUrl = audioUrlDao.getAudioUrls(userId, notifications.get(i).noteId, childId);
			}

		}

		// Only the paging path ends the load-more indicator here; the full-reload path lets the
		// request callbacks do it.
		if (type > 0) {
			listView.onLoadComplete();
		}
		// With no teachers and no notifications, the empty image is shown and pull-to-refresh is
		// turned off.
		if ((teachers != null && teachers.size() > 0) || (this.notifications != null && this.notifications.size() > 0)) {
			emptyView.setVisibility(View.GONE);
			messageAdapter.notifyDataSetChanged();
			listView.setCanRefresh(true);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setCanRefresh(false);
		}

	}

	/**
	 * Fetches the newest notifications and the teacher list. When the server returns a non-empty
	 * teacher list, it replaces both the in-memory list and the cached list; an empty or missing
	 * list keeps the old teachers. The data is cached and then the whole view is reloaded from the
	 * DAO.
	 */
	private void requestLatestNotifications(final boolean loadMore) {

		// Seconds since the epoch, narrowed to int before it is sent as the request timestamp.
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		NewNotificationsRequest apiRequest = new NewNotificationsRequest(
				this.context);
		apiRequest.request(classInfo.classId, childId, timeStamp, authHelper.getAuthKey(this), new RequestCallback() {

			@Override
			public void onResponse(JSONObject response) {
				final int errcode = response.optInt("error");
				if (errcode == Constants.ERROR_SUCCESS) {
					final ArrayList<Notification> notifications = JsonHelper.parseJsonArray(response.optJSONArray("data"),
							Notification.class);
					ArrayList<Teacher> teachers = JsonHelper.parseJsonArray(response.optJSONArray("result"), Teacher.class);
					if (teachers != null && teachers.size() > 0) {
						classInfo.classTeacher.clear();
						classInfo.classTeacher.addAll(teachers);
						// Old teacher rows are removed before the new ones are inserted one by
						// one, so a teacher the server dropped does not stay in the cache.
						new TeacherDao(context).remove(userId, childId,
								classInfo.classId);
						for (int i = 0; i < teachers.size(); i++) {
							new TeacherDao(context).insert(userId, teachers.get(i),
									childId, classInfo.classId);
						}
					}
					if (notifications != null && notifications.size() > 0) {
						cacheNotifications(notifications);
					}
					// Reloads even when nothing new arrived, so the screen reflects the cache
					// after every successful fetch.
					loadNotifications(0);
				} else {
					// An unlogged error re-authenticates through login(); any other non-success
					// code besides ERROR_FAILED gives no feedback.
					if (errcode == Constants.ERROR_UNLOGGED) {
						login();
					} else if (errcode == Constants.ERROR_FAILED) {
						Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				// Runs on every response path, so the refresh or load indicator stops even after
				// an error code.
				listView.onLoadComplete();
			}

			@Override
			public void onError() {
				// 获取通知失败
				Toast.makeText(context, getResources().getString(R.string.alert_post_error), Toast.LENGTH_SHORT).show();
				listView.onLoadComplete();
			}
		});
	}

	/**
	 * Writes server notifications to the local database, skipping any noteId already stored for
	 * this user and child, so repeated fetches never duplicate rows or their URLs. Image and audio
	 * URLs are stored only when the notification insert reports success and the URL list is
	 * non-empty.
	 */
	private void cacheNotifications(ArrayList<Notification> notifications) {

		NotificationDao notificationDao = new NotificationDao(this.context);
		AudioUrlDao audioUrlDao = new AudioUrlDao(this.context);
		ImageUrlDao imageUrlDao = new ImageUrlDao(this.context);
		for (int i = 0; i < notifications.size(); i++) {
			if (!notificationDao.contains(userId, notifications.get(i).noteId, childId)) {
				boolean cached = new NotificationDao(this.context).insert(userId, childId, notifications.get(i));

				if (cached) {

					if (notifications.get(i).msgImgUrl != null && notifications.get(i).msgImgUrl.size() > 0) {
						imageUrlDao.insert(userId, notifications.get(i).msgImgUrl, notifications.get(i).noteId, childId);
					}
					if (notifications.get(i).noteAudioUrl != null && notifications.get(i).noteAudioUrl.size() > 0) {
						audioUrlDao.insert(userId, notifications.get(i).noteAudioUrl, notifications.get(i).noteId, childId);
					}
				}
			}
		}

	}

	/**
	 * Follows the same response handling as requestLatestNotifications but sends an extra type
	 * value; it is called from loadIntentData to fill the screen at start.
	 */
	private void requestNotifications(boolean onRefresh, int type) {

		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		NotificationsRequest apiRequest = new NotificationsRequest(
				this.context);
		apiRequest.request(classInfo.classId, childId, timeStamp, type, authHelper.getAuthKey(this), new RequestCallback() {
			@Override
			public void onResponse(JSONObject response) {
				final int errcode = response.optInt("error");
				if (errcode == Constants.ERROR_SUCCESS) {
					final ArrayList<Notification> notifications = JsonHelper.parseJsonArray(response.optJSONArray("data"),
							Notification.class);
					ArrayList<Teacher> teachers = JsonHelper.parseJsonArray(response.optJSONArray("result"), Teacher.class);
					if (teachers != null && teachers.size() > 0) {
						classInfo.classTeacher.clear();
						classInfo.classTeacher.addAll(teachers);
						new TeacherDao(context).remove(userId, childId,
								classInfo.classId);
						for (int i = 0; i < teachers.size(); i++) {
							new TeacherDao(context).insert(userId, teachers.get(i),
									childId, classInfo.classId);
						}
					}
					if (notifications != null && notifications.size() > 0) {
						cacheNotifications(notifications);
					}
					loadNotifications(0);
				} else {
					if (errcode == Constants.ERROR_UNLOGGED) {
						login();
					} else if (errcode == Constants.ERROR_FAILED) {
						Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				listView.onLoadComplete();
			}

			@Override
			public void onError() {
				Toast.makeText(context, getResources().getString(R.string.alert_post_error), Toast.LENGTH_SHORT).show();
				listView.onLoadComplete();
			}
		});

	}

	/**
	 * Opens the private chat with one teacher, passing the child id, the Teacher object and the
	 * class id.
	 */
	private void openChat(Teacher teacher) {

		Intent intent = new Intent(ClassActivityCopy.this, PrivateChatActivity.class);
		intent.putExtra("sId", childId);
		intent.putExtra("teacher", teacher);
		intent.putExtra("cId", classInfo.classId);
		startActivity(intent);
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses request code 9 so that onActivityResult can refresh the signature label. An unread note
	 * is marked read on the server at the same time the detail screen opens.
	 */
	private void openDetail(Notification notification) {
		Intent intent = new Intent(ClassActivityCopy.this, MessageDetailActivity.class);
		intent.putExtra("sId", childId);
		intent.putExtra("notify", notification);
		startActivityForResult(intent, 9);
		if (notification.isRead == 0) {
			markRead(userId, token, notification, childId);
		}
	}

	/**
	 * Uses request code 5; any result other than RESULT_OK from the child detail screen makes this
	 * activity leave the class.
	 */
	private void openChildDetail() {
		Intent intent = new Intent(ClassActivityCopy.this, ChildDetailActivity.class);
		intent.putExtra("sId", childId);
		intent.putExtra("sName", childName);
		intent.putExtra("cInfo", classInfo);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5) {

			// Broadcasts exit_class with the child id so other screens can react, then closes this
			// one.
			if (resultCode != RESULT_OK) {

				Intent intent = new Intent();
				intent.putExtra("sId", childId);
				intent.setAction("com.jalvitro.parent.action.exit_class");
				sendBroadcast(intent);
				finish();
			}

		} else if (requestCode == 9) {
			// The detail screen's result code carries the viewed note's id, so any positive value
			// is matched against noteId.
			if (resultCode > 0) {
				for (int i = 0; i < notifications.size(); i++) {
					if (notifications.get(i).noteId == resultCode) {
						// Only a note that needs a signature and is still unsigned is refreshed,
						// using the signature type that the detail screen saved to the database.
						if (notifications.get(i).isSignature == 1 && notifications.get(i).signatureType == 0) {
							int type = new NotificationDao(this.context).getSignatureType(userId, resultCode, childId);
							notifications.get(i).signatureType = type;
							messageAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalvitro.parent.action.chat_received");
		intentFilter.addAction("com.jalvitro.parent.action.notification_received");
		intentFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
		intentFilter.addCategory("com.jalvitro.parent");
		// The priority only matters for ordered broadcasts, where it decides when this receiver
		// runs compared with others for the same actions.
		intentFilter.setPriority(10);
		// Must stay paired with unregisterReceivers, which removes the same receiver object.
		registerReceiver(receiver, intentFilter);
		super.registerReceivers();
	}

	@Override
	public void unregisterReceivers() {
		unregisterReceiver(receiver);
		super.unregisterReceivers();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Chat and notification broadcasts both just re-fetch the latest data; the list then
			// rebuilds from the cache.
			if (action.equals("com.jalvitro.parent.action.chat_received")) {
				requestLatestNotifications(false);
			} else if (action.equals("com.jalvitro.parent.action.notification_received")) {
				requestLatestNotifications(false);
			} else if (action.equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
				handleRevoke(context, intent);
			}
		}
	};

	/**
	 * Handles a JPush custom message whose extra JSON carries childId, classId and noteId. When
	 * the child and class match the current screen, the first note with that noteId is flagged
	 * revoked both in memory and in the database, and the list is repainted. A missing bundle, bad
	 * JSON or any other exception is logged and ignored.
	 */
	private void handleRevoke(Context context, Intent intent) {
		try {

			Bundle bundle = intent.getExtras();
			JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));

			if (childId == json.optInt("childId") && classInfo.classId == json.optInt("classId")) {
				for (int j = 0; j < this.notifications.size(); j++) {
					// optInt returns 0 for a missing key, so a message without noteId matches only
					// a note whose id is 0.
					if (this.notifications.get(j).noteId == json.optInt("noteId")) {
						this.notifications.get(j).revoke = 1;
						messageAdapter.notifyDataSetChanged();
						ContentValues values = new ContentValues();
						values.put("revoke", 1);
						new NotificationDao(context).update(userId, this.notifications.get(j).noteId, childId, values);
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(getClass(), "解析异常：" + e.getMessage());
		}
	}

	@Override
	public void resumePage() {
		super.resumePage();
		MobclickAgent.onPageStart("ClassActivityCopy");
	}

	@Override
	public void pausePage() {
		super.pausePage();
		MobclickAgent.onPageEnd("ClassActivityCopy");
	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_title_right:
			openChildDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * Pull-to-refresh sends no request and only stamps the refresh time; new data arrives through
	 * the broadcasts and the initial fetch.
	 */
	@Override
	public void onRefresh() {
		listView.onRefreshComplete(new Date());
	}

	@Override
	public void onLoadMore() { // 获取历史通知消息
		// Pages by the noteAddTime of the last loaded note; with nothing loaded, it only stops the
		// indicator.
		if (notifications != null && notifications.size() > 0) {
			loadOlderNotifications(notifications.get(notifications.size() - 1).noteAddTime);
		} else {
			listView.onLoadComplete();
		}

	}

	/**
	 * Fetches notifications older than time and caches them, then appends the next page from the
	 * database using the same time cursor. Even on an error code, the cached page is still
	 * appended when time is positive.
	 */
	private void loadOlderNotifications(final int time) {
		HistoryNotificationsRequest apiRequest = new HistoryNotificationsRequest(
				this.context);
		apiRequest.request(childId, classInfo.classId, time, authHelper.getAuthKey(this.context), new RequestCallback() {

			@Override
			public void onResponse(JSONObject response) {
				final int errcode = response.optInt("error");
				if (errcode == Constants.ERROR_SUCCESS) {
					final ArrayList<Notification> notifications = JsonHelper.parseJsonArray(response.optJSONArray("data"),
							Notification.class);
					if (notifications != null && notifications.size() > 0) {
						cacheNotifications(notifications);
					}
				} else if (errcode == Constants.ERROR_UNLOGGED) {
					login();
				} else if (errcode == Constants.ERROR_FAILED) {
					Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
				// loadNotifications with a positive type calls onLoadComplete itself; a time of 0
				// would be read as a full reload, so it only stops the indicator instead.
				if (time > 0) {
					loadNotifications(time);
				} else {
					listView.onLoadComplete();
				}
			}

			@Override
			public void onError() {
				// 获取通知失败
				Toast.makeText(context, ClassActivityCopy.this.getResources().getString(R.string.alert_post_error), Toast.LENGTH_SHORT).show();
				listView.onLoadComplete();
			}

		});
	}

	/**
	 * On success, sets isRead to 1 on the shared Notification object and in the database, so the
	 * unread dot disappears on the next repaint. Failures leave the note unread.
	 */
	private void markRead(final int userId, final String token, final Notification notification, final int childId) {
		ReadNotificationRequest apiRequest = new ReadNotificationRequest(
				this.context);
		apiRequest.request(userId, token, childId, notification.noteId, new RequestCallback() {

			@Override
			public void onResponse(JSONObject response) {
				final int errcode = response.optInt("error");
				if (errcode == Constants.ERROR_SUCCESS) {
					notification.isRead = 1;
					ContentValues values = new ContentValues();
					values.put("isRead", 1);
					NotificationDao dao = new NotificationDao(context);
					dao.update(userId, notification.noteId, childId, values);
					messageAdapter.notifyDataSetChanged();
				} else if (errcode == Constants.ERROR_UNLOGGED) {
					login();
				} else if (errcode == Constants.ERROR_FAILED) {
					Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError() {
				Toast.makeText(context, getResources().getString(R.string.alert_post_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * With teachers present, the rows are: position 0 is the private-message header, positions 1
	 * to n are teachers, n+1 is the notification header, and the rest are notifications. For
	 * example, 2 teachers and 3 notes give 7 rows: 0 header, 1–2 teachers, 3 header, 4–6 notes.
	 * Without teachers, position 0 is the notification header.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Each section adds one header row, but only when it has items, so two empty lists
			// give 0 rows.
			int total = 0;
			if (teachers.size() > 0) {
				total += teachers.size() + 1;
			}
			if (notifications.size() > 0) {
				total += notifications.size() + 1;
			}
			return total;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// Header rows return -1; data rows return their index into teachers or notifications.
			// In the 2-teacher example, position 5 gives 5-2-2 = 1.
			long id = -1;
			if (teachers.size() > 0) {
				if (arg0 <= teachers.size() && arg0 > 0) {
					id = arg0 - 1;
				} else if (notifications.size() > 0 && arg0 > teachers.size() + 1) {
					id = arg0 - teachers.size() - 2;
				}
			} else {
				if (notifications.size() > 0) {
					id = arg0 - 1;
				}
			}
			return id;
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Types are 0 for the teacher header, 1 for a teacher, 2 for the notification header
			// and 3 for a notification.
			int type = -1;
			if (teachers.size() > 0) {
				if (position == 0) {
					type = 0;
				} else if (position <= teachers.size()) {
					type = 1;
				} else {
					if (notifications.size() > 0) {
						if (position == teachers.size() + 1) {
							type = 2;
						} else {
							type = 3;
						}
					}
				}
			} else {
				if (notifications.size() > 0) {
					if (position == 0) {
						type = 2;
					} else {
						type = 3;
					}
				}
			}
			return type;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			int type = getItemViewType(arg0);
			SectionHolder sectionHolder = null;
			TeacherHolder teacherHolder = null;
			NotificationHolder notificationHolder = null;
			// For header rows this is -1, but header cases never use it.
			final int index = (int) getItemId(arg0);
			// A recycled view comes back with the same view type, so the tag cast below matches
			// the holder created for that type.
			if (arg1 == null) {

				switch (type) {
				case 0:
				case 2:
					sectionHolder = new SectionHolder();
					arg1 = View.inflate(context, R.layout.item_item_name, null);
					sectionHolder.title = (TextView) arg1.findViewById(R.id.tv_item_name);
					arg1.setTag(sectionHolder);
					break;
				case 1:
					teacherHolder = new TeacherHolder();
					arg1 = View.inflate(context, R.layout.item_chat, null);
					teacherHolder.name = (TextView) arg1.findViewById(R.id.tv_teacher_name);
					teacherHolder.unread = (TextView) arg1.findViewById(R.id.tv_unread1);
					teacherHolder.time = (TextView) arg1.findViewById(R.id.tv_time);
					arg1.setTag(teacherHolder);
					break;
				case 3:
					notificationHolder = new NotificationHolder();
					arg1 = View.inflate(context, R.layout.item_notification, null);
					notificationHolder.contentLayout = (LinearLayout) arg1.findViewById(R.id.notification_list);
					notificationHolder.unreadIcon = (ImageView) arg1.findViewById(R.id.iv_unread);
					notificationHolder.signLabel = (TextView) arg1.findViewById(R.id.tv_sign);
					notificationHolder.fromText = (TextView) arg1.findViewById(R.id.tv_from);
					notificationHolder.timeText = (TextView) arg1.findViewById(R.id.tv_time);
					notificationHolder.pictureGrid = (TouchInterceptGridView) arg1.findViewById(R.id.gv_pictures);
					notificationHolder.revokeLayout = (LinearLayout) arg1.findViewById(R.id.ll_revoke_message);
					notificationHolder.revokeText = (TextView) arg1.findViewById(R.id.tv_revoke_message);
					arg1.setTag(notificationHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
				case 2:
					sectionHolder = (SectionHolder) arg1.getTag();
					break;
				case 1:
					teacherHolder = (TeacherHolder) arg1.getTag();
					break;
				case 3:
					notificationHolder = (NotificationHolder) arg1.getTag();
					break;
				default:
					break;
				}
			}
			switch (type) {
			case 0:
				sectionHolder.title.setText("私信");
				break;
			case 1:

				// Adds the "老师" suffix unless the name already ends with it; a null name shows
				// only the suffix.
				if (teachers.get(index).teacherName != null) {
					if (teachers.get(index).teacherName.endsWith("老师")) {
						teacherHolder.name.setText(teachers.get(index).teacherName);
					} else {
						teacherHolder.name.setText(teachers.get(index).teacherName + "老师");
					}
				} else {
					teacherHolder.name.setText("老师");
				}
				// The listener is reattached on every bind because recycled rows would otherwise
				// open the teacher from their previous position.
				arg1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openChat(teachers.get(index));
					}
				});
				break;
			case 2:
				if (classInfo.classType.equals("1")) {
					sectionHolder.title.setText("全班通知");
				} else {
					sectionHolder.title.setText("小组通知");
				}
				break;
			case 3:
				if (notifications.get(index).isRead == 1) {
					notificationHolder.unreadIcon.setVisibility(View.GONE);
				} else {
					notificationHolder.unreadIcon.setVisibility(View.VISIBLE);
				}

				if (notifications.get(index).isSignature == 0) {
					notificationHolder.signLabel.setVisibility(View.GONE);
				} else {
					notificationHolder.signLabel.setVisibility(View.VISIBLE);
					// A signatureType of 0 means the note is not signed yet; any other value shows
					// it as signed.
					if (notifications.get(index).signatureType == 0) {
						notificationHolder.signLabel.setText("需签字");
						notificationHolder.signLabel.setBackgroundColor(getResources().getColor(R.color.background_button_normal));
					} else {
						notificationHolder.signLabel.setText("已签字");
						notificationHolder.signLabel.setBackgroundColor(getResources().getColor(R.color.background_button_disabled));
					}
				}

				if (notifications.get(index).fromTeacher != null) {
					if (notifications.get(index).fromTeacher.endsWith("老师")) {
						notificationHolder.fromText.setText("来自：" + notifications.get(index).fromTeacher);
					} else {
						notificationHolder.fromText.setText("来自：" + notifications.get(index).fromTeacher + "老师");
					}
				} else {
					notificationHolder.fromText.setText("来自：老师");
				}
				// noteAddTime is in seconds; multiplying by 1000L gives milliseconds in long
				// arithmetic and avoids int overflow.
				notificationHolder.timeText.setText(dateFormatter.format(notifications.get(index).noteAddTime * 1000L, "yyyy/MM/dd HH:mm"));
				if (notifications.get(index).msgImgUrl != null && notifications.get(index).msgImgUrl.size() > 0) {
					// A new grid adapter is built on every bind, so a recycled row always shows
					// the current note's images.
					notificationHolder.pictureGrid.setAdapter(new ImageGridAdapter(notifications.get(index).msgImgUrl));
					notificationHolder.pictureGrid.setVisibility(View.VISIBLE);
				} else {
					notificationHolder.pictureGrid.setVisibility(View.GONE);
				}

				// Revoked notes hide their content, show the revoke text and disable the row, so
				// openDetail cannot be reached for them.
				if (notifications.get(index).revoke == 0) {
					notificationHolder.contentLayout.setVisibility(View.VISIBLE);
					notificationHolder.revokeLayout.setVisibility(View.GONE);
					arg1.setEnabled(true);
					arg1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openDetail(notifications.get(index));
						}
					});
				} else {
					notificationHolder.contentLayout.setVisibility(View.GONE);
					notificationHolder.revokeLayout.setVisibility(View.VISIBLE);
					notificationHolder.revokeLayout.setEnabled(false);
					arg1.setEnabled(false);
					if (notifications.get(index).fromTeacher != null) {
						if (notifications.get(index).fromTeacher.endsWith("老师")) {
							notificationHolder.revokeText.setText(notifications.get(index).fromTeacher + "已撤回此消息");
						} else {
							notificationHolder.revokeText.setText(notifications.get(index).fromTeacher + "老师已撤回此消息");
						}
					} else {
						notificationHolder.revokeText.setText("老师已撤回此消息");
					}
				}

				break;
			}
			return arg1;
		}

		class SectionHolder {
			TextView title;
		}

		class TeacherHolder {
			TextView name;
			TextView unread;
			TextView time;
		}

		class NotificationHolder {
			ImageView unreadIcon;
			TextView signLabel;
			TextView fromText;
			TextView timeText;
			TouchInterceptGridView pictureGrid;
			LinearLayout revokeLayout;
			TextView revokeText;
			LinearLayout contentLayout;
		}

	}

	/**
	 * Shows up to three square thumbnails per notification. Each side is (screen width minus
	 * AuthHelper.dpToPx(46)) divided by 3; for example, if dpToPx returns 138 on a 1080-pixel-wide
	 * screen, each cell is (1080 − 138) / 3 = 314 pixels.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private int itemSize;
		private ArrayList<ImageFile> images;

		public ImageGridAdapter(ArrayList<ImageFile> images) {
			this.images = images;
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - new AuthHelper().dpToPx(context, 46.0F)) / 3;
		}

		@Override
		public int getCount() {
			if (images != null && images.size() > 0) {
				// Extra images beyond the third are not shown in the list row.
				if (images.size() > 3) {
					return 3;
				} else {
					return images.size();
				}
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {

			return images != null && images.get(position) != null ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ImageHolder {
			ImageView image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = View.inflate(context, R.layout.item_img, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Width and height both use itemSize, so every cell is square and the three cells fit
			// in one row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			holder.image.setLayoutParams(params);

			if (images != null && images.get(position) != null && !images.get(position).equals("")) {
				// Loads the small variant of the image into the cell through the activity's shared
				// loader.
				imageLoader.display(images.get(position).smallUrl, holder.image);
			}

			return convertView;
		}

	}

}
