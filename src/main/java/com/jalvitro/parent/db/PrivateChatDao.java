/*
 * Reads and writes private chat messages in the private_chat table of ChatDbHelper's file. Each
 * method opens the database from the helper this object owns, runs one statement, and closes the
 * database in finally. It turns any exception into a log line plus a default result (false, an
 * empty list, null, -1 or 0), so for most methods a failure looks like an empty result. Pushed
 * messages go through getMessageStatus, whose result picks between insertPrivateChat and
 * updateMessage. queryPrivateChats pages through a conversation, and queryLastPrivateChat reads
 * its newest row.
 */
package com.jalvitro.parent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvitro.parent.bean.PrivateChat;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;

public class PrivateChatDao {

	/**
	 * There is one helper per DAO instance. Every method reopens and closes the database, so no
	 * open handle is kept between calls.
	 */
	private ChatDbHelper dbHelper;

	public PrivateChatDao(Context context) {
		dbHelper = new ChatDbHelper(context);
	}
	
	/**
	 * teacher_id comes from the argument, not from privateChat. Nothing here checks for an
	 * existing row, so callers use getMessageStatus or hasPrivateChat first to keep one row per
	 * user, student and msg_id. Returns true only when insert yields a row id.
	 */
	public boolean insertPrivateChat(int user_id,int teacher_id,PrivateChat privateChat) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("student_id", privateChat.studentId);
			values.put("class_id", privateChat.classId);
			values.put("teacher_id", teacher_id);
			values.put("msg_id", privateChat.noteId);
			values.put("msg_time", privateChat.noteAddTime);
			values.put("msg_from", privateChat.from);
			values.put("content", privateChat.noteText);
			values.put("head_img", privateChat.headImg);
			values.put("sign_able", privateChat.isSignature);
			values.put("sign_status", privateChat.signType);
			values.put("read_status", privateChat.read);
			values.put("msg_type", privateChat.messageType);
			values.put("share_url_id", privateChat.urlId);
			values.put("share_user_id", privateChat.userId);
			values.put("share_url", privateChat.url);
			values.put("share_title", privateChat.title);
			values.put("share_img", privateChat.img);
			values.put("share_short_title", privateChat.shortTitle);
			values.put("share_enable", privateChat.type);
			values.put("remind_sign", privateChat.remindSignature);
			values.put("app_time", privateChat.appTime);
			// insert reports a rejected row with -1 instead of throwing, so the catch block only
			// sees errors such as failing to open the database.
			long result = db.insert("private_chat", null, values);
			if(result != -1) {
				isSuccess = true;
				LogUtil.log(this.getClass(), "插入私聊消息-成功："
						+ "msg_id="+privateChat.noteId
						+ ",msg_time="+privateChat.noteAddTime);
			} else {
				isSuccess = false;
				LogUtil.log(this.getClass(), "插入私聊消息-失败："
						+ "msg_id="+privateChat.noteId);
			}
			// Marked successful even when result was -1, since no row was written then. On an
			// exception this line is skipped, and endTransaction rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "插入私聊消息-异常：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * The keys in values must be private_chat column names. The parameters run user_id, msg_id,
	 * student_id, while the where clause and its arguments run user_id, student_id, msg_id: for
	 * user 7, message 42 and student 3 the arguments are {"7","3","42"}. Returns true when at
	 * least one row matched.
	 */
	public boolean updatePrivateChat(int user_id,int msg_id,int student_id,ContentValues values) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			int result = db.update("private_chat", values, "user_id=? and student_id=? and msg_id=?", 
					new String[]{user_id+"",student_id+"",msg_id+""});
			if(result > 0) {
				isSuccess = true;
				LogUtil.log(this.getClass(), "修改私聊消息状态-成功："
						+ "msg_id="+msg_id);
			} else {
				isSuccess = false;
				LogUtil.log(this.getClass(), "修改私聊消息状态-失败："
						+ "msg_id="+msg_id);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "修改私聊消息-异常：" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns false both when no row matches and when the query throws, so an error reads as not
	 * stored.
	 */
	public boolean hasPrivateChat(int user_id,int msg_id,int student_id) {
		boolean isExist = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query("private_chat", null, "user_id=? and student_id=? and msg_id=?", 
					new String[]{user_id+"",student_id+"",msg_id+""}, null, null, null);
			if(cursor.moveToNext()) {
				isExist = true;
				LogUtil.log(this.getClass(), "私聊消息已存在：msg_id="+msg_id);
			} else {
				isExist = false;
				LogUtil.log(this.getClass(), "私聊消息不存在：msg_id="+msg_id);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "数据库异常-判断私聊消息是否已存在：" + e.getMessage());
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return isExist;
	}
	
	/**
	 * Pages one conversation by msg_time. With msg_time 0 it returns the newest 10 rows whose
	 * msg_time is above 0. With type 1 it returns up to 10 rows older than msg_time. Any other
	 * type returns every row newer than msg_time, with no limit. appTime is not read back into the
	 * objects.
	 */
	public ArrayList<PrivateChat> queryPrivateChats(int user_id,int student_id,int class_id,int teacher_id,int msg_time,int type){
		ArrayList<PrivateChat> privateChats = new ArrayList<PrivateChat>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "";
			if(msg_time == 0) {
				sql = "select * from private_chat where user_id=? and student_id=? and class_id=? and teacher_id=? and msg_time>? order by msg_time desc limit 0,10";
			} else {
				if(type == 1) {//older messages before msg_time
					sql = "select * from private_chat where user_id=? and student_id=? and class_id=? and teacher_id=? and msg_time<? order by msg_time desc limit 0,10";
				} else {//newer messages after msg_time
					sql = "select * from private_chat where user_id=? and student_id=? and class_id=? and teacher_id=? and msg_time>? order by msg_time desc";
				}
			}
			Cursor cursor = db.rawQuery(sql, new String[]{user_id+"",student_id+"",class_id+"",teacher_id+"",msg_time+""});
			while(cursor.moveToNext()) {
				PrivateChat privateChat = new PrivateChat();
				privateChat.studentId = cursor.getInt(cursor.getColumnIndex("student_id"));
				privateChat.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
				privateChat.noteId = cursor.getInt(cursor.getColumnIndex("msg_id"));
				privateChat.noteAddTime = cursor.getInt(cursor.getColumnIndex("msg_time"));
				privateChat.from = cursor.getString(cursor.getColumnIndex("msg_from"));
				privateChat.noteText = cursor.getString(cursor.getColumnIndex("content"));
				privateChat.headImg = cursor.getString(cursor.getColumnIndex("head_img"));
				privateChat.isSignature = cursor.getInt(cursor.getColumnIndex("sign_able"));
				privateChat.signType = cursor.getInt(cursor.getColumnIndex("sign_status"));
				privateChat.read = cursor.getInt(cursor.getColumnIndex("read_status"));
				privateChat.messageType = cursor.getInt(cursor.getColumnIndex("msg_type"));
				privateChat.urlId = cursor.getInt(cursor.getColumnIndex("share_url_id"));
				privateChat.userId = cursor.getInt(cursor.getColumnIndex("share_user_id"));
				privateChat.url = cursor.getString(cursor.getColumnIndex("share_url"));
				privateChat.title = cursor.getString(cursor.getColumnIndex("share_title"));
				privateChat.img = cursor.getString(cursor.getColumnIndex("share_img"));
				privateChat.shortTitle = cursor.getString(cursor.getColumnIndex("share_short_title"));
				privateChat.type = cursor.getInt(cursor.getColumnIndex("share_enable"));
				privateChat.remindSignature = cursor.getInt(cursor.getColumnIndex("remind_sign"));
				//reverse list data
				privateChats.add(0, privateChat);
				
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "数据库异常-获取聊天内容：" + e.getMessage());
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return privateChats;
	}
	
	/**
	 * Fills only msg_time and the signature fields; sign_status goes into both signType and
	 * signtype. Returns null when the conversation has no rows or the query fails.
	 */
	public PrivateChat queryLastPrivateChat(int user_id,int student_id,int class_id,int teacher_id) {
		PrivateChat privateChat = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from private_chat where user_id=? " +
					"and student_id=? and class_id=? and teacher_id=? order by msg_time desc limit 0,1", 
					new String[]{user_id+"",student_id+"",class_id+"",teacher_id+""});
			// With limit 1 the loop runs at most once, and with no rows privateChat stays null.
			while(cursor.moveToNext()) {
				privateChat = new PrivateChat();
				privateChat.noteAddTime = cursor.getInt(cursor.getColumnIndex("msg_time"));
				privateChat.isSignature = cursor.getInt(cursor.getColumnIndex("sign_able"));
				privateChat.signType = cursor.getInt(cursor.getColumnIndex("sign_status"));
				privateChat.signtype = privateChat.signType;
				privateChat.remindSignature = cursor.getInt(cursor.getColumnIndex("remind_sign"));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "数据库异常-获取某老师最后一条私聊：" + e.getMessage());
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return privateChat;
	}

