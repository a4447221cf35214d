/*
 * Caches the teachers of each class of a student in the teacher table. insertTeachers adds a batch
 * in one transaction, and hasTeacher lets a caller skip teachers already stored. getTeachers reads
 * one class's teachers back, and deleteByStudent clears a student's teachers across all classes.
 * The insert does not check for duplicates itself, so HomeFragment filters each batch with
 * hasTeacher before calling it.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.Teacher;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 班级老师数据库访问类（teacher 表）。A row is keyed by user_id, student_id, class_id and
 * teacher_id. Every method opens its own connection and closes it; errors are logged and give
 * false, 0 or an empty list.
 */
public class TeacherDao {

	/**
	 * Shared by all methods; each call opens and closes its own database handle from it.
	 */
	private ChatDbHelper dbHelper;

	public TeacherDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * [功能]添加一个班级的多个老师，返回成功条数
	 */
	public int insertTeachers(int userId, int studentId, int classId, ArrayList<Teacher> teachers) {
		int success = 0;
		SQLiteDatabase db = null;
		// A null list returns 0 without opening the database; an empty list still opens a
		// transaction and logs 0.
		if (teachers != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < teachers.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("student_id", studentId);
					values.put("class_id", classId);
					values.put("teacher_id", teachers.get(i).teacherId);
					values.put("teacher_name", teachers.get(i).teacherName);
					values.put("teacher_type", teachers.get(i).teacherType);
					// The per-teacher unread count is stored with the row, and getTeachers reads
					// it back into notReadNum.
					values.put("unread_num", teachers.get(i).notReadNum);
					if (db.insert("teacher", null, values) != -1) {
						success++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加老师：" + e.getMessage());
				// The rollback discards rows already counted, so the count is reset to 0 rather
				// than reporting undone inserts.
				success = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				// This is in finally, so the count is logged after a failure too, where it shows
				// 0.
				LogUtil.log(getClass(), "添加老师：成功" + success + "个");
			}
		}
		return success;
	}

	/**
	 * [功能]删除一个学生所有班级的老师
	 */
	public int deleteByStudent(int userId, int studentId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.delete("teacher", "user_id=? and student_id=?",
					new String[] { userId + "", studentId + "" });
			// Logged before commit, so the number is the rows matched even if the commit later
			// fails.
			LogUtil.log(getClass(), "删除学生的老师：共" + rows + "个");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除学生的老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}

	/**
	 * [功能]老师是否已存在
	 */
	public boolean hasTeacher(int userId, int studentId, int classId, int teacherId) {
		boolean has = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// All columns are selected, but only whether a row exists is used.
			Cursor cursor = db.query("teacher", null,
					"user_id=? and student_id=? and class_id=? and teacher_id=?",
					new String[] { userId + "", studentId + "", classId + "", teacherId + "" },
					null, null, null);
			// True as soon as at least one row matches.
			has = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询老师是否存在：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return has;
	}

	/**
	 * [功能]查询一个班级的所有老师，按存入顺序
	 */
	public ArrayList<Teacher> getTeachers(int userId, int studentId, int classId) {
		ArrayList<Teacher> teachers = new ArrayList<Teacher>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("teacher", null, "user_id=? and student_id=? and class_id=?",
					new String[] { userId + "", studentId + "", classId + "" }, null, null, "id");
			while (cursor.moveToNext()) {
				Teacher teacher = new Teacher();
				// Columns are found by name, so reading does not depend on the column order of the
				// select-all query.
				teacher.teacherId = cursor.getInt(cursor.getColumnIndex("teacher_id"));
				teacher.teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
				teacher.teacherType = cursor.getInt(cursor.getColumnIndex("teacher_type"));
				teacher.notReadNum = cursor.getInt(cursor.getColumnIndex("unread_num"));
				teachers.add(teacher);
			}
			cursor.close();
		} catch (Exception e) {
			// On error the list keeps the rows read before the failure, possibly none.
			LogUtil.log(getClass(), "数据库异常-查询班级的老师：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return teachers;
	}
}
