/*
 * Stores, reads and replaces the voice clips attached to one private chat message in the
 * private_chat_audio table, keyed by user id, student id and message id. Every method opens its
 * own database from the helper and closes it in its finally block, so calls never share an open
 * connection. Errors are caught and logged rather than thrown, so callers get an empty list or a
 * zero count instead of an exception.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 功能：私聊信息中的语音消息表（private_chat_audio）
 *
 */
public class PrivateChatAudioDao {

	/**
	 * Built once per DAO instance; each method gets a database from it and closes that database
	 * before returning.
	 */
	private ChatDbHelper dbHelper;

	public PrivateChatAudioDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 插入一条或多条私聊语音框<br>
	 * 内部执行一次事务
	 * 
	 * @param userId
	 * @param audio
	 * @param msgId
	 * @param stuId
	 */
	public void insertAudios(int userId, ArrayList<AudioFile> audio, int msgId,
			int stuId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Each AudioFile becomes one row sharing the same user, student and message ids; an
			// insert that returns -1 is only logged and stops neither the loop nor the commit.
			for (int i = 0; i < audio.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("student_id", stuId);
				values.put("msg_id", msgId);
				values.put("file_id", audio.get(i).audioId);
				values.put("url", audio.get(i).url);
				values.put("duration", audio.get(i).audioTime);
				long result = db.insert("private_chat_audio",
						null, values);
				if (result != -1) {
					LogUtil.log(getClass(), "添加一条语音关系-成功：msg_id=" + msgId);
				} else {
					LogUtil.log(getClass(), "添加一条语音关系-失败：msg_id=" + msgId);
				}
			}
			// Reached only when nothing threw; otherwise endTransaction in the finally block runs
			// without this mark and rolls back every row inserted in this call.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-添加一条或多条语音关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除在一条私聊消息中的所有语音框<br>
	 * 内部执行一次事务
	 * 
	 * @param userId
	 * @param msgId
	 * @param stuId
	 * @return 总共删除语音框的条数（若为0则表示未删除）
	 */
	public int deleteAudios(int userId, int msgId, int stuId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// The whereArgs must follow the placeholder order user, student, message: for userId
			// 5, stuId 12, msgId 301 they are "5", "12", "301". This method takes msgId before
			// stuId, unlike insertAudios.
			String whereClause = "user_id=? and student_id=? and msg_id=?";
			String[] whereArgs = new String[3];
			whereArgs[0] = userId + "";
			whereArgs[1] = stuId + "";
			whereArgs[2] = msgId + "";
			count = db.delete("private_chat_audio",
					whereClause, whereArgs);
			if (count > 0) {
				LogUtil.log(getClass(), "删除一条私聊消息的所有语音-成功：msg_id=" + msgId
						+ "，共" + count + "个文件");
			} else {
				LogUtil.log(getClass(), "删除一条私聊消息的所有语音-失败：msg_id=" + msgId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条私聊消息的所有语音：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// Stays 0 both when no row matched and when an exception was caught.
		return count;
	}

	/**
	 * 查询一条私聊消息中的所有语音框
	 * 
	 * @param userId
	 * @param msgId
	 * @param stuId
	 */
	public ArrayList<AudioFile> queryAudios(int userId, int msgId, int stuId) {
		SQLiteDatabase db = null;
		ArrayList<AudioFile> audios = new ArrayList<AudioFile>();
		try {
			db = dbHelper.getReadableDatabase();
			String selection = "user_id=? and student_id=? and msg_id=?";
			String[] selectionArgs = new String[3];
			selectionArgs[0] = userId + "";
			selectionArgs[1] = stuId + "";
			selectionArgs[2] = msgId + "";
			Cursor cursor = db.query("private_chat_audio",
					null, selection, selectionArgs, null, null, null);
			// Each matching row becomes an AudioFile with url, file id and duration; the list
			// stays empty when nothing matches or the query throws.
			while (cursor.moveToNext()) {
				AudioFile audio = new AudioFile();
				audio.url = cursor.getString(cursor
						.getColumnIndex("url"));
				audio.audioId = cursor.getInt(cursor
						.getColumnIndex("file_id"));
				audio.audioTime = cursor.getInt(cursor
						.getColumnIndex("duration"));
				audios.add(audio);
			}
			LogUtil.log(getClass(), "查询一条私聊消息的所有语音：msg_id=" + msgId
					+ ",共" + audios.size() + "个文件");
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一条私聊消息的所有语音：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return audios;
	}

	/**
	 * 用新的语音替换一条私聊消息的所有语音框；audio 为 null 时只删除
	 */
	public void updateAudios(int userId, int msgId, int stuId,
			ArrayList<AudioFile> audio) {
		// The delete commits before the insert starts, as two separate transactions; an empty list
		// leaves the message with no audio rows.
		deleteAudios(userId, msgId, stuId);
		if (audio != null) {
			insertAudios(userId, audio, msgId, stuId);
		}
	}
}
