/*
 * Keeps a per-user local copy of student records in the student table, keyed by user id and
 * student id. addStudent writes a row, and getStudent, getStudents and hasStudent map rows back
 * into Student objects. The update and delete methods change rows matching the same keys. Each
 * call opens a connection from the helper and closes it before returning. Failures are logged and
 * reported through a neutral return value (false, 0, null or an empty list) rather than an
 * exception.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class StudentDao {

	/**
	 * Each method takes a fresh database from this helper and closes it in finally.
	 */
	private ChatDbHelper helper;

	public StudentDao(Context context) {
		helper = new ChatDbHelper(context);
	}

	/**
	 * [功能]添加学生
	 */
	public boolean addStudent(int userId, Student student) {
		SQLiteDatabase db = null;
		boolean result = false;
		// A non-positive user id or a null student skips the database entirely and returns false.
		if (userId > 0 && student != null) {
			try {
				ContentValues values = null;
				// 连接数据库
				db = helper.getWritableDatabase();
				db.beginTransaction();
				// 组装数据
				values = new ContentValues();
				values.put("user_id", userId);
				values.put("student_id", student.studentId);
				values.put("student_name", student.studentName);
				values.put("student_img", student.studentImg);
				// guardianStatu is stored under relationship and userCheckType under
				// relation_verify. getStudent and getStudents map these same columns back to those
				// fields.
				values.put("relationship", student.guardianStatu);
				values.put("relation_verify", student.userCheckType);
				long newRowId = db.insert("student", null, values);
				// insert signals failure with -1 rather than throwing, so result is true only when
				// a row was actually written.
				if (newRowId != -1) {
					result = true;
					LogUtil.log(getClass(), "添加学生：成功");
				} else {
					LogUtil.log(getClass(), "添加学生：失败");
				}
				// 设置是否提交事物
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加学生：" + e.getMessage());
			} finally {
				// 结束事物，并关闭数据库
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return result;
	}

	/**
	 * [功能]删除用户的所有学生信息
	 */
	public int deleteAllStudents(int userId) {
		SQLiteDatabase db = null;
		int deleteRows = 0;
		try {
			// 连接数据库
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// 删除数据
			int deleteRow = db.delete("student", "user_id=?",
					new String[] { userId + "" });
			// Returns 0 both when the user had no students and when the delete threw. Otherwise
			// the count is the rows removed, for example 2 for a user with two stored students.
			if (deleteRow > 0) {
				deleteRows = deleteRow;
				LogUtil.log(getClass(), "删除所有学生：成功，（共" + deleteRow + "个学生）");
			} else {
				LogUtil.log(getClass(), "删除所有学生：失败");
			}
			// 设置是否提交事物
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除所有学生：" + e.getMessage());
		} finally {
			// 结束事物，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return deleteRows;
	}

	/**
	 * [功能]根据学生id删除学生
	 */
	public int deleteStudent(int userId, int studentId) {
		SQLiteDatabase db = null;
		int deleteRows = 0;
		try {
			// 连接数据库
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// 删除数据
			int deleteRow = db.delete(
					"student",
					"user_id=? and student_id=?",
					new String[] { userId + "", studentId + "" });
			if (deleteRow > 0) {
				deleteRows = deleteRow;
				LogUtil.log(getClass(), "根据学生id删除学生：成功，（共" + deleteRow + "个学生）");
			} else {
				LogUtil.log(getClass(), "根据学生id删除学生：失败");
			}
			// 设置是否提交事物
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-根据学生id删除学生：" + e.getMessage());
		} finally {
			// 结束事物，并关闭数据库
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return deleteRows;
	}

	/**
	 * [功能]修改学生信息
	 */
	public int updateStudent(int userId, int studentId, ContentValues values) {
		SQLiteDatabase db = null;
		int updateRows = 0;
		// All three arguments must be valid before any connection is opened; otherwise the method
		// returns 0.
		if (userId > 0 && studentId > 0 && values != null) {
			try {
				ContentValues updateValues = null;
				// 连接数据库
				db = helper.getWritableDatabase();
				db.beginTransaction();
				// 组装数据
				updateValues = values;
				int updateRow = db.update(
						"student",
						updateValues,
						"user_id=? and student_id=?",
						new String[] { userId + "",
								studentId + "" });
				if (updateRow > 0) {
					updateRows = updateRow;
					LogUtil.log(getClass(), "修改学生信息：成功，（共" + updateRow + "个学生）");
				} else {
					LogUtil.log(getClass(), "修改学生信息：失败");
				}
				// 设置是否提交事物
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-修改学生信息：" + e.getMessage());
			} finally {
				// 结束事物，并关闭数据库
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return updateRows;
	}

	/**
	 * [功能]学生是否存在
	 */
	public boolean hasStudent(int userId, int studentId) {
		SQLiteDatabase db = null;
		boolean has = false;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.query("student", null, "user_id=? and student_id=?",
					new String[] { userId + "", studentId + "" },
					null, null, null);
			// One matching row is enough, so the cursor is not read further. A failed query also
			// leaves the result false.
			if (cursor.moveToNext()) {
				has = true;
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询学生是否存在：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return has;
	}

	/**
	 * [功能]根据学生id查询学生信息
	 */
	public Student getStudent(int userId, int studentId) {
		SQLiteDatabase db = null;
		Student student = null;
		try {
			db = helper.getWritableDatabase();
			Cursor cursor = db.query("student", null, "user_id=? and student_id=?",
					new String[] { userId + "", studentId + "" },
					null, null, null);
			// If several rows share the user and student id, each pass replaces student and the
			// last row read is returned. With no match the result stays null.
			while (cursor.moveToNext()) {
				student = new Student();
				student.studentId = cursor.getInt(cursor
						.getColumnIndex("student_id"));
				student.studentName = cursor.getString(cursor
						.getColumnIndex("student_name"));
				student.studentImg = cursor.getString(cursor
						.getColumnIndex("student_img"));
				student.guardianStatu = cursor.getString(cursor
						.getColumnIndex("relationship"));
				student.userCheckType = cursor.getInt(cursor .getColumnIndex("relation_verify"));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-根据学生id查询学生信息：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return student;
	}

	/**
	 * [功能]根据用户id获取登录用户的所有学生
	 */
	public ArrayList<Student> getStudents(int userId) {
		SQLiteDatabase db = null;
		// Never null: the list is empty when the user has no students or the query fails before
		// any row is read.
		ArrayList<Student> students = new ArrayList<Student>();
		try {
			db = helper.getWritableDatabase();
			Cursor cursor = db.query("student", null, "user_id=?",
					new String[] { userId + "" }, null, null, null);
			while (cursor.moveToNext()) {
				Student student = new Student();
				student.studentId = cursor.getInt(cursor
						.getColumnIndex("student_id"));
				student.studentName = cursor.getString(cursor
						.getColumnIndex("student_name"));
				student.studentImg = cursor.getString(cursor
						.getColumnIndex("student_img"));
				student.guardianStatu = cursor.getString(cursor
						.getColumnIndex("relationship"));
				student.userCheckType = cursor.getInt(cursor
						.getColumnIndex("relation_verify"));
				students.add(student);
			}
			LogUtil.log(getClass(), "查询学生数量=" + students.size());
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询所有学生：" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return students;
	}

}
