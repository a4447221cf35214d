/*
 * Keeps a list of text entries attached to one notification in the notification_auxiliary table,
 * keyed by user_id, stu_id and notify_id; these column names differ from the ones in the audio and
 * picture tables. Entries can be added as a batch or one at a time, removed per notification, and
 * read back as plain strings. Each call opens its own database from the helper and closes it in a
 * finally block, and errors are logged rather than thrown.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class NotificationAuxiliaryDao {
	private ChatDbHelper dbHelper;

	public NotificationAuxiliaryDao(Context context) {
		this.dbHelper = new ChatDbHelper(context);
	}

	// ----------------------------添加一组通知附加信息、添加一条通知附加信息、删除一条通知的所有附加信息、查询一条通知的所有附加信息------------------------------
	// 添加一组通知附加信息
	public int insertAuxiliaryList(int userId, int stuId, int notifyId,
			ArrayList<String> auxiliaryList) {
		// success counts the rows SQLite accepted, and failed counts those whose insert returned
		// -1. A null list skips the database entirely, logs, and returns 0.
		int success = 0;
		int failed = 0;
		SQLiteDatabase db = null;
		if (auxiliaryList != null) {
			try {
				db = dbHelper.getWritableDatabase();
				// 开启事务
				db.beginTransaction();
				for (int i = 0; i < auxiliaryList.size(); i++) {
					ContentValues cv = new ContentValues();
					cv.put("user_id", userId);
					cv.put("stu_id", stuId);
					cv.put("notify_id", notifyId);
					cv.put("content", auxiliaryList.get(i));
					long rowId = db
							.insert("notification_auxiliary", null, cv);
					if (rowId != -1)
						success++;
					else
						failed++;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入一组通知附加信息：" + e.getMessage());
				// When an exception escapes, endTransaction rolls back the whole batch, so success
				// is reset to 0 to match what was stored. failed keeps its count for the log.
				success = 0;
			} finally {
				if (db != null) {
					// 结束事务
					db.endTransaction();
					db.close();
				}
			}
		}
		LogUtil.log(getClass(), "插入一组通知附加信息-结束：success（" + success
				+ "）, failed（" + failed + "）");
		return success;
	}

	// 添加一条通知附加信息
	public boolean insertAuxiliary(int userId, int stuId, int notifyId,
			String auxiliary) {
		// Returns true only when insert gave back a row id. A null string returns false without
		// opening the database.
		boolean result = false;
		SQLiteDatabase db = null;
		if (auxiliary != null) {
			try {
				db = dbHelper.getWritableDatabase();
				// 开启事务
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("user_id", userId);
				cv.put("stu_id", stuId);
				cv.put("notify_id", notifyId);
				cv.put("content", auxiliary);
				long rowId = db.insert("notification_auxiliary", null, cv);
				if (rowId != -1)
					result = true;
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入一条通知附加信息：" + e.getMessage());
			} finally {
				if (db != null) {
					// 结束事务
					db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}

	// 删除一条通知的所有附加信息
	public int deleteAuxiliary(int userId, int stuId, int notifyId) {
		SQLiteDatabase db = null;
		int num = 0;
		try {
			db = dbHelper.getWritableDatabase();
			// 开启事务
			db.beginTransaction();
			// Removes every entry for the three keys and returns how many were removed. A result
			// of 0 means either no match or a thrown exception.
			num = db.delete("notification_auxiliary",
					"user_id=? and stu_id=? and notify_id=?",
					new String[] { userId + "", stuId + "", notifyId + "" });
			if (num > 0)
				LogUtil.log(getClass(), " 删除一条通知的所有附加信息-成功：notify_id="
						+ notifyId + "，共" + num + "条");
			else
				LogUtil.log(getClass(), " 删除一条通知的所有附加信息-失败：notify_id="
						+ notifyId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条通知的所有附加信息：" + e.getMessage());
		} finally {
			if (db != null) {
				// 结束事务
				db.endTransaction();
				db.close();
			}
		}
		return num;
	}

	// 查询一条通知的所有附加信息
	public ArrayList<String> queryAuxiliary(int userId, int stuId, int notifyId) {
		SQLiteDatabase db = null;
		ArrayList<String> auxiliaryList = new ArrayList<String>();
		try {
			// No orderBy is passed, so this query does not fix the order of the entries. An empty
			// list comes back when nothing matches or the query fails.
			db = dbHelper.getReadableDatabase();
			Cursor c = db.query("notification_auxiliary", null,
					"user_id=? and stu_id=? and notify_id=?", new String[] {
							userId + "", stuId + "", notifyId + "" }, null,
					null, null);
			while (c.moveToNext()) {
				String auxiliary = c.getString(c.getColumnIndex("content"));
				auxiliaryList.add(auxiliary);
			}
			LogUtil.log(getClass(), "查询一条通知的所有附加信息：notify_id=" + notifyId
					+ ",共" + auxiliaryList.size() + "条");
			c.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一条通知的所有附加信息：" + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return auxiliaryList;
	}
}
