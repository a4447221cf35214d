/*
 * Keeps guardian links for students in the guardian table, one row per user, student and guardian,
 * holding the guardian's id, phone and relationship. Inserts and the three delete scopes (every
 * row of a user, every row of one student, one guardian of one student) each run in their own
 * transaction. The query rebuilds Guardian objects for one student. Each method opens and closes
 * the database itself and turns any exception into a log entry plus a default result of false, 0
 * or an empty list.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 监护人数据库访问类
 */
public class GuardianDao {
	/**
	 * Built once per DAO instance; each method gets a database from it and closes it before
	 * returning.
	 */
	private ChatDbHelper dbHelper;

	public GuardianDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 插入一个学生的监护人关系
	 */
	public boolean insertGuardian(int userId, int stuId,
			Guardian guardian) {

		boolean result = false;

		// Only userId and the guardian object are checked; stuId is stored as given, even when 0
		// or negative.
		if (userId > 0 && guardian != null) {
			SQLiteDatabase db = null;

			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();

				ContentValues contentValues = new ContentValues();

				contentValues.put("user_id", userId);
				contentValues.put("stu_id", stuId);
				// The Guardian's userId field holds the guardian's own id and is stored as
				// guardian_id.
				contentValues.put("guardian_id", guardian.userId);
				contentValues.put("guardian_phone", guardian.parentNumber);
				contentValues.put("relationship", guardian.guardianStatu);

				// A -1 row id means nothing was written, so result stays false even though the
				// transaction is still marked successful.
				long rowId = db.insert("guardian", null, contentValues);

				if (rowId != -1) {
					result = true;
					LogUtil.log(getClass(), "插入监护人关系：成功");
				} else {
					LogUtil.log(getClass(), "插入监护人关系：失败");
				}

				db.setTransactionSuccessful();

			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入监护人关系：" + e.getMessage());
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
	 * 删除所有监护人关系
	 */
	public int deleteByUser(int userId) {
		SQLiteDatabase db = null;

		int affectedNum = 0;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Removes every link under this user whatever the student; returns the deleted count,
			// 0 when none matched.
			affectedNum = db.delete("guardian", "user_id=?", new String[] { userId
					+ "" });

			if (affectedNum > 0) {
				LogUtil.log(getClass(), "删除所有监护人关系：成功，（共" + affectedNum + "个 ）");
			} else {
				LogUtil.log(getClass(), "删除所有监护人关系：失败");
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除所有监护人关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return affectedNum;
	}

	/**
	 * 删除一个学生的所有监护人关系
	 */
	public int deleteByStudent(int userId, int stuId) {
		SQLiteDatabase db = null;

		int affectedNum = 0;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Narrower than deleteByUser: only the given student's guardians under this user are
			// removed.
			affectedNum = db.delete("guardian",
					"user_id=? and stu_id=?", new String[] { userId
							+ "", stuId + "" });

			if (affectedNum > 0) {
				LogUtil.log(getClass(), "删除一个学生的所有监护人关系：成功，（共" + affectedNum
						+ "个）");
			} else {
				LogUtil.log(getClass(), "删除一个学生的所有监护人关系：失败");
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一个学生的所有监护人关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return affectedNum;
	}

	/**
	 * 删除一个监护人关系
	 */
	public boolean deleteGuardian(int userId, int stuId,
			int guardianId) {
		SQLiteDatabase db = null;

		boolean result = false;
		int affectedNum = 0;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// All three ids must match; result is true when at least one row was deleted.
			affectedNum = db
					.delete("guardian",
							"user_id=? and stu_id=? and guardian_id=?",
							new String[] { userId + "", stuId + "",
									guardianId + "" });

			if (affectedNum > 0) {
				result = true;
				LogUtil.log(getClass(), "删除一条监护人关系：成功");
			} else {
				LogUtil.log(getClass(), "删除一条监护人关系：失败");
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除一条监护人关系：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;
	}

	/**
	 * 查询一个学生的所有监护人
	 */
	public ArrayList<Guardian> queryGuardians(int userId, int stuId) {
		SQLiteDatabase db = null;

		ArrayList<Guardian> guardians = new ArrayList<Guardian>();

		try {
			db = dbHelper.getWritableDatabase();

			Cursor cursor = db
					.query("guardian", null,
							"user_id=? and stu_id=?", new String[] {
									userId + "", stuId + "" }, null, null,
							null);

			while (cursor.moveToNext()) {
				Guardian guardian = new Guardian();

				// Only the three guardian columns are filled; the user and student ids used as
				// filters are not copied onto each Guardian.
				guardian.userId = cursor.getInt(cursor
						.getColumnIndex("guardian_id"));
				guardian.parentNumber = cursor.getString(cursor
						.getColumnIndex("guardian_phone"));
				guardian.guardianStatu = cursor.getString(cursor
						.getColumnIndex("relationship"));

				guardians.add(guardian);
			}

			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一个学生的所有监护人：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			// Logged in finally, so a count is printed even after a caught exception, covering
			// only rows read before the failure.
			LogUtil.log(getClass(), "查询一个学生的所有监护人：" + guardians.size() + "个");
		}

		return guardians;
	}

}
