/*
 * Stores the file attachments of messages in file_annex, one row per insert, keyed by user,
 * student, note and a type string. insertFile adds one row for a non-null file, and deleteFile
 * removes every row for a note and type. updateFile runs them in that order so the new file takes
 * the place of the note's earlier rows. Errors are logged and give false or 0.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.NormalFile;
import com.jalvitro.parent.util.LogUtil;

/**
 * 消息的文件附件表（file_annex），keyed by user_id, student_id, note_id and type ("1" class
 * message, "2" private chat). Each call opens its own connection and closes it.
 */
public class FileAnnexDao {

	private ChatDbHelper dbHelper;

	public FileAnnexDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 添加一条消息的文件
	 */
	public boolean insertFile(int userId, int studentId, int noteId, String type, NormalFile file) {
		boolean result = false;
		SQLiteDatabase db = null;
		// A null file writes nothing and returns false without opening the database.
		if (file != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("student_id", studentId);
				values.put("note_id", noteId);
				// type is stored exactly as passed, and deleteFile matches it the same way, so
				// callers must use the same string form in both.
				values.put("type", type);
				values.put("file_id", file.fileId);
				values.put("url", file.url);
				values.put("file_name", file.fileName);
				values.put("file_size", file.fileSize);
				values.put("file_type", file.fileType);
				// -1 means the row was refused without an exception.
				result = db.insert("file_annex", null, values) != -1;
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加文件：" + e.getMessage());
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
	 * 删除一条消息的文件，返回删除条数
	 */
	public int deleteFile(int userId, int studentId, int noteId, String type) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.delete("file_annex", "user_id=? and student_id=? and note_id=? and type=?",
					new String[] { userId + "", studentId + "", noteId + "", type });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除文件：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}

	/**
	 * 用新的文件替换一条消息的文件
	 */
	public boolean updateFile(int userId, int studentId, int noteId, String type, NormalFile file) {
		// The delete count is ignored, so a note that had no file still gets the insert; the two
		// steps commit separately.
		deleteFile(userId, studentId, noteId, type);
		return insertFile(userId, studentId, noteId, type, file);
	}
}
