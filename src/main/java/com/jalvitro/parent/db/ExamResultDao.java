/*
 * Stores and reads per-subject exam scores in the exam_result table, one row per subject, matched
 * by user, class, student and exam ids plus the subject id. Each public method gets a database
 * from the shared helper, does its work and closes that database in a finally block, so no call
 * order is needed beyond construction. The two write methods run their whole loop in one
 * transaction and return how many subjects succeeded. The read methods return an empty list or
 * false when nothing matches or when an exception is caught and logged.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.StudentSubject;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 考试成绩数据库访问类
 */
public class ExamResultDao {
	/**
	 * Built once per DAO instance; every method asks it for a database and closes that database
	 * before returning.
	 */
	private ChatDbHelper dbHelper;

	public ExamResultDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 插入一个学生的某次考试成绩
	 */
	public int insertScores(int userId, int classId, int studentId, int examId,
			ArrayList<StudentSubject> subjects) {

		// Rows written and rows rejected; only success is returned, while failed appears only in
		// the log.
		int success = 0;
		int failed = 0;

		// A null list writes nothing and returns 0; an empty list opens and commits an empty
		// transaction and also returns 0.
		if (subjects != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();

				ContentValues contentValues = new ContentValues();

				// Each subject becomes one row carrying the same four ids plus its own subject id,
				// name, score and statistics.
				for (int i = 0, size = subjects.size(); i < size; i++) {
					contentValues.put("user_id", userId);
					contentValues.put("class_id", classId);
					contentValues.put("student_id", studentId);
					contentValues.put("exam_id", examId);
					contentValues.put("subject_id", subjects.get(i).subjectId);
					contentValues
							.put("subject_name", subjects.get(i).subjectName);
					contentValues.put("subject_score",
							subjects.get(i).fraction);
					contentValues
							.put("average_score", subjects.get(i).average);
					contentValues
							.put("max_score", subjects.get(i).highestscore);
					contentValues.put("min_score", subjects.get(i).lowestmark);

					// insert returns -1 for a rejected row instead of throwing, so the loop
					// continues; with three subjects and one rejected, success is 2, failed is 1,
					// and the other two rows are still committed.
					long rowId = db.insert("exam_result", null, contentValues);

					if (rowId != -1) {
						success++;
					} else {
						failed++;
					}

					// Empties the reused ContentValues so the next row starts without this row's
					// keys.
					contentValues.clear();
				}

				// Reached only if the loop finishes without throwing; endTransaction in finally
				// then commits.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-插入一个学生的某次考试成绩："
						+ e.getMessage());
				// Any exception rolls the whole batch back at endTransaction, so the returned
				// count drops to 0 even if some inserts had gone through.
				success = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				LogUtil.log(getClass(), "插入一个学生的某次考试成绩-结束：" + "success = "
						+ success + " ，" + "failed = " + failed);
			}
		}

		return success;
	}

	/**
	 * 修改一个学生的某次考试成绩
	 */
	public int updateScores(int userId, int classId, int studentId, int examId,
			ArrayList<StudentSubject> subjects) {

		int success = 0;
		int failed = 0;

		if (subjects != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();

				ContentValues contentValues = new ContentValues();

				for (int i = 0, size = subjects.size(); i < size; i++) {
					// Only the four score columns are changed; ids and subject name stay as
					// stored.
					contentValues.put("subject_score",
							subjects.get(i).fraction);
					contentValues
							.put("average_score", subjects.get(i).average);
					contentValues
							.put("max_score", subjects.get(i).highestscore);
					contentValues.put("min_score", subjects.get(i).lowestmark);

					// A subject with no stored row updates nothing and is counted as failed; this
					// method never inserts missing rows.
					int affectedNum = db
							.update("exam_result",
									contentValues,
									"user_id=? and student_id=? and class_id=? and exam_id=? and subject_id=?",
									new String[] {
											userId + "",
											classId + "",
											studentId
													+ "",
											examId
													+ "",
											subjects.get(i).subjectId
													+ "" });

					// Each subject adds at most one to success, however many rows its update
					// touched.
					if (affectedNum > 0) {
						success++;
					} else {
						failed++;
					}

					contentValues.clear();
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-修改一个学生的某次考试成绩："
						+ e.getMessage());
				success = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				LogUtil.log(getClass(), "修改一个学生的某次考试成绩-结束：" + "success = "
						+ success + " ，" + "failed = " + failed);
			}
		}

		return success;
	}

	/**
	 * 查询一个学生的某次考试成绩
	 */
	public ArrayList<StudentSubject> queryScores(int userId, int classId,
			int studentId, int examId) {

		SQLiteDatabase db = null;

		// Created before the try so the caller gets an empty list, never null, when no row matches
		// or the query throws.
		ArrayList<StudentSubject> results = new ArrayList<StudentSubject>();

		try {
			db = dbHelper.getReadableDatabase();

			Cursor cursor = db
					.query("exam_result", null,
							"user_id=? and class_id=? and student_id=? and exam_id=?",
							new String[] { userId + "", classId + "",
									studentId + "", examId + "" }, null, null,
							null);

			while (cursor.moveToNext()) {
				StudentSubject subject = new StudentSubject();
				subject.subjectId = cursor.getInt(cursor
						.getColumnIndex("subject_id"));
				subject.subjectName = cursor.getString(cursor
						.getColumnIndex("subject_name"));
				// Score and statistic columns are read with getString, so the bean receives them
				// as text.
				subject.fraction = cursor.getString(cursor
						.getColumnIndex("subject_score"));
				subject.average = cursor.getString(cursor
						.getColumnIndex("average_score"));
				subject.highestscore = cursor.getString(cursor
						.getColumnIndex("max_score"));
				subject.lowestmark = cursor.getString(cursor
						.getColumnIndex("min_score"));

				results.add(subject);
			}

			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询一个学生的某次考试成绩："
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return results;

	}

	/**
	 * 查询学生的某次考试成绩是否存在
	 */
	public boolean hasScore(int userId, int studentId, int classId, int examId) {

		SQLiteDatabase db = null;

		boolean result = false;

		try {
			db = dbHelper.getReadableDatabase();

			Cursor cursor = db
					.query("exam_result",
							null,
							"user_id=? and student_id=? and class_id=? and exam_id=?",
							new String[] { userId + "", studentId + "",
									classId + "", examId + "" }, null, null,
							null);

			// One matching row is enough; the remaining rows are not read.
			if (cursor.moveToNext()) {
				result = true;
			}

			cursor.close();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-查询学生的某次考试成绩是否存在："
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;

	}

}
