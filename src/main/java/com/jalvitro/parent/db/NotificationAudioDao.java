/*
 * Stores and reads the voice clips attached to one notification in the notification_audio table,
 * with each row keyed by user_id, student_id and nofify_id. Every method opens a database from the
 * helper and closes it before returning. updateAudios chains the delete and insert methods to
 * replace a notification's whole set of clips.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class NotificationAudioDao {

	private ChatDbHelper dbHelper;

	public NotificationAudioDao(Context context) {
		this.dbHelper = new ChatDbHelper(context);
	}

	// ----------------------------添加一条或多条语音关系、删除一条通知的所有语音、查询一条通知的所有语音------------------------------
	// 添加一条或多条语音关系
	public void insertAudios(int userId, ArrayList<AudioFile> audioFiles,
			int notifyId,int studentId) {
		SQLiteDatabase db = null;
		try {
			// All inserts share one transaction. A row whose insert returns -1 is only logged, and
			// the other rows still commit. An exception, including one from a null list, skips
			// setTransactionSuccessful, so endTransaction rolls back every row added so far.
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			for (int i = 0; i < audioFiles.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("user_id", userId);
				cv.put("student_id", studentId);
				// These keys must match the ones later passed to deleteAudios and queryAudios.
				// Those methods take notifyId before studentId, while this one takes the list
				// first and studentId last.
				cv.put("nofify_id", notifyId);
				cv.put("file_id", audioFiles.get(i).audioId);
				cv.put("url", audioFiles.get(i).url);
				cv.put("duration", audioFiles.get(i).audioTime);
				long rowId = db.insert("notification_audio", null, cv);
				if (rowId != -1)
					LogUtil.log(getClass(), "添加一条语音关系-成功：nofify_id=" + notifyId);
				else
					LogUtil.log(getClass(), "添加一条语音关系-失败：nofify_id=" + notifyId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-添加一条或多条语音关系："
					+ e.getMessage());
		} finally {
			if (db != null) {
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
	}

	// 删除一条通知的所有语音
	public int deleteAudios(int userId, int notifyId,int studentId) {
		SQLiteDatabase db = null;
		int num = 0;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			// The ids are turned into strings because selection arguments are bound as text. num
			// is the number of rows removed, and stays 0 when nothing matched or delete throws.
			num = db.delete(
					"notification_audio",
					"user_id=? and student_id=? and nofify_id=?",
					new String[] { userId + "",studentId+"", notifyId + "" });
			if (num > 0)
				LogUtil.log(getClass(), "删除一条通知的所有语音-成功：nofify_id="
						+ notifyId + "，共" + num + "个文件");
			else
				LogUtil.log(getClass(), "删除一条通知的所有语音-失败：nofify_id="
						+ notifyId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条通知的所有语音："
					+ e.getMessage());
		} finally {
			if (db != null) {
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
		return num;
	}

	// 查询一条通知的所有语音
	public ArrayList<AudioFile> queryAudios(int userId, int notifyId,int studentId) {
		SQLiteDatabase db = null;
		ArrayList<AudioFile> audios = new ArrayList<AudioFile>();
		try {
			db = dbHelper.getReadableDatabase();
			Cursor c = db.query("notification_audio", null,
					"user_id=? and student_id=? and nofify_id=?",
					new String[] { userId + "",studentId+"", notifyId + "" }, null,
					null, null);
			// Columns are looked up by name because the null projection returns every column. If
			// an exception occurs partway, the list keeps the rows read before it.
			while (c.moveToNext()) {
				AudioFile audio = new AudioFile();
				audio.url = c.getString(c.getColumnIndex("url"));
				audio.audioId = c.getInt(c.getColumnIndex("file_id"));
				audio.audioTime = c.getInt(c.getColumnIndex("duration"));
				audios.add(audio);
			}
			LogUtil.log(getClass(), "查询一条通知的所有语音：nofify_id=" + notifyId
					+ ",共" + audios.size() + "个文件");
			c.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一条通知的所有语音："
					+ e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return audios;
	}

	// 用新的语音替换一条通知的所有语音；audioFiles 为 null 时只删除
	public void updateAudios(int userId, int notifyId, int studentId,
			ArrayList<AudioFile> audioFiles) {
		// The delete and the insert run in separate transactions, so if insertion fails the old
		// clips are already gone. An empty list also leaves the notification with no clips.
		deleteAudios(userId, notifyId, studentId);
		if (audioFiles != null)
			insertAudios(userId, audioFiles, notifyId, studentId);
	}
}
