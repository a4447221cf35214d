/*
 * Stores the video attachments of a message, one row per video, in a table whose name and
 * message-id column are fixed when the object is built. The public constructor picks
 * notification_video with notify_id. The package-private one lets a subclass run the same code on
 * another table. insertVideos writes a list in one transaction, deleteVideos removes every row of
 * one message, and updateVideos replaces a message's videos by deleting and then inserting.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.VideoFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 班级通知中的视频表（notification_video），keyed by user_id, student_id and notify_id.
 * PrivateVideoStore uses the same code on private_chat_video. Each call opens its own connection
 * and closes it.
 */
public class ClassVideoStore {

	private ChatDbHelper dbHelper;
	/**
	 * messageColumn is joined into the delete's where text, so it must be a real column name of
	 * table.
	 */
	private String table;
	private String messageColumn;

	public ClassVideoStore(Context context) {
		this(context, "notification_video", "notify_id");
	}

	ClassVideoStore(Context context, String table, String messageColumn) {
		dbHelper = new ChatDbHelper(context);
		this.table = table;
		this.messageColumn = messageColumn;
	}

	/**
	 * 添加一条消息的视频，一次事务；返回成功条数
	 */
	public int insertVideos(int userId, int studentId, int messageId, ArrayList<VideoFile> videos) {
		int success = 0;
		SQLiteDatabase db = null;
		// A null list writes nothing and returns 0 without opening the database.
		if (videos != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < videos.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("student_id", studentId);
					values.put(messageColumn, messageId);
					values.put("file_id", videos.get(i).mp4Id);
					values.put("url", videos.get(i).mp4UrlHttp);
					values.put("original_url", videos.get(i).originalUrl);
					values.put("duration", videos.get(i).time);
					// insert returns -1 for a row it could not add without throwing; that row is
					// not counted, and the other rows still commit.
					if (db.insert(table, null, values) != -1) {
						success++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加视频：" + e.getMessage());
				// After an exception the transaction rolls back, so the count is reset. For
				// example, three rows added before a failure on the fourth give 0, not 3.
				success = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return success;
	}

	/**
	 * 删除一条消息的所有视频，返回删除条数
	 */
	public int deleteVideos(int userId, int studentId, int messageId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.delete(table, "user_id=? and student_id=? and " + messageColumn + "=?",
					new String[] { userId + "", studentId + "", messageId + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除视频：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}

	/**
	 * 用新的视频替换一条消息的所有视频；videos 为 null 时只删除
	 */
	public void updateVideos(int userId, int studentId, int messageId, ArrayList<VideoFile> videos) {
		// Delete and insert run in two separate transactions, and both return values are ignored;
		// a null list leaves the message with no videos.
		deleteVideos(userId, studentId, messageId);
		insertVideos(userId, studentId, messageId, videos);
	}
}