	/**
	 * 推送私聊的存储状态：0 未存过（插入），1 已存且 msg_time 与 app_time 都相同（只改消息行），
	 * 2 已存但时间不同（改消息行并重写附件），-1 数据库异常（不存）
	 */
	public int getMessageStatus(int user_id,int msg_id,int student_id,int msg_time,long app_time) {
		int status = -1;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only msg_time and app_time are selected, in that order, which is why the read below
			// uses indexes 0 and 1. If several rows share the key, only the first one returned is
			// compared.
			Cursor cursor = db.query("private_chat", new String[]{"msg_time","app_time"}, "user_id=? and student_id=? and msg_id=?",
					new String[]{user_id+"",student_id+"",msg_id+""}, null, null, null);
			if(!cursor.moveToNext()) {
				status = 0;
			} else {
				// For example, with a stored msg_time of 1000 and app_time of 5000, a push with
				// 1000 and 5000 gives 1. The same msg_time with app_time 5001 gives 2. msg_time is
				// compared as an int and app_time as a long.
				status = (cursor.getInt(0) == msg_time && cursor.getLong(1) == app_time) ? 1 : 2;
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "数据库异常-查询私聊存储状态：" + e.getMessage());
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return status;
	}

	/**
	 * 用推送的私聊改写已存的行（行由 user_id、student_id、msg_id 确定，同 updatePrivateChat）
	 */
	public boolean updateMessage(int user_id,int teacher_id,PrivateChat privateChat) {
		// user_id, student_id and msg_id are left out of values. They only pick the row, through
		// privateChat.studentId and privateChat.noteId, so they are never rewritten.
		ContentValues values = new ContentValues();
		values.put("class_id", privateChat.classId);
		values.put("teacher_id", teacher_id);
		values.put("msg_time", privateChat.noteAddTime);
		values.put("msg_from", privateChat.from);
		values.put("content", privateChat.noteText);
		values.put("head_img", privateChat.headImg);
		values.put("sign_able", privateChat.isSignature);
		values.put("sign_status", privateChat.signType);
		values.put("read_status", privateChat.read);
		values.put("msg_type", privateChat.messageType);
		values.put("share_url_id", privateChat.urlId);
		values.put("share_user_id", privateChat.userId);
		values.put("share_url", privateChat.url);
		values.put("share_title", privateChat.title);
		values.put("share_img", privateChat.img);
		values.put("share_short_title", privateChat.shortTitle);
		values.put("share_enable", privateChat.type);
		values.put("remind_sign", privateChat.remindSignature);
		values.put("app_time", privateChat.appTime);
		return updatePrivateChat(user_id, privateChat.noteId, privateChat.studentId, values);
	}

	/**
	 * 用户已存的最大私聊id，没有时为0
	 */
	public int getLatestMessageId(String user_id) {
		// Takes user_id as a String and binds it as given. max covers every student and
		// conversation of that user, not a single conversation.
		int msgId = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select max(msg_id) from private_chat where user_id=?", new String[]{user_id});
			if(cursor.moveToNext()) {
				msgId = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "数据库异常-查询最新私聊id：" + e.getMessage());
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return msgId;
	}
	
}
