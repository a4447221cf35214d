/*
 * Stores the options of a vote message in the vote table, one row per option with its id, text and
 * vote_num. insertVotes writes the list for one note in one transaction and returns how many rows
 * went in. deleteVotes removes every option of that note. Errors are logged and give 0.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.Vote;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

/**
 * 投票消息的选项表（vote），keyed by user_id, student_id and note_id. Each call opens its own
 * connection and closes it.
 */
public class VoteMessageDao {

	private ChatDbHelper dbHelper;

	public VoteMessageDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}

	/**
	 * 添加一条投票消息的所有选项（vote_num 为 1 表示已选），一次事务；返回成功条数
	 */
	public int insertVotes(int userId, int studentId, int noteId, ArrayList<Vote> votes) {
		int success = 0;
		SQLiteDatabase db = null;
		// A null list writes nothing and returns 0 without opening the database.
		if (votes != null) {
			try {
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < votes.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("student_id", studentId);
					values.put("note_id", noteId);
					values.put("vote_id", votes.get(i).voteId);
					values.put("vote_info", votes.get(i).voteInfo);
					values.put("vote_num", votes.get(i).voteNum);
					// -1 means the row was refused without an exception; it is skipped and the
					// others still commit.
					if (db.insert("vote", null, values) != -1) {
						success++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.log(getClass(), "数据库异常-添加投票选项：" + e.getMessage());
				// The rollback undoes every row of the call; two options added before a failure on
				// the third give 0, not 2.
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
	 * 删除一条投票消息的所有选项，返回删除条数
	 */
	public int deleteVotes(int userId, int studentId, int noteId) {
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rows = db.delete("vote", "user_id=? and student_id=? and note_id=?",
					new String[] { userId + "", studentId + "", noteId + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(getClass(), "数据库异常-删除投票选项：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return rows;
	}
}
