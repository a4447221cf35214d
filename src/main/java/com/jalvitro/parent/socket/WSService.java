/*
 * Background service that owns the parent app's WebSocket connection and stores what it delivers.
 * onStartCommand reads the logged-in user id and creates and connects a WSClient once. That client
 * writes connected and replaces the client field on reconnects, while onDestroy clears running so
 * no reconnect follows. MessageDispatchTask calls handleNewMessage and handleClassMessage, which
 * map the JSON with Gson, ask a DAO for a status, then insert or update the message and its
 * attachments. Class messages also refresh scores, information, votes or auxiliary entries
 * depending on messageType.
 */
package com.jalvitro.parent.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.NotificationAudioDao;
import com.jalvitro.parent.db.PrivateChatDao;
import com.jalvitro.parent.db.NotificationPicDao;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.ClassVideoStore;
import com.jalvitro.parent.db.FileAnnexDao;
import com.jalvitro.parent.db.ExamResultDao;
import com.jalvitro.parent.db.InformationDao;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.db.PrivateChatAudioDao;
import com.jalvitro.parent.db.PrivateChatImageDao;
import com.jalvitro.parent.db.PrivateVideoStore;
import com.jalvitro.parent.db.VoteMessageDao;
import com.jalvitro.parent.util.ConfigPrefs;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class WSService extends Service {

	/**
	 * The current connection: set in onStartCommand, swapped by WSClient on reconnect and nulled
	 * in onDestroy.
	 */
	WebSocketClient client;
	/**
	 * Re-read from preferences on every onStartCommand and 0 when no user id is stored. Every DAO
	 * call below keys its rows by it.
	 */
	int userId;
	/**
	 * Written only by WSClient callbacks; not read in this class.
	 */
	boolean connected = false;
	/**
	 * Starts true and is cleared only in onDestroy; WSClient reconnects only while it is true.
	 */
	boolean running = true;
	private URI serverUri;

	public WSService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding returns no interface.
		return null;
	}

	/**
	 * 私聊通知处理
	 */
	final void handleNewMessage(JSONObject msg) {
		// Only payloads whose isNew is the string "0" are stored. Any other value, including a
		// missing one (optString gives ""), returns without effect.
		if (msg.optString("isNew").equals("0")) {
			int status = -1;
			Gson gson = new Gson();
			Type type = new TypeToken<PrivateChat>() {
			}.getType();
			final PrivateChat chat = gson.fromJson(msg.toString(), type);
			PrivateChatDao chatDao = new PrivateChatDao(getApplicationContext());
			// The DAO derives the status from the user, note, student and both timestamps. Status
			// 0 inserts the message and its attachments, 1 updates only the message row, and 2
			// updates the message and replaces or deletes each attachment kind. Any other status
			// does nothing.
			status = chatDao.getMessageStatus(userId, chat.noteId, chat.studentId,
					chat.noteAddTime, chat.appTime);
			// 处理消息
			if (status == 0) {
				// 存消息记录
				chatDao.insertPrivateChat(userId, chat.teacherId, chat);
				// 存图片数组
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.msgImgUrl != null
						&& chat.noteAnnexList.msgImgUrl.size() > 0) {
					PrivateChatImageDao imageStore = new PrivateChatImageDao(
							getApplicationContext());
					imageStore.insertImages(userId, chat.noteAnnexList.msgImgUrl,
							chat.noteId, chat.studentId);
				}
				// 存语音数组
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.noteAudioUrl != null
						&& chat.noteAnnexList.noteAudioUrl.size() > 0) {
					PrivateChatAudioDao audioStore = new PrivateChatAudioDao(
							getApplicationContext());
					audioStore.insertAudios(userId, chat.noteAnnexList.noteAudioUrl,
							chat.noteId, chat.studentId);
				}
				// 存视频数组
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.mp4list != null
						&& chat.noteAnnexList.mp4list.size() > 0) {
					PrivateVideoStore store = new PrivateVideoStore(
							getApplicationContext());
					store.insertVideos(userId, chat.studentId, chat.noteId, chat.noteAnnexList.mp4list);
				}
				// 存文件数组
				if (chat.noteAnnexList != null) {
					// Only the first file URL is stored, under type "2"; class messages use "1"
					// for the same table.
					if ((chat.noteAnnexList.noteFileUrl != null)
							&& (chat.noteAnnexList.noteFileUrl.size() > 0)) {
						FileAnnexDao noteFileAnnexDao = new FileAnnexDao(
								getApplicationContext());
						noteFileAnnexDao.insertFile(userId, chat.studentId, chat.noteId,
								"2", chat.noteAnnexList.noteFileUrl.get(0));
					}
				}
			} else if (status == 1) {
				// 修改消息记录
				chatDao.updateMessage(userId, chat.teacherId, chat);
			} else if (status == 2) {
				chatDao.updateMessage(userId, chat.teacherId, chat);
				// In this branch a missing or empty list deletes that attachment kind. So an edit
				// that removes all images also clears the stored images.
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.msgImgUrl != null
						&& chat.noteAnnexList.msgImgUrl.size() > 0) {
					PrivateChatImageDao store = new PrivateChatImageDao(
							getApplicationContext());
					store.updateImages(userId, chat.noteId, chat.studentId,
							chat.noteAnnexList.msgImgUrl);
				} else {
					PrivateChatImageDao store = new PrivateChatImageDao(
							getApplicationContext());
					store.deleteImages(userId, chat.noteId, chat.studentId);
				}
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.noteAudioUrl != null
						&& chat.noteAnnexList.noteAudioUrl.size() > 0) {
					PrivateChatAudioDao store = new PrivateChatAudioDao(
							getApplicationContext());
					store.updateAudios(userId, chat.noteId, chat.studentId,
							chat.noteAnnexList.noteAudioUrl);
				} else {
					PrivateChatAudioDao store = new PrivateChatAudioDao(
							getApplicationContext());
					store.deleteAudios(userId, chat.noteId, chat.studentId);
				}
				if (chat.noteAnnexList != null
						&& chat.noteAnnexList.mp4list != null
						&& chat.noteAnnexList.mp4list.size() > 0) {
					PrivateVideoStore store = new PrivateVideoStore(
							getApplicationContext());
					store.updateVideos(userId, chat.studentId, chat.noteId,
							chat.noteAnnexList.mp4list);
				} else {
					PrivateVideoStore store = new PrivateVideoStore(
							getApplicationContext());
					store.deleteVideos(userId, chat.studentId, chat.noteId);
				}
				// 存文件数组
				if (chat.noteAnnexList != null
						&& (chat.noteAnnexList.noteFileUrl != null)
						&& (chat.noteAnnexList.noteFileUrl.size() > 0)) {
					FileAnnexDao noteFileAnnexDao = new FileAnnexDao(
							getApplicationContext());
					noteFileAnnexDao.updateFile(userId, chat.studentId, chat.noteId,
							"2", chat.noteAnnexList.noteFileUrl.get(0));
				} else {
					FileAnnexDao noteFileAnnexDao = new FileAnnexDao(
							getApplicationContext());
					noteFileAnnexDao.deleteFile(userId, chat.studentId, chat.noteId, "2");
				}
			}
		}
	}

	/**
	 * 班级通知处理
	 */
	final void handleClassMessage(JSONObject msg) {
		int status = -1;
		Gson gson = new Gson();
		Type type = new TypeToken<ClassMessageMix>() {
		}.getType();
		// Gson maps the whole payload, and unlike private chat there is no isNew filter.
		final ClassMessageMix cmsg = gson.fromJson(msg.toString(), type);

		NotificationDao messageStore = new NotificationDao(getApplicationContext());
		// Statuses mirror handleNewMessage: 0 inserts, 1 updates the message only, 2 updates the
		// message and its attachments.
		status = messageStore.getMessageStatus(userId, cmsg.noteId, cmsg.childId, cmsg.noteAddTime);
		// 处理消息
		if (status == 0) {
			// 存消息记录
			if(messageStore.insertNotification(userId, cmsg.childId, cmsg)){
				// Attachments and auxiliary data are written only when the insert reports success.
				if(cmsg.noteAnnexList != null){
					// 存图片数组
					if (cmsg.noteAnnexList.msgImgUrl != null && cmsg.noteAnnexList.msgImgUrl.size() > 0) {
						NotificationPicDao imageStore = new NotificationPicDao(
								getApplicationContext());
						imageStore.insertImages(userId, cmsg.noteAnnexList.msgImgUrl,
								cmsg.noteId, cmsg.childId);
					}
					// 存语音数组
					if (cmsg.noteAnnexList.noteAudioUrl != null && cmsg.noteAnnexList.noteAudioUrl.size() > 0) {
						NotificationAudioDao audioStore = new NotificationAudioDao(
								getApplicationContext());
						audioStore.insertAudios(userId, cmsg.noteAnnexList.noteAudioUrl,
								cmsg.noteId, cmsg.childId);
					}
					// 存视频数组
					if (cmsg.noteAnnexList.mp4list != null && cmsg.noteAnnexList.mp4list.size() > 0) {
						ClassVideoStore store = new ClassVideoStore(
								getApplicationContext());
						store.insertVideos(userId, cmsg.childId, cmsg.noteId, cmsg.noteAnnexList.mp4list);
					}
					// 存文件数组
					if (cmsg.noteAnnexList.noteFileUrl != null && cmsg.noteAnnexList.noteFileUrl.size() > 0) {
						FileAnnexDao noteFileAnnexDao = new FileAnnexDao(
								getApplicationContext());
						noteFileAnnexDao.insertFile(userId, cmsg.childId, cmsg.noteId,"1", cmsg.noteAnnexList.noteFileUrl.get(0));
					}
				}
				saveMessageAuxiliary(userId,cmsg);
			}
		} else if (status == 1) {
			// 修改消息记录
			messageStore.updateMessage(userId, cmsg.childId, cmsg);
			saveMessageAuxiliary(userId,cmsg);
		} else if (status == 2) {
			messageStore.updateMessage(userId, cmsg.childId, cmsg);
			// With no noteAnnexList, nothing attachment-related changes. Otherwise the image,
			// audio and video lists go to the update calls as they are, whether or not they hold
			// items. Files are updated from the first URL or deleted.
			if (cmsg.noteAnnexList != null) {
				NotificationPicDao imageStore = new NotificationPicDao(getApplicationContext());
				imageStore.updateImages(userId, cmsg.noteId, cmsg.childId, cmsg.noteAnnexList.msgImgUrl);
				NotificationAudioDao audioStore = new NotificationAudioDao(getApplicationContext());
				audioStore.updateAudios(userId, cmsg.noteId, cmsg.childId, cmsg.noteAnnexList.noteAudioUrl);
				ClassVideoStore videoStore = new ClassVideoStore(getApplicationContext());
				videoStore.updateVideos(userId, cmsg.childId, cmsg.noteId, cmsg.noteAnnexList.mp4list);
				if(cmsg.noteAnnexList.noteFileUrl != null && cmsg.noteAnnexList.noteFileUrl.size() > 0){
					FileAnnexDao noteFileAnnexDao = new FileAnnexDao(getApplicationContext());
					noteFileAnnexDao.updateFile(userId, cmsg.childId, cmsg.noteId, "1", cmsg.noteAnnexList.noteFileUrl.get(0));
				}else{
					FileAnnexDao noteFileAnnexDao = new FileAnnexDao(getApplicationContext());
					noteFileAnnexDao.deleteFile(userId, cmsg.childId, cmsg.noteId, "1");
				}
			}
			saveMessageAuxiliary(userId,cmsg);
		}
		//处理分数
		int messageType = cmsg.messageType;
		if(messageType == 2){
			ExamResultDao fractionStore = new ExamResultDao(getApplicationContext());
			// An existing score row for this user, child, class and note is updated; otherwise a
			// new one is inserted.
			if(fractionStore.hasScore(userId,cmsg.childId,cmsg.classId,cmsg.noteId)){
				fractionStore.updateScores(userId,cmsg.childId,cmsg.classId,cmsg.noteId,cmsg.studentFraction);
			}else{
				fractionStore.insertScores(userId,cmsg.classId,cmsg.childId,cmsg.noteId,cmsg.studentFraction);
			}
		}
		//处理系统消息
		else if(messageType == 6) {
			InformationDao informationDao = new InformationDao(getApplicationContext());
			// Deleting before inserting replaces any earlier information rows for this note.
			informationDao.deleteInformation(userId,cmsg.childId,cmsg.noteId);
			informationDao.insertInformation(userId,cmsg.childId,cmsg.noteId,cmsg.informationJsonAry,1);
		}
		//处理投票消息
		else if(messageType == 7) {
			VoteMessageDao dao = new VoteMessageDao(getApplicationContext());
			// Same delete-then-insert replacement, applied to votes.
			dao.deleteVotes(userId,cmsg.childId,cmsg.noteId);
			dao.insertVotes(userId,cmsg.childId,cmsg.noteId,cmsg.voteInformationArray);
		}
	}

	/**
	 * 存储附加功能
	 */
	private void saveMessageAuxiliary(int userId,ClassMessageMix cmsg){
		NotificationAuxiliaryDao store = new NotificationAuxiliaryDao(getApplicationContext());
		// Existing auxiliary rows are always deleted first, so a message without messageAuxiliary
		// ends up with none.
		store.deleteAuxiliary(userId,cmsg.childId,cmsg.noteId);
		if(cmsg.messageAuxiliary != null){
			ArrayList<String> list = new ArrayList<String>();
			// The list is the sign type, when non-empty, followed by every messageRead entry. For
			// example, a sign type plus two read entries gives three items, and an empty list
			// skips the insert.
			if(cmsg.messageAuxiliary.userSignType != null && !cmsg.messageAuxiliary.userSignType.equals("")){
				list.add(cmsg.messageAuxiliary.userSignType);
			}
			if(cmsg.messageAuxiliary.messageRead != null && cmsg.messageAuxiliary.messageRead.size() > 0){
				for(int i = 0; i < cmsg.messageAuxiliary.messageRead.size(); i ++){
					list.add(cmsg.messageAuxiliary.messageRead.get(i));
				}
			}
			if(list != null && list.size() > 0){
				store.insertAuxiliaryList(userId,cmsg.childId,cmsg.noteId,list);
			}
		}
	}

	WebSocketClient createClient(final Context context, URI serverUri){
		// Each call builds a new client that is not yet connected; callers must call connect()
		// themselves.
		return new WSClient(this, serverUri, context);
	}

	void showNotification(Context context, String title, String contentTitle, String contentText) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent;
		// A stored user id above 0 counts as logged in and opens MainActivity; otherwise
		// WelcomeActivity opens.
		if (ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) > 0) { // 用户已经登录
			intent = new Intent(context, MainActivity.class);
		} else { // 用户还没有登录
			intent = new Intent(context, WelcomeActivity.class);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it with the
		// latest intent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The cast requires ic_launcher to resolve to a BitmapDrawable.
		Bitmap btm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.push)
				.setLargeIcon(btm)
				.setTicker(title)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pIntent).getNotification();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL; // 清除通知
        notification.defaults = Notification.DEFAULT_SOUND; // 使用默认声音
        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if(client != null){
			// Cleared before close() is called, so a close or error callback arriving afterwards does
			// not create a new client.
			running = false;
			client.close();
			client = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-reading the user id on every start means later messages are stored under the current
		// account. The client, however, is created only when none exists.
		userId = ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0);
		if (client == null) {
			serverUri = URI.create(AppConfig.SOCKET_URL);
			client = createClient(getApplication(), serverUri);
			client.connect();
		}
		// Returns the default Service start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
