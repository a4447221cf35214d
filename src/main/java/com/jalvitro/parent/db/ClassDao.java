/*
 * Keeps each child's class memberships in the class table and reads back class lists and unread
 * counts. Inserts, updates and deletes each run inside their own transaction. Lookups and counts
 * use readable handles. Both counting methods share queryInt, which turns a missing row, a null
 * value or an error into 0.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 班级数据库访问类（class 表）。A row is keyed by user_id, student_id and class_id. Every method
 * opens its own connection and closes it; errors are logged and give false, 0 or an empty list.
 */
public class ClassDao {

	/**
	 * Every method gets a fresh database from this helper and closes it before returning.
	 */
	private ChatDbHelper dbHelper;

	public ClassDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * [功能]添加学生的一个班级
	 */
	public boolean insertClass(int userId, int studentId, ClassInfo classInfo) {
		boolean result = false;
		SQLiteDatabase db = null;
		// A null classInfo writes nothing and returns false.
		if (classInfo != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("student_id", studentId);
				values.put("class_id", classInfo.classId);
				values.put("class_type", classInfo.classType);
				values.put("class_name", classInfo.className);
				values.put("class_number", classInfo.classNumber);
				values.put("class_master", classInfo.teacherName);
				// A new class starts with no unread messages. In this class, only updateClass can
				// change that value.
				values.put("unread_num", 0);
				values.put("check_name", classInfo.CheckNameType);
				// result is true only when insert returned a row id.
				result = db.insert("class", null, values) != -1;
				LogUtil.log(getClass(), "添加班级：" + (result ? "成功" : "失败"));
				// The transaction commits even when insert returned -1, since nothing was written
				// in that case.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加班级：" + e.getMessage());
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
	 * [功能]修改班级信息，values 的键为 class 表的列名
	 */
	public int updateClass(int userId, int studentId, int classId, ContentValues values) {
		// values may hold any class column, e.g. unread_num. The count is 0 when no row matches or
		// an error occurs.
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.update("class", values, "user_id=? and student_id=? and class_id=?",
					new String[] { userId + "", studentId + "", classId + "" });
			LogUtil.log(getClass(), "修改班级信息：共" + rows + "个班级");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-修改班级信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}

	/**
	 * [功能]删除学生的一个班级
	 */
	public int deleteClass(int userId, int studentId, int classId) {
		// Removes one membership row and returns how many rows were removed.
		return delete("user_id=? and student_id=? and class_id=?",
				new String[] { userId + "", studentId + "", classId + "" });
	}

	/**
	 * [功能]删除学生的所有班级
	 */
	public int deleteByStudent(int userId, int studentId) {
		// Removes every class of this student under this user.
		return delete("user_id=? and student_id=?", new String[] { userId + "", studentId + "" });
	}

	/**
	 * Shared by both delete methods. Returns 0 when nothing matched or an error occurred.
	 */
	private int delete(String whereClause, String[] whereArgs) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.delete("class", whereClause, whereArgs);
			LogUtil.log(getClass(), "删除班级：共" + rows + "个班级");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除班级：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}

	/**
	 * [功能]学生是否已在班级中
	 */
	public boolean isStudentInClass(int userId, int studentId, int classId) {
		boolean has = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("class", null, "user_id=? and student_id=? and class_id=?",
					new String[] { userId + "", studentId + "", classId + "" }, null, null, null);
			// True when at least one row matches, even if several rows match.
			has = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询班级是否存在：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return has;
	}

	/**
	 * [功能]查询学生的所有班级
	 */
	public ArrayList<ClassInfo> getClassesByStudent(int userId, int studentId) {
		ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("class", null, "user_id=? and student_id=?",
					new String[] { userId + "", studentId + "" }, null, null, null);
			while (cursor.moveToNext()) {
				ClassInfo classInfo = new ClassInfo();
				// unread_num is not loaded into ClassInfo; getClassUnreadCount reads it.
				classInfo.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
				classInfo.classType = cursor.getString(cursor.getColumnIndex("class_type"));
				classInfo.className = cursor.getString(cursor.getColumnIndex("class_name"));
				classInfo.classNumber = cursor.getString(cursor.getColumnIndex("class_number"));
				classInfo.teacherName = cursor.getString(cursor.getColumnIndex("class_master"));
				classInfo.CheckNameType = cursor.getInt(cursor.getColumnIndex("check_name"));
				classes.add(classInfo);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询学生的所有班级：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return classes;
	}

	/**
	 * [功能]一个班级的未读数（unread_num），查不到时为0
	 */
	public int getClassUnreadCount(int userId, int studentId, int classId) {
		// Returns 0 when no row matches.
		return queryInt("select unread_num from class where user_id=? and student_id=? and class_id=?",
				new String[] { userId + "", studentId + "", classId + "" });
	}

	/**
	 * [功能]用户所有孩子所有班级的未读数之和
	 */
	public int getTotalUnreadCount(int userId) {
		// sum() adds the counts across every student and class of the user, e.g. classes with 2
		// and 3 unread give 5. With no rows, sum() yields null, which reads as 0.
		return queryInt("select sum(unread_num) from class where user_id=?", new String[] { userId + "" });
	}

	private int queryInt(String sql, String[] selectionArgs) {
		// Starting at 0 means errors, empty results and null sums all give 0.
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			// A missing row and a null column both read as 0.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询班级未读数：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
}
