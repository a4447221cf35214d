/*
 * Keeps the extra text lines of one private chat message in the private_chat_auxiliary table,
 * keyed by user id, student id and message id. Here the student column is named stu_id, not
 * student_id as in the audio and picture tables. Inserts come as a batch or a single string, each
 * write in its own transaction, while deletes and queries filter on the same three columns. Each
 * method opens and closes its own database and logs errors instead of throwing, reporting failure
 * only through its return value.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 功能：私聊信息的附加文字内容表（private_chat_auxiliary）
 *
 */
public class PrivateChatAuxiliaryDao {

	private ChatDbHelper dbHelper;

	public PrivateChatAuxiliaryDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 插入一组私聊附加信息<br>
	 * 内部执行一次事务
	 * 
	 * @param userId
	 * @param stuId
	 * @param msgId
	 * @param list
	 * @return 返回插入成功的个数
	 */
	public int insertAuxiliaries(int userId, int stuId, int msgId,
			ArrayList<String> list) {
		// Counters for inserts that returned a row id versus -1; both are logged, but only the
		// success count is returned.
		int resultSuccess = 0;
		int resultFailed = 0;
		// A null list never opens the database and returns 0, though the summary log below still
		// runs.
		if (list != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				// A -1 insert counts as failed but does not stop the loop or block the commit: for
				// three strings with one rejected insert the method returns 2 and logs success(2),
				// failed(1).
				for (int i = 0; i < list.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("stu_id", stuId);
					values.put("msg_id", msgId);
					values.put("content", list.get(i));
					long result = db.insert("private_chat_auxiliary",
							null, values);
					if (result != -1) {
						resultSuccess++;
					} else {
						resultFailed++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入一组私聊附加信息：" + e.getMessage());
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		LogUtil.log(getClass(), "插入一组私聊附加信息-结束：success（" + resultSuccess
				+ "）, failed（" + resultFailed + "）");
		return resultSuccess;
	}

	/**
	 * 插入一条私聊附加信息
	 * 
	 * @param userId
	 * @param stuId
	 * @param msgId
	 * @param str
	 */
	public boolean insertAuxiliary(int userId, int stuId, int msgId, String str) {
		boolean result = false;
		SQLiteDatabase db = null;
		// A null string returns false without opening the database.
		if (str != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("stu_id", stuId);
				values.put("msg_id", msgId);
				values.put("content", str);
				long resultInsert = db.insert(
						"private_chat_auxiliary", null, values);
				// Set to true only when insert returned a row id rather than -1.
				if (resultInsert != -1) {
					result = true;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入一条私聊附加信息：" + e.getMessage());
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * 删除一条私聊的所有附加信息<br>
	 * 内部开启一次事务
	 * 
	 * @param userId
	 * @param stuId
	 * @param msgId
	 * @return 总共删除的附加信息条数（若为0则表示未删除）
	 */
	public int deleteAuxiliaries(int userId, int stuId, int msgId) {
		int resultDelete = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// This filter uses stu_id, and whereArgs must keep the user, student, message order of
			// the placeholders. Every method in this class takes userId, stuId, msgId in that
			// order.
			String whereClause = "user_id=? and stu_id=? and msg_id=?";
			String[] whereArgs = new String[3];
			whereArgs[0] = userId + "";
			whereArgs[1] = stuId + "";
			whereArgs[2] = msgId + "";
			resultDelete = db.delete("private_chat_auxiliary",
					whereClause, whereArgs);
			if (resultDelete > 0) {
				LogUtil.log(getClass(), " 删除一条私聊的所有附加信息-成功：msg_id=" + msgId
						+ "，共" + resultDelete + "条");
			} else {
				LogUtil.log(getClass(), " 删除一条私聊的所有附加信息-失败：msg_id=" + msgId);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条私聊的所有附加信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		// 0 covers both no matching rows and a caught exception.
		return resultDelete;
	}

	/**
	 * 查询一条私聊的所有附加信息
	 * 
	 * @param userId
	 * @param stuId
	 * @param msgId
	 */
	public ArrayList<String> queryAuxiliaries(int userId, int stuId, int msgId) {
		SQLiteDatabase db = null;
		ArrayList<String> auxiliaries = new ArrayList<String>();
		try {
			db = dbHelper.getReadableDatabase();
			String selection = "user_id=? and stu_id=? and msg_id=?";
			String[] selectionArgs = new String[3];
			selectionArgs[0] = userId + "";
			selectionArgs[1] = stuId + "";
			selectionArgs[2] = msgId + "";
			Cursor cursor = db.query("private_chat_auxiliary", null,
					selection, selectionArgs, null, null, null);
			// Only the content column is read; the list stays empty when nothing matches or the
			// query throws.
			while (cursor.moveToNext()) {
				auxiliaries.add(cursor.getString(cursor
						.getColumnIndex("content")));
			}
			LogUtil.log(getClass(), "查询一条私聊的所有附加信息：msg_id=" + msgId + ",共"
					+ auxiliaries.size() + "条");
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一条私聊的所有附加信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return auxiliaries;
	}
}
