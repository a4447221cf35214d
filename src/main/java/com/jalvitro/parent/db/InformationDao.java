/*
 * Saves the fill-in items of an information-gathering message into the information table and
 * removes them again. insertInformation writes a whole list for one note in a single transaction,
 * tags every row with the same type, and counts the rows that went in. deleteInformation clears
 * every row of one note. Both log errors instead of throwing.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.GatherInformation;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 信息收集消息的填写项表（information），keyed by user_id, student_id and note_id. Each call
 * opens its own connection and closes it.
 */
public class InformationDao {

	private ChatDbHelper dbHelper;

	public InformationDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 添加一条消息的所有填写项，一次事务；返回成功条数
	 */
	public int insertInformation(int userId, int studentId, int noteId,
			ArrayList<GatherInformation> informations, int type) {
		int success = 0;
		SQLiteDatabase db = null;
		// A null list writes nothing and returns 0; an empty list opens and commits a transaction
		// with no rows.
		if (informations != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < informations.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("student_id", studentId);
					values.put("note_id", noteId);
					values.put("information_id", informations.get(i).informationId);
					values.put("information_info", informations.get(i).informationInfo);
					values.put("title", informations.get(i).title);
					// type comes from the parameter, not from the items, so every row of one call
					// shares it.
					values.put("type", type);
					if (db.insert("information", null, values) != -1) {
						success++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加信息收集项：" + e.getMessage());
				// The rollback undoes rows already counted, so the result is reset to 0.
				success = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return success;
	}

	/**
	 * 删除一条消息的所有填写项，返回删除条数
	 */
	public int deleteInformation(int userId, int studentId, int noteId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// The where clause does not include type, so rows of every type for this note are
			// removed.
			rows = db.delete("information", "user_id=? and student_id=? and note_id=?",
					new String[] { userId + "", studentId + "", noteId + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除信息收集项：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}
}
