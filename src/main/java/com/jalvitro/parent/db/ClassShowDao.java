/*
 * Keeps one unread count for each combination of user, student, class, group and type in
 * class_show. getUnreadCount reads the stored count, and updateUnreadCount works as an upsert:
 * inside one transaction it first tries an UPDATE and inserts a full row only when no row matched.
 * Both methods log failures and return 0 or false instead of throwing.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.util.LogUtil;

/**
 * 班级中分组（非 "1" 类班级）的未读数表（class_show），one row per user_id, student_id,
 * class_id, group_id and type. Each call opens its own connection and closes it.
 */
public class ClassShowDao {

	/**
	 * Shared by both methods, which each take their own database handle from it.
	 */
	private ChatDbHelper dbHelper;

	public ClassShowDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 分组某类型的未读数，查不到时为0
	 */
	public int getUnreadCount(int userId, int studentId, int classId, int groupId, int type) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only the first matching row is read, so any further rows with the same five keys are
			// ignored.
			Cursor cursor = db.query("class_show", new String[] { "unread_num" },
					"user_id=? and student_id=? and class_id=? and group_id=? and type=?",
					new String[] { userId + "", studentId + "", classId + "", groupId + "", type + "" },
					null, null, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			// An error, including a failure to open the database, leaves count at 0, so a caller
			// cannot tell an error from a missing row.
			LogUtil.log(getClass(), "数据库异常-查询分组未读数：" + e.getMessage());
		} finally {
			// db stays null when opening failed, so there is nothing to close then.
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 设置分组某类型的未读数，没有这一行时添加
	 */
	public boolean updateUnreadCount(int userId, int studentId, int classId, int groupId, int type,
			int count) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("unread_num", count);
			// update returns the number of rows changed; 0 means no row exists yet for these keys.
			int rows = db.update("class_show", values,
					"user_id=? and student_id=? and class_id=? and group_id=? and type=?",
					new String[] { userId + "", studentId + "", classId + "", groupId + "", type + "" });
			if (rows > 0) {
				result = true;
			} else {
				// The key columns are added only for the insert, because on the update path the
				// where clause already picks the row.
				values.put("user_id", userId);
				values.put("student_id", studentId);
				values.put("class_id", classId);
				values.put("group_id", groupId);
				values.put("type", type);
				result = db.insert("class_show", null, values) != -1;
			}
			// If an exception skips this line, endTransaction in finally rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-设置分组未读数：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}
}
